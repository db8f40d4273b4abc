/*
 * Static helpers for the launcher's super power save mode: they build the remaining-time and
 * battery tip text, read and write the saved app slots, and save and restore the default home
 * activity. Remaining time is read from a system setting as a minute count and is split into days,
 * hours and minutes for display. Battery level and charging state come from the current sticky
 * battery broadcast. The app slots form a 3 by 2 grid, each stored as a JSON string in the
 * launcher shared preferences under a key built from its cell. The default home is stored as a
 * package and class pair by saveDefaultHomeComponent, for recoveryDefaultHome to read back and
 * apply.
 */
package com.android.launcher.powersave.utils;

import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.compose.ui.platform.PairLogAndPreviewMath;
import androidx.fragment.app.ErrorAndDebugLog;
import androidx.transition.JoinLineAndLog;

import com.android.common.config.ConfigLogUtils;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.AnimationLogHelper;
import com.android.common.util.DisplayDensityLogger;
import com.android.launcher.Launcher;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.powersave.SuperPowerSaveAppsManager;
import com.android.launcher.powersave.SuperPowerSaveModelWriter;
import com.android.launcher.powersave.model.SuperPowerSaveItemInfo;
import com.android.launcher.powersave.model.SuperPowerSaveModelItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.oplus.basecommon.log.LogUtils;

