/*
 * Renders the comment rows under a post: avatar, author name, relative time and comment text. The
 * viewer's user id, given at construction, decides whether an avatar is shown. The viewer's own
 * comments always load it. Other authors' avatars load only when their headiconstatus is non-empty
 * and not "2", and otherwise the default drawable is set directly. The time comes from a numeric
 * createtime string passed through the date formatter.
 */
package com.talnotra.liwuyue.adapter.homepage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.CommentBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 动态评论列表适配器
 */
public class CommentsAdapter extends SimpleBaseAdapter<CommentBean> {

    private Context mContext;
    /**
     * Id of the viewing user. It may be empty, and then no comment counts as the viewer's own, so
     * only headiconstatus decides.
     */
    private String mUserId;

    public CommentsAdapter(Context context,String userId) {
        super(context);
        mContext=context;
        mUserId=userId;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.homepage_comment_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;
        //声明item控件
        CircleImageView headIv= ViewHolder.findViewById(view, R.id.item_iv_head);
        TextView nicknameTv=ViewHolder.findViewById(view,R.id.item_tv_nickname);
        TextView timeTv=ViewHolder.findViewById(view,R.id.item_tv_time);
        TextView contentTv=ViewHolder.findViewById(view,R.id.item_tv_content);

        //渲染视图
        //1.头像
        int headSize=mContext.getResources().getDimensionPixelSize(R.dimen.imageview_56);
        String headStatus=mList.get(position).headiconstatus;
        String headUrl= MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual,mList.get(position).headicon,headSize,headSize);
        String commUserId=mList.get(position).userid;
        int defaultImg=R.drawable.def_avatar;
        // Example: with mUserId "12", a comment whose userid is "12" loads its avatar even when
        // its status is "2". With userid "13", a status of "2" or an empty status shows the
        // default avatar instead.
        if(!StringUtils.isEmpty(mUserId) && StringUtils.equals(commUserId,mUserId)){//自己看自己
            ImageLoaderUtils.getInstance(mContext).displayImage(headUrl,headIv,defaultImg,defaultImg,defaultImg);
        }else if(!StringUtils.isEmpty(headStatus) && !StringUtils.equals("2",headStatus)){//他人头像状态不为2
            ImageLoaderUtils.getInstance(mContext).displayImage(headUrl,headIv,defaultImg,defaultImg,defaultImg);//显示原头像
        }else{
            headIv.setImageResource(defaultImg);//显示默认头像
        }
        //2.昵称
        nicknameTv.setText(mList.get(position).username);
        //3.时间
        if(!StringUtils.isEmpty(mList.get(position).createtime)){
            // createtime must be a numeric string, or parseLong throws NumberFormatException. When
            // it is empty, the time is cleared.
            timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtime)));
        }else{
            timeTv.setText("");
        }
        //4.评论内容
        String content=mList.get(position).content;
        contentTv.setText(content);
        return view;
    }
}
