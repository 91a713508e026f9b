/*
 * Lets a male user fill in a dating plan and submit it to the server. Pickers started from the
 * button clicks return their choices through onActivityResult, which stores the display text on
 * each button and the server-side value in the button's tag. Pressing the action button checks the
 * user's type and then asks the server (pubActCheck) whether the user may still publish. Only when
 * the allowance is above zero does doSubmit check the fields and POST the plan to publishAct. Its
 * getParams reads back the button texts and tags, plus the shared fields timeType, isSendGifts,
 * stockGiftBean and giftNum.
 */
package com.talnotra.liwuyue.ui.activity.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.DateTimeUtils;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.LocationUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.bean.mall.AllowReleaseNumBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.gift.ChooseGiftTabActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog5;
import com.talnotra.liwuyue.ui.fragment.dialog.DateChooseDialog;
import com.talnotra.liwuyue.ui.fragment.dialog.WheelDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 男用户发布约会
 */
public class ReleaseMaleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the fragment-manager tag for most dialogs shown here.
     */
    protected final static String TAG = ReleaseMaleActivity.class.getSimpleName();

    /**
     * Each request code marks one child screen, so onActivityResult knows which result it is
     * handling.
     */
    private static final int REQUEST_CODE_INTENT = 0x01;
    private static final int REQUEST_CODE_GIVE_GIFT = 0x02;
    private static final int REQUEST_CODE_SEND_GIFT = 0x03;

    private Button dateContentBtn;
    private Button addressBtn;
    private Button timeBtn;
    private Button giveGiftBtn;
    private EditText introductionEt;

    private RadioGroup sendGiftRg;
    private LinearLayout giftDetailLl;
    private ImageView giftIconIv;
    private TextView giftNameTv;
    private TextView totalTv;
    private TextView giftNumTv;
    /**
     * Set only from a REQUEST_CODE_SEND_GIFT result and read in getParams when isSendGifts is
     * true.
     */
    private StockGiftBean stockGiftBean;
    /**
     * Comes from the "giftNum" extra of the send-gift result and is 1 when that extra is missing.
     */
    private int giftNum;//礼物数量
    /**
     * Parsed once in initDatas from a local file and handed to the address wheel dialog; stays
     * null if the file cannot be parsed.
     */
    private List<ProvinceBean> provinceBeans = null;
    /**
     * Holds "1" for a date picked on the wheel, "2" for no time limit and "3" for any weekend; it
     * is sent unchanged as the timetype parameter.
     */
    private String timeType;

    /**
     * Lets anonymous listeners reach the activity, since inside them `this` means the listener.
     */
    private ReleaseMaleActivity mActivity = this;
    /**
     * Switched by the send-gift radio group; it decides between isgoods "0" and "1" in the submit
     * parameters.
     */
    private boolean isSendGifts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_male);
    }

    @Override
    protected void findViews() {
        super.findViews();
        dateContentBtn = (Button) findViewById(R.id.btn_date_content);
        addressBtn = (Button) findViewById(R.id.btn_address);
        timeBtn = (Button) findViewById(R.id.btn_time);
        giveGiftBtn = (Button) findViewById(R.id.btn_give_gift);
        introductionEt = (EditText) findViewById(R.id.et_introduction);
        // The multi-line text type, together with the next two calls, makes the description wrap
        // inside the field instead of scrolling sideways.
        introductionEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        introductionEt.setSingleLine(false);
        introductionEt.setHorizontallyScrolling(false);

        sendGiftRg = (RadioGroup) findViewById(R.id.rg_send_gift);
        giftDetailLl = (LinearLayout) findViewById(R.id.ll_gift_detail);
        giftIconIv = (ImageView) findViewById(R.id.iv_gift_icon);
        giftNameTv = (TextView) findViewById(R.id.tv_gift_name);
        totalTv = (TextView) findViewById(R.id.tv_total);
        giftNumTv = (TextView) findViewById(R.id.tv_gift_num);

    }

    @Override
    protected void initDatas() {
        super.initDatas();

        setCurrentTitle(R.string.release_title);
        setActionBtnText(R.string.common_submit);
        isCountPage = true;
        // The address list is read from a local file, not from the network. It is a ResponseBean
        // whose objlist holds the provinces.
        String addressJson = FileUtils.readFromFile(this, "address.txt");
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can build
        // ResponseBean<ProvinceBean> and not a raw map.
        Type type = new TypeToken<ResponseBean<ProvinceBean>>() {
        }.getType();
        ResponseBean<ProvinceBean> responseBean = GsonUtils.jsonToObject(addressJson, type);
        if (responseBean != null) {
            provinceBeans = responseBean.getObjlist();
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // This is the title-bar action button whose label initDatas sets to the submit string; it
        // starts the publish flow.
        findViewById(R.id.btn_action).setOnClickListener(this);
        dateContentBtn.setOnClickListener(this);
        addressBtn.setOnClickListener(this);
        timeBtn.setOnClickListener(this);
        giveGiftBtn.setOnClickListener(this);
        introductionEt.setOnClickListener(this);

        // Choosing "send" opens SaveGiftsMActivity with a bundle under the "message" extra, and
        // its result comes back as REQUEST_CODE_SEND_GIFT. Checking "not send" from code, as
        // onActivityResult and the success dialog do, also fires this listener. That clears
        // isSendGifts and hides the gift row.
        sendGiftRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_send_gift: {
                        isSendGifts = true;
                        Bundle bundle = new Bundle();
                        bundle.putString("fromTag", "release");
                        Intent intent = new Intent(mActivity, SaveGiftsMActivity.class);
                        intent.putExtra("message", bundle);
                        startActivityForResult(intent, REQUEST_CODE_SEND_GIFT);
                    }
                    break;
                    case R.id.rb_not_send_gift: {
                        isSendGifts = false;
                        giftDetailLl.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                // Users whose typeid is "1" may not publish and are offered an upgrade instead.
                // All other types go on to the server-side allowance check, which is the only path
                // to doSubmit.
                if (StringUtils.equals(SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid, "1")) {
                    final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "非正式会员不能发布约会信息，是否升级等级？", "取消", "立即升级");
                    commonDialog3.show(getSupportFragmentManager(), TAG);
                    commonDialog3.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog3.dismiss();
                        }
                    });
                    commonDialog3.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(UpgradeMActivity.class);
                        }
                    });
                } else {
                    getAllowReleaseNum();
                }
                break;
            case R.id.btn_date_content: {
                // DatingIntentActivity is expected to return parallel lists of intent names and
                // ids, which are handled under REQUEST_CODE_INTENT.
                Intent intent = new Intent(this, DatingIntentActivity.class);
                intent.putExtra("fromTag", "release");
                startActivityForResult(intent, REQUEST_CODE_INTENT);
            }
            break;
            case R.id.btn_address: {
                Bundle bundAddress = new Bundle();
                bundAddress.putString("title", "选择活动地点");
                // doSubmit later reads addressBtn's text for validation and its tag as the place
                // parameter, so both values come from what this dialog leaves on the button.
                WheelDialog addressDialog = WheelDialog.newInstance(bundAddress, addressBtn, null);
                addressDialog.setProvinceBeans(provinceBeans);
                addressDialog.show(getSupportFragmentManager(), TAG);
            }
            break;
            case R.id.btn_time: {
                // The dialog has three options. The first two write a fixed label on timeBtn and
                // set timeType to "2" or "3". The third sets timeType to "1" and opens a wheel
                // that targets timeBtn so a real date can be picked.
                final DateChooseDialog dateChooseDialog = DateChooseDialog.newInstance("时间");
                dateChooseDialog.show(getSupportFragmentManager(), "dateChoose");
                dateChooseDialog.setOp1Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeBtn.setText("不限时间");
                        dateChooseDialog.dismiss();
                        timeType = "2";
                    }
                });
                dateChooseDialog.setOp2Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timeBtn.setText("任意周末");
                        dateChooseDialog.dismiss();
                        timeType = "3";
                    }
                });
                dateChooseDialog.setOp3Listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateChooseDialog.dismiss();
                        timeType = "1";
                        Bundle bundDateChoose = new Bundle();
                        bundDateChoose.putString("title", "选择活动时间");
                        WheelDialog ageDialog = WheelDialog.newInstance(bundDateChoose, timeBtn, null);
                        ageDialog.show(getSupportFragmentManager(), TAG);
                    }
                });
            }
            break;
            case R.id.btn_give_gift:
                // The chosen gift comes back with "giftName" and "giftId" under
                // REQUEST_CODE_GIVE_GIFT.
                startActivityForResult(ChooseGiftTabActivity.class, REQUEST_CODE_GIVE_GIFT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(this, "onActivityResult() is execute!");
        // A cancelled send-gift screen turns the radio back to "not send", which through the group
        // listener also sets isSendGifts to false. Cancelled results from the other screens change
        // nothing.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_SEND_GIFT) {
                ((RadioButton) findViewById(R.id.rb_not_send_gift)).setChecked(true);
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_INTENT:
                    // The id list is stored as the button's tag. getParams later cuts the brackets
                    // off its toString(), so ids "3" and "7" become "[3, 7]" and then "3, 7".
                    ArrayList<String> textList = data.getStringArrayListExtra("intentTexts");
                    ArrayList<String> idList = data.getStringArrayListExtra("intentIds");
                    dateContentBtn.setText(StringUtils.listToString(textList));
                    dateContentBtn.setTag(idList);
                    LogUtils.d(this, "约会意向名称：" + textList.toString());
                    LogUtils.d(this, "约会意向Id：" + dateContentBtn.getTag().toString());
                    break;
                case REQUEST_CODE_GIVE_GIFT:
                    String giftName = data.getStringExtra("giftName");
                    giveGiftBtn.setText(giftName);
                    // The gift id string rides on the button tag and is sent as giftid.
                    giveGiftBtn.setTag(data.getStringExtra("giftId"));
                    LogUtils.d(this, "礼物名称：" + giftName);
                    LogUtils.d(this, "礼物Id：" + giveGiftBtn.getTag().toString());
                    break;
                case REQUEST_CODE_SEND_GIFT:
                    LogUtils.d(mActivity, "返回的礼物：" + data.getSerializableExtra("gift"));
                    stockGiftBean = (StockGiftBean) data.getSerializableExtra("gift");
                    // A successful result without a gift bean hides the detail row. The radio
                    // moves back to "not send" in that case.
                    if (stockGiftBean == null) {
                        giftDetailLl.setVisibility(View.GONE);
                        ((RadioButton) findViewById(R.id.rb_not_send_gift)).setChecked(true);
                    } else {
                        // onActivityResult runs on the main thread, so runOnUiThread runs this
                        // block at once rather than posting it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The icon URL asks for a square image at the pixel size of the
                                // imageview_64 dimension. def_gift is used for loading, empty and
                                // error states, and 12 is the corner radius.
                                int giftIconSize = getResources().getDimensionPixelSize(R.dimen.imageview_64);
                                String giftIconUrl = MediaFilesUtil.getNetworkImageUrl(stockGiftBean.goodsicon, giftIconSize, giftIconSize);
                                ImageLoaderUtils.getInstance(mActivity).displayRoundedImage(giftIconUrl, giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift, 12);
                                giftNameTv.setText(stockGiftBean.goodsname);
                                StringBuilder price = new StringBuilder();
                                // The price passes through subDecimalPoint before the gold-coin
                                // unit is appended.
                                price.append(StringUtils.subDecimalPoint(stockGiftBean.price)).append("金币");
                                totalTv.setText(price.toString());
                                giftNum = data.getIntExtra("giftNum", 1);
                                giftNumTv.setText(giftNum + "件");
                                giftDetailLl.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    break;
            }
        }
    }

    /**
     * 获取允许发布约会的数量
     */
    private void getAllowReleaseNum() {
        // Asks the server how many more plans this user may publish. The body carries only userid.
        String url = AppRequest.getAbsoluteUrl("pubActCheck");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(mActivity, "获取用户允许发布的约会数量：" + response);
                // An empty body and an unparseable body both end with the same response_exception
                // toast.
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                } else {
                    Type type = new TypeToken<ResponseBean<AllowReleaseNumBean>>() {
                    }.getType();
                    ResponseBean<AllowReleaseNumBean> responseBean = GsonUtils.jsonToObject(response, type);
                    if (responseBean == null) {
                        ToastUtils.shortToast(mActivity, R.string.response_exception);
                        return;
                    }
                    // Status "1" means success. Any other status shows the server's describe text,
                    // or a generic failure string when that is empty.
                    if (StringUtils.equals(responseBean.getStatus(), "1")) {
                        AllowReleaseNumBean allowReleaseNumBean = responseBean.getObj();
                        // A successful response with no obj does nothing at all: no toast and no
                        // submit.
                        if (allowReleaseNumBean != null) {
                            // actpubnum is the count still allowed and useractnum the count
                            // already used. Publishing goes on only when the allowed count is
                            // above zero.
                            int canReleaseNum = Integer.parseInt(allowReleaseNumBean.actpubnum);
                            int relesedNum = Integer.parseInt(allowReleaseNumBean.useractnum);
                            if (canReleaseNum <= 0) {
                                if (StringUtils.equals(SharedPrefsUtil.getInstance(mActivity).getUserInfoBean().typeid, "2")) {
                                    // For typeid "2" the limit is shown as a total, allowed plus
                                    // used. For example, 0 allowed and 5 used shows 5. Other types
                                    // are told their daily allowance is used up.
                                    ToastUtils.shortToast(mActivity, "对不起，您一共可发布" + (canReleaseNum + relesedNum) + "条约会计划！");
                                } else {
                                    ToastUtils.shortToast(mActivity, "对不起，您当日可发布约会信息数量已用完！");
                                }
                            } else {
                                doSubmit();
                            }

                        }
                    } else {
                        String failDescribe = responseBean.getDescribe();
                        ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are passed to the base activity's showError.
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The user id comes from shared preferences and is null when none is stored.
                params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
                return params;
            }
        };
        AppRequest.request(this, stringRequest);
    }

    /**
     * 提交服务器
     */
    private void doSubmit() {
        // The keyboard is hidden first so it does not cover the validation toasts or the result
        // dialog.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(introductionEt.getWindowToken(), 0); //强制隐藏键盘
        // Fields are checked in this order: content, place, time, gift, description. The first
        // empty one shows a toast and returns before any request. Only button texts are checked,
        // not their tags.
        String dateContent = dateContentBtn.getText().toString();
        if (StringUtils.isEmpty(dateContent)) {
            ToastUtils.shortToast(mActivity, "约会内容不能为空!");
            return;
        }
        String address = addressBtn.getText().toString();
        if (StringUtils.isEmpty(address)) {
            ToastUtils.shortToast(mActivity, "地点不能为空!");
            return;
        }
        String time = timeBtn.getText().toString();
        if (StringUtils.isEmpty(time)) {
            ToastUtils.shortToast(mActivity, "时间不能为空!");
            return;
        }
        String giveGift = giveGiftBtn.getText().toString();
        if (StringUtils.isEmpty(giveGift)) {
            ToastUtils.shortToast(mActivity, "请选择愿赠的礼物!");
            return;
        }
        String dateDes = introductionEt.getText().toString();
        if (StringUtils.isEmpty(dateDes)) {
            ToastUtils.shortToast(mActivity, "请填写约会说明!");
            return;
        }

        // The progress dialog appears only after every check passes, and both the success and
        // error listeners dismiss it.
        showProgressDialog(this, null, "0");

        String url = AppRequest.getAbsoluteUrl("publishAct");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(mActivity, "男用户发布约会：" + response);
                dismissProgress();
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.optString("status");
                        // Only status "1" counts as published. The user then confirms a notice
                        // that the plan awaits review.
                        if (!StringUtils.isEmpty(status) && StringUtils.equals(status, "1")) {
                            final CommonDialog5 commonDialog5 = CommonDialog5.newInstance("提示", "您的计划已经发布，我们会在12小时内进行审核通过，色情，招嫖，反动言论等无法通过审核。", "确认");
                            commonDialog5.show(getFragmentManager(), TAG);
                            commonDialog5.setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //清空原先所填写的数据
                                    dateContentBtn.setText("");
                                    // The button texts are cleared but their tags are kept. Since
                                    // validation reads texts, every field must be picked again
                                    // before the next submit.
                                    addressBtn.setText("");
                                    timeBtn.setText("");
                                    giveGiftBtn.setText("");
                                    introductionEt.setText("");
                                    ((RadioButton) findViewById(R.id.rb_not_send_gift)).setChecked(true);
                                    // The broadcast carries only status 200, for any receiver
                                    // registered for this action.
                                    Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");//只传一个状态值
                                    intent.putExtra("status", 200);
                                    sendBroadcast(intent);
                                    commonDialog5.dismiss();
                                }
                            });
                        } else {
                            // On a non-success status, the server's describe text is shown, or a
                            // generic failure string when it is empty.
                            String failDescribe = jsonObject.optString("describe");
                            ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                        }
                    } catch (JSONException e) {
                        // A malformed response is logged and reported to the user.
                        e.printStackTrace();
                        // A body that is not valid JSON is logged and shown as a response
                        // exception.
                        ToastUtils.shortToast(mActivity, R.string.response_exception);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
                params.put("sex", SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0"));
                // Volley calls getParams when it builds the body, after doSubmit has returned, so
                // the values come from the views and fields at that moment.
                String dateTag = dateContentBtn.getTag().toString();
                params.put("ideaid", StringUtils.substring(dateTag, 1, dateTag.length() - 1));
                // The place parameter is the tag left by the address dialog, not the text shown on
                // the button.
                params.put("place", addressBtn.getTag().toString());
                params.put("timetype", timeType);
                String activityTime = timeBtn.getText().toString();
                // For "no time limit" and "any weekend" the button shows a label, so today's date
                // in yyyy-MM-dd format is sent in its place.
                if (!StringUtils.isEmpty(activityTime) && (timeType.equals("2") || timeType.equals("3"))) {
                    activityTime = DateTimeUtils.getStringByFormat(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
                }
                // A midnight time is always appended, so a picked date or today's date becomes a
                // full date-time string.
                params.put("activitytime", activityTime + " 00:00:00");
                params.put("giftid", giveGiftBtn.getTag().toString());
                params.put("content", introductionEt.getText().toString());
                // isgoods "1" also sends the goods id and count from the last send-gift result;
                // "0" sends neither.
                if (!isSendGifts) {
                    params.put("isgoods", "0");
                } else {
                    params.put("isgoods", "1");
                    params.put("goodsid", stockGiftBean.goodsid);
                    params.put("goodsnum", String.valueOf(giftNum));
                }
                // The coordinates are read from LocationUtil's static fields as they stand when
                // the request body is built.
                params.put("longitude", String.valueOf(LocationUtil.longitude));
                params.put("latitude", String.valueOf(LocationUtil.latitude));
                return params;
            }
        };
        // The request is queued through the app's shared request helper, tied to this activity.
        AppRequest.request(mActivity, stringRequest);
    }

}
