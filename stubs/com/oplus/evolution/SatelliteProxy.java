// Stand-in for the phone maker's satellite ("evolution") framework service client (not served).
package com.oplus.evolution;

import java.util.concurrent.Executor;

public class SatelliteProxy {
    private SatelliteCallback mCallback;
    private Executor mExecutor;

    /** Registers a callback; it also implements the listener interfaces it wants called. */
    public void registerStatelliteCallback(Executor executor, SatelliteCallback callback)
            throws EvolutionException {
        mExecutor = executor;
        mCallback = callback;
    }

    public void unregisterSatelliteCallback() throws EvolutionException {
        mCallback = null;
        mExecutor = null;
    }
}
