// Stand-in for the phone maker's satellite ("evolution") framework service client (not served).
// A callback also implements the listener interfaces of the states it follows.
package com.oplus.evolution;

public class SatelliteCallback {
    public SatelliteCallback() {
    }

    public interface ModeStateChangedListener {
        void onModeStateStateChanged(int mode, boolean enable);
    }

    public interface RadioStateChangedListener {
        void onRadioStateChanged(boolean available, boolean refresh);
    }

    public interface ServiceStateChangedListener {
        void onServiceStateChanged(SatelliteServiceState serviceState);
    }
}
