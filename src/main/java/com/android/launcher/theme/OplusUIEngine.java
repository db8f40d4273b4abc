/*
 * Holds process-wide launcher theme state and six cached icon-engine controllers, each built
 * lazily as an AppsIconsManager on the first call to its create method with a non-null context.
 * clearAllAppsIconsCtrls empties and drops every controller so the next create call builds a fresh
 * one. Theme detection reads a per-user system property when the theme version is above 802, and
 * otherwise checks whether theme zip files exist. The result is cached in sDefaultThemeFlag until
 * initTheme resets it. initTheme also loads the text color that the color helpers combine with
 * alpha.
 */
package com.android.launcher.theme;

import android.content.Context;
import android.os.Debug;
import android.os.OplusBaseEnvironment;
import android.os.SystemProperties;
import android.os.UserHandle;

import com.android.launcher3.R;
import com.android.launcher3.card.LauncherCardBadgeManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.fancyicon.AppsIconsManager;
import com.oplus.iconctrl.IAppsIconsEngineCtrl;
import com.oplus.theme.OplusThirdPartUtil;
import com.oplus.uxicon.helper.IconConfig;

import java.io.File;
import java.util.Set;

public class OplusUIEngine {

    /**
     * Bit 4 of the theme flag property; isDefaultTheme treats the theme as default when this bit
     * is clear.
     */
    public static final long ICON_FLAG_MASK = 16;

    private static final boolean DEBUG_ENABLE = LogUtils.isLoggableDebug();
    private static final long CUSTOM_THEME_FLAG = 256;
    private static final String DATA_THEME_ICONS_ZIP_PATH = "/data/theme/icons";
    private static final String DATA_THEME_LAUNCHER_ZIP_PATH =
                            "/data/theme/"+ OplusThirdPartUtil.ZIPLAUNCHER;
    private static final String CUSTOM_THEME_PATH = OplusBaseEnvironment.getMyCompanyDirectory()
                                   .getAbsolutePath() + "/media/theme/";
    private static final String PATH_FANCY_ICON_SUBFOLDER = "fancy_icons/";
    private static final int DEFAULT_THEME_COLOR_WHITE = 0xFFFFFF;
    /**
     * Guards creating and clearing the controllers so a clear cannot interleave with a lazy
     * creation that holds the lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Compared with ro.oplus.theme.version; only a strictly greater version selects the
     * property-based detection path.
     */
    private static final int GOOGLE_SECURITY_PATCH_VERSION_CODE = 802;

    private static final String SYSTEM_PROPERTIES_THEMEFLAG = "persist.sys.themeflag";

    public static final long THEME_FLAG_MASK = 1L;

    private static final Set<String> SPECIAL_PACKAGE_SET = Set.of(
                                                    "com.coloros.alarmclock",
                                                    "com.oneplus.deskclock",
                                                    "com.coloros.calendar",
                                                    "com.oplus.calendar");

    private static final String TAG = "OplusUIEngine";
    /**
     * Raw value of the theme flag property; 0 means not yet read, so a property that really holds
     * 0 is read again on each isDefaultThemeResource call.
     */
    private static long sThemeFlag = 0;
    /**
     * Three states: 0 means not yet computed, 1 means default theme, -1 means custom theme.
     */
    private static int sDefaultThemeFlag = 0;
    private static int sThemeTextColor = DEFAULT_THEME_COLOR_WHITE;

    private static IAppsIconsEngineCtrl sAppsIconsCtrlFLV = null;
    private static IAppsIconsEngineCtrl sAppsIconsCtrl = null;
    private static IAppsIconsEngineCtrl sAppsIconsCtrlMorph = null;
    private static IAppsIconsEngineCtrl sAppsIconsCtrlTaskBar = null;
    private static IAppsIconsEngineCtrl sAppsIconsCtrlRecent = null;
    private static IAppsIconsEngineCtrl sAppsIconsCtrlTaskBarFolderIcon = null;

    /**
     * Each controller has clearAllIcon called and is then set to null, so the matching create
     * method rebuilds it on its next call.
     */
    public static void clearAllAppsIconsCtrls() {
        LogUtils.i(TAG, "clearAllAppsIconsCtrls : " + Debug.getCallers(10));
        synchronized (LOCK) {
            if (sAppsIconsCtrl != null) {
                sAppsIconsCtrl.clearAllIcon();
                sAppsIconsCtrl = null;
            }
            if (sAppsIconsCtrlMorph != null) {
                sAppsIconsCtrlMorph.clearAllIcon();
                sAppsIconsCtrlMorph = null;
            }
            if (sAppsIconsCtrlFLV != null) {
                sAppsIconsCtrlFLV.clearAllIcon();
                sAppsIconsCtrlFLV = null;
            }
            if (sAppsIconsCtrlTaskBar != null) {
                sAppsIconsCtrlTaskBar.clearAllIcon();
                sAppsIconsCtrlTaskBar = null;
            }
            if (sAppsIconsCtrlTaskBarFolderIcon != null) {
                sAppsIconsCtrlTaskBarFolderIcon.clearAllIcon();
                sAppsIconsCtrlTaskBarFolderIcon = null;
            }
            if (sAppsIconsCtrlRecent != null) {
                sAppsIconsCtrlRecent.clearAllIcon();
                sAppsIconsCtrlRecent = null;
            }
        }
    }

