/*
 * Binds one recharge record per list row, showing the payment channel, status, amount and time of
 * the item at the given position in mList. For pending records, the status text becomes a link
 * that reopens RechargeActivity with that record's data. The status view is hidden entirely when
 * the status string is empty. Its click listener is cleared on every bind before any new one is
 * set.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.RechargeRecordsBean;
import com.talnotra.liwuyue.ui.activity.mall.RechargeActivity;

/**
 * 资金明细: 充值记录
 * 
 */

public class RecRechargeAdapter extends SimpleBaseAdapter<RechargeRecordsBean> {

	public RecRechargeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView) {
		// convertView is assumed to already hold the inflated row layout.
		View view = convertView;

		TextView typeTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_type);
		TextView statusTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_status);
		TextView moneyTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_money);
		TextView timeTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_time);
		

		String payType = mList.get(position).payType;
		// Only the plain text of this builder is used. toString drops any spans, and the font tag
		// is then parsed by Html.fromHtml.
		SpannableStringBuilder sb_type = new SpannableStringBuilder();
		sb_type.append("<font color='#333333'>交易类型：</font>");
		sb_type.append("充值").append("【");
		// Pay type "1" or "2" fills the brackets with a channel name. Any other value leaves them
		// empty, giving "充值【】".
		if (StringUtils.equals("1", payType)) {
			sb_type.append("支付宝");
		} else if (StringUtils.equals("2", payType)) {
			sb_type.append("微信");
		} 
		sb_type.append("】");
		typeTv.setText(Html.fromHtml(sb_type.toString()));

		String status = mList.get(position).status;
		if (!StringUtils.isEmpty(status)) {
			statusTv.setVisibility(View.VISIBLE);
			// Clearing first matters because rows are recycled. Without it, a success or failure
			// row could inherit the "去支付" listener set earlier for a pending row.
			statusTv.setOnClickListener(null);
			if (StringUtils.equals("0", status)) {
				statusTv.setText("去支付");
				// position is final so the listener can read that row's item when clicked. context
				// here is the field inherited from the base adapter, not the constructor
				// parameter.
				statusTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								RechargeActivity.class);
						// The recharge data id, amount and coin count are sent to RechargeActivity
						// under the keys "id", "name" and "money".
						intent.putExtra("id",
								mList.get(position).rechargedataid);
						intent.putExtra("name", mList.get(position).amount);
						intent.putExtra("money", mList.get(position).coinnum);
						context.startActivity(intent);
					}
				});
			} else if (StringUtils.equals("1", status)) {
				statusTv.setText("支付成功");
			} else if (StringUtils.equals("2", status)) {
				statusTv.setText("支付失败");
			}
		} else {
			statusTv.setVisibility(View.GONE);
		}

		StringBuilder sb_money = new StringBuilder();
		sb_money.append("<font color='#333333'>交易金额：</font>");
		sb_money.append(StringUtils.subDecimalPoint(mList.get(position).amount))
				.append("元");
		moneyTv.setText(Html.fromHtml(sb_money.toString()));

		StringBuilder sb_time = new StringBuilder();
		sb_time.append("<font color='#333333'>交易时间：</font>");
		sb_time.append(DateTimeUtils.formatDateStrDesc(mList.get(position).createtime));
		timeTv.setText(Html.fromHtml(sb_time.toString()));

		return view;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.my_records_recharge_item;
	}
}
