/*
 * Calls the SDK's loginWithContext with no listener and the SDK's stored loginContext.
 */
package com.privilin.loginplugin;

/**
 * Opens the login once the session is bound.
 */
final class TouristLoginRunnable implements Runnable {
	private final ZHLoginSDK sdk;

	TouristLoginRunnable(ZHLoginSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		sdk.loginWithContext(null, sdk.loginContext);
	}
}
