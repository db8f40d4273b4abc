/*
 * Adds nothing to the page-stack ViewHost; construction is limited to this package.
 */
package com.privilin.payPlugin.activities;

import android.app.Activity;
import android.content.Context;

import com.privilin.loginplugin.views.base.ViewHost;

/**
 * The pay screen's pages.
 */
final class PayPresenter extends ViewHost {
	PayPresenter(Activity activity, Context context) {
		super(activity, context);
	}
}
