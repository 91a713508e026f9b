/*
 * Shows a user profile page, either another user's or the viewer's own. initDatas reads the target
 * userId from the intent, then sends requests for the profile, the gifts the user gave and the
 * user's dates, plus a view count when the page belongs to someone else. When the profile arrives
 * it is stored in mUserInfoBean and rendered by setUserInfoDatas. A handler message then starts
 * the stock-gift request, whose pages need that bean. Whether userId equals the logged-in
 * currentUserId, together with the viewer's stored typeid, decides which video, avatar, photo,
 * voice and chat actions are allowed. A MediaPlayer and a CountDownTimer play the voice clip, and
 * scroll callbacks fade in the title bar over a parallax header.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.view.ViewHelper;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.appbase.view.ScrollListView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.my.DateAdapter;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.AskForGiftDialog;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog4;
import com.talnotra.liwuyue.ui.fragment.dialog.ReportDialog;
import com.talnotra.liwuyue.ui.fragment.my.UGMSendFragment;
import com.talnotra.liwuyue.ui.fragment.my.UGMStockFragment;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.widget.BlurImageView;
import com.talnotra.liwuyue.widget.ReportPopWindow;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户详细信息（男用户）
 */
public class UserInfoMActivity extends BaseActivity implements View.OnClickListener, ObservableScrollViewCallbacks {

    /**
     * Used as the fragment tag for every dialog this screen shows, and as the class's log name.
     */
    private static final String TAG = UserInfoMActivity.class.getSimpleName();
    /**
     * Message code that loadingUserInfo posts after a successful profile load; mHandler reacts to
     * it by requesting the stock gifts. It is static but not final, so every instance shares it.
     */
    private static int GET_USERINFO_SUCCESS = 100;

    private RelativeLayout transTitleBarRl;
    private ObservableScrollView mScrollView;
    /**
     * Pixel height of the header image area, read in initDatas. onScrollChanged divides the scroll
     * offset by it to get the title bar opacity.
     */
    private int mParallaxImageHeight;
    private TextView titleTv;
    private ImageView topBgIv;
    private ImageButton videoPlayIbtn;
    private CircleImageView headIv;
    private ImageView vipIv;
    private TextView distanceTimeTv;
    private ViewPager stockGiftsViewPager;
    private TextView stockGiftTv;
    private LinearLayout sendGiftsLl;
    private ViewPager sendGiftsViewPager;
    private LinearLayout picturesLl;
    private TextView picturesCountTv;
    private LinearLayout pictureGallery;
    private LinearLayout datesLl;
    private TextView datePlanNumTv;
    private ScrollListView datePlansSlv;
    private TextView basicInfoTv;
    private TextView addressTv;
    private TextView registeredTimeTv;
    private LinearLayout voiceLayoutLl;
    private ImageButton voicePlayIbtn;
    private TextView voiceTimeTv;
    private LinearLayout introductionLl;
    private TextView introductionTv;
    private LinearLayout bottomMenuLl;
    private TextView saveGiftTv;

    /**
     * Reference to the activity for use inside anonymous listeners, where this would mean the
     * listener object.
     */
    private UserInfoMActivity mActivity = this;
    private CommonUtil mCommonUtil;
    private ReportPopWindow mPopWindow;
    /**
     * Logged-in user's id, read from shared preferences and possibly null. It is compared with
     * userId throughout to switch between own-profile and other-profile behaviour.
     */
    private String currentUserId;
    /**
     * Id of the profile being shown, taken from the launching intent. It is sent as the userid
     * parameter of the profile, gift and date requests.
     */
    private String userId;
    /**
     * Distance to the shown user, as a string from the intent. setUserInfoDatas parses it to a
     * double, and a missing or empty value counts as zero distance.
     */
    private String dist;//距离

    /**
     * Created in initDatas and filled through appendToList by the date plan response.
     */
    private DateAdapter mAdapter = null;//约会列表
    /**
     * Name of the launching screen. When it is "MyMaleActivity" the distance and last-login line
     * stays hidden; the empty default never matches.
     */
    private String rqeTag = "";//请求源标记

