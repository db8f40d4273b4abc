/*
 * Swaps the screen's webView for its emptyView when a load error arrives; nothing here swaps them
 * back.
 */
package com.privilin.loginplugin.activities;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages in the screen; a page that fails to load gives way to the empty view.
 */
final class PrivilegeWebViewClient extends WebViewClient {
	private final ZHVipPrivilegeActivity activity;

	PrivilegeWebViewClient(ZHVipPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Only a failure of the page itself hides it, while a failed image, script or inner frame
		// leaves the page shown.
		if (request.isForMainFrame()) {
			activity.webView.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
		}
	}
}
