/*
 * Fills each row of a list of male users from the same HomepageUserBean that HomepageWAdapter
 * uses, but without albums, verification badges or intent tags. The row shows an avatar loaded
 * through the animated loader, a badge picked from the user's type id, distance and last-login
 * text, age in its own view, height and weight, the home area and the latest date title. Like the
 * other adapters, it binds straight into convertView. It relies on SimpleBaseAdapter for the
 * inflated layout and for the rows in mList.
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
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 *
 * 男性用户适配器
 */
public class UserAdapterForMale extends SimpleBaseAdapter<HomepageUserBean> {

    /**
     * The Context given to the constructor, used for the avatar dimension and the image loader.
     */
    private Context mContext;

    public UserAdapterForMale(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.homepage_user_item_m;
    }

    /**
     * Binds one row of the male list. The badge and avatar are set on every path, so a
     * recycled row does not keep earlier values.
     */
    @Override
    public View getView(int position, View convertView) {
        View rootView = convertView;

        ImageView avatarIv = ViewHolder.findViewById(rootView, R.id.item_iv_avatar);
        TextView nicknameTv = ViewHolder.findViewById(rootView, R.id.item_tv_nickname);
        ImageView vipIv = ViewHolder.findViewById(rootView, R.id.item_iv_vip);
        TextView distanceAndTimeTv = ViewHolder.findViewById(rootView, R.id.item_tv_distance_and_time);
        TextView ageTv = ViewHolder.findViewById(rootView, R.id.item_tv_age);
        TextView basicDataTv = ViewHolder.findViewById(rootView, R.id.item_tv_basic_data);
        TextView addressTv = ViewHolder.findViewById(rootView, R.id.item_tv_address);
        TextView activityTv = ViewHolder.findViewById(rootView, R.id.item_tv_activity);


        String avatarStatus = mList.get(position).headiconstatus;
        // The 64dp dimension in pixels is passed as both width and height when the avatar URL is
        // built.
        int avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, mList.get(position).headicon, avatarSize, avatarSize);
        // Every status except "2" loads, including empty or null. For "2" the default avatar is
        // shown.
        if (!StringUtils.equals("2", avatarStatus)) {
            ImageLoaderUtils.getInstance(mContext).displayImageWithAnimateListener(avatarUrl, avatarIv,
                    R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar, 12);
        } else {
            avatarIv.setImageResource(R.drawable.def_avatar);
        }

        nicknameTv.setText(mList.get(position).nickname);

        // typeid is converted with StringUtils.toString, so it is compared as text. For example,
        // "7" selects vip_m_tm.
        String userTypeID = StringUtils.toString(mList.get(position).typeid);
        // Type ids "5" to "8" each pick their own badge. Any other id hides the badge.
        if (StringUtils.equals(userTypeID, "5")) {
            vipIv.setImageResource(R.drawable.vip_m_tt);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals(userTypeID, "6")) {
            vipIv.setImageResource(R.drawable.vip_m_mi);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals(userTypeID, "7")) {
            vipIv.setImageResource(R.drawable.vip_m_tm);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals(userTypeID, "8")) {
            vipIv.setImageResource(R.drawable.vip_m_hm);
            vipIv.setVisibility(View.VISIBLE);
        } else {
            vipIv.setVisibility(View.GONE);
        }

        // An empty dist becomes "0", which gives the zero-distance text. A value that is not
        // numeric still makes parseDouble throw NumberFormatException.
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

        // Age goes to its own view here rather than into basicData as in the female row, and an
        // empty age shows "0".
        String age;
        if (StringUtils.isEmpty(mList.get(position).age)) {
            age = "0";
        } else {
            age = mList.get(position).age;
        }
        ageTv.setText(age);

        // A missing height or weight becomes "0". For example, both empty read "0cm · 0kg".
        String height, weight;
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
        basicData.append(height).append("cm").append(" · ");
        basicData.append(weight).append("kg");
        basicDataTv.setText(basicData);

        String address = mList.get(position).addressname;
        // A null address shows as "常住" with nothing after it.
        addressTv.setText("常住" + (address == null ? "" : address));

        // 约会
        String actTitle = mList.get(position).actname;    //活动标题
        // A title with "|" is shown with the pipes removed. A title without "|" is shown as it
        // is. An empty title shows "尚未发布".
        if (!StringUtils.isEmpty(actTitle)) {
            if (actTitle.contains("|")) {
                actTitle = actTitle.replaceAll("\\|", "");
            }
            activityTv.setText(actTitle);
        } else {
            // Unlike the female row, the date view is never hidden. It keeps its layout visibility
            // and shows a placeholder when there is no title.
            activityTv.setText("尚未发布");
        }
        return rootView;
    }
}
