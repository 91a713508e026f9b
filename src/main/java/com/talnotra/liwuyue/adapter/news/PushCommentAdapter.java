/*
 * Lists notices that someone commented on one of the user's dates. Each DateBean row shows the
 * commenter's avatar, name, relative time and an HTML line naming the commenter and the date
 * title. The current user's id and sex are read from preferences once, in the constructor, and
 * both click handlers depend on them. The avatar opens a profile page, and the text opens the
 * date's detail page. Avatars whose review status is empty or "2" are shown only to their owner.
 */
package com.talnotra.liwuyue.adapter.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

public class PushCommentAdapter extends SimpleBaseAdapter<DateBean> {

    /**
     * Captured once at construction, so a later change to the stored user is not seen by an
     * existing adapter.
     */
    private String currentUserId;
    private String currentUserSex;

    private Activity mActivity;

    public PushCommentAdapter(Activity context) {
        super(context);
        mActivity = context;
        // userId defaults to null and userSex to "0" when the keys are absent.
        currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
        currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");
    }

    @Override
    public int initLayoutRes() {
        return R.layout.news_push_list_comment_item;
    }

    @Override
    public View getView(final int position, View convertView) {
        View view = convertView;
        CircleImageView avatarIv = ViewHolder.findViewById(view, R.id.item_iv_avatar);
        TextView userNameTv = ViewHolder.findViewById(view, R.id.item_tv_username);
        TextView timeTv = ViewHolder.findViewById(view, R.id.item_tv_time);
        TextView contentTv = ViewHolder.findViewById(view, R.id.item_tv_content);

        // The image URL requests width and height equal to the imageview_64 dimension in pixels.
        int avatarSize = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual,
                mList.get(position).headicon, avatarSize, avatarSize);
        String avatarStatus = mList.get(position).headiconstatus;
        int defImg = R.drawable.def_avatar;

        final String comUserId = mList.get(position).comuserid;
        // An empty or "2" status falls to the else branch. There the real image appears only when
        // the commenter is the logged-in user, and everyone else sees def_avatar.
        if (!StringUtils.isEmpty(avatarStatus) && !StringUtils.equals("2", avatarStatus)) {
            // 审核通过
            ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, avatarIv, defImg, defImg, defImg);
        } else {
            // 审核未通过
            if (StringUtils.equals(comUserId, currentUserId)) {
                // 若登录的是用户自己，则显示出来
                ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, avatarIv, defImg, defImg, defImg);
            } else {
                avatarIv.setImageResource(defImg);
            }
        }
        // Sex "0" opens UserInfoMActivity for oneself and UserInfoWActivity for others; any other
        // value does the reverse. For example, a user with sex "1" tapping another commenter opens
        // UserInfoMActivity. The cast requires the host to be a BaseActivity.
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.equals(comUserId, currentUserId)) {
                    // 查看的是自己：按自己的性别进入对应的资料页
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
                    // 查看的是别人：进入异性的资料页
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
        userNameTv.setText(mList.get(position).username);
        // The timestamp is in seconds and is scaled to milliseconds. When it is empty, timeTv
        // is cleared; non-numeric text throws.
        if (!StringUtils.isEmpty(mList.get(position).createtimesatmp)) {
            timeTv.setText(DateTimeUtils.
                    formatDateStrDesc(Long.parseLong(mList.get(position).createtimesatmp) * 1000));
        } else {
            timeTv.setText("");
        }

        String actTitle = mList.get(position).actname;
        // Every pipe is removed, so "a|b" becomes "ab". A null title skips this step.
        if (!StringUtils.isEmpty(actTitle) && actTitle.contains("|")) {
            actTitle = actTitle.replaceAll("\\|", "");
        }
        StringBuffer content = new StringBuffer();

        // After Html.fromHtml parses the markup, the commenter's name renders in #FFE653 and the
        // date title in #333333.
        content.append("<font color='#FFE653'>").append(mList.get(position).username).append("</font>");
        content.append("评论了您").append("<font color='#333333'>").append(actTitle).append("</font>")
                .append("，快去看看>>");

        contentTv.setText(Html.fromHtml(content.toString()));
        // The handler reads mList at click time using the captured position.
        contentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入该约会对应的详情页面查看
                DateBean dateBean = mList.get(position);
                Intent intent = new Intent(mActivity, DateDetailActivity.class);
                LogUtils.d(mActivity, "约会的Id=" + dateBean.actid);
                // The detail page receives the date's actid together with the logged-in user's id,
                // not the commenter's.
                intent.putExtra("dateId", dateBean.actid);
                intent.putExtra("userId", currentUserId);
                mActivity.startActivity(intent);
            }
        });

        return view;
    }
}
