// Stand-in for the pay SDK's callbacks from its billing server to the recharge page: there is no
// server, so no callback ever comes; it only keeps who listens.
package com.privilin.payPlugin.manager;

import java.util.ArrayList;
import java.util.List;

public class PayCallbackManager {
    private final List<Object> listeners = new ArrayList<>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }
}
