/*
 * Derives launcher icon sizes and scale factors from the system icon settings, the display density
 * and the device's default icon dimension. updateIconConfig fills the shared state: the parsed
 * IconConfig, the density factor, the default size in dp and px, the third-party scale, the cached
 * mask path and optional theme colors. Every getter then reads that state, so until
 * updateIconConfig runs sIconConfig is null and the scale getters fall back to 1.0. Feature
 * support and whether the default theme icon is active gate most results. Despite their prefix,
 * the s-named fields belong to each instance.
 */
package com.oplus.fancyicon;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.oplus.fancyicon.util.FeatureOption;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.ScreenUtils;
import com.oplus.fancyicon.util.Utils;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.util.IconThemedUtil;

import java.util.Arrays;

public class AppsIconConfig {

    private static final float MODE_DARK = -1.0f;
    private static final float DEF_ICON_SCALE = 1.0f;
    private static final float MATERIAL_FOREGROUND_PADDING_SCALE = 0.875f;
    private static final int CONST_TO_COLOR = 0xff;
    private static final String TAG = "AppsIconEntity";
    private float sDensity;
    private float sDefaultIconSize;
    /**
     * Public fallback in dp: getSystemSizeDp returns it when no dimension resource is found, and
     * updateIconConfig then overwrites it with that result.
     */
    public float sDefaultSizeDp = 56.0f;
    private IconConfig sIconConfig;
    /**
     * Value of IconConfig.getDarkModeIcon that enables dark icons in needDarkModeIcon.
     */
    private static final int ICON_SUPPORT_DARK = 1;
    /**
     * 第三方应用的Icon缩放系数。
     */
    private float sThemeIconScale = DEF_ICON_SCALE;
    /**
     * Set only for the default theme icon with config theme 3 and null otherwise; AppsIconsHelper
     * applies colors to a root only when this is non-null.
     */
    private int[] mThemeColors;

    /**
     * icon大小是否从设置中读取。
     */
    private boolean sFollowIconSize = true;
    /**
     * Cached mask. getIconMask returns it as soon as it is non-null, so updateIconConfig clears it
     * before fetching it again.
     */
    private Path sIconMask;

    /**
     * 获取第三方应用的Icon缩放系数。
     */
    public float getThemeIconScale() {
        return sThemeIconScale;
    }

    /**
     * 获取当前配置下的Icon大小。
     * 
     * @return 返回实际的Icon Size。
     */
    private float getIconSize() {
        if (!Utils.isDefaultThemeIcon()) {
            return sDefaultIconSize;
        }

        if (sIconConfig == null) {
            LogUtil.e(TAG, "getIconSize. sIconConfig = " + sIconConfig);
            return sDefaultIconSize;
        }
        // Scales the configured size, converted from dp to px, by sDefaultIconSize over density
        // times default dp. Right after updateIconConfig that ratio is 1: density 3 and 56 dp give
        // 168, and a configured 150 px stays 150. After updateDefaultIconSize(144) the result
        // becomes round(150 * 144 / 168) = 129.
        float iconSize = sDensity * sDefaultSizeDp;
        iconSize = Math.round(IconConfigParser.getPxFromIconConfigDp(sDensity, sIconConfig.getIconSize()) * sDefaultIconSize / iconSize);
        return iconSize;
    }

    /**
     * 系统默认Icon大小。
     */
    public void updateDefaultIconSize(float size) {
        // Overrides the px base used by getIconSize and getIconScale until the next
        // updateIconConfig recomputes it from density and dp.
        sDefaultIconSize = size;
    }

    /**
     * 更新IconConfig。
     */
    public void updateIconConfig(Context context) {
        updateIconConfig(context, sFollowIconSize);
    }

