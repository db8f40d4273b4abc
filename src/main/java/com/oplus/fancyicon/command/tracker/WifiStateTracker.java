/*
 * Connects the generic tracker to Wi-Fi. It reads the current state from WifiManager and sends
 * on/off requests through it on a pool thread. It turns the Wi-Fi state broadcast into
 * setCurrentState calls, so a waiting toggle can complete. The network state broadcast only
 * updates mConnected.
 */
package com.oplus.fancyicon.command.tracker;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

/**
 * Wi-Fi on/off, fed by the system's Wi-Fi state and network state broadcasts.
 */
public class WifiStateTracker extends StateTracker {
    /**
     * True while the last network state broadcast carried network info that reports connected;
     * Wi-Fi on/off broadcasts leave it alone.
     */
    public boolean mConnected;

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public int getActualState(Context context) {
        WifiManager manager = wifiManager(context);
        return manager == null ? STATE_UNKNOWN : wifiStateToFiveState(manager.getWifiState());
    }

    @Override
    public void requestStateChange(Context context, final boolean desiredState) {
        final WifiManager manager = wifiManager(context);
        if (manager == null) {
            return;
        }
        // setWifiEnabled runs on AsyncTask's shared pool, so this returns before the request is
        // made; the outcome arrives later as a broadcast.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> manager.setWifiEnabled(desiredState));
    }

    @Override
    public void onActualStateChange(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A broadcast without the state extra maps to STATE_UNKNOWN, which setCurrentState
            // ignores.
            setCurrentState(context, wifiStateToFiveState(
                    intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)));
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            mConnected = info != null && info.isConnected();
        }
    }

    /**
     * Maps WifiManager's states onto this tracker's codes 0 to 4; any value not listed becomes
     * STATE_UNKNOWN.
     */
    private static int wifiStateToFiveState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
                return STATE_DISABLED;
            case WifiManager.WIFI_STATE_ENABLED:
                return STATE_ENABLED;
            case WifiManager.WIFI_STATE_DISABLING:
                return STATE_TURNING_OFF;
            case WifiManager.WIFI_STATE_ENABLING:
                return STATE_TURNING_ON;
            default:
                return STATE_UNKNOWN;
        }
    }
}
