package android.support.v4.media;

/** Starts a log line with the given text. */
public final class d_2 {
    private d_2() {
    }

    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
