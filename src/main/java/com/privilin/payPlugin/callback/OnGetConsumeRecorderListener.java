/*
 * Delivers consumption records as an untyped ArrayList of Object, or a ZHErrorInfo on failure.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

import java.util.ArrayList;

public interface OnGetConsumeRecorderListener {
	void onGetConsumeRecorderSuccess(ArrayList<Object> arrayList);
	void onGetConsumeRecorderFailed(ZHErrorInfo error);
}
