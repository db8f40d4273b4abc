/*
 * Wraps an array as a list for iteration, treating a null array as an empty list.
 */
package a3;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Array helper. */
public class ArrayListHelper {
    /** The array as a list (empty for null), for iterating. */
    public static <T> List<T> asListOrEmpty(T[] array) {
        // Arrays.asList gives a fixed-size view backed by the array, not a copy.
        return array == null ? Collections.<T>emptyList() : Arrays.asList(array);
    }
}
