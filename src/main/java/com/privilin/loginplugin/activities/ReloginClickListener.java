/*
 * Reaches the prompt through BaseActivity's logout receiver, which owns the dialog.
 */
package com.privilin.loginplugin.activities;

import android.view.View;

import com.privilin.loginplugin.ZHLoginSDK;

/**
 * Closes the "log in again" prompt and opens the login.
 */
final class ReloginClickListener implements View.OnClickListener {
	private final BaseActivity.LogoutBroadcastReceiver receiver;

	ReloginClickListener(BaseActivity.LogoutBroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(View view) {
		receiver.dialog.dismiss();
		// The dismissed dialog's context opens the login, with no listener passed.
		ZHLoginSDK.getInstance().loginWithContext(null, receiver.dialog.getContext());
	}
}
