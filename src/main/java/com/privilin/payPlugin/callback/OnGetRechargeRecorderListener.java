/*
 * Delivers recharge records as an ArrayList of Object, or a ZHErrorInfo on failure.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

import java.util.ArrayList;

public interface OnGetRechargeRecorderListener {
	void onGetRecorderSuccess(ArrayList<Object> arrayList);
	void onGetRecorderFailed(ZHErrorInfo error);
}
