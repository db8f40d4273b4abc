/*
 * Holds one lazily created, process-wide record of the system icon configuration and turns it into
 * launcher pixel sizes and corner radii. The constructor fixes the display density, the design
 * size triple for the device class and the per-grid dp size arrays read from resources. update()
 * then reads the packed UX icon value from the system Configuration, parses it into an IconConfig
 * and refreshes the fields derived from it. Size queries map a UX size, or for non-default themes
 * a size packed into the theme-changed flags, onto the grid's dp triple and multiply by density.
 * Theme-dependent answers return fallback values until update() has stored a non-null IconConfig,
 * and simple mode swaps the UX size and third-icon scalar, saving and restoring them through
 * shared preferences.
 */
package com.android.launcher.theme;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;
import android.content.res.Resources;
import android.graphics.Path;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.PathParser;

import com.android.common.LauncherApplication;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.AnimSpeedLogHelper;
import com.android.common.util.CacheUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.ConfigurationWrapper;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.IconUtils;
import com.android.common.util.IntArrayLogHelper;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.ScreenUtils;
import com.android.common.util.UxConfigUtils;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.LayoutSettingsHelper;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.graphics.IconShape;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager;
import com.oplus.util.OplusTypeCastingHelper;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.helper.UXIconConfigUtils;
import com.oplus.uxicon.ui.util.IconThemedUtil;
import com.oplus.uxicon.ui.util.UxIconPackHelper;

import java.util.Arrays;

public class LauncherIconConfig {
    private static final String TAG = "LauncherIconConfig";
    /**
     * Design triples use the same units as IconConfig.getIconSize(); getMaxIconSize reads a max
     * entry as hundredths of a dp when the grid array gives no max, so 6000 becomes 60 dp.
     */
    private static final float[] ICON_SIZE_FOLD_SCREEN = {4600f, 5200f, 5400f}; // min, default, max
    private static final float[] ICON_SIZE_FOLD_TABLET = {4800f, 5600f, 6400f}; // min, default, max
    private static final float[] ICON_SIZE_IVY_TABLET = {4800f, 5592f, 6000f}; // ivy tablet: min, default, max
    private static final float[] ICON_SIZE = {4000f, 5592f, 6000f}; // min, default, max
    private static final float MAX_ICON_SIZE_FOLD_SCREEN_IN_FOLDED = 62f;
    private static final float MAX_ICON_SIZE_FOLD_SCREEN_IN_EXPANDED = 56f;

    /**
     * Together with the offset this selects bits 32 to 47 of the theme-changed flags, where a
     * third-party theme's icon size is packed; the code treats zero there as no size and falls
     * back.
     */
    private static final int THIRD_ICON_BIT = 0xffff;
    private static final int THIRD_ICON_BIT_OFFSET = 32;
    /**
     * Reference icon size in dp: badge sizes and oval radii scale by the ratio of an icon's px
     * size to this many dp at the current density.
     */
    public static final int BASE_LINE_ICON_SIZE = 56;

    private static final int INDEX_MIN = 0;
    private static final int INDEX_DEFAULT = 1;
    private static final int INDEX_MAX = 2;

    private static final int INT_0 = 0;
    private static final int INT_100 = 100;
    private static final float NUM_2F = 2f;
    private static final float NUM_FLOAT_1 = 1f;
    /**
     * Oval corners are 31 percent of the baseline icon's px size; see getOvalRoundIconRadius.
     */
    private static final float NUM_OVAL_RADIUS_SCALE = 31f / 100f;
    // third theme icon size: min, default, max
    private float[] mIconSizeThirdThemeArray = {4000f, 5600f, 6600f};
    private static final float THIRD_THEME_ICON_SCALAR_DEFAULT = 1.0f;
    private static final float THIRD_THEME_ICON_SCALAR_MAX = 1.1f;
    private static final float MATERIAL_SCALE = 1.0f;

    /**
     * Corner and smoothing weight from UXIconConfigUtils, with fallbacks filled in by
     * updateSettingConfig; volatile, so a write there is seen by readers on any thread.
     */
    private volatile int mSettingCorner;
    private volatile float mSettingWeight;
    private volatile int mRadiusType;
    private float mRadiusRatio;

    // Radius values up to this are used directly, larger values are converted from config dp to px
    private static final int OLD_ICON_SHAPE_RADIUS_MIN = 75;
    /**
     * Per-grid icon size triple in dp read by INDEX_MIN, INDEX_DEFAULT and INDEX_MAX, so the
     * resource arrays need at least three entries; replaced on each loadIconSizeArrayFromXml call.
     */
    public int[] mIconSizes;
    /**
     * Same triple layout as mIconSizes, but from the single category_icon_size resource,
     * independent of the grid.
     */
    public int[] mCategoryIconSizes;
    /**
     * UX size that drives default-theme sizing; copied from IconConfig in update() except while
     * simple mode is switching, when it keeps the simple-mode or restored value.
     */
    private int mIconSizeUX;
    /**
     * Points at one of the static design triples chosen by device class, so writing into it would
     * change the shared constant.
     */
    private float[] mIconSizeUXDesign;
    private String mIconPackName;
    private int mIconRadius;

    public static final int RADIUS_TYPE_RECTANGLE = 0;
    public static final int RADIUS_TYPE_OVAL = 1;
    public static final int RADIUS_TYPE_ROUND = 2;
    public static final int ICON_SIZE_ARRAY_LENGTH = 3;

    /**
     * Third-theme icon size taken from the theme-changed flags, or the UXIconConfigUtils default
     * when those bits are zero.
     */
    private long mIconSizeThirdTheme;
    public static final String KEY_ICON_SIZE_UX = "key_icon_size_ux";
    public static final String KEY_THIRD_ICON_SCALAR = "key_third_icon_scalar";
    /**
     * Null until update() parses a configuration; a failed parse in update() sets it back to null.
     */
    private volatile IconConfig mIconConfig;
    /**
     * Starts true so default-theme sizing applies before the first update() reads the theme
     * engine.
     */
    private boolean mIsDefaultTheme = true;
    private boolean mIsDefaultIconStyle;
    private Context mContext;
    private static volatile LauncherIconConfig sInstance = null;
    private boolean mSupportAdaptiveIconAnim;
    private static final boolean ADAPTIVE_ICON_ANIM_ENABLED = true;
    public static final float SPLIT_ICON_SCALE = 25 / 28f;

    /**
     * Ratio of the IconConfig foreground size to mUXIconSizeMax, set in update(); stays 1.0 until
     * then.
     */
    private float mForegroundScale = MATERIAL_SCALE;
    private int mForegroundSize;
    private boolean misLocalSpecial;
    private float mThirdIconScalar = THIRD_THEME_ICON_SCALAR_DEFAULT;

