/*
 * Clamps a page index: with maxIndex 4, 7 gives 4 and -2 gives 0. A negative maxIndex always gives
 * 0.
 */
package com.android.launcher.pageindicators;

/** Page index arithmetic of the page indicator. */
final class PageIndexHelper {
    private PageIndexHelper() {
    }

    /** The page index clamped to the valid range 0..maxIndex. */
    static int limit(int maxIndex, int index) {
        return Math.max(0, Math.min(maxIndex, index));
    }
}
