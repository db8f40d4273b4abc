/*
 * Handles messages on the given looper; only code 2 has an effect, and only while the SDK has a
 * float window.
 */
package com.privilin.loginplugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Refreshes the float window's badge (2) once a new voucher count arrives.
 */
final class UiHandler extends Handler {
	private final ZHLoginSDK sdk;

	UiHandler(ZHLoginSDK sdk, Looper looper) {
		super(looper);
		this.sdk = sdk;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2 && sdk.floatWindow != null) {
			sdk.floatWindow.invalidate();
		}
	}
}
