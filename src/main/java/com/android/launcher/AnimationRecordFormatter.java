/*
 * Static one-line joins that put a name or base first and an int last, although the int is the
 * first parameter of each. The class cannot be instantiated.
 */
package com.android.launcher;

/**
 * Small string joins used when records and traces are written to the log.
 */
public final class AnimationRecordFormatter {
    private AnimationRecordFormatter() {
    }

    /** A source location such as "File.kt:12": the file, the separator, then the line. */
    public static String formatLocation(int lineNumber, String fileName, String separator) {
        return fileName + separator + lineNumber;
    }

    /** A per-user name such as "com.example:10": the name, the separator, then the user id. */
    public static String format(int userId, String name, String separator) {
        return name + separator + userId;
    }

    /** A description with a labelled id appended: the base, the label, then the value. */
    public static String appendLabeledValue(int value, String base, String label) {
        // Nothing is inserted between the parts; for example, (7, "item", " id=") gives "item
        // id=7".
        return base + label + value;
    }

    /** A key such as "com.example_10": the name, the separator, then the value. */
    public static String join(int value, String name, String separator) {
        // Same order as format; a negative value keeps its sign, so -1 gives "com.example_-1".
        return name + separator + value;
    }
}
