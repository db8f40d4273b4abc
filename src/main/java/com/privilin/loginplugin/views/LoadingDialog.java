package com.privilin.loginplugin.views;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs; it cannot be cancelled.
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Activity activity) {
		super(activity);
	}

	public void initView() {
		setContentView(new ProgressBar(getContext()));
	}

	public void bindEvents() {
		setCancelable(false);
	}
}