    /**
     * Mask outlines parsed from string resources in the constructor; isTargetPath compares against
     * these exact objects, so a Path copied from them does not match.
     */
    public static Path sOctagonPath;
    public static Path sStickerPath;
    public static Path sLeafPath;

    private static final float SCALE_CUBIC_OFF = 0.75f;
    /**
     * dp-to-px factor from the default display density, e.g. 480 dpi / 160 = 3.0; fixed for the
     * life of the instance.
     */
    private final float mCurrentDensity;
    /**
     * Design min/max and default/max ratios plus 1.0 for max, filled by updateUXDesignSize and
     * only logged in this class.
     */
    private final float[] mScaleUX = new float[3];


    /**
     * Replaced in the constructor by updateUXDesignSize with the device class's max and default.
     */
    private volatile float mUXIconSizeMax = 5600f;
    private volatile float mUXIconSizeDefault = 5000f;
    private final Object mLockObject = new Object();

    private int[] getCategoryIconSizeArrayFromXml() {
        return mContext.getResources().getIntArray(R.array.category_icon_size);
    }

    /**
     * Fold models matched by isWhiteSwan or isPeacock use fixed folded and expanded arrays that
     * ignore the grid size.
     */
    private int[] getIconSizeArrayFromXmlForOldFoldDevice() {
        if (ScreenUtils.isFoldScreenFolded()) {
            if (UiConfig.isWhiteSwan()) {
                return mContext.getResources().getIntArray(R.array.icon_size_fold_folded_white_swan);
            } else {
                return mContext.getResources().getIntArray(R.array.icon_size_fold_folded_peacock);
            }
        }
        if (UiConfig.isWhiteSwan()) {
            return mContext.getResources().getIntArray(R.array.icon_size_fold_expand_white_swan);
        } else {
            return mContext.getResources().getIntArray(R.array.icon_size_fold_expand_peacock);
        }
    }

