/*
 * Binds one received gift per row, showing its icon and its coin price, with views found through
 * the ViewHolder helper. The icon is requested as a square of the imageview_64 size, and def_gift
 * is passed for all three drawable arguments of the image loader.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 获赠列表
 * 
 */
public class UGWReceivedAdapter extends SimpleBaseAdapter<SendOrReceiveGiftBean> {

	private Context mContext;

	public UGWReceivedAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.my_userinfo_gift_item;
	}

	@Override
	public View getView(int position, View convertView) {
		// convertView is used directly and must already be the inflated row layout.
		View view = convertView;

		ImageView giftIconIv = (ImageView) ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
		TextView goldTv = (TextView) ViewHolder.findViewById(view, R.id.item_tv_gold);

		int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, iconSize, iconSize);
		ImageLoaderUtils.getInstance(mContext).displayImage(iconUrl, giftIconIv, R.drawable.def_gift,
				R.drawable.def_gift, R.drawable.def_gift);

		StringBuilder sb = new StringBuilder();
		// The price goes through StringUtils.removeDecimalPoint, and then 金币 is appended.
		sb.append(StringUtils.removeDecimalPoint(mList.get(position).price));
		sb.append("金币");
		goldTv.setText(sb);

		return view;
	}
}
