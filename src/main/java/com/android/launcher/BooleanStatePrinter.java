/*
 * Prints the prefix, label and value as one dump line; printState only delegates to printBoolean.
 */
package com.android.launcher;

import java.io.PrintWriter;

/** Writes labelled booleans into a dump. */
public class BooleanStatePrinter {

    public static void printBoolean(boolean value, String prefix, String label,
            PrintWriter writer) {
        // For example, ("  ", "enabled=", true) prints "  enabled=true".
        writer.println(prefix + label + value);
    }

    public static void printState(boolean value, String prefix, String label,
            PrintWriter writer) {
        printBoolean(value, prefix, label, writer);
    }
}
