// Stand-in for the pay SDK's order and payment core (its billing server and the pay channels):
// there is no billing server, so no order is ever paid: every payment attempt reports unpaid.
// While a pay view is shown, its receiver (ZHPayManager$3) hears the login and web pages close.
package com.privilin.payPlugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.privilin.loginplugin.ZHErrorInfo;
import com.privilin.loginplugin.bean.VoucherBean;
import com.privilin.loginplugin.constants.ErrorCodes;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class PayManagerCore {
    ZHPayOrderInfo payInfo = new ZHPayOrderInfo();
    final List<OnPayListener> payListeners = new ArrayList<>();
    Activity activity;
    Activity context;
    Handler handler;
    private ZHPayManager$3 closeReceiver;
    private Context receiverApp;

    /** The pay view hands its activity when shown; from then its receiver waits for a close. */
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        Context app = activity.getApplicationContext();
        if (closeReceiver == null || receiverApp != app) {
            closeReceiver = new ZHPayManager$3(this);
            receiverApp = app;
            register(app, closeReceiver);
        }
    }

    static void register(Context app, android.content.BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter("ZH_LOGINVIEW_CLOSED");
        filter.addAction("ZH_WEB_CLOSED");
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    /** The receiver's last step: it stops listening. */
    static void access$1800(PayManagerCore core) {
        if (core.closeReceiver != null) {
            core.receiverApp.unregisterReceiver(core.closeReceiver);
            core.closeReceiver = null;
        }
    }

    /** Pays again after the login page closed signed in: unpaid, as every payment here. */
    static void access$1200(Context context) {
        com.privilin.payPlugin.PayManager.getInstance().getPayManagerCore().unpaid();
    }

    /** The pay web page closed: its order is checked, and there is none. */
    void handleWebClosed() {
        verifyOrder();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void addPayListener(OnPayListener listener) {
        if (!payListeners.contains(listener)) {
            payListeners.add(listener);
        }
    }

    public void removePayListener(OnPayListener listener) {
        payListeners.remove(listener);
    }

    public void addOnPayListener(OnPayListener listener) {
        addPayListener(listener);
    }

    public void removeOnPayListener(OnPayListener listener) {
        removePayListener(listener);
    }

    public float getPayAmount() {
        return payInfo.goodPrice;
    }

    public String getGoodsName() {
        return payInfo.goodName;
    }

    public String getProductName() {
        return payInfo.goodName;
    }

    public void payByType(String payType, VoucherBean voucher) {
        unpaid();
    }

    public void payByPrivilinCoin(VoucherBean voucher) {
        unpaid();
    }

    public void payByVoucher(VoucherBean voucher) {
        unpaid();
    }

    public void payByCard(String cardType, String cardNumber, String cardPassword, String amount, VoucherBean voucher) {
        unpaid();
    }

    /** Nothing was paid, so there is no order to verify. */
    public void verifyOrder() {
        unpaid();
    }

    public void handleActivityResult(Intent data) {
    }

    public void finishPay(int errorCode) {
    }

    public void handleError(int errorCode) {
    }

    public void handleErrorCode(int errorCode) {
    }

    void unpaid() {
        ZHErrorInfo error = new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "unpaid: no billing server");
        for (OnPayListener listener : new ArrayList<>(payListeners)) {
            listener.onPayFailed(payInfo, error);
        }
    }
}
