package androidx.activity;

import android.util.Log;

/** Warning log of a message prefix joined with a value, under the caller's tag. */
public final class b_2 {
    private b_2() {
    }

    public static void b(String prefix, Object value, String tag) {
        Log.w(tag, prefix + value);
    }
}
