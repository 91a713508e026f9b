package com.talnotra.liwuyue.ui.fragment.dialog;

import android.os.Bundle;
import android.text.Html;

import com.talnotra.liwuyue.R;

/**
 * 确认送出礼物的对话框，提示内容可以是 HTML（如带颜色的昵称），用法同 CommonDialog3。
 */
public class GiftConfirmDialog extends CommonDialog3 {

	/**
	 * @param isHtml 为 true 时按 HTML 显示 msg
	 */
	public static GiftConfirmDialog newInstance(String title, String msg, String cancelText, String confirmText,
			boolean isHtml) {
		GiftConfirmDialog dialog = new GiftConfirmDialog();
		Bundle args = buildArgs(title, msg, cancelText, confirmText);
		args.putBoolean("isHtml", isHtml);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_common4;
	}

	@Override
	protected CharSequence formatMessage(String msg) {
		if (msg != null && getArguments().getBoolean("isHtml")) {
			return Html.fromHtml(msg);
		}
		return msg;
	}
}
