package androidx.collection;

/** Joins a label and a value. */
public final class g_2 {
    private g_2() {
    }

    public static String a(Object value, String prefix) {
        return prefix + value;
    }
}
