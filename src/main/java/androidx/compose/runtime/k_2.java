package androidx.compose.runtime;

/** Joins two texts. */
public final class k_2 {
    private k_2() {
    }

    public static String b(Object text, String suffix) {
        return text + suffix;
    }
}
