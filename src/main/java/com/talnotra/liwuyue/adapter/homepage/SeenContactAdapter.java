/*
 * Fills each row of a contacts list from a SeenContactBean: the avatar, a desc line whose first
 * "|"-separated part is highlighted, and the update time as relative text. It shares its row
 * layout with SeenMeAdapter. It binds into convertView the same way, relying on SimpleBaseAdapter
 * for the inflated view and for mList.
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
import com.talnotra.liwuyue.bean.homepage.SeenContactBean;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 *
 * 联系人适配器
 *
 */
public class SeenContactAdapter extends SimpleBaseAdapter<SeenContactBean> {

    private Context mContext;
    private String currentUserSex;

    public SeenContactAdapter(Context context) {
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
        // Same rule as the other user lists: an empty status or "2" shows def_avatar. Any other
        // status loads the URL, with def_avatar as every fallback image.
        if (!(StringUtils.isEmpty(avatarStatus) || StringUtils.equals("2", avatarStatus))) {
            ImageLoaderUtils.getInstance(mContext).displayImage(avatarUrl, avatarIv,
                    defaultImg, defaultImg, defaultImg);
        } else {
            avatarIv.setImageResource(defaultImg);
        }

        String content = mList.get(position).desc;
        // desc is expected as "head|tail". The head is coloured #FFE454 and the tail follows, e.g.
        // "A|B" gives <font color='#FFE454'>A</font>B. Text without "|" is shown as it is.
        if (!StringUtils.isEmpty(content) && content.contains("|")) {
            String [] contents = StringUtils.split(content, "\\|");
            StringBuffer sb = new StringBuffer();

            // The length checks keep a split with fewer than two parts from indexing past the
            // array. Any part after the second is not shown.
            sb.append("<font color='#FFE454'>").append(contents.length > 0 ? contents[0] : "").append("</font>");
            sb.append(contents.length > 1 ? contents[1] : "");

            contentTv.setText(Html.fromHtml(sb.toString()));
        } else {
            contentTv.setText(content);
        }

        String time = mList.get(position).updatetime;
        // updatetime has to hold a decimal long. Long.parseLong throws NumberFormatException on
        // null or other text, and the row is then not bound.
        timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(time)));
        return rootView;
    }
}
