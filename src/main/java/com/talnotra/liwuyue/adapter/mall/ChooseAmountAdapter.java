/*
 * Shows each recharge option map as a row with its name and a price button prefixed with "￥";
 * tapping the button opens RechargeActivity with the option's id, name and coinnum as String
 * extras.
 */
package com.talnotra.liwuyue.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.mall.RechargeActivity;

import java.util.Map;

/**
 * 选择金额页面适配器
 * 
 */
public class ChooseAmountAdapter extends SimpleBaseAdapter<Map<String, Object>> {
	/**
	 * Used only to start RechargeActivity from the button click.
	 */
	private Context mContext;

	public ChooseAmountAdapter(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.mall_choose_amount_item;
	}

	@Override
	public View getView(final int position, View convertView) {
		View itemView = convertView;

		TextView goldTv = ViewHolder.findViewById(itemView, R.id.item_tv_gold);
		Button moneyBtn = ViewHolder.findViewById(itemView, R.id.item_btn_money);

		// Each map needs non-null "name", "id" and "coinnum" entries, because the click handler
		// calls toString on all three.
		goldTv.setText(mList.get(position).get("name").toString());
		moneyBtn.setText("￥" + mList.get(position).get("coinnum"));

		moneyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RechargeActivity.class);
				// mList is read at click time with the captured position, so the extras reflect
				// the list as it is when tapped, not as it was at binding.
				intent.putExtra("id", mList.get(position).get("id").toString());
				intent.putExtra("name", mList.get(position).get("name").toString());
				intent.putExtra("money", mList.get(position).get("coinnum").toString());
				mContext.startActivity(intent);
			}
		});

		return itemView;
	}

}
