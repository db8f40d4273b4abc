/*
 * Callback for an enable check: a Boolean flag on success, or a ZHErrorInfo on failure.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public interface OnCheckEnableListener {
	public void onCheckEnableSuccess(Boolean flag);
	public void onCheckEnableFailed(ZHErrorInfo error);
}
