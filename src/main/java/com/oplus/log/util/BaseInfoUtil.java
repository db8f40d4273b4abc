/*
 * Formats log times and priority names for log records.
 */
package com.oplus.log.util;

import com.oplus.log.desc.model.LogDetailModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time and level text of log records. */
public class BaseInfoUtil {
    public static String convertTime(long timeMillis) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }

    /** The name of a log level (com.oplus.log.consts.LogLevel); unknown levels give "". */
    public static String convertMethod(int priority) {
        return new LogDetailModel().getLevel(priority);
    }
}
