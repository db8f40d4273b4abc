/*
 * One no-argument callback, invoked when login is cancelled.
 */
package com.privilin.loginplugin.callback;

/**
 * 登录取消回调接口
 *
 */
public interface OnLoginCancelListener {
	public void onLoginCancel();
}
