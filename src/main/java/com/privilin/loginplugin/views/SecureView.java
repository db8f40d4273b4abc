/*
 * A page showing the SDK user's secureLevel after a fixed label in one TextView. The constructor
 * fills it, and nothing updates it later unless a caller calls refresh.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.views.base.BaseView;
import com.privilin.loginplugin.views.base.ViewHost;

/**
 * Shows the signed-in account's secure level.
 */
public class SecureView extends BaseView {
	private final TextView level;

	public SecureView(ViewHost host, Activity activity) {
		super(host, activity);
		level = new TextView(activity);
		refresh();
	}

	public void refresh() {
		// A null user info from the SDK throws NullPointerException here, even during
		// construction.
		level.setText("安全等级 " + ZHLoginSDK.getInstance().getUserInfo().secureLevel);
	}

	@Override
	public View getView() {
		return level;
	}
}
