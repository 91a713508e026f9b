/*
 * Builds each row of a homepage list of women users from a HomepageUserBean: avatar, nickname,
 * video and job badges, distance with last login, address, the first album photo with a lock
 * marker and photo count, the posted activity, an age/height/weight line and up to two intent
 * tags. getView looks views up with ViewHolder.findViewById on the row it is given, then reads
 * every value from mList at that position. The video badge, job badge and intent tags get a
 * visibility on every path, so a reused row does not keep them from its previous item. Tapping the
 * big photo goes through showPictures, which opens ShowPictureActivity with both album strings and
 * the current user's type from SharedPrefsUtil.
 */
package com.talnotra.liwuyue.adapter.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.ScreenUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.ui.activity.ShowPictureActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 个人主页女用户Adapter
 * 
 */
public class UserAdapterForWoman extends SimpleBaseAdapter<HomepageUserBean> {

	/**
	 * Used for dimension lookups, the image loader, SharedPrefsUtil and starting
	 * ShowPictureActivity from a click.
	 */
	private Context mContext;

	public UserAdapterForWoman(Context context) {
		super(context);

		this.mContext = context;
	}

	@Override
	public int initLayoutRes() {
		// Row layout for this adapter; the ids looked up in getView come from it.
		return R.layout.homepage_user_item_w;
	}

