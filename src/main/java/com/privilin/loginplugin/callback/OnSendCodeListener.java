/*
 * Send-code callbacks: success takes no arguments, failure takes a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnSendCodeListener {
	public void onSendCodeSuccess();
	public void onSendCodeFailed(ZHErrorInfo errorInfo);
}
