/*
 * Clamps an index from below: atLeast(-1, 0) gives 0, and atLeast(3, 0) gives 3.
 */
package rangeutils;

public class CollectionIndices {

    /** The index, raised to the minimum where it lies below it. */
    public static int atLeast(int index, int minimum) {
        return Math.max(index, minimum);
    }
}
