/*
 * Binds each UserGradeBean in the female upgrade list to a my_upgrade_item row: a badge by grade
 * id, the grade name, and a status set by lexicographically comparing the id with the stored user
 * typeid. Higher grades get an upgrade button that calls into UpgradeWActivity, and feature lines
 * are split on "#". Unlike the male list, the current grade shows its name rather than an expiry
 * date.
 */
package com.talnotra.liwuyue.adapter.my;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.UserGradeBean;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeWActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

/**
 * 功能：女生升级界面的listView数据适配器
 */
public class UpgradeWAdapter extends SimpleBaseAdapter<UserGradeBean> {
    /**
     * Used to read preferences and to check that the host is an UpgradeWActivity before invoking
     * its dialogs.
     */
    private Activity mActivity;

    public UpgradeWAdapter(Activity context) {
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
        // Only "3" (default badge), "4" and "9" set icons.
        if (!StringUtils.isEmpty(userTypeID)) {
            if (StringUtils.equals("3", userTypeID)) {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_def);
                vipIv.setImageResource(R.drawable.vip_w_no);
            } else if( StringUtils.equals("4", userTypeID)) {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_w);
                vipIv.setImageResource(R.drawable.vip_w_yes);
            }
            else if(StringUtils.equals("9",userTypeID))
            {
                gradeIconIv.setBackgroundResource(R.drawable.upgrade_w);
                vipIv.setImageResource(R.drawable.vip_w_vip);
            }
        }

        final String gradeName = mList.get(position).type;
        gradeNameTv.setText(gradeName);

        // String order: with stored typeid "4", row "3" shows as owned, "4" as current and "9"
        // offers the button. userTypeID must be non-null for compareTo.
        String currentLevel = StringUtils.toString(SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid);
        int compareResult = userTypeID.compareTo(currentLevel);
        if (compareResult < 0) {
            gotGradeIv.setVisibility(View.VISIBLE);
            statusTv.setText("已获得");
            statusTv.setVisibility(View.VISIBLE);
            upgradeBtn.setVisibility(View.GONE);
            // Every branch sets all status views and resets or replaces the listener, so a rebound
            // row does not carry an earlier grade's state or action.
            upgradeBtn.setOnClickListener(null);
        } else if (compareResult == 0) {
            gotGradeIv.setVisibility(View.VISIBLE);
            statusTv.setText("您当前的等级为" + gradeName);
            statusTv.setVisibility(View.VISIBLE);
            upgradeBtn.setVisibility(View.GONE);
            upgradeBtn.setOnClickListener(null);
        } else if (compareResult > 0) {
            gotGradeIv.setVisibility(View.GONE);
            statusTv.setText("");
            statusTv.setVisibility(View.GONE);
            upgradeBtn.setVisibility(View.VISIBLE);
            // The handler reads mList at click time using the position captured when the row was
            // bound.
            upgradeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when the host activity is not an UpgradeWActivity.
                    if (mActivity instanceof UpgradeWActivity) {
                        // UserGrade ID 为 4 时弹出资料完善提示框
                        if (StringUtils.equals("4", userTypeID)) {
                            ((UpgradeWActivity) mActivity).showPerfectDataDialog();
                        } else {
                            // 显示对应的时间选择对话框，进行时间选择
                            ((UpgradeWActivity) mActivity).showBuyTimeDialog(mList.get(position));
                        }
                    }
                }
            });
        }

        String contents = mList.get(position).introduce;
        if (!StringUtils.isEmpty(contents)) {
            // Splitting happens at every position, including row 0, so "a#b" always yields two
            // entries. Text without "#" is passed as one entry.
            if (contents.contains("#")) {
                String[] array = contents.split("#");

                // The static helper on UpgradeMActivity is shared by both upgrade lists, with the
                // same black dot drawable.
                UpgradeMActivity.setLevelFunctionDes(mActivity, array, gradeContentsLl, R.drawable.dot_black);
            } else {
                String[] array = {contents};
                UpgradeMActivity.setLevelFunctionDes(mActivity, array, gradeContentsLl, R.drawable.dot_black);
            }
        }

        return view;
    }
}
