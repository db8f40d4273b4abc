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

    /** No animation type has a dynamic frame rate on this host's display. */
    public static boolean isTypeEnable(int type) {
        return getDynamicFrameRateType() != 0;
    }

    /** Keeps the rate asked for the type; -1 and -2 mark a transition's start and end. */
    public static synchronized boolean setFrameRate(android.view.SurfaceControl leash,
            android.view.SurfaceControl.Transaction t, int type, int rate, android.os.Bundle extra) {
        sRequested.put(type, rate);
        return isTypeEnable(type);
    }

    public static synchronized void setFrameRate(android.view.SurfaceControl leash,
            android.view.SurfaceControl.Transaction t, int rate, android.os.Bundle extra) {
        sRequested.put(0, rate);
    }

    /** Keeps the rate asked for the type while the view animates; -1 and -2 mark start and end. */
    public static synchronized void setFrameRate(android.view.View view, int type, int rate,
            android.os.Bundle extra) {
        sRequested.put(type, rate);
    }

    /** The display's two rates: the high one once the content moves faster than one screen a second. */
    public static int getSuggestFrameRate(float velocity, int precisionType) {
        return Math.abs(velocity) > 1000f ? 120 : 60;
    }
}
