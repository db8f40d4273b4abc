/*
 * Copies a SparseArray's entries into another under the same keys.
 */
package statusbar;

import android.util.SparseArray;

/** Helper the freeze manager calls to keep a copy of the visible app card list. */
public class StatusBarShadowRunnable {

    /** Puts every entry of {@code src} into {@code dest} under the same key. */
    public static <T> void copyVisibleList(SparseArray<T> dest, SparseArray<T> src) {
        // dest is not cleared first, so keys missing from src keep their old values in dest, and
        // shared keys take the value from src.
        for (int i = 0; i < src.size(); i++) {
            dest.put(src.keyAt(i), src.valueAt(i));
        }
    }
}
