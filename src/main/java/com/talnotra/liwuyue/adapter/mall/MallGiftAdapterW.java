/*
 * Lists gifts with the same icon, name and price layout as the purchase list, but its button files
 * a wish for the gift instead of buying it. doWishGift shows a progress dialog and posts the user
 * id, gift id, a count of one and the price to the wishGoods endpoint through a Volley MapRequest.
 * Both the success and error listeners dismiss the dialog; success toasts the result and errors
 * are passed to MallActivity.showError.
 */
package com.talnotra.liwuyue.adapter.mall;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.mall.MallActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 礼物中心-女用户
 * 
 */
public class MallGiftAdapterW extends SimpleBaseAdapter<MallGiftBean> {
	protected static final String TAG = MallGiftAdapterW.class.getSimpleName();

	/**
	 * Used for resources, the image loader, the progress dialog and toasts; on a request error it
	 * is cast to MallActivity, so it has to be one.
	 */
	private Activity mActivity;

	public MallGiftAdapterW(Activity activity) {
		super(activity);

		mActivity = activity;
	}

	@Override
	public int initLayoutRes() {
		return R.layout.mall_list_item_w;
	}

	@Override
	public View getView(final int position, View convertView) {
		View itemView = convertView;

		ImageView giftIconIv = ViewHolder.findViewById(itemView, R.id.item_iv_gift_icon);// 礼物图标
		TextView giftNameTv = ViewHolder.findViewById(itemView, R.id.item_tv_gift_name);// 礼物名字
		TextView priceTv = ViewHolder.findViewById(itemView, R.id.item_tv_price);// 价格
		Button wishBtn = ViewHolder.findViewById(itemView, R.id.item_btn_wish);// 许愿按钮

		// 礼物图标
		final int iconSize = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).icon, iconSize, iconSize);// 礼物图标地址
		// Icon is requested square at the 64dp size, with def_gift as the fallback drawable.
		ImageLoaderUtils.getInstance(mActivity).displayBigImage(iconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

		// 礼物名字
		giftNameTv.setText(mList.get(position).name);

		// 价格
		StringBuffer priceStrbuffer = new StringBuffer();
		priceStrbuffer.append(StringUtils.removeDecimalPoint(mList.get(position).price)).append("金币");
		priceTv.setText(priceStrbuffer);

		// 许愿按钮-点击事件
		wishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured position is passed on, so the gift is read from mList when the
				// button is tapped.
				doWishGift(position);
			}
		});

		return itemView;
	}

	private void doWishGift(final int position) {
		// The dialog is shown before the request is sent and has to be dismissed in both
		// listeners, or it stays on screen.
		final CommonUtil commonUtil = CommonUtil.getInstance(mActivity);// 调用单例模式
		commonUtil.showProgressDialog(null, "0");

		// Current user id from the "userId" preference, with null given as the fallback.
		String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);// 获取当前用户id

		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", currentUserId);// 用户id
		params.put("goodsid", mList.get(position).id);// 礼物id
		// Each tap wishes for exactly one unit.
		params.put("wishnum", "1");// 礼物数量
		// The price sent uses subDecimalPoint, while the row text uses removeDecimalPoint.
		params.put("price", StringUtils.subDecimalPoint(mList.get(position).price));// 礼物价格(去掉小数点)
		String url = AppRequest.getAbsoluteUrl("wishGoods");// 拼凑完整URL
		MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "许愿操作：" + response);
				commonUtil.dismissProgress();// 禁止显示进度条

				// A null or empty JSON reply is treated as a server exception and reported with
				// the response_exception toast.
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);// 服务器异常
					return;
				}

				String status = response.optString("status");
				// Status "1" is success; any other status shows the server's "describe" text, or
				// the generic failure string when describe is empty.
				if (StringUtils.equals(status, "1")) {
					ToastUtils.shortToast(mActivity, "许愿操作成功!");
				} else {
					String failDescribe = response.optString("describe");
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? mActivity.getString(R.string.response_loading_failure) : failDescribe);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed before the error is handed to the activity.
				commonUtil.dismissProgress();// 禁止显示进度条

				if (mActivity instanceof Activity) {
					((MallActivity) mActivity).showError(error);
				}
			}
		});

		// The request is only built above; it is queued here through AppRequest.
		AppRequest.request(mActivity, request);
	}
}
