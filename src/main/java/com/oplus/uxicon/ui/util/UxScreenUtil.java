/*
 * Static helpers that classify the device (tablet, foldable, folded state, and the fold variant
 * tested by isDragonFly), read the real display size, and hold the min, max and default IconDimens
 * for the current icon style. The answers for tablet, fold and isDragonFly are computed once and
 * cached in int fields, where -1 means "not yet known". initUxScreenInfoFromBuilder and the
 * two-argument initUxScreenInfo decide whether to refresh the three s*IconSizeInCurrentStyle
 * fields. Those fields stay null until one of these methods runs, and each refresh loads either
 * the third-theme sizes or the regular ones.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;
import android.graphics.Point;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;
import com.oplus.os.OplusBuild;
import com.oplus.uxicon.helper.IconDimens;
import com.oplus.uxicon.helper.UXIconConfigUtils;
import com.oplus.wrapper.app.ActivityThread;

public class UxScreenUtil {

    private static final int SYSTEM_FOLDING_MODE_CLOSE = 0;
    private static final String SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode";
    private static final int SYSTEM_FOLDING_MODE_OPEN = 1;
    private static final String FEATURE_TABLET = "oplus.hardware.type.tablet";
    private static final String FEATURE_FOLD = "oplus.hardware.type.fold";
    private static final String FOLD_CONFIG_KEY = "config_lidControlsDisplayFold";
    private static final String FEATURE_FOLD_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled";
    private static final String FEATURE_SHIELDED_FOLLOWS_SYSTEM_COLOR = "oplus.software.shielded.follows.system.color";
    private static final int FOLDER_DENSITY_THRESHOLD = 450;

    /**
     * Tri-state cache: -1 means not computed, 0 means false, 1 means true. isPadDevices,
     * isFoldScreen and isDragonFly each fill theirs on first call.
     */
    private static int sPadScreen = -1;
    private static int sFoldScreen = -1;
    private static int sDragonFly = -1;
    /**
     * Folded state recorded at the last icon-size refresh. It is compared with the live state to
     * decide whether another refresh is needed.
     */
    public static boolean sIsFoldSmallScreen = false;
    /**
     * Null until the first refresh, which is how the init methods know nothing is loaded yet.
     * After that it records whether third-theme sizes were chosen.
     */
    private static Boolean mIsThirdTheme = null;

    public static IconDimens sDefaultIconSizeInCurrentStyle;
    public static IconDimens sMinIconSizeInCurrentStyle;
    public static IconDimens sMaxIconSizeInCurrentStyle;

    /**
     * Gives the same getWithPx value as getMaxIconSize.
     */
    public static int getDefaultIconSize(Resources resources) {
        return getMaxIconSize(resources);
    }

    public static int getMaxIconSize(Resources resources) {
        return UXIconConfigUtils.getMMaxIconSize().getWithPx();
    }

    /**
     * Returns (0,0) when the context, window service or default display is missing. Otherwise it
     * returns the real size of the default display, including system decorations.
     */
    public static Point getScreenSize(Context context) {
        Point outSize = new Point();

        if (context == null)
            return outSize;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                display.getRealSize(outSize);
            }
        }
        return outSize;
    }

    /**
     * Sets the three size fields first and writes sIsFoldSmallScreen and mIsThirdTheme last, since
     * those two are the markers that stop later refreshes.
     */
    private static void initUxScreenInfo(boolean isThirdTheme) {
        final boolean isFoldSmallScreen = isFoldSmallScreen();
        if (isThirdTheme) {
            sMinIconSizeInCurrentStyle = UXIconConfigUtils.getMThirdThemeMinIconSize();
            sMaxIconSizeInCurrentStyle = UXIconConfigUtils.getMThirdThemeMaxIconSize();
            sDefaultIconSizeInCurrentStyle = UXIconConfigUtils.getMThirdThemeDefaultIconSize();
        } else {
            sMinIconSizeInCurrentStyle = UXIconConfigUtils.getMMinIconSize();
            sMaxIconSizeInCurrentStyle = UXIconConfigUtils.getMMaxIconSize();
            sDefaultIconSizeInCurrentStyle = UXIconConfigUtils.getMDefaultIconSize();
        }
        sIsFoldSmallScreen = isFoldSmallScreen;
        mIsThirdTheme = isThirdTheme;
    }

    public static void initUxScreenInfoFromBuilder(boolean force) {
        final boolean isFoldSmallScreen = isFoldSmallScreen();
        // Returns early unless the refresh is forced, the folded state has changed, or no refresh
        // has happened yet. For example, after unfolding, isFoldSmallScreen turns false while
        // sIsFoldSmallScreen is still true, so the sizes are reloaded.
        if (!force && isFoldSmallScreen == sIsFoldSmallScreen && mIsThirdTheme != null)
            return;
        // Third-theme sizes are chosen exactly when supportUxIcon reports false.
        initUxScreenInfo(!supportUxIcon());
    }

    public static boolean isDragonFly() {
        if (sDragonFly != -1) {
            return sDragonFly == 1;
        }
        // True only when the device has both the fold feature and the fold-remap-display-disabled
        // feature.
        sDragonFly = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD)
                && OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED) ? 1 : 0;
        return sDragonFly == 1;
    }

    /**
     * Foldables without the remap-disabled feature. The result is not cached, so each call queries
     * the feature manager.
     */
    public static boolean isFoldDevicesExcludeDragon() {
        return OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD)
                && !OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD_REMAP_DISPLAY_DISABLED);
    }

    /**
     * 判断是否为折叠屏设备，结果会被缓存
     *
     * @param resources
     * @return boolean
     */
    public static boolean isFoldScreen(Resources resources) {
        // The first Resources passed in decides the cached answer for the rest of the process.
        if (sFoldScreen != -1) {
            return sFoldScreen == 1;
        }
        int identifier = resources.getIdentifier(FOLD_CONFIG_KEY, "bool", "android");
        // When the framework lid-fold bool is missing or false, tablets count as not foldable and
        // other devices fall back to the fold hardware feature. A true bool means foldable with no
        // further checks.
        if (identifier <= 0 || !resources.getBoolean(identifier)) {
            sFoldScreen = isPadDevices() ? 0 : (OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_FOLD) ? 1 : 0);
        } else {
            sFoldScreen = 1;
        }
        return sFoldScreen == 1;
    }

    /**
     * 判断折叠屏当前是否处于合起（小屏）状态
     *
     * @return boolean
     */
    public static boolean isFoldSmallScreen() {
        // Uses the current application's context, so callers need no Context of their own.
        Context context = ActivityThread.currentApplication();
        final boolean isFoldScreen = UxScreenUtil.isFoldScreen(context.getResources());
        if (!isFoldScreen) {
            return false;
        }
        // A missing setting reads as -1, which counts as not folded. Only 0, the value of
        // SYSTEM_FOLDING_MODE_CLOSE, means the small screen is active.
        final int mode = Settings.Global.getInt(context.getContentResolver(), SYSTEM_FOLDING_MODE_KEYS, -1);
        return mode == 0;
    }

    public static boolean isLandscape(Context context) {
        Point screenSize = getScreenSize(context);
        // A square or empty size gives false.
        return screenSize.x > screenSize.y;
    }

    /**
     * 判断是否为平板设备，结果会被缓存
     *
     * @return boolean
     */
    public static Boolean isPadDevices() {
        if (sPadScreen != -1) {
            return sPadScreen == 1;
        }
        sPadScreen = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_TABLET) ? 1 : 0;
        return sPadScreen == 1;
    }

    /**
     * 判断是否支持 shielded follows system color 特性
     *
     * @param context context
     */
    public static boolean isShieldedFollowsSystemColor(Context context) {
        return AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(), FEATURE_SHIELDED_FOLLOWS_SYSTEM_COLOR);
    }

    public static boolean isSupport13_2() {
        return OplusBuild.getOplusOSVERSION() >= 29;
    }

    public static boolean supportUxIcon() {
        try {
            Configuration configuration = ConfigHolder.getConfiguration();
            OplusBaseConfiguration oplusBaseConfiguration = typeCasting(OplusBaseConfiguration.class, configuration);
            // If the configuration is not an OplusBaseConfiguration, or it has no extra
            // configuration, the method falls through to return true.
            if (oplusBaseConfiguration != null && oplusBaseConfiguration.getOplusExtraConfiguration() != null) {
                long themeFlag = oplusBaseConfiguration.getOplusExtraConfiguration().mThemeChangedFlags;
                // 主题标志位 0x10 未置位时支持 UX 图标
                boolean isSupportUx = (themeFlag & 0x10L) == 0;
                Log.d("supportUxIcon", "themeflag " + themeFlag + " is supportUxIcon : " + isSupportUx);
                return isSupportUx;
            }
        } catch (Exception e) {
            Log.d("supportUxIcon", "supportUxIcon failed." + "Fail message is " + e.getMessage());
        }
        // Fallback when no flags could be read or an exception occurred: UX icons count as
        // supported.
        return true;
    }

    private static <T> T typeCasting(Class<T> cls, Object obj) {
        // A null obj fails isInstance, so it also yields null instead of throwing a
        // ClassCastException.
        if (cls == null || !cls.isInstance(obj)) {
            return null;
        }
        return cls.cast(obj);
    }

    public static void initUxScreenInfo(boolean noFileStyle, boolean force) {
        final boolean isFoldSmallScreen = isFoldSmallScreen();
        // Like initUxScreenInfoFromBuilder, except the caller supplies the style and a change of
        // style also forces a refresh. For example, if third-theme sizes are cached and
        // noFileStyle is false, the regular sizes are reloaded.
        if (!force && isFoldSmallScreen == sIsFoldSmallScreen && mIsThirdTheme != null && mIsThirdTheme == noFileStyle)
            return;
        initUxScreenInfo(noFileStyle);
    }
}
