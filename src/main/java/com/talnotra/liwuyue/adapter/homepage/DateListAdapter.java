/*
 * Fills date-listing rows from DateBean entries: avatar, nickname, VIP badge, age, height and
 * weight, activity title and time, place, guarantee icon, gift, distance, view count and comment
 * count. Several choices depend on the current user's sex, read from shared preferences under
 * "userSex" with default "0". It picks the age background, whether the guarantee icon may appear,
 * and whether the gift line reads as wanted or offered. The VIP badges, the guarantee icon and the
 * gift line get their visibility set on every path, so the result never depends on the view's
 * earlier state. Empty distance and counts become "0", and a non-empty distance must parse as a
 * double.
 */
package com.talnotra.liwuyue.adapter.homepage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 约会列表适配器
 */
public class DateListAdapter extends SimpleBaseAdapter<DateBean>{

    private Context mContext;

    public DateListAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.homepage_date_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View view=convertView;
        //声明ItemView
        CircleImageView avatarIv= ViewHolder.findViewById(view,R.id.item_iv_avatar);
        TextView nicknameTv=ViewHolder.findViewById(view,R.id.item_tv_nickname);
        ImageView vipMIv=ViewHolder.findViewById(view,R.id.item_iv_vip_m);
        ImageView vipWIv=ViewHolder.findViewById(view,R.id.item_iv_vip_w);
        TextView ageTv=ViewHolder.findViewById(view,R.id.item_tv_age);
        TextView heightWeightTv=ViewHolder.findViewById(view,R.id.item_tv_height_weight);
        TextView activityTv=ViewHolder.findViewById(view,R.id.item_tv_activity);
        TextView timeTv=ViewHolder.findViewById(view,R.id.item_tv_time);
        TextView addressTv=ViewHolder.findViewById(view,R.id.item_tv_address);
        TextView giftTv=ViewHolder.findViewById(view,R.id.item_tv_gift);
        ImageView guaranteeIv=ViewHolder.findViewById(view,R.id.item_iv_guarantee);
        TextView distanceTv=ViewHolder.findViewById(view,R.id.item_tv_distance);
        TextView previewTv=ViewHolder.findViewById(view,R.id.item_tv_preview);
        TextView commentTv=ViewHolder.findViewById(view,R.id.item_tv_comment);

