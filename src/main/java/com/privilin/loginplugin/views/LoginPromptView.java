/*
 * A page whose whole view is one TextView showing the plugin string resource named
 * zh_activity_tourist; BaseView's getView builds it once, on first request.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.DensityUtils;

/**
 * Tells a guest account that recharging needs a signed-in account.
 */
public class LoginPromptView extends BaseView {
	public LoginPromptView(ViewHost host, Context context) {
		super(host, context);
	}

	@Override
	protected View createView(ViewHost viewHost, Context context) {
		TextView prompt = new TextView(context);
		// getString looks the name up at run time, so a missing resource throws only when the page
		// is first shown.
		prompt.setText(DensityUtils.getString(context, "zh_activity_tourist"));
		return prompt;
	}
}
