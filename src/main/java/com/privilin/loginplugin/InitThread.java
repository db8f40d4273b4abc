/*
 * When started, runs ZHLoginSDK.resetLoginCancelled for the given SDK on its own thread.
 */
package com.privilin.loginplugin;

/**
 * Ends the SDK start-up: a login cancelled before it no longer counts.
 */
final class InitThread extends Thread {
	private final ZHLoginSDK sdk;

	InitThread(ZHLoginSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		ZHLoginSDK.resetLoginCancelled(sdk);
	}
}
