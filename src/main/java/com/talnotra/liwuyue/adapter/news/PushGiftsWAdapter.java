/*
 * Binds each gift-and-invitation row for the user who receives the gift, and lets that user accept
 * or refuse it. getView fills the avatar, nickname, VIP badge, time and an HTML sentence from the
 * SendOrReceiveGiftBean at that position. isaccept decides whether the confirm and refuse buttons
 * show, and isgive sets a status label. Each button opens a CommonDialog3 whose confirm calls
 * doConfirmGift with oprType "1" or "2". That posts to isAcceptGiveGoods and, on status "1", posts
 * CONFIRM_GIFT_SUCCESS to the Handler given by the owner.
 */
package com.talnotra.liwuyue.adapter.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.adapater.SimpleBaseAdapter;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.news.PushGiftWActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Desc: 给女用户推送的通知消息，礼物
 */
public class PushGiftsWAdapter extends SimpleBaseAdapter<SendOrReceiveGiftBean> {

    /**
     * Doubles as the fragment tag for the confirm and refuse dialogs and as a log tag.
     */
    protected static final String TAG = PushGiftsWAdapter.class.getSimpleName();
    private Activity mActivity;
    private FragmentManager fragmentManager;
    /**
     * 确认或拒绝成功后发给Handler的消息
     */
    public static final int CONFIRM_GIFT_SUCCESS = 100;

    /**
     * Used only after a successful server reply, so it must be set before any dialog is confirmed.
     */
    private Handler mHandler;

    /**
     * The activity must be a BaseActivity for the avatar click cast to work; fm is where the
     * dialogs are shown.
     */
    public PushGiftsWAdapter(Activity context, FragmentManager fm, Handler handler) {
        super(context);
        mActivity = context;
        fragmentManager = fm;
        mHandler = handler;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.news_push_list_gift_item_w;
    }

