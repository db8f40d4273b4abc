// Stand-in for the pay server's recharge activities request: there is no server, so the request
// fails.
package com.privilin.payPlugin.manager;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.payPlugin.callback.OnGetActivityListenerNew;
import com.privilin.payPlugin.infos.PayParams;

public class ActivityManager {
    public void requestActivity(OnGetActivityListenerNew listener, PayParams params) {
        listener.onGetFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no pay server"));
    }

    public void removeListener(OnGetActivityListenerNew listener) {
    }
}