	@Override
	public View getView(final int position, View convertView) {
		// The row is used as passed, so the lookups below need it to already hold the
		// homepage_user_item_w views.
		View itemView = convertView;

		CircleImageView iconIv = ViewHolder.findViewById(itemView, R.id.item_iv_avatar);
		TextView nicknameTv = ViewHolder.findViewById(itemView, R.id.item_tv_nickname);
		ImageView videoAutheIv = ViewHolder.findViewById(itemView, R.id.item_iv_video_authe);
		ImageView jobAutheIv = ViewHolder.findViewById(itemView, R.id.item_iv_job_authe);
		TextView distanceAndTimeTv = ViewHolder.findViewById(itemView, R.id.item_tv_distance_and_time);
		TextView addressTv = ViewHolder.findViewById(itemView, R.id.item_tv_address);
		RelativeLayout imgsRl = ViewHolder.findViewById(itemView, R.id.item_rl_images);
		ImageView leftBigIv = ViewHolder.findViewById(itemView, R.id.item_iv_image);
		ImageView lockIconIv = ViewHolder.findViewById(itemView, R.id.item_iv_lock_icon);
		TextView imgsCountTv = ViewHolder.findViewById(itemView, R.id.item_tv_imgs_count);
		TextView activityTv = ViewHolder.findViewById(itemView, R.id.item_tv_activity);
		TextView basicDataTv = ViewHolder.findViewById(itemView, R.id.item_tv_basic_data);
		TextView intentTv1 = ViewHolder.findViewById(itemView, R.id.item_tv_intent_1);
		TextView intentTv2 = ViewHolder.findViewById(itemView, R.id.item_tv_intent_2);

		// ########## 头像 ##########
		final String headiconauthstatus = mList.get(position).headiconstatus;// 头像是否已被认证
		// One pixel size is passed as both width and height to getNetworkImageUrl, so the avatar
		// is requested square at the 48dp size.
		final int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_48);
		String iconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, mList.get(position).headicon, iconSize, iconSize);// 头像地址
		// The network avatar is loaded unless headiconstatus is exactly "2"; with "2" the default
		// avatar is set directly and no request is made.
		if (!StringUtils.equals("2", headiconauthstatus)) {
			ImageLoaderUtils.getInstance(mContext).displayImage(iconUrl, iconIv, R.drawable.def_avatar, R.drawable.def_avatar,
					R.drawable.def_avatar);
		} else {
			iconIv.setImageResource(R.drawable.def_avatar);
		}

		// ########## 昵称 ##########
		nicknameTv.setText(mList.get(position).nickname);

		// ########## 视频认证 ##########
		final String videostatus = mList.get(position).videostatus;
		// The badge shows only for videostatus "1"; an empty value, "0" or any other code hides
		// it.
		if (!StringUtils.isEmpty(videostatus)) {
			if (StringUtils.equals("1", videostatus)) {
				videoAutheIv.setVisibility(View.VISIBLE);
			} else {
				videoAutheIv.setVisibility(View.GONE);
			}
		} else {
			videoAutheIv.setVisibility(View.GONE);
		}

		// ########## 职业认证 ##########
		final String jobstatus = mList.get(position).jobstatus;
		final String jobauth = mList.get(position).jobauth;
		// Both checks must pass: jobauth "1", then jobstatus "0", "1" or "2" selects job_ic_1,
		// job_ic_2 or job_ic_3; any other combination hides the badge.
		if (StringUtils.equals("1", jobauth)) {// 认证标识（0：未认证，1：已认证）
			if (StringUtils.equals("0", jobstatus)) {// 认证状态(0：未提交，1:认证中，2:已认证）
				jobAutheIv.setImageResource(R.drawable.job_ic_1);
				jobAutheIv.setVisibility(View.VISIBLE);
			} else if (StringUtils.equals("1", jobstatus)) {
				jobAutheIv.setImageResource(R.drawable.job_ic_2);
				jobAutheIv.setVisibility(View.VISIBLE);
			} else if (StringUtils.equals("2", jobstatus)) {
				jobAutheIv.setImageResource(R.drawable.job_ic_3);
				jobAutheIv.setVisibility(View.VISIBLE);
			} else {
				jobAutheIv.setVisibility(View.GONE);
			}
		} else {
			jobAutheIv.setVisibility(View.GONE);
		}

		// ########## 距离和登录时间 ##########
		String distStr = mList.get(position).dist;
		// An empty distance becomes "0" so that parseDouble below gets a number and the row still
		// shows a formatted zero distance.
		if (StringUtils.isEmpty(distStr)) {// 距离
			distStr = "0";
		}
		double dist = Double.parseDouble(distStr);
		StringBuffer distStrbuffer = new StringBuffer();
		// The text is the formatted distance and the described login time joined by " | ".
		distStrbuffer.append(StringUtils.formatDistance(dist)).append(" | ").append(DateTimeUtils.formatDateStrDescMill(mList.get(position).logintimesatmp));
		distanceAndTimeTv.setText(distStrbuffer);// 登录时间

		// ########## 地址 ##########
		addressTv.setText(mList.get(position).addressname);

		// ########## 三张图片 ##########
		final String currentUserTypeID = SharedPrefsUtil.getInstance(mContext).getUserInfoBean().typeid;// 获取当前用户的类型

		ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance(mContext);
		final String openImgUrls = mList.get(position).openimgurl;// 公开相册
		final String privateImgUrls = mList.get(position).unopenimgurl;// 私密相册
		// Screen width is the requested width for the big photo, with "0" as the last argument to
		// getNetworkImageUrl.
		final int windowWidth = ScreenUtils.getScreenWidth(mContext);
		String[] imgArray;
		// Four cases on which albums are empty; only the first URL of the comma list is shown,
		// while the whole list string goes to the viewer.
		if (StringUtils.isEmpty(openImgUrls) && StringUtils.isEmpty(privateImgUrls)) {// 全部为空
			imgsRl.setVisibility(View.GONE);
		} else if (StringUtils.isEmpty(openImgUrls) && !StringUtils.isEmpty(privateImgUrls)) {// 只有私有相册
			imgArray = StringUtils.split(privateImgUrls, ",");
			imageLoaderUtils.displayBigImage(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgArray[0], windowWidth, "0"),
					leftBigIv, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
			showPictures(leftBigIv, null, privateImgUrls, mList.get(position).isvirtual, currentUserTypeID);// 显示大图
			// The lock shows only when there are private photos and no public ones; whenever a
			// public photo is shown the lock is hidden.
			lockIconIv.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmpty(openImgUrls) && StringUtils.isEmpty(privateImgUrls)) {// 只有公开相册
			imgArray = StringUtils.split(openImgUrls, ",");
			imageLoaderUtils.displayBigImage(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgArray[0], windowWidth, "0"),
					leftBigIv, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
			showPictures(leftBigIv, openImgUrls, null, mList.get(position).isvirtual, currentUserTypeID);// 显示大图
			lockIconIv.setVisibility(View.GONE);
		} else if (!StringUtils.isEmpty(openImgUrls) && !StringUtils.isEmpty(privateImgUrls)) {// 都不为空
			// With both albums present the first public photo is shown, and both lists are handed
			// to the viewer.
			imgArray = StringUtils.split(openImgUrls, ",");
			imageLoaderUtils.displayBigImage(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgArray[0], windowWidth, "0"),
					leftBigIv, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
			showPictures(leftBigIv, openImgUrls, privateImgUrls, mList.get(position).isvirtual, currentUserTypeID);// 显示大图
			lockIconIv.setVisibility(View.GONE);
		}

		// Whenever either album has content the container is made visible again, because a reused
		// row may have been hidden by the all-empty case. The count comes from imagesnum, not from
		// the split arrays, so 5 gives "5张".
		if (!StringUtils.isEmpty(openImgUrls) || !StringUtils.isEmpty(privateImgUrls)) {
			imgsRl.setVisibility(View.VISIBLE);
			imgsCountTv.setText(mList.get(position).imagesnum + "张");// 相册总数量
		}

		// ########## 发布的约会 ##########
		String activityStr = mList.get(position).actname;
		if (!StringUtils.isEmpty(activityStr)) {
			// Every "|" is removed rather than replaced, so "A|B" shows as "AB".
			if (activityStr.contains("|")) {// 去掉分隔符后显示
				activityTv.setText(activityStr.replaceAll("\\|", ""));
			} else {
				activityTv.setText(activityStr);
			}
		} else {
			// With no activity the placeholder "尚未发布" is shown.
			activityTv.setText("尚未发布");
		}

		// ########## 个人信息 ##########
		String ageStr;
		// Each of age, height and weight falls back to "0" when empty; for age "25", empty height
		// and weight "50" the line reads "25岁 · 0cm · 50kg".
		if (StringUtils.isEmpty(mList.get(position).age)) {// 年龄
			ageStr = "0";
		} else {
			ageStr = mList.get(position).age;
		}

		String heightStr;
		if (StringUtils.isEmpty(mList.get(position).height)) {// 身高
			heightStr = "0";
		} else {
			heightStr = mList.get(position).height;
		}

		String weightStr;
		if (StringUtils.isEmpty(mList.get(position).weight)) {// 体重
			weightStr = "0";
		} else {
			weightStr = mList.get(position).weight;
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(ageStr).append("岁").append(" · ");
		stringBuffer.append(heightStr).append("cm").append(" · ");
		stringBuffer.append(weightStr).append("kg");
		basicDataTv.setText(stringBuffer);

		String intentStr = mList.get(position).ideananme;
		if (!StringUtils.isEmpty(intentStr)) {
			String[] array = StringUtils.split(intentStr, ",");
			// Only the first two comma-separated intents are shown: "a,b,c" shows "a" and "b" and
			// drops "c", while "a" alone shows one tag and hides the second.
			if (array.length >= 2) {
				intentTv1.setText(array[0]);
				intentTv2.setText(array[1]);

				intentTv1.setVisibility(View.VISIBLE);
				intentTv2.setVisibility(View.VISIBLE);
			} else {
				intentTv1.setText(array[0]);
				intentTv1.setVisibility(View.VISIBLE);
				intentTv2.setVisibility(View.GONE);
			}
		} else {
			intentTv1.setVisibility(View.GONE);
			intentTv2.setVisibility(View.GONE);
		}

		return itemView;
	}

	/**
	 * 为图片设置点击事件，点击后查看大图
	 * 
	 * @param iv
	 *            需要设置点击事件的图片
	 * @param currentUserTypeID
	 *            当前用户的类型
	 */
	private void showPictures(ImageView iv, final String openImgUrls, final String privateImgUrls, final String isvirtual, final String currentUserTypeID) {
		// The listener captures the album strings as they were when the row was bound; one of them
		// is null when that album is empty.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LogUtils.d(mContext, "图片数据源：1.公开相册=" + openImgUrls + "2.私密相册=" + privateImgUrls);

				Bundle bundle = new Bundle();
				Intent intent = new Intent(mContext, ShowPictureActivity.class);

				// All four values travel as String extras under these keys; note "isVirtual" is
				// camel-cased here though the bean field is isvirtual.
				bundle.putString("openImgUrls", openImgUrls);
				bundle.putString("privateImgUrls", privateImgUrls);
				bundle.putString("isVirtual", isvirtual);
				bundle.putString("currentUserTypeID", currentUserTypeID);// 传参，包含当前用户的类型
				intent.putExtras(bundle);

				// Started from the adapter's context, not from the clicked view's context.
				mContext.startActivity(intent);
			}
		});
	}
}
