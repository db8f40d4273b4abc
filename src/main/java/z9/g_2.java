package z9;

public class g_2 {

    /** The smaller of two sizes. */
    public static float d(float a, float b) {
        return Math.min(a, b);
    }
}
