/*
 * Adds nothing to the page-stack ViewHost; construction is limited to this package.
 */
package com.privilin.payPlugin.activities;

import android.app.Activity;
import android.content.Context;

import com.privilin.loginplugin.views.base.ViewHost;

/**
 * The recharge screen's pages.
 */
final class ReChargePresenter extends ViewHost {
	ReChargePresenter(Activity activity, Context context) {
		super(activity, context);
	}
}
