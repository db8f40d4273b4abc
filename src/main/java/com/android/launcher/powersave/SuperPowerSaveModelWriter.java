/*
 * Keeps super power save home-screen state in launcher shared preferences: one saved item per grid
 * cell, the number of apps on that screen, and whether the mode has been entered before. Each
 * cell's key is built from its x and y coordinates by buildKey, so saving, reading and removing
 * one cell all meet on the same string. Every member is static and the class holds no state, so
 * any caller with a Context can use it.
 */
package com.android.launcher.powersave;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.common.debug.DebugLog2;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.powersave.model.SuperPowerSaveModelItemInfo;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.oplus.basecommon.log.LogUtils;

public class SuperPowerSaveModelWriter {
    /**
     * Name of the preference that records which version of the saved item layout is on the device;
     * the value to compare it with is the constant below.
     */
    public static final String PREF_KEY_SUPERPOWER_OTA_DESKTOP_UPDATE_VERSION_CODE =
            "superpower_ota_desktop_update_version_code";
    //Super power save model prefs key version
    public static final int PREF_KEY_SUPERPOWER_OTA_VERSION_CODE = 1;

    private static final String TAG = "SuperPowerSaveModelWriter";
    private static final String KEY_PREFIX = "super_power_model_launcher_item_position_key";
    private static final String KEY_PREFIX_PRE = "model_writer_item_key";
    private static final String SPLIT_KEY = "_";

    private static final String FIRST_ENTER_SUPER_POWER_MODE_KEY = "first_enter_super_power_mode";

    /**
     * Example: x = 2, y = 3 gives "super_power_model_launcher_item_position_key_2_3".
     * addOrUpdateItemToSp, getItemFromSp and the coordinate form of removeSharedPrefsItem all
     * build their key here, so changing the format orphans entries already saved.
     */
    public static String buildKey(int x, int y) {
        return KEY_PREFIX + SPLIT_KEY + x + SPLIT_KEY + y;
    }

    /**
     * Unlike buildKey, there is no separator between the prefix and x, so (2, 3) gives
     * "model_writer_item_key2_3".
     */
    public static String buildPreKey(int x, int y) {
        return KEY_PREFIX_PRE + x + SPLIT_KEY + y;
    }

    /**
     * Any Throwable from the save is logged and swallowed, so the caller gets no sign that the
     * write failed.
     */
    public static void addOrUpdateItemToSp(Context mContext, SuperPowerSaveModelItemInfo itemInfo) {
        String key = buildKey(itemInfo.cellX, itemInfo.cellY);
        try {
            LogUtils.d(TAG, "addOrUpdateItemToSp key: " + key);
            SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfo(mContext, key, itemInfo);
        } catch (Throwable ex) {
            DebugLog2.logThrowable("addOrUpdateItemToSp, ex:", TAG, ex);
        }
    }

    public static SuperPowerSaveModelItemInfo getItemFromSp(final Context context, final int x, final int y) {
        String key = buildKey(x, y);
        return SuperPowerSaveUtils.getSuperpowerSaveModelWriterItemInfo(context, key);
    }

    /**
     * Falls back to 3 when no count has been stored yet.
     */
    public static int getSuperPowerSaveAppCount(Context mContext) {
        return LauncherSharedPrefs.getInt(mContext, "super_power_save_launcher_app_count", 3);
    }

    public static void setSuperPowerSaveAppCount(Context mContext, int count) {
        LauncherSharedPrefs.putInt(mContext, "super_power_save_launcher_app_count", count);
    }

    /**
     * Returns true until setHadEnterSuperPowerModeFlag has stored false, because true is the
     * default for a missing key.
     */
    public static boolean isFirstEnterSuperPowerMode(Context context){
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        return sp.getBoolean(FIRST_ENTER_SUPER_POWER_MODE_KEY, true);
    }

    public static void setHadEnterSuperPowerModeFlag(Context context){
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FIRST_ENTER_SUPER_POWER_MODE_KEY, false);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    /**
     * Clears the entry under the same cell key that addOrUpdateItemToSp writes to.
     */
    public static void removeSharedPrefsItem(Context context, int x, int y) {
        String key = buildKey(x, y);
        LogUtils.d(TAG, "removeSharedPrefsItem " + "key: " + key + ", cell: " + x + "-" + y);
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void removeSharedPrefsItem(Context context, String key) {
        LogUtils.d(TAG, "removeSharedPrefsItem " + "key: " + key);
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }
}
