/*
 * Passes the activity and context straight to ViewHost and adds no behaviour of its own.
 */
package com.privilin.loginplugin.activities;

import android.app.Activity;
import android.content.Context;

import com.privilin.loginplugin.views.base.ViewHost;

/**
 * The login screen's pages.
 */
final class LoginViewHost extends ViewHost {
	LoginViewHost(Activity activity, Context context) {
		super(activity, context);
	}
}
