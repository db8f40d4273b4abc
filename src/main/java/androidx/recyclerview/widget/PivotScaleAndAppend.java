/*
 * Static float and log-text helpers; the private constructor keeps the class from being
 * instantiated.
 */
package androidx.recyclerview.widget;

/** Small shared arithmetic and log-building steps. */
public final class PivotScaleAndAppend {
    private PivotScaleAndAppend() {
    }

    /** Maps {@code value} around {@code pivot} by 1 / {@code scale} and adds {@code offset}. */
    public static float unscaleAroundPivot(float value, float pivot, float scale, float offset) {
        // Example: value 150, pivot 100, scale 2 and offset 10 give 50 / 2 + 10 = 35; a scale of 0
        // gives infinity or NaN, as float division does.
        return (value - pivot) / scale + offset;
    }

    /** Appends "v1 s1 v2 s2" to {@code sb}. */
    public static StringBuilder appendFloatIntPair(float v1, int v2, String s1, String s2, StringBuilder sb) {
        return sb.append(v1).append(s1).append(v2).append(s2);
    }
}
