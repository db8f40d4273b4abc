/*
 * Appends the exception's toString, not its stack trace, to the caller's builder and writes the
 * builder's text as one error line.
 */
package androidx.core.graphics;

import android.util.Log;

/** Error log of the caller's message builder followed by the exception, under the caller's tag. */
public final class BuilderErrorLog {
    private BuilderErrorLog() {
    }

    public static void logError(Throwable e, StringBuilder sb, String tag) {
        sb.append(e);
        Log.e(tag, sb.toString());
    }
}
