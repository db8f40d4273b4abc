package com.oplus.log.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time and level text of log records. */
public class BaseInfoUtil {
    public static String convertTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }

    /** The name of a log level (com.oplus.log.consts.LogLevel); unknown levels give "". */
    public static String convertMethod(int priority) {
        switch (priority) {
            case 5:
                return "error";
            case 4:
                return "warn";
            case 3:
                return "info";
            case 2:
                return "debug";
            case 1:
                return "verbose";
            default:
                return "";
        }
    }
}
