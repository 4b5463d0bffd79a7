/*
 * Counts down on a button while a verification code can't be re-sent. Each tick disables the
 * button and shows the remaining seconds over a progress background. When it finishes, it
 * re-enables the button with the re-get text and the normal selector background. Resources are
 * looked up by name through NameConfig.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 发验证码时的倒计时
 * 
 * 
 */
public class TimerCount extends CountDownTimer {
	private Button bnt;
	private Context context;

	public TimerCount(Context context, long millisInFuture,
			long countDownInterval, Button bnt) {
		super(millisInFuture, countDownInterval);
		this.bnt = bnt;
		this.context = context;
	}

	public TimerCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (bnt == null) { // 两个参数的构造没有按钮可更新
			return;
		}
		bnt.setClickable(false);
		// Integer division truncates, so 59,500 ms left shows 59 followed by the second string.
		bnt.setText(millisUntilFinished / 1000
				+ UIUtils.getString(context,
						NameConfig.getStringResources(context, "second")));

		bnt.setBackgroundResource(NameConfig.getDrawableResources(
				context,
				"progress_custom_bg"));
	}

	@Override
	public void onFinish() {
		if (bnt == null) {
			return;
		}
		bnt.setClickable(true);
		bnt.setText(UIUtils.getString(context,
				NameConfig.getStringResources(context, "reget_verify_code")));
		bnt.setBackgroundResource(NameConfig.getDrawableResources(context,
				"first_btn_selector"));
	}
}
