/*
 * Binds one withdrawal record per list row, filling the amount, time, withdrawal channel and
 * status from the item at the given position in mList. Each label is an inline font-color HTML
 * fragment parsed by Html.fromHtml. getView maps the channel and status codes to fixed Chinese
 * text.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.WithdrawalsBean;

/**
 * 提现记录
 * 
 */
public class RecWWithdrawalsAdapter extends SimpleBaseAdapter<WithdrawalsBean> {

	public RecWWithdrawalsAdapter(Context context) {
		super(context);
	}

	@Override
	public int initLayoutRes() {
		return R.layout.my_records_withdrawals_item;
	}

	@Override
	public View getView(int position, View convertView) {
		// convertView is used directly and must already be the inflated row layout.
		View view = convertView;

		TextView moneyTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_money);
		TextView statusTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_status);
		TextView timeTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_time);
		TextView typeTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_type);

		StringBuilder sb_money = new StringBuilder();
		sb_money.append("<font color='#333333'>提现金额：</font>");
		sb_money.append(StringUtils.subDecimalPoint(mList.get(position).amount))
				.append("元");
		moneyTv.setText(Html.fromHtml(sb_money.toString()));

		StringBuilder sb_time = new StringBuilder();
		sb_time.append("<font color='#333333'>提现时间：</font>");
		sb_time.append(DateTimeUtils.formatDateStrDesc(mList.get(position).createtime));
		timeTv.setText(Html.fromHtml(sb_time.toString()));

		String plattype = mList.get(position).plattype;
		// Only the text of this builder is used: toString drops spans before Html.fromHtml parses
		// the font tag.
		SpannableStringBuilder sb_type = new SpannableStringBuilder();
		sb_type.append("<font color='#333333'>提现方式：</font>").append("【");
		// Plattype "1" or "2" fills the brackets with a channel name. Any other value shows empty
		// brackets after the label.
		if (StringUtils.equals("1", plattype)) {
			sb_type.append("支付宝");
		} else if (StringUtils.equals("2", plattype)) {
			sb_type.append("微信");
		} 
		sb_type.append("】");
		typeTv.setText(Html.fromHtml(sb_type.toString()));

		String status = mList.get(position).status;
		// Status codes "0" to "3" map to waiting, processing, success and failure. An unknown code
		// yields an empty status text.
		StringBuffer sb_status = new StringBuffer();
		if (StringUtils.equals("0", status)) {
			sb_status.append("等待处理");
		} else if (StringUtils.equals("1", status)) {
			sb_status.append("处理中");
		} else if (StringUtils.equals("2", status)) {
			sb_status.append("提现成功");
		} else if (StringUtils.equals("3", status)) {
			sb_status.append("提现失败");
		}
		statusTv.setText(sb_status.toString());

		return view;
	}

}
