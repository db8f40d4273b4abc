/*
 * Collects the launcher's fixed strings and numbers in one object: intent actions, widget command
 * codes, package and class names, permission names, animation values and file-provider
 * authorities. The const entries are inlined into callers, so reading them never runs any
 * initializer. The other vals are read from BrandComponentUtils.getString when their enclosing
 * object is first initialized, and they keep that value for the life of the process.
 * SUPPORT_ENTIRE_INVERT_MAP is keyed by Packages.PACKAGE_CLOCK, so initializing Constants also
 * initializes Packages and runs all of its lookups.
 */
package com.android.common.config

import android.os.SystemProperties
import android.text.TextUtils
import com.android.common.util.BrandComponentUtils
import java.nio.charset.Charset

object Constants {
    // The launcher's own settings screens, opened by action inside its package.
    const val ACTION_LAUNCHER_LAYOUT = "com.android.launcher.action.LAUNCHER_LAYOUT"
    const val ACTION_LAUNCHER_PAGE_TURN_SETTING = "com.android.launcher.action.LAUNCHER_PAGE_TURN_SETTING"


    @JvmField
    val CHARSET_UTF_8: Charset = Charset.forName("utf-8")

    //support entire invert packageName list
    val SUPPORT_ENTIRE_INVERT_MAP = mapOf(
        Packages.PACKAGE_CLOCK to  "com.coloros.alarmclock.support_entire_invert")

    /**
     * Integer command codes. Every value here is distinct, and the set is not contiguous: 2, 4, 5,
     * then 7 through 12, then 20 through 23.
     */
    object AppWidgetCommands {
        const val COMMAND_LAUNCHER_DELETEWIDGET = 2

        const val COMMAND_LAUNCHER_ADDWIDGET = 4

        const val COMMAND_LAUNCHER_UPDATEWIDGET_POS = 5

        const val COMMAND_LAUNCHER_EXIT_SMALL_STATE_FOR_MULTI_SCREEN_WALLPAPER = 7

        const val COMMAND_LAUNCHER_SCREENCHANGE_BEGIN = 8

        const val COMMAND_LAUNCHER_SCREENCHANGE_END = 9

        const val COMMAND_LAUNCHER_LONGCLICK_WIDGET = 10
        const val COMMAND_LAUNCHER_PAUSE = 11
        const val COMMAND_LAUNCHER_RESUME = 12

        // The three NOT_NORMAL_MODE codes count down against their declaration order: resume is
        // 22, screen-change begin is 21 and end is 20. The normal-mode begin and end are 8 and 9,
        // and resume is 12.
        const val COMMAND_LAUNCHER_RESUME_NOT_NORMAL_MODE = 22
        const val COMMAND_LAUNCHER_SCREENCHANGE_BEGIN_NOT_NORMAL_MODE = 21
        const val COMMAND_LAUNCHER_SCREENCHANGE_END_NOT_NORMAL_MODE = 20

        // 23 is the largest code in use, so a new command must avoid every value listed above.
        const val COMMAND_HOME_KEY_PRESSED = 23

    }

    /**
     * Holds three kinds of entries: inlined package-name literals, brand-dependent names fetched
     * through BrandComponentUtils.getString during this object's initialization, and a few key,
     * method or action strings that are not package names. The fetched values are set in
     * declaration order, and PACKAGE_CLOCK's value becomes the only key of
     * SUPPORT_ENTIRE_INVERT_MAP.
     */
    object Packages {
        // 计算器包名
        const val PACKAGE_CALCULATOR = "com.coloros.calculator"

        const val PACKAGE_CALENDAR = "com.coloros.calendar"

        const val PACKAGE_COMPASS = "com.coloros.compass2"
        /**
         * 家庭守护包名
         */
        const val PACKAGE_OS_FAMILYGUARD = "com.coloros.familyguard"

        const val PACKAGE_OS_WEATHER = "com.coloros.weather"

        const val PACKAGE_WELLBEIJING = "com.coloros.digitalwellbeing"
        /**
         * This is a different literal from PACKAGE_OS_WEATHER, so it is a separate package and not
         * an alias.
         */
        const val PACKAGE_OS_WEATHER2 = "com.coloros.weather2"

        const val PACKAGE_OS_GALLERY3D = "com.coloros.gallery3d"

        const val PACKAGE_OS_BACKUPRESTORE = "com.coloros.backuprestore"