        //渲染视图
        //1.用户头像
        int avatarSize=mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        String avatarUrl= MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual,mList.get(position).headicon,avatarSize,avatarSize);
        String avatarStatus=mList.get(position).headiconstatus;
        // Read once per row. "0" is both the default and the value that selects the woman
        // background and the "想要" wording, so a missing preference behaves exactly like "0".
        String currentUserSex= SharedPrefsUtil.getInstance(mContext).getString("userSex", "0");//当前用户性别
        // Only status "2" suppresses the avatar. An empty status still loads it, unlike the
        // comment list, where an empty status shows the default.
        if(StringUtils.equals("2",avatarStatus)){
            avatarIv.setImageResource(R.drawable.def_avatar);//默认头像
        }else{
            ImageLoaderUtils.getInstance(mContext).displayImage(avatarUrl, avatarIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
        }
        //2.用户昵称
        nicknameTv.setText(mList.get(position).username);
        //3.VIP
        String userTypeID=StringUtils.toString(mList.get(position).typeid);
        // Both badges are hidden first, so any type id other than "5" to "9" leaves neither
        // visible. Example: typeid "9" shows only vipWIv with vip_w_vip, and "6" shows only vipMIv
        // with vip_m_mi.
        vipMIv.setVisibility(View.GONE);
        vipWIv.setVisibility(View.GONE);
        if(StringUtils.equals("5",userTypeID)){
            vipMIv.setImageResource(R.drawable.vip_m_tt);
            vipMIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("6",userTypeID)){
            vipMIv.setImageResource(R.drawable.vip_m_mi);
            vipMIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("7",userTypeID)){
            vipMIv.setImageResource(R.drawable.vip_m_tm);
            vipMIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("8",userTypeID)){
            vipMIv.setImageResource(R.drawable.vip_m_hm);
            vipMIv.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals("9",userTypeID)){
            vipWIv.setImageResource(R.drawable.vip_w_vip);
            vipWIv.setVisibility(View.VISIBLE);
        }
        //4.年龄
        if(StringUtils.equals(currentUserSex,"0")){
            ageTv.setBackgroundResource(R.drawable.sex_woman_bg);
        }else{
            ageTv.setBackgroundResource(R.drawable.sex_male_bg);
        }
        ageTv.setText(mList.get(position).age);
        //5.身高体重
        String height =mList.get(position).height;
        String weight=mList.get(position).weight;
        StringBuffer stringBuffer=new StringBuffer();
        // Height and weight are appended as given, with no empty check. For example, "170" and
        // "60" give "170cm · 60kg".
        stringBuffer.append(height).append("cm").append(" · ");
        stringBuffer.append(weight).append("kg");
        heightWeightTv.setText(stringBuffer.toString());
        //6.活动标题
        String actTitle=mList.get(position).actname;
        if(!StringUtils.isEmpty(actTitle)){
            // The pipe is escaped because replaceAll takes a regex, where a bare | means
            // alternation; "a|b" becomes "ab". Titles without "|" are shown as they are.
            if(actTitle.contains("|")){//包含分割符，特殊处理
                actTitle=actTitle.replaceAll("\\|","");
            }
            activityTv.setText(actTitle);
        }else{
            activityTv.setText("尚未发布");
        }
        //7.活动时间
        final String timeType=mList.get(position).timetype;
        StringBuffer sb=new StringBuffer();
        sb.append("活动时间：");
        // timetype "2" and "3" get fixed labels. Any other value formats activitytime, and an
        // empty activitytime clears the text.
        if(StringUtils.equals(timeType,"2")){//不限时间
            timeTv.setText("不限时间");
        }else if(StringUtils.equals(timeType,"3")){//任意周末
            timeTv.setText("任意周末");
        }
        else{//具体时间
            // Any timetype other than "2" or "3", including empty, reaches this branch.
            // activitytime is then formatted with a full date-time pattern, or the text is
            // cleared.
            if(!StringUtils.isEmpty(mList.get(position).activitytime)){
                timeTv.setText(DateTimeUtils.getStringByFormat(mList.get(position).activitytime, "yyyy-MM-dd HH:mm:ss"));
            }else{
                timeTv.setText("");
            }
        }
        //8.活动地点
        addressTv.setText(mList.get(position).placename);
        //9.是否有担保
        String giftStatus = mList.get(position).isgoods;
        // The icon shows only when the viewer's sex is "1" and isgoods is "1". Every other
        // combination hides it, such as sex "0" with isgoods "1", or sex "1" with an empty
        // isgoods.
        if (StringUtils.equals(currentUserSex, "1")) {//当前是男用户时，判断是否显示担保
            if (!StringUtils.isEmpty(giftStatus)) {
                if (StringUtils.equals("1",giftStatus)) {
                    guaranteeIv.setVisibility(View.VISIBLE);
                } else {
                    guaranteeIv.setVisibility(View.GONE);
                }
            } else {
                guaranteeIv.setVisibility(View.GONE);
            }
        } else {//其他情况不显示担保
            guaranteeIv.setVisibility(View.GONE);
        }
        //10.礼品
        String gift = mList.get(position).giftname;
        if (!StringUtils.isEmpty(gift)) {//有礼物
            // Example: sex "0" with giftname "Flowers" gives "想要：Flowers". Any other sex value
            // gives "愿赠：Flowers". An empty giftname hides the line.
            if (StringUtils.equals(currentUserSex, "0")) {//女是想要
                giftTv.setText("想要：" + gift);
            } else {
                giftTv.setText("愿赠：" + gift);
            }
            giftTv.setVisibility(View.VISIBLE);
        }else{
            giftTv.setVisibility(View.GONE);
        }
        //11.距离
        String distanceStr=mList.get(position).dist;
        // An empty dist becomes "0" so parseDouble does not throw on "". A non-numeric dist still
        // throws NumberFormatException.
        if(StringUtils.isEmpty(distanceStr)){
            distanceStr="0";
        }
        double distance=Double.parseDouble(distanceStr);
        distanceTv.setText(StringUtils.formatDistance(distance));
        //12.围观
        String browseCount=mList.get(position).previewnum;
        // Counts are shown as text with no numeric parsing, so any string passes through and only
        // an empty one is replaced by "0".
        if(StringUtils.isEmpty(browseCount)){
            browseCount="0";
        }
        previewTv.setText(browseCount);
        //13.探讨
        String commentCount=mList.get(position).commentnum;
        if(StringUtils.isEmpty(commentCount)){
            commentCount="0";
        }
        commentTv.setText(commentCount);
        return view;
    }
}
