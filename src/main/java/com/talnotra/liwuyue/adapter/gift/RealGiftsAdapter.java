/*
 * Binds gift entries from the base adapter's list to rows of the gift choice layout. For each
 * position it looks up the icon, title and content views in the row. It builds the icon URL from
 * the entry's icon field and hands it to the shared image loader. It then sets the merchant
 * nickname and the gift name as plain text.
 */
package com.talnotra.liwuyue.adapter.gift;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.RealGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 真实礼物选择适配器
 */
public class RealGiftsAdapter extends SimpleBaseAdapter<RealGiftBean> {

    /**
     * Kept separately from the base class so getView can reach the image loader singleton, which
     * takes a Context.
     */
    private Context mContext;

    public RealGiftsAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.gift_choose_content_item;
    }

    @Override
    public View getView(int position, View convertView) {
        View view = convertView;
        ImageView giftIconIv= ViewHolder.findViewById(view,R.id.item_iv_gift_icon);
        TextView titleTv=ViewHolder.findViewById(view,R.id.item_tv_title);
        TextView contentTv=ViewHolder.findViewById(view,R.id.item_tv_content);

        //渲染视图
        //1.礼物图标
        String iconUrl= MediaFilesUtil.getNetworkImageUrl(mList.get(position).icon);
        // The same default gift drawable is passed for all three fallback arguments, so whichever
        // fallback the loader uses, the row shows that image.
        ImageLoaderUtils.getInstance(mContext).displayBigImage(iconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);
        //2.商家名称
        titleTv.setText(mList.get(position).nickname);
        //3.礼品名称
        contentTv.setText(mList.get(position).name);

        return view;
    }
}
