/*
 * Reads the click URL from the dialog's image-and-text message and opens it with an ACTION_VIEW
 * intent when it is non-empty. The close listener runs afterwards in every case, so the dialog
 * closes whether or not a link opened.
 */
package com.privilin.loginplugin.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the message's link and closes the message.
 */
final class PictureClickListener implements View.OnClickListener {
	private final ImageAndTextDialog dialog;

	PictureClickListener(ImageAndTextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String url = dialog.messageInfo.getImageAndTextMessage().getClickUrl();
		if (url != null && !url.isEmpty()) {
			dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		new CloseClickListener(dialog).onClick(view);
	}
}
