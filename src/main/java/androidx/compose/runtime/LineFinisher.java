/*
 * Appends a value and a closing text to the caller's builder, mutating it, and returns the full
 * text.
 */
package androidx.compose.runtime;

/** Finishes a text the caller started with one more value and a closing text. */
public final class LineFinisher {
    private LineFinisher() {
    }

    public static String appendAndFinish(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }
}
