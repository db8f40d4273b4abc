/*
 * On each tap, the dialog is dismissed first and then the float window's show is called.
 */
package com.privilin.loginplugin.views;

import android.view.View;

/**
 * Closes the auth dialog and brings the float window back.
 */
final class DialogCallback implements View.OnClickListener {
	private final ZHFloateWindow window;
	private final AliAuthDialog dialog;

	DialogCallback(ZHFloateWindow window, AliAuthDialog dialog) {
		this.window = window;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		window.show();
	}
}
