/*
 * Renders system push messages as list rows, each showing the message description and its
 * formatted receive time. The base adapter supplies the row layout from initLayoutRes and the data
 * list mList.
 */
package com.talnotra.liwuyue.adapter.news;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.dao.PushMessage;

public class PushSystemAdapter extends SimpleBaseAdapter<PushMessage> {  
  
	public PushSystemAdapter(Context context) {  
		super(context);  
	}  

	@Override  
	public int initLayoutRes() {  
		return R.layout.news_push_list_system_item; 
	}  

	@Override  
	public View getView(final int position, View convertView) {  
		View view = convertView;
		TextView tvContent = ViewHolder.findViewById(view, R.id.item_tv_content);
		TextView tvTime = ViewHolder.findViewById(view, R.id.item_tv_time);
		String content = mList.get(position).getDescription();
		if (!StringUtils.isEmpty(content)) {
			// A description containing a pipe is split into pieces. The first piece is wrapped in
			// a colored font tag and the second is appended plain, then the whole is parsed as
			// HTML. For example, "Notice|You won" shows "Notice" in color followed by "You won".
			// Any pieces after the second are dropped.
			if (content.contains("|")) {
				String[] strs = StringUtils.split(content, "\\|");
				StringBuffer sb = new StringBuffer();
				sb.append("<font color='#FC2121'>").append(strs.length > 0 ? strs[0] : "").append("</font>");
				sb.append(strs.length > 1 ? strs[1] : "");
				tvContent.setText(Html.fromHtml(sb.toString()));
			} else {
				tvContent.setText(mList.get(position).getDescription());
			}
		} else {
			tvContent.setText("");
		}
		// The time is shown only when a receive time exists.
		if (mList.get(position).getReceiveTime() != null) {
			tvTime.setText(DateTimeUtils.formatDateStrDesc(mList.get(position).getReceiveTime().getTime()));
		} else {
			tvTime.setText("");
		}
		return view;  
	}  

}
