package com.talnotra.liwuyue.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复原文字、背景和可点状态。
 */
public class CodeCountDownTimer extends CountDownTimer {

	private Button mButton;
	private int mNormalBg;
	private int mCountingBg;
	/** 按钮原来的文字，构造时取自布局 */
	private CharSequence mNormalText;

	/**
	 * @param millisInFuture 总时长（毫秒）
	 * @param countDownInterval 间隔（毫秒）
	 * @param button 获取验证码按钮
	 * @param normalBg 平时的背景
	 * @param countingBg 计时中的背景
	 */
	public CodeCountDownTimer(long millisInFuture, long countDownInterval, Button button, int normalBg,
			int countingBg) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mNormalBg = normalBg;
		mCountingBg = countingBg;
		mNormalText = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setBackgroundResource(mCountingBg);
		// Rounded, so a 60 s timer starts at "60秒后重新获取".
		mButton.setText((millisUntilFinished + 500) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		mButton.setText(mNormalText);
		mButton.setBackgroundResource(mNormalBg);
		mButton.setEnabled(true);
	}
}
