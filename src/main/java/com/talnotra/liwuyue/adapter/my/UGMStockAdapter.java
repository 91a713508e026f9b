/*
 * Binds one requestable gift per row, showing its icon, its price and a "索要" button that opens
 * AskForGiftDialog for that gift. The button is hidden when the logged-in id, read from
 * SharedPrefsUtil under "userId", equals the userid of the UserInfoBean given at construction, and
 * shown otherwise. Every row's listener uses the same fragment manager and user bean.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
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
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.ui.fragment.dialog.AskForGiftDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 索取列表
 * 
 */
public class UGMStockAdapter extends SimpleBaseAdapter<StockGiftBean> {

	private Context mContext;
	/**
	 * Its userid is compared with the logged-in id, and the bean is passed to the dialog together
	 * with the clicked gift.
	 */
	private UserInfoBean userInfoBean;
	
	/**
	 * Used as the fragment tag when the dialog is shown.
	 */
	protected static final String TAG = UGMStockAdapter.class.getSimpleName();
	private FragmentManager fragmentManager;

	public UGMStockAdapter(Context context, FragmentManager fragmentManager, UserInfoBean userInfoBean) {
		super(context);
		mContext = context;
		this.fragmentManager = fragmentManager;
		this.userInfoBean = userInfoBean;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.my_userinfo_gift_btn_item;
	}

	@Override
	public View getView(final int position, View convertView) {
		View view = convertView;

		ImageView giftIconIv = (ImageView) ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
		TextView goldTv = (TextView) ViewHolder.findViewById(view, R.id.item_tv_gold);
		Button actionBtn = (Button) ViewHolder.findViewById(view, R.id.item_btn_action);

		int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		// The icon is requested as a square of the imageview_64 size, with def_gift passed for all
		// three drawable arguments.
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, iconSize, iconSize);
		ImageLoaderUtils.getInstance(mContext).displayImage(iconUrl, giftIconIv, R.drawable.def_gift,
				R.drawable.def_gift, R.drawable.def_gift);

		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.removeDecimalPoint(mList.get(position).price));
		sb.append("金币");
		goldTv.setText(sb);
		
		actionBtn.setText("索要");
		
		// The id is read on every bind, so a change to the stored value takes effect on the next
		// getView call.
		String userId = SharedPrefsUtil.getInstance(mContext).getString("userId", null);
		if (StringUtils.equals(userId, userInfoBean.userid)) {
			// 是  该用户
			actionBtn.setVisibility(View.GONE);
		} else {
			// 不是  该用户
			actionBtn.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached whether or not the button is visible. position is final, so a
		// click opens the dialog for this row's gift.
		actionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AskForGiftDialog
				.newInstance("送保障礼流程", true, userInfoBean, mList.get(position))
				.show(fragmentManager, TAG);
			}
		});

		return view;
	}
}