    /**
     * A null context returns null without touching the cache; after the first creation, later
     * contexts are ignored and the cached instance is returned.
     */
    public static IAppsIconsEngineCtrl createAppsIconsCtrl(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (LOCK) {
            if (sAppsIconsCtrl == null) {
                LogUtils.i(TAG, "createAppsIconsCtrl caller: " + Debug.getCallers(10));
                sAppsIconsCtrl = new AppsIconsManager(context, false);
            }
        }
        return sAppsIconsCtrl;
    }

    public static IAppsIconsEngineCtrl createAppsIconsCtrlFLV(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (LOCK) {
            if (sAppsIconsCtrlFLV == null) {
                LogUtils.i(TAG, "createAppsIconsCtrlFLV caller: " + Debug.getCallers(10));
                sAppsIconsCtrlFLV = new AppsIconsManager(context, false);
            }
        }
        return sAppsIconsCtrlFLV;
    }

    public static IAppsIconsEngineCtrl createAppsIconsCtrlForRecent(Context context) {
        if (context == null) {
            return null;
        }
        // Unlike the locked create methods, the check and assignment here run without LOCK.
        if (sAppsIconsCtrlRecent == null) {
            LogUtils.i(TAG, "createAppsIconsCtrlForRecent caller: " + Debug.getCallers(10));
            sAppsIconsCtrlRecent = new AppsIconsManager(context, false);
        }
        return sAppsIconsCtrlRecent;
    }

    public static IAppsIconsEngineCtrl createAppsIconsCtrlForTaskBar(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (LOCK) {
            if (sAppsIconsCtrlTaskBar == null) {
                LogUtils.i(TAG, "createAppsIconsCtrlForTaskBar caller: " + Debug.getCallers(10));
                sAppsIconsCtrlTaskBar = new AppsIconsManager(context, false);
            }
        }
        return sAppsIconsCtrlTaskBar;
    }

    public static IAppsIconsEngineCtrl createAppsIconsCtrlForTaskBarFolderIcon(Context context) {
        if (context == null) {
            return null;
        }
        // Also checked and assigned without LOCK.
        if (sAppsIconsCtrlTaskBarFolderIcon == null) {
            LogUtils.i(TAG, "createAppsIconsCtrlForTaskBarFolderIcon caller: " + Debug.getCallers(10));
            sAppsIconsCtrlTaskBarFolderIcon = new AppsIconsManager(context, false);
        }
        return sAppsIconsCtrlTaskBarFolderIcon;
    }

    public static IAppsIconsEngineCtrl createAppsIconsCtrlMorph(Context context) {
        if (context == null) {
            return null;
        }
        synchronized (LOCK) {
            if (sAppsIconsCtrlMorph == null) {
                LogUtils.i(TAG, "createAppsIconsCtrlMorph caller: " + Debug.getCallers(10));
                sAppsIconsCtrlMorph = new AppsIconsManager(context, false);
            }
        }
        return sAppsIconsCtrlMorph;
    }

    public static int getDefaultThemeColorWhite() {
        return DEFAULT_THEME_COLOR_WHITE;
    }

    public static int getThemeTextColor() {
        return sThemeTextColor;
    }

    /**
     * Alpha is expected in 0..1; for example, 0.5 gives 127 (0x7F), so white becomes 0x7FFFFFFF.
     * Values above 1 keep only their low 8 bits after the shift: 2.0 gives 510, which ends up as
     * 0xFE in the alpha byte.
     */
    public static int getThemeTextColorWithAlpha(float alpha) {
        int color = getThemeTextColor();
        int alphaValue = (int) (255f * alpha);
        return (alphaValue << 24) | (color & 0x00ffffff);
    }

    public static void initTheme(Context context) {
        LogUtils.i(TAG, "initTheme : " + Debug.getCallers(10));
        // Resetting to 0 forces isDefaultTheme to recompute instead of returning the cached
        // answer; the reset is also forwarded to LauncherCardBadgeManager.
        setDefaultThemeFlag(0);
        isDefaultTheme();
        sThemeTextColor = context.getResources().getColor(
                R.color.oplus_launcher_mainmenu_default_text_color);
    }

