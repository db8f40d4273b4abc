/*
 * Returns label1, value1, label2, value2, label3 as one string, e.g. 1, 2, "[", ",", "]" give
 * "[1,2]".
 */
package androidx.core.view;

public class LabelledPairText {

    /** A log line of two values, each after its label, ending with [label3]. */
    public static String join(Object value1, Object value2, String label1, String label2,
            String label3) {
        return label1 + value1 + label2 + value2 + label3;
    }
}
