/*
 * Holds the home-key customisation settings (on/off flag, mode, allocated app, home-access
 * restriction and system home-key icon state) both in memory fields and in the "homekey" shared
 * preferences. Getters call loadSettings, which fills every field from preferences once per
 * instance and then serves the cached values. Setters update the field and write the preference
 * only when the key is absent or holds a different value. setEnabled, setAllocatedApp and
 * setDefaultHomeTransitionEnabled change nothing when a customizable launcher exists. The
 * allocated app can be swapped in memory for the default app while the stored intent URI is kept,
 * so getAllocatedApp with FROM_PREFERENCE and onPackageAdded can still see the stored app.
 */
package com.android.launcher2.customhomekey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher2.PreferenceActivitySetting;
import com.android.launcher2.utils.PackageUtil;

import java.net.URISyntaxException;

/**
 * Setting class of homekey custom.
 *
 */
class HomekeyCustomSetting {
    private static final String TAG = "Launch:HKStg";

    public static final String PREFS_TAG = "homekey";
    public static final String KEY_ENABLED = "enable";
    public static final String KEY_MODE = "mode";
    public static final String KEY_INTENT = "intent";
    public static final String KEY_HOME_ACCESS_RESTRICTION = "restriction";
    public static final String KEY_SYSTEM_HOME_KEY_ICON_SETTING = "system_home_key_icon_setting";
    /**
     * Set by the first loadSettings call and never cleared in this class, so preferences are read
     * at most once per instance and later reads depend on the setters keeping the fields in step.
     */
    private boolean mIsLoaded;
    private boolean mEnabled = false;
    private HomekeyMode mMode = HomekeyMode.NORMAL;
    /**
     * In-memory allocated app; it can differ from the stored intent URI after a fallback to the
     * default app.
     */
    private HomeKeyAppInfo mAppInfo = HomekeyCustomManager.DEF_VALUE_APP_INFO;
    /**
     * Backs the home-access restriction key; true by default and forced to true in UI_CHANGE mode.
     */
    private boolean mDefaultHomeTransitionEnabled = true;
    private SystemHomeKeyIconSetting mSystemHomeKeyIconSetting = SystemHomeKeyIconSetting.NORMAL;

    /**
     * Sets homekey custom enable or disable.
     *
     * @param context Context instance
     * @param isEnabled true:enable, false:disable
     */
    public void setEnabled(Context context, boolean isEnabled) {
        // With a customizable launcher present the call does nothing: neither the field nor the
        // stored flag changes.
        if (PreferenceActivitySetting.customizableLauncherExists(context)) {
            Log.i(TAG, "setEnabled custom launcher exists");
            return;
        }
        mEnabled = isEnabled;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
        // Writes only when the key is missing or holds a different value, e.g. stored false with
        // isEnabled false skips the write, while a missing key is written even for false.
        if (!(prefs.contains(KEY_ENABLED) && (prefs.getBoolean(KEY_ENABLED, false) == isEnabled))) {
            Log.i(TAG, "saveSettings " + KEY_ENABLED + ":" + isEnabled);
            Editor editor = prefs.edit();
            editor.putBoolean(KEY_ENABLED, isEnabled);
            editor.apply();
        }
    }

    /**
     * Sets homekey custom mode.
     *
     * @param context Context instance
     * @param mode mode
     */
    public void setMode(Context context, HomekeyMode mode) {
        // モード別許可アプリリストの中に、アプリが含まれているかチェックする
        HomeKeyAppInfo allocatedAppInfo =
                getAllocatedApp(context, HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE);
        // Checks the stored app rather than the in-memory one, so an app replaced only in memory
        // is still checked; if it is not allowed under the new mode, the stored app is reset to
        // the default app's URI before the mode changes.
        if (!HomekeyUtil.isAllocatable(context, allocatedAppInfo, mode)) {
            Log.i(TAG, "not allocatable in new mode");
            setAllocatedApp(context, HomekeyCustomManager.DEF_VALUE_APP_INFO.getIntent().
                    toUri(0));
        }

        // The field must be updated before the UI_CHANGE branch below, because
        // setDefaultHomeTransitionEnabled reads mMode to force the restriction on.
        mMode = mode;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
        if (!(prefs.contains(KEY_MODE) && prefs.getString(KEY_MODE, HomekeyMode.NORMAL.
                getStringId()).equals(mode.getStringId()))) {
            Log.i(TAG, "saveSettings " + KEY_MODE + ":" + mode.getStringId());
            Editor editor = prefs.edit();
            editor.putString(KEY_MODE, mode.getStringId());
            editor.apply();
        }

        // 制限モードがUI変更モード時は、「ホームキーでの他UIへのアクセスの制限を有効にする。」を
        // 強制的にチェック状態にする。
        if (mode == HomekeyMode.UI_CHANGE) {
            // The callee also forces true in this mode; the call still does nothing when a
            // customizable launcher exists.
            setDefaultHomeTransitionEnabled(context, true);
        }
    }

