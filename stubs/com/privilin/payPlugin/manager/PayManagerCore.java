// Stand-in for the pay SDK's order and payment core (its billing server and the pay channels):
// there is no billing server, so no order is ever paid: every payment attempt reports unpaid.
package com.privilin.payPlugin.manager;

import android.app.Activity;
import android.content.Intent;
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
    Handler handler;

    public void setActivity(Activity activity) {
        this.activity = activity;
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

    private void unpaid() {
        ZHErrorInfo error = new ZHErrorInfo(ErrorCodes.CODE_SERVER_ERROR, "unpaid: no billing server");
        for (OnPayListener listener : new ArrayList<>(payListeners)) {
            listener.onPayFailed(payInfo, error);
        }
    }
}
