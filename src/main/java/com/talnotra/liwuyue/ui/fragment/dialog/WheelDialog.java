/*
 * Shows a bottom-anchored picker dialog whose wheel content and layout are chosen by the "title"
 * string in the arguments bundle. On confirm, the selected text is written onto the target button,
 * and for address titles the chosen city id is stored as the button's tag. The handler is then
 * sent a CHOOSE_SUCCESS message carrying that button. Callers create it through newInstance, and
 * for the permission and address titles they must call setUserTypes or setProvinceBeans before the
 * view is created. After a system re-creation the button and handler are gone, so the dialog
 * closes without building content.
 */
package com.talnotra.liwuyue.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.wheel.AbWheelView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.CityBean;
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.config.Constants;
import com.talnotra.liwuyue.util.WheelUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Suppressed because the dialog keeps a non-default constructor that carries the button and
 * handler, which this lint check flags.
 */
@SuppressLint("ValidFragment")
public class WheelDialog extends DialogFragment {

	/**
	 * Value put in Message.what when a choice is confirmed, so the receiving handler can tell this
	 * result apart from its other messages.
	 */
	public static final int CHOOSE_SUCCESS = 200;

	/**
	 * Set only through the private constructor and never saved to the bundle, so it is null after
	 * the system re-creates the fragment; onCreate and onCreateView test this to detect
	 * re-creation.
	 */
	private Button mTargetBtn = null;
	private Handler mHandler = null;
	private AbWheelView mWheelView = null;
	/**
	 * 用户类型
	 */
	private ArrayList<String> userTypes = new ArrayList<String>();

	/**
	 * 省份对象集合
	 */
	private List<ProvinceBean> provinceBeans = new ArrayList<ProvinceBean>();

	public ArrayList<String> getUserTypes() {
		return userTypes;
	}

	public void setUserTypes(ArrayList<String> userTypes) {
		// Must be called before onCreateView for the two permission titles, which build their
		// wheel from this list.
		this.userTypes = userTypes;
	}

	public List<ProvinceBean> getProvinceBeans() {
		return provinceBeans;
	}

	public void setProvinceBeans(List<ProvinceBean> provinceBeans) {
		// Must be called before onCreateView for the three address titles, which pass these
		// provinces to WheelUtil.
		this.provinceBeans = provinceBeans;
	}

	/**
	 * 构造器
	 * 
	 * @param targetBtn
	 *            目标按钮
	 * @param handler
	 *            处理器
	 */
	private WheelDialog(Button targetBtn, Handler handler) {
		this.mTargetBtn = targetBtn;
		this.mHandler = handler;
	}

	/**
	 * 供系统重建时使用的空构造器
	 */
	public WheelDialog() {
	}

	/**
	 * 得到WheelDialog的实例
	 * 
	 * @param bundle
	 *            参数包
	 * @return WheelDialog的实例
	 */
	public static WheelDialog newInstance(Bundle bundle, Button targetBtn,
			Handler handler) {
		WheelDialog fragment = new WheelDialog(targetBtn, handler);
		// The bundle must contain a "title" string, because onCreateView and the confirm handler
		// both read it from getArguments().
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 该方法在构造器后调用执行
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// 系统重建时目标按钮和处理器已丢失，直接关闭
		if (savedInstanceState != null && mTargetBtn == null) {
			dismiss();
		}
	}

