/*
 * Prints a heading line to a dump writer, then seeds a builder for the next line, which the caller
 * must finish and print itself.
 */
package androidx.compose.animation;

import java.io.PrintWriter;

/**
 * Dump helper: a heading line, then a builder for the next line.
 */
public class DumpHeading {
    /**
     * Prints prefix and heading as one line, then returns a builder holding linePrefix, label.
     */
    public static StringBuilder printHeadingAndStartLine(String prefix, String heading, PrintWriter writer,
            String linePrefix, String label) {
        writer.println(prefix + heading);
        StringBuilder sb = new StringBuilder(linePrefix);
        sb.append(label);
        return sb;
    }
}
