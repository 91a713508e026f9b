package com.talnotra.liwuyue.ui.fragment.dialog;

import com.talnotra.liwuyue.R;

/**
 * 带标题栏的公共对话框（会员权限等提示），用法同 CommonDialog3。
 */
public class CommonDialog4 extends CommonDialog3 {

	public static CommonDialog4 newInstance(String title, String msg, String cancelText, String confirmText) {
		CommonDialog4 dialog = new CommonDialog4();
		dialog.setArguments(buildArgs(title, msg, cancelText, confirmText));
		return dialog;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_common4;
	}
}