    @Override
    public View getView(final int position, View convertView) {
        // No inflation happens here; the passed row is used directly and its children are looked
        // up through ViewHolder on each bind.
        View rootView = convertView;
        ImageView avatarIv = ViewHolder.findViewById(rootView, R.id.item_iv_avatar);
        TextView nicknameTv = ViewHolder.findViewById(rootView, R.id.item_tv_nickname);
        ImageView vipIv = ViewHolder.findViewById(rootView, R.id.item_iv_vip);
        TextView timeTv = ViewHolder.findViewById(rootView, R.id.item_tv_time);
        TextView contentTv = ViewHolder.findViewById(rootView, R.id.item_tv_content);
        Button confirmBtn = ViewHolder.findViewById(rootView, R.id.item_btn_confirm);
        Button refuseBtn = ViewHolder.findViewById(rootView, R.id.item_btn_refuse);
        TextView statusTv = ViewHolder.findViewById(rootView, R.id.item_tv_status);

        //显示头像
        int imageviewSize56 = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_56);
        // Width and height are the same pixel size, so the avatar is requested square, with
        // def_avatar for the loading, empty and failed states.
        String avatarURL = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual,
                mList.get(position).headicon, imageviewSize56, imageviewSize56);
        ImageLoaderUtils.getInstance(mActivity).displayImage(avatarURL,
                avatarIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
        //头像点击响应
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at tap time from the current list, not captured at bind time.
                SendOrReceiveGiftBean bean = mList.get(position);
                Bundle bundle = new Bundle();
                // Opens the profile of fromid, the sender of the gift.
                bundle.putString("userId", bean.fromid);
                ((BaseActivity) mActivity).startActivity(UserInfoMActivity.class, bundle);
            }
        });
        // Unlike the nickname in the sending-user adapter, this value is not passed through
        // StringUtils.toString before being shown.
        String nickname = mList.get(position).nickname;
        nicknameTv.setText(nickname);
        /**
         * typeid, 5:tt、6：mi、7：tm、8：hm、 空不是vip
         */
        String typeID = StringUtils.toString(mList.get(position).typeid);
        // Only "5" to "8" show a badge, each with its own drawable. Any other value, including
        // empty, hides vipIv.
        if (StringUtils.equals("5", typeID)) {
            vipIv.setImageResource(R.drawable.vip_m_tt);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("6", typeID)) {
            vipIv.setImageResource(R.drawable.vip_m_mi);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("7", typeID)) {
            vipIv.setImageResource(R.drawable.vip_m_tm);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("8", typeID)) {
            vipIv.setImageResource(R.drawable.vip_m_hm);
            vipIv.setVisibility(View.VISIBLE);
        } else {
            vipIv.setVisibility(View.GONE);
        }

        //显示时间
        if (!StringUtils.isEmpty(mList.get(position).createtimestamp)) {
            // The seconds are scaled to milliseconds, so "1500000000" becomes 1500000000000. A
            // value that is not a number makes Long.parseLong throw NumberFormatException.
            timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtimestamp) * 1000));
        } else {
            timeTv.setText("");
        }
        StringBuffer content = new StringBuffer();
        // The HTML lets only the gift name carry a colour; ideaname is appended as plain text.
        content.append("他送给您").append("<font color='#FFE452'>").append(mList.get(position).goodsname).append("</font>");
        content.append("，他想和您").append(mList.get(position).ideaname).append("!");
        contentTv.setText(Html.fromHtml(content.toString()));

        //isaccept (0待确定，1接受，2拒绝)
        String isAccept = mList.get(position).isaccept;
        // Only exactly "0" shows both buttons. Null, empty, "1", "2" or any other value hides
        // them, so a row that has already been answered offers no buttons.
        if (!StringUtils.isEmpty(isAccept)
                && StringUtils.equals("0", isAccept)) {//为0时才可点击
            confirmBtn.setVisibility(View.VISIBLE);
            refuseBtn.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setVisibility(View.GONE);
            refuseBtn.setVisibility(View.GONE);
        }
        //处理确认、拒绝事件
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only from the dialog's confirm button; cancel just closes
                // the dialog.
                final CommonDialog3 dialog = CommonDialog3.newInstance("提示", "您确认接受他的约会邀请吗？", "取消", "确定");
                dialog.show(fragmentManager, TAG);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" accepts. The row is read again at click time, so it is the current
                        // item at this index.
                        doConfirmGift(mList.get(position), "1", mList.get(position).fromid);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommonDialog3 dialog = CommonDialog3.newInstance("提示", "您确认拒绝接受他的约会邀请吗？", "取消", "确定");
                dialog.show(fragmentManager, TAG);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "2" refuses through the same call with the same arguments.
                        doConfirmGift(mList.get(position), "2", mList.get(position).fromid);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //isgive(0未收到，1已收到，2拒绝发送给你),送给你的礼物是否已经收的标志
        String isGive = mList.get(position).isgive;
        // isgive sets the status label: "0" and "2" in red, "1" in gray. Any other value clears
        // the label.
        if (!StringUtils.isEmpty(isGive)
                && StringUtils.equals("0", isGive)) {
            statusTv.setText("对方待确认");
            statusTv.setTextColor(mActivity.getResources().getColor(R.color.item_btn_red_gift));
        } else if (StringUtils.equals("1", isGive)) {
            statusTv.setText("已收到");
            statusTv.setTextColor(mActivity.getResources().getColor(R.color.text_gray_88));
        } else if (StringUtils.equals("2", isGive)) {
            statusTv.setText("对方已拒绝");
            statusTv.setTextColor(mActivity.getResources().getColor(R.color.item_btn_red_gift));
        } else {
            statusTv.setText("");
        }
        return rootView;
    }

    /**
     * 约会确认接口，接收或拒绝接收 (oprType, 1接收，2拒绝接收)
     */
    private void doConfirmGift(SendOrReceiveGiftBean bean, final String type, String fromuserId) {
        final CommonUtil commonUtil = CommonUtil.getInstance(mActivity);
        // The progress dialog is closed on every response and error path below.
        commonUtil.showProgressDialog(null, "0");

        String url = AppRequest.getAbsoluteUrl("isAcceptGiveGoods");
        // Falls back to null when no userId is stored.
        String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("usergivegoodsid", bean.id);
        params.put("oprType", type);//1接收，2拒绝接收
        // Seconds since the epoch: 1500000000123 ms gives "1500000000".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Computed from the URL and the parameters already in the map, so it must stay the last
        // put.
        params.put("mac", RequestParamsUtil.getMAC(url, params));

        MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(mActivity, "女用户确认或拒绝接收约会：" + response);
                commonUtil.dismissProgress();
                // A null or empty object counts as a malformed reply, separate from a failure the
                // server reports.
                if (response != null && response.length() != 0) {
                    String status = response.optString("status");
                    if (StringUtils.equals(status, "1")) {
                        if (StringUtils.equals("1", type)) {
                            ToastUtils.shortToast(mActivity, "接受约会成功！");
                        } else {
                            ToastUtils.shortToast(mActivity, "拒绝约会成功！");
                        }
                        // Reached only on status "1", after the toast. Unlike the send
                        // confirmation, no chat message or broadcast follows.
                        mHandler.sendEmptyMessage(CONFIRM_GIFT_SUCCESS);
                    } else {
                        String errorDescribe = response.optString("describe");
                        // Uses the server's describe text when it has one, otherwise the fixed
                        // failure message.
                        ToastUtils.shortToast(mActivity, StringUtils.isEmpty(errorDescribe) ? "礼物确认失败！" : errorDescribe);
                    }
                } else {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                commonUtil.dismissProgress();
                // Other host activities get the progress dialog closed but no error display.
                if (mActivity instanceof PushGiftWActivity) {
                    ((PushGiftWActivity) mActivity).showError(error);
                }
            }
        });
        AppRequest.request(mActivity, request);
    }
}
