/*
 * Lists gifts for purchase: each row shows an icon loaded square at the 64dp size, the name, and
 * the price with its decimal point removed followed by "金币". The buy button opens BuyGiftActivity
 * carrying the row's whole MallGiftBean.
 */
package com.talnotra.liwuyue.adapter.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.ui.activity.mall.BuyGiftActivity;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.io.Serializable;

/**
 * 礼物中心-男用户
 * 
 */
public class MallGiftAdapterM extends SimpleBaseAdapter<MallGiftBean> {
	/**
	 * Used for the dimension lookup, the image loader and starting BuyGiftActivity.
	 */
	private Activity mActivity;

	public MallGiftAdapterM(Activity activity) {
		super(activity);

		mActivity = activity;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.mall_list_item_m;
	}

	@Override
	public View getView(final int position, View convertView) {
		View itemView = convertView;

		ImageView giftIconIv = ViewHolder.findViewById(itemView, R.id.item_iv_gift_icon);// 礼物图标
		TextView giftNameTv = ViewHolder.findViewById(itemView, R.id.item_tv_gift_name);// 礼物名字
		TextView priceTv = ViewHolder.findViewById(itemView, R.id.item_tv_price);// 价格
		Button buyBtn = ViewHolder.findViewById(itemView, R.id.item_btn_buy);// 购买按钮

		// 礼物图标
		final int iconSize = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		// The same pixel size is passed as width and height, so the icon is requested square.
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).icon, iconSize, iconSize);// 礼物图标地址
		ImageLoaderUtils.getInstance(mActivity).displayBigImage(iconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

		// 礼物名字
		giftNameTv.setText(mList.get(position).name);

		// 价格
		StringBuffer priceStrbuffer = new StringBuffer();
		// The price string goes through removeDecimalPoint before the "金币" suffix is added.
		priceStrbuffer.append(StringUtils.removeDecimalPoint(mList.get(position).price)).append("金币");
		priceTv.setText(priceStrbuffer);

		// 购买按钮-点击事件
		buyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The cast requires MallGiftBean to be Serializable at runtime. The bean is nested
				// in a Bundle stored as the "message" extra, so a receiver reaches it through the
				// "message" bundle and then the "mallGiftBean" key.
				bundle.putSerializable("mallGiftBean", (Serializable) mList.get(position));

				Intent intent = new Intent(mActivity, BuyGiftActivity.class);
				intent.putExtra("message", bundle);
				// The bean is looked up by position at click time, not at bind time.
				mActivity.startActivity(intent);
			}
		});

		return itemView;
	}
}
