/*
 * Builds one log line for the badge code by plain string concatenation, in which a null part
 * appears as the text null.
 */
package com.android.launcher.badge;

/** Log text of the badge code: a message, a name and a labelled value. */
final class BadgeLogText {
    private BadgeLogText() {
    }

    /** message + name + label + value. */
    static String concat(String message, Object value, String name, String label) {
        return message + name + label + value;
    }
}
