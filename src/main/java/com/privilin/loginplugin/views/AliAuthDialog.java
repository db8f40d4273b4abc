package com.privilin.loginplugin.views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.privilin.loginplugin.bean.AuthMessage;

/**
 * The identity check notice; its button hands over to the caller.
 */
public class AliAuthDialog extends Dialog {
	public AliAuthDialog(Activity activity) {
		super(activity);
	}

	public void showAuthMessage(AuthMessage message, String type, android.view.View.OnClickListener callback) {
		Button confirm = new Button(getContext());
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(callback);
		setContentView(confirm);
		show();
	}
}