    /**
     * Double-checked locking: the volatile sInstance makes the fully built object visible to other
     * threads, and the lock keeps the constructor from running twice.
     */
    public static LauncherIconConfig getInstance() {
        if (sInstance == null) {
            synchronized (LauncherIconConfig.class) {
                if (sInstance == null) {
                    sInstance = new LauncherIconConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * Pulls bits 32 to 47 of the extra configuration's theme-changed flags; e.g. flags of
     * 0x000015E0_00000000 give 5600. Returns 1.0 when resources are null, the extra configuration
     * is missing or those bits are zero.
     */
    public static float getThirdThemeIconSize(Resources resources) {
        if (resources == null) {
            return MATERIAL_SCALE;
        } else {
            Configuration config = resources.getConfiguration();
            OplusBaseConfiguration oplusBaseConfiguration = OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, config);
            int size = (int) ((((oplusBaseConfiguration != null && oplusBaseConfiguration.getOplusExtraConfiguration() != null) ? oplusBaseConfiguration.getOplusExtraConfiguration().mThemeChangedFlags : 0L) >> THIRD_ICON_BIT_OFFSET) & THIRD_ICON_BIT);
            if (size != 0) {
                return size;
            } else {
                return MATERIAL_SCALE;
            }
        }
    }

    /** Visible size of an icon drawn at iconSize: the full size over the UX scalar. */
    public static float getIconVisualSize(Resources resources, int iconSize) {
        // E.g. with a scalar of 1.2, an iconSize of 120 px gives a visual size of 100 px.
        return iconSize / getUXScalar(resources);
    }

    /**
     * Ratio of a max design size to the current UX size. With no theme-changed flags and no theme
     * change, the max depends on device class, tablet checked before fold, so a device reporting
     * both uses 6400; e.g. a phone at UX size 5000 gives 6000 / 5000 = 1.2. Otherwise the packed
     * third-theme size divides 6600, e.g. 5500 gives 1.2, falling back to 1.0 when it is zero.
     * Returns 1.0 before update() has loaded a config.
     */
    public static float getUXScalar(Resources resources) {
        float scalar;
        IconConfig iconConfig = getInstance().getIconConfig();
        if (iconConfig == null) {
            return NUM_FLOAT_1;
        } else if (ConfigurationWrapper.getThemeChangedFlags(resources.getConfiguration()) == ((long) INT_0) && ConfigurationWrapper.getThemeChanged(resources.getConfiguration()) == INT_0) {
            if (AppFeatureUtils.isTablet()) {
                scalar = ICON_SIZE_FOLD_TABLET[ICON_SIZE_FOLD_TABLET.length - 1] / iconConfig.getIconSize();
            } else if (AppFeatureUtils.isFoldScreen()) {
                scalar = ICON_SIZE[ICON_SIZE.length - 1] / iconConfig.getIconSize();
            } else {
                // Phones divide by getIconSizeUx, so during a simple-mode switch the cached
                // mIconSizeUX is used; tablets and folds use the config's size directly.
                scalar = ICON_SIZE[ICON_SIZE.length - 1] / LauncherIconConfig.getInstance().getIconSizeUx();
            }
        } else {
            long size = ((ConfigurationWrapper.getThemeChangedFlags(resources.getConfiguration()) >> THIRD_ICON_BIT_OFFSET) & THIRD_ICON_BIT);
            scalar = (size != 0L) ? 6600f / size : MATERIAL_SCALE;
        }
        LogUtils.d(TAG, "getUXScalar : " + scalar);
        return scalar;
    }

    /**
     * Throws IllegalStateException when getInstance() has not yet created the singleton; it does
     * not check whether update() has loaded a config.
     */
    private static void initCheck() {
        if (sInstance != null) {
            return;
        }
        throw new IllegalStateException("Call update to init first!");
    }

    /**
     * True for theme 3, or for theme 2 when the config flags dark-mode icons; false while no
     * config is loaded.
     */
    public static boolean isDarkModeIcon() {
        initCheck();
        return sInstance.mIconConfig != null && ((sInstance.mIconConfig.isDarkModeIcon() && sInstance.mIconConfig.getTheme() == 2) || sInstance.mIconConfig.getTheme() == 3);
    }

    public static boolean isTargetPath(Path source) {
        return source == sStickerPath || source == sOctagonPath || source == sLeafPath;
    }

    /**
     * Works on the system configuration, separate from the singleton's state: when theme 3 is
     * active but the themed_icons preference is off, it downgrades to theme 2, records flag 1
     * through LayoutSettingsHelper and writes the merged config back with updateConfiguration.
     * Returns without changes if the configuration cannot be read or parsed.
     */
    public static void updateIconConfigIfNecessary(Context context) {
        IconConfig iconConfig = null;
        Configuration config = null;
        try {
            Resources resources = context.getResources();
            config = ActivityManager.getService().getConfiguration();
            iconConfig = IconConfigParser.parserConfig(resources, ConfigurationWrapper.getUxIconConfig(config));
        } catch (RemoteException e) {
            LogUtils.toFile(TAG, "getUxIconConfig e:" + e.getMessage());
        }
        if (iconConfig == null) {
            LogUtils.toFile(TAG, "update error : IconConfig is null!");
            return;
        }
        boolean isFoldScreen = AppFeatureUtils.isFoldScreen();
        boolean isThemeIconDisable = false;
        // White-swan fold devices skip this check; the preference defaults to false, so an unset
        // themed_icons preference also counts as disabled.
        if ((!isFoldScreen || !UiConfig.isWhiteSwan()) && iconConfig.getTheme() == 3
                && !Utilities.getPrefs(context).getBoolean("themed_icons", false)) {
            isThemeIconDisable = true;
        }
        LogUtils.toFile(TAG, "isThemeIconDisable : " + isThemeIconDisable);
        if (isThemeIconDisable) {
            // themed icons are turned off, fall back to theme 2 and push it to the system configuration
            iconConfig.setTheme(2);
            LayoutSettingsHelper.saveThemeIconFlag(context, 1);
            try {
                IActivityManager activityManager = ActivityManager.getService();
                // config is non-null here because a failure to read it leaves iconConfig null and
                // returns above.
                ConfigurationWrapper.setUxIconConfig(config, IconConfigParser.mergeConfig(iconConfig));
                activityManager.updateConfiguration(config);
            } catch (RemoteException e) {
                LogUtils.toFile(TAG, " save iconConfig fail = " + e.getMessage());
            }
        }
    }

    /**
     * Runs once under the getInstance lock. Density and the design triple are set before the size
     * arrays are loaded, so the size getters can index mIconSizes right after construction;
     * mIconConfig is left null for update().
     */
    private LauncherIconConfig() {
        if (mContext == null) {
            mContext = LauncherApplication.getAppContext().getApplicationContext();
        }

        mCurrentDensity = DisplayDensityUtils.getDefaultDisplayDensity(mContext) / (float) DisplayMetrics.DENSITY_DEFAULT;

        sOctagonPath = PathParser.createPathFromPathData(mContext.getResources().getString(R.string.icon_mask_shape_octagon));
        sLeafPath = PathParser.createPathFromPathData(mContext.getResources().getString(R.string.icon_mask_shape_leaf));
        sStickerPath = PathParser.createPathFromPathData(mContext.getResources().getString(R.string.icon_mask_shape_sticker));
        updateSettingConfig();
        updateUXDesignSize();
        LogUtils.i(TAG, "mCurrentDensity is: " + mCurrentDensity + " ,mScaleUX is : " + Arrays.toString(mScaleUX));
        loadIconSizeArrayFromXml();
    }

    /**
     * Picks the design triple by device class, fold first, then tablet with a separate ivy
     * variant, else phone. E.g. on a phone mScaleUX becomes {4000/6000 ≈ 0.667, 5592/6000 = 0.932,
     * 1.0}.
     */
    private void updateUXDesignSize() {
        if (AppFeatureUtils.isFoldScreen()) {
            mUXIconSizeMax = ICON_SIZE_FOLD_SCREEN[ICON_SIZE_FOLD_SCREEN.length - 1];
            mUXIconSizeDefault = ICON_SIZE_FOLD_SCREEN[ICON_SIZE_FOLD_SCREEN.length - 2];
            mScaleUX[0] = ICON_SIZE_FOLD_SCREEN[0] / ICON_SIZE_FOLD_SCREEN[ICON_SIZE_FOLD_SCREEN.length - 1];
            mScaleUX[1] = ICON_SIZE_FOLD_SCREEN[1] / ICON_SIZE_FOLD_SCREEN[ICON_SIZE_FOLD_SCREEN.length - 1];
            mScaleUX[2] = MATERIAL_SCALE;
            mIconSizeUXDesign = ICON_SIZE_FOLD_SCREEN;
        } else if (AppFeatureUtils.isTablet()) {
            if (UiConfig.isIvy()) {
                mUXIconSizeMax = ICON_SIZE_IVY_TABLET[ICON_SIZE_IVY_TABLET.length - 1];
                mUXIconSizeDefault = ICON_SIZE_IVY_TABLET[ICON_SIZE_IVY_TABLET.length - 2];
                mScaleUX[0] = ICON_SIZE_IVY_TABLET[0] / ICON_SIZE_IVY_TABLET[ICON_SIZE_IVY_TABLET.length - 1];
                mScaleUX[1] = ICON_SIZE_IVY_TABLET[1] / ICON_SIZE_IVY_TABLET[ICON_SIZE_IVY_TABLET.length - 1];
                mScaleUX[2] = MATERIAL_SCALE;
                mIconSizeUXDesign = ICON_SIZE_IVY_TABLET;
            } else {
                mUXIconSizeMax = ICON_SIZE_FOLD_TABLET[ICON_SIZE_FOLD_TABLET.length - 1];
                mUXIconSizeDefault = ICON_SIZE_FOLD_TABLET[ICON_SIZE_FOLD_TABLET.length - 2];
                mScaleUX[0] = ICON_SIZE_FOLD_TABLET[0] / ICON_SIZE_FOLD_TABLET[ICON_SIZE_FOLD_TABLET.length - 1];
                mScaleUX[1] = ICON_SIZE_FOLD_TABLET[1] / ICON_SIZE_FOLD_TABLET[ICON_SIZE_FOLD_TABLET.length - 1];
                mScaleUX[2] = MATERIAL_SCALE;
                mIconSizeUXDesign = ICON_SIZE_FOLD_TABLET;
            }
        } else {
            mUXIconSizeMax = ICON_SIZE[ICON_SIZE.length - 1];
            mUXIconSizeDefault = ICON_SIZE[ICON_SIZE.length - 2];
            mScaleUX[0] = ICON_SIZE[0] / ICON_SIZE[ICON_SIZE.length - 1];
            mScaleUX[1] = ICON_SIZE[1] / ICON_SIZE[ICON_SIZE.length - 1];
            mScaleUX[2] = MATERIAL_SCALE;
            mIconSizeUXDesign = ICON_SIZE;
        }
    }

    /**
     * Clamps a px size to the category min and max, both truncated to int; min is applied first,
     * so if min exceeds max the result is max.
     */
    public int calculateCategoryIconSizeByUxDesign(int iconSize) {
        int maxUxSize = (int) getMaxCategoryIconSize();
        int minUxSize = (int) getMinCategoryIconSize();
        iconSize = Math.max(iconSize, minUxSize);
        iconSize = Math.min(iconSize, maxUxSize);
        return iconSize;
    }

    /**
     * Scales the cached badge size by the icon's px size over the baseline px. A non-positive
     * iconSize uses the grid's default dp times density instead. E.g. density 3, badge 30,
     * iconSize 210: 30 × 210 / 168 = 37.5, truncated to 37.
     */
    public int calculateIconBadgeSize(int iconSize) {
        int badgeSize = CacheUtils.INSTANCE.getBadgeSize();
        int strikeLine = (int) (mIconSizes[INDEX_DEFAULT] * mCurrentDensity);
        int result = (int) (((iconSize <= 0 ? badgeSize * strikeLine : badgeSize * iconSize) / (mCurrentDensity * BASE_LINE_ICON_SIZE)));
        LogUtils.d(TAG, "calculateIconBadgeSize -- result is: " + result + ", iconSize is: " + iconSize);
        return result;
    }

    /**
     * Uses the current grid's array; the mapping is in the int[] overload.
     */
    public int calculateIconSizeByUxDesign() {
        return calculateIconSizeByUxDesign(mIconSizes);
    }

    public float getBadgeBaseLine() {
        return (mCurrentDensity * BASE_LINE_ICON_SIZE);
    }

    /**
     * Grid default dp times density; theme 1 multiplies by MATERIAL_SCALE, which is 1.0, so both
     * branches give the same px value.
     */
    public float getDefaultIconSize() {
        float defaultIconSize;
        if (getTheme() == 1) {
            defaultIconSize = mIconSizes[INDEX_DEFAULT] * mCurrentDensity * MATERIAL_SCALE;
        } else {
            defaultIconSize = mIconSizes[INDEX_DEFAULT] * mCurrentDensity;
        }
        return defaultIconSize;
    }

    public float getForegroundScale() {
        LogUtils.d(TAG, "getUXDesignScale: " + mForegroundScale);
        return mForegroundScale;
    }

    public int getForegroundSize() {
        initCheck();
        return sInstance.mForegroundSize;
    }

    public IconConfig getIconConfig() {
        initCheck();
        return mIconConfig;
    }

    /**
     * Starts from the setting corner, or the base-line dimension if it is 0; round or oval shape,
     * when asked for on the default theme, replaces that with getOvalRoundIconRadius. Then the
     * first match wins: a config IconUtils marks for a computed radius, with themed icons off,
     * gives iconRadius / 150 × referenceSize, times 0.75 when isIconCubicOff is true, e.g. 30 /
     * 150 × 150 = 30; oval scales originRadius; rectangle gives referenceSize / 150 × corner;
     * otherwise originRadius as is.
     */
    public float getIconRadius(float referenceSize, boolean isApplyRoundShape) {
        float currentRadius = mSettingCorner;
        if (mSettingCorner == 0) {
            currentRadius = mContext.getResources().getDimensionPixelSize(R.dimen.icon_radius_base_line);
        }
        Context context = mContext;
        float radius = 0.0f;
        if (context != null) {
            float originRadius = currentRadius;
            if (IconUtils.isIconRadiusRound() && isApplyRoundShape && getInstance().isDefaultTheme()) {
                originRadius = getOvalRoundIconRadius(referenceSize, true);
            } else if (IconUtils.isIconRadiusOval() && isApplyRoundShape && getInstance().isDefaultTheme()) {
                originRadius = getOvalRoundIconRadius(referenceSize, false);
            }
            if (IconUtils.isCalculateIconRadius(mIconConfig) && !getInstance().isThemedIconEnabled()) {
                radius = 0.0f;
                if (mIconConfig != null) {
                    if (isIconCubicOff()) {
                        radius = mIconConfig.getIconRadius() / 150.0f * SCALE_CUBIC_OFF;
                    } else {
                        radius = mIconConfig.getIconRadius() / 150.0f;
                    }
                }
                radius *= referenceSize;
            } else if (IconUtils.isIconRadiusOval()) {
                // E.g. at density 3 a 126 px icon is 0.75 of the 168 px baseline, so the radius is
                // 0.75 × originRadius.
                radius = (referenceSize / (mCurrentDensity * BASE_LINE_ICON_SIZE)) * originRadius;
            } else if (IconUtils.isIconRadiusRectangle()) {
                radius = (referenceSize / 150.0f) * currentRadius;
            } else {
                radius = originRadius;
            }
        }
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "getIconRadius(), radius: " + radius + ", iconSize: " + referenceSize + ", corner: " + currentRadius);
        }
        return radius;
    }

    public int getIconShape() {
        initCheck();
        return mIconConfig != null ? mIconConfig.getIconShape() : 0;
    }

    /**
     * Chooses the dp size triple by device class and grid: fold devices by model and fold state,
     * with 5-column arrays of their own; tablets use one array; phones go by columns and rows.
     * Only 5x6 and 4x6 grids get row-specific arrays, and any other grid falls through to the
     * column checks.
     */
    public int[] getIconSizeArrayFromXml(int cols, int rows) {
        if (AppFeatureUtils.isFoldScreen()) {
            if (UiConfig.isWhiteSwan() || UiConfig.isPeacock()) {
                return getIconSizeArrayFromXmlForOldFoldDevice();
            } else if (ScreenUtils.isFoldScreenFolded()) {
                if (5 == cols) {
                    return mContext.getResources().getIntArray(R.array.icon_size_fold_folded_5_Col);
                }
                return mContext.getResources().getIntArray(R.array.icon_size_fold_folded);
            } else {
                if (5 == cols) {
                    return mContext.getResources().getIntArray(R.array.icon_size_fold_expanded_5_Col);
                }
                return mContext.getResources().getIntArray(R.array.icon_size_fold_expanded);
            }
        } else if (AppFeatureUtils.isTablet()) {
            return mContext.getResources().getIntArray(R.array.icon_size_tablet);
        } else {
            if (5 == cols && 6 == rows) {
                return mContext.getResources().getIntArray(R.array.default_icon_size_5_Col_6_Row);
            } else if (4 == cols && 6 == rows) {
                return mContext.getResources().getIntArray(R.array.default_icon_size_4_Col_6_Row);
            } else if (5 == cols && UiConfig.isShortScreenDevice()) {
                return mContext.getResources().getIntArray(R.array.default_icon_size_5_Col_for_short_screen);
            } else if (5 == cols) {
                return mContext.getResources().getIntArray(R.array.default_icon_size_5_Col);
            } else {
                return mContext.getResources().getIntArray(R.array.default_icon_size);
            }
        }
    }

    /**
     * During a simple-mode switch returns the mIconSizeUX set by
     * updateLauncherIconSizeWhenSimpleModeChange rather than the config's size; with no config it
     * returns 1.
     */
    public int getIconSizeUx() {
        initCheck();
        if (LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching()) {
            return mIconSizeUX;
        }
        return mIconConfig != null ? mIconConfig.getIconSize() : 1;
    }

    /**
     * Uses the category array's max dp; a non-positive entry falls back to the design max read as
     * hundredths of a dp, e.g. 6000 / 100 × 3 = 180 px.
     */
    public float getMaxCategoryIconSize() {
        float maxSize;
        int strikeLine = mCategoryIconSizes[INDEX_MAX];
        if (strikeLine <= 0) {
            maxSize = mUXIconSizeMax / INT_100 * mCurrentDensity;
        } else {
            maxSize = strikeLine * mCurrentDensity;
        }
        if (getTheme() == 1) {
            return maxSize * MATERIAL_SCALE;
        }
        return maxSize;
    }

    /**
     * Same rule as getMaxCategoryIconSize, applied to the grid array.
     */
    public float getMaxIconSize() {
        float maxSize;
        int strikeLine = mIconSizes[INDEX_MAX];
        if (strikeLine <= 0) {
            maxSize = mUXIconSizeMax / INT_100 * mCurrentDensity;
        } else {
            maxSize = strikeLine * mCurrentDensity;
        }
        if (getTheme() == 1) {
            return maxSize * MATERIAL_SCALE;
        }
        return maxSize;
    }

    public float getMinCategoryIconSize() {
        float minSize;
        if (getTheme() == 1) {
            minSize = mCategoryIconSizes[INDEX_MIN] * mCurrentDensity * MATERIAL_SCALE;
        } else {
            minSize = mCategoryIconSizes[INDEX_MIN] * mCurrentDensity;
        }
        return minSize;
    }

    /**
     * Grid min dp times density; as in getDefaultIconSize, the theme 1 factor is 1.0.
     */
    public float getMinIconSize() {
        float minSize;
        if (getTheme() == 1) {
            minSize = mIconSizes[INDEX_MIN] * mCurrentDensity * MATERIAL_SCALE;
        } else {
            minSize = mIconSizes[INDEX_MIN] * mCurrentDensity;
        }
        return minSize;
    }

    /**
     * Returns the size triple for the fold state passed in, not the current one. Non-fold devices
     * get the mIconSizes field itself rather than a copy, so callers must not write into it. Fold
     * devices follow the same model and 5-column split as getIconSizeArrayFromXml but ignore rows.
     */
    public int[] getMultiScreenIconSizeArrayForUx(boolean isFoldedScreen) {
        int cols = UiConfig.getCols();
        if (!AppFeatureUtils.isFoldScreen()) {
            LogUtils.d(TAG, "getOtherScreenIconSizeArrayForUx: not foldScreen");
            return mIconSizes;
        } else if (UiConfig.isWhiteSwan() || UiConfig.isPeacock()) {
            if (UiConfig.isWhiteSwan()) {
                if (isFoldedScreen) {
                    return mContext.getResources().getIntArray(R.array.icon_size_fold_folded_white_swan);
                }
                return mContext.getResources().getIntArray(R.array.icon_size_fold_expand_white_swan);
            }
            if (isFoldedScreen) {
                return mContext.getResources().getIntArray(R.array.icon_size_fold_folded_peacock);
            }
            return mContext.getResources().getIntArray(R.array.icon_size_fold_expand_peacock);
        } else if (5 == cols) {
            if (isFoldedScreen) {
                return mContext.getResources().getIntArray(R.array.icon_size_fold_folded_5_Col);
            }
            return mContext.getResources().getIntArray(R.array.icon_size_fold_expanded_5_Col);
        } else if (isFoldedScreen) {
            return mContext.getResources().getIntArray(R.array.icon_size_fold_folded);
        } else {
            return mContext.getResources().getIntArray(R.array.icon_size_fold_expanded);
        }
    }

    /**
     * Called from the constructor and at the start of update(), so a grid change is picked up on
     * the next update.
     */
    private void loadIconSizeArrayFromXml() {
        mIconSizes = getIconSizeArrayFromXml(UiConfig.getCols(), UiConfig.getRows());
        mCategoryIconSizes = getCategoryIconSizeArrayFromXml();
        StringBuilder sb = new StringBuilder();
        sb.append("loadIconSizeArrayFromXml mIconSizes:");
        sb.append(Arrays.toString(mIconSizes));
        IntArrayLogHelper.appendAndLog(mCategoryIconSizes, sb, TAG);
    }

    /**
     * With a live launcher activity and device profile, measures size against the baseline px.
     * Circular: size / min(scale, 1) / 2, so icons at or above baseline get half their own size
     * and smaller ones half the baseline, e.g. density 3, size 126: 126 / 0.75 / 2 = 84. Oval:
     * size / scale × 0.31, which is 0.31 of the baseline px whatever the size, about 52 px at
     * density 3. Without an activity it returns the base-line dimension.
     */
    public float getOvalRoundIconRadius(float size, boolean isCircular) {
        float radius;
        BaseActivity launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && launcher.getDeviceProfile() != null) {
            float iconScale = size / getInstance().getBadgeBaseLine();
            if (isCircular) {
                radius = size / (iconScale > NUM_FLOAT_1 ? NUM_FLOAT_1 : iconScale) / NUM_2F;
            } else {
                radius = (size / iconScale) * NUM_OVAL_RADIUS_SCALE;
            }
        } else {
            radius = mContext.getResources().getDimensionPixelSize(R.dimen.icon_radius_base_line);
        }
        return radius;
    }

