// Stand-in for the phone maker's satellite ("evolution") framework service client (not served).
// No satellite service exists here, so connect() never delivers a proxy.
package com.oplus.evolution;

import android.content.Context;

import java.util.function.Consumer;

public class EvolutionConnector {
    private final Context mContext;

    public EvolutionConnector(Context context) throws EvolutionException {
        mContext = context;
    }

    /** Binds to the service; the proxy is delivered once connected. */
    public void connect(Consumer<SatelliteProxy> onConnected) throws EvolutionException {
    }

    public void disconnect() {
    }
}
