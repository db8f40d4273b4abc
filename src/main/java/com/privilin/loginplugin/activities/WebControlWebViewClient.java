/*
 * Sets the activity's title view after each page finishes, using that page's URL.
 */
package com.privilin.loginplugin.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages in the screen and titles it from a page's "zhtitle" parameter, else the
 * default title.
 */
final class WebControlWebViewClient extends WebViewClient {
	private final ZHWebControlActivity activity;

	WebControlWebViewClient(ZHWebControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// getTitleFromUrl must give a non-null string, since isEmpty is called on its result.
		String title = ZHWebControlActivity.getTitleFromUrl(url);
		activity.titleView.setText(title.isEmpty() ? activity.defaultTitle : title);
	}
}
