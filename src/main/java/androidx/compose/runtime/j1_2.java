package androidx.compose.runtime;

/** Builds the tag of a preview spring: prefix, index, property. */
public final class j1_2 {
    private j1_2() {
    }

    public static String a(int index, String prefix, Object property) {
        return prefix + index + property;
    }
}
