/*
 * Shows a man's sent gifts as list rows and lets him confirm or refuse each pending one. A row
 * whose isgive is "0" gets a clickable status label that opens a confirmation dialog. The dialog's
 * buttons call doConfirmGift with "1" to send or "2" to refuse, and that method posts a signed
 * request. When the server answers with status "1", sendRongCloudMessage sends a private text to
 * the receiver and sends two broadcasts, and the handler given to the constructor gets
 * CONFIRM_GIFT_SUCCESS so the host can reload. The constructor's activity, fragment manager and
 * handler are shared by all these steps.
 */
package com.talnotra.liwuyue.adapter.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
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
import com.talnotra.liwuyue.ui.activity.my.MyGiftActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.GiftConfirmDialog;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的礼物 -> 男 -> 已送出
 */
public class GiftMSendAdapter extends SimpleBaseAdapter<SendOrReceiveGiftBean> {
    /**
     * Used as the fragment tag when the confirmation dialog is shown, and as the log tag in the
     * message callbacks.
     */
    private static final String TAG = GiftMSendAdapter.class.getSimpleName();
    private Activity mActivity;

    /**
     * The message "what" posted to mHandler after the server accepts a confirm or a refuse; the
     * host's handler must check for 100.
     */
    public static final int CONFIRM_GIFT_SUCCESS = 100; // 礼物确认送出成功

    // 通知activity/fragment更新数据
    private Handler mHandler;
    // 确认送出礼物Dialog的FragmentManager
    private FragmentManager fragmentManager;

    /**
     * The activity supplies resources, prefs, toasts and broadcasts, and error display when it is
     * a MyGiftActivity; fragmentManager hosts the dialog; handler receives CONFIRM_GIFT_SUCCESS.
     */
    public GiftMSendAdapter(Activity activity, FragmentManager fragmentManager, Handler handler) {
        super(activity);
        mActivity = activity;
        this.fragmentManager = fragmentManager;
        mHandler = handler;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.my_gift_m_send_item;
    }

