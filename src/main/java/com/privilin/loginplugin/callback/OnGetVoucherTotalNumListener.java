/*
 * Voucher-count callbacks: success passes the total as a String, failure a ZHErrorInfo.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;

public  interface  OnGetVoucherTotalNumListener {
	public  void onGetVoucherTotalNumSuccess(String total);
	public void onGetVoucherTotalNumFailed(ZHErrorInfo zhErrorInfo);
}
