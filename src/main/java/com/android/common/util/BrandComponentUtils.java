/*
 * Maps symbolic names to Android string resource IDs, so that package names, class names, URIs,
 * keys and similar text come from the app's resources instead of literals in code. Every constant
 * is an int R.string ID, not the text itself. A caller turns an ID into text through getString,
 * which looks it up in the application context's resources at the moment of the call. Some
 * constants are aliases that share one ID. Others have similar names but point at separate
 * resources, which can hold different text and must be edited one by one.
 */
package com.android.common.util;

import com.android.common.LauncherApplication;
import com.android.launcher3.R;

/**
 * Holds only static members and keeps no instance state; the one behaviour is the lookup in
 * getString.
 */
public class BrandComponentUtils {
    private static final String LOG_TAG = "BrandConstantUtils";
    /**
     * Most names join an owner prefix and a constant name in capitals, and the resource they point
     * to uses the same prefix and name in its own case, such as LockSettingModel_ACTIVITY_STK_2.
     * Keeping that pairing when adding entries lets a reader find the resource from the field
     * name.
     */
    public static final int LOCKSETTINGMODEL_ACTIVITY_STK_2 =
            R.string.LockSettingModel_ACTIVITY_STK_2;
    public static final int LOCKSETTINGMODEL_PKG_ONEKEYLOCKSCREEN =
            R.string.LockSettingModel_PKG_ONEKEYLOCKSCREEN;
    public static final int LAUNCHERSETTINGSFRAGMENT_VALUE_WALLPAPER_SETTING =
            R.string.LauncherSettingsFragment_VALUE_WALLPAPER_SETTING;
    public static final int PACKAGEUPDATERECEIVER_BACKUPRETORE_PROCESSNAME =
            R.string.PackageUpdateReceiver_BACKUPRETORE_PROCESSNAME;
    /**
     * Package and class names for the same widget live in separate resources, so building a
     * component from them takes two getString lookups.
     */
    public static final int BASEORANGECOTACUSTOMIZE_WEATHER_WIDGET_PACKAGE_NAME =
            R.string.BaseOrangeCotaCustomize_WEATHER_WIDGET_PACKAGE_NAME;
    /**
     * The 4x3 and 4x2 class names are distinct resources; editing one leaves the other unchanged.
     */
    public static final int BASEORANGECOTACUSTOMIZE_WEATHER_WIDGET_CLASS_NAME_4x3 =
            R.string.BaseOrangeCotaCustomize_WEATHER_WIDGET_CLASS_NAME_4x3;
    public static final int BASEORANGECOTACUSTOMIZE_WEATHER_WIDGET_CLASS_NAME_4x2 =
            R.string.BaseOrangeCotaCustomize_WEATHER_WIDGET_CLASS_NAME_4x2;
    public static final int APPFEATUREUTILS_FEATURE_LAYOUT_MYOPULS_INFOLDER =
            R.string.AppFeatureUtils_FEATURE_LAYOUT_MYOPULS_INFOLDER;
    /**
     * CLASSNAME1 and CLASSNAME2 are two independent resources told apart only by their trailing
     * number.
     */
    public static final int STKUTILS_STK_QUALCOM_COMPONTNAME_CLASSNAME1 =
            R.string.StkUtils_STK_QUALCOM_COMPONTNAME_CLASSNAME1;
    public static final int STKUTILS_STK_QUALCOM_COMPONTNAME_CLASSNAME2 =
            R.string.StkUtils_STK_QUALCOM_COMPONTNAME_CLASSNAME2;
    public static final int LAUNCHERUPGRADEHELPER_CLASS_SPEECHASSIST_MAIN =
            R.string.LauncherUpgradeHelper_CLASS_SPEECHASSIST_MAIN;
    public static final int LAUNCHERUPGRADEHELPER_CLASS_VIDOE =
            R.string.LauncherUpgradeHelper_CLASS_VIDOE;
    public static final int LAUNCHERUPGRADEHELPER_CLASS_VIDEO_VIDEOLISTACTIVITY =
            R.string.LauncherUpgradeHelper_CLASS_VIDEO_VIDEOLISTACTIVITY;
    public static final int LAUNCHERUPGRADEHELPER_CLASS_SMALLWEATHER_WEATHER =
            R.string.LauncherUpgradeHelper_CLASS_SMALLWEATHER_WEATHER;
    public static final int SIDESLIPGESTURESGUIDEHELPER_OPLUS_BACKUPRESTORE_PACKAGENAME =
            R.string.SideSlipGesturesGuideHelper_OPLUS_BACKUPRESTORE_PACKAGENAME;
    /**
     * Resource names in this group start with Constants_Package_ while the fields start with
     * CONSTANTS_PACKAGE_; only the casing differs and the rest of each name matches word for word.
     */
    public static final int CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_NEW_WEATHER_WIDGET_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_PRIVATE_MUSIC_PAGE_NAME =
            R.string.Constants_Package_PRIVATE_MUSIC_PAGE_NAME;
    public static final int CONSTANTS_PACKAGE_OLD_WEATHER_WIDGET_INTENT =
            R.string.Constants_Package_OLD_WEATHER_WIDGET_INTENT;
    public static final int CONSTANTS_PACKAGE_OLD_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OLD_WEATHER_WIDGET_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_INTENT =
            R.string.Constants_Package_NEW_WEATHER_WIDGET_INTENT;
    public static final int CONSTANTS_PACKAGE_VERTICAL_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_VERTICAL_WEATHER_WIDGET_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_OPLUSWEATHER_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OPLUSWEATHER_WEATHER_WIDGET_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_OPLUS_WEATHER_WIDGET_PACKAGE_NAME =
            R.string.Constants_Package_OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
    /**
     * Sits beside the non-OLD package name above as a second, separate resource; nothing here
     * picks one over the other.
     */
    public static final int CONSTANTS_PACKAGE_OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME =
            R.string.Constants_Package_OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME;

