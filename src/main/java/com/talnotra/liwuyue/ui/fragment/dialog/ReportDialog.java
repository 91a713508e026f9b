package com.talnotra.liwuyue.ui.fragment.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
 * 底部弹出的两项操作菜单（举报/取消），通过 getFragmentManager() 显示。
 * 监听可以在 show() 之后设置；监听器没有关闭对话框时由这里关闭。
 */
public class ReportDialog extends DialogFragment {

	private View.OnClickListener mOp1Listener;
	private View.OnClickListener mOp2Listener;

	public static ReportDialog newInstance(String title, String op1, String op2) {
		ReportDialog dialog = new ReportDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("op1", op1);
		args.putString("op2", op2);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOp1Listener(View.OnClickListener listener) {
		mOp1Listener = listener;
	}

	/** 第二项的监听（方法名沿用调用方的拼写） */
	public void setOp2istener(View.OnClickListener listener) {
		mOp2Listener = listener;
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
		View rootView = inflater.inflate(R.layout.dialog_options, container, false);
		((TextView) rootView.findViewById(R.id.tv_dlg_title)).setText(args.getString("title"));
		Button op1Btn = (Button) rootView.findViewById(R.id.btn_dlg_op1);
		op1Btn.setText(args.getString("op1"));
		op1Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionClick(mOp1Listener, v);
			}
		});
		Button op2Btn = (Button) rootView.findViewById(R.id.btn_dlg_op2);
		op2Btn.setText(args.getString("op2"));
		op2Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionClick(mOp2Listener, v);
			}
		});
		rootView.findViewById(R.id.btn_dlg_op3).setVisibility(View.GONE);
		return rootView;
	}

	private void onOptionClick(View.OnClickListener listener, View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		if (getDialog() != null) {
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 贴底、全宽显示
		Window window = getDialog().getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
