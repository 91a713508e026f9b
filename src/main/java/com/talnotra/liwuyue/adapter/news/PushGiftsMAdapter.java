/*
 * Binds each gift notification row for the user who sends the gift, and turns the row's confirm
 * and refuse buttons into a server call. getView fills the avatar, nickname, time and an HTML
 * sentence from the SendOrReceiveGiftBean at that position. It also wires two buttons that open a
 * CommonDialog3, and the dialog's confirm calls doConfirmGift with oprType "1" or "2".
 * doConfirmGift posts to confirmGiveGoods. On status "1" it calls sendRongCloudMessage, which
 * sends a private text and broadcasts two refresh actions, and then posts CONFIRM_GIFT_SUCCESS to
 * the Handler the owner passed in.
 */
package com.talnotra.liwuyue.adapter.news;

import android.app.Activity;
import android.content.Intent;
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
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.activity.news.PushGiftMActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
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
 * Desc: 给男用户推送的通知消息，礼物
 */
public class PushGiftsMAdapter extends SimpleBaseAdapter<SendOrReceiveGiftBean> {

    /**
     * Used both as the fragment tag for every dialog this adapter shows and as a log tag.
     */
    protected static final String TAG = PushGiftsMAdapter.class.getSimpleName();
    private Activity mActivity;
    private FragmentManager fragmentManager;
    /**
     * What code mHandler receives once the server accepts a confirm or refuse. It is sent as an
     * empty message, so the receiver learns only that one succeeded, not which item or which
     * choice.
     */
    public static final int CONFIRM_GIFT_SUCCESS = 100;

    /**
     * Only used in the success path of doConfirmGift, so it must not be null by the time a user
     * confirms a dialog.
     */
    private Handler mHandler;

    /**
     * The activity is later cast to BaseActivity on avatar clicks, and fm is used to show the
     * dialogs, so both must fit those uses.
     */
    public PushGiftsMAdapter(Activity context, FragmentManager fm, Handler handler) {
        super(context);
        mActivity = context;
        fragmentManager = fm;
        mHandler = handler;
    }

    @Override
    public int initLayoutRes() {
        return R.layout.news_push_list_gift_item_m;
    }

