/*
 * Static helpers for the ads module. Null adjustment is passed on to the api library, and the
 * others check millisecond timestamps and read one fixed date-time text format.
 */
package com.tortafen.ads;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Small helpers shared by the ads module.
 */
public class Macro {

    public static String adjustNull(String str) {
        return com.tortafen.api.utility.UtilityApi.adjustNull(str);
    }

    /** True while less than duration ms have passed since lastUpdated (ms). */
    public static boolean checkUpdatedTime(long lastUpdated, long duration) {
        // Example: updated 3000 ms ago with a duration of 5000 gives true, and 5000 ms or more ago
        // gives false.
        return System.currentTimeMillis() - lastUpdated < duration;
    }

    /** "yyyy-MM-dd HH:mm:ss" as epoch ms, or 0 when it cannot be read. */
    public static long getTimeMillisFromString(String time) {
        try {
            // Read in the device's default time zone, with Locale.US so parsing does not depend on
            // the user's language. A null time ends in the caught NullPointerException and gives
            // 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
