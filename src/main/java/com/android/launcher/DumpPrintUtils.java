/*
 * Prints the prefix, label and value as one dump line, for example "enabled=true".
 */
package com.android.launcher;

import java.io.PrintWriter;

/** Writes labelled values into a dump. */
public class DumpPrintUtils {

    public static void printBoolean(boolean value, String prefix, String label,
            PrintWriter writer) {
        writer.println(prefix + label + value);
    }
}
