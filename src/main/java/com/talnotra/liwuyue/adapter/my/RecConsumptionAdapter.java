/*
 * Binds one consumption record per list row: the base adapter supplies the row layout through
 * initLayoutRes and the records through mList, and getView fills the order number, status,
 * category, amount and time views from the item at the given position. The order-number prefix is
 * styled with a TextAppearanceSpan, while the other labels use an inline font-color HTML fragment
 * parsed by Html.fromHtml. The pay button is shown only for the pending and failed status codes.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.ConsumptionBean;

/**
 * 资金明细: 消费记录
 * 
 */
public class RecConsumptionAdapter extends SimpleBaseAdapter<ConsumptionBean> {

	private static final String TAG = RecConsumptionAdapter.class
			.getSimpleName();
	/**
	 * Kept separately for the color and dimension lookups in getView.
	 */
	private Context mContext;

	public RecConsumptionAdapter(Context context) {
		
		super(context);
		mContext = context;
	}

	@Override
	public int initLayoutRes() {
		
		return R.layout.my_records_consumption_item;
	}

	@Override
	public View getView(int position, View convertView) {
		// convertView is used as-is and never inflated here, so it must already hold the layout
		// named by initLayoutRes.
		View view = convertView;

		TextView orderNumberTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_order_number);
		TextView statusTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_status);
		TextView typeTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_type);
		TextView timeTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_time);
		TextView moneyTv = (TextView) ViewHolder.findViewById(view,
				R.id.item_tv_money);
		Button button = (Button) ViewHolder.findViewById(view,
				R.id.item_btn_pay);

		// 设置订单号
		ColorStateList textColor = ColorStateList.valueOf(mContext
				.getResources().getColor(R.color.text_black_33));
		int textSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.text_size_15);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("订单号: ");
		ssb.append(mList.get(position).serialnum);
		// The span covers characters 0 to 4, which is "订单号:" without the trailing space. It
		// recolors and resizes that prefix, and the serial number after it keeps the view's own
		// style.
		ssb.setSpan(
				new TextAppearanceSpan(TAG, 0, textSize, textColor, null), 0,
				4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		orderNumberTv.setText(ssb);

		// 设置支付状态
		String status = mList.get(position).status;
		// Status "0" means pending and shows the button, "1" means success and hides it, and "2"
		// means failure and shows it. Any other code leaves the status text empty.
		StringBuffer sb_status = new StringBuffer();
		if (StringUtils.equals("0", status)) {
			sb_status.append("待支付");
			button.setVisibility(View.VISIBLE);
		} else if (StringUtils.equals("1", status)) {
			sb_status.append("支付成功");
			button.setVisibility(View.GONE);
		} else if (StringUtils.equals("2", status)) {
			sb_status.append("支付失败");
			button.setVisibility(View.VISIBLE);
		}
		statusTv.setText(sb_status.toString());

		// 消费类型
		String category = mList.get(position).category;
		StringBuilder sb_category = new StringBuilder();
		sb_category.append("<font color='#333333'>消费类型: </font>");
		// Category "2" appends the goods name in brackets and "3" appends the user type name. For
		// example, category "3" with usertypename "VIP" gives 消费类型: 账户升级【VIP】. Other codes show
		// only the label.
		if (StringUtils.equals("2", category)) {
			sb_category.append("买礼物").append("【");
			sb_category.append(mList.get(position).goodsname).append("】");
		} else if (StringUtils.equals("3", category)) {
			sb_category.append("账户升级").append("【");
			sb_category.append(mList.get(position).usertypename).append("】");
		}
		typeTv.setText(Html.fromHtml(sb_category.toString()));

		StringBuilder sb_money = new StringBuilder();
		sb_money.append("<font color='#333333'>消费金币: </font>");
		// The amount passes through StringUtils.subDecimalPoint before the 元 suffix is added.
		sb_money.append(StringUtils.subDecimalPoint(mList.get(position).amount))
				.append("元");
		moneyTv.setText(Html.fromHtml(sb_money.toString()));

		StringBuilder sb_time = new StringBuilder();
		sb_time.append("<font color='#333333'>消费时间: </font>");
		// The raw createtime string is formatted by DateTimeUtils.formatDateStrDesc before
		// display.
		sb_time.append(DateTimeUtils.formatDateStrDesc(mList.get(position).createtime));

		timeTv.setText(Html.fromHtml(sb_time.toString()));

		return view;
	}

}
