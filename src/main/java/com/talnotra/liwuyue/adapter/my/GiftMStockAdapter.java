/*
 * Shows a man's unsent gift stock as list rows: each row shows a square icon loaded at the
 * imageview_64 size, the gift name, the price followed by 金币 and the stored count followed by 件;
 * rows have no click actions.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 我的礼物 -> 男 -> 未送出
 */
public class GiftMStockAdapter extends SimpleBaseAdapter<StockGiftBean> {
    /**
     * Kept for resource lookups and image loading.
     */
    private Context mContext;

    public GiftMStockAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_gift_m_stock_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;
        ImageView giftIconIv = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
        TextView giftNameTv = ViewHolder.findViewById(view, R.id.item_tv_gift_name);
        TextView goldTv = ViewHolder.findViewById(view, R.id.item_tv_gold);
        TextView numberTv = ViewHolder.findViewById(view, R.id.item_tv_number);

        // 礼物图标
        int imageWidth = (int) mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        int imageHeight = imageWidth;
        // The same dimension is used for both width and height, so the icon URL asks for a square
        // image.
        String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, imageWidth, imageHeight);
        ImageLoaderUtils.getInstance(mContext).displayImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

        // 礼物名称
        giftNameTv.setText(mList.get(position).goodsname);

        // 礼物金币
        StringBuilder gold = new StringBuilder();
        gold.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
        goldTv.setText(gold.toString());

        // 礼物个数
        StringBuilder number = new StringBuilder();
        // storenum is appended as given, so a null value would show as "null件".
        number.append(mList.get(position).storenum).append("件");
        numberTv.setText(number.toString());

        return view;
    }
}
