/*
 * SafeUp callbacks: success returns a ZHUserInfo, failure returns a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;

public interface OnSafeUpListener {
	public void onSafeUpSuccess(ZHUserInfo userInfo);
	public void onSafeUpFailed(ZHErrorInfo errorInfo);
}
