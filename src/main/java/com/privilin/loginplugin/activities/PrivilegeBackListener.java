/*
 * Tied to one ZHVipPrivilegeActivity, which a tap finishes, so the user returns to the screen
 * below it.
 */
package com.privilin.loginplugin.activities;

import android.view.View;

/**
 * The title bar's back button closes the screen.
 */
final class PrivilegeBackListener implements View.OnClickListener {
	private final ZHVipPrivilegeActivity activity;

	PrivilegeBackListener(ZHVipPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