    public void updateIconConfig(Context context, boolean followIconSize) {
        if (context == null) {
            LogUtil.e(TAG, "updateIconConfig. context = " + context);
            return;
        }
        // Stored first because the one-argument overload reuses it and the later scale getters
        // branch on it.
        sFollowIconSize = followIconSize;
        sIconConfig = IconConfigParser.parserConfig(context.getResources(), Utils.getIconConfigFromSettings(context));
        // Turns the display density into a factor relative to the 160 baseline; for example, 480
        // gives 3.0.
        sDensity = Utils.getDefaultDisplayDensity(context) / 160f;
        sDefaultSizeDp = getSystemSizeDp(context);
        sDefaultIconSize = sDensity * sDefaultSizeDp;
        sThemeIconScale = IconThemedUtil.getThirdIconScale(context.getResources());
        // When icons don't follow the size setting, a third-party scale below 1 is raised to 1, so
        // shrinking only happens in follow mode.
        if (sThemeIconScale < DEF_ICON_SCALE && !sFollowIconSize) {
            sThemeIconScale = DEF_ICON_SCALE;
        }
        // Cleared first because getIconMask returns any cached path instead of building one for
        // the new configuration.
        sIconMask = null;
        sIconMask = getIconMask(context);
        // Reset before isDefaultThemeIcon is read below, so the choice of theme colors uses the
        // current flag.
        Utils.resetDefaultThemeFlag();
        if (Utils.isDefaultThemeIcon() && sIconConfig.getTheme() == 3) {
            mThemeColors = Utils.getCustomThemeColor(context);
        } else {
            mThemeColors = null;
        }
        LogUtil.d(TAG, "updateIconConfig. sDefaultIconSize = " + sDefaultIconSize
                + " , sDensity = " + sDensity
                + " , sIconConfig = " + sIconConfig
                + " , sThemeIconScale = " + sThemeIconScale
                + ", mThemeColors=" + Arrays.toString(mThemeColors));
    }

    /**
     * 获取系统Icon默认大小(dp)，从系统资源文件读取，读取失败时使用sDefaultSizeDp。
     */
    public float getSystemSizeDp(Context context) {
        float sizeDp = 0.0f;
        try {
            Resources resources = context.getResources();
            final String name;
            // Fold displays other than DragonFly take priority over tablets, and anything else
            // uses the phone dimension; all three names are looked up in the oplus package.
            if (ScreenUtils.isFoldDisplay() && !ScreenUtils.isDragonFly()) {
                name = "ux_icon_default_size_fold";
            } else if (ScreenUtils.isTabletDevices()) {
                name = "ux_icon_default_size_tablet";
            } else {
                name = "ux_icon_default_size";
            }
            int id = resources.getIdentifier(name, "dimen", "oplus");
            float sizePx = 0.0f;
            if (id > 0) {
                sizePx = resources.getDimensionPixelSize(id);
            }
            // Converts px back to dp with this context's density; for example, 168 px at density 3
            // gives 56 dp.
            if (sizePx > 0) {
                float dpi = resources.getDisplayMetrics().density;
                sizeDp = sizePx / dpi;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getSystemIconSize, e = " + e.toString());
        }

        // A missing resource, a zero size or any exception leaves 0, so the current sDefaultSizeDp
        // is returned instead (56 before any update).
        if (sizeDp == 0.0f) {
            sizeDp = sDefaultSizeDp;
        }
        return sizeDp;
    }

    /**
     * Null until updateIconConfig has run.
     */
    public IconConfig getsIconConfig() {
        return sIconConfig;
    }

    /**
     * 对于当前计算的数据，获取ForegroundScale系数。
     */
    public float getForegroundScale() {
        if (!needScaleIconContent()) {
            return DEF_ICON_SCALE;
        }

        if (!Utils.isDefaultThemeIcon()) {
            return DEF_ICON_SCALE;
        }

        if (sIconConfig == null) {
            LogUtil.e(TAG, "getForegroundSize. sIconConfig = " + sIconConfig);
            return DEF_ICON_SCALE;
        }

        float foregroundScale = DEF_ICON_SCALE;
        // The foreground size is used only in follow mode, as its px value over density times
        // default dp; for example, 147 px / 168 px = 0.875. Otherwise the scale stays 1.
        float contentSize = sDensity * sDefaultSizeDp;
        if (sFollowIconSize) {
            float foregroundSize = IconConfigParser.getPxFromIconConfigDp(sDensity, sIconConfig.getForegroundSize());
            foregroundScale = foregroundSize / contentSize;
        }
        return foregroundScale;
    }

    /**
     * 获取Icon内容缩放系数。
     */
    public float getIconContentScale() {
        // Same as getIconScale, but forced to 1 whenever needScaleIconContent says the content
        // keeps its original paths.
        if (!needScaleIconContent()) {
            return DEF_ICON_SCALE;
        }
        return getIconScale();
    }

    /**
     * 获取IconScale系数。
     */
    public float getIconScale() {
        if (sIconConfig == null) {
            LogUtil.e(TAG, "getIconScale. sIconConfig = " + sIconConfig);
            return DEF_ICON_SCALE;
        }

        float iconScale = DEF_ICON_SCALE;
        // Outside follow mode, theme 1 enlarges by 48/42 (about 1.143) and other themes keep 1. In
        // follow mode the ratio of getIconSize to the px base is used; for example, 150 / 168 ≈
        // 0.893.
        if (!sFollowIconSize) {
            iconScale = ((sIconConfig.getTheme() == 1) ? (48f / 42f) : DEF_ICON_SCALE);
        } else {
            iconScale = getIconSize() / sDefaultIconSize;
        }
        return iconScale;
    }

    public boolean needDarkModeIcon(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "needDarkModeIcon, context is null");
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            LogUtil.e(TAG, "needDarkModeIcon, configuration is null");
            return false;
        }

