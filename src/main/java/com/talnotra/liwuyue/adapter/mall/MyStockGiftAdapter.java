/*
 * Lists the user's stored gifts as display-only rows: an icon requested square at the 64dp size,
 * the gift name, the stock count followed by "件" and the price with its decimal point removed
 * followed by "金币". No click handlers are set.
 */
package com.talnotra.liwuyue.adapter.mall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 我的存货
 * 
 */
public class MyStockGiftAdapter extends SimpleBaseAdapter<StockGiftBean> {
	/**
	 * Used for the dimension lookup and the image loader.
	 */
	private Context mContext;

	public MyStockGiftAdapter(Context context) {
		super(context);

		mContext = context;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.mall_list_stock_item;
	}

	@Override
	public View getView(final int position, View convertView) {
		View itemView = convertView;

		ImageView giftIconIv = ViewHolder.findViewById(itemView, R.id.item_iv_gift_icon);// 礼物图标
		TextView giftNameTv = ViewHolder.findViewById(itemView, R.id.item_tv_gift_name);// 礼物名字
		TextView numberTv = ViewHolder.findViewById(itemView, R.id.item_tv_number);// 数量
		TextView priceTv = ViewHolder.findViewById(itemView, R.id.item_tv_price);// 价格

		// 礼物图标
		final int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		// Uses the stock bean's goodsicon and goodsname fields rather than icon and name.
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, iconSize, iconSize);// 礼物图标地址
		ImageLoaderUtils.getInstance(mContext).displayBigImage(iconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

		// 礼物名字
		giftNameTv.setText(mList.get(position).goodsname);

		// 数量
		StringBuilder numberStrBuffer = new StringBuilder();
		// storenum is appended as it is, so a count of 3 shows as "3件".
		numberStrBuffer.append(mList.get(position).storenum).append("件");
		numberTv.setText(numberStrBuffer.toString());

		// 价格
		StringBuffer priceStrbuffer = new StringBuffer();
		// The price goes through removeDecimalPoint before the "金币" suffix, as in the gift lists.
		priceStrbuffer.append(StringUtils.removeDecimalPoint(mList.get(position).price)).append("金币");
		priceTv.setText(priceStrbuffer.toString());

		return itemView;
	}

}
