/*
 * Reports a payment result with its ZHPayOrderInfo; on failure a ZHErrorInfo comes as well.
 */
package com.privilin.payPlugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

public interface OnPayListener {
	public void onPaySuccess(ZHPayOrderInfo orderInfo);
	public void onPayFailed(ZHPayOrderInfo orderInfo, ZHErrorInfo error);
}
