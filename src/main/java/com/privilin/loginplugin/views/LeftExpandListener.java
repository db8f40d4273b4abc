/*
 * All three animation callbacks are empty, so the animation runs the same whether or not this
 * listener is attached.
 */
package com.privilin.loginplugin.views;

import android.view.animation.Animation;

/**
 * Follows the panels' expand animation from the left edge.
 */
final class LeftExpandListener implements Animation.AnimationListener {
	private final ZHFloateWindow window;

	LeftExpandListener(ZHFloateWindow window) {
		this.window = window;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
