/*
 * Forgot-password callbacks: success carries nothing, failure carries a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface  OnPasswordForgotListener {
	public void onPwdForgotFailed(ZHErrorInfo errorInfo);
	public void onPwdForgotSuccess();
}