    @Override
    public View getView(final int position, View convertView) {
        // The row is used as passed in, with nothing inflated here; child views are fetched
        // through ViewHolder on every bind.
        View rootView = convertView;
        ImageView avatarIv = ViewHolder.findViewById(rootView, R.id.item_iv_avatar);
        TextView nicknameTv = ViewHolder.findViewById(rootView, R.id.item_tv_nickname);
        TextView timeTv = ViewHolder.findViewById(rootView, R.id.item_tv_time);
        TextView contentTv = ViewHolder.findViewById(rootView, R.id.item_tv_content);
        Button confirmBtn = ViewHolder.findViewById(rootView, R.id.item_btn_confirm);
        Button refuseBtn = ViewHolder.findViewById(rootView, R.id.item_btn_refuse);

        //显示头像
        int imageviewSize56 = mActivity.getResources().getDimensionPixelSize(R.dimen.imageview_56);
        // The same pixel size is passed as width and height, so the requested avatar is square.
        // def_avatar covers the loading, empty and failed cases alike.
        String avatarURL = MediaFilesUtil.getNetworkImageUrl(mList.get(position).isvirtual,
                mList.get(position).headicon, imageviewSize56, imageviewSize56);
        ImageLoaderUtils.getInstance(mActivity).displayImage(avatarURL,
                avatarIv, R.drawable.def_avatar, R.drawable.def_avatar, R.drawable.def_avatar);
        //头像点击响应
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read when the tap happens, not when the row was bound, so it is
                // whatever item sits at this index at that moment.
                SendOrReceiveGiftBean bean = mList.get(position);
                Bundle bundle = new Bundle();
                // The profile opened is that of toid, the gift's recipient.
                bundle.putString("userId", bean.toid);
                ((BaseActivity) mActivity).startActivity(UserInfoWActivity.class, bundle);
            }
        });

        String nickname = StringUtils.toString(mList.get(position).nickname);
        nicknameTv.setText(nickname);

        //显示时间
        if (!StringUtils.isEmpty(mList.get(position).createtimestamp)) {
            // The stored value is in seconds and is scaled to milliseconds: "1500000000" becomes
            // 1500000000000. A value that is not a number makes Long.parseLong throw
            // NumberFormatException.
            timeTv.setText(DateTimeUtils.formatDateStrDesc(Long.parseLong(mList.get(position).createtimestamp) * 1000));
        } else {
            timeTv.setText("");
        }
        StringBuffer content = new StringBuffer();

        // The sentence is built as HTML so that the nickname and the gift name can carry their own
        // colours through Html.fromHtml.
        content.append("送给").append("<font color='#FFE452'>").append(nickname).append("</font>").append("的");
        content.append("<font color='#333333'>").append(mList.get(position).goodsname).append("</font>").append("待确认！");
        contentTv.setText(Html.fromHtml(content.toString()));

        //处理确认、拒绝事件
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's own confirm button sends the request; cancel just dismisses
                // it, so nothing changes until the user agrees twice.
                final CommonDialog3 dialog = CommonDialog3.newInstance("提示", "您确认送出此礼物吗？确认后用户将获取您许诺的礼物！", "取消", "确定");
                dialog.show(fragmentManager, TAG);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "1" asks the server to record the gift as sent.
                        doConfirmGift(mList.get(position), "1");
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
                final CommonDialog3 dialog = CommonDialog3.newInstance("提示", "您确认拒绝送出此礼物吗？拒绝后用户将无法获取您许诺的礼物！", "取消", "确定");
                dialog.show(fragmentManager, TAG);
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "2" asks the server to record the gift as refused; the call is the same
                        // as for confirm.
                        doConfirmGift(mList.get(position), "2");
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
        return rootView;
    }

    /**
     * 礼物确认接口 (oprType, 1接收，2拒绝接收)
     */
    private void doConfirmGift(final SendOrReceiveGiftBean bean, final String type) {
        final CommonUtil commonUtil = CommonUtil.getInstance(mActivity);
        // The progress dialog opens before the request, and every response and error path below
        // closes it.
        commonUtil.showProgressDialog(null, "0");

        String url = AppRequest.getAbsoluteUrl("confirmGiveGoods");
        // null if no userId is stored, and it is then put into the request as null.
        String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("usergivegoodsid", bean.id);
        params.put("oprType", type);//1接收，2拒绝接收
        // The timestamp is in seconds, for example 1500000000123 ms gives "1500000000".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The mac is computed from the URL and the parameters already in the map. It must
        // therefore be put last, or any parameter added after it is not covered.
        params.put("mac", RequestParamsUtil.getMAC(url, params));

        MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(mActivity, "男用户确认或拒绝送出礼物：" + response);
                commonUtil.dismissProgress();
                // A null or empty JSON object is treated as a malformed response, separate from a
                // server-side failure.
                if (response != null && response.length() != 0) {
                    String status = response.optString("status");
                    if (StringUtils.equals(status, "1")) {
                        if (StringUtils.equals("1", type)) {
                            ToastUtils.shortToast(mActivity, "礼物确认送出成功！");
                            // Both branches make the same call; sendRongCloudMessage picks its
                            // wording from type.
                            sendRongCloudMessage(type, bean.toid, bean.goodsname);//发送融云私信
                        } else {
                            ToastUtils.shortToast(mActivity, "礼物拒绝送出成功！");
                            sendRongCloudMessage(type, bean.toid, bean.goodsname);//发送融云私信
                        }
                        // Sent only after the toast and the chat message call, and only when
                        // status is "1".
                        mHandler.sendEmptyMessage(CONFIRM_GIFT_SUCCESS);
                    } else {
                        String errorDescribe = response.optString("describe");
                        // The server's describe text is preferred, and the fixed message is used
                        // when it is empty.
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
                // Other host activities get only the progress dialog closed, with no error shown.
                if (mActivity instanceof PushGiftMActivity) {
                    ((PushGiftMActivity) mActivity).showError(error);
                }
            }
        });
        AppRequest.request(mActivity, request);
    }

    /**
     * 发送融云私信
     */
    private void sendRongCloudMessage(final String type, String toUserId, String giftName) {
        // Any type other than "1" gets the refusal wording.
        String content = "";
        //1-礼物确认，2-礼物拒绝
        if (StringUtils.equals("1", type)) {
            content = "送你的" + giftName + "礼物已经确认啦~";
        } else {
            content = "送你的" + giftName + "礼物已拒绝送出!";
        }

        // If the IM instance or its client is null, no chat message is sent, but the broadcasts
        // below still go out.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            //第一个参数 代表私聊会话，
            RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE,
                    toUserId, TextMessage.obtain(content), null, null, new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                            // Send failures are only logged; the user is not told and nothing is
                            // retried.
                            LogUtils.d(TAG, "男用户礼物确认，消息发送失败！");
                        }

                        @Override
                        public void onSuccess(Integer integer) {
                            LogUtils.d(TAG, "男用户礼物确认，消息发送成功！");
                        }
                    });
        }

        //刷新我的库存礼物
        Intent actionIntent = new Intent("com.talnotra.liwuyue.action.MY_STOCK_GIFTS");
        // Both broadcasts are sent on every call, whatever became of the chat message.
        actionIntent.putExtra("status", 200);
        mActivity.sendBroadcast(actionIntent);

        //刷新基本信息
        actionIntent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
        actionIntent.putExtra("status", 200);
        mActivity.sendBroadcast(actionIntent);
    }
}
