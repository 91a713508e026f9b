/*
 * Shows and edits the profile of the user whose id is stored in preferences: getUserInfo loads it
 * into a column of buttons, each button opens an editor (a text screen, a wheel picker, a list
 * screen or the avatar picker), and modifyPersonalData posts the buttons' current contents back.
 * Edits come back through onActivityResult or mWheelHandler, which write the new value into the
 * button's text (and, for address, dating intent and gift, an id into its tag) and set the action
 * button to submit, in most cases only when the value differs from mUserInfoBean. An avatar is
 * photographed or picked, cropped, then uploaded, and the upload reports to mUploadHandler;
 * isHeadUploading and isSubmitPending make a submit pressed during the upload run once the upload
 * has reported. A successful submit reloads the profile and sets isChange, so leaving the screen
 * broadcasts that the basic info changed.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dmss.picture.PictureDialog;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.ImageUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.ProvinceBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.gift.ChooseGiftTabActivity;
import com.talnotra.liwuyue.ui.activity.release.DatingIntentMultiActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.WheelDialog;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.FileUploadUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人资料(完善信息)
 */
@SuppressLint("HandlerLeak")
public class PerfectInfoWActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the fragment tag for every dialog this screen shows.
     */
    private static final String TAG = PerfectInfoWActivity.class.getSimpleName();

    /**
     * 请求码-昵称
     */
    private static final int REQUEST_CODE_NICKNAME = 1;

    /**
     * 请求码-约会意向
     */
    private static final int REQUEST_CODE_DATE_CONTENT = 2;

    /**
     * 请求码-想要礼物
     */
    private static final int REQUEST_CODE_GIFT = 3;

    /**
     * 请求码-手机号码
     */
    private static final int REQUEST_CODE_PHONE = 4;

    /**
     * 请求码-QQ
     */
    private static final int REQUEST_CODE_QQ = 5;

    /**
     * 请求码-微信
     */
    private static final int REQUEST_CODE_WECHAT = 6;

    /**
     * 请求码-自我介绍
     */
    private static final int REQUEST_CODE_INTRODUCTION = 7;

    /**
     * Self-reference used as the Context inside the anonymous handlers and Volley listeners, where
     * a bare this would mean the inner object.
     */
    protected PerfectInfoWActivity mActivity = this;

    /**
     * 头像
     */
    private CircleImageView headIv;

    /**
     * 昵称
     */
    private Button nicknameBtn;

    /**
     * 年龄
     */
    private Button ageBtn;

    /**
     * 身高
     */
    private Button heightBtn;

    /**
     * 体重
     */
    private Button weightBtn;

    /**
     * 常住地址
     */
    private Button addressBtn;

    /**
     * 约会意向
     */
    private Button dateContentBtn;

    /**
     * 想要礼物
     */
    private Button wantGiftBtn;

    /**
     * Q Q
     */
    private Button qqBtn;

    /**
     * 微信
     */
    private Button wechatBtn;

    /**
     * 自我介绍
     */
    private Button introductionBtn;

    /**
     * Profile as last parsed by getUserInfo, and the baseline for every "did it change" check. It
     * stays null until a load succeeds and is replaced by each reload, including the one after a
     * submit; a load with status 1 but no object sets it back to null, after which every pick
     * counts as a change.
     */
    private UserInfoBean mUserInfoBean;

    /**
     * Created in initDatas; onActivityResult reads its mTakePhotoFile for result 1001 and its
     * mCropPhotoFile for result 1003.
     */
    private PictureDialog pictureDialog;

    /**
     * Parsed from address.txt in initDatas and handed unchanged to the address wheel dialog; it
     * stays null when the parse returns no response.
     */
    private List<ProvinceBean> provinceBeans = null;

    /**
     * 用户头像文件名
     */
    private String headIconName;

    /**
     * True while the avatar upload started after cropping has not reported back yet.
     */
    private boolean isHeadUploading = false;

    /**
     * True when submit was pressed while the avatar upload was running. mUploadHandler then submits.
     */
    private boolean isSubmitPending = false;

    /**
     * Receives picks from the age, height, weight and address wheel dialogs, which are given this
     * handler and their button in onClick.
     */
    Handler mWheelHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only messages with what 200 are handled; msg.obj is the button the dialog was opened
            // for, and the value is read from that button's own text at the moment the message
            // arrives.
            if (msg.what == 200) {
                String returnValue = ((Button) msg.obj).getText().toString();

                if (msg.obj == ageBtn) {
                    LogUtils.d(mActivity, "年龄选择成功！！！");

                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.age)) {
                        ageBtn.setText(returnValue);
                        // Shows the submit action only when the value differs from the loaded
                        // profile. Before getUserInfo has filled mUserInfoBean, any pick counts.
                        setActionBtnText(R.string.common_submit);
                    }
                } else if (msg.obj == heightBtn) {
                    LogUtils.d(mActivity, "身高选择成功！！！");

                    // Unlike age and address, the text with its unit is written even when the
                    // value matches the loaded one; only the submit action depends on the
                    // comparison, which uses the bare value without "cm".
                    heightBtn.setText(returnValue + "cm");
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.height)) {
                        setActionBtnText(R.string.common_submit);
                    }
                } else if (msg.obj == weightBtn) {
                    LogUtils.d(mActivity, "体重选择成功！！！");

                    weightBtn.setText(returnValue + "kg");
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.weight)) {
                        setActionBtnText(R.string.common_submit);
                    }
                } else if (msg.obj == addressBtn) {
                    LogUtils.d(mActivity, "地区选择成功！！！");

                    // The picked text is compared with addressname, the display name, not an id.
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.addressname)) {
                        addressBtn.setText(returnValue);
                        setActionBtnText(R.string.common_submit);
                    }
                }
            }
        }
    };

    /**
     * Receives the result of the avatar upload started for crop result 1003; it runs on the main
     * thread, so the flags it shares with modifyPersonalData are not touched concurrently.
     */
    Handler mUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Cleared for every message, success, failure or other, so a waiting submit is always
            // released once the upload reports.
            isHeadUploading = false;

            switch (msg.what) {
                case FileUploadUtil.UPLOAD_SUCCESS:// 上传成功
                    // The file name returned by the upload; modifyPersonalData sends it as
                    // headicon. It is never cleared, so every later submit on this screen sends it
                    // again.
                    headIconName = (String) msg.obj;

                    break;
                case FileUploadUtil.UPLOAD_FAILURE:// 上传失败
                    // On failure headIconName keeps its earlier value: null, or the name from a
                    // previous successful upload.
                    ToastUtils.shortToast(mActivity, "头像上传失败！");

                    break;
                default:
                    break;
            }

            // The deferred submit is skipped when the screen is already finishing, so no request
            // is started for a closed screen.
            if (isSubmitPending && !isFinishing()) {
                isSubmitPending = false;
                modifyPersonalData();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_perfect_info_w);
    }

    @Override
    protected void findViews() {
        super.findViews();

        headIv = (CircleImageView) findViewById(R.id.iv_head);
        nicknameBtn = (Button) findViewById(R.id.btn_nickname);
        ageBtn = (Button) findViewById(R.id.btn_age);
        heightBtn = (Button) findViewById(R.id.btn_height);
        weightBtn = (Button) findViewById(R.id.btn_weight);
        addressBtn = (Button) findViewById(R.id.btn_address);
        dateContentBtn = (Button) findViewById(R.id.btn_date_content);
        wantGiftBtn = (Button) findViewById(R.id.btn_want_gift);
        qqBtn = (Button) findViewById(R.id.btn_qq);
        wechatBtn = (Button) findViewById(R.id.btn_wechat);
        introductionBtn = (Button) findViewById(R.id.btn_introduction);

        // Empty tags mean "send no id"; setting them here gives getTag().toString() in
        // modifyPersonalData a value even before the profile loads or anything is picked.
        addressBtn.setTag("");
        dateContentBtn.setTag("");
        wantGiftBtn.setTag("");
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        setCurrentTitle(R.string.perfect_info_title);

        isCountPage = true;

        pictureDialog = PictureDialog.newInstance(this, true);

        // 读取并解析常住地数据
        String addressJson = FileUtils.readFromFile(this, "address.txt");
        LogUtils.d(this, "常住地：" + addressJson);
        Type type = new TypeToken<ResponseBean<ProvinceBean>>() {
        }.getType();
        // If the file is missing or unparsable the result is null and provinceBeans stays null.
        ResponseBean<ProvinceBean> responseBean = GsonUtils.jsonToObject(addressJson, type);

        if (responseBean != null) {
            provinceBeans = responseBean.getObjlist();
        }

        // Called last, so the loaded profile overwrites the empty tags and the layout's default
        // texts.
        getUserInfo();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The return button is shown here and routed through onClick to finishCurrentActivity.
        findViewById(R.id.ibtn_return).setVisibility(View.VISIBLE);
        findViewById(R.id.ibtn_return).setOnClickListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);
        findViewById(R.id.rl_head).setOnClickListener(this);

        nicknameBtn.setOnClickListener(this);
        ageBtn.setOnClickListener(this);
        heightBtn.setOnClickListener(this);
        weightBtn.setOnClickListener(this);
        addressBtn.setOnClickListener(this);
        dateContentBtn.setOnClickListener(this);
        wantGiftBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        introductionBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Text fields (nickname, introduction, QQ, WeChat) open EditUserInfoActivity with title,
        // type and the current text; age, height, weight and address open a WheelDialog bound to
        // mWheelHandler; dating intent and gift open their own list screens. Screen results return
        // through onActivityResult under the matching request code.
        switch (v.getId()) {
            case R.id.rl_head:// 头像选择
                pictureDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.btn_nickname:// 昵称
                Bundle nicknameBundle = new Bundle();
                nicknameBundle.putString("title", "昵称");
                nicknameBundle.putString("type", "nickname");
                // The editor starts from the text currently shown, which may be an edit not yet
                // submitted.
                nicknameBundle.putString("content", nicknameBtn.getText().toString());
                startActivityForResult(EditUserInfoActivity.class, nicknameBundle, REQUEST_CODE_NICKNAME);

                break;
            case R.id.btn_age:// 年龄
                Bundle bundAge = new Bundle();
                bundAge.putString("title", "选择年龄");
                WheelDialog ageDialog = WheelDialog.newInstance(bundAge, ageBtn, mWheelHandler);
                ageDialog.show(getSupportFragmentManager(), TAG);

                break;
            case R.id.btn_height:// 身高
                Bundle bundHeight = new Bundle();
                bundHeight.putString("title", "选择身高");
                WheelDialog heightDialog = WheelDialog.newInstance(bundHeight, heightBtn, mWheelHandler);
                heightDialog.show(getSupportFragmentManager(), TAG);

                break;
            case R.id.btn_weight:// 体重
                Bundle bundWeight = new Bundle();
                bundWeight.putString("title", "选择体重");
                WheelDialog weightDialog = WheelDialog.newInstance(bundWeight, weightBtn, mWheelHandler);
                weightDialog.show(getSupportFragmentManager(), TAG);

                break;
            case R.id.btn_address:// 常住地
                Bundle bundAddress = new Bundle();
                bundAddress.putString("title", "选择常住地");
                WheelDialog addressDialog = WheelDialog.newInstance(bundAddress, addressBtn, mWheelHandler);
                // The address wheel gets provinceBeans as parsed, null when address.txt could not
                // be read.
                addressDialog.setProvinceBeans(provinceBeans);
                addressDialog.show(getSupportFragmentManager(), TAG);

                break;
            case R.id.btn_introduction:// 自我介绍
                Bundle introduction = new Bundle();
                introduction.putString("title", "自我介绍");
                introduction.putString("type", "introduction");
                introduction.putString("content", introductionBtn.getText().toString());
                startActivityForResult(EditUserInfoActivity.class, introduction, REQUEST_CODE_INTRODUCTION);

                break;
            case R.id.btn_date_content:// 约会意向
                Intent intent = new Intent(this, DatingIntentMultiActivity.class);
                intent.putExtra("fromTag", "modifyUserInfo");
                // The picker's result returns as the lists intentTexts and intentIds under
                // REQUEST_CODE_DATE_CONTENT.
                startActivityForResult(intent, REQUEST_CODE_DATE_CONTENT);

                break;
            case R.id.btn_want_gift:// 想要礼物
                startActivityForResult(ChooseGiftTabActivity.class, REQUEST_CODE_GIFT);

                break;
            case R.id.btn_qq:// QQ
                Bundle qqBundle = new Bundle();
                qqBundle.putString("title", "QQ");
                qqBundle.putString("type", "qq");
                qqBundle.putString("content", qqBtn.getText().toString());
                startActivityForResult(EditUserInfoActivity.class, qqBundle, REQUEST_CODE_QQ);

                break;
            case R.id.btn_wechat:// 微信
                Bundle wechatBundle = new Bundle();
                wechatBundle.putString("title", "微信");
                wechatBundle.putString("type", "wechat");
                wechatBundle.putString("content", wechatBtn.getText().toString());
                startActivityForResult(EditUserInfoActivity.class, wechatBundle, REQUEST_CODE_WECHAT);

                break;
            case R.id.ibtn_return:
                // The return button and the back key both go through finishCurrentActivity so that
                // the change broadcast is sent either way.
                finishCurrentActivity();

                break;
            case R.id.btn_action:
                // Submits whatever the buttons currently show, whether or not the action button
                // was set to submit.
                modifyPersonalData();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results, including a cancelled editor or crop, only log and leave the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String returnValue = null;

            if (data != null) {
                // Text editors return their value under "returnValue"; it stays null when no
                // Intent comes back.
                returnValue = data.getStringExtra("returnValue");
            }

            switch (requestCode) {
                // Codes 1001, 1002 and 1003 belong to pictureDialog's camera, gallery and crop
                // steps, separate from the request codes 1 to 7; a photo or gallery image is
                // handed to the crop step, and the crop result is uploaded.
                case 1001:// 拍照
                    LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + pictureDialog.mTakePhotoFile);

                    File currentPhotoPath = pictureDialog.mTakePhotoFile;

                    // The photo is cropped only if the camera actually wrote the file; the dialog
                    // is dismissed either way.
                    if (currentPhotoPath.exists()) {
                        pictureDialog.cropPictures(mActivity, Uri.fromFile(currentPhotoPath));
                    }

                    pictureDialog.dismissDialog();
                    break;
                case 1002:// 相册选图
                    if (data != null) {
                        Uri currentImgUri = data.getData();
                        LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);

                        // The gallery Uri is resolved to a file path by ImageUtils so the crop can
                        // take a file Uri.
                        String currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
                        LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);

                        pictureDialog.cropPictures(mActivity, Uri.fromFile(new File(currentImgPath)));
                    }

                    pictureDialog.dismissDialog();
                    break;
                case 1003:// 裁剪
                    LogUtils.d(mActivity, "裁剪图片mCropPhotoFile=" + pictureDialog.mCropPhotoFile);

                    if (pictureDialog.mCropPhotoFile.exists()) {
                        byte[] datas = FileUtils.getByteArrayFromSD(pictureDialog.mCropPhotoFile.getAbsolutePath());
                        // Set before the upload starts, so a submit pressed from now until
                        // mUploadHandler runs is deferred rather than sent without the new avatar.
                        isHeadUploading = true;
                        // The cropped bytes are uploaded and the outcome arrives as a message on
                        // mUploadHandler.
                        FileUploadUtil.getInstance().initAndUploadFile(mActivity, 1, datas,
                                null, null, mUploadHandler);

                        // The submit action and the cropped image are shown at once, before the
                        // upload has finished.
                        setActionBtnText(R.string.common_submit);

                        headIv.setImageURI(Uri.fromFile(pictureDialog.mCropPhotoFile));
                    }

                    break;
                case REQUEST_CODE_NICKNAME:
                    // Example: the editor returns "Anna" while the loaded nickname is "Ann", so
                    // the button text changes and submit appears; returning "Ann" leaves both
                    // untouched.
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.nickname)) {
                        nicknameBtn.setText(returnValue);
                        setActionBtnText(R.string.common_submit);
                    }

                    break;
                case REQUEST_CODE_DATE_CONTENT:
                    if (data != null) {
                        ArrayList<String> textList = data.getStringArrayListExtra("intentTexts");
                        ArrayList<String> idList = data.getStringArrayListExtra("intentIds");

                        dateContentBtn.setText(StringUtils.listToString(textList));
                        // The tag holds the id list object itself, not a string;
                        // modifyPersonalData turns its toString form into a comma list. Dating
                        // intents show submit on every result without a comparison.
                        dateContentBtn.setTag(idList);

                        LogUtils.d(this, "约会意向名称：" + textList.toString());
                        LogUtils.d(this, "约会意向Id：" + dateContentBtn.getTag().toString());

                        setActionBtnText(R.string.common_submit);
                    }

                    break;
                case REQUEST_CODE_GIFT:
                    if (data != null) {
                        String giftName = data.getStringExtra("giftName");

                        if (mUserInfoBean == null || !StringUtils.equals(giftName, mUserInfoBean.giftname)) {
                            wantGiftBtn.setText(giftName);
                            // The gift tag holds the id as a string, sent as giftid on submit.
                            wantGiftBtn.setTag(data.getStringExtra("giftId"));

                            LogUtils.d(this, "礼物名称：" + giftName);
                            LogUtils.d(this, "礼物Id：" + wantGiftBtn.getTag().toString());

                            setActionBtnText(R.string.common_submit);
                        }
                    }

                    break;
                case REQUEST_CODE_QQ:
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.qq)) {
                        qqBtn.setText(returnValue);
                        setActionBtnText(R.string.common_submit);
                    }

                    break;
                case REQUEST_CODE_WECHAT:
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.wx)) {
                        wechatBtn.setText(returnValue);
                        setActionBtnText(R.string.common_submit);
                    }

                    break;
                case REQUEST_CODE_INTRODUCTION:
                    if (mUserInfoBean == null || !StringUtils.equals(returnValue, mUserInfoBean.introduce)) {
                        introductionBtn.setText(returnValue);
                        setActionBtnText(R.string.common_submit);
                    }

                    break;
            }
        } else {
            LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");
        }
    }

    /**
     * Posts userid and searchtype "P" to the userInfo endpoint; status "1" with an object fills
     * every button and mUserInfoBean, any other status shows the server's describe text or a
     * generic failure toast. The progress dialog is dismissed on every response and error path.
     */
    private void getUserInfo() {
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

                Type type = new TypeToken<ResponseBean<UserInfoBean>>() {
                }.getType();
                ResponseBean<UserInfoBean> responseBean = GsonUtils.jsonToObject(response, type);

                if (responseBean == null) {
                    ToastUtils.shortToast(mActivity, R.string.response_exception);
                    return;
                }

                if (StringUtils.equals(responseBean.getStatus(), "1")) {// 有数据
                    mUserInfoBean = responseBean.getObj();

                    if (mUserInfoBean == null) {
                        ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                    } else {
                        String avatarUrl = MediaFilesUtil.getNetworkImageUrl(mUserInfoBean.isvirtual,
                                mUserInfoBean.headicon);
                        ImageLoaderUtils.getInstance(mActivity).displayImage(avatarUrl, headIv, R.drawable.def_avatar,
                                R.drawable.def_avatar, R.drawable.def_avatar);

                        nicknameBtn.setText(mUserInfoBean.nickname);

                        StringBuffer age = new StringBuffer();
                        // An empty age shows as "0" and empty height and weight as "0cm" and
                        // "0kg", so the two-character unit strip in modifyPersonalData yields "0"
                        // instead of working on an empty text.
                        age.append(StringUtils.isEmpty(mUserInfoBean.age) ? 0 : mUserInfoBean.age);
                        ageBtn.setText(age);

                        StringBuffer height = new StringBuffer();
                        height.append(StringUtils.isEmpty(mUserInfoBean.height) ? 0 : mUserInfoBean.height).append(
                                "cm");
                        heightBtn.setText(height);

                        StringBuffer weight = new StringBuffer();
                        weight.append(StringUtils.isEmpty(mUserInfoBean.weight) ? 0 : mUserInfoBean.weight).append(
                                "kg");
                        weightBtn.setText(weight);

                        addressBtn.setText(mUserInfoBean.addressname);
                        // Tags are reset after every load, so address, intent and gift ids are
                        // sent only when picked again after the last load.
                        addressBtn.setTag("");

                        dateContentBtn.setText(mUserInfoBean.ideananme);
                        dateContentBtn.setTag("");

                        wantGiftBtn.setText(mUserInfoBean.giftname);
                        wantGiftBtn.setTag("");

                        qqBtn.setText(mUserInfoBean.qq);
                        wechatBtn.setText(mUserInfoBean.wx);
                        introductionBtn.setText(mUserInfoBean.introduce);
                    }
                } else {
                    String failDescribe = responseBean.getDescribe();
                    ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
                            : failDescribe);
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

                // The user id comes from preferences under "userId"; it is null when none is
                // stored.
                params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
                params.put("searchtype", "P");

                return params;
            }
        };

        AppRequest.request(this, stringRequest);
    }

    /**
     * Builds the form from the button texts and tags and posts it to modifyUserInfo; it is reached
     * from the action button and from mUploadHandler for a deferred submit.
     */
    private void modifyPersonalData() {
        // Shown before the upload check, so a deferred submit keeps the progress dialog up until
        // its own request answers.
        showProgressDialog(this, null, "0");

        // While the avatar upload runs, the submit waits for mUploadHandler, which submits once the
        // upload has reported back.
        if (isHeadUploading) {
            isSubmitPending = true;
            return;
        }

        String height = heightBtn.getText().toString();
        String weight = weightBtn.getText().toString();
        String addressId = addressBtn.getTag().toString();
        String dateContentId = dateContentBtn.getTag().toString();

        // Example: an id list shows as "[3, 7]" from its toString; removing spaces gives "[3,7]",
        // and the brackets are cut off below.
        if (dateContentId.contains(" ")) {
            dateContentId = dateContentId.replaceAll(" ", "");
        }

        String wantGiftId = wantGiftBtn.getTag().toString();

        Map<String, String> params = new HashMap<>();

        params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", null));
        // The sex is read from preferences under "userSex", "0" when absent, and is not editable
        // on this screen.
        params.put("sex", SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0"));

        // headIconName is set only when mUploadHandler gets a success message. Submit waits for
        // the upload to report back, and if the upload fails, the avatar is not sent.
        if (!StringUtils.isEmpty(headIconName)) {
            params.put("headicon", headIconName);
        }

        params.put("nick", nicknameBtn.getText().toString());
        params.put("age", ageBtn.getText().toString());
        // Drops the two-character unit: "170cm" gives "170" and "55kg" gives "55".
        params.put("height", StringUtils.substring(height, 0, height.length() - 2));
        params.put("weight", StringUtils.substring(weight, 0, weight.length() - 2));

        if (!StringUtils.isEmpty(addressId)) {
            params.put("address", addressId);
        }

        if (!StringUtils.isEmpty(dateContentId)) {
            // Cuts the first and last character, so "[3,7]" becomes "3,7".
            params.put("ideaid", StringUtils.substring(dateContentId, 1, dateContentId.length() - 1));
        }

        if (!StringUtils.isEmpty(wantGiftId)) {
            params.put("giftid", wantGiftId);
        }

        params.put("qq", qqBtn.getText().toString());
        params.put("wx", wechatBtn.getText().toString());
        params.put("introduce", introductionBtn.getText().toString());

        String url = AppRequest.getAbsoluteUrl("modifyUserInfo");
        // MapRequest posts params and delivers the reply as a JSONObject.
        MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d(mActivity, "修改个人信息：" + response.toString());

                dismissProgress();

                if (response == null || response.length() == 0) {
                    ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                    return;
                }

                // On status "1" isChange is set, the action text is cleared and the profile is
                // reloaded, so mUserInfoBean and the reset tags match what the server now holds.
                if (StringUtils.equals(response.optString("status"), "1")) {
                    ToastUtils.shortToast(mActivity, "个人信息修改成功！");

                    isChange = true;
                    setActionBtnText("");
                    getUserInfo();
                } else {
                    String failDescribe = response.optString("describe");
                    ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "个人信息修改失败！"
                            : failDescribe);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        });

        AppRequest.request(this, request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishCurrentActivity like the return button; the method returns false
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishCurrentActivity();
        }

        return false;
    }

    /**
     * Set only by a successful submit and read when leaving the screen.
     */
    private boolean isChange = false;

    private void finishCurrentActivity() {
        if (isChange) {
            // One broadcast with status 200 is sent per exit, however many submits succeeded, to
            // receivers registered for this action.
            Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
            intent.putExtra("status", 200);
            sendBroadcast(intent);
        }

        finish();
    }

}
