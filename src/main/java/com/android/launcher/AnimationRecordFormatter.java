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
}
