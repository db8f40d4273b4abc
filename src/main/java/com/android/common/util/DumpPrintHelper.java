/*
 * Prints one row to the dump writer of the value's text followed by the text, with println adding
 * the line end.
 */
package com.android.common.util;

import java.io.PrintWriter;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DumpPrintHelper {
    private DumpPrintHelper() {
    }

    public static void printHeader(Object value, String text, PrintWriter writer) {
        writer.println(String.valueOf(value) + text);
    }
}
