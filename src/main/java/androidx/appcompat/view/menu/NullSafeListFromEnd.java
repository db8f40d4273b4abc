/*
 * Indexes a list from its end, returning null instead of throwing for a null list or an
 * out-of-range position.
 */
package androidx.appcompat.view.menu;

import java.util.List;

/** Reads a list from its end. */
public final class NullSafeListFromEnd {
    private NullSafeListFromEnd() {
    }

    /** The element fromEnd places from the end (1 is the last), null when there is none. */
    public static Object getFromEnd(int fromEnd, List<?> list) {
        if (list == null || fromEnd < 1 || list.size() < fromEnd) {
            return null;
        }
        // E.g. size 4: fromEnd 1 reads index 3, and fromEnd 4 reads index 0.
        return list.get(list.size() - fromEnd);
    }
}
