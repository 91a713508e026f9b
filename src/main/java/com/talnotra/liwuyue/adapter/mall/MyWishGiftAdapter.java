/*
 * Binds each WishGiftBean in the base adapter's mList into a wish-list row showing a square gift
 * icon, the gift name, a price followed by "金币" and a relative creation time. SimpleBaseAdapter
 * supplies the row view from the layout returned by initLayoutRes, so getView only looks up the
 * child views and fills them for the given position.
 */
package com.talnotra.liwuyue.adapter.mall;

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

public class MyWishGiftAdapter extends SimpleBaseAdapter<WishGiftBean> {

    /**
     * Kept so getView can read dimension resources and obtain the ImageLoaderUtils instance.
     */
    private Context mContext;

    public MyWishGiftAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.mall_list_wish_item;
    }


    @Override
    public View getView(int position, View convertView) {
        ImageView mGiftIconIv = ViewHolder.findViewById(convertView, R.id.item_iv_gift_icon);
        TextView mGiftNameTv = ViewHolder.findViewById(convertView, R.id.item_tv_gift_name);
        TextView mPriceTv = ViewHolder.findViewById(convertView, R.id.item_tv_price);
        TextView mTimeTv = ViewHolder.findViewById(convertView, R.id.item_tv_time);

        int defImg = R.drawable.def_gift;

        // The icon is requested as a square: the imageview_64 dimension in pixels is passed as
        // both width and height to the URL builder.
        int giftIconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, giftIconHeight, giftIconHeight);
        ImageLoaderUtils.getInstance(mContext).displayBigImage(giftIconUrl, mGiftIconIv, defImg, defImg, defImg);

        mGiftNameTv.setText(mList.get(position).goodsname);


        StringBuffer price = new StringBuffer();
        // The price text goes through StringUtils.removeDecimalPoint before "金币" is appended. The
        // StringBuffer is then passed straight to setText as a CharSequence.
        price.append(StringUtils.removeDecimalPoint(mList.get(position).price)).append("金币");
        mPriceTv.setText(price);


        // An empty creation time clears the time view. Otherwise the value is read with
        // the pattern "yyyy-MM-dd HH:mm:ss" before being turned into a relative description.
        if (!StringUtils.isEmpty(mList.get(position).createtime)) {
            mTimeTv.setText(DateTimeUtils.formatDateStrDesc(DateTimeUtils.getStringByFormat(mList.get(position).createtime, "yyyy-MM-dd HH:mm:ss")));
        } else {
            mTimeTv.setText("");
        }
        return convertView;
    }
}