    /**
     * Computes the answer once and caches it in sDefaultThemeFlag; later calls return the cached
     * value until initTheme resets it.
     */
    public static boolean isDefaultTheme() {
        if (sDefaultThemeFlag == 0) {
            if (isThemeOSVersionAbove802()) {
                int userId = UserHandle.myUserId();
                // User 0 reads the bare property, while a secondary user gets a suffixed key; for
                // example, user 10 reads persist.sys.themeflag.10.
                String key = userId > 0 ? String.format(java.util.Locale.US,
                        SYSTEM_PROPERTIES_THEMEFLAG + ".%d", userId)
                        : SYSTEM_PROPERTIES_THEMEFLAG;
                sThemeFlag = SystemProperties.getLong(key, 0);

                LogUtils.d(TAG, "isDefaultTheme: userId = "
                        + userId + " " + "themeFlag: " + sThemeFlag);
                // For example, a flag of 0x11 masked with 16 gives 16, so the theme is marked
                // custom (-1); a flag of 0x100 masked with 16 gives 0, so it is marked default.
                if ((sThemeFlag & ICON_FLAG_MASK) == 0) { // bit4  is 0, means default theme
                    setDefaultThemeFlag(1);
                } else {
                    setDefaultThemeFlag(-1);
                }
            } else {
                // On older theme versions, the presence of either the icons zip or the launcher
                // zip marks the theme as custom.
                if (!new File(DATA_THEME_ICONS_ZIP_PATH).exists()) {
                    if (!new File(DATA_THEME_LAUNCHER_ZIP_PATH).exists()) {
                        setDefaultThemeFlag(1);
                    } else {
                        setDefaultThemeFlag(-1);
                    }
                } else {
                    setDefaultThemeFlag(-1);
                }
            }

            if (DEBUG_ENABLE) {
                LogUtils.d(TAG, "isDefaultTheme: sDefaultThemeFlag: "
                                    + sDefaultThemeFlag);
            }
        }
        return sDefaultThemeFlag > 0;
    }

    /**
     * Reports whether the current theme leaves the resource bits in resourceFlag unset. For
     * example, resourceFlag 16 against a theme flag of 256 gives 0, so the result is true.
     */
    public static boolean isDefaultThemeResource(long resourceFlag) {
        if (isThemeOSVersionAbove802()) {
            // The property is read only while the cached value is 0, so a value cached by
            // isDefaultTheme is reused here.
            if (sThemeFlag == 0) {
                int userId = UserHandle.myUserId();
                String key = userId > 0 ? String.format(java.util.Locale.US,
                        SYSTEM_PROPERTIES_THEMEFLAG + ".%d", userId)
                        : SYSTEM_PROPERTIES_THEMEFLAG;
                sThemeFlag = SystemProperties.getLong(key, 0);

                LogUtils.d(TAG, "isDefaultTheme: themeFlag: " + sThemeFlag);
            }
            if ((resourceFlag & sThemeFlag) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // The fallback ignores resourceFlag and returns true only when neither theme zip
            // exists.
            if (!new File(DATA_THEME_ICONS_ZIP_PATH).exists()) {
                if (!new File(DATA_THEME_LAUNCHER_ZIP_PATH).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isFancyIconWhenDefaultTheme(String packageName) {
        return packageName != null && SPECIAL_PACKAGE_SET.contains(packageName);
    }

    public static boolean isNightIcon() {
        IconConfig config = LauncherIconConfig.getInstance().getIconConfig();
        // A missing icon config yields false rather than an exception.
        return config != null && config.getTheme() == 7;
    }

    private static boolean isThemeOSVersionAbove802() {
        // A missing or unparsable property leaves 0, which is not above the threshold, so callers
        // fall back to the file checks.
        int sOsVersionCode = 0;
        try {
            sOsVersionCode = Integer.parseInt(SystemProperties.get(
                    "ro.oplus.theme.version", "0"));
        } catch (Exception e) {
            LogUtils.e(TAG, "getThemeOsVersion: exception: " + e);
        }
        if (DEBUG_ENABLE) {
            LogUtils.d(TAG, "getThemeOsVersion: versionCode: " + sOsVersionCode);
        }
        return sOsVersionCode > GOOGLE_SECURITY_PATCH_VERSION_CODE;
    }

    public static boolean isThemeTextColorDefault() {
        // The alpha byte is masked off, so only the RGB part is compared with white.
        return (sThemeTextColor & 0x00ffffff) == DEFAULT_THEME_COLOR_WHITE;
    }

    private static void setDefaultThemeFlag(int flag) {
        // Every state change, including the 0 reset from initTheme, is also saved through
        // LauncherCardBadgeManager.
        sDefaultThemeFlag = flag;
        LauncherCardBadgeManager.INSTANCE.saveThemeFlag(flag);
    }
}
