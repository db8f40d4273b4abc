/*
 * An animation listener that holds a ZHFloateWindow reference; none of its three callbacks acts on
 * the window or the animation.
 */
package com.privilin.loginplugin.views;

import android.view.animation.Animation;

/**
 * Follows the panels' expand animation from the right edge.
 */
final class RightExpandListener implements Animation.AnimationListener {
	private final ZHFloateWindow window;

	RightExpandListener(ZHFloateWindow window) {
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