    public static final int CONSTANTS_PACKAGE_OPLUS_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OPLUS_WEATHER_WIDGET_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_OPLUS_WEATHER_WIDGET_INTERIMLUNAR_CLASS_NAME =
            R.string.Constants_Package_OPLUS_WEATHER_WIDGET_INTERIMLUNAR_CLASS_NAME;

    /**
     * The SINGLE and MULTI class names are separate resources, as are the OXYGEN pair below.
     */
    public static final int CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_SINGLE_CLASS_NAME =
            R.string.Constants_Package_NEW_WEATHER_WIDGET_SINGLE_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_MULTI_CLASS_NAME =
            R.string.Constants_Package_NEW_WEATHER_WIDGET_MULTI_CLASS_NAME;

    public static final int CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_OXYGEN_CLASS_NAME =
            R.string.Constants_Package_NEW_WEATHER_WIDGET_OXYGEN_CLASS_NAME;
    public static final int CONSTANTS_PACKAGE_OPLUS_OXYGEN_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OPLUS_OXYGEN_WEATHER_WIDGET_CLASS_NAME;

    public static final int CONSTANTS_PACKAGE_OPLUS_OSHARE_PACKAGE_NAME =
            R.string.Constants_Package_OPLUS_OSHARE_PACKAGE_NAME;

    public static final int CONSTANTS_PACKAGE_OPLUS_CAMERA_PACKAGE_NAME =
            R.string.Constants_Package_OPLUS_CAMERA_PACKAGE_NAME;
    public static final int CONSTANTS_PACKAGE_OPLUS_BACKUPRESTORE_PACKAGENAME =
            R.string.Constants_Package_OPLUS_BACKUPRESTORE_PACKAGENAME;
    public static final int CONSTANTS_PACKAGE_OPLUS_SYSTEMCLONE_PACKAGENAME =
            R.string.Constants_Package_OPLUS_SYSTEMCLONE_PACKAGENAME;
    public static final int CONSTANTS_PACKAGE_CLOCK_PACKAGE_NAME =
            R.string.Constants_Package_CLOCK_PACKAGE_NAME;
    public static final int CONSTANTS_PACKAGE_WEATHER_PACKAGE_NAME =
            R.string.Constants_Package_WEATHER_PACKAGE_NAME;
    public static final int CONSTANTS_PACKAGE_GALLERY_PACKAGE_NAME =
            R.string.Constants_Package_GALLERY_PACKAGE_NAME;
    public static final int CONSTANTS_PACKAGE_ASSISTANT_PACKAGE_NAME =
            R.string.Constants_Package_Assistant_PACKAGE_NAME;
    public static final int CONSTANTS_PACKAGE_NEARME_PACKAGE_NAME =
            R.string.Constants_Package_Nearme_PACKAGE_NAME;
    public static final int CONSTANTS_PACKAGE_HEYTAP_PACKAGE_NAME =
            R.string.Constants_Package_Heytap_PACKAGE_NAME;
    /**
     * Despite the FEATUREOPTION prefix, this is a string resource ID, so getString yields text
     * from it, not a boolean flag.
     */
    public static final int FEATUREOPTION_FEATURE_LIGHT_WEIGHT_OS =
            R.string.FeatureOption_FEATURE_LIGHT_WEIGHT_OS;
    public static final int FEATUREOPTION_FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT =
            R.string.FeatureOption_FEATURE_LAUNCHER_OVERLAY_GOOGLE_ASSISTANT;
    public static final int CARDPERMISSIONMANAGER_CARD_AUTHORITY_URI =
            R.string.CardPermissionManager_CARD_AUTHORITY_URI;