	/**
	 * 该方法为创建该Fragment时的布局控制
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 系统重建时已在onCreate中关闭，省份和类型数据也已丢失，不再创建内容
		if (savedInstanceState != null && mTargetBtn == null) {
			return null;
		}
		View rootView = null;

		// Each recognised title picks a layout and a WheelUtil setup. The address titles use
		// layout_wheel_2 and all others use layout_wheel_1.
		String title = getArguments().getString("title");
		if (!StringUtils.isEmpty(title)) {
			if (StringUtils.equals("选择年龄", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelForNumber(getActivity(),
						rootView, 18, 60, false, 4, "");
			} else if (StringUtils.equals("选择身高", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelForNumber(getActivity(),
						rootView, 140, 220, false, 5, "cm");
			} else if (StringUtils.equals("选择体重", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelForNumber(getActivity(),
						rootView, 35, 100, false, 5, "kg");
			} else if (StringUtils.equals("选择学历", title)) {
				// Copies the resource string array into a list because initWheelViewForString
				// takes an ArrayList.
				ArrayList<String> diplomaList = new ArrayList<String>();
				String[] array = getResources().getStringArray(R.array.diploma);
				for (int i = 0; i < array.length; i++) {
					diplomaList.add(array[i]);
				}
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, diplomaList, false, 3);
			} else if (StringUtils.equals("选择QQ/微信查看权限", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, getUserTypes(), false, 2);
			} else if (StringUtils.equals("选择手机号码查看权限", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, getUserTypes(), false, 2);
			} else if(StringUtils.equals("选择常住地", title)
					|| StringUtils.equals("选择活动地点", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_2,
						container, false);
				// The city list is read back later from mWheelView.getTag() on confirm, so the
				// wheel's tag must hold CityBean entries in the same order as the wheel items.
				mWheelView = WheelUtil.initWheelAddress(getActivity(),
						rootView, getProvinceBeans(), false, 4, 1);
			} else if (StringUtils.equals("筛选常住地", title)) {
				rootView = inflater.inflate(R.layout.layout_wheel_2,
						container, false);
				mWheelView = WheelUtil.initWheelAddressFilter(getActivity(),
						rootView, getProvinceBeans(), false, 4, 1);
			} else if (StringUtils.equals("选择排序方式", title)) {
				ArrayList<String> sequenceArray = new ArrayList<String>();
				String[] array = getResources().getStringArray(
						R.array.sequence_array);
				for (int i = 0; i < array.length; i++) {
					sequenceArray.add(array[i]);
				}
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, sequenceArray, false, 1);
			} else if (StringUtils.equals("选择年龄范围", title)) {
				ArrayList<String> ageArray = new ArrayList<String>();
				String[] array = Constants.AGE_ARRAY;
				for (int i = 0; i < array.length; i++) {
					ageArray.add(array[i]);
				}
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, ageArray, false, 1);
			} else if (StringUtils.equals("选择身高范围", title)) {
				ArrayList<String> heightArray = new ArrayList<String>();
				String[] array = Constants.HEIGHT_ARRAY;
				for (int i = 0; i < array.length; i++) {
					heightArray.add(array[i]);
				}
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, heightArray, false, 1);
			} else if (StringUtils.equals("选择体重范围", title)) {
				ArrayList<String> weightArray = new ArrayList<String>();
				String[] array = Constants.WEIGHT_ARRAY;
				for (int i = 0; i < array.length; i++) {
					weightArray.add(array[i]);
				}
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, weightArray, false, 1);
			} else if (StringUtils.equals("是否视频认证？", title)) {
				ArrayList<String> arrayList = new ArrayList<String>();
				arrayList.add("已认证");
				arrayList.add("未认证");
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, arrayList, false, 1);
			} else if (StringUtils.equals("选择活动时间", title)) {
				ArrayList<String> arrayList = new ArrayList<String>();
				// Builds 14 entries for offsets 0 to 13. Each is the offset date as yyyy-MM-dd,
				// then in parentheses the week text from getWeekNumber, with a today or tomorrow
				// marker appended for offsets 0 and 1.
				for (int i = 0; i < 14; i++) {
					String strDate = DateTimeUtils.getStringByOffset(new Date(
							System.currentTimeMillis()), "yyyy-MM-dd", 5, i);
					String strDateName = "";
					if (i == 0) {
						strDateName = " * 今天";
					} else if (i == 1) {
						strDateName = " * 明天";
					}
					arrayList.add(strDate
							+ "("
							+ DateTimeUtils.getWeekNumber(strDate,
									"yyyy-MM-dd") + strDateName + ")");
				}
				rootView = inflater.inflate(R.layout.layout_wheel_1, container,
						false);
				mWheelView = WheelUtil.initWheelViewForString(getActivity(),
						rootView, arrayList, false, 1);
			}
			
		}

		// Both wheel layouts must contain btn_confirm and btn_cancel.
		Button btnConfirm = (Button) rootView.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

		// 确定
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, but the wheel and button references stay valid,
				// so the reads below still work.
				dismiss();
				int index = mWheelView.getCurrentItem();
				String value = mWheelView.getAdapter().getItem(index);
				LogUtils.d(WheelDialog.class, "选择的值：" + value);

				// The title is read again here so the same bundle value decides how the selected
				// text is post-processed.
				String title = getArguments().getString("title");
				if(StringUtils.equals("选择常住地", title) 
						|| StringUtils.equals("选择活动地点", title)) {
					@SuppressWarnings("unchecked")
					ArrayList<CityBean> cityBeans = (ArrayList<CityBean>) mWheelView
					.getTag();
					// The index is the wheel position, so this relies on the tagged city list
					// being parallel to the adapter items; the city id goes on the button tag
					// while the visible text stays the city name.
					mTargetBtn.setTag(cityBeans.get(index).getCityid());
					LogUtils.d(WheelDialog.class,
							"选择的城市的Id：" + cityBeans.get(index).getCityid());
				} else if(StringUtils.equals("筛选常住地", title)) {
					@SuppressWarnings("unchecked")
					ArrayList<CityBean> cityBeans = (ArrayList<CityBean>) mWheelView
					.getTag();
					// For the catch-all entry the visible text is replaced by the province id from
					// the CityBean at that index; the tag still receives that bean's city id.
					if(value.equals("不限")) {
						value = cityBeans.get(index).getProvinceid();
					}
					mTargetBtn.setTag(cityBeans.get(index).getCityid());
					LogUtils.d(WheelDialog.class,
							"选择的城市的Id：" + cityBeans.get(index).getCityid());
				} else if(StringUtils.equals("选择活动时间", title)) {
					// The marker strings are removed before the weekday groups because the marker
					// sits inside the parentheses. For example, "D(星期一 * 今天)" only becomes
					// "D(星期一)" after the marker is removed, and that text then matches "(星期一)" and
					// is stripped to "D". A week text not in this list is left in place.
					value = value.replace(" * 今天", "")
							.replace(" * 明天", "").replace("(星期一)", "")
							.replace("(星期二)", "").replace("(星期三)", "")
							.replace("(星期四)", "").replace("(星期五)", "")
							.replace("(星期六)", "").replace("(星期日)", "");
				}
				mTargetBtn.setText(value);

				// 选择成功后，发送消息
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = CHOOSE_SUCCESS;
					// The button itself is sent so one handler can serve several dialogs and tell
					// which field changed.
					msg.obj = mTargetBtn;
					mHandler.sendMessage(msg);
				}
			}

		});

		// 取消
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the dialog exists, so its window can be reshaped. The window is pinned to the
		// bottom, full width and content height, with a background built from the colour string.
		Window window = getDialog().getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#BF777777")));
	}

}
