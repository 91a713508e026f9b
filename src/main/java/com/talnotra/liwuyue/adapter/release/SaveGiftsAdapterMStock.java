/*
 * Lists stock gifts with an icon, a name plus stock count, and a price, and routes each row's
 * choose button by the "fromTag" in the Bundle given to the constructor. From "userInfo" it opens
 * the send screen with the gift and the user bean, then finishes the current activity. From
 * "release" it shows a choose dialog through the given FragmentManager. A missing, empty or other
 * tag makes the button do nothing.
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
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.ui.activity.gift.SgSendMoreActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.SgChooseMDialog;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

public class SaveGiftsAdapterMStock extends SimpleBaseAdapter<StockGiftBean> {  

	protected static final String TAG = SaveGiftsAdapterMStock.class.getSimpleName();
	private Activity mActivity;
	private FragmentManager fragmentManager;
	/**
	 * Arguments from the hosting screen, read only inside the click listener; a null Bundle fails
	 * at the first click.
	 */
	private Bundle message;

	public SaveGiftsAdapterMStock(Activity activity, FragmentManager fragmentManager, Bundle message) {  
		super(activity);
		mActivity = activity;
		this.fragmentManager = fragmentManager;
		this.message = message;
	}  

	@Override  
	public int initLayoutRes() {
		return R.layout.release_sg_item_m_stock; 
	}  

	@Override  
	public View getView(final int position, View convertView) {  
		View view = convertView;
		ImageView ivGiftIcon = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
		TextView tvGiftName = ViewHolder.findViewById(view, R.id.item_tv_gift_name);
		TextView tvPrice = ViewHolder.findViewById(view, R.id.item_tv_price);
		Button btnChoose = ViewHolder.findViewById(view, R.id.item_btn_choose);

		int length = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String imageUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, length, length);
		ImageLoaderUtils.getInstance(mActivity).displayImage(imageUrl, ivGiftIcon, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
		StringBuffer sb = new StringBuffer();
		sb.append(mList.get(position).goodsname);
		// The name line appends the stock count in brackets; for example, goodsname Rose with
		// storenum 3 gives "Rose【库存3件】".
		sb.append("【库存").append(mList.get(position).storenum).append("件】");
		tvGiftName.setText(sb.toString());
		StringBuffer sb2 = new StringBuffer();
		sb2.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
		tvPrice.setText(sb2);
		btnChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The containsKey check leaves the tag null when the key is absent, and the
				// isEmpty check then skips both branches.
				String fromActivityIdentifyTag = null;
				if (message.containsKey("fromTag")) {
					fromActivityIdentifyTag = message.getString("fromTag");
				}
				if (!StringUtils.isEmpty(fromActivityIdentifyTag)) {
					if (StringUtils.equals("userInfo", fromActivityIdentifyTag)) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("stockGiftBean", mList.get(position));
						// The user bean is passed through unchanged from the constructor Bundle,
						// next to the chosen stock gift, under the nested extra "beans".
						bundle.putSerializable("userInfoBean", message.getSerializable("userInfoBean"));
						Intent intent = new Intent(mActivity, SgSendMoreActivity.class);
						intent.putExtra("beans", bundle);
						mActivity.startActivity(intent);
						// Finishing closes this chooser once the send screen has started, so it is
						// no longer left behind the send screen.
						mActivity.finish();
					} else if (StringUtils.equals("release", fromActivityIdentifyTag)) {
						SgChooseMDialog.newInstance(mList.get(position)).show(fragmentManager, TAG);
					}
				}
			}
		});
		return view;  
	}

}
