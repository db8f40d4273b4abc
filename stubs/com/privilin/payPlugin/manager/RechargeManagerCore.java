// Stand-in for the pay SDK's recharge core (its billing server and the pay channels): there is
// no billing server, so a recharge never goes through: it reports failed (unpaid).
// While a recharge view is shown, its receiver (ZHReChargeManager$1) hears the login page close.
package com.privilin.payPlugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.constants.ErrorCodes;

public class RechargeManagerCore {
    Activity activity;
    Handler handler;
    private ZHReChargeManager$1 closeReceiver;
    private Context receiverApp;

    /** The recharge view hands its activity when shown; from then its receiver waits for a close. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        Context app = activity.getApplicationContext();
        if (closeReceiver == null || receiverApp != app) {
            closeReceiver = new ZHReChargeManager$1(this);
            receiverApp = app;
            PayManagerCore.register(app, closeReceiver);
        }
    }

    /** The receiver's last step: it stops listening. */
    static void access$700(RechargeManagerCore core) {
        if (core.closeReceiver != null) {
            core.receiverApp.unregisterReceiver(core.closeReceiver);
            core.closeReceiver = null;
        }
    }

    /** Recharges again after the login page closed signed in: it fails, as every recharge here. */
    void continueRecharge() {
        failed();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** No recharge was started, so none waits for WeChat. */
    public boolean isWeixinOrderPending() {
        return false;
    }

    public void clearWeixinOrder() {
    }

    public void checkOrderStatus() {
    }

    public void handleResult(Intent data) {
    }

    public void startPay(float amount, Activity activity, String payType, String cardType, String cardNumber,
            String cardPassword, String activityType, String activityId, String fromType) {
        failed();
    }

    public void recharge(float amount, Activity activity, String payType, String cardType, String cardNumber,
            String cardPassword, String activityType, String activityId, String fromType) {
        failed();
    }

    /** The handler's "recharge failed" message (105). */
    private void failed() {
        if (handler != null) {
            handler.obtainMessage(105, new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "unpaid: no billing server")).sendToTarget();
        }
    }
}
