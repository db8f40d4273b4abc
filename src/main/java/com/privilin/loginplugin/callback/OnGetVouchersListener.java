/*
 * Voucher-fetch callbacks: success yields a VoucherListBean, failure a ZHErrorInfo with details.
 */
package com.privilin.loginplugin.callback;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.bean.VoucherListBean;

public  interface    OnGetVouchersListener {
	public void  onGetVouchersSuccess(VoucherListBean  voucherListBean);
	public void onGetVouchersFailed(ZHErrorInfo zhErrorInfo);
}
