/*
 * Returns the value's string form between s1 and s2, e.g. value 3, s1 "[", s2 "]" gives "[3]".
 */
package androidx.appcompat.widget;

/** Builds log lines from the pieces the callers pass and writes them to the log or a dump. */
public final class AppLimitLogger {
    private AppLimitLogger() {
    }

    public static String buildMessage(Object value, String s1, String s2) {
        return s1 + value + s2;
    }
}
