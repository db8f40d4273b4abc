/*
 * A class apart from the page-stack ViewHost. Back finishes the activity outright, and the result,
 * resume and destroy hooks are empty for subclasses to fill.
 */
package com.privilin.loginplugin.views.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Runs a plugin screen's lifecycle for it; back closes the screen.
 */
public class ViewHost {
	protected final Activity activity;
	protected final Context context;

	public ViewHost(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public void handleBackPressed() {
		activity.finish();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
