package com.talnotra.appbase.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 对话框基类：保存 style/theme/gravity 参数，图标和提示文字，以及动作回调；
 * 内容视图用代码生成（本库没有资源）
 */
public class CldDialogFragment extends DialogFragment {

	/** 对话框动作回调：加载框被取消、刷新框被点击时调用 */
	public interface OnDialogActionListener {
		void onAction(CldDialogFragment dialog);
	}

	private static final String STYLE = "style", THEME = "theme", GRAVITY = "gravity";
	protected int mIcon;
	protected String mMsg;
	protected OnDialogActionListener mListener;

	/** 把 style、theme、gravity（0 为不设置）存入参数 */
	protected static <F extends CldDialogFragment> F init(F fragment, int style, int theme, int gravity) {
		Bundle args = new Bundle();
		args.putInt(STYLE, style);
		args.putInt(THEME, theme);
		args.putInt(GRAVITY, gravity);
		fragment.setArguments(args);
		return fragment;
	}

	/** 图标资源 id，0 为不显示 */
	public void setIcon(int icon) {
		mIcon = icon;
	}

	/** 提示文字 */
	public void setMessage(String msg) {
		mMsg = msg;
	}

	public void setListener(OnDialogActionListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			setStyle(args.getInt(STYLE), args.getInt(THEME));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (args != null && args.getInt(GRAVITY) != 0 && getDialog() != null) {
			getDialog().getWindow().setGravity(args.getInt(GRAVITY));
		}
	}

	/** 横排的 [转圈进度] [图标] [文字] */
	protected View buildMessageView(boolean spinning) {
		Context context = getActivity();
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		if (spinning) {
			layout.addView(new ProgressBar(context));
		}
		if (mIcon != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(mIcon);
			layout.addView(icon);
		}
		if (mMsg != null && mMsg.length() > 0) {
			TextView text = new TextView(context);
			text.setText(mMsg);
			text.setPadding(layout.getChildCount() > 0 ? pad : 0, 0, 0, 0);
			layout.addView(text);
		}
		return layout;
	}
}
