/*
 * Reads and writes launcher settings, one-shot flags and small cached values, kept in several
 * SharedPreferences files plus a few system settings. Each value has a string key and usually a
 * getter and setter that must use the same store: the default preferences (getDefaultPrefs), the
 * launcher3 prefs (getPrefs), the gesture_settings file (getLauncherSettingsPrefs) or the
 * no-restore file (getPrefsNoRestore). Writes use apply(), so the in-memory value changes at once
 * and disk persistence follows in the background. Methods without a Context parameter fetch the
 * application context and return a fixed fallback, or drop the write, when it is null. Some
 * readers also write: they migrate a legacy value, count showings, or clear a flag after reading
 * it.
 */
package com.android.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.compose.ui.graphics.colorspace.DefaultPrefsFlags;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.mode.LauncherModeManager;

import util.IconKeys;

public class PreferencesHelper {

    public static final String OPLUS_SLIDE_DOWN_TYPE = "launcher_slide_down_type";
    public static final String FIRST_SLIDE_DOWN_DIALOG_SHOW = "first_slide_down_dialog_show";
    public static final String PERMISSIONS_DIALOG = "pref_has_shown_permissions_dialog";
    public static final String NOTIFICATION_DOT_TYPE = "notification_dot_type";
    /**
     * Two values for the NOTIFICATION_DOT_TYPE key; setNotificationType stores whatever int it
     * receives without checking it against these two.
     */
    public static final int NOTIFICATION_DOT = 0;
    public static final int NOTIFICATION_NUMBER = 1;

    /**
     * Default grid size and its keys; setGridX and setGridY below write grid sizes under their own
     * literal keys in the LauncherSharedPrefs store, not under these keys.
     */
    public static final int DEFAULT_WORKSPACE_ROWS = 5;
    public static final int DEFAULT_WORKSPACE_COLUMNS = 5;
    public static final String KEY_WORKSPACE_ROWS = "workspace_rows";
    public static final String KEY_WORKSPACE_COLUMNS = "workspace_columns";

    public static final String OVERVIEW_MENU_TIP_KEY = "overview_menu_tip";
    public static final String OVERVIEW_MENU_TIP_COUNT_KEY = "overview_menu_tip_count";

    /**
     * setSwipeDownAccessType never stores the value 2; it rewrites it to the search-or-shelf value
     * 0 before saving under OPLUS_SLIDE_DOWN_TYPE.
     */
    public static final int ONE_PLUS_SWIPE_DOWN_ACCESS_SHELF = 2;
    public static final int OPLUS_SLIDE_DOWN_TYPE_SEARCH_OR_SHELF = 0;

    /**
     * Returned by getWallpaperPreferenceVersion when no version has been stored yet.
     */
    public static final int DEFAULT_WALLPAPER_PREFERENCE_VERSION = 0;
    public static final String WALLPAPER_PREFERENCE_VERSION = "pref_wallpaper_preference_version";
    /**
     * Names of Settings.System entries read by areSoftwareKeysEnabled; a value of 1 in either one
     * makes that method return true.
     */
    public static final String BUTTONS_SHOW_ON_SCREEN_NAVKEYS = "buttons_show_on_screen_navkeys";
    public static final String DEV_FORCE_SHOW_NAVBAR = "dev_force_show_navbar";

    public static final String LAST_MIGRATED_BLUR_WALLPAPER = "pref_migrated_blur_wallpaper";

    public static final String SEARCH_BAR_VISIBILITY = "pref_search_bar";
    public static final String SEARCH_BAR_VOICE_SERVICE_AVAILABLE = " pref_voice_service_available";

    /**
     * Strings persisted under SEARCH_BAR_STYLE; getSearchBarStyle maps each back to a
     * SearchBarStyle constant, and any other stored string, including none at all, makes it derive
     * and store a style.
     */
    public static final String SEARCH_BAR_STYLE = "pref_search_bar_style";
    public static final String SEARCH_BAR_STYLE_DEFAULT = "default";
    public static final String SEARCH_BAR_STYLE_TRANSPARENT = "transparent";
    public static final String SEARCH_BAR_STYLE_HIDDEN = "hidden";

    public static final String WEATHER = "pref_weather";

    public static final String WALLPAPER_TILE = "pref_wallpaper_tile";

    public static final String LOCK_WALLPAPER_TILE = "pref_lock_wallpaper_tile";

    public static final String WALLPAPER_SETUP_COMPLETED = "pref_wallpaper_setup_completed";

    /**
     * Key in Settings.Global, not in a preferences file; removeDeprecatedWallpaperSettings clears
     * it when it holds text.
     */
    @Deprecated
    public static final String SETTINGS_NAME_OP_BLUR_WALLPAPER_SETTINGS = "oneplus_blur_wallpaper_settings";
    public static final String WALLPAPER_COLOR = "pref_wallpaper_color";
    public static final String HAS_EDIT_WELCOME_TITLE = "pref_has_edit_welcome_title";
    public static final String WELCOME_TITLE = "pref_welcome_title";
    public static final String WALLPAPER_ID_HOME = "pref_home_wallpaper_id";
    public static final String WALLPAPER_ID_LOCK = "pref_lock_wallpaper_id";
    public static final String MEMO_MIGRATION = "pref_shelf_memo_migration";

    /**
     * Icon size is stored as one of the single-letter codes below; getIconSize falls back to
     * ICON_SIZE_MEDIUM when nothing is stored.
     */
    public static final String ICON_SIZE = "pref_icon_size";
    public static final String ICON_SIZE_SMALL = "S";
    public static final String ICON_SIZE_MEDIUM = "M";
    public static final String ICON_SIZE_LARGE = "L";

    /**
     * Process-wide cache filled by the first getIconSize call; nothing in this class resets it, so
     * a later change to the ICON_SIZE preference is not seen through getIconSize.
     */
    private static String sIconSize;

    public static final int WALLPAPER_ID_NONE = -999;

    public static final int DRAWER_MANAGEMENT_DEFAULT = 0;
    public static final int DRAWER_MANAGEMENT_SWIPE_SEARCH = 1;
    public static final int DRAWER_MANAGEMENT_SWIPE_UP_HOLD_SEARCH = 2;
    public static final int DRAWER_MANAGEMENT_ALL_APPS = 3;

    public static final String SWIPE_DOWN_ENABLED_SAVED = "swipe_down_enabled_saved";
    public static final String SWIPE_DOWN_ACCESS_TYPE = "swipe_down_access_type";
    public static final String MINUS_ONE_SCREEN_ENABLED_SAVED = "custom_page_enabled_saved";
    public static final String HIDE_WORKSPACE_ICON_LABEL_ENABLED_SAVED = "hide_workspace_icon_label_enabled_saved";
    public static final String CANVAS_AOD_ENABLED = "canvas_aod_enabled";

    public static final String HIDDEN_APPS_TIP_DISMISSED_KEY = "hidden_apps_tip_dismissed";
    public static final String HIDDEN_SPACE_TIP_DISMISSED_KEY = "hidden_space_tip_dismissed";
    public static final String HIDDEN_SPACE_FORCE_TIP_DISMISSED_KEY = "hidden_space_force_tip_dismissed";
    public static final String HIDDEN_SPACE_SECURITY_HINT_USER_CHECKED = "hidden_space_security_hint_user_checked";
    public static final String HIDDEN_SPACE_PASSWORD_ENABLED = "hidden_space_password_enabled";

    public static final String DOUBLE_TAP_ENABLED_SAVED = "double_tap_to_lock_enabled_saved";
    public static final String APP_TAG_ORDER_CHANGED = "app_tag_order_changed";
    public static final String ICON_BADGE_ENABLED = "icon_badge_enabled";

    public static final String KEY_LAUNCHER_MODE = "launcher_mode";
    public static final String KEY_LAUNCHER_LAYOUT = "launcher_layout_service";

    public static final String APP_DRAWER_KEY = "app_drawer_key";

    /**
     * Strings stored under APP_DRAWER_KEY; the sizes below are what AppDrawerSizeCatalog exposes
     * for them: small 3, standard 4, large 5.
     */
    public static final String APP_DRAWER_SMALL = "small";
    public static final String APP_DRAWER_STANDARD = "standard";
    public static final String APP_DRAWER_LARGE = "large";

