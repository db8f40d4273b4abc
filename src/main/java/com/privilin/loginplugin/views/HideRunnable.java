/*
 * Calls shrinkToEdge on the given float window each time it runs.
 */
package com.privilin.loginplugin.views;

/**
 * Shrinks the float window to its edge tab after it has rested.
 */
final class HideRunnable implements Runnable {
	private final ZHFloateWindow window;

	HideRunnable(ZHFloateWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		window.shrinkToEdge();
	}
}
