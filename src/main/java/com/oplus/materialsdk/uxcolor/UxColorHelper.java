/*
 * Asks a content provider at a fixed authority to apply a list of wallpaper colors and gets back a
 * Configuration. isSettingProviderExist only probes whether a client for that authority can be
 * acquired. applyWallpaperColors sends the list in a Bundle through the provider's call method,
 * then reads a result code and, when it is 0, a Configuration. Failures are logged and turned into
 * false or null instead of being thrown, and every log helper prints only while the static isDebug
 * flag is on.
 */
package com.oplus.materialsdk.uxcolor;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class UxColorHelper {
    /**
     * Result code values for KEY_RESULT_CODE; applyWallpaperColors treats only 0 as success.
     */
    private static final int CODE_GENERATE_CONFIG_ERR = 5;
    private static final int CODE_MATERIAL_THEME_ERR = 3;
    private static final int CODE_METHOD_ERR = 2;
    private static final int CODE_PACKAGE_NOT_ALLOWED = 1;
    private static final int CODE_SAVE_XML_ERR = 4;
    private static final int CODE_SUCCESS = 0;
    public static final int GOOGLE_COLOR_EXPRESSIVE_STYLE_INDEX = 24;
    public static final int GOOGLE_COLOR_SPRITZ_STYLE_INDEX = 22;
    public static final int GOOGLE_COLOR_TONAL_STYLE_INDEX = 21;
    public static final int GOOGLE_COLOR_VIBRANT_STYLE_INDEX = 23;
    public static final String KEY_MATERIAL_CONFIG = "key_material_config";
    public static final String KEY_RESULT_CODE = "key_result_code";
    public static final String KEY_WALLPAPER_COLORS = "key_wallpaper_colors_list";
    public static final String METHOD_APPLY_WALLPAPER_COLOR = "apply_wallpaper_color";
    public static final String SETTING_PROVIDER_AUTHORITY = "com.oplus.uxdesign.uxcolor.material_setting_provider";
    public static final String TAG = "UxColorHelper";
    /**
     * These two masks are used by UxWallpaperColors.isGoogleColor: 65535 covers the low 16 bits
     * and 262144 is the single bit 0x40000.
     */
    public static final int UXCOLOR_INDEX_FLAG = 65535;
    public static final int UXCOLOR_WALLPAPER_FLAG = 262144;
    public static final String UXDESIGN_PACKAGE = "com.oplus.uxdesign";
    /**
     * Shared static switch checked on every log call, so one setIsDebug call changes logging for
     * all callers in the process.
     */
    public static boolean isDebug;

    private static void LogD(String mLog) {
        if (isDebug) {
            Log.d(TAG, mLog);
        }
    }

    public static void setIsDebug(boolean isDebug2) {
        isDebug = isDebug2;
    }

    public static void LogE(String mLog) {
        if (isDebug) {
            Log.e(TAG, mLog);
        }
    }

    private static void LogE(String mLog, Exception e) {
        if (isDebug) {
            Log.e(TAG, mLog, e);
        }
    }

    public static void LogE(String tag, String text) {
        if (isDebug) {
            Log.e(tag, text);
        }
    }

    /**
     * The client is closed right after acquiring, so no provider reference is kept. A null client
     * or any exception gives false.
     */
    public static boolean isSettingProviderExist(Context context) {
        try {
            ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(SETTING_PROVIDER_AUTHORITY);
            if (client != null) {
                client.close();
                return true;
            }
        } catch (Exception err) {
            LogE("isUxColorProviderExist err", err);
        }
        return false;
    }

    public static Configuration applyWallpaperColors(Context context, ArrayList<Integer> colorList) {
        Configuration newConfig = null;
        // try-with-resources closes the client on every path. A null client skips the body and the
        // method returns null.
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(SETTING_PROVIDER_AUTHORITY)) {
            if (client != null) {
                Bundle bun = new Bundle();
                bun.putIntegerArrayList(KEY_WALLPAPER_COLORS, colorList);
                Bundle resultBun = client.call(METHOD_APPLY_WALLPAPER_COLOR, null, bun);
                if (resultBun == null) {
                    LogE("applyWallpaperColors resultBun is null");
                } else {
                    int resultCode = resultBun.getInt(KEY_RESULT_CODE);
                    // Bundle.getInt returns 0 for a missing key, so a result without a code also
                    // counts as success here. Any nonzero code leaves newConfig null.
                    if (resultCode == 0) {
                        newConfig = (Configuration) resultBun.getParcelable(KEY_MATERIAL_CONFIG);
                    }
                    LogD("applyWallpaperColors resultCode=" + resultCode + ", newConfig=" + newConfig);
                }
            }
        } catch (Exception err) {
            // Any failure, including the provider call throwing, is logged and the method returns
            // whatever newConfig held, normally null.
            LogE("applyWallpaperColors err: " + err, err);
        }
        return newConfig;
    }
}
