/*
 * Each run flips the view between its two states and makes the toggle visible.
 */
package com.privilin.loginplugin.views;

import android.view.View;

/**
 * Applies a CollapsibleTextView's state after layout: a new text (2) folds to three lines under a
 * "spread" toggle, a folded text (1) opens fully under a "shrink up" toggle.
 */
final class CollapseRunnable implements Runnable {
	private final CollapsibleTextView view;

	CollapseRunnable(CollapsibleTextView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.toggleView.setVisibility(View.VISIBLE);
		// Traced: state 2 sets three lines, the spread text and state 1, and the next run restores
		// unlimited lines, the shrink up text and state 2.
		if (view.collapseState == 2) {
			view.descView.setMaxLines(3);
			view.toggleView.setText(view.spreadText);
			view.collapseState = 1;
		} else {
			view.descView.setMaxLines(Integer.MAX_VALUE);
			view.toggleView.setText(view.shrinkUpText);
			view.collapseState = 2;
		}
	}
}
