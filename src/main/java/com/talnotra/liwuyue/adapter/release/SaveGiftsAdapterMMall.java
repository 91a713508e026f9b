/*
 * Binds mall gifts to list rows that show an icon, a name and a price, and makes each row's buy
 * button open the purchase screen. The base adapter supplies the row layout and mList; getView
 * fills the row and attaches a click listener that captures the row position.
 */
package com.talnotra.liwuyue.adapter.release;

import android.content.Context;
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

public class SaveGiftsAdapterMMall extends SimpleBaseAdapter<MallGiftBean> {  
	
	private Context mContext;
	
	public SaveGiftsAdapterMMall(Context context) {  
		super(context);  
		mContext = context;
	}  

	@Override  
	public int initLayoutRes() {  
		return R.layout.release_sg_item_m_mall; 
	}  

	@Override  
	public View getView(final int position, View convertView) {  
		View view = convertView;
		ImageView ivGiftIcon = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
		TextView tvGiftName = ViewHolder.findViewById(view, R.id.item_tv_gift_name);
		TextView tvPrice = ViewHolder.findViewById(view, R.id.item_tv_price);
		Button btnBuy = ViewHolder.findViewById(view, R.id.item_btn_buy);
		
		// The icon URL is requested with the imageview_64 dimension as both width and height, and
		// def_img is passed for all three placeholder slots of the loader.
		int length = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String imageUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).icon, length, length);
		ImageLoaderUtils.getInstance(mContext).displayImage(imageUrl, ivGiftIcon, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
		tvGiftName.setText(mList.get(position).name);
		StringBuffer sb = new StringBuffer();
		// The price goes through subDecimalPoint and then gets the 金币 suffix.
		sb.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
		tvPrice.setText(sb);
		btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The gift travels as a Serializable inside a nested Bundle stored under the extra
				// "message". The receiving activity must read that Bundle first, then the
				// "mallGiftBean" key.
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("mallGiftBean", mList.get(position));
				Intent intent = new Intent(mContext, BuyGiftActivity.class);
				intent.putExtra("message", mBundle);
				mContext.startActivity(intent);
			}
		});
		return view;  
	}

}
