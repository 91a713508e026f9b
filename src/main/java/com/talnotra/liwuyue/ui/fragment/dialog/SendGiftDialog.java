/*
 * Shows a titled confirmation dialog whose confirm button opens one of two gift-sending screens
 * and then dismisses the dialog. newInstance packs the title, the isSingle flag and the optional
 * user and wish-gift beans into the arguments, and the click handler reads them back from there.
 * With isSingle true it forwards whichever beans are present to SgSendSingleActivity. Otherwise it
 * sends the user bean with a "userInfo" fromTag to SaveGiftsMActivity. Both routes pass a Bundle
 * under the "message" extra.
 */
package com.talnotra.liwuyue.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.ui.activity.gift.SgSendSingleActivity;
import com.talnotra.liwuyue.ui.activity.release.SaveGiftsMActivity;

/**
 * 送礼物的dialog
 */
@SuppressLint("ValidFragment")
public class SendGiftDialog extends DialogFragment {
    /**
     * Context for the launch Intents. newInstance sets it; for an instance built through the
     * public constructor, onCreate fills it from the host activity.
     */
    private Context mContext;

    public SendGiftDialog() {
    }

    private SendGiftDialog(Context context) {
        this.mContext = context;
    }

    public static SendGiftDialog newInstance(Context context, String title, boolean isSingle, UserInfoBean userInfoBean, WishGiftBean wishGiftBean) {
        SendGiftDialog fragment = new SendGiftDialog(context);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("isSingle", isSingle);
        // Null beans are left out of the arguments entirely, which is why the single-send branch
        // checks containsKey before copying.
        if (userInfoBean != null) {
            bundle.putSerializable("userInfoBean", userInfoBean);
        }
        if (wishGiftBean != null) {
            bundle.putSerializable("wishGiftBean", wishGiftBean);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Runs before onCreateView, so mContext is set by the time the confirm button can be
        // clicked.
        if (mContext == null) {
            mContext = getActivity();
        }
        // STYLE_NO_TITLE drops the dialog's own title bar; the title appears in tv_title of the
        // inflated layout instead.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        View rootView = inflater.inflate(R.layout.dialog_send_gift, container, false);
        TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
        titleTv.setText(title);
        Button confirmBtn = (Button) rootView.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = getArguments();
                boolean isSingle = arguments.getBoolean("isSingle", false);
                if (isSingle) {
                    Bundle bundle = new Bundle();
                    if (arguments.containsKey("wishGiftBean")) {
                        bundle.putSerializable("wishGiftBean", arguments.getSerializable("wishGiftBean"));
                    }
                    if (arguments.containsKey("userInfoBean")) {
                        bundle.putSerializable("userInfoBean", arguments.getSerializable("userInfoBean"));
                    }
                    Intent intent = new Intent(mContext, SgSendSingleActivity.class);
                    intent.putExtra("message", bundle);
                    startActivity(intent);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("fromTag", "userInfo");
                    // Copied without a containsKey check, so when newInstance got a null user bean
                    // the target activity receives null under this key.
                    bundle.putSerializable("userInfoBean", arguments.getSerializable("userInfoBean"));
                    Intent intent = new Intent(mContext, SaveGiftsMActivity.class);
                    intent.putExtra("message", bundle);
                    startActivity(intent);
                }
                // Runs after startActivity on either branch, so the dialog closes once the new
                // screen has been requested.
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
