// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
// This host has no system smooth-corner switch and no system corner weights: callers that ask for
// a weight catch the failure and use their own.
package com.oplus.view;

public class OplusSmoothRoundedManager {

    /** Whether the system smooth-radius switch is on; there is none on this host. */
    public static boolean isSmoothRadiusOn() {
        return false;
    }

    /** The system's default corner weight; this host has none. */
    public static float getDefaultWeight() {
        throw new UnsupportedOperationException("no system smooth corner weight on this host");
    }

    /** The system's weight for corners drawn without smoothing; this host has none. */
    public static float getNonWight() {
        throw new UnsupportedOperationException("no system smooth corner weight on this host");
    }
}
