package androidx.compose.runtime;

/** Finishes a text the caller started with one more value and a closing text. */
public final class b_2 {
    private b_2() {
    }

    public static String b(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }
}
