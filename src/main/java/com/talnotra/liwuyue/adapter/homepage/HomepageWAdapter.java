/*
 * Fills each row of a list of female users from a HomepageUserBean: avatar, VIP mark, verification
 * badges, distance and last-login text, address, an album cover with an image count, the date
 * title, age, height and weight, and up to three intent tags. getView does not inflate anything.
 * It binds straight into convertView and finds each child with ViewHolder.findViewById, so it
 * relies on SimpleBaseAdapter to supply a view of the layout that initLayoutRes names and to hold
 * the rows in mList. The viewer's own type id, read from SharedPrefsUtil on every bind, decides
 * whether a private-only album cover is blurred. showPictures ties a click on the cover to
 * ShowPictureActivity.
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
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.ui.activity.ShowPictureActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.widget.BlurImageView;

/**
 *
 * 主页面女性适配器
 *
 */
public class HomepageWAdapter extends SimpleBaseAdapter<HomepageUserBean> {

    /**
     * The Context given to the constructor, used for resources, the image loader, screen width,
     * preferences and starting the picture screen.
     */
    private Context mContext;

    public HomepageWAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.homepage_item_w;
    }

    /**
     * Binds one row of the female list. Only the album count is skipped on some paths; a recycled
     * convertView keeps an earlier count there, inside the hidden image block.
     */
    @Override
    public View getView(int position, View convertView) {
        View rootView = convertView;

        // Every child is looked up again on each bind, so each of these ids has to exist in
        // homepage_item_w.
        ImageView avatarIv = ViewHolder.findViewById(rootView, R.id.item_iv_avatar);
        ImageView vipIv = ViewHolder.findViewById(rootView, R.id.item_iv_vip);
        TextView nicknameTv = ViewHolder.findViewById(rootView, R.id.item_tv_nickname);
        ImageView videoAutheIv = ViewHolder.findViewById(rootView, R.id.item_iv_video_authe);
        ImageView jobAutheIv = ViewHolder.findViewById(rootView, R.id.item_iv_job_authe);
        TextView distanceAndTimeTv = ViewHolder.findViewById(rootView, R.id.item_tv_distance_and_time);
        TextView addressTv = ViewHolder.findViewById(rootView, R.id.item_tv_address);
        RelativeLayout imagesRl = ViewHolder.findViewById(rootView, R.id.item_rl_images);
        BlurImageView blurImageView = ViewHolder.findViewById(rootView, R.id.blurImageView);
        TextView imgsCountTv = ViewHolder.findViewById(rootView, R.id.item_tv_imgs_count);
        TextView activityTv = ViewHolder.findViewById(rootView, R.id.item_tv_activity);
        TextView basicDataTv = ViewHolder.findViewById(rootView, R.id.item_tv_basic_data);
        TextView intentTv1 = ViewHolder.findViewById(rootView, R.id.item_tv_intent_1);
        TextView intentTv2 = ViewHolder.findViewById(rootView, R.id.item_tv_intent_2);
        TextView intentTv3 = ViewHolder.findViewById(rootView, R.id.item_tv_intent_3);

        String avatarStatus = mList.get(position).headiconstatus;
        // The 48dp dimension in pixels is passed as both width and height when the avatar URL is
        // built.
        int avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_48);
        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, mList.get(position).headicon, avatarSize, avatarSize);
        // An empty headiconstatus or "2" shows the default avatar, as in HomepageMAdapter.
        if (!StringUtils.isEmpty(avatarStatus) && !StringUtils.equals("2", avatarStatus)) {
            ImageLoaderUtils.getInstance(mContext).displayImage(avatarUrl, avatarIv,
                    R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
        } else {
            avatarIv.setImageResource(R.drawable.def_avatar);
        }

        // 用户等级
        String userTypeID = StringUtils.toString(mList.get(position).typeid);
        // Only type id "9" shows the VIP mark. The drawable is not set here, so the layout's own
        // image is used. typeid goes through StringUtils.toString first, so it is compared as
        // text.
        if (StringUtils.equals("9", userTypeID)) {
            vipIv.setVisibility(View.VISIBLE);
        } else {
            vipIv.setVisibility(View.GONE);
        }

        nicknameTv.setText(mList.get(position).nickname);

        String videoStatus = mList.get(position).videostatus;    //视频审核状态
        // An empty videostatus hides the badge.
        if (!StringUtils.isEmpty(videoStatus)) {
            if (StringUtils.equals("1", videoStatus)) {
                videoAutheIv.setVisibility(View.VISIBLE);
            } else {
                videoAutheIv.setVisibility(View.GONE);
            }
        } else {
            videoAutheIv.setVisibility(View.GONE);
        }

        String jobStatus = mList.get(position).jobstatus;        // 工作是否审核
        String jobAuth = mList.get(position).jobauth;     // 用户设置是否显示工作
        // The job badge needs jobauth "1". Status "0", "1" and "2" pick job_ic_1..3. Any other
        // status hides the badge.
        if (StringUtils.equals("1", jobAuth)) {
            if (StringUtils.equals("0", jobStatus)) {
                jobAutheIv.setImageResource(R.drawable.job_ic_1);
                jobAutheIv.setVisibility(View.VISIBLE);
            } else if (StringUtils.equals("1", jobStatus)) {
                jobAutheIv.setImageResource(R.drawable.job_ic_2);
                jobAutheIv.setVisibility(View.VISIBLE);
            } else if (StringUtils.equals("2", jobStatus)) {
                jobAutheIv.setImageResource(R.drawable.job_ic_3);
                jobAutheIv.setVisibility(View.VISIBLE);
            } else {
                jobAutheIv.setVisibility(View.GONE);
            }
        } else {
            // 隐藏职业认证图片
            jobAutheIv.setVisibility(View.GONE);
        }

        // An empty dist becomes "0" so parseDouble gets a number and the zero-distance text is
        // shown. A value that is not numeric still makes parseDouble throw NumberFormatException.
        String distanceStr = mList.get(position).dist;
        if (StringUtils.isEmpty(distanceStr)) {
            distanceStr = "0";
        }

        double distance = Double.parseDouble(distanceStr);
        StringBuffer sb = new StringBuffer();

        // 距离换算
        sb.append(StringUtils.formatDistance(distance));
        sb.append(" | ");

        // 时间
        sb.append(DateTimeUtils.formatDateStrDescMill(mList.get(position).logintimesatmp));
        distanceAndTimeTv.setText(sb);

        addressTv.setText(mList.get(position).addressname);


        // The viewing user's type id is read again on every bind. It picks the blur for a
        // private-only cover and is handed on to ShowPictureActivity.
        String currentUserTypeID = StringUtils.toString(SharedPrefsUtil.getInstance(mContext).getUserInfoBean().typeid);
        final String openImgUrls = mList.get(position).openimgurl;
        final String privateImgUrls = mList.get(position).unopenimgurl;

        int screenWidth = ScreenUtils.getScreenWidth(mContext);

        // The three branches below cover every case where at least one album string is non-empty,
        // so the image block is either hidden here or made visible in one of them.
        if (StringUtils.isEmpty(openImgUrls) && StringUtils.isEmpty(privateImgUrls)) {
            imagesRl.setVisibility(View.GONE);
        } else {
            String[] imgs;
            if (StringUtils.isEmpty(openImgUrls) && !StringUtils.isEmpty(privateImgUrls)) {
                // 显示私密图片
                imgs = StringUtils.split(privateImgUrls, ",");

                // This is a string comparison, not a numeric one. "1" and "2" blur the private
                // cover and "3" to "9" do not, while "10" also blurs because '1' sorts before '2'.
                if (currentUserTypeID.compareTo("2") <= 0) {
                    blurImageView.setIsBlurImage(true);
                } else {
                    blurImageView.setIsBlurImage(false);
                }
                blurImageView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
                // The first URL of the list is the cover, and the screen width is passed to the
                // URL builder for it.
                blurImageView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgs[0], screenWidth,  "0"));

                // The open album goes as null here, so the picture screen receives only the
                // private list.
                showPictures(blurImageView, null, privateImgUrls, mList.get(position).isvirtual, currentUserTypeID);

                // Set explicitly because a recycled row may have had the block hidden by the
                // empty-albums case.
                imagesRl.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(openImgUrls) && StringUtils.isEmpty(privateImgUrls)) {
                // 显示公开图片
                imgs = StringUtils.split(openImgUrls, ",");

                // Open images are never blurred, whatever the viewer's type id.
                blurImageView.setIsBlurImage(false);
                blurImageView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
                blurImageView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgs[0], screenWidth, "0"));

                showPictures(blurImageView, openImgUrls, null, mList.get(position).isvirtual, currentUserTypeID);
                imagesRl.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(openImgUrls) && !StringUtils.isEmpty(privateImgUrls)) {
                // 显示公开图片
                imgs = StringUtils.split(openImgUrls, ",");
                
                blurImageView.setIsBlurImage(false);
                blurImageView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
                blurImageView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgs[0], screenWidth, "0"));

                // Both lists go to the picture screen, while the cover is taken from the open
                // album only.
                showPictures(blurImageView, openImgUrls, privateImgUrls, mList.get(position).isvirtual, currentUserTypeID);
                imagesRl.setVisibility(View.VISIBLE);
            }
        }

        // The number comes from the bean's imagesnum, not from counting the split URLs. For
        // example, imagesnum 5 gives "5张".
        if (!StringUtils.isEmpty(openImgUrls) || !StringUtils.isEmpty(privateImgUrls)) {
            // 图片数目
            imgsCountTv.setText(mList.get(position).imagesnum + "张");
        }

        // 约会
        String actTitle = mList.get(position).actname;    //活动标题
        // A non-empty title is shown with every "|" removed, e.g. "a|b" gives "ab".
        if (!StringUtils.isEmpty(actTitle)) {
            if (actTitle.contains("|")) {
                actTitle = actTitle.replaceAll("\\|", "");
            }
            activityTv.setText(actTitle);
            activityTv.setVisibility(View.VISIBLE);
        } else {
            activityTv.setVisibility(View.GONE);
        }

        // Each missing value becomes "0", so a profile with none of the three reads "0岁 · 0cm ·
        // 0kg".
        String age, height, weight;
        if (StringUtils.isEmpty(mList.get(position).age)) {
            age = "0";
        } else {
            age = mList.get(position).age;
        }

        if (StringUtils.isEmpty(mList.get(position).height)) {
            height = "0";
        } else {
            height = mList.get(position).height;
        }

        if (StringUtils.isEmpty(mList.get(position).weight)) {
            weight = "0";
        } else {
            weight = mList.get(position).weight;
        }

        StringBuffer basicData = new StringBuffer();
        basicData.append(age).append("岁").append(" · ");
        basicData.append(height).append("cm").append(" · ");
        basicData.append(weight).append("kg");
        basicDataTv.setText(basicData);

        int[] intentColors = new int[]{R.color.date_intent_color1_1, R.color.date_intent_color2_1, R.color.date_intent_color3_1};
        int[] intentBackgrounds = new int[]{R.drawable.date_intent_bg1_1, R.drawable.date_intent_bg2_1, R.drawable.date_intent_bg2_1};

        String intentStr = mList.get(position).ideananme;   // 活动类别
        // An empty ideananme hides all three tags.
        if (!StringUtils.isEmpty(intentStr)) {
            String [] intents = StringUtils.split(intentStr, ",");

            // One tag view is filled per entry, up to three. A split with a single entry, or with
            // more than three, lands in the last branch and shows only intents[0].
            if (intents.length == 3) {
                intentTv1.setText(intents[0]);
                intentTv2.setText(intents[1]);
                intentTv3.setText(intents[2]);
                intentTv1.setVisibility(View.VISIBLE);
                intentTv2.setVisibility(View.VISIBLE);
                intentTv3.setVisibility(View.VISIBLE);
            } else if (intents.length == 2) {
                intentTv1.setText(intents[0]);
                intentTv2.setText(intents[1]);
                intentTv1.setVisibility(View.VISIBLE);
                intentTv2.setVisibility(View.VISIBLE);
                intentTv3.setVisibility(View.GONE);
            } else {
                intentTv1.setText(intents[0]);
                intentTv1.setVisibility(View.VISIBLE);
                intentTv2.setVisibility(View.GONE);
                intentTv3.setVisibility(View.GONE);
            }
        } else {
            intentTv1.setVisibility(View.GONE);
            intentTv2.setVisibility(View.GONE);
            intentTv3.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Replaces the cover's click listener on every bind, so a recycled row opens the albums of the
     * user now bound to it. The values are captured at bind time and sent to ShowPictureActivity
     * as four string extras under these keys. An album that is absent for the row travels as null.
     */
    private void showPictures(BlurImageView blurGroupView, final String openImgUrls, final String privateImgUrls,
                              final String isVirtual, final String currentUserTypeID) {
        blurGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(mContext, "图片数据源：1.公开相册=" + openImgUrls + "2.私密相册=" + privateImgUrls);

                Bundle bundle = new Bundle();
                Intent intent = new Intent(mContext, ShowPictureActivity.class);
                bundle.putString("openImgUrls", openImgUrls);
                bundle.putString("privateImgUrls", privateImgUrls);
                bundle.putString("isVirtual", isVirtual);
                bundle.putString("currentUserTypeID", currentUserTypeID);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
