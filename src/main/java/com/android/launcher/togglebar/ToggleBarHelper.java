package com.android.launcher.togglebar;

import java.io.PrintWriter;

/** Dump helper: prints a heading line and starts the next line of the dump. */
public final class ToggleBarHelper {
    private ToggleBarHelper() {
    }

    /**
     * Prints {@code headPrefix + heading} and returns a line started with
     * {@code linePrefix + label} for the caller to finish and print.
     */
    public static StringBuilder printAndAppend(String headPrefix, String heading, PrintWriter writer,
            String linePrefix, String label) {
        writer.println(headPrefix + heading);
        return new StringBuilder().append(linePrefix).append(label);
    }
}