    public String getPackName() {
        return mIconPackName;
    }

    public float getRadiusRatio() {
        initCheck();
        return mRadiusRatio;
    }

    public int getRadiusType() {
        return mRadiusType;
    }

    public float getSettingWeight() {
        return mSettingWeight;
    }

    /**
     * Returns 0 and logs an error while no config is loaded, so checks against themes 1, 2, 3 or 4
     * all fail before update().
     */
    public int getTheme() {
        if (isIconConfigLoaded() && mIconConfig != null) {
            return mIconConfig.getTheme();
        }
        LogUtils.e(TAG, "Call update to init first!");
        return 0;
    }

    public float getUXIconRadius() {
        initCheck();
        return mIconConfig != null ? mIconConfig.getIconRadius() : 0.0f;
    }

    /**
     * Needs the default theme, no local-special config and a theme other than 1 or 4; theme 3 also
     * needs icon shape 0.
     */
    public boolean isAdaptiveIconAnimSupportted() {
        initCheck();
        return ADAPTIVE_ICON_ANIM_ENABLED && mIsDefaultTheme && (getTheme() != 3 || getIconShape() == 0) && getTheme() != 4 && getTheme() != 1 && !sInstance.misLocalSpecial;
    }

    public boolean isDefaultIconStyle() {
        return mIsDefaultIconStyle;
    }

