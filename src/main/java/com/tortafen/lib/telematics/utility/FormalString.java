/*
 * Formats distances, whitespace checks and timestamps into display strings through static,
 * stateless helpers. Each timestamp method takes seconds since the epoch and scales them to
 * milliseconds. It then formats with a new SimpleDateFormat made on each call, so no formatter is
 * shared between threads. The timestamp methods differ only in their pattern and in the time zone
 * they set.
 */
package com.tortafen.lib.telematics.utility;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormalString {
    private static final String TAG = "FormalString";

    /**
     * The input is read as meters. Values under 1000 print as whole meters padded to width 4, so
     * 850 gives " 850m". Larger values print as kilometers with one decimal, so 1234 gives "
     * 1.2km".
     */
    public static String convertEngineDistanceToKwDistance(int engineDistanceAroundMe) {
        float converDistance = engineDistanceAroundMe / 1000f;
        String result;
        if (converDistance < 1f) {
            converDistance *= 1000f;
            result = String.format("%4.0f", converDistance) + 'm';
        } else {
            result = String.format("%4.1f", converDistance) + "km";
        }
        return result;
    }

    /**
     * Returns true for null and for text made only of spaces, line feeds and carriage returns. Any
     * other character, including a tab, makes it false.
     */
    public static boolean isAllSpace(String source) {
        boolean returnVal = true;
        if (source == null) {
            Log.e(TAG, "source is null!");
        } else {
            String noTabFilter = source.replace(" ", "").replace("\n", "").replace("\r", "");
            if (noTabFilter.length() != 0) {
                returnVal = false;
            }
        }
        return returnVal;
    }

    /**
     * 取得目前時間
     *
     * @return String
     */
    public static String getCurrentTime() {
        // No zone is set, so the device's default time zone and locale apply.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 最愛位置上次更新時間
     */
    public static String getDisplayFavorteTime(long second, boolean is_street_view_time) {
        long millonSecond = second * 1000;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);

        // Only street view times are rendered in GMT. Other times use the device's default zone,
        // so the same second can show a different day or hour.
        if (is_street_view_time) {
            formatter.setTimeZone(GMT);
        }
        return formatter.format(curDate);
    }

    /**
     * 取得上次更新時間
     */
    public static String getDisplayMarkeUpdateTime(long second) {
        long millonSecond = second * 1000;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);

        formatter.setTimeZone(GMT);
        return formatter.format(curDate);
    }

    /**
     * 取得上次更新時間無年份
     */
    public static String getDisplayMarkeUpdateTimeWithoutYear(long second) {
        long millonSecond = second * 1000;

        SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
        TimeZone GMT = TimeZone.getTimeZone("GMT");
        Date curDate = new Date(millonSecond);

        formatter.setTimeZone(GMT);
        return formatter.format(curDate);
    }


    /**
     * The argument is seconds since the epoch; it is passed on and multiplied by 1000 there.
     */
    public static String getDisplayChineseFormatTime(long second) {
        return getDisplayMarkeUpdateTime(second);
    }

    /**
     * Sets the zone to GMT+8 rather than GMT, so 57600 seconds gives 1970/1/2 here but 1970/1/1
     * from getDisplayMarkeUpdateTime.
     */
    public static String getDisplayEngineFormatTime(long v2_timestamp) {
        long millonSecond = v2_timestamp * 1000;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");
        TimeZone GMT = TimeZone.getTimeZone("GMT+8");
        Date curDate = new Date(millonSecond);

        formatter.setTimeZone(GMT);
        return formatter.format(curDate);
    }

}
