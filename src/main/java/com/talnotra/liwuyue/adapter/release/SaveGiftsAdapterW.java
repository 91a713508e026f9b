/*
 * Lists mall gifts with an icon, a name and a price, and routes each row's choose button by the
 * "fromTag" in the Bundle given to the constructor. "userInfo" opens the ask-for screen with the
 * user bean and the gift, then finishes the current activity. "release" shows a choose dialog
 * through the given FragmentManager, and any other tag does nothing.
 */
package com.talnotra.liwuyue.adapter.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.ui.activity.gift.SgAskForMoreActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.SgChooseWDialog;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

public class SaveGiftsAdapterW extends SimpleBaseAdapter<MallGiftBean> {  
	
	protected static final String TAG = SaveGiftsAdapterW.class.getSimpleName();
	private Activity mActivity;
	private FragmentManager fragmentManager;
	/**
	 * Hosting-screen arguments, read only inside the click listener; a null Bundle would fail at
	 * that point.
	 */
	private Bundle mBundle;
	
	public SaveGiftsAdapterW(Activity activity, FragmentManager fragmentManager, Bundle message) {  
		super(activity);  
		mActivity = activity;
		this.fragmentManager = fragmentManager;
		mBundle = message;
	}  

	@Override  
	public int initLayoutRes() {  
		return R.layout.release_sg_item_w; 
	}  

	@Override  
	public View getView(final int position, View convertView) {  
		View view = convertView;
		ImageView ivGiftIcon = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
		TextView tvGiftName = ViewHolder.findViewById(view, R.id.item_tv_gift_name);
		TextView tvPrice = ViewHolder.findViewById(view, R.id.item_tv_price);
		Button btnChoose = ViewHolder.findViewById(view, R.id.item_btn_choose);
		
		int length = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String imageUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).icon, length, length);
		ImageLoaderUtils.getInstance(mActivity).displayImage(imageUrl, ivGiftIcon, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
		tvGiftName.setText(mList.get(position).name);
		StringBuffer sb = new StringBuffer();
		sb.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
		tvPrice.setText(sb);
		btnChoose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Bundle.getString returns null for a missing key; the tag is then compared only
				// with the fixed strings "userInfo" and "release".
				String fromTag = mBundle.getString("fromTag");
				if (StringUtils.equals("userInfo", fromTag)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("userInfoBean", mBundle.getSerializable("userInfoBean"));
					bundle.putSerializable("mallGiftBean", mList.get(position));
					Intent intent = new Intent(mActivity, SgAskForMoreActivity.class);
					// Unlike the stock adapter, the extras go directly on the Intent instead of
					// into a nested Bundle, so SgAskForMoreActivity reads "userInfoBean" and
					// "mallGiftBean" straight from its extras.
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					mActivity.finish();
				} else if (StringUtils.equals("release", fromTag)) {
					// The dialog gets only the chosen gift; the passed FragmentManager and TAG
					// decide where it is shown and how it is tagged.
					SgChooseWDialog.newInstance(mList.get(position)).show(fragmentManager, TAG);
				}
				
			}
		});
		return view;  
	}

}
