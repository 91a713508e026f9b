/*
 * Renders home-page user rows: avatar, VIP badge, nickname, video badge, distance with last login
 * time, address, a photo preview, photo count, activity title, and age, height and weight. The
 * photo block takes its cover from the public album when it has entries, and from the private
 * album otherwise. A private cover is blurred for viewers whose stored user type id sorts at or
 * below "4". showPictures makes tapping the cover open ShowPictureActivity, passing both album
 * strings, the isvirtual flag and the viewer's type id as Bundle extras. Missing age, height,
 * weight or distance fall back to "0".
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
import com.talnotra.liwuyue.widget.BlurImageView;

/**
 * 首页数据列表适配器
 */
public class HomepageMAdapter extends SimpleBaseAdapter<HomepageUserBean>{
    private Context mContext;

    public HomepageMAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.homepage_item_m;
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;

        //声明ItemView控件
        CircleImageView avatarIv= ViewHolder.findViewById(view,R.id.item_iv_avatar);
        ImageView vipIv= ViewHolder.findViewById(view,R.id.item_iv_vip);
        TextView nicknameTv= ViewHolder.findViewById(view,R.id.item_tv_nickname);
        ImageView videoAutheIv= ViewHolder.findViewById(view,R.id.item_iv_video_authe);
        TextView distanceAndTimeTv=ViewHolder.findViewById(view,R.id.item_tv_distance_and_time);
        TextView addressTv=ViewHolder.findViewById(view,R.id.item_tv_address);

        RelativeLayout imagesRl=ViewHolder.findViewById(view,R.id.item_rl_images);
        BlurImageView blurImageView=(BlurImageView)ViewHolder.findViewById(view,R.id.blurImageView);
        TextView imgsCountTv=ViewHolder.findViewById(view,R.id.item_tv_imgs_count);

        TextView activityTv=ViewHolder.findViewById(view,R.id.item_tv_activity);
        TextView basicDataTv=ViewHolder.findViewById(view,R.id.item_tv_basic_data);

