/*
 * When started, calls ZHLoginSDK.finishLogout for the given SDK on its own thread.
 */
package com.privilin.loginplugin;

/**
 * Clears the saved session after a logout, off the caller's thread.
 */
final class LogoutThread extends Thread {
	private final ZHLoginSDK sdk;

	LogoutThread(ZHLoginSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		ZHLoginSDK.finishLogout(sdk);
	}
}
