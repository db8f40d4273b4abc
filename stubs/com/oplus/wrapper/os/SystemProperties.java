// Stand-in for the phone maker's framework wrapper of android.os.SystemProperties.
package com.oplus.wrapper.os;

public class SystemProperties {
    public static String get(String key) {
        return android.os.SystemProperties.get(key);
    }

    public static int getInt(String key, int def) {
        return android.os.SystemProperties.getInt(key, def);
    }
}
