/*
 * A click listener that ignores the clicked view and calls the pay activity's closePay on each
 * click; repeated clicks call it again.
 */
package com.privilin.payPlugin.activities;

import android.view.View;

/**
 * The close icon reports the payment cancelled and closes the screen.
 */
final class CloseClickListener implements View.OnClickListener {
	private final PayWebControlActivity activity;

	CloseClickListener(PayWebControlActivity activity, View closeView) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.closePay();
	}
}
