/*
 * Delivers an activityrecord string on success, or a ZHErrorInfo on failure.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnGetActcalculateListener {
	void onGetActcalculateSuccess(String activityrecord);
	void onGetActcalculateFailed(ZHErrorInfo error);
}
