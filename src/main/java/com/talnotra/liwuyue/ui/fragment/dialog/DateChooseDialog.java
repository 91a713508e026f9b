package com.talnotra.liwuyue.ui.fragment.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.liwuyue.R;

/**
 * 选择约会时间的底部菜单：不限时间、任意周末、指定日期（由调用方再弹出日期滚轮）。
 * 监听可以在 show() 之后设置；监听器没有关闭对话框时由这里关闭。
 */
public class DateChooseDialog extends DialogFragment {

	private View.OnClickListener mOp1Listener;
	private View.OnClickListener mOp2Listener;
	private View.OnClickListener mOp3Listener;

	public static DateChooseDialog newInstance(String title) {
		DateChooseDialog dialog = new DateChooseDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		dialog.setArguments(args);
		return dialog;
	}

	/** 不限时间 */
	public void setOp1Listener(View.OnClickListener listener) {
		mOp1Listener = listener;
	}

	/** 任意周末 */
	public void setOp2Listener(View.OnClickListener listener) {
		mOp2Listener = listener;
	}

	/** 指定日期 */
	public void setOp3Listener(View.OnClickListener listener) {
		mOp3Listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_options, container, false);
		((TextView) rootView.findViewById(R.id.tv_dlg_title)).setText(getArguments().getString("title"));
		bindOption(rootView, R.id.btn_dlg_op1, R.string.added_date_any_time, 1);
		bindOption(rootView, R.id.btn_dlg_op2, R.string.added_date_any_weekend, 2);
		bindOption(rootView, R.id.btn_dlg_op3, R.string.added_date_one_day, 3);
		return rootView;
	}

	private void bindOption(View rootView, int btnId, int textId, final int option) {
		Button btn = (Button) rootView.findViewById(btnId);
		btn.setText(textId);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after show() is used.
				View.OnClickListener listener = option == 1 ? mOp1Listener
						: option == 2 ? mOp2Listener : mOp3Listener;
				if (listener != null) {
					listener.onClick(v);
				}
				if (getDialog() != null) {
					dismiss();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
