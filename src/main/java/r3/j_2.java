package r3;

/** Text helper: whether two strings are equal (the flags select the defaults of the options). */
public class j_2 {
    public static boolean w(String a, String b, boolean ignoreCase, int defaults) {
        boolean ignore = (defaults & 2) == 0 && ignoreCase;
        if (a == null || b == null) {
            return a == b;
        }
        return ignore ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
