/*
 * Delivers a fee string on success, or a ZHErrorInfo on failure.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnGetBackMoneyListener {
	void onGetBackMoneySuccess(String fee);
	void onGetBackMoneyFailed(ZHErrorInfo error);
}
