/*
 * Binds one sent gift per row, showing its icon and its price in coins. The icon URL is built for
 * a square of the imageview_64 size and loaded through ImageLoaderUtils, with def_gift passed for
 * all three drawable arguments.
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
 * 赠送列表
 * 
 */
public class UGMSendAdapter extends SimpleBaseAdapter<SendOrReceiveGiftBean> {

	private Context mContext;

	public UGMSendAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.my_userinfo_gift_item;
	}

	@Override
	public View getView(int position, View convertView) {
		View view = convertView;

		// These views are found with the view's own findViewById rather than the ViewHolder helper
		// used by the other adapters.
		ImageView giftIconIv = (ImageView) view
				.findViewById(R.id.item_iv_gift_icon);
		TextView goldTv = (TextView) view.findViewById(R.id.item_tv_gold);

		int iconSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.imageview_64);
		// The same pixel size is passed for width and height, so the URL requests a square image.
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(
				mList.get(position).goodsicon, iconSize, iconSize);
		ImageLoaderUtils.getInstance(mContext).displayImage(iconUrl,
				giftIconIv, R.drawable.def_gift, R.drawable.def_gift,
				R.drawable.def_gift);

		StringBuilder sb = new StringBuilder();
		// The price passes through StringUtils.removeDecimalPoint before the 金币 suffix is added.
		sb.append(StringUtils.removeDecimalPoint(mList.get(position).price));
		sb.append("金币");
		goldTv.setText(sb);

		return view;
	}
}
