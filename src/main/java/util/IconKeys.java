/*
 * Joins a prefix and a key with no separator, so ("icon_", "a") gives "icon_a".
 */
package util;

/** Builds preference keys from their parts. */
public class IconKeys {
    /** The key {@code prefix} followed by {@code key}. */
    public static String keyWithPrefix(String prefix, String key) {
        return prefix + key;
    }
}