    public boolean isDefaultTheme() {
        initCheck();
        return mIsDefaultTheme;
    }

    public boolean isIconConfigLoaded() {
        return (sInstance != null) && (sInstance.mIconConfig != null);
    }

    /**
     * Looks up the boolean resource custom_icon_cubic_enable in the oplus package and returns its
     * value; when the name is not found the lookup yields 0, getBoolean throws, and the catch
     * reports false.
     */
    public boolean isIconCubicOff() {
        int cubicOff = mContext.getResources().getIdentifier("custom_icon_cubic_enable", "bool", "oplus");
        try {
            return mContext.getResources().getBoolean(cubicOff);
        } catch (Exception e) {
            LogUtils.e(TAG, "Invalid resource ID ");
            return false;
        }
    }

    /**
     * Large-display devices never report a change; otherwise any difference between the device
     * profile's default-theme flag or UX size and this instance's returns true.
     */
    public boolean isIconSizeChange(DeviceProfile deviceProfile) {
        if (ScreenUtils.isLargeDisplayDevice() || (deviceProfile.icon().getMIsDefaultTheme() == mIsDefaultTheme && deviceProfile.icon().getMIconSizeUx() == mIconSizeUX)) {
            return false;
        }
        if (LogUtils.isLoggableInfo()) {
            StringBuilder sb = new StringBuilder();
            sb.append("isIconSizeChange true, isDefaultTheme:");
            sb.append(deviceProfile.icon().getMIsDefaultTheme());
            sb.append("->");
            sb.append(mIsDefaultTheme);
            sb.append(", iconSizeUX:");
            sb.append(deviceProfile.icon().getMIconSizeUx());
            sb.append("->");
            AnimSpeedLogHelper.appendAndLog(sb, mIconSizeUX, TAG);
        }
        return true;
    }

