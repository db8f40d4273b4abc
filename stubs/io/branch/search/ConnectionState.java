// Stands in for the branch search SDK's connection state (the SDK's core is not in the sources): the network is sufficient while one is
// connected; it keeps when the last update went through.
package io.branch.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionState {
    private static long sLastUpdate;

    private final ConnectivityManager mConnectivity;

    private ConnectionState(Context context) {
        mConnectivity = context.getSystemService(ConnectivityManager.class);
    }

    public static ConnectionState get(Context context) {
        return new ConnectionState(context);
    }

    public boolean isSufficient() {
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void markUpdated() {
        sLastUpdate = System.currentTimeMillis();
    }
}
