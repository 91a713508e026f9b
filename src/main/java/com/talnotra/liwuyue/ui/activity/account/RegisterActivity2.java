/*
 * Runs the second registration step. It collects a mobile number, an SMS code fetched from the
 * "captcha" endpoint, a password, an optional invite code and an avatar, then passes them to
 * RegisterActivity3 in a Bundle. The avatar goes through PictureMenu (camera or gallery, then
 * crop) into onActivityResult, which uploads the cropped bytes; the resulting name comes back
 * through mUploadHandler. The code request fills codeSerialNo and codeNo, and checkAndJump later
 * compares and forwards these, so its code check depends on an earlier successful response. The
 * sex flag read from shared preferences picks the title and decides whether an avatar is required.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dmss.picture.PictureMenu;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.ImageUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.TextWatcherUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.CircleImageView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.CodeCountDownTimer;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.FileUploadUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity2.class.getSimpleName();
    private RegisterActivity2 mActivity = this;
    private CircleImageView uploadPhotoIv;
    private EditText mobileNumberEt;
    private Button getCodeBtn;
    private EditText codeEt;
    private EditText passwordEt;
    private EditText inviteCodeEt;
    /**
     * Read in initDatas with a default of "0" when nothing is stored. "0" selects the first title,
     * and "1" makes an uploaded avatar mandatory in checkAndJump.
     */
    private static String sex; // 用户性别标识
    private PictureMenu mPhotoMenu; // 选择头像图片的菜单
    private CodeCountDownTimer mCodeCountDownTimer = null;
    /**
     * Stays null until an upload succeeds. It is cleared when each new upload starts and when an
     * upload fails, so checkAndJump only sees the latest successful upload.
     */
    private String avatarName; // 存储服务器返回的头像名称
    /**
     * Both this and codeNo are taken from the "obj" of a successful code response, and each later
     * response overwrites them.
     */
    private String codeSerialNo; // 验证码序列号
    private String codeNo; // 验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register2);
    }

    @Override
    protected void findViews() {
        super.findViews();

        // initDatas and setListeners dereference these fields, so findViews has to run before
        // either of them.
        uploadPhotoIv = (CircleImageView) findViewById(R.id.iv_upload_photo);
        mobileNumberEt = (EditText) findViewById(R.id.et_mobile_number);
        getCodeBtn = (Button) findViewById(R.id.btn_get_code);
        codeEt = (EditText) findViewById(R.id.et_code);
        passwordEt = (EditText) findViewById(R.id.et_password);
        inviteCodeEt = (EditText) findViewById(R.id.et_invite_code);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        isCountPage = true;

        mPhotoMenu = PictureMenu.newInstance(this, true);
        // When no value is stored, "0" is used, which gives the first title and an optional
        // avatar.
        sex = SharedPrefsUtil.getInstance(this).getString("userSex", "0");

        // 初始化控件默认状态
        uploadPhotoIv.setImageResource(R.drawable.def_avatar);

        if (StringUtils.equals("0", sex)) {
            setCurrentTitle(R.string.register2_title_1);
        } else {
            setCurrentTitle(R.string.register2_title_2);
        }
        setActionBtnText(R.string.common_next);

        // 60000 ms in total with 1000 ms ticks, which is 60 ticks driving getCodeBtn and switching
        // between the two yellow backgrounds.
        mCodeCountDownTimer = new CodeCountDownTimer(60000L, 1000L,
                getCodeBtn, R.drawable.btn_bg_yellow_5_n, R.drawable.btn_bg_yellow_5_p);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // 注册返回键监听器
        doReturn();
        // 注册动作键监听器
        findViewById(R.id.btn_action).setOnClickListener(this);
        // 注册上传头像的监听器
        findViewById(R.id.ll_upload_photo).setOnClickListener(this);

        mobileNumberEt.addTextChangedListener(new TextWatcherUtils(this, getCodeBtn));
        getCodeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_get_code:
            getMessageCode();
            break;
        case R.id.ll_upload_photo:
            mPhotoMenu.show(getSupportFragmentManager(), TAG);
            break;
        case R.id.btn_action:
            checkAndJump(); // 检测并跳转
            break;
        default:
            break;
        }
    }

    /**
     * 获取短信验证码
     */
    private void getMessageCode() {
        String mobileNumber = mobileNumberEt.getText().toString().trim();
        // The trimmed number is checked before the progress dialog appears, so invalid input sends
        // no request and leaves no dialog open.
        if (!StringUtils.isMobileNo(mobileNumber)) {
            ToastUtils.shortToast(this, "手机号码格式不正确，请重新输入！");
            return;
        }

        showProgressDialog(this, "正在获取验证码...", null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mobileNumber);
        params.put("isregister", "0");
        String url = AppRequest.getAbsoluteUrl("captcha");
        MapRequest request = new MapRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d(RegisterActivity2.this, "获取验证码：" + response);
                        // Dismissed before any check, so the dialog closes on every success path;
                        // the error listener dismisses it as well.
                        dismissProgress();

                        if (response == null || response.length() == 0) {
                            ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
                            return;
                        }

                        if (StringUtils.equals(response.optString("status"), "1")) {
                            ToastUtils.shortToast(mActivity, "短信验证码已发送！");
                            // The countdown starts as soon as status is "1", before "obj" is
                            // checked. If "obj" is missing, the timer still runs and the previous
                            // codes are kept.
                            mCodeCountDownTimer.start();
                            JSONObject jsonObject = response.optJSONObject("obj");
                            if (jsonObject == null) {
                                ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                                return;
                            }
                            codeSerialNo = jsonObject.optString("serial");
                            LogUtils.d(RegisterActivity2.this, "codeSerialNo: " + codeSerialNo);
                            codeNo = jsonObject.optString("captcha");
                            LogUtils.d(RegisterActivity2.this, "codeNo: " + codeNo);

                        } else {
                            String failDescribe = response.optString("describe");
                            // Shows the server's "describe" text if there is one, otherwise a
                            // generic failure message.
                            ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? "获取验证码失败！" : failDescribe);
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

    /**
     * 校验并跳转
     */
    private void checkAndJump() {
        // The checks run in order, and only the first failing one shows its toast; nothing is sent
        // or opened until all of them pass.
        String mobileNo = mobileNumberEt.getText().toString(); // 手机号码
        String code = codeEt.getText().toString(); // 验证码
        String password = passwordEt.getText().toString(); // 密码
        String inviteCode = inviteCodeEt.getText().toString(); // 邀请码
        if (StringUtils.isEmpty(mobileNo)) {
            ToastUtils.shortToast(this, "请输入手机号码！");
        } else if (StringUtils.isEmpty(code)) {
            ToastUtils.shortToast(this, "请输入验证码！");
        } else if (!StringUtils.equals(codeNo, code)) {
            ToastUtils.shortToast(this, "输入的验证码有误！");
        } else if (StringUtils.isEmpty(password)) {
            ToastUtils.shortToast(this, "请输入密码！");
        } else if ((StringUtils.length(inviteCode) > 0)
                && (StringUtils.length(inviteCode) < 6)) {
            ToastUtils.shortToast(this, "邀请码必须是6位的！");
        } else if (StringUtils.equals("1", sex) && StringUtils.isEmpty(avatarName)) {
            ToastUtils.shortToast(this, "请上传头像！");
        } else {
            // avatarName may still be null here when sex is not "1". The receiving activity has to
            // read these values from the nested "registerParams" bundle.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, RegisterActivity3.class);
            bundle.putString("uploadPhotoUrl", avatarName);
            bundle.putString("mobileNo", mobileNo);
            bundle.putString("code", code);
            bundle.putString("codeSerialNo", codeSerialNo);
            bundle.putString("password", password);
            bundle.putString("inviteCode", inviteCode);
            intent.putExtra("registerParams", bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the countdown stops updating getCodeBtn after the activity is destroyed.
        mCodeCountDownTimer.cancel(); // 停止定时器
    }

    @SuppressLint("HandlerLeak")
    Handler mUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case FileUploadUtil.UPLOAD_SUCCESS: // 上传成功
                dismissProgress();
                // On success, msg.obj carries the avatar name that checkAndJump later forwards as
                // "uploadPhotoUrl".
                avatarName = (String) msg.obj;
                break;
            case FileUploadUtil.UPLOAD_FAILURE: // 上传失败
                dismissProgress();
                // Reset so a failed upload cannot satisfy the avatar requirement in checkAndJump.
                avatarName = null;
                ToastUtils.shortToast(mActivity, "头像上传失败！");
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result returns here, leaving avatarName and the menu dialog as
        // they were.
        if (resultCode != Activity.RESULT_OK) {
            LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");
            return;
        }
        switch (requestCode) {
        case 1001: //  拍照
            LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + mPhotoMenu.mTakePhotoFile);
            File currentPhotoPath = mPhotoMenu.mTakePhotoFile;
            // Crops only if the camera actually wrote the file; the menu dialog is dismissed
            // either way.
            if (currentPhotoPath.exists()) {
                mPhotoMenu.cropPictures(mActivity, Uri.fromFile(currentPhotoPath));
            }
            mPhotoMenu.dismissDialog();
            break;
        case 1002: // 手机相册
            if (data != null) {
                Uri currentImgUri = data.getData();
                LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);
                // The gallery URI is resolved to a file path because cropPictures is given a file
                // URI.
                String currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
                LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);
                mPhotoMenu.cropPictures(mActivity, Uri.fromFile(new File(currentImgPath)));
            }
            mPhotoMenu.dismissDialog();
            break;
        case 1003: // 裁剪图片
            // The progress dialog opens before the existence check; the else branch closes it so
            // it does not stay up when no cropped file exists.
            showProgressDialog(this, "正在上传头像...", null);
            LogUtils.d(mActivity, "裁剪图片mCropPhotoFile=" + mPhotoMenu.mCropPhotoFile);
            if (mPhotoMenu.mCropPhotoFile.exists()) { // 如果裁剪返回的文件存在就上传
                // Cleared before uploading so an earlier name cannot pass the avatar check while
                // this upload is pending or if it fails.
                avatarName = null;
                byte[] datas = FileUtils.getByteArrayFromSD(mPhotoMenu.mCropPhotoFile.getAbsolutePath());
                FileUploadUtil.getInstance().initAndUploadFile(mActivity, 1, datas, null, null, mUploadHandler);
                // The preview shows the local cropped file right away, before the upload result
                // comes back through mUploadHandler.
                uploadPhotoIv.setImageURI(Uri.fromFile(mPhotoMenu.mCropPhotoFile));
            } else {
                dismissProgress();
            }
            break;
        default:
            break;
        }
    }

}