    /**
     * These OPLUSLAUNCHERPROVIDER_ weather entries are their own resources, apart from the
     * CONSTANTS_PACKAGE_ weather entries above, so the two sets can hold different text.
     */
    public static final int OPLUSLAUNCHERPROVIDER_OPLUS_WEATHER_WIDGET_CLASS_NAME =
            R.string.OplusLauncherProvider_OPLUS_WEATHER_WIDGET_CLASS_NAME;
    public static final int OPLUSLAUNCHERPROVIDER_OPLUS_WEATHER_WIDGET_PACKAGE_NAME =
            R.string.OplusLauncherProvider_OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
    public static final int OPLUSWIDGETSLISTADAPTER_OPLUS_ALARM_CLOCK_WIDGET_PACKAGE_NAME =
            R.string.OplusWidgetsListAdapter_OPLUS_ALARM_CLOCK_WIDGET_PACKAGE_NAME;
    public static final int OPLUSBASELOADERTASK_THEME_UUID_KEY =
            R.string.OplusBaseLoaderTask_THEME_UUID_KEY;
    public static final int DOCKBROWSERUTILS_OPLUS_BROWSER_PACKAGE_NAME_NEW =
            R.string.DockBrowserUtils_OPLUS_BROWSER_PACKAGE_NAME_NEW;
    public static final int WIDGETLISTROWENTRY_PACKAGE_ARLARM_CLOCK =
            R.string.WidgetListRowEntry_PACKAGE_ARLARM_CLOCK;
    public static final int KILLAPPWRAPPER_BACKUPRESTORE_PACKAGE =
            R.string.KillAppWrapper_BACKUPRESTORE_PACKAGE;
    public static final int CUSTOMLAYOUTHELPER_LAUNCHER_RESOURCES_PACKAGE_LEGACY =
            R.string.CustomLayoutHelper_LAUNCHER_RESOURCES_PACKAGE_LEGACY;
    public static final int LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP =
            R.string.LayoutRestoreHelper_WIDGET_CLASSNAME_OP;
    public static final int WALLPAPERUTIL_DEFAULT_WALLPAPER_NAME_PREFIX_IN_OPLUS_RESOURCE =
            R.string.WallpaperUtil_DEFAULT_WALLPAPER_NAME_PREFIX_IN_OPLUS_RESOURCE;
    /**
     * UPPER and LOWER are separate resources; nothing here derives one from the other, and each is
     * returned as stored.
     */
    public static final int WALLPAPER_UTIL_OPLUS_UPPER = R.string.WallpaperUtil_OPLUS_UPPER;
    public static final int WALLPAPER_UTIL_OPLUS_LOWER = R.string.WallpaperUtil_OPLUS_LOWER;
    public static final int WALLPAPER_UTIL_OPLUS_DEFAULT_WALLPAPER =
            R.string.WallpaperUtil_OPLUS_DEFAULT_WALLPAPER;

