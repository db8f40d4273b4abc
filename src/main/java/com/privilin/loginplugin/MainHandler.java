/*
 * Messages carry only a code, and the listener arguments are read from the SDK when the message
 * runs on the given looper.
 */
package com.privilin.loginplugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privilin.loginplugin.callback.OnLoginListener;

/**
 * Runs the SDK's results on the main thread: -1 opens the login screen, 1 tells the listeners of
 * a logout, 9 of a login and 10 of a failed login (the SDK's last error).
 */
final class MainHandler extends Handler {
	private final ZHLoginSDK sdk;

	MainHandler(ZHLoginSDK sdk, Looper looper, Context context) {
		super(looper);
		this.sdk = sdk;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == -1) {
			Bundle bundle = new Bundle();
			bundle.putInt("event_code", 240);
			// The early return means listeners hear nothing of -1; the bundle passes event_code
			// 240 on to the login screen.
			ZHLoginSDK.startLoginActivity(sdk, 0, bundle);
			return;
		}
		// Each registered listener gets the same call, and any other code loops through them doing
		// nothing.
		for (OnLoginListener listener : sdk.getLoginListeners()) {
			if (msg.what == 1) {
				listener.onLogOut();
			} else if (msg.what == 9) {
				listener.onLoginSuccess(sdk.getPayUserInfo());
			} else if (msg.what == 10) {
				listener.onLoginFailed(sdk.getLastError());
			}
		}
	}
}
