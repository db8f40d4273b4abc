// Stand-in for the sign-in SDK's VoucherProtocol request to its account server: it always fails.
package com.privilin.loginplugin.protocols;

import android.content.Context;

import com.privilin.loginplugin.bean.VoucherBean;

public class VoucherProtocol extends NoServerTask {
    public VoucherProtocol(Context context) {
        super(context);
    }

    public void request(VoucherBean bean) {
        start(bean);
    }
}
