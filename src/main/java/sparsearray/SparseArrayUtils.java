/*
 * Merges one SparseArray into another, key by key.
 */
package sparsearray;

import android.util.SparseArray;

/** Helpers for {@link SparseArray}. */
public class SparseArrayUtils {
    /** Puts every entry of {@code from} into {@code to}. */
    public static <E> void copyAll(SparseArray<E> to, SparseArray<? extends E> from) {
        // Keys already in to are overwritten, keys only in to are kept, and an empty from changes
        // nothing.
        for (int i = 0; i < from.size(); i++) {
            to.put(from.keyAt(i), from.valueAt(i));
        }
    }
}
