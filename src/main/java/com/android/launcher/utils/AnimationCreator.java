package com.android.launcher.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The desktop's animations: tiles leaving, views fading in and out, folders opening.
 */
public class AnimationCreator {
	private static final long DURATION = 300;

	/** Moves a removed tile off by the given distances. */
	public static Animation createRemoveItemAnimation(float toXDelta, float toYDelta) {
		Animation animation = new TranslateAnimation(0, toXDelta, 0, toYDelta);
		animation.setDuration(DURATION);
		return animation;
	}

	public static void fadeIn(View view) {
		view.setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
	}

	public static void hideView(View view) {
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
		view.setVisibility(View.INVISIBLE);
	}

	/** Hides the desktop and grows the folder out of its tile. */
	public static void openFolder(View fromView, View tileView, View folderView) {
		hideView(fromView);
		folderView.setVisibility(View.VISIBLE);
		float pivotX = tileView.getLeft() + tileView.getWidth() / 2f;
		float pivotY = tileView.getTop() + tileView.getHeight() / 2f;
		Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, pivotX, pivotY);
		animation.setDuration(DURATION);
		folderView.startAnimation(animation);
	}
}
