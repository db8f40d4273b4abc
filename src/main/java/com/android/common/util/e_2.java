package com.android.common.util;

import com.oplus.basecommon.log.LogUtils;

/** Logs a failure with its throwable. */
public final class e_2 {
    private e_2() {
    }

    public static void a(String label, Throwable throwable, String tag) {
        LogUtils.e(tag, label + throwable, throwable);
    }
}
