/*
 * Holds two groups of forwarding names. Six print prefix and line as one row to a dump writer
 * through printLine, and four write a debug line of message then value through log.
 * logCountAndFlag takes its strings first and its values last, then reorders them into s1, count,
 * s2, flag.
 */
package com.android.common.util;

import android.util.Log;

import java.io.PrintWriter;

/** Dump lines ("prefix + text" to a writer) and "text value" log lines. */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    public static void printLine(String prefix, Object line, PrintWriter writer) {
        // println adds the line end, so callers pass no trailing newline; a null line prints as
        // null.
        writer.println(prefix + line);
    }

    public static void dumpLine(String prefix, Object line, PrintWriter writer) {
        printLine(prefix, line, writer);
    }

    public static void dumpHeader(String prefix, Object line, PrintWriter writer) {
        printLine(prefix, line, writer);
    }

    public static void b(String prefix, Object line, PrintWriter writer) {
        printLine(prefix, line, writer);
    }

    public static void printWithPrefix(String prefix, Object line, PrintWriter writer) {
        printLine(prefix, line, writer);
    }

    public static void printPrefixed(String prefix, Object line, PrintWriter writer) {
        printLine(prefix, line, writer);
    }

    public static void log(String message, Object value, String tag) {
        Log.d(tag, message + value);
    }

    public static void logItemMessage(String message, Object item, String tag) {
        log(message, item, tag);
    }

    public static void logWithItem(String message, Object item, String tag) {
        log(message, item, tag);
    }

    public static void logWithItemInfo(String message, Object item, String tag) {
        log(message, item, tag);
    }

    public static void logCountAndFlag(String s1, String s2, String tag, Object count, Object flag) {
        // For s1 "n=", s2 " on=", count 3 and flag true, the line reads n=3 on=true, although the
        // values were passed last.
        Log.d(tag, s1 + count + s2 + flag);
    }
}
