/*
 * Shows a two-button AlertDialog whose title, message and button labels come from the fragment
 * arguments and whose click handlers come from fields set at construction. newInstance stores the
 * texts in both the fields and the arguments. onCreateDialog reads the texts back from the
 * arguments and uses the shared confirm and cancel strings for empty labels. Any button given no
 * listener gets a listener that only dismisses the dialog.
 */
package com.talnotra.liwuyue.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;

/**
 *    自定义的公共对话框
 */
@SuppressLint("ValidFragment")
public class CommonDialog2 extends DialogFragment {
	private String title,message,positiveText,negativeText;
	private OnClickListener positiveListener, negativeListener;
	
	/**
	 * Public no-argument constructor used when the fragment is re-created. It leaves every field
	 * null, so onCreateDialog takes the texts from the arguments and gives both buttons
	 * DefaultListener.
	 */
	public CommonDialog2() {
		super();
	}
	/**
	 * The texts are also written to the fragment arguments by newInstance so they survive re-creation;
	 * the listeners live only in these fields. Values are set only through newInstance.
	 */
	private CommonDialog2(String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		super();
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
		this.negativeText = negativeText;
		this.negativeListener = negativeListener;
	}
	
	public static CommonDialog2 newInstance(String title, String message, String positiveText, OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		CommonDialog2 dialog=new CommonDialog2(title,message,positiveText,positiveListener,negativeText,negativeListener);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positiveText", positiveText);
		args.putString("negativeText", negativeText);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments override the fields, so the texts shown are the ones saved by newInstance,
		// even on a re-created instance.
		Bundle args = getArguments();
		if (args != null) {
			title = args.getString("title");
			message = args.getString("message");
			positiveText = args.getString("positiveText");
			negativeText = args.getString("negativeText");
		}
		AlertDialog.OnClickListener listener = new DefaultListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		// StringUtils.isEmpty picks the label: with positiveText null or empty the button reads
		// R.string.common_confirm, otherwise the caller's text is used. The negative button does
		// the same with R.string.common_cancel.
		String positiveBtnText=StringUtils.isEmpty(positiveText) ? getString(R.string.common_confirm):positiveText;
		builder.setPositiveButton(positiveBtnText,positiveListener == null ? listener : positiveListener);
		String negativeBtnText=StringUtils.isEmpty(negativeText) ? getString(R.string.common_cancel):negativeText;
		builder.setNegativeButton(negativeBtnText, negativeListener != null ? negativeListener : listener);
		return builder.create();
	}
	
	/***
	 * 对话框默认的点击事件的
	 */
	class DefaultListener implements OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog; no result reaches the caller.
			dialog.dismiss();
		}
	}
	
	
}
