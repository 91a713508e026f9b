/*
 * Final registration screen with two ways out: start video verification in VideoRecordActivity,
 * tagged as coming from registration, or finish and open MainActivity. The second way clears the
 * task, so back navigation cannot lead into the registration flow again.
 */
package com.talnotra.liwuyue.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoRecordActivity;

public class RegisterActivity5 extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_register5);
    }

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        setCurrentTitle(R.string.register5_title);
        setActionBtnText(R.string.common_complete);
        isCountPage = true;
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        doReturn();
        findViewById(R.id.btn_start_authen).setOnClickListener(this);
        findViewById(R.id.btn_action).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_authen:
                Intent intent = new Intent(this, VideoRecordActivity.class);
                // The "register" tag tells the video screen its caller; this screen stays on the
                // back stack underneath it.
                intent.putExtra("fromTag", "register");
                startActivity(intent);
                break;
            case R.id.btn_action:
                Intent mainIntent = new Intent(this, MainActivity.class);
                // Clearing the task makes MainActivity the only activity, so back exits the app
                // rather than returning here.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                finish();
                break;
            default:
                break;
        }
    }
}
