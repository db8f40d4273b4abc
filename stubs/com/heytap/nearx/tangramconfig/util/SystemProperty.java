// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls):
// reads of the system properties.
package com.heytap.nearx.tangramconfig.util;

public class SystemProperty {
    /** The system property [key], or "" when it is unset. */
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    /** The system property [key] as a boolean, or [def] when it is unset or not a boolean. */
    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }
}
