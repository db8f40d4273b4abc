/*
 * Reports an order check: number, price and state on success, or the order number with a
 * ZHErrorInfo.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckOrderListener {
	void onCheckOrderSuccess(String orderNo,float price, int state);
	void onCheckOrderFailed(String orderno, ZHErrorInfo error);
}
