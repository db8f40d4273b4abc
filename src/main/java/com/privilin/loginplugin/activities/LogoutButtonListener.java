/*
 * Holds the voucher screen's receiver so that a tap can reach its logoutDialog.
 */
package com.privilin.loginplugin.activities;

import android.view.View;

import com.privilin.loginplugin.ZHLoginSDK;

/**
 * Closes the voucher screen's "log in again" tip and opens the login.
 */
final class LogoutButtonListener implements View.OnClickListener {
	private final ZHVoucherActivity$LogoutBroadcastReceiver1 receiver;

	LogoutButtonListener(ZHVoucherActivity$LogoutBroadcastReceiver1 receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(View view) {
		receiver.logoutDialog.dismiss();
		// After the dismiss, the dialog's context starts the login, with no listener passed.
		ZHLoginSDK.getInstance().loginWithContext(null, receiver.logoutDialog.getContext());
	}
}
