// Stand-in for the phone maker's display frame-rate service client
// com.oplus.dynamicframerate.DynamicFrameRateManager. This host's display has no dynamic frame rate
// (type 0); requests are kept per animation type.
package com.oplus.dynamicframerate;

import android.util.SparseIntArray;

public class DynamicFrameRateManager {
    private static final SparseIntArray sRequested = new SparseIntArray();

    public static int getDynamicFrameRateType() {
        return 0;
    }

    /** Keeps the velocity asked for the type; answers the type asked for. */
    public static synchronized int setFrameRateNoContext(Class<?> caller, Object target, int type,
            int velocity, Object extra) {
        sRequested.put(type, velocity);
        return type;
    }
}
