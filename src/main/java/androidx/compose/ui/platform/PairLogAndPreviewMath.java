/*
 * Keeps no state: the logger writes one debug line, and the float helpers share one overloaded
 * name, told apart only by argument types.
 */
package androidx.compose.ui.platform;

import android.util.Log;

/**
 * "text value text value" log lines, the folder preview offset of a row or column, and a
 * weighted sum of two terms.
 */
public final class PairLogAndPreviewMath {
    private PairLogAndPreviewMath() {
    }

    public static void logPair(String s1, Object v1, String s2, Object v2, String tag) {
        Log.d(tag, s1 + v1 + s2 + v2);
    }

    /** Offset of the index-th icon: each step is the icon size plus a gap on either side. */
    public static float a(float gap, float gapCount, float iconSize, int index) {
        // E.g. gap 4, gapCount 2, iconSize 40, index 3 gives (8 + 40) * 3 = 144; index 0 sits at
        // 0. An int fourth argument selects this overload.
        return (gapCount * gap + iconSize) * index;
    }

    /** a * b + c * d, e.g. a value and its weight plus a base and its factor. */
    public static float a(float a, float b, float c, float d) {
        // E.g. 2 * 3 + 4 * 0.5 = 8.
        return a * b + c * d;
    }
}
