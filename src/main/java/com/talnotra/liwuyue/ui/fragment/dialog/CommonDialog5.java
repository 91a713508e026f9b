package com.talnotra.liwuyue.ui.fragment.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;

/**
 * 只有一个确认按钮的提示对话框，通过 getFragmentManager() 显示。
 * 确认监听可以在 show() 之后设置；监听器没有关闭对话框时由这里关闭。
 */
public class CommonDialog5 extends DialogFragment {

	private View.OnClickListener mConfirmListener;

	public static CommonDialog5 newInstance(String title, String msg, String confirmText) {
		CommonDialog5 dialog = new CommonDialog5();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("confirmText", confirmText);
		dialog.setArguments(args);
		return dialog;
	}

	public void setConfirmListener(View.OnClickListener listener) {
		mConfirmListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View rootView = inflater.inflate(R.layout.dialog_common4, container, false);
		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_dlg_title);
		String title = args.getString("title");
		if (StringUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		((TextView) rootView.findViewById(R.id.tv_dlg_msg)).setText(args.getString("msg"));
		rootView.findViewById(R.id.btn_dlg_cancel).setVisibility(View.GONE);

		Button confirmBtn = (Button) rootView.findViewById(R.id.btn_dlg_confirm);
		String confirmText = args.getString("confirmText");
		confirmBtn.setText(StringUtils.isEmpty(confirmText) ? getString(R.string.common_confirm) : confirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConfirmListener != null) {
					mConfirmListener.onClick(v);
				}
				if (getDialog() != null) {
					dismiss();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
}
