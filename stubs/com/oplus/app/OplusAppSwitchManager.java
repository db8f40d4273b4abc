// Stand-in for the phone maker's framework app switch service (com.oplus.app.OplusAppSwitchManager):
// observers hear when the watched apps and activities come to or leave the screen. The stand-in
// keeps the registered observers and their configs; without the framework service no switch
// events arrive.
package com.oplus.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class OplusAppSwitchManager {
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();

    /** Told about app and activity switches of the watched names. */
    public interface OnAppSwitchObserver {
        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);
    }

    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> mObservers = new HashMap<>();

    private OplusAppSwitchManager() {
    }

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerAppSwitchObserver(Context context,
            OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        if (observer == null) {
            return false;
        }
        mObservers.put(observer, config);
        return true;
    }

    public synchronized boolean unregisterAppSwitchObserver(Context context,
            OnAppSwitchObserver observer) {
        return mObservers.remove(observer) != null;
    }
}