    /**
     * Sets SystemHomeKeyIconSetting.
     *
     * @param context Context instance
     * @param systemHomeKeyIconSetting systemHomeKeyIconSetting
     */
    public void setSystemHomeKeyIconSetting(Context context,
            SystemHomeKeyIconSetting systemHomeKeyIconSetting) {
        // Unlike setEnabled, this setter has no customizable-launcher guard: it always updates the
        // field and writes when the stored id differs or is absent.
        mSystemHomeKeyIconSetting = systemHomeKeyIconSetting;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
        if (!(prefs.contains(KEY_SYSTEM_HOME_KEY_ICON_SETTING) &&
                prefs.getString(KEY_SYSTEM_HOME_KEY_ICON_SETTING, SystemHomeKeyIconSetting.NORMAL.
                        getStringId()).equals(systemHomeKeyIconSetting.getStringId()))) {
            Log.i(TAG, "saveSettings " + KEY_SYSTEM_HOME_KEY_ICON_SETTING + ":" +
            systemHomeKeyIconSetting.getStringId());
            Editor editor = prefs.edit();
            editor.putString(KEY_SYSTEM_HOME_KEY_ICON_SETTING,
                    systemHomeKeyIconSetting.getStringId());
            editor.apply();
        }
    }

    /**
     * Sets allocated app.
     *
     * @param context Context instance
     * @param intentUri Allocated app intent uri
     * @return AllocatedAppSettingResult
     */
    public HomekeyCustomManager.AllocatedAppSettingResult setAllocatedApp(Context context,
            String intentUri) {
        HomekeyCustomManager.AllocatedAppSettingResult result;
        // Outcomes are checked in order: a null or unparseable URI gives ERROR_INVALID_PARAM, then
        // the allocatable check, then the customizable-launcher check, and only then is the app
        // stored.
        if (intentUri == null) {
            Log.e(TAG, "setAllocatedApp param is null");
            result = HomekeyCustomManager.AllocatedAppSettingResult.ERROR_INVALID_PARAM;
        } else {
            HomeKeyAppInfo appInfo;
            try {
                Intent intent = Intent.parseUri(intentUri, 0);
                appInfo = new HomeKeyAppInfo(intent);
            } catch (URISyntaxException e) {
                Log.e(TAG, "URISyntaxException", e);
                return HomekeyCustomManager.AllocatedAppSettingResult.ERROR_INVALID_PARAM;
            }

            // 許可アプリリストに含まれているパッケージか確認する
            String packageName = appInfo.getPackageName();
            // Launcher packages skip the allocatable check for the current mode, so the launcher
            // app can be assigned in either mode unless a customizable launcher exists.
            if (!PackageUtil.isLauncher(packageName) &&
                    !HomekeyUtil.isAllocatable(context, appInfo, getMode(context))) {
                Log.w(TAG, "setAllocatedApp not allocatable");
                result = HomekeyCustomManager.AllocatedAppSettingResult.ERROR_INVALID_PARAM;
            } else if (PreferenceActivitySetting.customizableLauncherExists(context)) {
                Log.i(TAG, "setAlloactedApp custom launcher exists");
                result = HomekeyCustomManager.AllocatedAppSettingResult.ERROR_CUSTOM_LAUNCHER_EXISTS;
            } else {
                // The in-memory app is updated even when the stored value already matches and no
                // write happens.
                mAppInfo = appInfo;
                SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
                // The comparison uses the parsed intent re-serialised with toUri(0), but the
                // caller's original string is what gets stored, so a differently formatted URI for
                // the same intent is not rewritten.
                if (!(prefs.contains(KEY_INTENT) &&
                        prefs.getString(KEY_INTENT, "").equals(mAppInfo.getIntent().toUri(0)))) {
                    Log.i(TAG, "saveSettings app:" + appInfo.getPackageName());
                    Editor editor = prefs.edit();
                    editor.putString(KEY_INTENT, intentUri);
                    editor.apply();
                }
                result = HomekeyCustomManager.AllocatedAppSettingResult.SUCCESS;
            }
        }
        return result;
    }

