/*
 * A null array makes filterNotNullToList throw, while containsElement returns false for it.
 */
package kotlin.collections;

import java.util.ArrayList;
import java.util.List;

/** Array helpers of the Kotlin collections that the compiled callers name. */
public final class NullableArrayHelpers {
    private NullableArrayHelpers() {
    }

    /** The non-null elements of the array, in order. */
    public static <T> List<T> filterNotNullToList(T[] array) {
        List<T> list = new ArrayList<>();
        // Iterating a null array throws NullPointerException; an empty array gives an empty list.
        for (T t : array) {
            if (t != null) {
                list.add(t);
            }
        }
        return list;
    }

    /** Whether the array holds the element (compared with equals). */
    public static <T> boolean containsElement(T element, T[] array) {
        if (array == null) {
            return false;
        }
        for (T t : array) {
            // Null-aware comparison: the array {null, "a"} contains null. Non-null slots are
            // compared with the slot's own equals.
            if (t == null ? element == null : t.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
