/*
 * Appends a decimal index to a name with no separator; a negative index keeps its minus sign.
 */
package android.support.v4.media;

/** Joins a file name and its index, e.g. ("layout_trace", 1) gives "layout_trace1". */
public final class IndexedFileNames {
    private IndexedFileNames() {
    }

    public static String withIndex(String name, int index) {
        return name + index;
    }
}