        //渲染ItemView
        //1.头像
        String avatarStatus=mList.get(position).headiconstatus;
        // One dimension value sizes both the width and the height of the requested avatar URL.
        int avatarSize=mContext.getResources().getDimensionPixelSize(R.dimen.imageview_48);
        String avatarUrl= MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual,mList.get(position).headicon,avatarSize,avatarSize);
        //判断审核状态
        if(!StringUtils.equals("2",avatarStatus)){//状态不为2时加载头像
            ImageLoaderUtils.getInstance(mContext).displayImage(avatarUrl,avatarIv,R.drawable.def_avatar,R.drawable.def_avatar,R.drawable.def_avatar);
        }else{
            avatarIv.setImageResource(R.drawable.def_avatar);
        }
        //2.VIP
        String userTypeID=StringUtils.toString(mList.get(position).typeid);
        // There is a single badge view here. Only type ids "5" to "8" show it, so "9" and every
        // other value hide it.
        if(StringUtils.equals("5",userTypeID)){
            vipIv.setImageResource(R.drawable.vip_m_tt);
            vipIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("6",userTypeID)){
            vipIv.setImageResource(R.drawable.vip_m_mi);
            vipIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("7",userTypeID)){
            vipIv.setImageResource(R.drawable.vip_m_tm);
            vipIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("8",userTypeID)){
            vipIv.setImageResource(R.drawable.vip_m_hm);
            vipIv.setVisibility(View.VISIBLE);
        }else{
            vipIv.setVisibility(View.GONE);
        }
        //3.昵称
        nicknameTv.setText(mList.get(position).nickname);

        //4.视频认证
        String videoStatus=mList.get(position).videostatus;//视频状态，1：显示认证图标
        // An empty videostatus hides the icon.
        if(!StringUtils.isEmpty(videoStatus)){
            if(StringUtils.equals("1",videoStatus)){
                videoAutheIv.setVisibility(View.VISIBLE);
            }else{
                videoAutheIv.setVisibility(View.GONE);
            }
        }else{
            videoAutheIv.setVisibility(View.GONE);
        }
        //5.距离 | 时间
        String distanceStr=mList.get(position).dist;//距离
        if(StringUtils.isEmpty(distanceStr)){
            distanceStr="0";
        }
        // A non-empty dist must be numeric, or parseDouble throws NumberFormatException. An empty
        // one reads as a distance of 0.
        double distance= Double.parseDouble(distanceStr);
        StringBuffer sb=new StringBuffer();
        sb.append(StringUtils.formatDistance(distance));
        // logintimesatmp is passed to the millisecond-based formatter. The result follows the
        // formatted distance, separated by " | ".
        sb.append(" | ").append(DateTimeUtils.formatDateStrDescMill(mList.get(position).logintimesatmp));//毫秒级时间戳
        distanceAndTimeTv.setText(sb);

        //6.地址
        addressTv.setText(mList.get(position).addressname);

        //7.照片
        final String currentUserTypeID=SharedPrefsUtil.getInstance(mContext).getUserInfoBean().typeid;
        final String openImgUrls=mList.get(position).openimgurl;
        final String privateImgUrls=mList.get(position).unopenimgurl;
        int screenWidth= ScreenUtils.getScreenWidth(mContext);
        // The block is hidden only when both album strings are empty.
        if(StringUtils.isEmpty(openImgUrls) && StringUtils.isEmpty(privateImgUrls)){
            imagesRl.setVisibility(View.GONE);//隐藏相册
        }else{
            String[] imgs;
            // The three branches cover private only, public only and both. In each branch the
            // cover is the first comma-separated entry of the chosen album.
            if(StringUtils.isEmpty(openImgUrls) && !StringUtils.isEmpty(privateImgUrls)){
                imgs=StringUtils.split(privateImgUrls,",");
                // compareTo compares strings, not numbers. "3" and "4" give a result of 0 or less
                // and are blurred, while "5" gives 1 and shows the private cover clearly.
                if(currentUserTypeID.compareTo("4")<=0){
                    blurImageView.setIsBlurImage(true);
                }else{
                    blurImageView.setIsBlurImage(false);//VIP会员不模糊
                }
                blurImageView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
                blurImageView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgs[0], screenWidth, "0"));
                // null is passed for the empty public album, and the private string is carried to
                // the listener unchanged.
                showPictures(blurImageView, null, privateImgUrls,mList.get(position).isvirtual,currentUserTypeID);
                imagesRl.setVisibility(View.VISIBLE);
            }else if(!StringUtils.isEmpty(openImgUrls) && StringUtils.isEmpty(privateImgUrls)){
                imgs=StringUtils.split(openImgUrls,",");
                blurImageView.setIsBlurImage(false);
                blurImageView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
                blurImageView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgs[0], screenWidth, "0"));
                showPictures(blurImageView, openImgUrls, null,mList.get(position).isvirtual,currentUserTypeID);
                imagesRl.setVisibility(View.VISIBLE);
            }else if(!StringUtils.isEmpty(openImgUrls) && !StringUtils.isEmpty(privateImgUrls)){
                imgs=StringUtils.split(openImgUrls,",");
                // When public photos exist, the cover comes from them and is never blurred, even
                // if private photos also exist.
                blurImageView.setIsBlurImage(false);
                blurImageView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
                blurImageView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, imgs[0], screenWidth, "0"));
                showPictures(blurImageView, openImgUrls, privateImgUrls,mList.get(position).isvirtual,currentUserTypeID);
                imagesRl.setVisibility(View.VISIBLE);
            }
        }
        //7.照片数量
        if(!StringUtils.isEmpty(openImgUrls) || !StringUtils.isEmpty(privateImgUrls)){
            // imagesnum is shown as the bean provides it. It is not counted from the split URL
            // arrays.
            imgsCountTv.setText(mList.get(position).imagesnum + "张");
        }

        //8.活动
        String actTitle=mList.get(position).actname;
        if(!StringUtils.isEmpty(actTitle)){
            // Same escaping as above: replaceAll takes a regex. Titles without "|" are shown
            // as they are.
            if(actTitle.contains("|")){//包含分割符，特殊处理
                // The pipe is escaped because replaceAll takes a regex. For example, "a|b" becomes
                // "ab".
                actTitle=actTitle.replaceAll("\\|","");
            }
            activityTv.setText(actTitle);
            activityTv.setVisibility(View.VISIBLE);
        }else{
            activityTv.setVisibility(View.GONE);
        }
        //9.基础数据
        String age,height,weight;
        // Each empty field becomes "0". For example, age "25" with empty height and weight reads
        // "25岁 · 0cm · 0kg".
        if(StringUtils.isEmpty(mList.get(position).age)){
            age="0";
        }else{
            age=mList.get(position).age;
        }
        if(StringUtils.isEmpty(mList.get(position).height)){
            height="0";
        }else{
            height=mList.get(position).height;
        }
        if(StringUtils.isEmpty(mList.get(position).weight)){
            weight="0";
        }else{
            weight=mList.get(position).weight;
        }
        StringBuffer basicData=new StringBuffer();
        basicData.append(age).append("岁").append(" · ");
        basicData.append(height).append("cm").append(" · ");
        basicData.append(weight).append("kg");
        basicDataTv.setText(basicData);


        return view;
    }

    /**
     * 查看图片
     * @param currentUserTypeID 当前用户VIP等级
     */
    private void showPictures(BlurImageView blurGroupView, final String openImgUrls, final String privateImgUrls,final String isVirtual,final String currentUserTypeID) {
        // A view holds one click listener, so setting it again on a reused row replaces the old
        // one. The row then opens the photos of the entry it was last bound to.
        blurGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(mContext,"图片数据源：1.公开相册="+openImgUrls+"2.私密相册="+privateImgUrls);
                Bundle bundle=new Bundle();
                Intent intent=new Intent(mContext, ShowPictureActivity.class);
                // The extras are keyed by plain string literals, so the receiving screen has to
                // read the same names. A null album string is stored as null.
                bundle.putString("openImgUrls",openImgUrls);
                bundle.putString("privateImgUrls",privateImgUrls);
                bundle.putString("isVirtual",isVirtual);
                bundle.putString("currentUserTypeID",currentUserTypeID);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
