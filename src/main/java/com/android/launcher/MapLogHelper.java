/*
 * Writes a map at debug level as the label followed by the map's own toString.
 */
package com.android.launcher;

import java.util.Map;

import com.oplus.basecommon.log.LogUtils;

/** Logs the entries of a map. */
public class MapLogHelper {

    public static void logMap(String label, Map<?, ?> map, String tag) {
        LogUtils.d(tag, label + map);
    }
}
