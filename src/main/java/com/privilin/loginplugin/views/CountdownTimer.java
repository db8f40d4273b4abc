/*
 * Counts 60,000 ms in 1,000 ms ticks, writing the remaining seconds on the code button and
 * enabling it again at the end.
 */
package com.privilin.loginplugin.views;

import android.os.CountDownTimer;

import com.privilin.payPlugin.DensityUtils;

/**
 * After a code is sent, the code button counts down 60 seconds before it may ask again.
 */
final class CountdownTimer extends CountDownTimer {
	private final ZHBindView view;

	CountdownTimer(ZHBindView view) {
		super(60000, 1000);
		this.view = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds come from integer division, so 59,400 ms left shows "59s".
		view.getAuthCodeButton.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		view.getAuthCodeButton.setEnabled(true);
		view.getAuthCodeButton.setText(DensityUtils.getString(view.getAuthCodeButton.getContext(), "zh_bind_getAuthCode_again"));
	}
}
