/*
 * Holds one helper that turns a string array into a single cursor value.
 */
package com.oplus.settingsdynamic;

import android.text.TextUtils;

public class SettingsDynamicConstants {
    /**
     * Joins an array into one cursor cell; a null array stays null.
     */
    public static String parseString(String[] values, String separator) {
        // Example: {"a","b"} with "," gives "a,b".
        return values == null ? null : TextUtils.join(separator, values);
    }
}