        const val PACKAGE_OS_TRANSLATE = "com.coloros.translate"

        const val PACKAGE_PHONEMANAGER = "com.coloros.phonemanager"

        const val PACKAGE_SOUNDRECORDER = "com.coloros.soundrecorder"

        /**
         * Holds the same string as PACKAGE_SOUNDRECORDER, so a check against either name matches
         * the same package.
         */
        const val PACKAGE_OS_RECORDER = "com.coloros.soundrecorder"

        const val PACKAGE_OPLUS_PLAY = "com.oplus.play"
        const val PACKAGE_FILEMANAGER = "com.coloros.filemanager"
        const val PACKAGE_ONEPLUS_FILEMANAGER = "com.oneplus.filemanager"

        /**
         * Fetched once, when Packages is first initialized. Later changes in whatever getString
         * reads do not reach this field.
         */
        @JvmField
        val ASSIST_PACKAGE = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_ASSIST_PACKAGE)
        @JvmField
        val NEW_WEATHER_WIDGET_CLASS_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_CLASS_NAME)
        val PRIVATE_MUSIC_PAGE_NAME = BrandComponentUtils.getString(
            BrandComponentUtils.CONSTANTS_PACKAGE_PRIVATE_MUSIC_PAGE_NAME)
        val OLD_WEATHER_WIDGET_INTENT = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OLD_WEATHER_WIDGET_INTENT)
        val OLD_WEATHER_WIDGET_CLASS_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OLD_WEATHER_WIDGET_CLASS_NAME)
        val NEW_WEATHER_WIDGET_INTENT = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_INTENT)
        val OXYGEN_WEATHER_WIDGET_CLASS_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_OXYGEN_WEATHER_WIDGET_CLASS_NAME)
        @JvmField
        val VERTICAL_WEATHER_WIDGET_CLASS_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_VERTICAL_WEATHER_WIDGET_CLASS_NAME)

        @JvmField
        val OPLUSWEATHER_WEATHER_WIDGET_CLASS_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUSWEATHER_WEATHER_WIDGET_CLASS_NAME)
        @JvmField
        val OPLUS_WEATHER_WIDGET_PACKAGE_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_WEATHER_WIDGET_PACKAGE_NAME)
        @JvmField
        val OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME = BrandComponentUtils.getString(
            BrandComponentUtils.CONSTANTS_PACKAGE_OLD_OPLUS_WEATHER_WIDGET_PACKAGE_NAME)
        @JvmField
        val OPLUS_WEATHER_WIDGET_CLASS_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_WEATHER_WIDGET_CLASS_NAME)
        @JvmField
        val OPLUS_WEATHER_WIDGET_INTERIMLUNAR_CLASS_NAME = BrandComponentUtils.getString(
            BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_WEATHER_WIDGET_INTERIMLUNAR_CLASS_NAME)

        @JvmField
        val SINAGLE_WIGGET_CLASS_NAME = BrandComponentUtils.getString(
            BrandComponentUtils.CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_SINGLE_CLASS_NAME)
        @JvmField
        val MULTI_WIGGET_CLASS_NAME = BrandComponentUtils.getString(
            BrandComponentUtils.CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_MULTI_CLASS_NAME)
        @JvmField
        val OXYGEN_WIGGET_CLASS_NAME = BrandComponentUtils.getString(
            BrandComponentUtils.CONSTANTS_PACKAGE_NEW_WEATHER_WIDGET_OXYGEN_CLASS_NAME)

        @JvmField
        val OPLUS_OSHARE_PACKAGE_NAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_OSHARE_PACKAGE_NAME)
        /**
         * This must stay declared above OPLUS_CAMERA_PACKAGE_NAME, because object properties
         * initialize in textual order. If it moved below, the check there would see null,
         * TextUtils.isEmpty would return true, and the system property would always be used.
         */
        val OPLUS_CAMERA_PACKAGE_NAME_DEFAULT = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_CAMERA_PACKAGE_NAME)
        // Falls back to the system property when no brand default is configured
        @JvmField
        val OPLUS_CAMERA_PACKAGE_NAME = if (TextUtils.isEmpty(OPLUS_CAMERA_PACKAGE_NAME_DEFAULT))
                /**
                 * SystemProperties.get returns null when the key is not set, so
                 * OPLUS_CAMERA_PACKAGE_NAME can be null when the brand default is empty and the
                 * property is absent.
                 */
                SystemProperties.get("ro.oplus.system.camera.name", null)
            else OPLUS_CAMERA_PACKAGE_NAME_DEFAULT



        @JvmField
        val OPLUS_BACKUPRESTORE_PACKAGENAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_BACKUPRESTORE_PACKAGENAME)
        @JvmField
        val OPLUS_SYSTEMCLONE_PACKAGENAME = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_OPLUS_SYSTEMCLONE_PACKAGENAME)
        /**
         * This val and the three OPWIDGET class names after it use keys without the
         * CONSTANTS_PACKAGE_ prefix. Each is still its own getString call made at initialization.
         */
        @JvmField
        val DOMESTIC_SALES_OPWIDGET_PACKAGENAME = BrandComponentUtils.getString(
                BrandComponentUtils.DOMESTIC_SALES_OPWIDGET_PACKAGE_NAME)
        @JvmField
        val OPLUS_OPWIDGET_CLOCK_WIDGET_CLASSNAME = BrandComponentUtils.getString(
                BrandComponentUtils.OPLUS_OPWIDGET_CLOCK_WIDGET_CLASS_NAME)
        @JvmField
        val OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASSNAME = BrandComponentUtils.getString(
                        BrandComponentUtils.OPLUS_OPWIDGET_WEATHER_CLOCK_WIDGET_CLASS_NAME)
        @JvmField
        val OPLUS_OPWIDGET_WEATHER_WIDGET_CLASSNAME = BrandComponentUtils.getString(
            BrandComponentUtils.OPLUS_OPWIDGET_WEATHER_WIDGET_CLASS_NAME)
        @JvmField
        val LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP = BrandComponentUtils.getString(
                BrandComponentUtils.LAYOUTRESTOREHELPER_WIDGET_CLASSNAME_OP)

        /** clock包名 */
        @JvmField
        val PACKAGE_CLOCK = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_CLOCK_PACKAGE_NAME)
        @JvmField
        val PACKAGE_WEATHER = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_WEATHER_PACKAGE_NAME)

        @JvmField
        val PACKAGE_GALLERY = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_GALLERY_PACKAGE_NAME)

        @JvmField
        val CONSTANTS_PACKAGE_GAME_CENTER = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_GAME_CENTER)

        /**
         * The key passed here is PACKAGE_GLOBAL_SEARCH, and the next one is
         * PACKAGE_QUICK_SEARCH_BOX, so property names and key names do not always line up.
         */
        @JvmField
        val CONSTANTS_PACKAGE_GLOBAL_SEARCH = BrandComponentUtils.getString(
                BrandComponentUtils.PACKAGE_GLOBAL_SEARCH)

        @JvmField
        val CONSTANTS_PACKAGE_QUICK_SEARCH = BrandComponentUtils.getString(
                BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX)

        @JvmField
        val CONSTANTS_PACKAGE_GAMES_HELP = BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_GAMES_HELP)

        /**
         * Holds the same string as NON_ONE_PLUS_EXPORT_CLOCK_PACKAGE further down.
         */
        const val PACKAGE_OS_ALARMCLOCK = "com.coloros.alarmclock"

        const val PACKAGE_OS_NOTE = "com.coloros.note"

        const val PACKAGE_OS_SHORTCUTS = "com.coloros.shortcuts"

        const val PACKAGE_ONEPLUS_BRICKMOD = "com.oneplus.brickmod"

        const val PACKAGE_ONEPLUS_BBS = "com.oneplus.bbs"
        const val PACKAGE_OPPO_COMMUNITY = "com.oppo.community"

        const val PACKAGE_OPPO_STORE = "com.oppo.store"


        /**
         * PACKAGE_BROWSER, PACKAGE_COS_BROWSER and PACKAGE_ANDROID_BROWSER are three distinct
         * package names, so matching one does not match the others.
         */
        const val PACKAGE_BROWSER = "com.heytap.browser"

        const val PACKAGE_EXPORT_CALENDAR = "com.google.android.calendar"

        const val PACKAGE_COS_GAMES = "com.coloros.gamespaceui"

        const val PACKAGE_OPLUS_GAMES = "com.oplus.games"

        const val PACKAGE_OPLUS_IRAPP = "com.oplus.consumerIRApp"

        const val PACKAGE_OPLUS_TIPS = "com.oplus.tips"

        const val PACKAGE_NEARME_GAMECENTER = "com.nearme.gamecenter"


        const val PACKAGE_NEARME_THEME_SPACE = "com.nearme.themespace"
        const val PACKAGE_THEME_STORE = "com.heytap.themestore"

        const val PACKAGE_NEARME_THEME_STORE = "com.nearme.themestore"

        const val PACKAGE_COS_BROWSER = "com.coloros.browser"

        const val PACKAGE_ANDROID_BROWSER = "com.android.browser"

        /**
         * A fixed literal, whereas OPLUS_CAMERA_PACKAGE_NAME above is resolved at runtime and need
         * not equal it.
         */
        const val PACKAGE_CAMERA = "com.oplus.camera"

        const val PACKAGE_ANDROID_INCALLUI = "com.android.incallui"

        const val PACKAGE_CONTACTS = "com.android.contacts"

        const val PACKAGE_ANDROID_MMS = "com.android.mms"

        const val PACKAGE_SETTINGS = "com.android.settings"

        const val PACKAGE_WALLET = "com.finshell.wallet"

        const val PACKAGE_ANDROID_EMAIL = "com.android.email"

         const val PACKAGE_APP_MARKET = "com.heytap.market"

        const val PACKAGE_HEYTAP_MUSIC = "com.heytap.music"

        const val PACKAGE_HEYTAP_VIP = "com.heytap.vip"

        const val PACKAGE_HEYTAP_YOLI = "com.heytap.yoli"

        /**
         * From here through PACKAGE_TRUECALLER the entries are literal package names. Android
         * package names are exact and case-sensitive, so PACKAGE_AMAZON and PACKAGE_AMAZON_IN name
         * two separate packages.
         */
        const val PACKAGE_GOOGLE_SEARCH = "com.google.android.googlequicksearchbox"

        const val PACKAGE_GOOGLE_PLAY_STORE = "com.android.vending"

        const val PACKAGE_GOOGLE_CHROME = "com.android.chrome"

        const val PACKAGE_YOUTUBE = "com.google.android.youtube"

        const val PACKAGE_FACEBOOK = "com.facebook.katana"

        const val PACKAGE_TWITTER = "com.twitter.android"

        const val PACKAGE_WHATSAPP = "com.whatsapp"

        const val PACKAGE_SNAPCHAT = "com.snapchat.android"

        const val PACKAGE_TIKTOK_MUSIC = "com.zhiliaoapp.musically"

        const val PACKAGE_TIKTOK_TRILL = "com.ss.android.ugc.trill"

        const val PACKAGE_SNACK_VIDEO = "com.kwai.bulldog"

        const val PACKAGE_KWAIME = "com.kwai.kuaishou.video.live"

        const val PACKAGE_JOSH = "com.eterno.shortvideos"

        /**
         * PACKAGE_DAILY_HUNT is a prefix of PACKAGE_JOSH, so a startsWith test against it would
         * also match PACKAGE_JOSH, while an equality test would not.
         */
        const val PACKAGE_DAILY_HUNT = "com.eterno"

        const val PACKAGE_HELO = "world.social.group.video.share"

        const val PACKAGE_HEYTAP_READER = "com.heytap.reader"

        const val PACKAGE_AMAZON = "com.amazon.mShop.android.shopping"

        const val PACKAGE_AMAZON_IN = "in.amazon.mShop.android.shopping"

        /**
         * There is one constant per regional package. The six PACKAGE_SHOPEE_ names differ only in
         * their last segment, and each one must be listed on its own.
         */
        const val PACKAGE_SHOPEE_VN = "com.shopee.vn"

        const val PACKAGE_SHOPEE_SG = "com.shopee.sg"

        const val PACKAGE_SHOPEE_MY = "com.shopee.my"

        const val PACKAGE_SHOPEE_ID = "com.shopee.id"

        const val PACKAGE_SHOPEE_TH = "com.shopee.th"

        const val PACKAGE_SHOPEE_PH = "com.shopee.ph"

        const val PACKAGE_LAZADA = "com.lazada.android"

        const val PACKAGE_LORDS_MOBILE = "com.igg.android.lordsmobile"

        const val PACKAGE_HEYTAP_HEALTH = "com.heytap.health"

        const val PACKAGE_SPOTIFY = "com.spotify.music"

        const val PACKAGE_TRUECALLER = "com.truecaller"

        const val BREENO_PKG_NAME = "com.heytap.speechassist"

        const val SHELF_PKG_NAME = "com.coloros.assistantscreen"

        /**
         * PACKAGE_REPLACED, CALL_PKG, CLASS_NAME and PACKAGE_NAME are key strings, not package
         * names, even though they sit in Packages.
         */
        const val PACKAGE_REPLACED = "packageReplaced"

        /**
         * This and NON_ONE_PLUS_EXPORT_CLOCK_PACKAGE are different literals, and only the second
         * equals PACKAGE_OS_ALARMCLOCK.
         */
        const val ONE_PLUS_EXPORT_CLOCK_PACKAGE = "com.oneplus.deskclock"

        const val NON_ONE_PLUS_EXPORT_CLOCK_PACKAGE = "com.coloros.alarmclock"

        const val STK_PACKAGE_NAME = "com.android.stk"

         const val CALL_PKG = "CALL_PKG"

          const val CLASS_NAME = "className"

        const val PACKAGE_NAME = "packageName"

        /**
         * Unlike its const neighbours, this value comes from getString at initialization, so it is
         * not inlined and Java reads it as a static field.
         */
        @JvmField
        val KEY_EXPORT_GLOBAL_SEARCH = BrandComponentUtils.getString(
                BrandComponentUtils.KEY_EXPORT_GLOBAL_SEARCH)

          /**
           * The entries from here down mix full action strings such as ACTION and
           * ACTION_START_HOME with short keys such as the GLOBAL_SEARCH_ values and a method name
           * in GET_PULL_DEFAULT_ENTRANCE.
           */
          const val ACTION = "com.oplus.quickstep.locksetting.ui.BREENOCLEAN"

        const val              ACTION_START_HOME = "com.android.launcher.action.START_HOME"

        const val GLOBAL_SEARCH_NEED_TO_HIDE = "HIDDEN_TIP_REQUIRED"

        const val GLOBAL_SEARCH_NEED_TO_HIDE_CLICK_ICON = "HIDDEN_TIP_REQUIRED_CLICK_ICON"

        const val GLOBAL_SEARCH_AUTHORIZE = "authorize"

        const val GET_PULL_DEFAULT_ENTRANCE = "getPullDefaultEntrance"

        /**
         * ACTION_GOTORECENT and ACTION_CLEAN share a prefix but are distinct strings, and neither
         * matches ACTION above.
         */
        const val ACTION_GOTORECENT = "com.action.GAENTER"

        const val ACTION_CLEAN = "com.action.GABREENOCLEAN"

        const val UPDATE_SUPER_POWER_SATELLITE_BADGE = "updateSuperPowerSaveSelectAppActivitySatelliteBadge"

    }

    /**
     * Permission name strings. Being const, they are inlined at each place that uses them.
     */
    object Permissions {
        const val OPLUS_COMPONENT_SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE"
        const val OPLUS_PERMISSION_SAFE_APP_MANAGER = "com.oplus.permission.safe.APP_MANAGER"
    }

    /**
     * 添加快捷方式动画的contants
     */

    const val NEW_SHORTCUT_STAGGER_DELAY = 85
    /**
     * A plain Int, like NEW_SHORTCUT_STAGGER_DELAY above. The type carries no unit, so any
     * conversion is left to the caller.
     */
    const val NEW_SHORTCUT_BOUNCE_DURATION = 450

    // 调试开关 debug
     const val S_DEBUG = true

    /**
     * Authority for the launcher's file provider. A content URI with this authority resolves only
     * to a provider registered under exactly this string.
     */
    const val AUTHORITIES_LAUNCHER_FILEPROVIDER = "com.android.launcher.file_provider"

    /**
     * A Float constant, so multiplying an Int by it yields a Float: for example 20 × 1.1f gives
     * 22.0f, which the caller must convert back if it needs an Int.
     */
    const val RADIUS_WEIGHT = 1.1f


    /**
     * A second authority alongside AUTHORITIES_LAUNCHER_FILEPROVIDER. The two strings differ, so a
     * URI built with one never reaches the provider registered under the other.
     */
    const val AUTHORITIES_LAUNCHER_OPULSFILEPROVIDER =
            "com.android.launcher.oplus_file_provider"
}
