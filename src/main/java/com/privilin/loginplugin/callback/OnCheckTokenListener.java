/*
 * Token-check callbacks: success gives a login flag, failure gives a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

/**
 * 验证token回调接口
 *
 */
public  interface  OnCheckTokenListener {
	public void onCheckTokenSuccess(boolean isLogin);
	public void onCheckTokenFailed(ZHErrorInfo errorInfo);
}
