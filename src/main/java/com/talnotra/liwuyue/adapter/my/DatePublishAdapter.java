/*
 * Binds the user's published DateBean entries into rows showing the title without "|" characters,
 * a relative creation time, the activity-time line and the place name. Rows and data come from the
 * SimpleBaseAdapter base through mList and the position passed to getView.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.DateBean;

public class DatePublishAdapter extends SimpleBaseAdapter<DateBean> {

    public DatePublishAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_date_publish_item;
    }

    @Override
    public View getView(int position, View convertView) {
        TextView mTitleTv = ViewHolder.findViewById(convertView, R.id.item_tv_title);
        TextView mCreateTimeTv = ViewHolder.findViewById(convertView, R.id.item_tv_create_time);
        TextView mActivityTimeTv = ViewHolder.findViewById(convertView, R.id.item_tv_activity_time);
        TextView mAddressTv = ViewHolder.findViewById(convertView, R.id.item_tv_address);

        String dateTitle = mList.get(position).actname;
        // The escaped regex removes every pipe, so "x|y" becomes "xy". An empty title skips the
        // replace and is shown as it is.
        if (!StringUtils.isEmpty(dateTitle) && dateTitle.contains("|")) {
            mTitleTv.setText(dateTitle.replaceAll("\\|", ""));
        } else {
            mTitleTv.setText(dateTitle);
        }

        // createtimesatmp holds seconds and is multiplied by 1000L to get milliseconds. An empty or
        // non-numeric createtimesatmp makes Long.parseLong throw NumberFormatException.
        mCreateTimeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtimesatmp) * 1000L));

        String timeType = mList.get(position).timetype;
        StringBuffer sb = new StringBuffer();
        sb.append("活动时间：");
        // "2" and "3" replace the date with fixed text. Other timetype values show activitytime
        // formatted as "yyyy-MM-dd". The "活动时间：" prefix is always written first.
        if (StringUtils.equals(timeType, "2")) {
            sb.append("不限时间");
        } else if (StringUtils.equals(timeType, "3")) {
            sb.append("任意周末");
        } else {
            sb.append(DateTimeUtils.getStringByFormat(mList.get(position).activitytime, "yyyy-MM-dd"));
        }
        mActivityTimeTv.setText(sb);

        mAddressTv.setText(mList.get(position).placename);
        return convertView;
    }
}
