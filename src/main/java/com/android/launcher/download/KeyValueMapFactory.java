package com.android.launcher.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the small string maps that statistics events carry.
 */
public final class KeyValueMapFactory {
    private KeyValueMapFactory() {
    }

    /** A new mutable map holding the one entry; callers add more. */
    public static Map<String, String> createMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** The same as a HashMap, under the name other callers use. */
    public static HashMap<String, String> create(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
