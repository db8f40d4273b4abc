/*
 * Coin-fetch callbacks: success delivers a ZHUserInfo, failure delivers a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;

/**
 * 获取海码数量的回调
 *
 */
public interface OnGetHMCoinListener {
	public void onGetHMCoinSuccess(ZHUserInfo userInfo);
	public void onGetHMCoinFailed(ZHErrorInfo error);
}
