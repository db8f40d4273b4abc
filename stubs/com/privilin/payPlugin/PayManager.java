// Stand-in for the pay SDK's billing service: its pay request has no server and always fails
// (unpaid).
package com.privilin.payPlugin;

import com.privilin.loginplugin.protocols.PayProtocol;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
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
