/*
 * Tracks whether the network is connected by listening for three broadcast actions and forwarding
 * each change to the listeners of the inherited StateManager. The flag starts false and stays
 * false until a connected broadcast arrives. The register and unregister methods share the
 * isReceiverRegistered flag, so repeated calls in either direction are ignored.
 */
package com.android.launcher2.priorityapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.android.launcher2.utils.StateManager;

public class NetworkConnectionManager extends StateManager {
    private static final String TAG = "launcher:" + NetworkConnectionManager.class.getSimpleName();

    private static final NetworkConnectionManager INSTANCE = new NetworkConnectionManager();
    /**
     * The same receiver object is used for registration and removal, which unregisterReceiver
     * needs in order to match the earlier registration.
     */
    private BroadcastReceiver networkConnectionReceiver = new NetworkConnectionReceiver();
    private boolean isReceiverRegistered = false;
    private boolean isConnected = false;

    private NetworkConnectionManager() {

    }

    public static NetworkConnectionManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void registerReceiver(Context context) {
        Log.i("LauncherLocked", ">>> register networkConnectionReceiver "
                + isReceiverRegistered);
        if (!(isReceiverRegistered)) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NetworkConnectionReceiver.NETWORK_DISCONNECT_CONFIRM);
            intentFilter.addAction(NetworkConnectionReceiver.ADVOP_SHUTDOWN_READY);
            intentFilter.addAction(NetworkConnectionReceiver.CATS_CONNECTED);
            context.registerReceiver(networkConnectionReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    public void unregisterReceiver(Context context) {
        Log.i("LauncherLocked", ">>> unregister networkConnectionReceiver "
                + isReceiverRegistered);
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so the flag keeps unbalanced calls harmless.
        if (isReceiverRegistered) {
            context.unregisterReceiver(networkConnectionReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * As an inner class it writes the outer isConnected field and calls the outer
     * notifyStateChanged directly.
     */
    public class NetworkConnectionReceiver extends BroadcastReceiver {
        private static final String NETWORK_DISCONNECT_CONFIRM = "jp.co.ricoh.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM";
        private static final String ADVOP_SHUTDOWN_READY = "jp.co.ricoh.advop.monitorservice.ADVOP_SHUTDOWN_READY";
        private static final String CATS_CONNECTED = "jp.co.ricoh.advop.monitorservice.CATS_CONNECTED";

        public static final String NETWORK_CONNECTED = "NETWORK_CONNECTED";
        public static final String NETWORK_DISCONNECTED = "NETWORK_DISCONNECTED";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("Launcher", "PowerModeResultReceiver>>> " + intent.toUri(0));
            final String action = intent.getAction();
            // The old value is captured before any write so that listeners receive the transition.
            Boolean oldState = isConnected;
            Boolean newState = isConnected;

            // Every matching broadcast is notified, so two disconnect broadcasts in a row both
            // send false to false, while any other action changes nothing.
            if (NETWORK_DISCONNECT_CONFIRM.equals(action) ||
                    ADVOP_SHUTDOWN_READY.equals(action)) {
                isConnected = false;
                newState = isConnected;
                notifyStateChanged(oldState, newState);
            } else if (CATS_CONNECTED.equals(action)) {
                isConnected = true;
                newState = isConnected;
                notifyStateChanged(oldState, newState);
            }
        }
    }
}
