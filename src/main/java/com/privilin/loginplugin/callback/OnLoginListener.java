/*
 * Login callbacks: success with a ZHPayUserInfo, failure with a ZHErrorInfo, plus a logout notice.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHPayUserInfo;

public interface OnLoginListener {
	public void onLoginSuccess(ZHPayUserInfo userInfo);
	public void onLoginFailed(ZHErrorInfo errorInfo);
	public void onLogOut();
}
