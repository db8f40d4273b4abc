/*
 * A single no-argument callback, onPayCancel, that reports a cancelled payment.
 */
package com.privilin.payPlugin.callback;

public interface OnPayCancelListener {
	public void onPayCancel();
}
