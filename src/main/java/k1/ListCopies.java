/*
 * Makes a shallow, mutable ArrayList copy that holds the same element references. A null list
 * throws NullPointerException.
 */
package k1;

import java.util.ArrayList;
import java.util.List;

/** List helpers the compiled callers name. */
public final class ListCopies {
    private ListCopies() {
    }

    /** A copy of the list (so later changes to the caller's list do not show). */
    public static <T> List<T> copyOf(List<? extends T> list) {
        return new ArrayList<>(list);
    }
}