    /**
     * homekey custom制限モードを変更する.
     *
     * @param context Context instance
     * @param isEnabled true:制限モードON, false:制限モードOFF
     */
    public void setDefaultHomeTransitionEnabled(Context context, boolean isEnabled) {
        if (PreferenceActivitySetting.customizableLauncherExists(context)) {
            Log.i(TAG, "setDefHomeTransEnable custom launcher exists");
            return;
        }

        if (mMode == HomekeyMode.UI_CHANGE) {
            Log.w(TAG, "setDefHomeTransEnable ui-chg-mode");
            // In UI_CHANGE mode the requested value is overridden, e.g. a call with false stores
            // true.
            isEnabled = true; // UI変更モード時は常にONの状態とする
        }
        mDefaultHomeTransitionEnabled = isEnabled;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
        if (!(prefs.contains(KEY_HOME_ACCESS_RESTRICTION) &&
                (prefs.getBoolean(KEY_HOME_ACCESS_RESTRICTION, true) == isEnabled))) {
            Log.i(TAG, "saveSettings " + KEY_HOME_ACCESS_RESTRICTION + ":" + isEnabled);
            Editor editor = prefs.edit();
            editor.putBoolean(KEY_HOME_ACCESS_RESTRICTION, isEnabled);
            editor.apply();
        }
    }

    /**
     * All settings initialization.
     *
     * @param context Context instance
     */
    public void resetAllSetting(Context context) {
        // Resets every field to its default and writes all five keys unconditionally in one apply,
        // without the customizable-launcher guard; mIsLoaded is left as is, so later getters see
        // these defaults either from the fields or from the rewritten preferences.
        mEnabled = false;
        mMode = HomekeyCustomManager.DEF_VALUE_MODE;
        mAppInfo = HomekeyCustomManager.DEF_VALUE_APP_INFO;
        mDefaultHomeTransitionEnabled = true;
        mSystemHomeKeyIconSetting = HomekeyCustomManager.DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING;

        SharedPreferences prefs = context.getSharedPreferences(HomekeyCustomSetting.PREFS_TAG, 0);
        Editor editor = prefs.edit();
        editor.putBoolean(KEY_ENABLED, mEnabled);
        editor.putString(KEY_MODE, mMode.getStringId());
        editor.putString(KEY_INTENT, mAppInfo.getIntent().toUri(0));
        editor.putBoolean(KEY_HOME_ACCESS_RESTRICTION, mDefaultHomeTransitionEnabled);
        editor.putString(KEY_SYSTEM_HOME_KEY_ICON_SETTING, mSystemHomeKeyIconSetting.getStringId());
        editor.apply();
    }

    /**
     * @param context Context
     * @return true:enable , false:disable
     */
    public boolean isEnabled(Context context) {
        loadSettings(context);
        return mEnabled;
    }

    /**
     * @param context Context
     * @return homekey custom mode
     */
    public HomekeyMode getMode(Context context) {
        loadSettings(context);
        return mMode;
    }

    /**
     * @param context Context
     * @return getSystemHomeKeyIconSetting
     */
    public SystemHomeKeyIconSetting getSystemHomeKeyIconSetting(Context context) {
        loadSettings(context);
        return mSystemHomeKeyIconSetting;
    }

    /**
     * @param context Context
     * @param requestType SettingRequestType
     * @return Allocated app
     */
    public HomeKeyAppInfo getAllocatedApp(Context context,
            HomekeyCustomManager.SettingRequestType requestType) {
        loadSettings(context);
        // Other request types return the cached app, which may be the default app after an
        // uninstall or start failure; FROM_PREFERENCE instead reparses the stored URI and falls
        // back to the default app when it is missing or invalid.
        HomeKeyAppInfo appInfo = mAppInfo;

        // ランチャー設定画面の場合は、Preferenceに保存されているアプリの情報を取得する
        if (requestType == HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
            String intentUri = prefs.getString(KEY_INTENT, null);
            appInfo = HomekeyUtil.convertIntentUriToAppInfo(intentUri);
        }
        return appInfo;
    }

