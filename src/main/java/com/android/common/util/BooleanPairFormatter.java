/*
 * Returns prefix, v1, text and v2 joined as one string and logs nothing; null pieces appear as
 * null.
 */
package com.android.common.util;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class BooleanPairFormatter {
    private BooleanPairFormatter() {
    }

    public static String format(Object prefix, Object v1, String text, Object v2) {
        return String.valueOf(prefix) + v1 + text + v2;
    }
}
