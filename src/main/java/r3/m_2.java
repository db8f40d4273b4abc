package r3;

/** Text helper: whether a string ends with a suffix (the flags select the defaults of the options). */
public class m_2 {
    public static boolean C(String text, String suffix, boolean ignoreCase, int defaults) {
        boolean ignore = (defaults & 2) == 0 && ignoreCase;
        return text.regionMatches(ignore, text.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
