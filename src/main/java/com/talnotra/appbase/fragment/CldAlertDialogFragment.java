package com.talnotra.appbase.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.talnotra.appbase.utils.ViewUtil;

/**
 * 提示框：标题、消息或内容 View，"确定"（type 0 时另有"取消"）按钮
 */
public class CldAlertDialogFragment extends DialogFragment {
	/** 确定 + 取消 */
	public static final int TYPE_CONFIRM_CANCEL = 0;
	/** 只有确定 */
	public static final int TYPE_CONFIRM = 1;

	/** 按钮回调，which 为 DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE */
	public interface OnButtonClickListener {
		void onClick(int which);
	}

	private int mType;
	private String mTitle, mMsg;
	private View mContentView;
	private OnButtonClickListener mListener;

	/** title、msg、contentView 为 null 的部分不显示 */
	public static CldAlertDialogFragment newInstance(int type, String title, String msg, View contentView, OnButtonClickListener listener) {
		CldAlertDialogFragment fragment = new CldAlertDialogFragment();
		fragment.mType = type;
		fragment.mTitle = title;
		fragment.mMsg = msg;
		fragment.mContentView = contentView;
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("title", title);
		args.putString("msg", msg);
		args.putBoolean("restorable", contentView == null && listener == null);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mType = args.getInt("type", mType);
			mTitle = args.getString("title");
			mMsg = args.getString("msg");
			// 内容 View 和回调存不进参数，重建后无法恢复，直接关闭
			if (savedInstanceState != null && !args.getBoolean("restorable")) {
				dismiss();
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (mTitle != null) {
			builder.setTitle(mTitle);
		}
		if (mMsg != null) {
			builder.setMessage(mMsg);
		}
		if (mContentView != null) {
			ViewUtil.removeSelfFromParent(mContentView);
			builder.setView(mContentView);
		}
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null) {
					mListener.onClick(which);
				}
			}
		};
		builder.setPositiveButton("确定", onClick);
		if (mType == TYPE_CONFIRM_CANCEL) {
			builder.setNegativeButton("取消", onClick);
		}
		return builder.create();
	}
}
