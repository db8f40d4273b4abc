// Stand-in for the pay server's recharge records request: there is no server, so it fails.
package com.privilin.payPlugin.manager;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.payPlugin.callback.OnGetRechargeRecorderListener;

public class RechargeRecordManager {
    public void loadRecords(OnGetRechargeRecorderListener listener, ZHUserInfo user) {
        listener.onGetRecorderFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no pay server"));
    }

    public void unregister(OnGetRechargeRecorderListener listener) {
    }
}
