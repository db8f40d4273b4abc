/*
 * Reads a list counting from its end; fromEnd must be 1 to size, otherwise get throws
 * IndexOutOfBoundsException.
 */
package androidx.compose.runtime;

import java.util.List;

/**
 * List helper.
 */
public class ListFromEnd {
    /**
     * The element fromEnd places from the end of the list (1 for the last one).
     */
    public static Object getFromEnd(int fromEnd, List<?> list) {
        return list.get(list.size() - fromEnd);
    }
}
