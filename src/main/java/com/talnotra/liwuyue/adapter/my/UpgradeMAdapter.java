/*
 * Binds each UserGradeBean in the male upgrade list to a my_upgrade_item row, showing a badge
 * chosen by the grade id, the grade name, a status and the grade's feature lines. The status comes
 * from comparing the row's id with the logged-in user's stored typeid using String.compareTo, so
 * the order is lexicographic, not numeric. Grades sorting below the user's type show as owned. The
 * equal one shows as owned with an optional expiry date. Higher ones get an upgrade button that
 * calls back into UpgradeMActivity.
 */
package com.talnotra.liwuyue.adapter.my;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.UserGradeBean;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

/**
 * 功能：男生升级界面的listView数据适配器
 */
public class UpgradeMAdapter extends SimpleBaseAdapter<UserGradeBean> {
    /**
     * Kept as an Activity so getView can read shared preferences and, on click, check that the
     * host is an UpgradeMActivity before calling its dialogs.
     */
    private Activity mActivity;

    public UpgradeMAdapter(Activity context) {
        super(context);

        mActivity = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_upgrade_item;
    }

    @Override
    public View getView(final int position, View convertView) {
        View view = convertView;
        ImageView gradeIconIv = ViewHolder.findViewById(view, R.id.item_iv_grade_icon);
        ImageView vipIv = ViewHolder.findViewById(view, R.id.item_iv_vip);
        TextView gradeNameTv = ViewHolder.findViewById(view, R.id.item_tv_grade_name);
        ImageView gotGradeIv = ViewHolder.findViewById(view, R.id.item_iv_got_grade);
        TextView statusTv = ViewHolder.findViewById(view, R.id.item_tv_status);
        LinearLayout gradeContentsLl = ViewHolder.findViewById(view, R.id.item_ll_contents);
        Button upgradeBtn = ViewHolder.findViewById(view, R.id.item_btn_upgrade);

        final String userTypeID = mList.get(position).id;
        final String gradeName = mList.get(position).type;

        // Only ids "1", "2", "5", "6", "7" and "8" set icons. "1" gets the default badge, and the
        // others share upgrade_m with a distinct VIP image.
        if (!StringUtils.isEmpty(userTypeID)) {
            if (StringUtils.equals("1", userTypeID)) {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_def);
                vipIv.setImageResource(R.drawable.vip_m_no);
            } else if( StringUtils.equals("2", userTypeID)) {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_m);
                vipIv.setImageResource(R.drawable.vip_m_yes);
            } else if (StringUtils.equals("5", userTypeID)) {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_m);
                vipIv.setImageResource(R.drawable.vip_m_tt);
            }
            else if(StringUtils.equals("6",userTypeID))
            {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_m);
                vipIv.setImageResource(R.drawable.vip_m_mi);
            }
            else if(StringUtils.equals("7",userTypeID))
            {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_m);
                vipIv.setImageResource(R.drawable.vip_m_tm);
            }
            else if(StringUtils.equals("8",userTypeID))
            {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_m);
                vipIv.setImageResource(R.drawable.vip_m_hm);
            }

        }
        gradeNameTv.setText(gradeName);

        // Reread from preferences on every bind, so each row reflects the stored type at the
        // moment it is drawn.
        String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
        // With stored typeid "5", row "2" gives a negative result and shows as owned, "5" gives
        // zero, and "6" gives a positive result and shows the button. Both strings must be
        // non-null for compareTo to run.
        int compareResult_1=userTypeID.compareTo(currentUserTypeID);
        if (compareResult_1< 0) {
            // 当前升级项目小于用户账户已有的类型
            gotGradeIv.setVisibility(View.VISIBLE);
            statusTv.setText("已获得");
            statusTv.setVisibility(View.VISIBLE);
            upgradeBtn.setVisibility(View.GONE);
            // Each branch sets every status view and the button's listener, so a rebound row view
            // does not keep an earlier grade's state or click action.
            upgradeBtn.setOnClickListener(null);
        } else if (compareResult_1 == 0) {
            // 当前的用户账户包含本项
            gotGradeIv.setVisibility(View.VISIBLE);
            String expiretime = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().expiretime;
            // The expiry shows only when the stored type sorts after "2"; otherwise statusTv is
            // cleared and hidden.
            if (!StringUtils.isEmpty(expiretime)&& currentUserTypeID.compareTo("2")>0) {
                // expiretime holds seconds and is scaled to milliseconds before being formatted as
                // yyyy-MM-dd. A non-numeric value makes parseLong throw.
                statusTv.setText(DateTimeUtils.
                        getStringByFormat(Long.parseLong(expiretime) * 1000, "yyyy-MM-dd") + " 过期");
                statusTv.setVisibility(View.VISIBLE);
            } else {
                statusTv.setText("");
                statusTv.setVisibility(View.GONE);
            }
            upgradeBtn.setVisibility(View.GONE);
            upgradeBtn.setOnClickListener(null);
        } else if (compareResult_1 > 0) {
            // 当前的升级选项大于用户账户已有的项目
            gotGradeIv.setVisibility(View.GONE);
            statusTv.setText("");
            statusTv.setVisibility(View.GONE);
            upgradeBtn.setVisibility(View.VISIBLE);
            upgradeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, and the bean is fetched again on click.
                    // Nothing happens if the host is not an UpgradeMActivity.
                    if (mActivity instanceof UpgradeMActivity) {
                        // UserGrade ID 为 2 时弹出资料完善提示框
                        if (StringUtils.equals("2", userTypeID)) {
                            ((UpgradeMActivity) mActivity).showPerfectDataDialog();
                        } else {
                            // 显示对应的时间选择对话框，进行时间选择
                            ((UpgradeMActivity) mActivity).showBuyTimeDialog(mList.get(position));
                        }
                    }
                }
            });
        }


        String contents = mList.get(position).introduce;
        if (!StringUtils.isEmpty(contents)) {
            String[] fucarray;
            // Row 0 is never split. "a#b" at position 0 stays a single entry, while at position 1
            // it becomes "a" and "b".
            if (contents.contains("#") && position > 0) {
                fucarray = contents.split("#");
            } else {
                String[] array = {contents};
                fucarray = array;
            }
            // Passes the feature lines with the black dot drawable. Rows with an empty introduce
            // pass nothing.
            UpgradeMActivity.setLevelFunctionDes(mActivity,
                    fucarray, gradeContentsLl, R.drawable.dot_black);
        }

        return view;
    }
}
