/*
 * Static, mutable map of string keys to integers, preset with one entry.
 */
package com.android.launcher2.bean;

import java.util.HashMap;

public class Device {
    public static final HashMap<String, Integer> UID = new HashMap<String, Integer>() {
        {
            put("XPH", 156);
        }
    };
}
