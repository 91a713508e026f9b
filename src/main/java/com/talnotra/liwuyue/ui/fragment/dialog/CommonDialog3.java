package com.talnotra.liwuyue.ui.fragment.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;

/**
 * 公共对话框：标题（为空时不显示）、提示内容、取消和确认两个按钮。
 * 按钮监听可以在 show() 之后再设置：点击时才取当时的监听器；监听器没有关闭对话框时由这里关闭。
 */
public class CommonDialog3 extends DialogFragment {

	private View.OnClickListener mCancelListener;
	private View.OnClickListener mConfirmListener;

	public static CommonDialog3 newInstance(String title, String msg, String cancelText, String confirmText) {
		CommonDialog3 dialog = new CommonDialog3();
		dialog.setArguments(buildArgs(title, msg, cancelText, confirmText));
		return dialog;
	}

	/**
	 * 子类共用的参数包
	 */
	static Bundle buildArgs(String title, String msg, String cancelText, String confirmText) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("msg", msg);
		args.putString("cancelText", cancelText);
		args.putString("confirmText", confirmText);
		return args;
	}

	public void setCancelListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	public void setConfirmListener(View.OnClickListener listener) {
		mConfirmListener = listener;
	}

	/** 对话框布局 */
	protected int getLayoutId() {
		return R.layout.dialog_common3;
	}

	/** 提示内容的显示形式 */
	protected CharSequence formatMessage(String msg) {
		return msg;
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
		View rootView = inflater.inflate(getLayoutId(), container, false);
		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_dlg_title);
		String title = args.getString("title");
		if (StringUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		((TextView) rootView.findViewById(R.id.tv_dlg_msg)).setText(formatMessage(args.getString("msg")));

		Button cancelBtn = (Button) rootView.findViewById(R.id.btn_dlg_cancel);
		String cancelText = args.getString("cancelText");
		cancelBtn.setText(StringUtils.isEmpty(cancelText) ? getString(R.string.common_cancel) : cancelText);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(mCancelListener, v);
			}
		});

		Button confirmBtn = (Button) rootView.findViewById(R.id.btn_dlg_confirm);
		String confirmText = args.getString("confirmText");
		confirmBtn.setText(StringUtils.isEmpty(confirmText) ? getString(R.string.common_confirm) : confirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(mConfirmListener, v);
			}
		});
		return rootView;
	}

	private void onButtonClick(View.OnClickListener listener, View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		// dismiss() clears the dialog, so one the listener already closed is not closed twice.
		if (getDialog() != null) {
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 透明窗口背景，只显示布局自身的背景
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
}
