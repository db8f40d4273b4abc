// Stand-in for the account server's voucher count request: there is no server, so it fails.
package com.privilin.loginplugin.voucher;

import android.content.Context;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.bean.VoucherBean;
import com.privilin.loginplugin.callback.OnGetVoucherTotalNumListener;
import com.privilin.loginplugin.constants.ErrorCodes;

public class VoucherQuery {
    public VoucherQuery(Context context) {
    }

    public void getVoucherTotalNum(OnGetVoucherTotalNumListener listener, VoucherBean condition) {
        listener.onGetVoucherTotalNumFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no account server"));
    }
}