        if (sIconConfig == null) {
            LogUtil.e(TAG, "needDarkModeIcon, sIconConfig = " + sIconConfig);
            return false;
        }

        boolean isModeNight = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
        boolean isEnableIconDark;
        // Build levels whose base plus preview level exceeds 29 may show dark icons if the config
        // enables them; older builds never do.
        if (Build.VERSION.SDK_INT + Build.VERSION.PREVIEW_SDK_INT > 29) {
            isEnableIconDark = (sIconConfig.getDarkModeIcon() == ICON_SUPPORT_DARK);
        } else {
            isEnableIconDark = false;
        }
        // True only when the UI is in night mode and the config value equals ICON_SUPPORT_DARK.
        return isModeNight && isEnableIconDark;
    }

    public Path getIconMask(Context context) {
        if (sIconMask != null) {
            return sIconMask;
        }

        if (context == null) {
            LogUtil.e(TAG, "getIconMask. context is null.");
            return null;
        }

        // Runs a black ColorDrawable through the UX icon conversion. A result that is not adaptive
        // yields null here, because the cache was empty on entry.
        Drawable uxIconDrawable = Utils.getUxIconDrawable(context, new ColorDrawable(Color.BLACK));
        if (uxIconDrawable == null) {
            LogUtil.e(TAG, "getIconMask. uxIconDrawable is null.");
            return null;
        }

        // 仅AdaptiveIconDrawable可获取IconMask。
        if (uxIconDrawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) uxIconDrawable;
            sIconMask = adaptiveIconDrawable.getIconMask();
        }
        return sIconMask;
    }

    public boolean needClipMask() {
        // Clipping applies only when the icon-style feature is supported and the default theme
        // icon is active.
        if (!FeatureOption.isSupportIconsStyle()) {
            return false;
        }

        if (!Utils.isDefaultThemeIcon()) {
            return false;
        }
        return true;
    }

    /**
     * 对于当前系统中的主题和Icon关系，需要对IconContent中的Path进行缩小和改造，有几种模式进行统一处理。
     * return : true:需要对Icon相关的Path进行缩小和改造。false：直接使用原始的Path路径。
     */
    public boolean needScaleIconContent() {
        if (!FeatureOption.isSupportIconsStyle()) {
            return false;
        }

        if (!sFollowIconSize) {
            // 不跟随Icon大小设置时，仅主题1且为默认主题图标时需要缩放。
            return ((sIconConfig != null) && (sIconConfig.getTheme() == 1) && Utils.isDefaultThemeIcon());
        } else {
            // In follow mode any default theme icon needs scaling, whatever its theme; all other
            // icons keep their original paths.
            if (Utils.isDefaultThemeIcon()) {
                Utils.getIconShape(sIconConfig);
                return true;
            }
            return false;
        }
    }

    /**
     * Null unless the last updateIconConfig picked custom theme colors.
     */
    public int[] getThemeColors() {
        return mThemeColors;
    }
}