    /**
     * True only for theme 3 on the default theme.
     */
    public boolean isThemeCustom() {
        if (!mIsDefaultTheme || getTheme() != 3) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isThemeCustom, this ignores whether the default theme is active.
     */
    public boolean isThemedIconEnabled() {
        return mIconConfig != null && mIconConfig.getTheme() == 3;
    }

    @Override
    public String toString() {
        return "mIconSizeUX: " + mIconSizeUX +
                ", mForegroundSize: " + mForegroundSize +
                ", mIconRadius: " + mIconRadius +
                ", mRadiusType: " + mRadiusType +
                ", mSettingRadius: " + mSettingCorner +
                ", mRadiusRatio: " + mRadiusRatio +
                ", mSupportAdaptiveIconAnim: " + mSupportAdaptiveIconAnim +
                ", sIsDefaultTheme: " + mIsDefaultTheme +
                ", mIconConfig: " + mIconConfig;
    }

    /**
     * Refreshes everything derived from the system icon config. Skipped entirely when the
     * foreground user differs from the context's user. A failed parse leaves mIconConfig null and
     * returns before the derived fields change, so later getters fall back to defaults.
     */
    public void update() {
        if (LogUtils.isLoggableInfo()) {
            CallerTraceLogger.appendCallersAndLog(new StringBuilder("update begin!!! caller:"), 5, TAG);
        }
        if (ActivityManager.getCurrentUser() != mContext.getUserId()) {
            LogUtils.e(TAG, "update error: currentUser not equals to userId, return");
            return;
        }

        loadIconSizeArrayFromXml();
        // Third-theme bounds come from UXIconConfigUtils on each update, replacing the field's
        // initial values.
        this.mIconSizeThirdThemeArray[INDEX_MIN] = (float) UXIconConfigUtils.getMThirdThemeMinIconSize().getValue();
        this.mIconSizeThirdThemeArray[INDEX_DEFAULT] = (float) UXIconConfigUtils.getMThirdThemeDefaultIconSize().getValue();
        this.mIconSizeThirdThemeArray[INDEX_MAX] = (float) UXIconConfigUtils.getMThirdThemeMaxIconSize().getValue();
        long beginTime = System.currentTimeMillis();
        Resources resources = mContext.getResources();
        // Captured before mIconConfig is replaced so a dark-mode icon change can be detected
        // below.
        boolean isDarkThemeLast = isDarkModeIcon();
        if (LogUtilsConfig.DEBUG_ICON_CACHE && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "update,last mIconConfig: " + mIconConfig);
        }

        // If reading fails, parserConfig still runs with 0 and config stays null, which skips the
        // dark-mode notification and passes null to getIconPackName.
        long uxIconConfig = 0L;
        Configuration config = null;
        try {
            config = ActivityManager.getService().getConfiguration();
            uxIconConfig = ConfigurationWrapper.getUxIconConfig(config);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "getUxIconConfig e:" + e.getMessage());
        }
        mIconConfig = IconConfigParser.parserConfig(resources, uxIconConfig);
        if (mIconConfig == null) {
            LogUtils.e(TAG, "update error : IconConfig is null!");
            return;
        }
        // Notifies only when isDarkModeIcon differs between the old and new config.
        if (config != null && isDarkThemeLast != isDarkModeIcon()) {
            UxConfigUtils.onAppConfigurationChanged(config, mContext);
        }
        mIconPackName = UxIconPackHelper.getIconPackName(config);
        int theme = mIconConfig.getTheme();
        mIconConfig.getArtPlusOn();
        misLocalSpecial = mIconConfig.isLocalSpecial();
        // Adaptive animation support needs theme 2 or 3 and no local-special config.
        mSupportAdaptiveIconAnim = (theme == 2 || theme == 3) && !sInstance.misLocalSpecial;
        mIsDefaultIconStyle = theme == 2;
        float foregroundSize = mIconConfig.getForegroundSize();
        int iconRadius = mIconConfig.getIconRadius();
        // Uses the same cutoff of 75 as OLD_ICON_SHAPE_RADIUS_MIN.
        if (iconRadius > 75) {
            iconRadius = IconConfigParser.getPxFromIconConfigDp(mCurrentDensity, iconRadius);
        }