    /**
     * @param context Context
     * @return Allocated app func_id
     */
    public String getAllocatedAppFuncId(Context context) {
        // Reads preferences directly without loadSettings and returns the raw stored URI string,
        // or the default app's URI when the key is missing or empty; no installed-package fallback
        // is applied.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
        String intentUri = prefs.getString(KEY_INTENT, null);
        if (TextUtils.isEmpty(intentUri)) {
            intentUri = HomekeyCustomManager.DEF_VALUE_APP_INFO.getIntent().toUri(0);
        }
        return intentUri;
    }

    /**
     * @param context Context
     * @return true:homekey custom制限モード有効, false:homekey custom制限モード無効
     */
    public boolean isDefaultHomeTransitionEnabled(Context context) {
        loadSettings(context);
        return mDefaultHomeTransitionEnabled;
    }

    /**
     * @param context Context
     *
     * data load from Preference.
     */
    private void loadSettings(Context context) {
        if (!mIsLoaded) {
            Log.i(TAG, "loadSettings");
            SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, 0);
            mEnabled = prefs.getBoolean(KEY_ENABLED, false);
            mMode = HomekeyMode.convertIdToHomekeyMode(
                    prefs.getString(KEY_MODE, HomekeyMode.NORMAL.getStringId()));
            // An unknown stored mode id converts to null and is replaced by the default mode.
            if (mMode == null) {
                mMode = HomekeyCustomManager.DEF_VALUE_MODE;
            }
            mDefaultHomeTransitionEnabled = prefs.getBoolean(KEY_HOME_ACCESS_RESTRICTION, true);
            // A missing or unparseable URI yields the default app.
            mAppInfo = HomekeyUtil.convertIntentUriToAppInfo(prefs.getString(KEY_INTENT, null));
            mSystemHomeKeyIconSetting = SystemHomeKeyIconSetting.convertIdToSystemHomeKeyIconSetting(
                    prefs.getString(KEY_SYSTEM_HOME_KEY_ICON_SETTING,
                    SystemHomeKeyIconSetting.NORMAL.getStringId()));
            // An unknown stored icon-setting id converts to null and is replaced by the default
            // setting.
            if (mSystemHomeKeyIconSetting == null) {
                mSystemHomeKeyIconSetting =
                        HomekeyCustomManager.DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING;
            }

            Log.i(TAG, "homekey setting enable:" + mEnabled +
                    " mode:" + mMode +
                    " app:" + mAppInfo.getPackageName() +
                    " transition:" + mDefaultHomeTransitionEnabled +
                    " systemHomeKeyIconSetting:" + mSystemHomeKeyIconSetting);

            // 最新のアプリが許可アプリ対象外となっているかのチェック
            if (mMode == HomekeyMode.NORMAL &&
                    !PackageUtil.isInstalled(context, mAppInfo.getPackageName())) {
                // In NORMAL mode, an allocated package that is no longer installed is replaced in
                // memory only; the stored URI stays, so onPackageAdded can restore it.
                mAppInfo = HomekeyCustomManager.DEF_VALUE_APP_INFO;
            }
            mIsLoaded = true;
        }
    }

    /**
     * Called when allocated app start failed.
     */
    public void onAllocatedAppStartFailed() {
        Log.i(TAG, "onAllocatedAppStartFailed");
        // Only the in-memory app is reset; the preference keeps the failed app's URI.
        mAppInfo = HomekeyCustomManager.DEF_VALUE_APP_INFO;
    }

    /**
     * When the added package matches the stored app, the in-memory app is restored from
     * preferences, undoing the fallbacks from loadSettings or onAllocatedAppStartFailed; a null
     * package name is ignored.
     */
    public void onPackageAdded(Context context, String packageName) {
        HomeKeyAppInfo prefAppInfo = getAllocatedApp(context,
                HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE);
        if (packageName != null && packageName.equals(prefAppInfo.getPackageName())) {
            Log.i(TAG, "allocated app re-installed");
            mAppInfo = prefAppInfo;
        }
    }
}
