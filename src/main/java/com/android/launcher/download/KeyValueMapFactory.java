/*
 * Three static factories, each returning a fresh HashMap that holds one key-value pair. mapOf
 * delegates to createMap, and create repeats createMap's body, so all three give equal results.
 */
package com.android.launcher.download;

import java.util.HashMap;

/**
 * Builds the small string maps that statistics events carry.
 */
public final class KeyValueMapFactory {
    private KeyValueMapFactory() {
    }

    /** A new mutable map holding the one entry; callers add more. */
    public static HashMap<String, String> createMap(String key, String value) {
        // Every call builds a new map, so entries a caller adds never reach maps handed to other
        // events.
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static HashMap<String, String> mapOf(String key, String value) {
        return createMap(key, value);
    }

    /** The same as a HashMap, under the name other callers use. */
    public static HashMap<String, String> create(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
