/*
 * Lists DateBean entries as comment rows showing the commenter's avatar, nickname, a badge chosen
 * by typeid, the creation date, the date title and the place. The constructor reads the stored
 * user id and sex once from SharedPrefsUtil. getView uses them to decide whether an avatar with a
 * withheld status is shown and which profile screen a tap on the avatar opens. An Activity is kept
 * because the click handler casts it to BaseActivity to start screens.
 */
package com.talnotra.liwuyue.adapter.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

public class DateCommentAdapter extends SimpleBaseAdapter<DateBean> {

    private Activity mActivity;

    /**
     * Taken once at construction, so a later change to the stored values is not seen until a new
     * adapter is built.
     */
    private String currentUserId;
    /**
     * Defaults to "0" when nothing is stored, which sends avatar taps down the "0" branches below.
     */
    private String currentUserSex;

    public DateCommentAdapter(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
        currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
        currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_date_comment_item;
    }

    @Override
    public View getView(int position, View convertView) {
        ImageView mAvatarIv = ViewHolder.findViewById(convertView, R.id.item_iv_avatar);
        TextView mNickNameTv = ViewHolder.findViewById(convertView, R.id.item_tv_nickname);
        ImageView mVipMTv = ViewHolder.findViewById(convertView, R.id.item_iv_vip_m);
        ImageView mVipGTv = ViewHolder.findViewById(convertView, R.id.item_iv_vip_w);
        TextView mCreateTimeTv = ViewHolder.findViewById(convertView, R.id.item_tv_create_time);
        TextView mDateTitleTv = ViewHolder.findViewById(convertView, R.id.item_tv_date_title);
        TextView mAddressTv = ViewHolder.findViewById(convertView, R.id.item_tv_address);

        int defImg = R.drawable.def_img;

        final String comUserId = mList.get(position).comuserid;
        final String avatarStatus = mList.get(position).headiconstatus;

        int avatarSize = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_56);
        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, mList.get(position).headicon, avatarSize, avatarSize);

        // When headiconstatus is empty or "2", the real avatar loads only on the current user's
        // own comments and other rows get def_img. Any other status loads the avatar for everyone.
        if (StringUtils.isEmpty(avatarStatus) || StringUtils.equals("2", avatarStatus)) {
            if (StringUtils.equals(comUserId, currentUserId)) {
                ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, mAvatarIv, defImg, defImg, defImg);
            } else {
                mAvatarIv.setImageResource(defImg);
            }
        } else {
            ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, mAvatarIv, defImg, defImg, defImg);
        }

        // A new listener is set on every bind, replacing the one from a recycled row, and it
        // captures this row's comUserId. On the user's own comment, sex "0" opens
        // UserInfoMActivity and any other sex opens UserInfoWActivity; for other commenters the
        // mapping is reversed. The "userId" extra is always the commenter's id, and mActivity must
        // be a BaseActivity or the cast throws ClassCastException.
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.equals(comUserId, currentUserId)) {
                    if (StringUtils.equals("0", currentUserSex)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", comUserId);
                        ((BaseActivity) mActivity).startActivity(UserInfoMActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", comUserId);
                        ((BaseActivity) mActivity).startActivity(UserInfoWActivity.class, bundle);
                    }
                } else {
                    if (StringUtils.equals("0", currentUserSex)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", comUserId);
                        ((BaseActivity) mActivity).startActivity(UserInfoWActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", comUserId);
                        ((BaseActivity) mActivity).startActivity(UserInfoMActivity.class, bundle);
                    }
                }
            }
        });

        mNickNameTv.setText(mList.get(position).username);

        // typeid is converted with StringUtils.toString so it can be compared against the string
        // codes below.
        String userTypeID = StringUtils.toString(mList.get(position).typeid);
        // Both badges are hidden first so that a recycled row never keeps its previous item's
        // badge. Codes "5" to "8" then show a drawable in item_iv_vip_m, "9" shows vip_w_vip in
        // item_iv_vip_w, and any other value leaves both hidden.
        mVipMTv.setVisibility(View.GONE);
        mVipGTv.setVisibility(View.GONE);

        if (StringUtils.equals("5", userTypeID)) {
            mVipMTv.setImageResource(R.drawable.vip_m_tt);
            mVipMTv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("6", userTypeID)) {
            mVipMTv.setImageResource(R.drawable.vip_m_mi);
            mVipMTv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("7", userTypeID)) {
            mVipMTv.setImageResource(R.drawable.vip_m_tm);
            mVipMTv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("8", userTypeID)) {
            mVipMTv.setImageResource(R.drawable.vip_m_hm);
            mVipMTv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("9", userTypeID)) {
            mVipGTv.setImageResource(R.drawable.vip_w_vip);
            mVipGTv.setVisibility(View.VISIBLE);
        }

        mCreateTimeTv.setText(DateTimeUtils.getStringByFormat(mList.get(position).createtime, "yyyy-MM-dd"));

        String dateTitle = mList.get(position).actname;
        // Every "|" is removed through the escaped regex, so "a|b" is shown as "ab".
        if (!StringUtils.isEmpty(dateTitle) && dateTitle.contains("|")) {
            mDateTitleTv.setText(dateTitle.replaceAll("\\|", ""));
        } else {
            mDateTitleTv.setText(dateTitle);
        }
        mAddressTv.setText(mList.get(position).placename);

        return convertView;
    }
}
