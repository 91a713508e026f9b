/*
 * Fills a four-column grid of album photos that always ends with an add tile once data is loaded.
 * addItems swaps in the caller's list and appends an AlbumBean marked with imgid "+". For that
 * marker, getView shows the album_add_ic drawable and hides the status label. Other entries load
 * their image from imagedesc and url and show a label chosen by status. The square tile size comes
 * from the screen width and is fixed when the adapter is built.
 */
package com.talnotra.liwuyue.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.ScreenUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.AlbumBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumPrivateAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stays empty until addItems runs, so the grid has no cells at first. After addItems it
     * contains the caller's entries followed by the "+" marker.
     */
    private List<AlbumBean> datas = new ArrayList<>();
    private int imgWidth = 0;
    private int imgHeight = 0;

    public AlbumPrivateAdapter(Context mContext, String userId) {
        this.mContext = mContext;
        // Subtracts two padding_16 edges and three margin_10 gaps from the screen width, then
        // divides the rest by four using integer division. With 720 px, 32 px padding and 20 px
        // gaps this gives (720 - 124) / 4 = 149, and the height is set to the same value.
        imgWidth = (ScreenUtils.getScreenWidth(mContext) - (mContext.getResources().getDimensionPixelSize(R.dimen.padding_16) * 2 + mContext.getResources().getDimensionPixelSize(R.dimen.margin_10) * 3)) / 4;
        imgHeight = imgWidth;
    }


    /**
     * 添加数据
     */
    public void addItems(final List<AlbumBean> list) {
        // Each call replaces the previous contents, so repeated loads do not stack up extra "+"
        // markers. A null list makes ArrayList.addAll throw NullPointerException after the old
        // items have already been cleared.
        if (!datas.isEmpty()) {
            datas.clear();
        }
        datas.addAll(list);
        AlbumBean albumBean = new AlbumBean();
        albumBean.imgid = "+";
        datas.add(albumBean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.isEmpty() ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup root) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_album_item, root, false);
            holder = new ViewHolder();
            holder.photoIv = (ImageView) convertView.findViewById(R.id.item_iv_photo);
            holder.statusTv = (TextView) convertView.findViewById(R.id.item_tv_status);
            // The tile size is attached once per inflated view. Views handed back through
            // convertView keep it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            holder.photoIv.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (StringUtils.equals("+", datas.get(position).imgid)) {
            String localPath = MediaFilesUtil.getImagePathFromDrawable(R.drawable.album_add_ic);
            ImageLoaderUtils.getInstance(mContext).displayRoundedImage(localPath, holder.photoIv, 0);
            holder.statusTv.setVisibility(View.GONE);
        } else {
            String imageUrl = MediaFilesUtil.getNetworkImageUrl(datas.get(position).imagedesc, datas.get(position).url);
            ImageLoaderUtils.getInstance(mContext).displayRoundedImage(imageUrl, holder.photoIv, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img, 0);
            String imgStatus = datas.get(position).status;
            // A missing or "0" status shows "审核中", and "2" shows "审核失败". Every other value empties
            // and hides the label, so a recycled view never keeps a stale label.
            if (StringUtils.isEmpty(imgStatus) || StringUtils.equals("0", imgStatus)) {
                holder.statusTv.setText("审核中");
                holder.statusTv.setVisibility(View.VISIBLE);
            } else if (StringUtils.equals("2", imgStatus)) {
                holder.statusTv.setText("审核失败");
                holder.statusTv.setVisibility(View.VISIBLE);
            } else {
                holder.statusTv.setText("");
                holder.statusTv.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView photoIv;
        TextView statusTv;
    }
}