    @Override
    public View getView(final int position, View convertView) {
        View view = convertView;
        ImageView giftIconIv = ViewHolder.findViewById(view, R.id.item_iv_gift_icon);
        TextView giftNameTv = ViewHolder.findViewById(view, R.id.item_tv_gift_name);
        TextView goldTv = ViewHolder.findViewById(view, R.id.item_tv_gold);
        TextView statusTv = ViewHolder.findViewById(view, R.id.item_tv_status);
        TextView receiveTv = ViewHolder.findViewById(view, R.id.item_tv_receive);
        TextView timeTv = ViewHolder.findViewById(view, R.id.item_tv_time);

        // 礼物图标
        int imageWidth = (int) mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_64);
        int imageHeight = imageWidth;
        // The dimension is used for both sides, so the icon URL asks for a square image at the
        // pixel size of imageview_64.
        String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(mList.get(position).goodsicon, imageWidth, imageHeight);
        ImageLoaderUtils.getInstance(mActivity).displayImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);

        // 礼物名称
        giftNameTv.setText(mList.get(position).goodsname);

        // 礼物金币
        StringBuilder gold = new StringBuilder();
        gold.append(StringUtils.subDecimalPoint(mList.get(position).price)).append("金币");
        goldTv.setText(gold.toString());

        // 礼物送出状态
        String status = mList.get(position).isgive;
        // Rows are recycled, so the label is cleared first; otherwise a row that last showed a
        // pending gift would keep its yellow background and its click listener.
        statusTv.setText("");
        statusTv.setBackgroundResource(0);
        statusTv.setOnClickListener(null);
        // A null or empty status, or any value other than "0", "1" or "2", leaves the label blank
        // with no background and no click action.
        if (!StringUtils.isEmpty(status)) {
            if (StringUtils.equals("0", status)) {
                statusTv.setText("待确认");
                statusTv.setTextColor(mActivity.getResources().getColor(R.color.text_black_33));
                statusTv.setBackgroundResource(R.drawable.btn_bg_yellow_5);
                // The listener holds the position, not the bean, so the click reads mList at that
                // index when it happens.
                statusTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmGiftDialog(mList.get(position));
                    }
                });
            } else if (StringUtils.equals("1", status)) {
                statusTv.setText("确认送出");
                statusTv.setTextColor(mActivity.getResources().getColor(R.color.text_gray_88));
                statusTv.setBackgroundResource(0); // 清除背景
                statusTv.setOnClickListener(null);
            } else if (StringUtils.equals("2", status)) {
                statusTv.setText("拒绝送出");
                statusTv.setTextColor(mActivity.getResources().getColor(R.color.text_gray_88));
                statusTv.setBackgroundResource(0); // 清除背景
                statusTv.setOnClickListener(null);
            }
        }

        // 收礼人昵称
        receiveTv.setText(Html.fromHtml("收礼人: <font color='#FFE600'>" + mList.get(position).nickname + "</font>"));

        // 礼物赠送时间
        String time = DateTimeUtils.getStringByFormat(mList.get(position).createtime, "yyyy-MM-dd HH:mm:ss");
        timeTv.setText(time);
        // createtimestamp is in seconds as a string, so it is parsed and multiplied by 1000 for
        // milliseconds: "1500000000" becomes 1500000000000; a null or non-numeric value makes
        // Long.parseLong throw.
        timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtimestamp) * 1000));             // 注:timestamp是秒，时间戳(时间戳单位:毫秒)

        return view;
    }

    /**
     * 确认送出礼物dialog
     */
    private void confirmGiftDialog(final SendOrReceiveGiftBean bean) {
        // Builds HTML: with nickname "A", givenum "2" and goodsname "rose" the text is 送给<font
        // color='#FFE600'>A</font>2个rose，是否确认送出？
        StringBuffer message = new StringBuffer();
        message.append("送给").append("<font color='#FFE600'>").append(bean.nickname)
                .append("</font>");
        message.append(bean.givenum).append("个").append(bean.goodsname).append("，是否确认送出？");

        // The cancel button reads "拒绝送出" and the confirm button "立即送出"; they are wired below to
        // types "2" and "1".
        final GiftConfirmDialog dialog = GiftConfirmDialog.newInstance("送出礼物", message.toString(), "拒绝送出", "立即送出", true);
        dialog.show(fragmentManager, TAG);

        // 拒绝送出
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog is dismissed; the dialog does not wait
                // for the server's answer.
                doConfirmGift(bean, "2");
                dialog.dismiss();
            }
        });

        // 立即送出
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConfirmGift(bean, "1");
                dialog.dismiss();
            }
        });
    }

    /**
     * 确认送出礼物请求
     */
    private void doConfirmGift(final SendOrReceiveGiftBean bean, final String type) {
        final CommonUtil commonUtil = CommonUtil.getInstance(mActivity);
        // The progress dialog is dismissed in both the success and the error callback.
        commonUtil.showProgressDialog(null, "0");
        String url = AppRequest.getAbsoluteUrl("confirmGiveGoods");
        // If no userId is stored, null is put into the params.
        String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("usergivegoodsid", bean.id);
        params.put("oprType", type);    // 1:确认 2:拒绝
        // The timestamp is in seconds, not milliseconds.
        params.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
        // getMAC is called after all the other entries are put, so any parameter added after this
        // line would not be part of the MAC input.
        params.put("mac", RequestParamsUtil.getMAC(url, params)); // 得到MAC
        MapRequest request = new MapRequest(Request.Method.POST, url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(mActivity, "男用户确认或拒绝送出礼物：" + response);
                        commonUtil.dismissProgress();
                        // A null or empty JSON body counts as a failure and only shows the generic
                        // response error.
                        if (response != null && response.length() != 0) {
                            // On status "1" the two branches differ only in their toast; both
                            // notify the receiver and then the handler.
                            if (StringUtils.equals(response.optString("status"), "1")) {
                                if (StringUtils.equals("1", type)) {
                                    ToastUtils.shortToast(mActivity, "礼物确认送出成功！");
                                    // 融云通知女神接收者更新发出的礼物
                                    sendRongCloudMessage(type, bean.toid, bean.goodsname);
                                } else {
                                    ToastUtils.shortToast(mActivity, "礼物拒绝送出成功！");
                                    // 融云通知女神接收者更新发出的礼物
                                    sendRongCloudMessage(type, bean.toid, bean.goodsname);
                                }
                                // Sent only on server success, after the toast and the message, so
                                // the host reloads the list with the new status.
                                mHandler.sendEmptyMessage(CONFIRM_GIFT_SUCCESS);
                            } else {
                                // describe数据异常/为空时的处理方式
                                String failDescribe = response.optString("describe");
                                // Shows the server's describe text, or a default message when it
                                // is empty.
                                ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "礼物确认失败！" : failDescribe);
                            }
                        } else {
                            ToastUtils.shortToast(mActivity, R.string.response_exception);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        commonUtil.dismissProgress();
                        // Network errors are shown only when the host is a MyGiftActivity;
                        // otherwise just the progress dialog is closed.
                        if (mActivity instanceof MyGiftActivity) {
                            ((MyGiftActivity) mActivity).showError(error);
                        }
                    }
                });
        AppRequest.request(mActivity, request);
    }

    // 发送融云消息
    private void sendRongCloudMessage(String type, String toUserId, String giftName) {
        String receiveUserMessage; // 接收者消息内容
        if (StringUtils.equals("1", type)) {    // 1：确认
            receiveUserMessage = "送你的" + giftName + "礼物已经确认啦~";
        } else {
            receiveUserMessage = "送你的" + giftName + "礼物已拒绝送出!";
        }

        // If RongIM or its client is not available, the message is skipped without error.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            // 发送消息给接收者
            Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
            TextMessage receiveMessage = TextMessage.obtain(receiveUserMessage);

            // Both callbacks only log, so a failed send is not shown to the user.
            RongIM.getInstance().getRongIMClient().sendMessage(conversationType,
                    toUserId,
                    receiveMessage,
                    null,
                    null,
                    new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            LogUtils.d(TAG, "男用户礼物确认，消息发送失败！");
                        }

                        @Override
                        public void onSuccess(Integer messageId) {
                            LogUtils.d(TAG, "男用户礼物确认，消息发送成功！");
                        }
                    });
        }

        // 更新我的礼物库存列表
        Intent updateStockGift = new Intent("com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
        // Both broadcasts carry status 200 as an extra; receivers of these actions get the same
        // value.
        updateStockGift.putExtra("status", 200);
        mActivity.sendBroadcast(updateStockGift);

        // 更新个人基础信息
        Intent updateBasicInfo = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
        updateBasicInfo.putExtra("status", 200);
        mActivity.sendBroadcast(updateBasicInfo);
    }
}
