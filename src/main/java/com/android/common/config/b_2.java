package com.android.common.config;

import com.oplus.basecommon.log.LogUtils;

/** Logs a labelled value. */
public class b_2 {
    public static void a(String label, Object value, String tag) {
        LogUtils.i(tag, label + value);
    }
}
