// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.oplus.wrapper.util;

public class MathUtils {
    /** The value a fraction {@code amount} of the way from start to stop. */
    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