    /**
     * Handler that defers the stock-gift request until the profile response has been stored.
     * sendEmptyMessage queues the message, so handleMessage runs after the current response
     * callback, including setUserInfoDatas, has finished.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the profile-success code is acted on; any other message reaches just the base
            // implementation.
            if (msg.what == GET_USERINFO_SUCCESS) {
                // 请求用户的礼物列表
                loadingStockGifts();
            }
        }
    };

    /**
     * Profile of the shown user. It stays null until loadingUserInfo succeeds, which is why the
     * chat, video and voice click branches check it first.
     */
    private UserInfoBean mUserInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in findViews come from this layout.
        setContentView(R.layout.my_userinfo_m);
        // CommonUtil instance that doReportUser uses for its progress dialog.
        mCommonUtil = CommonUtil.getInstance(mActivity);
    }

    @Override
    protected void findViews() {
        // Binds every view field used later; initDatas, setListeners and the response handlers use
        // these fields without null checks.
        super.findViews();

        transTitleBarRl = (RelativeLayout) findViewById(R.id.rl_trans_title_bar);
        titleTv = (TextView) findViewById(R.id.tv_title);
        mScrollView = (ObservableScrollView) findViewById(R.id.observableScrollView);
        topBgIv = (ImageView) findViewById(R.id.iv_top_bg);
        videoPlayIbtn = (ImageButton) findViewById(R.id.ibtn_video_play);
        headIv = (CircleImageView) findViewById(R.id.iv_head);
        vipIv = (ImageView) findViewById(R.id.iv_vip);
        distanceTimeTv = (TextView) findViewById(R.id.tv_distance_time);
        stockGiftsViewPager = (ViewPager) findViewById(R.id.stock_gifts_viewpager);
        stockGiftTv = (TextView) findViewById(R.id.tv_stock_gift);
        sendGiftsLl = (LinearLayout) findViewById(R.id.ll_send_gifts);
        sendGiftsViewPager = (ViewPager) findViewById(R.id.send_gifts_viewpager);
        picturesLl = (LinearLayout) findViewById(R.id.ll_pictures);
        picturesCountTv = (TextView) findViewById(R.id.tv_picture_count);
        pictureGallery = (LinearLayout) findViewById(R.id.ll_picture_gallery);
        datesLl = (LinearLayout) findViewById(R.id.ll_dates);
        datePlanNumTv = (TextView) findViewById(R.id.tv_date_plan_num);
        datePlansSlv = (ScrollListView) findViewById(R.id.slv_date_plans);
        basicInfoTv = (TextView) findViewById(R.id.tv_basic_info);
        addressTv = (TextView) findViewById(R.id.tv_address);
        registeredTimeTv = (TextView) findViewById(R.id.tv_registered_time);
        voiceLayoutLl = (LinearLayout) findViewById(R.id.ll_voice_layout);
        voicePlayIbtn = (ImageButton) findViewById(R.id.ibtn_voice_play);
        voiceTimeTv = (TextView) findViewById(R.id.tv_voice_time);
        introductionLl = (LinearLayout) findViewById(R.id.ll_introduction);
        introductionTv = (TextView) findViewById(R.id.tv_introduction);
        bottomMenuLl = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        saveGiftTv = (TextView) findViewById(R.id.tv_save_gift);
    }

    @Override
    protected void initDatas() {
        // Reads the ids, decides whether the bottom menu shows and starts the loading requests. It
        // relies on the view fields bound in findViews.
        super.initDatas();

        isCountPage = true;

        // Taken from a dimension resource, so the fade distance matches the header height on every
        // screen density.
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.userinfo_top_height);

        // 把焦点设置在标题栏上，不让界面显示键盘
        transTitleBarRl.setFocusable(true);
        // Giving the title bar focus in touch mode keeps focus off input fields, so the soft
        // keyboard does not open when the screen appears.
        transTitleBarRl.setFocusableInTouchMode(true);
        transTitleBarRl.requestFocus();

        // 获取当前用户的ID
        currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);

        // Reads the launch extras. Each of userId, dist and rqeTag is copied only if present;
        // otherwise userId and dist stay null and rqeTag stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("userId")) {
            userId = bundle.getString("userId");
        }
        if (bundle.containsKey("dist")) {
            dist = bundle.getString("dist");
        }
        if (bundle.containsKey("rqeTag")) {
            rqeTag = bundle.getString("rqeTag");
        }

        // On this screen the bottom-menu gift button always shows the ask-for-gift label.
        saveGiftTv.setText(R.string.userinfo_ask_gift);

        // On your own profile the bottom menu with the gift and chat buttons is hidden. For anyone
        // else the menu is shown, the title bar action button gets the more background, and a
        // ReportPopWindow is built with both ids.
        if (StringUtils.equals(userId, currentUserId)) {
            // 是个人主页，隐藏底部菜单栏
            bottomMenuLl.setVisibility(View.GONE);
        } else {
            // 不是个人主页，显示底部菜单栏
            bottomMenuLl.setVisibility(View.VISIBLE);

            // 显示更多菜单按钮
            setActionIbtnBg(R.drawable.btn_more_bg);

            // 初始化弹出窗口对象
            mPopWindow = new ReportPopWindow(this, currentUserId, userId);
        }

        /** 第一步：请求用户信息 */
        loadingUserInfo();

        /** 第二步：请求用户送出的礼物列表 */
        loadingSendGifts();

        /** 第三步：请求用户的约会计划列表 */
        loadingDatePlans();

        // 加载约会列表数据
        mAdapter = new DateAdapter(mActivity);
        // The profile, sent-gift and date requests above are only queued. Volley delivers their
        // responses later on the main thread, so the adapter is attached before loadingDatePlans
        // can append to it.
        datePlansSlv.setAdapter(mAdapter);

        // The visit is counted only when someone views another user's page, never their own.
        if (!StringUtils.equals(currentUserId, userId)) {
            countSeeHomePageNum();
        }
    }

    @Override
    protected void setListeners() {
        // Wires the title bar, scroll, video, date, voice, gift and chat handlers to the views
        // bound in findViews.
        super.setListeners();
        doReturn();

        // The title bar action button opens the report dialog in onClick.
        findViewById(R.id.ibtn_action).setOnClickListener(this);

        // Scroll callbacks drive the title bar fade and the header parallax in onScrollChanged.
        mScrollView.setScrollViewCallbacks(this);

        videoPlayIbtn.setOnClickListener(this);

        datePlanNumTv.setOnClickListener(this);
        datePlansSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the logged-in id from preferences at click time, into a local that
                // shadows the field.
                String currentUserId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
                // The item comes from the adapter bound in initDatas; its actid identifies the
                // date on the detail page.
                DateBean dateBean = (DateBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(mActivity, DateDetailActivity.class);
                LogUtils.d(mActivity, "约会的Id=" + dateBean.actid);
                intent.putExtra("dateId", dateBean.actid);//dateId是约会的Id

                // For the viewer's own dates the detail page receives the viewer's id; for another
                // user's dates it receives an empty userId extra.
                if (StringUtils.equals(userId, currentUserId)) {
                    // 查看的是自己的约会时，把自己的Id传给约会详情页面
                    intent.putExtra("userId", currentUserId);//userId是用户的Id
                } else {
                    intent.putExtra("userId", "");//userId是用户的Id
                }
                startActivity(intent);
            }
        });

        voicePlayIbtn.setOnClickListener(this);

        findViewById(R.id.ll_save_gift).setOnClickListener(this);
        findViewById(R.id.ll_chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. The video, chat and voice branches do nothing until the
        // profile has loaded, while the date list and report branches need only userId.
        switch (v.getId()) {
            case R.id.ibtn_action://弹出更多菜单
                // Two-option dialog: the first option files a report through doReportUser, the
                // second only closes the dialog.
                final ReportDialog reportDialog = ReportDialog.newInstance("操作", "举报他（她）", "取消");
                reportDialog.show(getFragmentManager(), TAG);

                reportDialog.setOp1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 举报用户
                        doReportUser();
                        reportDialog.dismiss();
                    }
                });

                reportDialog.setOp2istener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportDialog.dismiss();
                    }
                });
                break;

            case R.id.ll_save_gift://索要保障礼物

                // Opens the ask-for-gift flow with the current profile bean, which is null until
                // the profile request has succeeded.
                AskForGiftDialog.newInstance("索要保障礼流程", false, mUserInfoBean, null).show(getSupportFragmentManager(), TAG);

                break;

            case R.id.ll_chat:
                // Chat needs the loaded profile because the conversation is opened with its userid
                // and nickname.
                if (mUserInfoBean != null) {
                    checkAndSendMessage();
                }
                break;

            case R.id.ibtn_video_play://播放视频
                if (mUserInfoBean == null) {
                    break;
                }

                String videoUrl = mUserInfoBean.videourl;
                // The viewer's own membership type id, read from the stored login profile; it
                // gates viewing other users' videos.
                String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;

                // The viewer's own video plays directly when a URL is present. For other users,
                // typeid "3" gets a dialog offering PerfectInfoWActivity instead of playback, and
                // any other type plays the video if the URL is non-empty.
                if (StringUtils.equals(userId, currentUserId)) {
                    // 点击的是自己的视频，则直接播放视频。
                    if (!StringUtils.isEmpty(videoUrl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("videoUrl", videoUrl);
                        startActivity(VideoPlayActivity.class, bundle);
                    }

                } else {
                    // 点击的是其他用户的视频，则需要判断当前用户的vip等级
                    if (StringUtils.equals("3", currentUserTypeID)) {
                        final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示", "您目前为非正式会员，完善资料后成为正式会员，才能看他人更多信息。", "取消",
                                "完善资料");

                        commonDialog4.show(getSupportFragmentManager(), TAG);

                        commonDialog4.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到完善资料界面。
                                startActivity(PerfectInfoWActivity.class);
                                commonDialog4.dismiss();
                            }
                        });

                        commonDialog4.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog4.dismiss();
                            }
                        });

                    } else {
                        if (!StringUtils.isEmpty(videoUrl)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("videoUrl", videoUrl);
                            startActivity(VideoPlayActivity.class, bundle);
                        }
                    }

                }
                break;

            case R.id.tv_date_plan_num://约会列表页面
                // The date count label opens the full date list for the same userId.
                Bundle dateBundle = new Bundle();
                dateBundle.putString("userId", userId);
                startActivity(DateListActivity.class, dateBundle);
                break;

            /**
             * 播放声音
             */
            case R.id.ibtn_voice_play:
                if (mUserInfoBean == null) {
                    break;
                }
                // isPlay toggles playback. On start it becomes true only if startPlay left a
                // player object, which means setDataSource did not throw. The sound itself begins
                // later, when the player is prepared.
                if (isPlay) {
                    stopPlay();
                    // The icon is reset right away on stop, because stopPlay cancels the countdown
                    // whose onFinish would otherwise reset it.
                    voicePlayIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
                    isPlay = false;
                } else {
                    startPlay();
                    if (mMediaPlayer != null) {
                        voicePlayIbtn.setBackgroundResource(R.drawable.voice_play_ic);
                        isPlay = true;
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 举报用户
     */
    private void doReportUser() {

        // Sends a report from the viewer against the shown user, with type "0" and an empty
        // reason, date id and image id. A progress dialog stays up until the server answers.
        mCommonUtil.showProgressDialog(null, "0");

        String url = AppRequest.getAbsoluteUrl("userReport");
        Map<String, String> params = new HashMap<String, String>();
        params.put("fromuserid", currentUserId);
        params.put("touserid", userId);
        params.put("reason", "");
        params.put("type", "0");
        params.put("activityid", "");
        params.put("userimageid", "");

        MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(mActivity, "举报用户" + response);
                mCommonUtil.dismissProgress();
                // An absent or empty JSON body counts as a bad response, and the method returns
                // before reading the status.
                if (response == null || response.length() == 0) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                    return;
                }
                String status = response.optString("status");
                // Status "1" means success. Otherwise the server's describe text is shown, or a
                // default failure message if that text is empty.
                if (StringUtils.equals(status, "1")) {// 举报用户成功
                    ToastUtils.shortToast(mActivity, "举报用户成功！");
                } else {
                    String failDescribe = response.optString("describe");
                    ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "举报用户失败！" : failDescribe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCommonUtil.dismissProgress();
                if (mActivity instanceof BaseActivity) {
                    mActivity.showError(error);
                }
            }
        });
        AppRequest.request(mActivity, request);
    }

    /**
     * 请求用户详细信息
     */
    private void loadingUserInfo() {
        // Posts userid and searchtype to the userInfo endpoint. On status "1" with a non-null obj,
        // the bean is stored, the stock-gift request is queued through mHandler and the views are
        // filled; otherwise a toast shows why loading failed.
        showProgressDialog(this, null, "1");

        String url = AppRequest.getAbsoluteUrl("userInfo");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(mActivity, "用户详情：" + response);
                dismissProgress();
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                    return;
                }
                // The anonymous TypeToken subclass captures the full generic type
                // ResponseBean<UserInfoBean>, so Gson can build the nested object.
                Type type = new TypeToken<ResponseBean<UserInfoBean>>() {
                }.getType();
                ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);
                if (StringUtils.equals(responseBean.getStatus(), "1")) {
                    UserInfoBean userInfoBean = responseBean.getObj();
                    if (userInfoBean == null) {
                        ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                        return;
                    }
                    /**
                     * 用户信息请求成功后，再请求用户的库存礼物列表
                     */
                    mUserInfoBean = userInfoBean;
                    // The bean is stored before the message is posted, so the stock pages can
                    // receive it once the handler starts the stock-gift request.
                    mHandler.sendEmptyMessage(GET_USERINFO_SUCCESS);

                    setUserInfoDatas();

                } else {// 请求失败时
                    String failDescribe = responseBean.getDescribe();
                    ToastUtils.shortToast(mActivity,
                            StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        }) {
            // Volley calls getParams when it builds the POST body. searchtype is "P" when the
            // shown user is the viewer and "O" otherwise.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                // 查看对象与当前用户的编号相同，P|O 本人|他人
                if (StringUtils.equals(userId, currentUserId)) {
                    params.put("searchtype", "P");
                } else {
                    params.put("searchtype", "O");
                }
                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }

    /**
     * 设置用户信息的数据
     */
    private void setUserInfoDatas() {
        // Fills every profile section from mUserInfoBean. It reads the bean without a null check,
        // so it runs only after the bean is set.
        titleTv.setText(mUserInfoBean.nickname);

        String videoStatus = mUserInfoBean.videostatus;
        // Video status empty or "0" hides the play button, "1" shows it, and any other value shows
        // it only on the viewer's own page. INVISIBLE keeps the button's space in the layout.
        if (StringUtils.isEmpty(videoStatus) || StringUtils.equals("0", videoStatus)) {
            // 视频状态--0：没有视频，不显示播放按钮
            videoPlayIbtn.setVisibility(View.INVISIBLE);
        } else if (StringUtils.equals("1", videoStatus)) {
            // 视频状态--1：审核通过，显示播放按钮
            videoPlayIbtn.setVisibility(View.VISIBLE);
        } else {
            // 其他视频状态
            if (StringUtils.equals(currentUserId, userId)) {
                // 查看的是自己的个人信息，显示播放按钮
                videoPlayIbtn.setVisibility(View.VISIBLE);
            } else {
                // 查看其他用户的个人信息，不显示播放按钮
                videoPlayIbtn.setVisibility(View.INVISIBLE);
            }
        }

        // 显示头像
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.imageview_108);
        String avatarStatus = mUserInfoBean.headiconstatus;
        // Requests an avatar image sized to the 108 dimension in both width and height.
        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mUserInfoBean.headicon, avatarSize, avatarSize);
        LogUtils.d(mActivity, "头像地址：" + avatarUrl);
        // Avatar status empty or "2" loads the image only on the viewer's own page, so other
        // viewers never get the picture loaded. Any other status loads it for everyone, with
        // def_avatar as the placeholder and failure image.
        if (StringUtils.isEmpty(avatarStatus) || StringUtils.equals("2", avatarStatus)) {
            // 头像状态为空或为2时，只有查看自己的信息才显示头像
            if (StringUtils.equals(currentUserId, userId)) {
                ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, headIv, R.drawable.def_avatar,
                        R.drawable.def_avatar, R.drawable.def_avatar);
            }
        } else {
            ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, headIv, R.drawable.def_avatar,
                    R.drawable.def_avatar, R.drawable.def_avatar);
        }

        // 显示VIP图标
        String userTypeID = mUserInfoBean.typeid;
        // Type ids "5" to "8" each pick their own VIP badge drawable; every other id hides the
        // badge with GONE.
        if (StringUtils.equals("5", userTypeID)) {
            vipIv.setImageResource(R.drawable.vip_m_tt);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("6", userTypeID)) {
            vipIv.setImageResource(R.drawable.vip_m_mi);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("7", userTypeID)) {
            vipIv.setImageResource(R.drawable.vip_m_tm);
            vipIv.setVisibility(View.VISIBLE);
        } else if (StringUtils.equals("8", userTypeID)) {
            vipIv.setImageResource(R.drawable.vip_m_hm);
            vipIv.setVisibility(View.VISIBLE);
        } else {
            vipIv.setVisibility(View.GONE);
        }

        // 距离和登录时间
        /**
         * 显示不为0的距离和登录时间，两者都不为0时用“ | ”分隔
         */
        if (!StringUtils.equals("MyMaleActivity", rqeTag)) {//不是从MyMaleActivity进来时，才显示该距离时间
            // Builds the distance and last-login line. Both parts are joined with " | " when both
            // are non-zero, and only one is shown when the other is zero. Example: dist "0" with a
            // non-zero login time shows only the formatted time; if both are zero the text is
            // empty but the view is still made visible.
            long lastLoginTime = mUserInfoBean.logintimesatmp;//登录时间
            StringBuffer distanceTime = new StringBuffer();
            double distance = 0;
            if (!StringUtils.isEmpty(dist)) {
                distance = Double.parseDouble(dist);
            }
            if (distance != 0 && lastLoginTime != 0) {
                distanceTime.append(StringUtils.formatDistance(distance)).append(" | ")
                        .append(DateTimeUtils.formatDateStrDescMill(mUserInfoBean.logintimesatmp));
            } else if (distance != 0) {
                distanceTime.append(StringUtils.formatDistance(distance));
            } else if (lastLoginTime != 0) {
                distanceTime.append(DateTimeUtils.formatDateStrDescMill(mUserInfoBean.logintimesatmp));
            }
            distanceTimeTv.setText(distanceTime);
            distanceTimeTv.setVisibility(View.VISIBLE);
        }

        // 显示图片长廊
        String picturesCount = mUserInfoBean.imagesnum;
        // An empty image count hides the whole photo section. Otherwise the count fills the label
        // and setGalleryImages adds one thumbnail per URL.
        if (StringUtils.isEmpty(picturesCount)) {
            picturesLl.setVisibility(View.GONE);
        } else {
            picturesCountTv.setText(String.format(getString(R.string.userinfo_picture_count), picturesCount));
            setGalleryImages(mUserInfoBean);
            picturesLl.setVisibility(View.VISIBLE);
        }

        // 显示约会
        String datePlanNum = mUserInfoBean.actpassnum;// 通过审核的约会数目
        // Puts the approved date count from actpassnum in the date header, whatever its value.
        datePlanNumTv.setText(String.format(getResources().getString(R.string.userinfo_date_plan), datePlanNum));

        // 显示基本信息
        String age = mUserInfoBean.age;
        // A missing age, height or weight is shown as 0 rather than left out.
        String height = mUserInfoBean.height;
        String weight = mUserInfoBean.weight;
        String education = mUserInfoBean.education;
        StringBuffer basicInfoSb = new StringBuffer();
        // Example: age "25", empty height, weight "60" and empty education give "25岁", "0cm" and
        // "60kg", each followed by two tabs.
        basicInfoSb.append(StringUtils.isEmpty(age) ? "0" : age).append("岁").append("\t\t");
        basicInfoSb.append(StringUtils.isEmpty(height) ? "0" : height).append("cm\t\t");
        basicInfoSb.append(StringUtils.isEmpty(weight) ? "0" : weight).append("kg\t\t");
        if (!StringUtils.isEmpty(education)) {
            basicInfoSb.append(education);
        }
        basicInfoTv.setText(basicInfoSb);

        // 显示地址
        StringBuffer address = new StringBuffer();
        // The label is wrapped in a grey font tag, and Html.fromHtml turns it into styled text;
        // the address value follows in the default colour.
        address.append("<font color='#888888'>").append("常住地：").append("</font>");
        address.append(mUserInfoBean.addressname);
        addressTv.setText(Html.fromHtml(address.toString()));

        // 显示注册时间
        StringBuffer registeredTime = new StringBuffer();
        registeredTime.append("<font color='#888888'>").append("注册时间：").append("</font>");
        // The registration timestamp is formatted as year-month-day.
        registeredTime.append(DateTimeUtils.getStringByFormat(mUserInfoBean.createtimesatmp, "yyyy-MM-dd"));
        registeredTimeTv.setText(Html.fromHtml(registeredTime.toString()));

        // 显示个人语音
        /**
         * 若是自己的，则有语音时始终显示
         * 若是别人的，则只有当语音审核通过时才显示
         */
        String voiceStatus = mUserInfoBean.voicestatus;
        // Voice status follows the same rule as video: empty or "0" hides the voice layout, "1"
        // shows it, and other values show it only on the viewer's own page. Whenever the layout is
        // shown, a countdown timer is created from minute. Example: minute "15" gives a 15000 ms
        // timer that ticks each second and a label of 15'.
        if (StringUtils.isEmpty(voiceStatus) || StringUtils.equals("0", voiceStatus)) {
            // 语音状态--0：没有语音，不显示语音播放布局
            voiceLayoutLl.setVisibility(View.GONE);
        } else if (StringUtils.equals("1", voiceStatus)) {
            // 语音状态--1：审核通过，显示播放按钮
            mPlayCountDownTimer = new PlayCountDownTimer(Integer.parseInt(mUserInfoBean.minute) * 1000L, 1000L);
            voiceLayoutLl.setVisibility(View.VISIBLE);
            voiceTimeTv.setText(mUserInfoBean.minute + "'");
        } else {
            // 其他语音状态
            if (StringUtils.equals(currentUserId, userId)) {
                // 查看的是自己的个人信息，显示播放按钮
                mPlayCountDownTimer = new PlayCountDownTimer(Integer.parseInt(mUserInfoBean.minute) * 1000L, 1000L);
                voiceLayoutLl.setVisibility(View.VISIBLE);
                voiceTimeTv.setText(mUserInfoBean.minute + "'");
            } else {
                // 查看其他用户的个人信息，不显示播放按钮
                voiceLayoutLl.setVisibility(View.GONE);
            }
        }

        // 显示个人宣言
        String introduction = mUserInfoBean.introduce;
        // The introduction block appears only when introduce is non-empty.
        if (StringUtils.isEmpty(introduction)) {
            introductionLl.setVisibility(View.GONE);
        } else {
            introductionTv.setText(mUserInfoBean.introduce);
            introductionLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置个人相册
     */
    @SuppressLint("InflateParams")
    private void setGalleryImages(UserInfoBean userInfoBean) {
        // Builds one list of photo entries, public ones first and then private ones. Each entry is
        // a map with imgUrl, isOpenAlbum and imageDesc, and a position in this list is what the
        // full-screen viewer receives. Thumbnails are inflated into pictureGallery in the same
        // order.
        String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // isvirtual, or an empty string when it is empty, is stored as imageDesc in every entry;
        // isvirtual is also passed when building each thumbnail URL.
        String imageDesc = StringUtils.isEmpty(userInfoBean.isvirtual) ? "" : userInfoBean.isvirtual;

        // 公开的照片地址，以逗号分隔
        String openImgUrl = userInfoBean.openimgurl;
        if (!StringUtils.isEmpty(openImgUrl)) {
            // Both URL fields are comma-separated lists, and each part becomes its own entry.
            // Example: "a,b" in openimgurl and "c" in unopenimgurl give three entries, with
            // positions 0 and 1 public and 2 private.
            String[] openImgUrlArray = StringUtils.split(openImgUrl, ",");
            for (int i = 0; i < openImgUrlArray.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("imgUrl", openImgUrlArray[i]);
                map.put("isOpenAlbum", true);
                map.put("imageDesc", imageDesc);
                list.add(map);
            }
        }

        // 非公开的照片地址，以逗号分隔
        String privateImgUrl = userInfoBean.unopenimgurl;
        if (!StringUtils.isEmpty(privateImgUrl)) {
            String[] privateImgUrlArray = StringUtils.split(privateImgUrl, ",");
            for (int i = 0; i < privateImgUrlArray.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("imgUrl", privateImgUrlArray[i]);
                map.put("isOpenAlbum", false);
                map.put("imageDesc", imageDesc);
                list.add(map);
            }
        }

        // 图片宽高
        int pictureSize = getResources().getDimensionPixelSize(R.dimen.imageview_80);
        // Every thumbnail uses one square size, taken from the 80 dimension.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pictureSize, pictureSize);

        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            // The item is inflated without a parent, so its root layout params are not applied;
            // the image gets explicit params instead.
            View rootView = LayoutInflater.from(mActivity).inflate(R.layout.my_userinfo_album_item, null);
            BlurImageView blurImageView = (BlurImageView) rootView.findViewById(R.id.blurImageView);
            blurImageView.setLayoutParams(params);

            final boolean isOpenAlbum = (Boolean) list.get(i).get("isOpenAlbum");
            // Public photos, and every photo on the viewer's own page, are shown sharp. Private
            // photos on other users' pages are blurred unless the viewer's typeid compares greater
            // than "4" as a string. For single-character ids this means "5" to "9" see them
            // unblurred.
            if (isOpenAlbum) {
                blurImageView.setIsBlurImage(false);
            } else {
                if (StringUtils.equals(currentUserId, userId)) {
                    // 查看的是自己的个人信息，则直接显示照片
                    blurImageView.setIsBlurImage(false);
                } else {
                    // 查看其他用户的个人信息，则需要判断当前用户的vip等级，
                    if (currentUserTypeID.compareTo("4") > 0) {
                        // vip等级高于4时，不模糊照片
                        blurImageView.setIsBlurImage(false);
                    } else {
                        blurImageView.setIsBlurImage(true);
                    }
                }
            }

            // Builds the sized thumbnail URL from isvirtual and the entry's raw URL.
            String pictureUrl = MediaFilesUtil.getNetworkImageUrl(userInfoBean.isvirtual, list.get(i).get("imgUrl")
                    .toString(), pictureSize, pictureSize);

            blurImageView.setImageOptions(false, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
            blurImageView.setImgUrl(pictureUrl);
            // Rows are appended, so the gallery shows thumbnails in list order.
            pictureGallery.addView(rootView);
            // A tap passes this thumbnail's index in the combined list, the whole list and the
            // thumbnail's public flag to showImages.
            blurImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpenAlbum) {
                        showImages(position, list, true);
                    } else {
                        showImages(position, list, false);
                    }
                }
            });
        }
    }

    // 显示照片
    private void showImages(int position, List<Map<String, Object>> list, boolean isOpenAlbum) {
        // Opens ShowImageActivity at the tapped position with the full list. The viewer's own
        // private photos open with isMyself true. Other users' private photos open only for viewer
        // typeid "9", while any other type gets an upgrade dialog. Public photos always open and
        // send no isMyself flag.
        String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
        if (!isOpenAlbum) {
            // 非公开的
            if (StringUtils.equals(currentUserId, userId)) {
                // 查看的是自己的个人信息，则直接显示照片
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                // The list is an ArrayList of HashMaps holding strings and booleans, so it can
                // travel as a Serializable extra.
                bundle.putSerializable("imgUrlList", (Serializable) list);
                bundle.putBoolean("isMyself", true);
                startActivity(ShowImageActivity.class, bundle);
            } else {
                // 查看其他用户的个人信息，则需要判断当前用户的vip等级，
                if (!StringUtils.equals("9", currentUserTypeID)) {
                    // 只有等级为9的用户才能查看非公开照片
                    final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示", "该用户照片只限付费用户查看，您当前等级不够。", "取消", "立即升级");
                    // Confirming goes to UpgradeWActivity; either button closes the dialog.
                    commonDialog4.show(getSupportFragmentManager(), TAG);
                    commonDialog4.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 跳转到“升级”页面。
                            startActivity(UpgradeWActivity.class);
                            commonDialog4.dismiss();
                        }
                    });
                    commonDialog4.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog4.dismiss();
                        }
                    });
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putSerializable("imgUrlList", (Serializable) list);
                    bundle.putBoolean("isMyself", false);
                    startActivity(ShowImageActivity.class, bundle);
                }
            }
        } else {
            // 公开的
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putSerializable("imgUrlList", (Serializable) list);
            startActivity(ShowImageActivity.class, bundle);
        }
    }

    /**
     * 请求用户的约会列表
     */
    private void loadingDatePlans() {
        // Asks getUserActList for the first page of the shown user's dates, two per page, with
        // flag "V". No progress dialog is shown for this request.
        String url = AppRequest.getAbsoluteUrl("getUserActList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(mActivity, "约会计划：" + response);
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                    return;
                }
                Type type = new TypeToken<ResponseBean<DateBean>>() {
                }.getType();
                ResponseBean<DateBean> responseBean = GsonUtils.jsonToObject(response, type);
                if (StringUtils.equals("1", responseBean.getStatus())) {

                    List<DateBean> list = responseBean.getObjlist();
                    // A null or empty objlist hides the whole date section.
                    if (list == null || list.isEmpty()) {
                        datesLl.setVisibility(View.GONE);
                    } else {
                        datesLl.setVisibility(View.VISIBLE);
                        // Items are appended rather than replacing the list, so each successful
                        // response adds to the adapter's contents.
                        mAdapter.appendToList(list);
                    }

                } else {// 请求失败时
                    String failDescribe = responseBean.getDescribe();
                    ToastUtils.shortToast(mActivity,
                            StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("page", "1");
                params.put("pageSize", "2");
                params.put("flag", "V");

                return params;
            }
        };
        AppRequest.request(mActivity, stringRequest);
    }

    /**
     * 请求用户的送出礼物列表
     */
    private void loadingSendGifts() {
        // Requests the first page of gifts the shown user gave, eight per page, with isgive and
        // querytype both "1". The reported objcount decides the pager: zero or less hides the
        // section, and a positive count builds a SendGiftPagerAdapter.
        showProgressDialog(this, null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserGiveGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(mActivity, "送出的礼物：" + response);
                dismissProgress();

                Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {
                }.getType();
                ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                // A response that Gson cannot turn into a bean falls to the failure branch, which
                // then shows the default message.
                if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                    String listSize = responseBean.getObjcount();
                    // objcount arrives as a string and is parsed to an int to decide whether the
                    // section shows.
                    if (Integer.parseInt(listSize) <= 0) {
                        sendGiftsLl.setVisibility(View.GONE);
                    } else {
                        // 加载用户送出的礼物列表数据
                        SendGiftPagerAdapter adapter = new SendGiftPagerAdapter(getSupportFragmentManager(),
                                Integer.parseInt(listSize));
                        // The adapter's page count comes from the reported total, and each page is
                        // a UGMSendFragment the adapter creates.
                        sendGiftsViewPager.setAdapter(adapter);
                        sendGiftsLl.setVisibility(View.VISIBLE);
                    }
                } else {// 请求失败时
                    String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
                    ToastUtils.shortToast(mActivity,
                            StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("page", "1");
                params.put("pageSize", "8");
                params.put("isgive", "1");
                params.put("querytype", "1");

                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }

    /**
     * 请求用户的库存礼物列表
     */
    private void loadingStockGifts() {
        // Runs only from mHandler, after the profile is stored, and asks for the first page of the
        // shown user's stored gifts, eight per page.
        showProgressDialog(this, null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserStoreGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(mActivity, "库存的礼物：" + response);
                dismissProgress();

                Type type = new TypeToken<ResponseBean<StockGiftBean>>() {
                }.getType();
                ResponseBean<StockGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                    String listSize = responseBean.getObjcount();
                    // The empty-state text and the pager are switched as a pair. After a
                    // successful response exactly one of them is visible: the text for a count of
                    // zero or less, the pager otherwise.
                    if (Integer.parseInt(listSize) <= 0) {
                        stockGiftsViewPager.setVisibility(View.GONE);
                        stockGiftTv.setVisibility(View.VISIBLE);
                    } else {
                        // 加载用户库存礼物列表数据
                        StockGiftPagerAdapter adapter = new StockGiftPagerAdapter(getSupportFragmentManager(),
                                Integer.parseInt(listSize));
                        stockGiftsViewPager.setAdapter(adapter);
                        stockGiftsViewPager.setVisibility(View.VISIBLE);
                        stockGiftTv.setVisibility(View.GONE);
                    }
                } else {// 请求失败时
                    String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
                    ToastUtils.shortToast(mActivity,
                            StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("page", "1");
                params.put("pageSize", "8");

                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }

    /**
     * 统计用户的主页被浏览次数
     */
    private void countSeeHomePageNum() {
        // Posts the viewer and viewed ids to the preview endpoint so the visit is counted. The
        // response is only logged, and errors go through showError.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fromuserid", currentUserId);
        params.put("touserid", userId);

        String url = AppRequest.getAbsoluteUrl("preview");
        MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(mActivity, "统计用户主页被浏览次数：" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        });
        AppRequest.request(this, request);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After the base class restores view state, the scroll position may be non-zero. The title
        // bar colour and header offset are therefore recomputed from it, instead of waiting for
        // the next scroll.
        super.onRestoreInstanceState(savedInstanceState);
        // 恢复状态后按当前滚动位置重新设置标题栏
        onScrollChanged(mScrollView.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = getResources().getColor(R.color.white);
        int textColor = getResources().getColor(R.color.text_black_33);
        // Opacity grows linearly with scroll and is capped at 1. Example: with a 600 px header,
        // scrollY 300 gives alpha 0.5, and any scroll from 600 up gives 1.
        float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight);
        // The bar background goes from transparent to opaque white as alpha rises.
        transTitleBarRl.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
        // Integer division moves the header at half the scroll speed; scrollY 301 shifts it by 150
        // px, which produces the parallax effect.
        ViewHelper.setTranslationY(topBgIv, scrollY / 2);
        // 每次滚动时重新设置背景图的位置，使背景图随着滚动
        titleTv.setTextColor(ScrollUtils.mixColors(baseColor, textColor, alpha));
    }

    /**
     * Required by ObservableScrollViewCallbacks; the screen reacts only to scroll offsets, not to
     * touch events.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Also required by the callback interface and left empty for the same reason.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    // ///////////////////////////// 以下代码是播放语音 ///////////////////////
    private MediaPlayer mMediaPlayer;

    /**
     * Countdown for the voice label. setUserInfoDatas creates it only when the voice layout is
     * shown, and it stays null otherwise, so start and cancel calls check it first.
     */
    private PlayCountDownTimer mPlayCountDownTimer;
    /**
     * True while a clip is playing or being prepared. It is cleared on stop, on error and when the
     * countdown finishes.
     */
    private boolean isPlay = false;// 语音是否播放

    /**
     * Counts down the clip length shown in voiceTimeTv. When it runs out it stops the player and
     * restores the idle icon and the full length, so this timer, not the player's own completion,
     * ends playback.
     */
    class PlayCountDownTimer extends CountDownTimer {

        public PlayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds remaining, rounded down: 14500 ms shows 14'.
            voiceTimeTv.setText(millisUntilFinished / 1000 + "'");
        }

        @Override
        public void onFinish() {
            voicePlayIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
            voiceTimeTv.setText(mUserInfoBean.minute + "'");
            stopPlay();
            isPlay = false;
        }

    }

    /**
     * 开始播放语音
     */
    private void startPlay() {
        // Makes a new player for each start. prepareAsync loads the audio URL in the background,
        // and onPrepared then starts both the sound and the countdown, so the label follows real
        // playback. If setDataSource throws, the player is released and the field set to null,
        // which the voice click handler treats as a failed start.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(MediaFilesUtil.getAudioUrl(mUserInfoBean.voicepath));
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (mPlayCountDownTimer != null) {
                        mPlayCountDownTimer.start();
                    }
                }
            });
            // On a playback error the icon, label, player and timer are reset and isPlay is
            // cleared. Returning true marks the error as handled, so MediaPlayer does not go on to
            // call a completion listener.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    voicePlayIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
                    voiceTimeTv.setText(mUserInfoBean.minute + "'");
                    mp.release();
                    mMediaPlayer = null;
                    if (mPlayCountDownTimer != null) {
                        mPlayCountDownTimer.cancel();
                    }
                    isPlay = false;
                    return true;
                }
            });
            // Returns at once; playback begins in the onPrepared callback above.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 停止播放语音
     */
    private void stopPlay() {
        // Stops and releases the current player and cancels the countdown. When the player field
        // is null the player steps are skipped, so it can be called while idle.
        if (mMediaPlayer != null) {
            try {
                // stop throws IllegalStateException on a player that is not yet prepared, for
                // example while prepareAsync is still running. The exception is printed and
                // release still runs.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mPlayCountDownTimer != null) {
            mPlayCountDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player and cancels the timer when the screen is destroyed, so the audio
        // does not outlive the activity.
        stopPlay();
    }

    /**
     * 跳转到融云聊天
     */
    private void checkAndSendMessage() {
        // 判断当前用户的vip等级，决定能否发送私信
        String currentUserTypeID = SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid;
        // Chat rules by viewer typeid: "3" gets the complete-profile dialog, "4" asks the server
        // for the remaining message quota through getSendMessageNum, and every other type opens
        // the private chat at once.
        if (StringUtils.equals("3", currentUserTypeID)) {
            final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示", "您目前为非正式会员，完善资料后成为正式会员，才能发送私信。", "取消",
                    "完善资料");
            commonDialog4.show(getSupportFragmentManager(), TAG);
            commonDialog4.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到完善资料界面。
                    startActivity(PerfectInfoWActivity.class);
                    commonDialog4.dismiss();
                }
            });
            commonDialog4.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog4.dismiss();
                }
            });
        } else if (StringUtils.equals("4", currentUserTypeID)) {
            // 等级为4时，判断剩余发送消息的数量，只有当剩余数量大于0时才能发消息
            getSendMessageNum();
        } else {
            // Opens the RongIM private conversation with the shown user. It then limits the
            // extension panel of private conversations to the image and camera providers.
            RongIM.getInstance().startPrivateChat(this, mUserInfoBean.userid, mUserInfoBean.nickname);

            InputProvider.ExtendProvider provider[] = {new ImageInputProvider(RongContext.getInstance()),
                    new CameraInputProvider(RongContext.getInstance())};
            RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        }
    }

    /**
     * 获取剩余发送消息的数量
     */
    private void getSendMessageNum() {
        // Fetches the viewer's remaining message count. With status "1" and an obj present, a
        // smsnum of zero or less shows an upgrade dialog quoting the count. A positive value opens
        // the private chat the same way checkAndSendMessage does for other types.
        String url = AppRequest.getAbsoluteUrl("getSmsNum");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", currentUserId);

        MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(mActivity, "获取剩余发送消息数量：" + response);

                if (response == null || response.length() == 0) {
                    ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                    return;
                }

                String status = response.optString("status");
                if (StringUtils.equals(status, "1")) {
                    JSONObject obj = response.optJSONObject("obj");
                    if (obj == null) {
                        ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                        return;
                    }
                    String msgNum = obj.optString("smsnum");
                    // smsnum is parsed as an int. Example: "0" shows a dialog whose text includes
                    // 0 as the message count, while "3" opens the chat.
                    if (Integer.parseInt(msgNum) <= 0) {
                        /** 剩余消息数量小于等于0时，需要进行提示，如提示升级 */
                        StringBuffer msg = new StringBuffer();
                        msg.append("您当前等级只能发").append(msgNum).append("条消息").append("收费会员没有限制！");

                        final CommonDialog4 commonDialog4 = CommonDialog4.newInstance("提示", msg.toString(), "取消", "立即升级");
                        commonDialog4.show(getSupportFragmentManager(), TAG);
                        commonDialog4.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 跳转到“升级”页面。
                                startActivity(UpgradeWActivity.class);
                                commonDialog4.dismiss();
                            }
                        });
                        commonDialog4.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                commonDialog4.dismiss();
                            }
                        });
                    } else {
                        // 消息数量大于0时，跳转到消息通讯界面
                        RongIM.getInstance().startPrivateChat(mActivity, mUserInfoBean.userid, mUserInfoBean.nickname);

                        // 跳转到融云聊天窗口时，输入面板只显示照相和图片
                        InputProvider.ExtendProvider provider[] = {new ImageInputProvider(RongContext.getInstance()),
                                new CameraInputProvider(RongContext.getInstance())};
                        // Same input panel restriction as the direct chat path in
                        // checkAndSendMessage.
                        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
                    }
                } else {
                    String failDescribe = response.optString("describe");
                    ToastUtils.shortToast(mActivity,
                            StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error);
            }
        });
        AppRequest.request(this, request);
    }

    /**
     * 送出的礼物
     */
    class SendGiftPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page count for the sent-gift pager; it stays zero when the adapter is built with only a
         * FragmentManager.
         */
        int pageNum = 0;

        public SendGiftPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public SendGiftPagerAdapter(FragmentManager fm, int listSize) {
            this(fm);
            // The page count comes from the list size through UserInfoWActivity.getViewPagerCount.
            pageNum = UserInfoWActivity.getViewPagerCount(listSize);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Each page is a new UGMSendFragment given its page index and the shown userId.
            return UGMSendFragment.newInstance(arg0, userId);
        }

        @Override
        public int getCount() {
            return pageNum;
        }
    }

    /**
     * 库存礼物
     */
    class StockGiftPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page count for the stock-gift pager, set the same way as in SendGiftPagerAdapter.
         */
        int pageNum = 0;

        public StockGiftPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public StockGiftPagerAdapter(FragmentManager fm, int listSize) {
            this(fm);
            pageNum = UserInfoWActivity.getViewPagerCount(listSize);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Stock pages receive the whole profile bean rather than just the id. This is why the
            // adapter is created only after the profile response has been stored.
            return UGMStockFragment.newInstance(arg0, mUserInfoBean);
        }

        @Override
        public int getCount() {
            return pageNum;
        }
    }
}
