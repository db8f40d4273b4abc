package androidx.compose.ui.graphics.colorspace;

/** Obfuscated arithmetic helper. */
public class d_2 {
    /** What is left of {@code total} after {@code count} items of {@code size}, split into {@code parts}. */
    public static float a(float size, float count, float total, float parts) {
        return (total - size * count) / parts;
    }
}
