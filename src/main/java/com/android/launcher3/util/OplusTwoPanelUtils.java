/*
 * Finds a screen's partner page by pairing positions in the ordered screen list.
 */
package com.android.launcher3.util;

/** Helpers of the two-panel (side by side pages) layout. */
public class OplusTwoPanelUtils {

    /**
     * The screen shown beside {@code screenId} in two-panel mode: pages go in pairs (0,1),
     * (2,3)... of the ordered screens. Returns -1 when there is none.
     */
    public static int getScreenPair(int screenId, IntArray orderedScreenIds) {
        int index = orderedScreenIds.indexOf(screenId);
        if (index < 0) {
            return -1;
        }
        int pairIndex = (index % 2 == 0) ? index + 1 : index - 1;
        // Example: for screens [0, 1, 5, 7, 9], 5 sits at index 2 and pairs with 7; 9 at index 4
        // has no index 5, so the result is -1.
        return pairIndex < orderedScreenIds.size() ? orderedScreenIds.get(pairIndex) : -1;
    }
}
