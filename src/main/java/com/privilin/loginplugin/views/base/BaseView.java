package com.privilin.loginplugin.views.base;

import android.app.Activity;
import android.view.View;

/**
 * One page of a ViewHost; the back key goes to the page shown.
 */
public abstract class BaseView {
	protected final ViewHost host;
	protected final Activity activity;

	public BaseView(ViewHost host, Activity activity) {
		this.host = host;
		this.activity = activity;
	}

	public abstract View getView();

	/** Goes back to the page before, or closes the screen at the first page. */
	public void onBackPressed() {
		host.back();
	}

	public void onResume() {
	}
}
