package androidx.core.graphics;

import android.util.Log;

/** Error log of the caller's message builder followed by the exception, under the caller's tag. */
public final class b_2 {
    private b_2() {
    }

    public static void b(Throwable e, StringBuilder sb, String tag) {
        sb.append(e);
        Log.e(tag, sb.toString());
    }
}