import logging.DebugLogHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SuperPowerSaveUtils {
    private static final String DATE_TYPE_FACE_NAME = "sans-serif-medium";
    /**
     * Minutes in one day (24 × 60); getAvailableTime divides the minute count by it to get whole
     * days.
     */
    private static final int DAY = 1440;
    /**
     * These bit constants hold the same values that getIndexTime sets for days (4), hours (2) and
     * minutes (1).
     */
    private static final int DAY_BIT = 4;
    private static final int HOUR = 60;
    private static final int HOUR_BIT = 2;
    private static final String LEVEL = "level";
    /**
     * Battery percentage at or below which isLowBattery reports true.
     */
    private static final int LOW_BATTERY = 1;
    /**
     * Multiplier that turns level / scale into a percentage, and the fallback scale when the
     * broadcast has no scale extra.
     */
    private static final int MAX_BATTERY = 100;
    private static final int MINUTE_BIT = 1;
    private static final String PERCENT = "%";
    private static final String PREF_KEY_HOME_CLASS = "default_home_class";
    private static final String PREF_KEY_HOME_PACKAGE = "default_home_package";
    private static final String PREF_KEY_SUPER_POWER_FROM_SIMPLE_MODE_FIRST_ENTER = "super_power_from_simple_mode_first_enter";
    private static final String PREF_KEY_SUPER_POWER_FROM_SIMPLE_MODE_TEXT_SIZE = "super_power_from_simple_mode_text_size";
    private static final String SCALE = "scale";
    /**
     * Key of the system setting that getSuperPowerModeBottomTips reads as the remaining time in
     * minutes.
     */
    public static final String SETTING_KEY_REMAIN_TIME_ON_SUPER_POWERSAVE = "remain_time_on_super_powersave";
    private static final String TAG = "SuperPowerSaveUtils";
    private static final String TIME_TYPE_FACE_PATH = "fonts/OPLUSSANS_Number_Regular_1.2.ttf";

    /**
     * Returns true only if the context is non-null, a UserManager is available and the calling
     * user is the system user; callers use false to skip user-specific work.
     */
    public static boolean checkSystemUser(Context context) {
        if (context == null) {
            return false;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager == null) {
            LogUtils.w(TAG, "checkSystemUser: userManager is null");
            return false;
        } else if (userManager.isSystemUser()) {
            return true;
        } else {
            LogUtils.i(TAG, "checkSystemUser: user error");
            return false;
        }
    }

    /**
     * Uses the application context's StatusBarManager to hide or restore rotation suggestions. If
     * the manager is missing, nothing is done; a failed call is logged and not rethrown.
     */
    public static void disableRotateSuggestions(Context context, boolean disable) {
        LogUtils.d(TAG, "disableRotateSuggestions: disable=" + disable);
        StatusBarManager statusBarManager = context.getApplicationContext().getSystemService(StatusBarManager.class);
        if (statusBarManager != null) {
            try {
                if (disable) {
                    statusBarManager.disable2(StatusBarManager.DISABLE2_ROTATE_SUGGESTIONS);
                } else {
                    statusBarManager.disable2(StatusBarManager.DISABLE2_NONE);
                }
            } catch (Exception e) {
                ExceptionLogger.logException("disableRotateSuggesttions failed: ", TAG, e);
            }
        }
    }

    /**
     * Splits a minute count into days, hours and minutes, then joins only the non-zero parts. For
     * example, 1505 gives minutes 5 and 25 total hours, which is days 1 and hours 1, so all three
     * parts are shown.
     */
    public static String formatTime(Context context, long minute) {
        long minutes = minute % 60;
        long totalHours = minute / 60;
        long days = totalHours / 24;
        long hours = totalHours % 24;
        String formattedTime = "";
        // Bitmask with one bit for each non-zero unit; the loop below reduces it to a count of 0
        // to 3.
        int indexTime = getIndexTime(days, hours, minutes);
        // Count the set bits, i.e. how many of days, hours and minutes are non-zero
        int count = 0;
        while (indexTime > 0) {
            indexTime &= indexTime - 1;
            count++;
        }
        // All three texts are built up front, even when they are not shown; the plural form is
        // chosen by the day count.
        String quantityString = context.getResources().getQuantityString(R.plurals.powers_day, (int) days, Integer.valueOf((int) days));
        String hoursText = String.format(context.getString(R.string.super_power_save_available_estimate_time_hour), Long.valueOf(hours));
        String minutesText = String.format(context.getString(R.string.super_power_save_available_estimate_time_minute), Long.valueOf(minutes));
        if (count > 2) {
            formattedTime = AnimationLogHelper.concat(quantityString, " ", hoursText, " ", minutesText);
        } else if (count > 1) {
            if (days > 0) {
                if (minutes > 0) {
                    formattedTime = JoinLineAndLog.join(quantityString, " ", minutesText);
                } else {
                    formattedTime = JoinLineAndLog.join(quantityString, " ", hoursText);
                }
            } else {
                formattedTime = JoinLineAndLog.join(hoursText, " ", minutesText);
            }
        } else if (count > 0) {
            if (days > 0) {
                formattedTime = quantityString;
            } else if (hours > 0) {
                formattedTime = hoursText;
            } else {
                formattedTime = minutesText;
            }
        } else if (minutes <= 0) {
            return String.format(context.getString(R.string.super_power_save_available_estimate_time_minute), 0);
        }
        return formattedTime;
    }

    /**
     * Formats the remaining minutes as days, hours and minutes in one resource string. For
     * example, 1505 gives 1 day, leaving 65, then 1 hour, leaving 5 minutes. A null context gives
     * null, and a non-positive time gives "".
     */
    private static String getAvailableTime(Context mContext, int time) {
        if (mContext == null) {
            return null;
        }
        if (time <= 0) {
            DisplayDensityLogger.logValue(time, "getAvailableTime(): time error = ", TAG);
            return "";
        }
        int hours = 0;
        int days = time >= DAY ? time / DAY : 0;
        if (time >= DAY) {
            time %= DAY;
        }
        if (time >= 60) {
            hours = time / 60;
            time %= 60;
        }
        return String.format(mContext.getResources().getString(R.string.super_power_save_available_time), Integer.valueOf(days), Integer.valueOf(hours), Integer.valueOf(time));
    }

    /**
     * Registering with a null receiver returns the current sticky battery broadcast, or null,
     * without keeping any registration; isLowBattery and getBatteryChargingState both read it.
     */
    private static Intent getBatteryInfoIntent(Context mContext) {
        if (mContext == null) {
            return null;
        }
        return mContext.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
    }

    /**
     * Returns whatever PackageManager.getHomeActivities returns. The list it fills is thrown away,
     * and saveDefaultHomeComponent handles a null result.
     */
    public static ComponentName getDefaultHomeComponent(Context context) {
        return context.getPackageManager().getHomeActivities(new ArrayList<>());
    }

    /**
     * Packs non-zero units into bits: minutes 1, hours 2, days 4. For example, days 1, hours 0 and
     * minutes 5 give 5.
     */
    public static int getIndexTime(long days, long hours, long minutes) {
        int time = 0;
        if (minutes > 0) {
            time = 0 | 1;
        }
        if (hours > 0) {
            time |= 2;
        }
        if (days > 0) {
            return time | 4;
        }
        return time;
    }

    /**
     * Collects the package name of every activity that the wrapper reports as a home activity.
     * Empty names are skipped; a package with several home activities appears more than once.
     */
    public static List<String> getLauncherAppList() {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<ResolveInfo> mHomeActivities = new ArrayList<>();
        PackageManagerWrapper.getInstance().getHomeActivities(mHomeActivities);
        Iterator<ResolveInfo> it = mHomeActivities.iterator();
        while (it.hasNext()) {
            ActivityInfo activityInfo = it.next().activityInfo;
            if (!TextUtils.isEmpty(activityInfo.packageName)) {
                list.add(activityInfo.packageName);
            }
        }
        return list;
    }

    /**
     * False until setSuperPowerFromSimpleMode has stored a value.
     */
    public static boolean getSuperPowerFromSimpleModeFirstEnter(Context context) {
        return LauncherSharedPrefs.getLauncherPrefs(context).getBoolean(PREF_KEY_SUPER_POWER_FROM_SIMPLE_MODE_FIRST_ENTER, false);
    }

    /**
     * Returns 0 when no text size has been stored by setSuperPowerFromSimpleMode.
     */
    public static int getSuperPowerFromSimpleModeTextSize(Context context) {
        return LauncherSharedPrefs.getLauncherPrefs(context).getInt(PREF_KEY_SUPER_POWER_FROM_SIMPLE_MODE_TEXT_SIZE, 0);
    }

    /**
     * Chooses the bottom tip text. A low battery gives a charger tip, worded by the charging state
     * when includeChargeingTips is set. Otherwise, without endurance-mode support, the plain
     * available time is shown. With that support, the estimate tip is shown unless
     * includeChargeingTips is set and the device is charging, in which case "" is returned.
     */
    public static String getSuperPowerModeBottomTips(Context context, boolean includeChargeingTips) {
        if (context == null) {
            return "";
        }
        if (!checkSystemUser(context)) {
            return "";
        }
        // The remaining time is a minute count; a missing setting gives 0, which getAvailableTime
        // and formatTime turn into "" and a zero-minute text.
        long time = Settings.System.getLongForUser(context.getContentResolver(), SETTING_KEY_REMAIN_TIME_ON_SUPER_POWERSAVE, 0, 0);
        String tipText = "";
        if (isLowBattery(context)) {
            if (!includeChargeingTips || !getBatteryChargingState(context)) {
                tipText = context.getString(R.string.super_power_save_connect_charger_soon_new_tips);
            } else {
                tipText = context.getString(R.string.super_power_save_connect_charging_soon_tips);
            }
        } else if (!AppFeatureUtils.INSTANCE.isFeatureSupportEnduranceMode()) {
            tipText = getAvailableTime(context, (int) time);
        } else if (!includeChargeingTips || !getBatteryChargingState(context)) {
            Object[] args = new Object[1];
            args[0] = formatTime(context, time);
            tipText = String.format(context.getString(R.string.super_power_save_available_estimate_time_tips, args));
        }
        DebugLogHelper.logMessage("getSuperPowerModeAvailableTime time = ", tipText, TAG);
        return tipText;
    }

    /**
     * Counts only entries whose view type is 0; other view types are not counted.
     */
    public static int getSuperPowerSaveAppCount(List<SuperPowerSaveItemInfo> appList) {
        int count = 0;
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).getViewType() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Visits all six grid slots (cellX 0–2, cellY 0–1) and adds the white-list JSON of each stored
     * item. Empty slots are skipped, so with none stored the result is "[]".
     */
    public static String getSuperPowerSaveAppInfoListString(Context context) {
        JsonArray jsonArray = new JsonArray();
        for (int cellX = 0; cellX < 3; cellX++) {
            for (int cellY = 0; cellY < 2; cellY++) {
                SuperPowerSaveModelItemInfo superpowerSaveModelWriterItemInfo = getSuperpowerSaveModelWriterItemInfo(context, SuperPowerSaveModelWriter.buildKey(cellX, cellY));
                if (superpowerSaveModelWriterItemInfo != null) {
                    jsonArray.add(superpowerSaveModelWriterItemInfo.toJsonForWhiteList());
                }
            }
        }
        return jsonArray.toString();
    }

    /**
     * Builds a comma-separated list of quoted titles for view-type-0 entries. For example, titles
     * A and B give "A","B" with the last comma removed; no matching entries give "".
     */
    public static String getSuperPowerSaveAppNames(List<SuperPowerSaveItemInfo> appList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).getViewType() == 0) {
                builder.append("\"");
                builder.append(appList.get(i).title);
                builder.append("\",");
            }
        }
        String sb = builder.toString();
        int length = sb.length();
        return length > 0 ? sb.substring(0, length - 1) : sb;
    }

    /**
     * Same quoting as getSuperPowerSaveAppNames, but uses package names and also skips entries
     * with no component name.
     */
    public static String getSuperPowerSaveAppPackages(List<SuperPowerSaveItemInfo> appList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).getViewType() == 0) {
                ComponentName insideComponentName = appList.get(i).componentName;
                if (insideComponentName != null) {
                    builder.append("\"");
                    builder.append(insideComponentName.getPackageName());
                    builder.append("\",");
                }
            }
        }
        String sb = builder.toString();
        int length = sb.length();
        return length > 0 ? sb.substring(0, length - 1) : sb;
    }

    /**
     * Reads the counter stored under the given key, defaulting to 0; setSuperpowerErrorCount
     * writes it.
     */
    public static int getSuperpowerErrorCount(Context context, String prefKey) {
        return LauncherSharedPrefs.getLauncherPrefs(context).getInt(prefKey, 0);
    }

    /**
     * Loads one slot's item from preferences. An empty value or the literal "null" gives null.
     * Otherwise the stored version code picks the decoding path.
     */
    public static SuperPowerSaveModelItemInfo getSuperpowerSaveModelWriterItemInfo(Context context, String key) {
        SuperPowerSaveModelItemInfo energySaveModelWriterItemInfo = null;
        SharedPreferences preferences = LauncherSharedPrefs.getLauncherPrefs(context);
        String json = preferences.getString(key, "");
        PairLogAndPreviewMath.logPair("getSuperpowerSaveModelWriterItemInfo, start, temp = ", json, " , key = ", key, TAG);
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            int versionCode = preferences.getInt("superpower_ota_desktop_update_version_code", 0);
            ConfigLogUtils.logValue(versionCode, "getSuperpowerSaveModelWriterItemInfo, versionCode = ", TAG);
            boolean found = true;
            // With version code 0, Java deserialization is tried first; any failure leaves the
            // item null and falls through to JSON parsing of the same string.
            if (versionCode == 0) {
                // Older versions stored the item as a Base64 encoded serialized object
                try {
                    energySaveModelWriterItemInfo = (SuperPowerSaveModelItemInfo) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(json.getBytes(StandardCharsets.UTF_8), 0))).readObject();
                } catch (IOException e) {
                    LogUtils.e(TAG, "getSuperpowerSaveModelWriterItemInfo,e:" + e);
                } catch (ClassNotFoundException e) {
                    LogUtils.e(TAG, "getSuperpowerSaveModelWriterItemInfo,e1:" + e);
                } catch (Exception e) {
                    ErrorAndDebugLog.logError("getSuperpowerSaveModelWriterItemInfo,e2:", TAG, e);
                }
                if (energySaveModelWriterItemInfo == null) {
                    found = false;
                }
                if (!found) {
                    LogUtils.e(TAG, "getSuperpowerSaveModelWriterItemInfo, energySaveModelWriterItemInfo = null.");
                    energySaveModelWriterItemInfo = SuperPowerSaveAppsManager.parseJsonToSuperPowerSaveModelItemInfo(json);
                }
            } else {
                // Any non-zero version code means the value is always stored as JSON.
                energySaveModelWriterItemInfo = SuperPowerSaveAppsManager.parseJsonToSuperPowerSaveModelItemInfo(json);
            }
            LogUtils.d(TAG, "getSuperpowerSaveModelWriterItemInfo, end, energySaveModelWriterItemInfo = " + energySaveModelWriterItemInfo);
        }
        return energySaveModelWriterItemInfo;
    }

    /**
     * Computes the integer percentage level × 100 / scale from the sticky battery broadcast. For
     * example, level 57 and scale 100 give "57%". A null context or missing broadcast gives "".
     */
    public static String getSystemBattery(Context context) {
        if (context == null) {
            return "";
        }
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
        if (intent == null) {
            return "";
        }
        return ((intent.getIntExtra(LEVEL, 0) * MAX_BATTERY) / intent.getIntExtra(SCALE, MAX_BATTERY)) + PERCENT;
    }

    /**
     * Falls back to Typeface.DEFAULT if creating the named family throws.
     */
    public static Typeface getTextTypeface() {
        Typeface typeface;
        try {
            typeface = Typeface.create(DATE_TYPE_FACE_NAME, 0);
        } catch (Exception e) {
            ErrorAndDebugLog.logError("getTextTypeface(): Exception:", TAG, e);
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * An empty ignore list never ignores anything. Otherwise an app is ignored when its package
     * name is empty or is in the list.
     */
    public static boolean isIgnoredApp(String pkgName, List<String> ignoreApps) {
        if (ignoreApps.isEmpty()) {
            return false;
        }
        if (!TextUtils.isEmpty(pkgName) && !ignoreApps.contains(pkgName)) {
            return false;
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLogHelper.logMessage("ignore app ", pkgName, TAG);
        }
        return true;
    }

    /**
     * Builds a map from user to launchable activities. Users whose activity list is null or empty
     * get no map entry.
     */
    public static HashMap<UserHandle, List<LauncherActivityInfo>> loadAppActivityInfo(LauncherAppState launcherAppState) {
        HashMap<UserHandle, List<LauncherActivityInfo>> results = new HashMap<>();
        UserManager userManager = launcherAppState.getContext().getSystemService(UserManager.class);
        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(launcherAppState.getContext());
        for (UserHandle user : userManager.getUserProfiles()) {
            // Only the default user and the multi-app user are loaded
            if (!MultiAppManager.DEFAULT_USER_HANDLE.equals(user) && !MultiAppManager.getInstance().isMultiAppUserEquals(user)) {
                continue;
            }
            List<LauncherActivityInfo> apps = launcherApps.getActivityList(null, user);
            if (apps != null && apps.size() != 0) {
                results.put(user, apps);
                LogUtils.d(TAG, "loadAppActivityInfo user: " + user + " apps.size=" + apps.size());
            }
        }
        return results;
    }

    /**
     * Reads the saved home package and class, falling back to this launcher when nothing is saved,
     * and tries to make it the preferred home. The component is returned even if no matching home
     * activity was found.
     */
    public static ComponentName recoveryDefaultHome(Context context) {
        String packageName = LauncherSharedPrefs.getString(context, PREF_KEY_HOME_PACKAGE, "com.android.launcher");
        String className = LauncherSharedPrefs.getString(context, PREF_KEY_HOME_CLASS, Launcher.class.getName());
        PairLogAndPreviewMath.logPair("recoveryDefaultHome packageName = ", packageName, ",activityName = ", className, TAG);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return null;
        }
        ComponentName cn = new ComponentName(packageName, className);
        setDefaultHomeByComponent(context, cn);
        return cn;
    }

    /**
     * Stores the current home component so that recoveryDefaultHome can restore it later. If no
     * component is returned, nothing is written and any earlier values stay.
     */
    public static void saveDefaultHomeComponent(Context context) {
        ComponentName componentName = getDefaultHomeComponent(context);
        LogUtils.d(TAG, "saveDefaultHomeComponent= " + componentName);
        if (componentName == null) {
            LogUtils.w(TAG, "getDefaultHomeComponent is null !!");
            return;
        }
        LauncherSharedPrefs.putString(context, PREF_KEY_HOME_PACKAGE, componentName.getPackageName());
        LauncherSharedPrefs.putString(context, PREF_KEY_HOME_CLASS, componentName.getClassName());
    }

    /**
     * Writes one slot's item as JSON and commits it. A null item is stored as "", which
     * getSuperpowerSaveModelWriterItemInfo reads back as null. Failures are logged, not thrown.
     */
    public static void saveSuperPowerSaveModelItemInfo(Context context, String key, SuperPowerSaveModelItemInfo itemInfo) {
        DebugLogHelper.logMessage("saveSuperPowerSaveModelItemInfo key: ", key, TAG);
        try {
            SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(context).edit();
            String item = "";
            if (itemInfo != null) {
                item = itemInfo.toJsonForSharePrefs().toString();
            } else {
                LogUtils.d(TAG, "saveSuperPowerSaveModelItemInfo, itemInfo = null.");
            }
            editor.putString(key, item);
            editor.commit();
            LogUtils.d(TAG, "saveSuperPowerSaveModelItemInfo, item = " + item);
        } catch (Exception ie) {
            ErrorAndDebugLog.logError("saveSuperPowerSaveModelItemInfo IOException:", TAG, ie);
        }
    }

    /**
     * Replaces all six stored slots from a JSON array string. Elements that fail to parse are
     * skipped, and a parse error leaves the list empty.
     */
    public static void saveSuperPowerSaveModelItemInfoList(Context context, String appListString) {
        LogUtils.d(TAG, "saveSuperPowerSaveModelItemInfoList, appListString = " + appListString);
        ArrayList<SuperPowerSaveModelItemInfo> appList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(appListString)) {
                try {
                    JsonArray jsonArray = new JsonParser().parse(appListString).getAsJsonArray();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonElement jsonElement = jsonArray.get(i);
                            LogUtils.d(TAG, "saveSuperPowerSaveModelItemInfoList jsonElement = " + jsonElement);
                            if (jsonElement != null) {
                                SuperPowerSaveModelItemInfo item = SuperPowerSaveModelItemInfo.Companion.parseForWhiteList(jsonElement.getAsJsonObject());
                                if (item != null) {
                                    appList.add(item);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "saveSuperPowerSaveModelItemInfoList, e: " + e);
                }
            }
            LogUtils.d(TAG, "saveSuperPowerSaveModelItemInfoList appList = " + appList);
            // For each grid cell, the first item with matching coordinates is saved; later
            // duplicates and items outside the 3 by 2 grid are ignored, and cells with no item are
            // removed.
            if (appList.size() > 0) {
                for (int cellX = 0; cellX < 3; cellX++) {
                    for (int cellY = 0; cellY < 2; cellY++) {
                        boolean exist = false;
                        int j = 0;
                        while (true) {
                            if (j >= appList.size()) {
                                break;
                            } else if (appList.get(j).cellX == cellX && appList.get(j).cellY == cellY) {
                                exist = true;
                                break;
                            } else {
                                j++;
                            }
                        }
                        if (exist) {
                            saveSuperPowerSaveModelItemInfo(context, SuperPowerSaveModelWriter.buildKey(cellX, cellY), appList.get(j));
                        } else {
                            SuperPowerSaveModelWriter.removeSharedPrefsItem(context, cellX, cellY);
                        }
                    }
                }
                return;
            }
            // An empty list, whether from an empty string, bad JSON or no valid items, clears
            // every slot.
            for (int cellX = 0; cellX < 3; cellX++) {
                for (int cellY = 0; cellY < 2; cellY++) {
                    SuperPowerSaveModelWriter.removeSharedPrefsItem(context, cellX, cellY);
                }
            }
        } catch (Exception e) {
            ErrorAndDebugLog.logError("saveSuperPowerSaveModelItemInfoList, e: ", TAG, e);
        }
    }

    /**
     * Makes the given component the preferred home activity. It queries every home activity to
     * form the candidate set and takes the match value of the last one from the component's
     * package. If none matches, nothing changes.
     */
    public static void setDefaultHomeByComponent(Context context, ComponentName component) {
        if (context == null || component == null) {
            LogUtils.i(TAG, "setDefaultHomeByComponent context or ComponentName is null, return ");
            return;
        }
        PackageManager pm = context.getPackageManager();
        Intent homeIntent = new Intent();
        homeIntent.addCategory("android.intent.category.HOME");
        homeIntent.setAction("android.intent.action.MAIN");
        List<ResolveInfo> resolveList = pm.queryIntentActivities(homeIntent, 0);
        if (resolveList == null) {
            return;
        }
        int size = resolveList.size();
        ConfigLogUtils.logValue(size, "homeActivities size = ", TAG);
        // The full candidate set is passed with the new preference, so the choice applies over all
        // home activities currently resolved.
        ComponentName[] names = new ComponentName[size];
        int defaultMatch = -1;
        for (int i = 0; i < size; i++) {
            ResolveInfo rl = resolveList.get(i);
            names[i] = new ComponentName(rl.activityInfo.packageName, rl.activityInfo.name);
            LogUtils.d(TAG, "homeActivity packageName = " + rl.activityInfo.packageName + ",activityName = " + rl.activityInfo.name);
            if (component.getPackageName().equals(rl.activityInfo.packageName)) {
                defaultMatch = rl.match;
            }
        }
        if (defaultMatch == -1) {
            return;
        }
        LogUtils.d(TAG, "defaultMatch = " + defaultMatch);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.HOME");
        filter.addCategory("android.intent.category.DEFAULT");
        pm.replacePreferredActivity(filter, defaultMatch, names, component);
    }

    /**
     * Both values go in one edit, so they are stored together; apply writes them asynchronously.
     */
    public static void setSuperPowerFromSimpleMode(Context context, boolean firstEnter, int textSize) {
        SharedPreferences.Editor editor = LauncherSharedPrefs.getLauncherPrefs(context).edit();
        editor.putBoolean(PREF_KEY_SUPER_POWER_FROM_SIMPLE_MODE_FIRST_ENTER, firstEnter);
        editor.putInt(PREF_KEY_SUPER_POWER_FROM_SIMPLE_MODE_TEXT_SIZE, textSize);
        editor.apply();
    }

    /**
     * Stores the counter read back by getSuperpowerErrorCount under the same key.
     */
    public static void setSuperpowerErrorCount(Context context, String prefKey, int errorCount) {
        LauncherSharedPrefs.putIntCommit(context, prefKey, errorCount);
    }

    /**
     * Returns null for a null context; otherwise creates the same family as getTextTypeface and
     * falls back to Typeface.DEFAULT on failure.
     */
    public static Typeface geTimeTypeface(Context context) {
        Typeface typeface;
        if (context == null) {
            return null;
        }
        try {
            typeface = Typeface.create(DATE_TYPE_FACE_NAME, 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "geTimeTypeface(): This system don't support the tyface - \"fonts/OPLUSSANS_Number_Regular_1.2.ttf\"");
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Reports charging only when the plugged extra equals 1, 2 or 4. A missing extra defaults to
     * 0, and a null context or broadcast gives false.
     */
    private static boolean getBatteryChargingState(Context mContext) {
        if (mContext == null) {
            return false;
        }
        Intent intent = getBatteryInfoIntent(mContext);
        if (intent == null) {
            return false;
        }
        int mPlugged = intent.getIntExtra("plugged", 0);
        return mPlugged == 1 || mPlugged == 2 || mPlugged == 4;
    }

    /**
     * Uses the same percentage as getSystemBattery, with integer division rounding down. For
     * example, level 19 of scale 1000 gives 1, which counts as low, while level 2 of 100 does not.
     */
    public static boolean isLowBattery(Context mContext) {
        if (mContext == null) {
            return false;
        }
        Intent intent = getBatteryInfoIntent(mContext);
        if (intent == null) {
            return false;
        }
        return ((intent.getIntExtra(LEVEL, 0) * MAX_BATTERY) / intent.getIntExtra(SCALE, MAX_BATTERY)) <= LOW_BATTERY;
    }
}
