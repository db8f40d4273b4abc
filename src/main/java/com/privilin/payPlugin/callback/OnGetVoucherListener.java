/*
 * Success carries no data, while failure carries a ZHErrorInfo describing the error.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnGetVoucherListener {
	void onGetVoucherSuccess();
	void onGetVoucherFailed(ZHErrorInfo error);
}
