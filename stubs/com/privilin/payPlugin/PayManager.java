// Stand-in for the pay SDK's billing service: its pay request has no server and always fails
// (unpaid).
package com.privilin.payPlugin;

import com.privilin.loginplugin.protocols.PayProtocol;
import com.privilin.loginplugin.voucher.VoucherQuery;
import com.privilin.payPlugin.manager.ActivityManager;
import com.privilin.payPlugin.manager.CoinManager;
import com.privilin.payPlugin.manager.ConsumeRecordManager;
import com.privilin.payPlugin.manager.PayCallbackManager;
import com.privilin.payPlugin.manager.PayManagerCore;
import com.privilin.payPlugin.manager.RechargeManager;
import com.privilin.payPlugin.manager.RechargeRecordManager;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    private final PayManagerCore payManagerCore = new PayManagerCore();
    private final RechargeManager rechargeManager = new RechargeManager();
    private final CoinManager coinManager = new CoinManager();
    private final ActivityManager activityManager = new ActivityManager();
    private final PayCallbackManager payCallbackManager = new PayCallbackManager();
    private final VoucherQuery voucherManager = new VoucherQuery(null);
    private final ConsumeRecordManager consumeRecordManager = new ConsumeRecordManager();
    private final RechargeRecordManager rechargeRecordManager = new RechargeRecordManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public PayManagerCore getPayManagerCore() {
        return payManagerCore;
    }

    public PayManagerCore getPayOrderManager() {
        return payManagerCore;
    }

    public PayManagerCore getPayResultHandler() {
        return payManagerCore;
    }

    public RechargeManager getRechargeManager() {
        return rechargeManager;
    }

    public RechargeManager getRechargeManagerCore() {
        return rechargeManager;
    }

    public CoinManager getCoinManager() {
        return coinManager;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public PayCallbackManager getPayCallbackManager() {
        return payCallbackManager;
    }

    public VoucherQuery getVoucherManager() {
        return voucherManager;
    }

    public ConsumeRecordManager getConsumeRecordManager() {
        return consumeRecordManager;
    }

    public RechargeRecordManager getRechargeRecordManager() {
        return rechargeRecordManager;
    }

    /** No payment ran, so none ends. */
    public void notifyPayEnd() {
    }

    public ProtocolFactory getProtocolFactory() {
        return new ProtocolFactory();
    }

    public Presenter getPayPresenter() {
        return new Presenter();
    }

    public Presenter getRechargePresenter() {
        return new Presenter();
    }

    /** No payment runs here, so there is none to cancel. */
    public static class Presenter {
        public void notifyCancel() {
        }
    }

    public static class ProtocolFactory {
        public PayProtocol getPayProtocol() {
            return new PayProtocol(null);
        }
    }
}
