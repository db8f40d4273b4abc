/*
 * Wraps two private SharedPreferences files, a launcher file and a recents file, behind typed get
 * and put helpers, and layers named flags and version markers for the launcher on top of them.
 * Static helpers take a Context and open the launcher file on each call, while the recents helpers
 * are instance methods that always use the application context. Most writes go through apply,
 * which returns before the disk write finishes; the Commit variants write synchronously instead.
 * The version logic reads the stored build and ota markers, falls back to a legacy key when the
 * build marker is empty, and compares them with the running system to decide whether an update
 * happened.
 */
package com.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.launcher.bottomsearch.BottomSearchCompat;
import com.android.launcher.bottomsearch.BottomSearchManagerInjector;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.oplus.basecommon.log.LogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Accessor Class for Launcher SharedPreferences
 */
public class LauncherSharedPrefs {

    public static final String TASKBAR_PINNING_KEY = "TASKBAR_PINNING_KEY";

    /**
     * Key in the launcher file for the last seen build string, which initOtaVersionUpdate compares
     * with Build.DISPLAY; if this key is present, isLauncherFirstLoad reports a load has already
     * happened.
     */
    public static final String BUILD_VERSION = "com.android.build_version";
    /**
     * Used twice: as the prefs key for the stored ota value and as the system property name read
     * through SystemProperties.get, so the stored and live values share one name.
     */
    public static final String RO_BUILD_VERSION_OTA = "ro.build.version.ota";

    public static final String USER_APP_CLEAR_DOT = "user_app_clear_dot";
    public static final String USER_ADD_ICON_TO_LAUNCHER_APP_LIST = "user_add_icon_to_launcher_app_list";
    // first sign hiddenapp flag
    private static final String HIDE_PACKAGE_BEFORE_SUW = "hide_package_before_suw";
    private static final String PREF_KEY_OTA_DESKTOP_UPDATE_VERSION = "desktop_update_version";
    private static final String PREF_KEY_OTA_DESKTOP_UPDATE_VERSION_NAME = "desktop_update_version_name";
    private static final String FIRST_LOAD_DRAWER_LAUNCHER_DATA = "first_load_launcher_data";
    private static final String FIRST_OOBE_LOAD_LAUNCHER_DATA = "first_oobe_load_launcher_data";
    // 应用名字是否为两行, 缓存结果
    private static final String APP_NAME_TWO_LINES_FOR_DRAWER = "app_name_two_lines_for_drawer";
    private static final String DRAG_SELECT_DISAGREE = "drag_select_disagree";
    private static final String TAG = "LauncherSharedPrefs";

    private static final String RECENTS_SHARED_PREFS = "com.oplus.recents.sharedpreference";
    /**
     * Name of the launcher file behind every static helper; renaming it would make all readers see
     * a fresh, empty file.
     */
    private static final String LAUNCHER_SHARED_PREFS = "com.android.launcher_unique_shared_prefs";
    private static final String GLOBAL_SEARCH_AUTHORIZE_SHOW_DIALOG = "shouldShowDialog";
    private static final String EXP_GLOBAL_SEARCH_FIRST_BING = "exp_global_search_first_bing";
    private static final String FIRST_DRAWER_SEARCH_GLOBAL = "first_drawer_search_global";
    private static final String CHANGE_SMALL_FONT_FOR_CARRIER = "change_small_font_to_carrier";
    private static final String FIRST_ARRANGE_APP_CATEGORY = "first_arrange_app_category";
    /**
     * 应用市场预加载组件
     * */
    private static final String KEY_PRELOAD_COMPONENTS = "market_preload_components";

    private static final String KEY_MARKET_PRELOAD_ENABLED = "market_preload_enabled";

