/*
 * Delivers an activity's id, title, url and highlight strings, or a ZHErrorInfo.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnGetActivityListener {
	void onGetSuccess(String id, String title, String url ,String highlight);
	void onGetFailed(ZHErrorInfo error);
}
