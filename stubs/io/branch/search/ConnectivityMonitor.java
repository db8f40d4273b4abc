// Stands in for the branch search SDK's connectivity monitor (the SDK's core is not in the sources): once registered, a network that
// comes up refreshes the usage data.
package io.branch.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public class ConnectivityMonitor {
    private final ConnectivityManager mConnectivity;
    private final ConnectivityManager.NetworkCallback mCallback;

    public ConnectivityMonitor(Context context, final UsageManager usageManager) {
        mConnectivity = context.getSystemService(ConnectivityManager.class);
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                usageManager.refresh(null);
            }
        };
    }

    public void register() {
        mConnectivity.registerDefaultNetworkCallback(mCallback);
    }

    public void unregister() {
        mConnectivity.unregisterNetworkCallback(mCallback);
    }
}
