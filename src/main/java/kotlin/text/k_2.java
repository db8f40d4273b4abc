package kotlin.text;

public final class k_2 {
    /** Whether two strings are equal, optionally ignoring case. */
    public static boolean t(String a, String b, boolean ignoreCase) {
        return StringsKt.equals(a, b, ignoreCase);
    }
}
