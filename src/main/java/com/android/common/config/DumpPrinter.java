/*
 * Prints v1, text, v2 as one line to the dump writer, not the log: (1, " of ", 3) gives "1 of 3".
 */
package com.android.common.config;

import java.io.PrintWriter;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class DumpPrinter {
    private DumpPrinter() {
    }

    public static void printLine(Object v1, String text, Object v2, PrintWriter writer) {
        writer.println(String.valueOf(v1) + text + v2);
    }
}
