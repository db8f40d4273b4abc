/*
 * Same broadcast filter as the pay receiver, but bound to a RechargeManagerCore. A login-view
 * close from this ZHLoginSDK instance with viewType 240 and login status 5 resumes the recharge
 * through continueRecharge. After every broadcast that is not dropped by the filter, access$700
 * runs on the manager.
 */
package com.privilin.payPlugin.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privilin.lib.Utils.LogUtil;
import com.privilin.loginplugin.ZHLoginSDK;

class ZHReChargeManager$1 extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogUtil.d("\u63A5\u6536\u767B\u5F55\u9875\u5E7F\u64AD");
        if (action.equals("ZH_LOGINVIEW_CLOSED"))
        {
            String loginSdk = intent.getStringExtra("loginSDK");
            int viewType = intent.getIntExtra("viewType", -1);
            // Ignore broadcasts from other SDK instances or other views
            if (!loginSdk.equals(ZHLoginSDK.getInstance().toString()) || viewType != 240)
                return;
            if (ZHLoginSDK.getInstance().getStatus() == 5)
                rechargeManager.continueRecharge();
        } else
        {
            action.equals("ZH_WEB_CLOSED");
        }
        // Actions other than the login-view close also reach this line; only the early return
        // skips it.
        RechargeManagerCore.access$700(rechargeManager);
    }

    private RechargeManagerCore rechargeManager;

    ZHReChargeManager$1(RechargeManagerCore rechargemanagercore)
    {
        super();
        rechargeManager = rechargemanagercore;
    }
}
