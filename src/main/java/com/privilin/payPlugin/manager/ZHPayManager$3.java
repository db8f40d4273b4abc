/*
 * Receiver that holds a PayManagerCore and reacts to broadcasts sent when the login view or the
 * web view closes. A login-view close passes only if it comes from this ZHLoginSDK instance with
 * viewType 240. When the login status is then 5, it either builds an AliAuthDialog for the pending
 * payment or calls PayManagerCore.access$1200 with the manager's context, and then pauses the
 * login SDK. A web close is handed to handleWebClosed. Every broadcast that is not dropped by that
 * filter ends with access$1800 on the manager.
 */
package com.privilin.payPlugin.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privilin.lib.Utils.LogUtil;
import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.views.AliAuthDialog;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.utils.PayType;

class ZHPayManager$3 extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogUtil.d("\u63A5\u6536\u767B\u9646\u9875\u9762\u5173\u95ED\u5E7F\u64AD");
        if (action.equals("ZH_LOGINVIEW_CLOSED"))
        {
            String loginSdk = intent.getStringExtra("loginSDK");
            int viewType = intent.getIntExtra("viewType", -1);
            // Ignore broadcasts from other SDK instances or other views
            if (!loginSdk.equals(ZHLoginSDK.getInstance().toString()) || viewType != 240)
                return;
            if (ZHLoginSDK.getInstance().getStatus() == 5)
            {
                // The dialog path needs all three conditions. First, the user's getAliNoPwdAuth is
                // "1". Second, goodPrice is at most ALI_MM's limit, which is 1000 unless server
                // config changed it. Third, ALI_MM is in the hidden list, where addListType puts
                // it for any display value other than "0", "1" or "2".
                if ("1".equals(ZHUserInfo.getInstance().getAliNoPwdAuth()) && payManager.payInfo.goodPrice <= PayType.ALI_MM.getLimit() && PayType.getHideList().contains(PayType.ALI_MM))
                {
                    AliAuthDialog aliAuthDialog = new AliAuthDialog(payManager.context);
                    // The dialog gets the most recently added listener, the last element of
                    // payListeners.
                    aliAuthDialog.setup(payManager.payInfo, payManager.context, payManager.payListeners.get(-1 + payManager.payListeners.size()));
                    aliAuthDialog.setCancelable(false);
                } else
                {
                    PayManagerCore.access$1200(payManager.context);
                }
                ZHLoginSDK.getInstance().onPause();
            }
        } else if (action.equals("ZH_WEB_CLOSED"))
        {
            payManager.handleWebClosed();
        }
        // This runs for every action, including ones that match neither branch; only the early
        // return above skips it.
        PayManagerCore.access$1800(payManager);
    }

    private PayManagerCore payManager;

    ZHPayManager$3(PayManagerCore paymanagercore)
    {
        super();
        payManager = paymanagercore;
    }
}