    public static final int APP_DRAWER_SMALL_SIZE = 3;
    public static final int APP_DRAWER_STANDARD_SIZE = 4;
    public static final int APP_DRAWER_LARGE_SIZE = 5;
    public static final String KEY_ALL_APPS_SUGGESTION_APPS = "suggestion_apps";
    public static final String KEY_ALL_APPS_SEARCH_ENABLE = "all_apps_quick_search_enable";

    public static final String KEY_ALL_APPS_SEARCH_HISTORY = "search_history";
    public static final String KEY_ALL_APPS_SEARCH_MODE = "all_apps_search_mode";

    public static final String KEY_ALL_APPS_KEYBOARD = "all_apps_keyboard";
    public static final String KEY_GLOBAL_SEARCH_SETTING_SWITCH = "global_search_setting_switch";

    public static final String KEY_CONTACT_PERMISSION_EXPLANATION_SHOWN = "contacts_permission_explanation_shown";
    public static final String KEY_WEATHER_PERMISSION_EXPLANATION_SHOWN = "weather_permission_explanation_shown";
    public static final String KEY_PARKING_PERMISSION_EXPLANATION_SHOWN = "parking_permission_explanation_shown";
    public static final String KEY_PEDOMETER_PERMISSION_EXPLANATION_SHOWN = "pedometer_permission_explanation_shown";

    /**
     * File name behind getLauncherSettingsPrefs; it holds the swipe-down, double-tap,
     * hidden-label, minus-one screen, overview tip and data collection values, so those keys must
     * always be read through that method.
     */
    private static final String LAUNCHER_SETTINGS_SHARED_PREFERENCES_KEY = "gesture_settings";

    /**
     * File name behind getPrefsNoRestore; in this class it holds the built-in wallpaper restore
     * failure flag and the launcher layout service flag.
     */
    private static final String SHARED_PREFERENCES_NO_RESTORE = "com.oneplus.launcher.prefs_no_restore";
    public static final String KEY_PARKING_HAS_RECORD = "key_parking_has_record";
    public static final String KEY_PARKING_LATEST_TIMESTAMP = "key_parking_latest_timestamp";
    public static final String KEY_PARKING_LATEST_LOCATION = "key_parking_latest_location";
    public static final String KEY_WEATHER_ASSISTANT_LAST_UPDATED = "weather_data_last_update";
    public static final String KEY_WEATHER_ASSISTANT_UPDATE_RETRIES = "weather_data_retries";
    public static final String KEY_WEATHER_ASSISTANT_ADVICE_NAME = "weather_assistant_advice_name";
    public static final String KEY_WEATHER_ASSISTANT_ADVICE_DATA = "weather_assistant_advice_data";
    public static final String KEY_WEATHER_ASSISTANT_LOTTIE = "weather_assistant_lottie";
    public static final String KEY_USER_DATA_CONSENT_WEATHER = "user_data_consent_key_weather";
    public static final String KEY_USER_DATA_CONSENT_PARKING = "user_data_consent_key_parking";
    public static final String KEY_USER_DATA_CONSENT_PARKING_BEEN_SET = "user_data_consent_key_parking_been_set";
    public static final String KEY_PARKING_BT_SETTING = "key_parking_bt_setting";
    //DC settings for daily, weekly, monthly
    public static final String KEY_DATA_COLLECTION_DAILY = "key_data_collection_daily";
    public static final String KEY_DATA_COLLECTION_WEEKLY = "key_data_collection_weekly";
    public static final String KEY_DATA_COLLECTION_MONTHLY = "key_data_collection_monthly";
    /**
     * A string in the gesture_settings file, written by setLatestWallpaperApplyInfo and read back
     * by getLatestWallpaperApplyInfo.
     */
    public static final String KEY_DC_WALLPAPER_NEW_APPLY = "key_dc_wallpaper_new_apply";

    public static final String KEY_NEED_SHOW_SWIPE_DOWN_TO_ACCESS_SHELF_NOTIFICATION = "need_show_swipe_down_to_access_shelf_notification";
    public static final String KEY_NEED_SHOW_SWIPE_DOWN_TO_ACCESS_SHELF_NOTIFICATION_CHECKED = "need_show_swipe_down_to_access_shelf_notification_has_checked";

    public static final String KEY_RECOMMEND_APPS_PACKAGE_NAME = "recommend_apps_package_name";
    public static final String KEY_RECOMMEND_FOLDER = "recommend_folder";

    public static final String KEY_SHELF_CRICKET_CARD_KEEP_SETTING = "shelf_cricket_dummy_card_keep_setting";
    public static final String KEY_SHELF_SETTING_CRICKET_CARD_FIRST_TIME_USE = "shelf_cricket_dummy_card_setting_first_time_use";
    public static final String KEY_SHELF_SETTING_CRICKET_CARD_MANUAL_USED = "shelf_cricket_dummy_card_setting_used";
	
    public static final String KEY_SHELF_DEFAULT_CONTENT_TYPE = "shelf_news_content_type_selected";
	
    public static final String KEY_MULTI_STATES_CHANGE = "multi_states_change";
	
    public static final String APP_CATEGORY_TIP_SHOWN_COUNT = "pref_app_category_tip_shown_count";
	
    /**
     * shouldShowAppCategoryTips returns true while the stored count is below this value, so the
     * tip is offered three times in total.
     */
    public static final int MAX_APP_CATEGORY_TIP_SHOWN_COUNT = 3;
	
    public static final String GOOGLE_APP_VERSION = "discover_app_version";
    
    public static final String KEY_EMERGENCY_CARD_FEATURE_ON = "key_emergency_card_switch";
    public static final String KEY_RECOMMEND_FOLDER_GDPR = "recommend_folder_gdpr";
    public static final String KEY_EXPRESSAGE_CARD_DUID = "key_expressage_card_duid";
    public static final String DISCOVER_SHARED_OVERLAY_SUPPORTED = "discover_shared_overlay_supported";
    public static final String KEY_SIMPLIFY_LAUNCHER_USED = "simplify_launcher_used";
    public static final String KEY_STANDARD_LAUNCHER_USED = "standard_launcher_used";
    public static final String KEY_SIMPLIFY_NEED_PUT_MISS_ICON_ORDER_BY_CATEGORY = "simplfy_need_put_miss_icon_order_by_category";
    public static final String KEY_SHOWED_SWITCH_SIMPLIFY_LAUNCHER_NOTIFICATION = "showed_switch_simplify_launcher_notification";
    public static final String KEY_APP_DB_HELPER_HIDDEN_MIGRATE_COMPONENT_NAME_STAMP = "key_app_db_helper_hidden_migrate_component_name_stamp";
    public static final String KEY_LAUNCHER_PROVIDER_MIGRATE_COMPONENT_NAME_STAMP = "key_launcher_provider_migrate_component_name_stamp";
    public static final String KEY_BUILT_IN_WALLPAPER_RESTORE_FAILED = "built_in_wallpaper_restored_failed";
    /**
     * Mode numbers kept here as constants; isSimplifyLauncherEnabled does not read them and asks
     * LauncherModeManager instead.
     */
    public static final int LAUNCHER_MODE_SIMPLIFIED = 2;
    public static final int LAUNCHER_MODE_DRAWER = 1;
    /**
     * Older string form of the minus-one screen setting; isMinusOneScreenEnabled converts it to
     * the boolean key once, treating the string "none" as disabled.
     */
    public static final String MINUS_ONE_SCREEN_TYPE_SAVED = "left_most_screen_type_saved";

    public static final String KEY_LATEST_MCC_FROM_CONFIGURATION_CHANGE = "shelf_mcc_from_latest_configuration_change";

    /**
     * Log tag shared by every Log.d call in this class; it equals the simple class name.
     */
    public static final String TAG = PreferencesHelper.class.getSimpleName();



