/*
 * Static helpers an Android app calls with a Context or Activity: short toasts, phone identifiers,
 * display data, launching another app, splitting notification text and formatting track times.
 * Failures the platform reports as exceptions, such as a missing phone permission or package, come
 * back as an empty string instead of propagating.
 */
package com.tortafen.api.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The shared helpers of the api library; the string helpers come from the account module's own
 * UtilityApi.
 */
public class UtilityApi extends com.tortafen.account.utility.UtilityApi {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the string resource first, so an unknown id throws Resources.NotFoundException
     * before any toast is built.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /** The SIM's subscriber id, or "" where the phone gives none. */
    public static String getIMSI(Context context) {
        // TelephonyManager throws SecurityException when the phone-state permission is not
        // granted; the catch turns that into an empty string.
        try {
            return adjustNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceIMEI(Context context) {
        // Same permission rule as getIMSI: a SecurityException gives an empty string.
        try {
            return adjustNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void openApp(Activity activity, String packageName) {
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity, and then nothing is started.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /** The text's lines, for a notification's expanded inbox view. */
    public static ArrayList<String> getNotificaionInboxStyleLineList(String content) {
        // String.split drops trailing empty strings, so a text ending in a newline has no empty
        // last line, while a blank line in the middle stays; the copy makes the fixed-size
        // Arrays.asList result resizable.
        return new ArrayList<>(Arrays.asList(adjustNull(content).split("\n")));
    }

    /** The day and time span of a track, from its start to its last point (epoch seconds). */
    public static String adjustCarTrackingIdTimeFormat(Context context, long startEpoch, long endEpoch) {
        // Both inputs are multiplied by 1000 because DateFormat takes milliseconds; the device's
        // default time zone is used, and the end shows only the time even when it falls on another
        // day.
        return DateFormat.format("yyyy/MM/dd HH:mm", startEpoch * 1000) + " - "
                + DateFormat.format("HH:mm", endEpoch * 1000);
    }

    /** A duration in seconds as hours and minutes, e.g. 3900 gives "01:05". */
    public static String adjustCarPathTimeFormat(Context context, long seconds) {
        // Integer division drops leftover seconds and hours are not wrapped at 24: 59 gives
        // "00:00" and 90061 gives "25:01".
        return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }

    public static class Network {
        private static boolean sMobileDataEnabled = true;

        public static void setMobileDataEnabled(boolean enabled) {
            sMobileDataEnabled = enabled;
        }
    }

    public static class Screen {
        public static Point getScreenSize(Activity activity) {
            Point point = new Point();
            // Fills the Point with the default display's width and height in pixels.
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            return point;
        }

        public static int getScreenOrientation(Context context) {
            return context.getResources().getConfiguration().orientation;
        }
    }

    public static class AppInfo {
        public static String getAppPackageName(Context context) {
            return context.getPackageName();
        }

        public static String getAppVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }
    }
}
