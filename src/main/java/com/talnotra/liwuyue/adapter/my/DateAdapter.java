/*
 * Fills one row per DateBean with the title stripped of "|" characters, a relative publish time,
 * an activity-time line and the place name. The base SimpleBaseAdapter hands getView the row view
 * and the position within mList.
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

public class DateAdapter extends SimpleBaseAdapter<DateBean> {

    public DateAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_userinfo_date_item;
    }

    @Override
    public View getView(int position, View convertView) {
        TextView mTitleTv = ViewHolder.findViewById(convertView, R.id.item_tv_title);
        TextView mPublishTimeTv = ViewHolder.findViewById(convertView, R.id.item_tv_publish_time);
        TextView mActivityTimeTv = ViewHolder.findViewById(convertView, R.id.item_tv_activity_time);
        TextView mAddressTv = ViewHolder.findViewById(convertView, R.id.item_tv_address);

        String dateTitle = mList.get(position).actname;
        // replaceAll takes a regular expression, so the pipe is escaped, and "a|b|c" becomes
        // "abc". Titles without a pipe are shown as they are.
        if (!StringUtils.isEmpty(dateTitle) && dateTitle.contains("|")) {
            mTitleTv.setText(dateTitle.replaceAll("\\|", ""));
        } else {
            mTitleTv.setText(dateTitle);
        }
        if (!StringUtils.isEmpty(mList.get(position).createtimesatmp)) {
            // createtimesatmp holds seconds, so "1500000000" becomes 1500000000000 ms. Only
            // emptiness is checked here, so non-numeric text still makes Long.parseLong throw
            // NumberFormatException.
            mPublishTimeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtimesatmp) * 1000L));
        } else {
            mPublishTimeTv.setText("");
        }
        String timeType = mList.get(position).timetype;
        StringBuffer sb = new StringBuffer();
        sb.append("活动时间：");
        // A timetype of "2" or "3" shows fixed text instead of a date. Any other value formats
        // activitytime as "yyyy-MM-dd" after the "活动时间：" prefix.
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