    /**
     * Reads the stored size string with standard as the default, so an unset value yields
     * STANDARD. A stored string outside the three constants falls to the default branch and
     * returns null, so callers must handle a null catalog.
     */
    public static AppDrawerSizeCatalog getAppDrawerSizeCatalog(final Context context) {
        switch (getDefaultPrefs(context).getString(APP_DRAWER_KEY, APP_DRAWER_STANDARD)) {
            case APP_DRAWER_SMALL:
                return AppDrawerSizeCatalog.SMALL;
            case APP_DRAWER_STANDARD:
                return AppDrawerSizeCatalog.STANDARD;
            case APP_DRAWER_LARGE:
                return AppDrawerSizeCatalog.LARGE;
            default:
                return null;
        }
    }

    /**
     * Weather assistant state lives in the default preferences; the matching getters further down
     * return an empty string for absent names and data, -1 for an absent update time and 0 for
     * absent retries.
     */
    public static void setWeatherAssistantLottie(Context context, String name) {
        getDefaultPrefs(context).edit().putString(KEY_WEATHER_ASSISTANT_LOTTIE, name).apply();
    }

    public static void setWeatherAssistantUpdated(Context context, long updated) {
        getDefaultPrefs(context).edit().putLong(KEY_WEATHER_ASSISTANT_LAST_UPDATED, updated).apply();
    }

    public static void setWeatherAssistantUpdateRetries(Context context, int retries) {
        getDefaultPrefs(context).edit().putInt(KEY_WEATHER_ASSISTANT_UPDATE_RETRIES, retries).apply();
    }

    public static void setWeatherAssistantAdviceName(Context context, String name) {
        getDefaultPrefs(context).edit().putString(KEY_WEATHER_ASSISTANT_ADVICE_NAME, name).apply();
    }

    public static void setWeatherAssistantAdviceData(Context context, String data) {
        getDefaultPrefs(context).edit().putString(KEY_WEATHER_ASSISTANT_ADVICE_DATA, data).apply();
    }

    /**
     * The permission-explanation setters write through DefaultPrefsFlags.putBoolean while the
     * is...Shown getters read getDefaultPrefs directly, so a getter sees a new value only if that
     * helper writes the default preferences.
     */
    public static void setWeatherPermissionExplanationShown(Context context, boolean isShown) {
        DefaultPrefsFlags.putBoolean(context, KEY_WEATHER_PERMISSION_EXPLANATION_SHOWN, isShown);
    }

    public static void setParkingPermissionExplanationShown(Context context, boolean isShown) {
        DefaultPrefsFlags.putBoolean(context, KEY_PARKING_PERMISSION_EXPLANATION_SHOWN, isShown);
    }

    public static void setPedometerPermissionExplanationShown(Context context, boolean isShown) {
        DefaultPrefsFlags.putBoolean(context, KEY_PEDOMETER_PERMISSION_EXPLANATION_SHOWN, isShown);
    }