    public static final int OPLUSAPPFILTER_HIDE_APP_AUTHORITY_URI =
            R.string.OplusAppFilter_HIDE_APP_AUTHORITY_URI;
    public static final int CARDSERVICEPROXYMANAGER_CLIENT_PROVIDER_AUTHORITY =
            R.string.CardServiceProxyManager_CLIENT_PROVIDER_AUTHORITY;
    public static final int OPLUSSPECIALLISTHELPER_PATH_SYS_CONFIG =
            R.string.OplusSpecialListHelper_PATH_SYS_CONFIG;
    public static final int LAUNCHERBACKUPPLUGIN_LAUNCHER_OLD50_LAYOUT_XML =
            R.string.LauncherBackupPlugin_LAUNCHER_OLD50_LAYOUT_XML;
    public static final int SUPERPOWERSAVEAPPSMANAGER_CLASSNAME_ALARMCLOCK =
            R.string.SuperPowerSaveAppsManager_CLASSNAME_ALARMCLOCK;
    public static final int SUPERPOWERSAVEAPPSMANAGER_CLASSNAME_ALARMCLOCK_COLOROS =
            R.string.SuperPowerSaveAppsManager_CLASSNAME_ALARMCLOCK_COLOROS;
    public static final int TOGGLEBARMANAGER_VALUE_WALLPAPER_SETTING =
            R.string.ToggleBarManager_VALUE_WALLPAPER_SETTING;
    public static final int TOGGLEBARMANAGER_LAUNCHER_SETTING_ACTION =
            R.string.ToggleBarManager_LAUNCHER_SETTING_ACTION;
    public static final int PACKAGECOMPATUTILS_OPLUS_MARKET_OLD =
            R.string.PackageCompatUtils_OPLUS_MARKET_OLD;
    public static final int COMMONSETTINGSVALUEPROXY_FOCUS_MODE_PKG =
            R.string.CommonSettingsValueProxy_FOCUS_MODE_PKG;
    /**
     * Breaks the prefix pattern: the field has no owner prefix, but its resource is
     * LauncherSharedPrefs_PREF_KEY_LEGACY_BUILD_VERSION.
     */
    public static final int PREF_KEY_LEGACY_BUILD_VERSION =
            R.string.LauncherSharedPrefs_PREF_KEY_LEGACY_BUILD_VERSION;

    /**
     * From here field names no longer match their resources. For example,
     * DOMESTIC_SALES_OPWIDGET_PACKAGE_NAME reads Constants_Package_OPWIDGET_PACKAGE_NAME, so trace
     * a value by its resource name, not its field name.
     */
    public static final int DOMESTIC_SALES_OPWIDGET_PACKAGE_NAME =
            R.string.Constants_Package_OPWIDGET_PACKAGE_NAME;
    public static final int OPLUS_OPWIDGET_CLOCK_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OPWIDGET_CLOCK_WIDGET_CLASS_NAME;
    public static final int OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASS_NAME;
    public static final int OPLUS_OPWIDGET_WEATHER_WIDGET_CLASS_NAME =
            R.string.Constants_Package_OPWIDGET_WEATHER_WIDGET_CLASS_NAME;

    /** application package name and resource for compontent begin. */
    public static final int PKG_ASSISTANT_SCREEN = R.string.package_assistant_screen;
    /**
     * Alias of PKG_ASSISTANT_SCREEN, and CARDPERMISSIONMANAGER_PACKAGE_ASSISTANT_SCREEN is in turn
     * an alias of this one, so all three hold the same ID. Changing
     * R.string.package_assistant_screen changes what all three return, while pointing just one of
     * them at another resource means breaking the chain.
     */
    public static final int CONSTANTS_PACKAGE_ASSIST_PACKAGE = PKG_ASSISTANT_SCREEN;
    public static final int CARDPERMISSIONMANAGER_PACKAGE_ASSISTANT_SCREEN =
            CONSTANTS_PACKAGE_ASSIST_PACKAGE;
    public static final int PKG_INSTANT_PLATFORM = R.string.package_instant_platform;
    public static final int PKG_OLD_CAMERA = R.string.package_old_camera;
    public static final int PACKAGE_SMART_ENGINE = R.string.package_smart_engine;
    /**
     * Field and resource names diverge here: OP_CONTACTS_COMPONTNAME_CLASSNAME reads
     * op_CONTACTS_OPDIALTACTSACTIVITY, and the dialer and oplus entries below map just as loosely.
     */
    public static final int OP_CONTACTS_COMPONTNAME_CLASSNAME =
            R.string.op_CONTACTS_OPDIALTACTSACTIVITY;
    public static final int OP_DIALER_COMPONTNAME_CLASSNAME =
            R.string.op_DIALER_OPDIALTACTSACTIVITY;
    public static final int OPLUS_DIALTACTS_COMPONTNAME_CLASSNAME =
            R.string.oplus_CONTACTS_DIALTACTSACTIVITYALIAS;
    public static final int OPLUS_PEOPLE_COMPONTNAME_CLASSNAME =
            R.string.oplus_CONTACTS_PEOPLEACTIVITYALIAS;
    /**
     * Package names are stored apart from the class names above, so each package and class pair
     * takes two lookups.
     */
    public static final int OP_DIALER_PACKAGENAME = R.string.op_DIALER_PACKAGE_NAME;
    public static final int OP_CONTACTS_PACKAGENAME = R.string.op_CONTACTS_PACKAGE_NAME;
    public static final int OPLUS_CONTACTS_PACKAGENAME = R.string.oplus_CONTACTS_PACKAGE_NAME;
    public static final int OPLUS_MMS_PACKAGENAME = R.string.oplus_MMS_PACKAGE_NAME;
    public static final int OPLUS_MMS_CLASSNAME =
            R.string.oplus_MMS_CLASSNAME_CONVERSATIONLIST;

