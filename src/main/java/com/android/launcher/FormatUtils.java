/*
 * Appends each part's string form in order with no separator; null parts become "null", and no
 * parts give "".
 */
package com.android.launcher;

/** String building helpers. */
public class FormatUtils {

    /** The parts joined into one string. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
