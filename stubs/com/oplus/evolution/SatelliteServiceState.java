// Stand-in for the phone maker's satellite ("evolution") framework service client (not served).
package com.oplus.evolution;

public class SatelliteServiceState {
    private final boolean mInService;

    public SatelliteServiceState(boolean inService) {
        mInService = inService;
    }

    public boolean isInservice() {
        return mInService;
    }
}
