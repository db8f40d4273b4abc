/*
 * One no-argument callback, invoked when registration is cancelled.
 */
package com.privilin.loginplugin.callback;

/**
 * 注册取消的回调
 *
 */
public interface OnRegistCancelListener {
	public void onRegistCancel();
}