    public static boolean isWeatherPermissionExplanationShown(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_WEATHER_PERMISSION_EXPLANATION_SHOWN, false);
    }

    /**
     * The key is chosen by the caller, for example KEY_USER_DATA_CONSENT_WEATHER or
     * KEY_USER_DATA_CONSENT_PARKING; getUserDataConsent reads the same key with a default of
     * false, so consent that was never stored counts as not given.
     */
    public static void setUserDataConsent(Context context, String key, boolean isOn) {
        DefaultPrefsFlags.putBoolean(context, key, isOn);
    }

    public static boolean getUserDataConsent(Context context, String key) {
        return getDefaultPrefs(context).getBoolean(key, false);
    }

    public static boolean isParkingPermissionExplanationShown(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_PARKING_PERMISSION_EXPLANATION_SHOWN, false);
    }

    public static boolean isPedometerPermissionExplanationShown(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_PEDOMETER_PERMISSION_EXPLANATION_SHOWN, false);
    }

    public static void setContactPermissionExplanationShown(Context context, boolean isShown) {
        DefaultPrefsFlags.putBoolean(context, KEY_CONTACT_PERMISSION_EXPLANATION_SHOWN, isShown);
    }

    public static boolean isContactPermissionExplanationShown(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_CONTACT_PERMISSION_EXPLANATION_SHOWN, false);
    }

    /**
     * @return Return whether all apps recent search history is enabled. Default = true;
     */
    public static boolean allAppsRecentSearchEnable(final Context context) {
        return getPrefs(context).getBoolean(KEY_ALL_APPS_SEARCH_HISTORY, true);
    }

    /**
     * @return Return whether all apps suggestion apps enabled. Default = true;
     */
    public static boolean allAppsSuggestionAppsEnable(final Context context) {
        return getPrefs(context).getBoolean(KEY_ALL_APPS_SUGGESTION_APPS, true);
    }

    /**
     * Stored in the launcher3 prefs with a default of false when read back, so the voice service
     * counts as unavailable until a caller reports it.
     */
    public static void setVoiceServiceAvailable(Context context, boolean isShown) {
        getPrefs(context).edit().putBoolean(PreferencesHelper.SEARCH_BAR_VOICE_SERVICE_AVAILABLE, isShown).apply();
    }

    public static boolean isVoiceServiceAvailable(Context context) {
        return getPrefs(context).getBoolean(PreferencesHelper.SEARCH_BAR_VOICE_SERVICE_AVAILABLE, false);
    }

    /**
     * Quick search defaults to false when unset, unlike recent history and suggested apps, which
     * both default to true.
     */
    public static void setAllAppsSearchEnable(final Context context, final boolean enable) {
        getPrefs(context).edit().putBoolean(KEY_ALL_APPS_SEARCH_ENABLE, enable).apply();
    }

    public static boolean allAppsSearchEnable(final Context context) {
        return getPrefs(context).getBoolean(KEY_ALL_APPS_SEARCH_ENABLE, false);
    }

    public static void setAllAppsRecentSearchEnable(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean(KEY_ALL_APPS_SEARCH_HISTORY, enable).apply();
    }

    public static void setAllAppsSuggestionAppsEnable(Context context, boolean enable) {
        getPrefs(context).edit().putBoolean(KEY_ALL_APPS_SUGGESTION_APPS, enable).apply();
    }

    /**
     * Stores the keyboard name as given; a null name removes the entry, because SharedPreferences
     * treats putString with null as a removal.
     */
    public static void saveKeyboardName(Context context, String keyboardName) {
        getPrefs(context).edit().putString(KEY_ALL_APPS_KEYBOARD, keyboardName).apply();
    }

    /**
     * Written to the gesture_settings file rather than the launcher3 prefs where the other
     * all-apps search values live.
     */
    public static void setGlobalSearchSwitch(Context context, boolean checked) {
        getLauncherSettingsPrefs(context).edit().putBoolean(KEY_GLOBAL_SEARCH_SETTING_SWITCH, checked).apply();
    }

    /**
     * Store the Google app version
     */
    public static void setGoogleAppVersion(final Context context, final long value) {
        // Stored as a long in the gesture_settings file; getGoogleAppVersion reads it back from
        // the same file.
        getLauncherSettingsPrefs(context).edit().putLong(GOOGLE_APP_VERSION, value).apply();
    }

    /**
     * @return the stored Google app version, 0 when none is stored or no context is available
     */
    public static long getGoogleAppVersion() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return getLauncherSettingsPrefs(context).getLong(GOOGLE_APP_VERSION, 0);
    }

    /**
     * Uses the application context instead of a parameter; with no context yet, the reader reports
     * false and setAppTagOrderChanged silently drops the write.
     */
    public static boolean isAppTagOrderChanged() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return false;
        }
        return getPrefs(context).getBoolean(APP_TAG_ORDER_CHANGED, false);
    }

    public static void setAppTagOrderChanged(boolean appTagOrderChanged) {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean(APP_TAG_ORDER_CHANGED, appTagOrderChanged).apply();
    }

    /**
     * Each true result also raises the stored count, so calling this method uses up one showing.
     * Trace: counts 0, 1 and 2 return true and store 1, 2 and 3; at count 3 it returns false and
     * writes nothing.
     */
    public static boolean shouldShowAppCategoryTips(Context context) {
        final SharedPreferences prefs = getDefaultPrefs(context);
        final int appCategoryTipsShownCount = prefs.getInt(APP_CATEGORY_TIP_SHOWN_COUNT, 0);
        if (appCategoryTipsShownCount < MAX_APP_CATEGORY_TIP_SHOWN_COUNT) {
            prefs.edit().putInt(APP_CATEGORY_TIP_SHOWN_COUNT, appCategoryTipsShownCount + 1).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The shown flag and its count live in the gesture_settings file;
     * getShownOverviewMenuTipCounts returns 1, not 0, when no count has been stored.
     */
    public static void setOverviewMenuTip(Context context, boolean shown) {
        getLauncherSettingsPrefs(context).edit().putBoolean(OVERVIEW_MENU_TIP_KEY, shown).apply();
    }

    public static boolean hasShownOverviewMenuTip(Context context) {
        return getLauncherSettingsPrefs(context).getBoolean(OVERVIEW_MENU_TIP_KEY, false);
    }

    public static void setOverviewMenuTipCounts(Context context, int count) {
        getLauncherSettingsPrefs(context).edit().putInt(OVERVIEW_MENU_TIP_COUNT_KEY, count).apply();
    }

    public static int getShownOverviewMenuTipCounts(Context context) {
        return getLauncherSettingsPrefs(context).getInt(OVERVIEW_MENU_TIP_COUNT_KEY, 1);
    }
	
    /**
     * Both the setter and hideLabelEnabled use the gesture_settings file; the label stays visible
     * (false) until the flag is set.
     */
    public static void setHideLabelEnabled(Context context, boolean enabled) {
        getLauncherSettingsPrefs(context).edit().putBoolean(HIDE_WORKSPACE_ICON_LABEL_ENABLED_SAVED, enabled).apply();
    }
	
    public static boolean hideLabelEnabled(Context context) {
        return getLauncherSettingsPrefs(context).getBoolean(HIDE_WORKSPACE_ICON_LABEL_ENABLED_SAVED, false);
    }

    public static boolean isHiddenAppsTipDismissed(Context context) {
        return getPrefs(context).getBoolean(HIDDEN_APPS_TIP_DISMISSED_KEY, false);
    }

    /**
     * These tip and hint setters write only true and take no value, so within this class each
     * flag, once set, stays set.
     */
    public static void setHiddenAppsTipDismissed(Context context) {
        getPrefs(context).edit().putBoolean(HIDDEN_APPS_TIP_DISMISSED_KEY, true).apply();
    }

    public static boolean isHiddenSpaceForceTipDismissed(Context context) {
        return getPrefs(context).getBoolean(HIDDEN_SPACE_FORCE_TIP_DISMISSED_KEY, false);
    }

    public static void setHiddenSpaceForceTipDismissed(Context context) {
        getPrefs(context).edit().putBoolean(HIDDEN_SPACE_FORCE_TIP_DISMISSED_KEY, true).apply();
    }

    public static boolean isHiddenSpaceSecurityHintUserChecked(Context context) {
        return getPrefs(context).getBoolean(HIDDEN_SPACE_SECURITY_HINT_USER_CHECKED, false);
    }

    public static void setHiddenSpaceSecurityHintUserChecked(Context context) {
        getPrefs(context).edit().putBoolean(HIDDEN_SPACE_SECURITY_HINT_USER_CHECKED, true).apply();
    }

    /**
     * The contains check skips opening an editor when the key is absent; after removal, any read
     * of that key returns its default again.
     */
    public static void clearHiddenSpaceTipDismissed(Context context) {
        if (getPrefs(context).contains(HIDDEN_SPACE_TIP_DISMISSED_KEY)) {
            getPrefs(context).edit().remove(HIDDEN_SPACE_TIP_DISMISSED_KEY).apply();
        }
    }

    /**
     * Password flag read and written through the application context; without one, the write is
     * dropped and isHiddenSpacePasswordEnabled reports false.
     */
    public static void setHiddenSpacePasswordEnabled(boolean passwordEnable) {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        getPrefs(context).edit().putBoolean(HIDDEN_SPACE_PASSWORD_ENABLED, passwordEnable).apply();
    }

    public static boolean isHiddenSpacePasswordEnabled() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return false;
        }
        return getPrefs(context).getBoolean(HIDDEN_SPACE_PASSWORD_ENABLED, false);
    }

    /**
     * Double-tap flag kept in the gesture_settings file and false until a caller enables it.
     */
    public static void setDoubleTabToLockEnabled(Context context, boolean enabled) {
        getLauncherSettingsPrefs(context).edit().putBoolean(DOUBLE_TAP_ENABLED_SAVED, enabled).apply();
    }

    public static boolean doubleTabToLockEnabled(Context context) {
        return getLauncherSettingsPrefs(context).getBoolean(DOUBLE_TAP_ENABLED_SAVED, false);
    }

    /**
     * A null context is logged and reported as false. Otherwise each Settings.System value
     * defaults to 0 when absent, and either one equal to 1 gives true; for example
     * DEV_FORCE_SHOW_NAVBAR 0 with BUTTONS_SHOW_ON_SCREEN_NAVKEYS 1 returns true.
     */
    public static boolean areSoftwareKeysEnabled(Context context) {
        if (context == null) {
            Log.d(TAG, "areSoftwareKeysEnabled, context == null, return false");
            return false;
        } else {
            final ContentResolver cv = context.getContentResolver();
            return Settings.System.getInt(cv, DEV_FORCE_SHOW_NAVBAR, 0) == 1
                    || Settings.System.getInt(cv, BUTTONS_SHOW_ON_SCREEN_NAVKEYS, 0) == 1;
        }
    }

    /**
     * Stores the int as given in the launcher3 prefs without checking its range.
     */
    public static void setSearchModeType(Context context, int searchMode) {
        getPrefs(context).edit().putInt(KEY_ALL_APPS_SEARCH_MODE, searchMode).apply();
    }

    /**
     * Opens the gesture_settings file in private mode; the platform caches SharedPreferences
     * instances by name within a process, so calling this on every access returns the same object.
     */
    public static SharedPreferences getLauncherSettingsPrefs(Context context) {
        return context.getSharedPreferences(LAUNCHER_SETTINGS_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Opens the launcher3 prefs file that backs the all-apps search, hidden-apps, tag order,
     * notification type and permission-request keys in this class.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.android.launcher3.prefs", Context.MODE_PRIVATE);
    }

    /**
     * A separate device prefs file; nothing else in this class reads or writes it.
     */
    public static SharedPreferences getDevicePrefs(Context context) {
        return context.getSharedPreferences("com.android.launcher3.device.prefs", Context.MODE_PRIVATE);
    }

    public static String getWeatherAssistantLottie(Context context) {
        return getDefaultPrefs(context).getString(KEY_WEATHER_ASSISTANT_LOTTIE, "");
    }

    /**
     * -1 marks that no update time has been stored, which differs from a real timestamp of 0.
     */
    public static long getWeatherAssistantLastUpdated(Context context) {
        return getDefaultPrefs(context).getLong(KEY_WEATHER_ASSISTANT_LAST_UPDATED, -1);
    }

    public static int getWeatherAssistantUpdateRetries(Context context) {
        return getDefaultPrefs(context).getInt(KEY_WEATHER_ASSISTANT_UPDATE_RETRIES, 0);
    }

    public static String getWeatherAssistantAdviceName(Context context) {
        return getDefaultPrefs(context).getString(KEY_WEATHER_ASSISTANT_ADVICE_NAME, "");
    }

    public static String getWeatherAssistantAdviceData(Context context) {
        return getDefaultPrefs(context).getString(KEY_WEATHER_ASSISTANT_ADVICE_DATA, "");
    }

    /**
     * Records a restore failure in the no-restore file;
     * getBuiltInWallpaperRestoreFailedSinceLastCheck reads and clears it.
     */
    public static void setBuiltInWallpaperRestoreFailed(Context context) {
        getPrefsNoRestore(context).edit().putBoolean(KEY_BUILT_IN_WALLPAPER_RESTORE_FAILED, true).apply();
    }

    /**
     * Read-and-clear: the flag is read first, then removed if present, so each recorded failure is
     * reported once. Trace: after setBuiltInWallpaperRestoreFailed the first call returns true and
     * the next returns false until another failure is recorded.
     */
    public static boolean getBuiltInWallpaperRestoreFailedSinceLastCheck(Context context) {
        SharedPreferences preferences = getPrefsNoRestore(context);
        boolean failed = preferences.getBoolean(KEY_BUILT_IN_WALLPAPER_RESTORE_FAILED, false);
        if (preferences.contains(KEY_BUILT_IN_WALLPAPER_RESTORE_FAILED)) {
            preferences.edit().remove(KEY_BUILT_IN_WALLPAPER_RESTORE_FAILED).apply();
        }
        return failed;
    }

    /**
     * Returns DEFAULT_WALLPAPER_PREFERENCE_VERSION (0) until setWallpaperPreferenceVersion stores
     * a value.
     */
    public static int getWallpaperPreferenceVersion(Context context) {
        return getDefaultPrefs(context).getInt(WALLPAPER_PREFERENCE_VERSION, DEFAULT_WALLPAPER_PREFERENCE_VERSION);
    }

    /**
     * A null context is logged and ignored. The Settings.Global entry is cleared by writing null
     * only when it holds text, while the wallpaper color key is removed from the default
     * preferences on every call, since a removal of an absent key does nothing.
     */
    public static void removeDeprecatedWallpaperSettings(Context context) {
        if (context == null) {
            Log.d(TAG, "removeDeprecatedWallpaperSettings, context == null, return");
            return;
        }
        final ContentResolver cv = context.getContentResolver();
        final String blurSettings = Settings.Global.getString(cv, SETTINGS_NAME_OP_BLUR_WALLPAPER_SETTINGS);
        if (!TextUtils.isEmpty(blurSettings)) {
            Settings.Global.putString(
                    cv,
                    SETTINGS_NAME_OP_BLUR_WALLPAPER_SETTINGS,
                    null);
            Log.d(TAG, "[removeDeprecatedWallpaperSettings] clear up deprecated blur wallpaper settings");
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PreferencesHelper.WALLPAPER_COLOR).apply();
        Log.d(TAG, "[removeDeprecatedWallpaperSettings] clear up deprecated wallpaper color preferences");
    }

    /**
     * Stores the older string form of the minus-one screen type; isMinusOneScreenEnabled converts
     * it to the boolean key the first time it finds no boolean stored.
     */
    public static void setMinusOneScreen(String type) {
        final Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        getLauncherSettingsPrefs(context).edit().putString(MINUS_ONE_SCREEN_TYPE_SAVED, type).apply();
    }

    public static void setMinusOneScreenEnabled(boolean enabled) {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        getLauncherSettingsPrefs(context).edit().putBoolean(MINUS_ONE_SCREEN_ENABLED_SAVED, enabled).apply();
    }

    /**
     * Without an application context the screen is reported as enabled.
     */
    public static boolean isMinusOneScreenEnabled() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return true;
        }

        SharedPreferences prefs = getLauncherSettingsPrefs(context);
        // Migrate to new scheme if enabled state is not set
        if (!prefs.contains(MINUS_ONE_SCREEN_ENABLED_SAVED) &&
                prefs.contains(MINUS_ONE_SCREEN_TYPE_SAVED)) {
            String enabledType = prefs.getString(MINUS_ONE_SCREEN_TYPE_SAVED, null);
            SharedPreferences.Editor editor = prefs.edit();
            // Any stored type other than "none" counts as enabled; "none".equals also handles a
            // null string without throwing.
            editor.putBoolean(MINUS_ONE_SCREEN_ENABLED_SAVED, !"none".equals(enabledType));
            editor.apply();
        }

        // apply() updates the in-memory values at once, so this read already sees a value migrated
        // just above; with neither key stored the default is true.
        return prefs.getBoolean(MINUS_ONE_SCREEN_ENABLED_SAVED, true);
    }

    /**
     * Swipe down is enabled (true) until a caller stores false in the gesture_settings file.
     */
    public static void setSwipeDownEnabled(Context context, boolean enabled) {
        getLauncherSettingsPrefs(context).edit().putBoolean(SWIPE_DOWN_ENABLED_SAVED, enabled).apply();
    }

    public static boolean swipeDownEnabled(Context context) {
        return getLauncherSettingsPrefs(context).getBoolean(SWIPE_DOWN_ENABLED_SAVED, true);
    }

    public static boolean isShowedSwitchSimplifyLauncherNotification(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_SHOWED_SWITCH_SIMPLIFY_LAUNCHER_NOTIFICATION, false);
    }

    /**
     * Kept in the no-restore file; setLauncherLayoutServiceUsed only ever stores true, so within
     * this class the flag never returns to false.
     */
    public static boolean isLauncherLayoutServiceUsed(Context context) {
        return getPrefsNoRestore(context).getBoolean(KEY_LAUNCHER_LAYOUT, false);
    }

    /**
     * Reads ICON_SIZE only while the cache is empty; later calls return the cached code and ignore
     * both the context and any newer stored value.
     */
    public static String getIconSize(final Context context) {
        if (sIconSize == null) {
            sIconSize = getDefaultPrefs(context).getString(ICON_SIZE, ICON_SIZE_MEDIUM);
        }

        return sIconSize;
    }

    public static void setShowedSwitchSimplifyLauncherNotification(Context context, boolean showed) {
        DefaultPrefsFlags.putBoolean(context, KEY_SHOWED_SWITCH_SIMPLIFY_LAUNCHER_NOTIFICATION, showed);
    }

    /**
     * Ignores the context and the stored preferences; the answer is simply the opposite of
     * LauncherModeManager's drawer-mode state.
     */
    public static boolean isSimplifyLauncherEnabled(Context context) {
        return !LauncherModeManager.getInstance().isInDrawerMode();
    }

    public static void setSimplifyNeedPutMissIconOrderByCategory(Context context, boolean needPutMissIconOn) {
        DefaultPrefsFlags.putBoolean(context, KEY_SIMPLIFY_NEED_PUT_MISS_ICON_ORDER_BY_CATEGORY, needPutMissIconOn);
    }

    public static boolean isSimplifyNeedPutMissIconOrderByCategory(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_SIMPLIFY_NEED_PUT_MISS_ICON_ORDER_BY_CATEGORY, false);
    }

    /**
     * Written through LauncherSharedPrefs rather than any of the stores opened in this class,
     * under a literal key, so it must be read through that same accessor.
     */
    public static void setAddAppToWorkspaceForDrawerEnable(Context context, boolean enabled) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putBoolean("is_add_app_to_workspace_for_drawer_mode", enabled).apply();
    }

    /**
     * Maps each catalog constant to the string that getAppDrawerSizeCatalog parses back. A null
     * catalog throws NullPointerException at the switch, and a size left null by the default
     * branch skips the write.
     */
    public static void setAppDrawerSizeCatalog(Context context, AppDrawerSizeCatalog appDrawerSizeCatalog) {
        String size = null;
        switch (appDrawerSizeCatalog) {
            case SMALL:
                size = APP_DRAWER_SMALL;
                break;
            case STANDARD:
                size = APP_DRAWER_STANDARD;
                break;
            case LARGE:
                size = APP_DRAWER_LARGE;
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(size)) {
            getDefaultPrefs(context).edit().putString(PreferencesHelper.APP_DRAWER_KEY, size).apply();
        }
    }

    /**
     * Grid sizes go to the LauncherSharedPrefs store under literal keys, not under
     * KEY_WORKSPACE_ROWS or KEY_WORKSPACE_COLUMNS.
     */
    public static void setGridY(Context context, int gridY) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putInt("layout_cellcount_y", gridY).apply();
    }

    public static void setGridX(Context context, int gridX) {
        LauncherSharedPrefs.getLauncherPrefs(context).edit().putInt("layout_cellcount_x", gridX).apply();
    }

    /**
     * Stores any int; NOTIFICATION_DOT (0) and NOTIFICATION_NUMBER (1) are the two values defined
     * in this class.
     */
    public static void setNotificationType(Context context, int notificationType) {
        getPrefs(context).edit().putInt(NOTIFICATION_DOT_TYPE, notificationType).apply();
    }

    /**
     * Stores the swipe down access type. Swiping down to the shelf is stored as the search-or-shelf type.
     *
     * @param context context
     */
    public static void setSwipeDownAccessType(Context context, int type) {
        // Trace: type 2 first stores false for FIRST_SLIDE_DOWN_DIALOG_SHOW and then saves 0; type
        // 1 skips the branch and saves 1 unchanged. The two writes are separate apply() calls on
        // the same file.
        if (type == ONE_PLUS_SWIPE_DOWN_ACCESS_SHELF) {
            getLauncherSettingsPrefs(context).edit().putBoolean(FIRST_SLIDE_DOWN_DIALOG_SHOW, false).apply();
            type = OPLUS_SLIDE_DOWN_TYPE_SEARCH_OR_SHELF;
        }
        getLauncherSettingsPrefs(context).edit().putInt(OPLUS_SLIDE_DOWN_TYPE, type).apply();
    }

    /**
     * Checks if user has seen a permission dialog asking for shared permissions and doesn't show that again.
     *
     * This is done by checking a flag set after showing the dialog.
     *
     * @param context the context used for accessing preferences
     * @return true if shared permissions dialog has been shown, false if not
     */
    public static boolean hasShownPreferenceDialog(final Context context) {
        // The check also marks the dialog as shown, so the first call returns false and every
        // later call returns true; calling it only to peek uses up the first showing.
        final SharedPreferences prefs = getDefaultPrefs(context);
        boolean hasShownPermissionDialog = prefs.getBoolean(PERMISSIONS_DIALOG, false);

        // mark permission dialog as shown
        if (!hasShownPermissionDialog) prefs.edit().putBoolean(PERMISSIONS_DIALOG, true).apply();

        return hasShownPermissionDialog;
    }

    /**
     * Returns whether the shelf presetting stored under the given key has been set.
     *
     * @param context the context
     * @param key     key string
     * @return true if been set
     */
    public static boolean isShelfPresettingBeenSet(final Context context, final String key) {
        // The key is chosen by the caller and the default is false; setShelfPresettingBeenSet
        // writes the same key.
        return getDefaultPrefs(context).getBoolean(key, false);
    }

    public static void setWelcomePanelWeatherEnabled(Context context, boolean enabled) {
        // Stored under the WEATHER key through DefaultPrefsFlags; no reader of that key is in this
        // class.
        DefaultPrefsFlags.putBoolean(context, PreferencesHelper.WEATHER, enabled);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        // The default preferences file; the direct PreferenceManager calls in
        // removeDeprecatedWallpaperSettings and the clear methods open this same file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Store Searchbar style.
     * @param context context
     * @param searchBarStyle the search bar style
     */
    public static void setSearchBarStyle(Context context, SearchBarStyle searchBarStyle) {
        // A null style throws NullPointerException at the switch; a style that matches no case
        // leaves the string null and nothing is written.
        String style = null;
        switch (searchBarStyle) {
            case DEFAULT:
                style = SEARCH_BAR_STYLE_DEFAULT;
                break;
            case TRANSPARENT:
                style = SEARCH_BAR_STYLE_TRANSPARENT;
                break;
            case HIDDEN:
                style = SEARCH_BAR_STYLE_HIDDEN;
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(style)) {
            PreferencesHelper.getDefaultPrefs(context).edit().putString(
                    PreferencesHelper.SEARCH_BAR_STYLE, style).apply();
        }
    }

    /**
     * Gets the search bar style. If no style has been stored yet,
     * derives it from the stored search bar visibility and stores it.
     * @param context the context used for accessing preferences
     * @return the search bar style
     */
    public static SearchBarStyle getSearchBarStyle(final Context context) {
        final SharedPreferences prefs = getDefaultPrefs(context);
        // An empty default makes an unset style fall through to the default branch, which derives
        // and saves a style.
        switch (prefs.getString(SEARCH_BAR_STYLE, "")) {
            case SEARCH_BAR_STYLE_DEFAULT:
                return SearchBarStyle.DEFAULT;
            case SEARCH_BAR_STYLE_TRANSPARENT:
                return SearchBarStyle.TRANSPARENT;
            case SEARCH_BAR_STYLE_HIDDEN:
                return SearchBarStyle.HIDDEN;
            default:
                // The local holds the result of isSearchBarHidden, so true means the bar was
                // hidden; TRANSPARENT is never derived, only DEFAULT or HIDDEN.
                final boolean isSearcholVisible = isSearchBarHidden(context);
                final String key = isSearcholVisible
                        ? SEARCH_BAR_STYLE_HIDDEN
                        : SEARCH_BAR_STYLE_DEFAULT;
                // Saving the derived style means later calls return through the switch, and
                // SEARCH_BAR_VISIBILITY is no longer consulted once a style is stored.
                prefs.edit().putString(SEARCH_BAR_STYLE, key).apply();
                // key is always one of the two constants chosen just above, so comparing it by
                // reference picks the matching enum value.
                return key == SEARCH_BAR_STYLE_HIDDEN
                        ? SearchBarStyle.HIDDEN
                        : SearchBarStyle.DEFAULT;
        }
    }

    /**
     * Both checks call getSearchBarStyle, so the first one on a device with no stored style also
     * writes the derived style.
     */
    public static boolean isSearchBarStyleHidden(Context context) {
        return getSearchBarStyle(context).equals(SearchBarStyle.HIDDEN);
    }

    public static boolean isSearchBarStyleTransparent(Context context) {
        return getSearchBarStyle(context).equals(SearchBarStyle.TRANSPARENT);
    }

    /**
     * Checks whether user choose to hide search bar on all apps or workspace page
     * @param context The context object
     * @return boolean true if user want to hide search bar on workspace page or false if visible
     */
    private static boolean isSearchBarHidden(Context context) {
        // Defaults to false, so a device that never stored this flag derives the DEFAULT style.
        return getDefaultPrefs(context).getBoolean(SEARCH_BAR_VISIBILITY, false);
    }

    /**
     * Returns whether multi states change is enabled.
     *
     * @param context Called from where
     * @return indicate whether multi state change
     */
    public static boolean multiStatesChangeEnabled(Context context) {
        // Read from the launcher3 prefs with a default of false; this class has no setter for the
        // key.
        return getPrefs(context).getBoolean(KEY_MULTI_STATES_CHANGE, false);
    }

    /**
     * Returns whether the cricket card setting switch is kept.
     *
     * @param context the context
     * @return return for is kept cricket card setting switch.
     */
    public static boolean isKeepCricketSettingSwitch(final Context context) {
        // Keep-setting and manual-use flags default to false, while the first-use flag below
        // defaults to true, so a fresh install counts as first use.
        return getDefaultPrefs(context).getBoolean(KEY_SHELF_CRICKET_CARD_KEEP_SETTING, false);
    }

    /**
     * Stores whether the cricket card setting switch is kept.
     *
     * @param context the context
     * @param enabled Whether setting cricket switch enabled
     */
    public static void setKeepCricketSettingSwitch(final Context context, final boolean enabled) {
        DefaultPrefsFlags.putBoolean(context, KEY_SHELF_CRICKET_CARD_KEEP_SETTING, enabled);
    }

    public static boolean isCricketCardFirstUse(final Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_SHELF_SETTING_CRICKET_CARD_FIRST_TIME_USE, true);
    }

    public static void setCricketCardFirstUse(final Context context, final boolean value) {
        DefaultPrefsFlags.putBoolean(context, KEY_SHELF_SETTING_CRICKET_CARD_FIRST_TIME_USE, value);
    }

    public static boolean isCricketSettingManualUsed(final Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_SHELF_SETTING_CRICKET_CARD_MANUAL_USED, false);
    }

    public static void setCricketSettingManualUsed(final Context context, final boolean manual) {
        DefaultPrefsFlags.putBoolean(context, KEY_SHELF_SETTING_CRICKET_CARD_MANUAL_USED, manual);
    }

    public static void setShelfDefaultContentType(final Context context, final boolean isNews) {
        // Stores true when the default shelf content should be news, false otherwise.
        DefaultPrefsFlags.putBoolean(context, KEY_SHELF_DEFAULT_CONTENT_TYPE, isNews);
    }

    /**
     * Clearing writes three values instead of removing keys: the stored location becomes
     * "0.0,0.0", so getLatestParkingLocation then returns {0.0, 0.0} rather than null, and
     * hasParkingRecord returning false is what marks that there is no position.
     */
    public static void clearParkingLatestPosition(Context context) {
        setHasParkingRecord(context, false);
        setParkingLatestTimestamp(context, 0);
        setLatestParkingLocation(context, 0.0, 0.0);
    }

    public static boolean hasParkingRecord(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_PARKING_HAS_RECORD, false);
    }

    public static void setHasParkingRecord(Context context, boolean hasRecord) {
        DefaultPrefsFlags.putBoolean(context, KEY_PARKING_HAS_RECORD, hasRecord);
    }

    /**
     * Data collection timestamps live in the gesture_settings file; the matching getters use the
     * application context and return 0 both when it is missing and when nothing was stored.
     */
    public static void setLatestDailyDCTimestamp(Context context, long timestamp) {
        getLauncherSettingsPrefs(context).edit().putLong(KEY_DATA_COLLECTION_DAILY, timestamp).apply();
    }

    public static void setLatestWallpaperApplyInfo(Context context, String data) {
        getLauncherSettingsPrefs(context).edit().putString(KEY_DC_WALLPAPER_NEW_APPLY, data).apply();
    }

    public static long getLatestDailyDCTimestamp() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return getLauncherSettingsPrefs(context).getLong(KEY_DATA_COLLECTION_DAILY, 0);
    }

    /**
     * Returns null when there is no application context but an empty string when nothing was
     * stored, so callers can tell the two apart.
     */
    public static String getLatestWallpaperApplyInfo() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return null;
        }
        return getLauncherSettingsPrefs(context).getString(KEY_DC_WALLPAPER_NEW_APPLY, "");
    }

    public static long getLatestWeeklyDCTimestamp() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return getLauncherSettingsPrefs(context).getLong(KEY_DATA_COLLECTION_WEEKLY, 0);
    }

    public static void setLatestWeeklyDCTimestamp(Context context, long timestamp) {
        getLauncherSettingsPrefs(context).edit().putLong(KEY_DATA_COLLECTION_WEEKLY, timestamp).apply();
    }

    public static void setLatestMonthlyDCTimestamp(Context context, long timestamp) {
        getLauncherSettingsPrefs(context).edit().putLong(KEY_DATA_COLLECTION_MONTHLY, timestamp).apply();
    }
    
    public static long getLatestMonthlyDCTimestamp() {
        Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return getLauncherSettingsPrefs(context).getLong(KEY_DATA_COLLECTION_MONTHLY, 0);
    }

    /**
     * Need-to-show and checked flags for the shelf swipe-down notification; both default to false
     * when read back.
     */
    public static void setNeedShowSwipeDownToAccessShelfNotification(Context context, boolean need) {
        DefaultPrefsFlags.putBoolean(context, KEY_NEED_SHOW_SWIPE_DOWN_TO_ACCESS_SHELF_NOTIFICATION, need);
    }

    public static boolean isNeedShowSwipeDownToAccessShelfNotification(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_NEED_SHOW_SWIPE_DOWN_TO_ACCESS_SHELF_NOTIFICATION, false);
    }

    public static void setNeedShowSwipeDownToAccessShelfNotificationChecked(Context context, boolean needChecked) {
        DefaultPrefsFlags.putBoolean(context, KEY_NEED_SHOW_SWIPE_DOWN_TO_ACCESS_SHELF_NOTIFICATION_CHECKED, needChecked);
    }

    public static boolean isNeedShowSwipeDownToAccessShelfNotificationChecked(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_NEED_SHOW_SWIPE_DOWN_TO_ACCESS_SHELF_NOTIFICATION_CHECKED, false);
    }

    /**
     * The stored form is "latitude,longitude". An absent value reads as "", whose split gives one
     * element, so the result is null; any string without exactly two comma-separated parts also
     * gives null.
     */
    public static double[] getLatestParkingLocation(Context context) {
        String latest = getDefaultPrefs(context).getString(KEY_PARKING_LATEST_LOCATION, "");
        String[] latestArray = latest.split(",");
        double[] latestLocation;
        if (latestArray.length != 2) {
            latestLocation = null;
        } else {
            // Double.valueOf throws NumberFormatException if either part is not a number; strings
            // written by setLatestParkingLocation always parse.
            latestLocation = new double[]{Double.valueOf(latestArray[0]), Double.valueOf(latestArray[1])};
        }
        return latestLocation;
    }

    public static void setLatestParkingLocation(Context context, double latitude, double longitude) {
        // Concatenating a double uses Double.toString, which always writes a dot decimal point
        // regardless of locale, so the comma separator stays unambiguous; 12.5 and -3.25 give
        // "12.5,-3.25".
        String latest = latitude + "," + longitude;
        getDefaultPrefs(context).edit().putString(KEY_PARKING_LATEST_LOCATION, latest).apply();
    }

    public static long getParkingLatestTimestamp(Context context) {
        return getDefaultPrefs(context).getLong(KEY_PARKING_LATEST_TIMESTAMP, 0);
    }

    public static void setParkingLatestTimestamp(Context context, long timestamp) {
        getDefaultPrefs(context).edit().putLong(KEY_PARKING_LATEST_TIMESTAMP, timestamp).apply();
    }

    /**
     * Parking setting flag in the default preferences, false until setParkingSettingValue stores a
     * value.
     */
    public static boolean getParkingSettingValue(Context context) {
        return getDefaultPrefs(context).getBoolean(KEY_PARKING_BT_SETTING, false);
    }

    public static void setParkingSettingValue(Context context, boolean value) {
        DefaultPrefsFlags.putBoolean(context, KEY_PARKING_BT_SETTING, value);
    }

    /**
     * Search bar styles; setSearchBarStyle and getSearchBarStyle convert each one to and from its
     * SEARCH_BAR_STYLE_ string.
     */
    public enum SearchBarStyle {
        DEFAULT,
        TRANSPARENT,
        HIDDEN
    }

    /**
     * Migration stamps are plain strings in the default preferences; their getters return an empty
     * string when none has been stored.
     */
    public static void setAppDbHelperHiddenMigrateComponentNameStamp(Context context, String stamp) {
        getDefaultPrefs(context).edit().putString(KEY_APP_DB_HELPER_HIDDEN_MIGRATE_COMPONENT_NAME_STAMP, stamp).apply();
    }

    public static void setLauncherProviderMigrateComponentNameStamp(Context context, String stamp) {
        getDefaultPrefs(context).edit().putString(KEY_LAUNCHER_PROVIDER_MIGRATE_COMPONENT_NAME_STAMP, stamp).apply();
    }

    public static String getAppDbHelperHiddenMigrateComponentNameStamp(Context context) {
        return getDefaultPrefs(context).getString(KEY_APP_DB_HELPER_HIDDEN_MIGRATE_COMPONENT_NAME_STAMP, "");
    }

    public static String getLauncherProviderMigrateComponentNameStamp(Context context) {
        return getDefaultPrefs(context).getString(KEY_LAUNCHER_PROVIDER_MIGRATE_COMPONENT_NAME_STAMP, "");
    }

    public static void setEmergencyCardFeatureOn(Context context, boolean on) {
        DefaultPrefsFlags.putBoolean(context, KEY_EMERGENCY_CARD_FEATURE_ON, on);
    }

    /**
     * Returns an empty string until setDuid stores a value.
     */
    public static String getDuid(Context context) {
        return getDefaultPrefs(context).getString(KEY_EXPRESSAGE_CARD_DUID, "");
    }

    public static void setDuid(Context context, String duid) {
        getDefaultPrefs(context).edit().putString(KEY_EXPRESSAGE_CARD_DUID, duid).apply();
    }

    /**
     * Only ever stores true; isLauncherLayoutServiceUsed reads it from the same no-restore file
     * with a default of false.
     */
    public static void setLauncherLayoutServiceUsed(Context context) {
        getPrefsNoRestore(context).edit().putBoolean(KEY_LAUNCHER_LAYOUT, true).apply();
    }

    /**
     * Memo migration flag, read directly from the default preferences and written through
     * DefaultPrefsFlags.
     */
    public static boolean isMemoMigrated(Context context) {
        return getDefaultPrefs(context).getBoolean(MEMO_MIGRATION, false);
    }

    public static void setMemoMigrated(Context context, boolean isMigrated) {
        DefaultPrefsFlags.putBoolean(context, MEMO_MIGRATION, isMigrated);
    }

    public static SharedPreferences getPrefsNoRestore(Context context) {
        // Private-mode preferences file named by SHARED_PREFERENCES_NO_RESTORE, used only for the
        // keys that must be read through this method.
        return context.getSharedPreferences(SHARED_PREFERENCES_NO_RESTORE, Context.MODE_PRIVATE);
    }

    // Builds the preference key that records whether a permission has been requested
    private static String getPreferencesKeyForPermission(final String permission) {
        return IconKeys.keyWithPrefix("pref_requested_", permission);
    }

    public static boolean hasPermissionRequested(Context context, String permission) {
        // Each permission gets its own key from IconKeys.keyWithPrefix, so flags for different
        // permissions never share an entry; a permission never recorded reads as false.
        String preferencesKey = getPreferencesKeyForPermission(permission);
        return getPrefs(context).getBoolean(preferencesKey, false);
    }

    public static void setPermissionRequested(Context context, String permission) {
        String preferencesKey = getPreferencesKeyForPermission(permission);
        // Only true is ever written for a permission, so within this class a request, once
        // recorded, stays recorded.
        getPrefs(context).edit().putBoolean(preferencesKey, true).apply();
    }

    /**
     * Uses the application context; without one the title is neither logged nor stored.
     */
    public static void setLockWallpaperTile(String wallpaperTitle) {
        final Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        Log.d(TAG, "[setLockWallpaperTile] tile=" + wallpaperTitle);
        getDefaultPrefs(context).edit().putString(PreferencesHelper.LOCK_WALLPAPER_TILE, wallpaperTitle).apply();
    }

    public static String getLockWallpaperTile(Context context) {
        // An absent or empty stored title is logged and returned as null, so storing "" reads back
        // the same as storing nothing.
        String wallpaperTitle = getDefaultPrefs(context).getString(PreferencesHelper.LOCK_WALLPAPER_TILE, "");
        if (TextUtils.isEmpty(wallpaperTitle)) {
            Log.d(TAG, "[getLockWallpaperTile] null");
            wallpaperTitle = null;
        }
        return wallpaperTitle;
    }

    public static void clearLockWallpaperTile(Context context) {
        Log.d(TAG, "[clearLockWallpaperTile]");
        // Removes the key from the default preferences file, the same file getDefaultPrefs opens.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PreferencesHelper.LOCK_WALLPAPER_TILE).apply();
    }

    public static void setWallpaperSetupCompleted(Context context) {
        // Convenience overload that always records completion as true.
        setWallpaperSetupCompleted(context, true);
    }

    public static void setWallpaperSetupCompleted(Context context, boolean completed) {
        // Written through DefaultPrefsFlags; hasWallpaperSetupCompleted reads the same key from
        // the default preferences with a default of false.
        DefaultPrefsFlags.putBoolean(context, WALLPAPER_SETUP_COMPLETED, completed);
    }

    public static void removeLastMigratedWallpaper(Context context) {
        Log.d(TAG, "removeLastMigratedWallpaper#");
        // After removal, getLastMigratedWallpaper returns null until a new value is stored.
        getDefaultPrefs(context).edit().remove(LAST_MIGRATED_BLUR_WALLPAPER).apply();
    }

    public static boolean hasWallpaperSetupCompleted(Context context) {
        return getDefaultPrefs(context).getBoolean(WALLPAPER_SETUP_COMPLETED, false);
    }

    public static int getBlurWallpaperVersion(Context context) {
        // Blur wallpaper version under a literal key, 0 until setBlurWallpaperVersion stores a
        // value; both methods must keep using the same literal.
        return getDefaultPrefs(context).getInt("blur_wallpaper_version", 0);
    }

    public static void setBlurWallpaperVersion(Context context, int version) {
        getDefaultPrefs(context).edit().putInt("blur_wallpaper_version", version).apply();
    }

    /**
     * Whether the welcome title was edited; false when never stored.
     */
    public static boolean getHasEditWelcomeTitle(Context context) {
        return getDefaultPrefs(context).getBoolean(PreferencesHelper.HAS_EDIT_WELCOME_TITLE, false);
    }

    public static void setHasEditWelcomeTitle(Context context, boolean hasEdit) {
        DefaultPrefsFlags.putBoolean(context, PreferencesHelper.HAS_EDIT_WELCOME_TITLE, hasEdit);
    }

    /**
     * Counterpart of isShelfPresettingBeenSet; the caller supplies the key, so both calls must
     * pass the same string.
     */
    public static void setShelfPresettingBeenSet(Context context, String key, boolean beenSet) {
        DefaultPrefsFlags.putBoolean(context, key, beenSet);
    }

    /**
     * Each drawer size carries its number, SMALL 3, STANDARD 4, LARGE 5, set once by the
     * constructor; conversion to and from stored strings happens in getAppDrawerSizeCatalog and
     * setAppDrawerSizeCatalog.
     */
    public enum AppDrawerSizeCatalog {
        SMALL(APP_DRAWER_SMALL_SIZE),
        STANDARD(APP_DRAWER_STANDARD_SIZE),
        LARGE(APP_DRAWER_LARGE_SIZE);

        private int mSize;
        AppDrawerSizeCatalog(int size) {
            mSize = size;
        }

        public int getAppDrawerSize() {
            return mSize;
        }
    }

    /**
     * Stores the country code string as given; getMccFromLatestMccChange returns an empty string
     * when none was stored.
     */
    public static void setMccFromLatestMccChange(final Context context, final String mcc) {
        getDefaultPrefs(context).edit().putString(KEY_LATEST_MCC_FROM_CONFIGURATION_CHANGE, mcc).apply();
    }

    public static String getMccFromLatestMccChange(final Context context) {
        return getDefaultPrefs(context).getString(KEY_LATEST_MCC_FROM_CONFIGURATION_CHANGE, "");
    }

    /**
     * Get last migrated blur wallpaper
     * @param context
     * @return the component of the last migrated wallpaper, or null if none is stored
     */
    public static ComponentName getLastMigratedWallpaper(Context context) {
        // An empty or absent value gives null; otherwise ComponentName.unflattenFromString parses
        // a "package/class" string such as "pkg/.Service", and it also returns null when the
        // string has no slash.
        final String last = getDefaultPrefs(context).getString(
                PreferencesHelper.LAST_MIGRATED_BLUR_WALLPAPER,
                "");
        if (TextUtils.isEmpty(last)) {
            return null;
        } else {
            return ComponentName.unflattenFromString(last);
        }
    }

    /**
     * Uses the application context; without one the tile name is neither logged nor stored.
     */
    public static void setWallpaperTile(final String wallpaperTileName) {
        final Context context = LauncherApplication.getAppContext();
        if (context == null) {
            return;
        }
        Log.d(TAG, "[setWallpaperTile] tile=" + wallpaperTileName);
        getDefaultPrefs(context).edit().putString(
                PreferencesHelper.WALLPAPER_TILE,
                wallpaperTileName).apply();
    }

    public static void clearWallpaperTile(final Context context) {
        Log.d(TAG, "[clearWallpaperTile]");
        // Removes only the tile; clearWallpaperTileAndColor also removes the wallpaper color.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PreferencesHelper.WALLPAPER_TILE).apply();
    }

    public static void clearWallpaperTileAndColor(final Context context) {
        Log.d(TAG, "[clearWallpaperTileAndColor]");
        // Both removals share one editor, so a single apply() clears the tile and the color
        // together.
        getDefaultPrefs(context).edit().remove(PreferencesHelper.WALLPAPER_TILE).remove(PreferencesHelper.WALLPAPER_COLOR).apply();
    }

    public static String getWallpaperTile(final Context context) {
        // An absent or empty tile is logged and returned as null, matching getLockWallpaperTile.
        String wallpaperTitle = getDefaultPrefs(context).getString(
                PreferencesHelper.WALLPAPER_TILE,
                "");
        if (TextUtils.isEmpty(wallpaperTitle)) {
            Log.d(TAG, "[getWallpaperTile] null");
            wallpaperTitle = null;
        }
        return wallpaperTitle;
    }

    public static void setWallpaperPreferenceVersion(Context context, int version) {
        // Counterpart of getWallpaperPreferenceVersion, written to the same key in the default
        // preferences.
        getDefaultPrefs(context).edit().putInt(PreferencesHelper.WALLPAPER_PREFERENCE_VERSION, version).apply();
    }
}
