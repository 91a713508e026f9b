/*
 * First registration step: the user picks a sex, which is saved to shared preferences under
 * userSex before RegisterActivity2 opens, or goes to the login screen when they already have an
 * account. onCreate also registers this activity with the application object through
 * holdActivityInstance.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.os.Bundle;
import android.view.View;

import com.talnotra.liwuyue.LWYApplication;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

/**
 * 注册第一步 —— 选择性别.
 */

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register1);

        LWYApplication context = (LWYApplication) LWYApplication.getContext();
        context.holdActivityInstance(this);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        isCountPage = true;
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        findViewById(R.id.rl_male).setOnClickListener(this);
        findViewById(R.id.rl_woman).setOnClickListener(this);
        findViewById(R.id.btn_have_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择“男”性别进入注册页面2
            case R.id.rl_male:
                // "0" is stored for the male row and "1" for the female row, and the value is
                // written before RegisterActivity2 is started.
                SharedPrefsUtil.getInstance(this).setString("userSex", "0");
                startActivity(RegisterActivity2.class);
                break;

            // 选择“女”性别进入注册页面2
            case R.id.rl_woman:
                SharedPrefsUtil.getInstance(this).setString("userSex", "1");
                startActivity(RegisterActivity2.class);
                break;

            // 已存在账号，进入登录页面
            case R.id.btn_have_account:
                startActivity(LoginActivity.class);
                break;

            default:
                break;
        }
    }

}
