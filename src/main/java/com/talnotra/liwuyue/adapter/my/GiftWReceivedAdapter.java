/*
 * Shows a woman's received gifts as list rows: the gift's square icon, name, price in 金币, giver
 * nickname in a yellow font tag and a relative time from createtimestamp. The status label maps
 * isgive to pending, received or refused text and colour. Rows have no click actions.
 */
package com.talnotra.liwuyue.adapter.my;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 我的礼物 -> 女 -> 已收到
 */
public class GiftWReceivedAdapter extends SimpleBaseAdapter<SendOrReceiveGiftBean> {
    private Activity mActivity;

    /**
     * Not referenced anywhere in this class.
     */
    public static final int CONFIRM_GIFT_SUCCESS = 100; // 礼物确认送出成功

    public GiftWReceivedAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_gift_w_receive_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;
        ImageView giftIconIv = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
        TextView giftNameTv = ViewHolder.findViewById(view, R.id.item_tv_name);
        TextView goldTv = ViewHolder.findViewById(view, R.id.item_tv_gold);
        TextView statusTv = ViewHolder.findViewById(view, R.id.item_tv_status);
        TextView giverTv = ViewHolder.findViewById(view, R.id.item_tv_giver);
        TextView timeTv = ViewHolder.findViewById(view, R.id.item_tv_time);

        // 礼物图标
        int imageWidth = (int) mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        int imageHeight = imageWidth;
        String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, imageWidth, imageHeight);
        ImageLoaderUtils.getInstance(mActivity).displayImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

        // 礼物名称
        giftNameTv.setText(mList.get(position).goodsname);

        // 礼物金币
        StringBuffer gold = new StringBuffer();
        gold.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
        goldTv.setText(gold.toString());

        // 礼物送出状态
        String status = mList.get(position).isgive;
        // Every branch sets both text and colour, so recycled rows need no reset. "0" shows
        // pending in red, "1" shows received in grey, and anything else, including null or empty,
        // shows refused in red.
        if (StringUtils.equals("0", status)) {
            // 待确认
            statusTv.setText("对方待确认");
            statusTv.setTextColor(mActivity.getResources().getColor(R.color.item_btn_red_gift));
        } else if (StringUtils.equals("1", status)) {
            // 已收到
            statusTv.setText("已收到");
            statusTv.setTextColor(mActivity.getResources().getColor(R.color.text_gray_88));
        } else {
            statusTv.setText("对方已拒绝");
            statusTv.setTextColor(mActivity.getResources().getColor(R.color.item_btn_red_gift));
        }

        // 送礼人昵称
        giverTv.setText(Html.fromHtml("送礼人: <font color='#FFE600'>" + mList.get(position).nickname + "</font>"));

        // 礼物赠送时间
        timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtimestamp) * 1000));

        return view;
    }
}
