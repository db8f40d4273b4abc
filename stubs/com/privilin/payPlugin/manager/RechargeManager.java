// Stand-in for the pay SDK's recharge manager (the recharge core plus the billing server's bonus
// calculation): there is no billing server, so no bonus is calculated.
package com.privilin.payPlugin.manager;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.payPlugin.callback.OnGetActcalculateListener;
import com.privilin.payPlugin.infos.PayParams;

public class RechargeManager extends RechargeManagerCore {
    public void calculate(OnGetActcalculateListener listener, PayParams params) {
        listener.onGetActcalculateFailed(new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "no billing server"));
    }

    public void removeListener(OnGetActcalculateListener listener) {
    }
}
