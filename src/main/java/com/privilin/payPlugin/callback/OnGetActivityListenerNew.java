/*
 * Same success-or-failure shape as OnGetActivityListener, but success passes one ActivityInfo
 * object instead of strings.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.protocol.getactivity.ActivityInfo;

public interface OnGetActivityListenerNew {
	void onGetSuccess(ActivityInfo activityInfo);
	void onGetFailed(ZHErrorInfo error);
}
