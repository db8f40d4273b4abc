/*
 * Builds log text around a boolean or a long; the append methods mutate and return nothing, so
 * callers keep using their own builder.
 */
package androidx.compose.ui.node;

/**
 * String building helper.
 */
public class BooleanAndLongLines {
    /**
     * Appends value, then a, b and c, to the builder.
     */
    public static void appendBooleanAndTexts(String a, String b, String c, StringBuilder sb, boolean value) {
        // E.g. value true with a "a", b "b", c "c" appends "trueabc".
        sb.append(value);
        sb.append(a);
        sb.append(b);
        sb.append(c);
    }

    /**
     * A builder holding prefix, value, suffix.
     */
    public static StringBuilder lineWithLong(long value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    /**
     * Appends value, a, number and b to the builder.
     */
    public static void appendBooleanAndFloat(StringBuilder sb, boolean value, String a, float number, String b) {
        // Floats use Java's shortest decimal form, so 1.0f appends "1.0".
        sb.append(value);
        sb.append(a);
        sb.append(number);
        sb.append(b);
    }
}