    /**
     * Opens the launcher file in private mode on each call, and every static get, put and flag
     * helper below routes through here.
     */
    public static SharedPreferences getLauncherPrefs(Context context) {
        return context.getSharedPreferences(LAUNCHER_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The set the framework returns must not be modified, so it is wrapped read-only; when nothing
     * is stored, the empty set comes back instead of null.
     */
    public static Set<String> getPreloadComponents(Context context) {
        return Collections.unmodifiableSet(getLauncherPrefs(context)
                .getStringSet(KEY_PRELOAD_COMPONENTS, Collections.emptySet()));
    }

    /**
     * Both values go into one editor and one apply, so they are written together. Per the
     * framework, a null components set removes the key, and getPreloadComponents then yields an
     * empty set.
     */
    public static void setMarketPreloadConfig(Context context,
            boolean enabled, Set<String> components) {
        getLauncherPrefs(context).edit()
                .putBoolean(KEY_MARKET_PRELOAD_ENABLED, enabled)
                .putStringSet(KEY_PRELOAD_COMPONENTS, components)
                .apply();
    }

    /**
     * Defaults to false, so preload stays off until setMarketPreloadConfig has run once.
     */
    public static boolean isMarketPreloadEnabled(Context context) {
        return getBoolean(context, KEY_MARKET_PRELOAD_ENABLED, false);
    }

    public static SharedPreferences getRecentsPrefs(Context context) {
        return context.getSharedPreferences(RECENTS_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Instance method, unlike the launcher helpers; it ignores any caller context and reads the
     * recents file through the application context.
     */
    public boolean getRecentsBoolean(String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getRecentsPrefs(LauncherApplication.getAppContext());
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public int getRecentsInt(String key, int defaultValue) {
        SharedPreferences sharedPreferences = getRecentsPrefs(LauncherApplication.getAppContext());
        return sharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Writes through apply, so a read right after sees the new value from memory even before the
     * disk write completes.
     */
    public void putRecentsBoolean(String key, boolean value) {
        getRecentsPrefs(LauncherApplication.getAppContext()).edit().putBoolean(key, value).apply();;
    }

    public void putRecentsInt(String key, int value) {
        getRecentsPrefs(LauncherApplication.getAppContext()).edit().putInt(key, value).apply();;
    }

    /**
     * Unlike a getter with a default, this tells a stored value apart from an absent key, even
     * when the stored value equals the default.
     */
    public static boolean hasValue(Context context, String key) {
        return getLauncherPrefs(context).contains(key);
    }

    /**
     * Only touches the file when the key exists, and logs the key with ten caller frames to the
     * file log, so each real removal can be traced to its caller.
     */
    public static void delete(Context context, String key) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        if (sharedPreferences.contains(key)) {
            FileLog.d(TAG, "delete key: " + key + " caller: " + Debug.getCallers(10));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Returns defaultValue for an absent key; the framework throws ClassCastException if the key
     * holds a non-int value.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    /**
     * Uses commit instead of apply, so the write completes before returning, and the boxed result
     * reports whether it succeeded.
     */
    public static Boolean putIntCommit(Context context, String key, int value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Synchronous like putIntCommit, but the success result of commit is dropped.
     */
    public static void putBooleanCommit(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringCommit(Context context, String key, String value) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    /**
     * Copies the stored set into a new HashSet, so callers may change the result without touching
     * the framework's internal set; an absent key gives an empty, mutable set.
     */
    public static Set<String> getStringSet(Context context, String key) {
        SharedPreferences sharedPreferences = getLauncherPrefs(context);
        return new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<>()));
    }

    public static void setFirstLoadDrawerLauncherDataFlag(Context context, boolean flag) {
        putBoolean(context, FIRST_LOAD_DRAWER_LAUNCHER_DATA, flag);
    }

    /**
     * Defaults to true, so a fresh install counts as a first load until the flag is set to false.
     */
    public static boolean isFirstLoadDrawerLauncherData(Context context) {
        return getBoolean(context, FIRST_LOAD_DRAWER_LAUNCHER_DATA, true);
    }

    public static void setFirstOobeLoadLauncherData(Context context, boolean flag) {
        putBoolean(context, FIRST_OOBE_LOAD_LAUNCHER_DATA, flag);
    }

    public static boolean isFirstOobeLoadLauncherData(Context context) {
        return getBoolean(context, FIRST_OOBE_LOAD_LAUNCHER_DATA, true);
    }

    // 用于标记应用名字是否为多行
    public static void setAppNameTwoLinesForDrawer(Context context, int value) {
        putInt(context, APP_NAME_TWO_LINES_FOR_DRAWER, value);
    }

    /**
     * Yields -1 while nothing has been stored, which lets callers tell "not yet cached" apart from
     * any stored value.
     */
    public static int getAppNameTwoLinesForDrawerFlag(Context context) {
        return getInt(context, APP_NAME_TWO_LINES_FOR_DRAWER, -1);
    }

    /**
     * Decides whether the system was updated since the stored markers were written, and returns
     * that decision. It also runs the pull-up data transfer on RLM devices, initialises bottom
     * search with the stored build string, and passes the decision to the dock search layout
     * setup.
     */
    public static boolean initOtaVersionUpdate(Context context) {
        // 这里缓存的版本号可能为空，针对这个场景需要取上一个版本的标识
        String build_version = LauncherSharedPrefs.getString(context, BUILD_VERSION, "");
        String ota_version = LauncherSharedPrefs.getString(context, RO_BUILD_VERSION_OTA, "");
        if (TextUtils.isEmpty(build_version)) {
            // The legacy key name comes from a brand resource lookup, so older installs that
            // stored the build string under that name are still read.
            int old_key = BrandComponentUtils.PREF_KEY_LEGACY_BUILD_VERSION;
            build_version = LauncherSharedPrefs.getString(context, BrandComponentUtils.getString(old_key), "");
        }
        // With no cached ota value, the build version stands in. A device that never stored the
        // ota key is then compared by display string instead of the running ota property.
        boolean otaStored = !TextUtils.isEmpty(ota_version);
        if (!otaStored) {
            ota_version = build_version;
        }
        // 从自定义的SP 导入Data值到Settings
        if (FeatureOption.isRLMDevice) {
            PullUpOperatorManager.getInstance().exchangeSpDataToSettings(context);
        }
        // Receives the stored build string, which may still be empty on a first install, not the
        // live Build.DISPLAY.
        BottomSearchManagerInjector.INSTANCE.init(context, build_version);
        boolean update = false;
        // The running ota property wins when the device reports one and an ota value was stored.
        // Build.DISPLAY is the fallback otherwise. The two branches never mix sources: an
        // ota value is compared only to an ota value, and a display string only to a display
        // string.
        String currentUpdate = SystemProperties.get(RO_BUILD_VERSION_OTA, "");
        if (!TextUtils.isEmpty(currentUpdate) && otaStored) {
            // Example: stored ota "A" and live property "B" give update = true; a matching "A"
            // leaves it false.
            if (!TextUtils.isEmpty(ota_version) && !currentUpdate.equals(ota_version)) {
                update = true;
            }
        } else {
            // An empty stored build, as on a first install, never counts as an update. Example:
            // stored "X" and Build.DISPLAY "Y" give true.
            if (!TextUtils.isEmpty(build_version) && !Build.DISPLAY.equals(build_version)) {
                update = true;
            }
        }
        // Runs on every call with the final flag, including when no update was found.
        BottomSearchCompat.initLayoutCompatDockSearch(context, update);
        LogUtils.toFile(TAG, "initVersionUpdate isUpdate:" + update + ", currentUpdate is null = " + TextUtils.isEmpty(currentUpdate));
        return update;
    }

    public static boolean isSelectDisagree(Context context) {
        return getBoolean(context,DRAG_SELECT_DISAGREE,true);
    }

    public static void setSelectDisagree(Context context, boolean b) {
        putBoolean(context, DRAG_SELECT_DISAGREE, b);
    }

    /**
     * True only when neither BUILD_VERSION nor the legacy key is present. If the legacy key name
     * resolves empty, the current key alone decides.
     */
    public static boolean isLauncherFirstLoad(Context context) {
        SharedPreferences preferences = getLauncherPrefs(context);
        if (preferences.contains(BUILD_VERSION)) {
            return false;
        }

        String key = BrandComponentUtils.getString(BrandComponentUtils.PREF_KEY_LEGACY_BUILD_VERSION);
        if (TextUtils.isEmpty(key)) {  //兼容早期上边没有取到key的情况
            return true;
        }
        // Reached only when BUILD_VERSION is absent, so the legacy key alone decides.
        return !preferences.contains(key);
    }


    public static boolean isHidePackageBeforeSuw(Context context) {
        return getBoolean(context, HIDE_PACKAGE_BEFORE_SUW, false);
    }

    public static void setHidePackageBeforeSuw(Context context, boolean flag) {
        putBoolean(context, HIDE_PACKAGE_BEFORE_SUW, flag);
    }

    public static int getChangeSmallFontForCarrierFlag(Context context) {
        return getInt(context, CHANGE_SMALL_FONT_FOR_CARRIER, -1);
    }

    public static void setChangeSmallFontForCarrier(Context context, int value) {
        putInt(context, CHANGE_SMALL_FONT_FOR_CARRIER, value);
    }

    /**
     * Returns the two characters right after the first occurrence of key, or null when token is
     * null, key is absent, or fewer than two characters follow it. Example: "AB_16X" finds '_' at
     * index 2; 2 + 2 = 4 < 6, so substring(3, 5) gives "16". For "AB_1", 4 < 4 fails and null is
     * returned.
     */
    public static String getTwoCharsAfter(String token, char key) {
        if (token == null)
            return null;
        String two_numbers = null;
        int index = token.indexOf(key);
        if ((index != -1) && (index + 2 < token.length())) {
            int end = index + 3;
            two_numbers = token.substring(index + 1, end);
        }
        return two_numbers;
    }
    /**
     * Reads the stored build string (legacy key if empty) and Build.DISPLAY, and returns true only
     * when the two characters after the first underscore are "15" in the stored string and "16" in
     * the live one. Any exception is logged and treated as false.
     */
    public static boolean isUpgradedFromColorOS15To16(Context context) {
        try {
            String build_version = LauncherSharedPrefs.getString(context, BUILD_VERSION, "");
            if (TextUtils.isEmpty(build_version)) {
                int old_key = BrandComponentUtils.PREF_KEY_LEGACY_BUILD_VERSION;
                build_version = LauncherSharedPrefs.getString(context, BrandComponentUtils.getString(old_key), "");
            }
            String src_ota = getTwoCharsAfter(build_version, '_');
            String dest_ota = getTwoCharsAfter(Build.DISPLAY, '_');
            // The null checks cover a missing underscore or too short a suffix in either string,
            // both of which return false.
            if (src_ota != null && src_ota.equals("15") &&
                    dest_ota != null && dest_ota.equals("16")) {
                return true;
            }
        }
        catch (Exception e) {
            LogUtils.e(TAG, "isUpgradedFromColorOS15To16 error!!!");
        }
        return false;
    }

    public static void setShowDialogAuthorizeState(Context context, int flag) {
        putInt(context, GLOBAL_SEARCH_AUTHORIZE_SHOW_DIALOG, flag);
    }
    public static int getShowDialogAuthorizeState(Context context) {
        // Yields -1 until a state has been stored through setShowDialogAuthorizeState.
        return getInt(context, GLOBAL_SEARCH_AUTHORIZE_SHOW_DIALOG, -1);
    }

    public static void setFirstDrawerSearchGlobal(Context context, boolean flag) {
        putBoolean(context, FIRST_DRAWER_SEARCH_GLOBAL, flag);
    }

    /**
     * Defaults to true, so the first-time search path runs until the flag is cleared.
     */
    public static boolean isFirstDrawerSearchGlobal(Context context) {
        return getBoolean(context, FIRST_DRAWER_SEARCH_GLOBAL, true);
    }

    public static void setFirstExpSearchGlobalBind(Context context, boolean flag) {
        putBoolean(context, EXP_GLOBAL_SEARCH_FIRST_BING, flag);
    }

    public static boolean isFirstExpSearchGlobalBind(Context context) {
        return getBoolean(context, EXP_GLOBAL_SEARCH_FIRST_BING, true);
    }

    /**
     * Same first-run pattern: true until setFirstArrangeAppCategory stores false.
     */
    public static boolean isFirstArrangeAppCategory(Context context) {
        return getBoolean(context, FIRST_ARRANGE_APP_CATEGORY, true);
    }
    public static void setFirstArrangeAppCategory(Context context, boolean flag) {
        putBoolean(context, FIRST_ARRANGE_APP_CATEGORY, flag);
    }
}
