/*
 * Appends the separator unconditionally; no trailing separator is checked for.
 */
package helper;

/**
 * Path helper: a folder path ending in the given separator.
 */
public class IconKeys {
    public static String normalize(String path, String separator) {
        return path + separator;
    }
}