        // While simple mode switches, mIconSizeUX and mThirdIconScalar keep the values set by
        // updateLauncherIconSizeWhenSimpleModeChange instead of the system ones.
        if (LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "update iconSizeUx and thirdIconScalar return, when isSimpleModeSwitching!");
            }
        } else {
            mThirdIconScalar = IconThemedUtil.getThirdIconScale(resources);
            mIconSizeUX = mIconConfig.getIconSize();
        }
        mForegroundSize = (int) foregroundSize;
        mIconRadius = iconRadius;
        // The previous radius type is kept so a change can notify the remote animation manager at
        // the end.
        int lastRadiusType = mRadiusType;
        mRadiusType = mIconConfig.getRadiusType();
        // E.g. a foreground size of 5400 on a phone with max 6000 gives 0.9.
        mForegroundScale = foregroundSize / mUXIconSizeMax;
        // Computed only for the log below, using mIsDefaultTheme and mIconSizeThirdTheme as they
        // stand before they are refreshed later in this method.
        int iconSize = calculateIconSizeByUxDesign();

        // Same 16-bit field as getThirdThemeIconSize; zero falls back to the configured default.
        mIconSizeThirdTheme = ((ConfigurationWrapper.getThemeChangedFlags(resources.getConfiguration()) >> THIRD_ICON_BIT_OFFSET) & THIRD_ICON_BIT);
        if (mIconSizeThirdTheme == ((long) INT_0)) {
            mIconSizeThirdTheme = UXIconConfigUtils.getMThirdThemeDefaultIconSize().getValue();
        }
        updateSettingConfig();
        StringBuilder sb = new StringBuilder();
        sb.append("mIconSizeUX: ");
        sb.append(mIconSizeUX);
        sb.append(", foregroundIconSize: ");
        sb.append(mForegroundSize);
        sb.append(", iconSize: ");
        sb.append(iconSize);
        sb.append(", mIconRadius: ");
        sb.append(mIconRadius);
        sb.append(", mRadiusType: ");
        sb.append(mRadiusType);
        sb.append(", mSettingRadius: ");
        sb.append(mSettingCorner);
        sb.append(", mForegroundScale: ");
        sb.append(mForegroundScale);
        sb.append(", thirdIconScalar: ");
        sb.append(mThirdIconScalar);
        sb.append(", density is: ");
        sb.append(mCurrentDensity);
        sb.append(", mIconSizeThirdTheme is: ");
        sb.append(mIconSizeThirdTheme);
        sb.append(", mIsDefaultIconStyle is ");
        sb.append(mIsDefaultIconStyle);
        sb.append(", Theme is : ");
        sb.append(getTheme());
        LogUtils.toFile(TAG, sb.toString());
        IconShape.decideCurrentShape(NUM_FLOAT_1);
        mIsDefaultTheme = OplusUIEngine.isDefaultTheme();
        // Only a changed radius type triggers the remote animation callback.
        if (mRadiusType != lastRadiusType) {
            IntegrationRemoteAnimManager.INSTANCE.get().onLauncherConfigChanged(false);
        }
        long endTime = System.currentTimeMillis();
        LogUtils.toFile(TAG, "mIconConfig: " + mIconConfig +
                ", isDefaultTheme: " + mIsDefaultTheme +
                ", mIconSizeUX: " + mIconSizeUX +
                ", mRadiusType: " + mRadiusType +
                ", mSettingRadius: " + mSettingCorner +
                ", foregIconSize: " + mForegroundSize +
                ", radius: " + sInstance.mIconRadius +
                ", radiusRatio: " + mRadiusRatio +
                ", shape: " + IconShape.getShape() +
                ", cost: " + (endTime - beginTime));
    }

    /**
     * Refreshes corner and smoothing weight; a 0 corner falls back to the dp_9 dimension in px and
     * a 0 weight to 0.99.
     */
    private void updateSettingConfig() {
        this.mSettingCorner = UXIconConfigUtils.getMDefaultCorner();
        this.mSettingWeight = UXIconConfigUtils.getMCornerSmoothWeight();
        if (mSettingCorner == 0) {
            this.mSettingCorner = mContext.getResources().getDimensionPixelSize(R.dimen.dp_9);
            LogUtils.e(TAG, "getIconSettingConfig, get setting corner error, set default value");
        }
        if (mSettingWeight == 0.0f) {
            this.mSettingWeight = 0.99f;
            LogUtils.e(TAG, "getIconSettingConfig, get setting weight error, set default value");
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("getIconSettingConfig, mSettingRadius:");
            sb.append(mSettingCorner);
            sb.append(",mSettingWeight:");
            LogUtils.d(TAG, sb.toString() + this.mSettingWeight);
        }
    }

    /**
     * Entering simple mode saves the current UX size and third-icon scalar to shared preferences,
     * then forces the design max and scalar 1.1; the save comes first, or the stored values would
     * be the simple-mode ones. Leaving restores them, defaulting to the design default and 1.0
     * when nothing was saved. update() leaves these two fields alone while the switch is in
     * progress.
     */
    public void updateLauncherIconSizeWhenSimpleModeChange(boolean isSimpleMode) {
        if (isSimpleMode) {
            // Loads the config first when none is held.
            if (!isIconConfigLoaded()) {
                update();
            }
            LauncherSharedPrefs.putInt(mContext, KEY_ICON_SIZE_UX, mIconSizeUX);
            LauncherSharedPrefs.putFloat(mContext, KEY_THIRD_ICON_SCALAR, mThirdIconScalar);
            if (LogUtils.isLoggableInfo()) {
                StringBuilder sb = new StringBuilder();
                sb.append("save Simple, isDefaultTheme:");
                sb.append(mIsDefaultTheme);
                sb.append(", iconSizeUX:");
                sb.append(mIconSizeUX);
                sb.append(", thirdIconScalar:");
                LogUtils.i(TAG, sb.toString() + mThirdIconScalar);
            }
            // E.g. on a phone this is 6000, the top of the phone design triple.
            mIconSizeUX = (int) mIconSizeUXDesign[INDEX_MAX];
            mThirdIconScalar = THIRD_THEME_ICON_SCALAR_MAX;
            if (LogUtils.isLoggableInfo()) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("update Simple, isDefaultTheme:");
                sb2.append(mIsDefaultTheme);
                sb2.append(", iconSizeUX:");
                sb2.append(mIconSizeUX);
                sb2.append(", thirdIconScalar:");
                LogUtils.i(TAG, sb2.toString() + mThirdIconScalar);
                return;
            }
            return;
        }
        // Read only for the log below.
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        mIconSizeUX = LauncherSharedPrefs.getInt(mContext, KEY_ICON_SIZE_UX, (int) mIconSizeUXDesign[INDEX_DEFAULT]);
        mThirdIconScalar = LauncherSharedPrefs.getFloat(mContext, KEY_THIRD_ICON_SCALAR, THIRD_THEME_ICON_SCALAR_DEFAULT);
        if (LogUtils.isLoggableInfo()) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append("update ");
            sb3.append(curLauncherMode);
            sb3.append(", isDefaultTheme:");
            sb3.append(mIsDefaultTheme);
            sb3.append(", iconSizeUX:");
            sb3.append(mIconSizeUX);
            sb3.append(", thirdIconScalar:");
            LogUtils.i(TAG, sb3.toString() + mThirdIconScalar);
        }
    }

    /**
     * Maps a UX size onto the dp triple arr and returns px. Non-default themes use
     * mIconSizeThirdTheme against mIconSizeThirdThemeArray; the default theme uses mIconSizeUX
     * against mIconSizeUXDesign. In both, a size from min up to default maps linearly onto arr
     * min..default, default to max onto arr default..max, below min clamps to arr min and above
     * max to arr max. The interpolated dp is truncated before multiplying by density.
     */
    public int calculateIconSizeByUxDesign(int[] arr) {
        int iconSize;
        float strikeLineMinUx = MATERIAL_SCALE;
        if (!mIsDefaultTheme) {
            long thirdThemeSize = mIconSizeThirdTheme;
            float defaultUx = mIconSizeThirdThemeArray[INDEX_DEFAULT];
            // E.g. with {4000, 5600, 6600}, arr {48, 56, 60} and size 6100: halfway from 5600 to
            // 6600, so 58 dp, 174 px at density 3.
            if (thirdThemeSize < defaultUx || mIconSizeThirdTheme > mIconSizeThirdThemeArray[INDEX_MAX]) {
                long thirdThemeSizeOutside = mIconSizeThirdTheme;
                float minUx = mIconSizeThirdThemeArray[INDEX_MIN];
                if (thirdThemeSizeOutside < minUx || thirdThemeSizeOutside >= defaultUx) {
                    // Reached only for sizes below min or above max, since sizes from default to
                    // max take the else branch.
                    iconSize = mIconSizeThirdTheme > mIconSizeThirdThemeArray[INDEX_MAX] ? arr[INDEX_MAX] : arr[INDEX_MIN];
                } else {
                    strikeLineMinUx = mIconSizeThirdThemeArray[INDEX_MIN];
                    float strikeLineDefaultUx = mIconSizeThirdThemeArray[INDEX_DEFAULT];
                    float strikeLineDefault = arr[INDEX_MIN];
                    float strikeLineMax = arr[INDEX_DEFAULT];
                    iconSize = (int) Utilities.mapToRange(mIconSizeThirdTheme, strikeLineMinUx, strikeLineDefaultUx, strikeLineDefault, strikeLineMax, Interpolators.LINEAR);
                }
            } else {
                float strikeLineDefaultUx2 = mIconSizeThirdThemeArray[INDEX_DEFAULT];
                float strikeLineMaxUx = mIconSizeThirdThemeArray[INDEX_MAX];
                float strikeLineDefault2 = arr[INDEX_DEFAULT];
                float strikeLineMax2 = arr[INDEX_MAX];
                iconSize = (int) Utilities.mapToRange(mIconSizeThirdTheme, strikeLineDefaultUx2, strikeLineMaxUx, strikeLineDefault2, strikeLineMax2, Interpolators.LINEAR);
            }
            LogUtils.d(TAG, "calculateIconSizeByUxDesign in Third Theme -- result is : " + iconSize * mCurrentDensity + " ,mIconSizeThirdTheme is :" + mIconSizeThirdTheme);
            return (int) (iconSize * mCurrentDensity);
        }

        int uxSize = mIconSizeUX;
        float defaultDesignSize = mIconSizeUXDesign[INDEX_DEFAULT];
        // E.g. phone design {4000, 5592, 6000}, arr {48, 54, 60}, UX size 4796: 796 / 1592 = 0.5
        // of the way from min to default, so 51 dp, 153 px at density 3.
        if (uxSize < defaultDesignSize || uxSize > mIconSizeUXDesign[INDEX_MAX]) {
            int uxSizeOutside = mIconSizeUX;
            float minDesignSize = mIconSizeUXDesign[INDEX_MIN];
            if (uxSizeOutside >= minDesignSize && uxSizeOutside < defaultDesignSize) {
                strikeLineMinUx = mIconSizeUXDesign[INDEX_MIN];
                float strikeLineDefaultUx3 = mIconSizeUXDesign[INDEX_DEFAULT];
                float strikeLineDefault3 = arr[INDEX_MIN];
                float strikeLineMax3 = arr[INDEX_DEFAULT];
                iconSize = (int) Utilities.mapToRange(mIconSizeUX, strikeLineMinUx, strikeLineDefaultUx3, strikeLineDefault3, strikeLineMax3, Interpolators.LINEAR);
            } else {
                // Sizes above the design max take arr max; sizes below the design min take arr
                // min.
                if (mIconSizeUX > mIconSizeUXDesign[INDEX_MAX]) {
                    iconSize = arr[INDEX_MAX];
                } else {
                    iconSize = mIconSizeUX < minDesignSize ? arr[INDEX_MIN] : arr[INDEX_DEFAULT];
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "calculateIconSizeByUxDesign, mIconSizeUX = " + mIconSizeUX + ",INDEX_MIN=" + mIconSizeUXDesign[INDEX_MIN] + ",INDEX_DEFAULT=" + mIconSizeUXDesign[INDEX_DEFAULT] + ",INDEX_MAX=" + mIconSizeUXDesign[INDEX_MAX] + ",mIconSizes=" + arr[INDEX_MIN] + "_" + arr[INDEX_DEFAULT] + "_" + arr[INDEX_MAX] + ",iconSize=" + iconSize);
                }
            }
        } else {
            float strikeLineMinUx2 = mIconSizeUXDesign[INDEX_DEFAULT];
            float strikeLineMaxUx2 = mIconSizeUXDesign[INDEX_MAX];
            float strikeLineDefault4 = arr[INDEX_DEFAULT];
            float strikeLineMax4 = arr[INDEX_MAX];
            iconSize = (int) Utilities.mapToRange((float) uxSize, strikeLineMinUx2, strikeLineMaxUx2, strikeLineDefault4, strikeLineMax4, Interpolators.LINEAR);
        }
        // Theme 1 multiplies by MATERIAL_SCALE, which is 1.0, so both returns give the same px
        // value.
        if (getTheme() == 1) {
            return (int) (iconSize * mCurrentDensity * MATERIAL_SCALE);
        }
        return (int) (iconSize * mCurrentDensity);
    }
}
