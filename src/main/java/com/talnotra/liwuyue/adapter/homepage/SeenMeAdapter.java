/*
 * Fills each row of a recent-visitors list from a SeenMeBean with the visitor's avatar, a sentence
 * naming the visitor and the visit count, and the time of the latest update. The row layout and
 * the avatar rule match SeenContactAdapter. Only the sentence is built differently.
 */
package com.talnotra.liwuyue.adapter.homepage;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.SeenMeBean;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 *
 * 谁看过我(最近访客)
 *
 */
public class SeenMeAdapter extends SimpleBaseAdapter<SeenMeBean> {

    private Context mContext;
    private String currentUserSex;

    public SeenMeAdapter(Context context) {
        super(context);
        this.mContext = context;
        currentUserSex = SharedPrefsUtil.getInstance(mContext).getString("userSex", "0");
    }

    @Override
    public int initLayoutRes() {
        return R.layout.homepage_seen_me_list_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View rootView = convertView;

        ImageView avatarIv = ViewHolder.findViewById(rootView, R.id.item_iv_avatar);
        TextView contentTv = ViewHolder.findViewById(rootView, R.id.item_tv_content);
        TextView timeTv = ViewHolder.findViewById(rootView, R.id.item_tv_time);

        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual, mList.get(position).headicon);
        String avatarStatus = mList.get(position).headiconstatus;
        int defaultImg = R.drawable.def_avatar;
        // An empty status or "2" gets the default, as in the other lists of other users.
        if (!StringUtils.isEmpty(avatarStatus) && !StringUtils.equals("2", avatarStatus)) {
            ImageLoaderUtils.getInstance(mContext).displayImage(avatarUrl, avatarIv,
                    defaultImg, defaultImg, defaultImg);
        } else {
            avatarIv.setImageResource(defaultImg);
        }

        String nickname = mList.get(position).nick;

        StringBuffer sb = new StringBuffer();
        // The nickname is wrapped in the highlight colour and followed by the count. For example,
        // nick "A" and previewnum 3 give "A" in #FFE454, then "访问了3次您的主页！". A null nick is
        // appended as the text "null".
        sb.append("<font color='#FFE454'>").append(nickname).append("</font>");
        sb.append("访问了").append(mList.get(position).previewnum).append("次您的主页！");

        contentTv.setText(Html.fromHtml(sb.toString()));

        String time = mList.get(position).updatetime;
        // updatetime must parse as a long, or Long.parseLong throws NumberFormatException and the
        // row is not bound.
        timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(time)));
        return rootView;
    }
}
