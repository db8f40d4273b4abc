/*
 * Sets the SDK's loginMode to 2 before finishing the dialog, so whatever runs as it closes already
 * sees the new mode.
 */
package com.privilin.loginplugin.views;

import android.view.View;

import com.privilin.loginplugin.ZHLoginSDK;

/**
 * Closes the image-and-text message; a login asked for meanwhile runs at the next initialize.
 */
final class CloseClickListener implements View.OnClickListener {
	private final ImageAndTextDialog dialog;

	CloseClickListener(ImageAndTextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		ZHLoginSDK.getInstance().loginMode = 2;
		dialog.finish();
	}
}
