/*
 * Shows album photos in a four-column grid that ends with one extra "+" tile. addItems replaces
 * the whole list and appends a placeholder AlbumBean whose imgid is "+". getView draws that
 * placeholder with the local album_add_ic drawable and draws every other entry with its network
 * image and a status label. The tile size is computed once in the constructor and applied only
 * when a row view is first inflated.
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

public class AlbumOpenAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the photos in display order, with the "+" placeholder last once addItems has run. It
     * starts empty, so getCount is 0 and nothing is shown before the first addItems call.
     */
    private List<AlbumBean> datas = new ArrayList<>();
    private int imgWidth = 0;
    private int imgHeight = 0;

    public AlbumOpenAdapter(Context mContext) {
        this.mContext = mContext;
        // The side of a square tile is the screen width minus two padding_16 edges and three
        // margin_10 gaps, divided over four columns with integer division. For example, a 1080 px
        // screen with 48 px padding and 30 px margin gives (1080 - 186) / 4 = 223.
        imgWidth = (ScreenUtils.getScreenWidth(mContext) - (mContext.getResources().getDimensionPixelSize(R.dimen.padding_16) * 2 + mContext.getResources().getDimensionPixelSize(R.dimen.margin_10) * 3)) / 4;
        imgHeight = imgWidth;
    }


    /**
     * 添加数据
     */
    public void addItems(final List<AlbumBean> list) {
        // Clearing first makes each call a full replacement rather than an append, so the list
        // never holds two "+" placeholders.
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
            // Layout params are set only on inflation. A recycled view already carries the size,
            // which is the same for every row.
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
            // Applies only to real photos. An empty or "0" status shows "审核中", and "2" shows
            // "审核失败". Any other value clears the text and hides the label, which also resets text
            // left over from a recycled row.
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
