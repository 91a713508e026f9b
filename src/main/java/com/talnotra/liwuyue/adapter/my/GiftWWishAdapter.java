/*
 * Shows the wish-list gifts a woman has received as list rows: each row shows a square icon loaded
 * at the imageview_64 size, the gift name, the price in 金币 and a relative time built from
 * createtime; rows have no click actions.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 我的礼物 -> 女 -> 收到心愿单
 */
public class GiftWWishAdapter extends SimpleBaseAdapter<WishGiftBean> {
    /**
     * Kept for resource lookups and image loading.
     */
    private Context mContext;
    public GiftWWishAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_gift_w_wish_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;
        ImageView giftIconIv = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
        TextView giftNameTv = ViewHolder.findViewById(view, R.id.item_tv_gift_name);
        TextView goldTv = ViewHolder.findViewById(view, R.id.item_tv_gold);
        TextView timeTv = ViewHolder.findViewById(view, R.id.item_tv_time);

        // 礼物图标
        int imageWidth = (int) mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        int imageHeight = imageWidth;
        String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, imageWidth, imageHeight);
        ImageLoaderUtils.getInstance(mContext).displayImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

        // 礼物名称
        giftNameTv.setText(mList.get(position).goodsname);

        // 礼物金币
        StringBuilder gold = new StringBuilder();
        gold.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
        // The StringBuilder is passed directly as a CharSequence, without toString().
        goldTv.setText(gold);

        // 礼物送出时间
        timeTv.setText(DateTimeUtils.formatDateStrDesc(DateTimeUtils.getStringByFormat(mList.get(position).createtime, "yyyy-MM-dd HH:mm:ss")));

        return view;
    }
}
