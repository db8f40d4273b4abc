/*
 * Hands the activity and context unchanged to the host package's ViewHost and adds nothing.
 */
package com.privilin.loginplugin.activities;

import android.app.Activity;
import android.content.Context;

import com.privilin.loginplugin.views.host.ViewHost;

/**
 * The props screen's lifecycle.
 */
final class PropsActivityDelegate extends ViewHost {
	PropsActivityDelegate(Activity activity, Context context) {
		super(activity, context);
	}
}
