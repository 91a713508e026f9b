/*
 * Binds one wished gift per row, showing its icon, its price and a "实现" button that opens
 * SendGiftDialog for that gift. When the logged-in id stored under "userId" equals the userid of
 * the UserInfoBean given at construction, the button is made unclickable and hidden. Otherwise it
 * is clickable and visible. Each bind replaces the button's listener, so it always refers to the
 * current position.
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
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.ui.fragment.dialog.SendGiftDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 心愿列表
 * 
 */
public class UGWWishAdapter extends SimpleBaseAdapter<WishGiftBean> {

	private Context mContext;
	/**
	 * Its userid decides the button state, and the bean is passed to SendGiftDialog with the
	 * clicked gift.
	 */
	private UserInfoBean mUserInfoBean;

	/**
	 * Used as the fragment tag when the dialog is shown.
	 */
	private static final String TAG = UGWWishAdapter.class.getSimpleName();
	private FragmentManager mFragmentManager;

	public UGWWishAdapter(Context context, FragmentManager fragmentManager, UserInfoBean userInfoBean) {
		super(context);
		mContext = context;
		mFragmentManager = fragmentManager;
		mUserInfoBean = userInfoBean;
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
		// The icon is requested as a square of the imageview_64 size, with def_gift passed for
		// every drawable argument.
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, iconSize, iconSize);
		ImageLoaderUtils.getInstance(mContext).displayImage(iconUrl, giftIconIv, R.drawable.def_gift,
				R.drawable.def_gift, R.drawable.def_gift);

		StringBuilder sb = new StringBuilder();
		sb.append(StringUtils.removeDecimalPoint(mList.get(position).price));
		sb.append("金币");
		goldTv.setText(sb);

		actionBtn.setText("实现");
		
		String userId = SharedPrefsUtil.getInstance(mContext).getString("userId", null);
		// The stored id is read on every bind and compared with the userid of the bean given at
		// construction.
		if (StringUtils.equals(userId, mUserInfoBean.userid)) {
			// 是  该用户
			actionBtn.setClickable(false);
			actionBtn.setVisibility(View.GONE);
		} else {
			// 不是  该用户
			actionBtn.setClickable(true);
			actionBtn.setVisibility(View.VISIBLE);
		}
		
		actionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SendGiftDialog also receives the context, along with the title, flag, user bean
				// and the item at this position.
				SendGiftDialog
						.newInstance(mContext, "送保障礼流程", true, mUserInfoBean,
								mList.get(position)).show(mFragmentManager, TAG);

			}
		});

		return view;
	}
}
