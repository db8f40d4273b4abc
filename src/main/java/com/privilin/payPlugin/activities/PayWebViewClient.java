/*
 * Overrides no callback, so WebViewClient defaults apply, including loading links inside the
 * WebView.
 */
package com.privilin.payPlugin.activities;

import android.webkit.WebViewClient;

/**
 * Keeps the payment pages in the screen.
 */
final class PayWebViewClient extends WebViewClient {
	PayWebViewClient(PayWebControlActivity activity) {
	}
}