    /**
     * The EXP entries are separate resources from the non-EXP contacts, dialer and MMS entries
     * above, so the two sets can name different packages and classes; nothing in this class
     * chooses between them.
     */
    public static final int OPLUS_EXP_CONTACTS_PACKAGENAME = R.string.oplus_EXP_CONTACTS_PACKAGE_NAME;
    public static final int OPLUS_EXP_DIALER_PACKAGENAME = R.string.oplus_EXP_DIALER_PACKAGE_NAME;
    public static final int OPLUS_EXP_MMS_PACKAGENAME = R.string.oplus_EXP_MMS_PACKAGE_NAME;
    public static final int OPLUS_EXP_CONTACTS_CLASSNAME =
            R.string.oplus_EXP_CONTACTS_CLASSNAME_PEOPLEACTIVITYALIAS;
    public static final int OPLUS_EXP_DIALER_CLASSNAME =
            R.string.oplus_EXP_DIALER_CLASSNAME_DIALTACTSACTIVITYALIAS;
    public static final int OPLUS_EXP_MMS_CLASSNAME =
            R.string.oplus_EXP_MMS_CLASSNAME_CONVERSATIONLIST;


    /**
     * From here resource names are lower case, such as package_quick_search_box, and carry no
     * owner prefix.
     */
    public static final int PACKAGE_QUICK_SEARCH_BOX =
            R.string.package_quick_search_box;
    public static final int PACKAGE_OPLUS_MARKET = R.string.package_oplus_market;
    public static final int PACKAGE_GOOGLE_PLAY_STORE = R.string.package_google_play_store;
    public static final int PACKAGE_SECENE_MODE = R.string.package_secene_mode;
    public static final int PACKAGE_APP_CONNECT = R.string.package_app_connect;
    /**
     * APP_CONNECT and APP_CONNECT_NEW are two separate resources, not one entry and its alias.
     */
    public static final int PACKAGE_APP_CONNECT_NEW = R.string.package_app_connect_new;
    public static final int PACKAGE_BRACKET_SPACE = R.string.package_bracket_space;
    /**
     * Pairs with PACKAGE_BRACKET_SPACE above but reads its own action resource, not the package
     * one.
     */
    public static final int ACTION_BRACKET_SPACE = R.string.action_bracket_space;
    public static final int PACKAGE_SMART_SIDE_BAR = R.string.package_smart_sidebar;
    public static final int PACKAGE_GLOBAL_SEARCH = R.string.package_global_search;
    public static final int PACKAGE_BRICK_MODE = R.string.package_brick_mode;
    public static final int PACKAGE_SYSTEMUI = R.string.package_systemui;

    public static final int CONSTANTS_PACKAGE_GAME_CENTER = R.string.constants_package_game_center;
    public static final int CONSTANTS_PACKAGE_GAMES_HELP = R.string.constants_package_games_help;
    /** application package name and resource for compontent end. */
    public static final int KEY_EXPORT_GLOBAL_SEARCH = R.string.key_export_global_search;
    /**
     * These entries sit after the end marker of the package block but are handled the same way, as
     * plain string IDs for getString.
     */
    public static final int PACKAGE_HEYTAP_BROWSER = R.string.package_heytap_browser;

    public static final int SAFECENTER_PACKAGE_NAME = R.string.safecenter_package_name;

    public static final int PACKAGE_WE_CHAT = R.string.package_we_chat;

    /**
     * Resolves any string ID, whether from this class or not, through
     * LauncherApplication.getAppContext(). It therefore returns the text for the resources current
     * at call time, including configuration-specific alternatives, and needs that context to be
     * available first. An ID with no string resource makes Resources.getString throw
     * Resources.NotFoundException.
     */
    public static String getString(int resId) {
        return LauncherApplication.getAppContext().getResources().getString(resId);
    }
}
