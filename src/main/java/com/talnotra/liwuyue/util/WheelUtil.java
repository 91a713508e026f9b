/*
 * Configures AbWheelView pickers found in a supplied layout: a numeric range picker, a string list
 * picker, and linked province and city pickers in which changing the province rebuilds the city
 * wheel. All of them take the same text sizes, colors and center highlight drawable from
 * resources. The two address variants return the city wheel, whose tag holds the CityBean list
 * matching its current items, so a caller can turn the selected index into a bean. The filter
 * variant puts a "不限" entry at index 0 of every city list it shows.
 */
package com.talnotra.liwuyue.util;

import android.content.Context;
import android.view.View;

import com.talnotra.appbase.wheel.AbNumericWheelAdapter;
import com.talnotra.appbase.wheel.AbStringWheelAdapter;
import com.talnotra.appbase.wheel.AbWheelView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.CityBean;
import com.talnotra.liwuyue.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public class WheelUtil {

    /**
     * 初始化数字选择器
     *
     * @param startValue 起始值
     * @param endValue   结束值
     */
    public static AbWheelView initWheelForNumber(Context context, View view, int startValue, int endValue, boolean whetherToloop, int currentItem, String unit) {
        // The layout passed in must contain a child with id wheelView; initWheelViewForString
        // looks up the same id, so either method can configure that widget.
        final AbWheelView wheelView = (AbWheelView) view.findViewById(R.id.wheelView);
        // 设置数字适配器
        wheelView.setAdapter(new AbNumericWheelAdapter(startValue, endValue));
        // 设置是否循环
        wheelView.setCyclic(whetherToloop);
        // 设置label
        wheelView.setLabel(unit);
        // 设置当前项
        wheelView.setCurrentItem(currentItem);
        // 设置文字大小和颜色
        wheelView.setValueTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        wheelView.setValueTextColor(context.getResources().getColor(R.color.text_black_33));
        wheelView.setLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        wheelView.setLabelTextColor(context.getResources().getColor(R.color.text_gray_97));
        wheelView.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_select));
        return wheelView;
    }

    /**
     * 初始化字符串选择器
     */
    public static AbWheelView initWheelViewForString(Context context, View view, List<String> items, boolean whetherToloop, int currentItem) {
        // Same setup as the numeric picker, but with an empty label and items taken in list order.
        AbWheelView tabWheelView = (AbWheelView) view.findViewById(R.id.wheelView);
        // 设置字符串适配器
        tabWheelView.setAdapter(new AbStringWheelAdapter(items));
        tabWheelView.setCyclic(whetherToloop);
        tabWheelView.setLabel("");
        tabWheelView.setCurrentItem(currentItem);// 初始化时显示的数据
        tabWheelView.setValueTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        tabWheelView.setValueTextColor(context.getResources().getColor(R.color.text_black_33));
        tabWheelView.setLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        tabWheelView.setLabelTextColor(context.getResources().getColor(R.color.text_gray_97));
        tabWheelView.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_select));
        return tabWheelView;
    }

    /**
     * Fills the province wheel with every province name and the city wheel with the cities of the
     * province at currentProvinceItem, then links the two wheels so that changing the province
     * refreshes the cities.
     */
    public static AbWheelView initWheelAddress(Context context, View view, final List<ProvinceBean> provinceBeans, boolean whetherToloop, int currentProvinceItem, int currentCityItem) {
        final AbWheelView wheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
        final AbWheelView wheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
        // 省的初始化
        ArrayList<String> provinceStr = new ArrayList<>();
        if (provinceBeans != null) {
            for (int i = 0; i < provinceBeans.size(); i++) {
                provinceStr.add(provinceBeans.get(i).getProvince());
            }
        }
        // 市的初始化
        ArrayList<CityBean> cityBeans = provinceBeans.get(currentProvinceItem).getCitylist();
        ArrayList<String> citysStr = new ArrayList<>();
        for (CityBean cityBean : cityBeans) {
            citysStr.add(cityBean.getCity());
        }
        // 省
        wheelView1.setAdapter(new AbStringWheelAdapter(provinceStr));
        wheelView1.setCyclic(whetherToloop);// 是否循环滚动
        wheelView1.setLabel("");// 标签
        wheelView1.setCurrentItem(currentProvinceItem);// 初始化时显示的数据
        wheelView1.setValueTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        wheelView1.setValueTextColor(context.getResources().getColor(R.color.text_black_33));
        wheelView1.setLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        wheelView1.setLabelTextColor(context.getResources().getColor(R.color.text_gray_97));
        wheelView1.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_select));

        // 市
        wheelView2.setAdapter(new AbStringWheelAdapter(citysStr));
        // The tag keeps the CityBean list in the same order as the displayed names, so a selected
        // index i maps to cityBeans.get(i).
        wheelView2.setTag(cityBeans);
        wheelView2.setCyclic(whetherToloop);// 是否循环滚动
        wheelView2.setLabel("");// 单位
        wheelView2.setCurrentItem(currentCityItem);// 初始化时显示的数据
        wheelView2.setValueTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        wheelView2.setValueTextColor(context.getResources().getColor(R.color.text_black_33));
        wheelView2.setLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        wheelView2.setLabelTextColor(context.getResources().getColor(R.color.text_gray_97));
        wheelView2.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_select));
        // On a province change, the city names come from the newly selected province, and the
        // adapter and the tag are replaced together so that they stay aligned.
        AbWheelView.AbOnWheelChangedListener provinceWheelListener = new AbWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
                ArrayList<CityBean> cityBeans = provinceBeans.get(newValue).getCitylist();
                ArrayList<String> citysStr = new ArrayList<>();
                for (CityBean cityBean : cityBeans) {
                    citysStr.add(cityBean.getCity());
                }
                wheelView2.setAdapter(new AbStringWheelAdapter(citysStr));
                wheelView2.setTag(cityBeans);
                // The wheel resets to the first city because the old position may not exist in the
                // new list, for example position 7 when the new province has only 3 cities.
                wheelView2.setCurrentItem(0);
            }
        };
        // Only the province wheel has a listener; the city wheel changes only through this
        // listener.
        wheelView1.addChangingListener(provinceWheelListener);
        wheelView1.addChangingListener(provinceWheelListener);
        // The city wheel is returned because its tag carries the CityBean objects; the province
        // position can be read from wheelView1 in the same layout.
        return wheelView2;
    }

    /**
     * Same linkage as initWheelAddress, except that each city list shown starts with a "不限" entry
     * built from the province itself.
     */
    public static AbWheelView initWheelAddressFilter(Context context, View view, final List<ProvinceBean> provinceBeans, boolean whetherToloop, int currentProvinceItem, int currentCityItem) {
        final AbWheelView wheelView1 = (AbWheelView) view.findViewById(R.id.wheelView1);
        final AbWheelView wheelView2 = (AbWheelView) view.findViewById(R.id.wheelView2);
        // 省的初始化
        ArrayList<String> provinceStr = new ArrayList<>();
        if (provinceBeans != null) {
            for (int i = 0; i < provinceBeans.size(); i++) {
                provinceStr.add(provinceBeans.get(i).getProvince());
            }
        }
        // 市的初始化，首项为"不限"
        ArrayList<CityBean> cityBeans = provinceBeans.get(currentProvinceItem).getCitylist();
        ArrayList<String> citysStr = new ArrayList<>();
        String unlimited = "不限";
        // The city list must not be empty because get(0) is read. The entry is added only when
        // index 0 isn't already "不限", and it goes into the province's own list, so it stays there
        // and a later call does not add a second one.
        if (!cityBeans.get(0).getCity().equals(unlimited)) {
            // The added bean carries the province's id and name, so picking index 0 yields a bean
            // that stands for the whole province.
            cityBeans.add(0, new CityBean(provinceBeans.get(currentProvinceItem).getProvinceid(), unlimited, provinceBeans.get(currentProvinceItem).getProvince()));
        }
        for (CityBean cityBean : cityBeans) {
            citysStr.add(cityBean.getCity());
        }
        // 省
        wheelView1.setAdapter(new AbStringWheelAdapter(provinceStr));
        wheelView1.setCyclic(whetherToloop);// 是否循环滚动
        wheelView1.setLabel("");// 标签
        wheelView1.setCurrentItem(currentProvinceItem);// 初始化时显示的数据
        wheelView1.setValueTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        wheelView1.setValueTextColor(context.getResources().getColor(R.color.text_black_33));
        wheelView1.setLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        wheelView1.setLabelTextColor(context.getResources().getColor(R.color.text_gray_97));
        wheelView1.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_select));

        // 市
        wheelView2.setAdapter(new AbStringWheelAdapter(citysStr));
        wheelView2.setTag(cityBeans);
        wheelView2.setCyclic(whetherToloop);// 是否循环滚动
        wheelView2.setLabel("");// 单位
        // Positions count the added entry: 0 selects "不限" and 1 selects the first real city.
        wheelView2.setCurrentItem(currentCityItem);// 初始化时显示的数据
        wheelView2.setValueTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_16));
        wheelView2.setValueTextColor(context.getResources().getColor(R.color.text_black_33));
        wheelView2.setLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        wheelView2.setLabelTextColor(context.getResources().getColor(R.color.text_gray_97));
        wheelView2.setCenterSelectDrawable(context.getResources().getDrawable(R.drawable.wheel_select));
        AbWheelView.AbOnWheelChangedListener provinceWheelListener = new AbWheelView.AbOnWheelChangedListener() {
            @Override
            public void onChanged(AbWheelView wheel, int oldValue, int newValue) {
                ArrayList<CityBean> cityBeans = provinceBeans.get(newValue).getCitylist();
                ArrayList<String> citysStr = new ArrayList<>();
                String unlimited = "不限";
                // The same one-time insertion applies to each newly selected province, using that
                // province's id and name.
                if (!cityBeans.get(0).getCity().equals(unlimited)) {
                    cityBeans.add(0, new CityBean(provinceBeans.get(newValue).getProvinceid(), unlimited, provinceBeans.get(newValue).getProvince()));
                }
                for (CityBean cityBean : cityBeans) {
                    citysStr.add(cityBean.getCity());
                }
                wheelView2.setAdapter(new AbStringWheelAdapter(citysStr));
                wheelView2.setTag(cityBeans);
                // After a province change the city wheel starts on "不限", which now sits at index
                // 0.
                wheelView2.setCurrentItem(0);
            }
        };
        wheelView1.addChangingListener(provinceWheelListener);
        wheelView1.addChangingListener(provinceWheelListener);
        // As in initWheelAddress, the caller reads the chosen CityBean from this wheel's tag at
        // its current position.
        return wheelView2;
    }
}
