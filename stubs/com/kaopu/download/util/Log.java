// Stand-in for the kaopu download library (com.kaopu.download), not served by a registry: its log.
package com.kaopu.download.util;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
