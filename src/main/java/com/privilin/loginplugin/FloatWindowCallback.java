/*
 * Turns each float window event into a report sent through a new EventReportProtocol.
 */
package com.privilin.loginplugin;

import android.content.Context;

import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.views.FloateListener;

/**
 * Reports the float window's taps.
 */
final class FloatWindowCallback implements FloateListener {
	private final Context context;

	FloatWindowCallback(ZHLoginSDK sdk, Context context) {
		this.context = context;
	}

	@Override
	public void onFloateEvent(String event) {
		// Each report carries "8" first, then the event as given, then an empty value.
		new EventReportProtocol(context).report("8", event, "", context);
	}
}
