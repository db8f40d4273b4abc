/*
 * Keeps the launcher's icon-label text scale in step with the system font scale. It also saves and
 * restores the system font scale and display density when the launcher moves into or out of simple
 * mode. One instance per process is built on the main thread. It reads the Settings app's
 * font-size list, falling back to the launcher's own, loads a per-mode array of label sizes, and
 * turns it into per-position scale ratios. updateLauncherTextScale compares the real system scale
 * with the last one stored in launcher preferences. It then either adopts the system position,
 * writing it to preferences and Settings.System, or restores the stored position and sets
 * mTextSizeScale from the ratio table, which a carrier small-font override can change through the
 * base-size slot.
 */
package com.android.common.util;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Debug;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.launcher.Launcher;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.UiConfig;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.WordlessDesktopHelper;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.common.observers.IconStyleFontSizeObserver;

import java.util.Arrays;
import java.util.Map;


public class FontManager {
    /**
     * Position 0 means labels are hidden; setFontSizeToSettings compares the string form of a
     * position with this value.
     */
    private static final String BUBBLETEXT_FONT_HIDE_VALUE = "0";
    private static final String BUBBLETEXT_FONT_SHOW_VALUE = "1";
    /**
     * Values recorded by setTextScaleChangedSource; setFontSizeToSettings marks FROM_LAUNCHER and
     * resetTextScaleChangedSource restores FROM_DEFAULT.
     */
    public static final int FLAG_TEXT_SCALE_CHANGED_FROM_DEFAULT = 0x0000;
    public static final int FLAG_TEXT_SCALE_CHANGED_FROM_LAUNCHER = 0x0001;
    public static final int FLAG_TEXT_SCALE_CHANGED_FROM_WORDLESS_DESKTOP = 0x0002;
    private static final float FLOAT_1 = 1.0f;
    /**
     * Slot of the base size inside an adapted-size array, and also the offset between 1-based
     * label positions and 0-based list indices, so system index 2 is position 3.
     */
    private static final int INDEX_BASE = 1;
    /**
     * Preference flag set once healSimpleLastFontScaleIfNeeded has anchored the stored simple-mode
     * scale to the real system scale.
     */
    private static final String KEY_SIMPLE_LAST_FONT_ANCHORED_REAL = "simple_last_font_anchored_real_v1";
    private static final String LAST_SIMPLE_MODE_DENSITY = "last_simple_mode_density";
    private static final String LAST_SIMPLE_MODE_FONT_SCALE = "last_simple_mode_font_scale";
    private static final String LAST_STANDARD_OR_DRAWER_MODE_DENSITY = "last_standard_or_drawer_mode_density";
    private static final String LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE = "last_standard_or_drawer_mode_font_scale";
    /**
     * Base sizes are multiplied by mDensity / 3.0, so a base of 36 gives 36 px at density 3.0 and
     * 24 px at density 2.0.
     */
    private static final float REFERENCE_DENSITY = 3.0f;
    private static final String SETTINGS_FONTS_SIZE_ARRAY = "entryvalues_font_size";
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    /**
     * Position restored in simple mode when no stored position exists, and forced while switching
     * into simple mode; standard and drawer modes use position 2.
     */
    public static final int SIMPLE_DEFAULT_FONT_POS = 5;
    private static final float SIMPLE_DEFAULT_FONT_SCALE = 1.35f;
    private static final float STANDARD_DEFAULT_FONT_SIZE = 12.0f;
    private static final int STANDARD_OR_DRAWER_DEFAULT_FONT_POS = 2;
    private static final float STANDARD_OR_DRAWER_DEFAULT_FONT_SCALE = 1.0f;
    private static final String TAG = "FontManager";
    /**
     * Label sizes for the current mode and layout; slot INDEX_BASE is the base that ratios divide
     * by and can be replaced by the carrier size in setCustomFontSize.
     */
    private int[] mAdaptedFontSizes;
    /**
     * Filled only when initDensity runs under the feature check in the constructor; while null,
     * calculateMaxDensity falls back to the current densityDpi.
     */
    private int[] mDensities;
    private DisplayDensityUtils mDisplayDensityUtils;
    /**
     * Ratio of each adapted size to the base, one slot per system font scale; created lazily in
     * updateLauncherTextScale and dropped by clearFontCache so it is rebuilt.
     */
    public float[] mFontScales;
    private final float mDensity;
    private final Context mContext;
    /**
     * Parsed scale list from getSettingFontScaleSize; null when no entries were found, and an
     * entry that failed to parse is left at 0.0.
     */
    private final float[] mSystemFontScaleSizes;
    /**
     * Static cache of typefaces keyed by font file name, shared by every caller until
     * clearFontCache empties it.
     */
    private static final Map<String, Typeface> sTypefaceMap = new ArrayMap();
    public static final MainThreadInitializedObject<FontManager> INSTANCE = new MainThreadInitializedObject<>(FontManager::create);

    /** The process's font manager, as callers reach it directly. */
    public static FontManager get(android.content.Context context) {
        return INSTANCE.get(context);
    }
    /**
     * Multiplier for label text; 0 means labels are hidden, and setTextSizeScale keeps the preview
     * value equal to it.
     */
    public float mTextSizeScale = 1.0f;
    public float mPreviewTextSizeScale = 1.0f;
    /**
     * 1-based label position, or 0 when labels are hidden; starts at the standard default of 2.
     */
    public int mTextScalePos = STANDARD_OR_DRAWER_DEFAULT_FONT_POS;
    private int mTextScaleChangedSource = FLAG_TEXT_SCALE_CHANGED_FROM_DEFAULT;
    /**
     * Starts as Standard, so the first initAndCheckAdaptedFontSizes call in simple mode takes the
     * mode-change branch and loads the simple array.
     */
    private LauncherMode mLauncherMode = LauncherMode.Standard;
    /**
     * Last non-zero position, kept so folder text height has a size to use while labels are
     * hidden.
     */
    private int mRealTextScalePos = STANDARD_OR_DRAWER_DEFAULT_FONT_POS;
    /**
     * Base size as loaded from resources, kept so resetCarrierFontToGlobal can undo the carrier
     * override.
     */
    private int mBaseFontSize = 0;

    /**
     * mContext is assigned before getSettingFontScaleSize and initAndCheckAdaptedFontSizes because
     * both read it; mDensity comes from a fixed-density context rather than the current display
     * metrics.
     */
    private FontManager(Context context) {
        this.mDensity = DisplayDensityUtils.getFixedDensityContext(context.getApplicationContext()).getResources().getDisplayMetrics().density;
        this.mContext = context.getApplicationContext();
        this.mSystemFontScaleSizes = getSettingFontScaleSize();
        initAndCheckAdaptedFontSizes();
        if (FeatureOption.isRLMDevice && FeatureOption.isExp && AppFeatureUtils.INSTANCE.isLightWeightOS()) {
            initDensity();
        }
    }

    /**
     * Static target for the lambda that resetCarrierFontSettingToPublic posts to the main
     * executor.
     */
    public static void runCarrierFontReset(FontManager fontManager) {
        fontManager.resetCarrierFontToGlobal();
    }

    /**
     * Records the system-derived scale and position in preferences, pushes the position to
     * Settings.System with the wordless-desktop switch updated, then may schedule the carrier
     * reset; it does not change mTextSizeScale.
     */
    private void applySystemFontScaleToLauncherPrefs(Context context, String fontScaleKey, String textScalePosKey, float fontScale, int textScalePos, boolean isInSimpleMode) {
        LauncherSharedPrefs.putFloat(context, fontScaleKey, fontScale);
        LauncherSharedPrefs.putString(context, textScalePosKey, String.valueOf(textScalePos));
        this.mTextScalePos = textScalePos;
        setFontSizeToSettings(textScalePos, isInSimpleMode, true);
        resetCarrierFontSettingToPublic(isInSimpleMode, textScalePos);
    }

    public static FontManager create(Context context) {
        return new FontManager(context);
    }

    /**
     * Takes the last entry of the density list, so {400, 440, 480} gives 480; with no list it
     * returns the current densityDpi.
     */
    private int calculateMaxDensity() {
        int currentDensityDpi = this.mContext.getResources().getConfiguration().densityDpi;
        int[] densities = this.mDensities;
        return (densities == null || densities.length <= 0) ? currentDensityDpi : densities[densities.length - 1];
    }

    /**
     * Fallback is 1.35 here but 1.6 in getMaxSystemFontScale; both otherwise return the last entry
     * of the system list.
     */
    private float calculateMaxFontscale() {
        float[] fontScaleSizes = this.mSystemFontScaleSizes;
        if (fontScaleSizes == null || fontScaleSizes.length <= 0) {
            return SIMPLE_DEFAULT_FONT_SCALE;
        }
        return fontScaleSizes[fontScaleSizes.length - 1];
    }

    private float getMaxSystemFontScale() {
        float[] fontScaleSizes = this.mSystemFontScaleSizes;
        return (fontScaleSizes == null || fontScaleSizes.length <= 0) ? 1.6f : fontScaleSizes[fontScaleSizes.length - 1];
    }

    /**
     * Reads the native configuration through CacheUtils, not the launcher's stored value, so it
     * reflects what the system currently applies.
     */
    private float getRealSystemFontScale() {
        return CacheUtils.getNativeConfiguration().fontScale;
    }

    private float getSavedFontScale(String key, float defaultScale) {
        return LauncherSharedPrefs.getFloat(this.mContext, key, defaultScale);
    }

    /**
     * The Settings app's array is used only when it is found and has the same length as the
     * launcher's own array; otherwise, or after an exception, the launcher's array is used. Null
     * is returned only when the chosen array is null or empty.
     */
    private float[] getSettingFontScaleSize() {
        String[] fontEntries;
        float[] fontScaleSizes = null;
        try {
            // CONTEXT_IGNORE_SECURITY lets this process load the other package's resources so its
            // array can be looked up by name.
            Resources resources = this.mContext.createPackageContext(SETTINGS_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY).getResources();
            if (resources != null) {
                int identifier = resources.getIdentifier(SETTINGS_FONTS_SIZE_ARRAY, "array", SETTINGS_PACKAGE_NAME);
                fontEntries = identifier != 0 ? resources.getStringArray(identifier) : null;
            } else {
                fontEntries = null;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getSettingFontScaleSize exception, message:" + e.getMessage());
            fontEntries = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        }
        String[] launcherEntries = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        if (fontEntries == null) {
            LogUtils.d(TAG, "error happen getSettingFontScaleSize indices = null.");
            fontEntries = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        } else if (launcherEntries != null && fontEntries.length != launcherEntries.length) {
            LogUtils.d(TAG, "error happen getSettingFontScaleSize fonts:" + Arrays.toString(fontEntries));
            fontEntries = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        }
        LogUtils.d(TAG, "getSettingFontScaleSize fonts:" + Arrays.toString(fontEntries));
        if (fontEntries != null && fontEntries.length > 0) {
            float[] parsedScales = new float[fontEntries.length];
            int i = 0;
            // The result array is published only after every entry has been tried, so one bad
            // entry leaves 0.0 in its slot instead of dropping the list.
            while (true) {
                if (i == fontEntries.length) {
                    fontScaleSizes = parsedScales;
                    break;
                }
                try {
                    parsedScales[i] = Float.parseFloat(fontEntries[i]);
                } catch (Exception e) {
                    LogUtils.w(TAG, " parse font size float exception");
                }
                i++;
            }
        }
        return fontScaleSizes;
    }

    /**
     * Last standard-mode system scale stored by the launcher, defaulting to the application's
     * current configuration font scale when none is stored.
     */
    private float getSystemFontScale() {
        return LauncherSharedPrefs.getFloat(LauncherApplication.getAppContext(), "last_launcher_system_font_scale", LauncherApplication.getAppContext().getResources().getConfiguration().fontScale);
    }

    /**
     * Typefaces are loaded from the system fonts directory once per name; a failed load stores
     * nothing, so the call returns null and the next call tries again.
     */
    public static Typeface getTypeface(String fontFileName) {
        if (!sTypefaceMap.containsKey(fontFileName)) {
            try {
                sTypefaceMap.put(fontFileName, Typeface.createFromFile("/system/fonts/" + fontFileName));
            } catch (Exception e) {
                LogUtils.w(TAG, "getTypeface. e = " + e, new Throwable());
            }
        }
        return sTypefaceMap.get(fontFileName);
    }

    /**
     * On a mode change it loads the simple array when entering simple mode or the standard array
     * when leaving it; a change between two non-simple modes only records the mode. In the same
     * mode it reloads when the array is empty or the first layout setting differs from
     * UiConfig.getCols().
     */
    private void initAndCheckAdaptedFontSizes() {
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (curLauncherMode != this.mLauncherMode) {
            if (curLauncherMode == LauncherMode.Simple) {
                this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_simple_text_view_font_size);
                this.mBaseFontSize = this.mAdaptedFontSizes[INDEX_BASE];
            }
            // Only one of these two checks can match, because the current and previous modes
            // differ here.
            if (this.mLauncherMode == LauncherMode.Simple) {
                this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size);
                this.mBaseFontSize = this.mAdaptedFontSizes[INDEX_BASE];
            }
            this.mLauncherMode = curLauncherMode;
        } else {
            int[] currentLayoutSettings = UiConfig.getCurrentLayoutSettings(LauncherApplication.getAppContext());
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initGridOption -- layout = " + Arrays.toString(currentLayoutSettings));
            }
            int[] adaptedFontSizes = this.mAdaptedFontSizes;
            // On the first constructor call in a non-simple mode the array is still null, so this
            // branch does the initial load.
            if (adaptedFontSizes == null || adaptedFontSizes.length <= 0 || currentLayoutSettings[0] != UiConfig.getCols()) {
                if (curLauncherMode == LauncherMode.Simple) {
                    this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_simple_text_view_font_size);
                } else if (AppFeatureUtils.isFoldScreen()) {
                    // A fold screen whose first layout setting is 5 gets its own size array; other
                    // fold layouts share one.
                    if (currentLayoutSettings[0] == 5) {
                        this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size_foldScreen_col_5);
                    } else {
                        this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size_foldscreen);
                    }
                } else {
                    this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size);
                }
                // mBaseFontSize is captured before setCustomFontSize may overwrite the base slot,
                // so the original value stays available for the carrier reset.
                this.mBaseFontSize = this.mAdaptedFontSizes[INDEX_BASE];
                setCustomFontSize();
            }
        }
        LogUtils.d(TAG, "initAndCheckAdaptedFontSizes, current:" + curLauncherMode);
    }

    /**
     * A negative current index makes the list a single entry, the current densityDpi, so the
     * largest density equals the present one.
     */
    private void initDensity() {
        this.mDisplayDensityUtils = new DisplayDensityUtils(this.mContext);
        int currentIndex = this.mDisplayDensityUtils.getCurrentIndex();
        if (currentIndex < 0) {
            this.mDensities = new int[]{this.mContext.getResources().getConfiguration().densityDpi};
        } else {
            this.mDensities = this.mDisplayDensityUtils.getValues();
        }
        LogUtils.d(TAG, "initDensity, mDensities:" + Arrays.toString(this.mDensities) + ", initialIndex:" + currentIndex);
    }

    /**
     * Missing UX settings count as enabled. On a tablet checking layout during rotation, the
     * temporary wordless-desktop switch decides, inverted so that wordless on means names off;
     * otherwise the first value of the pair must equal 1.
     */
    private boolean isAppNameSwitchEnableFromUx() {
        kotlin.Pair<Integer, Integer> uxSettings = IconStyleFontSizeObserver.getUxSettings(this.mContext);
        LogUtils.d(TAG, "isAppNameSwitchEnableFromUx, result=" + uxSettings);
        if (uxSettings == null) {
            return true;
        }
        boolean tabletCheckingLayout = AppFeatureUtils.isTablet() && WordlessDesktopHelper.isCheckLayout();
        Launcher createdActivity = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (tabletCheckingLayout && createdActivity != null && ScreenRotationHelper.getInstance().isDuringRotationScreen()) {
            ToggleBarManager toggleBarManager = createdActivity.getToggleBarManager();
            if (toggleBarManager != null) {
                ToggleBarBaseState topState = toggleBarManager.getTopState();
                if (topState instanceof ToggleBarLayoutState) {
                    ToggleBarBaseUIController uiController = ((ToggleBarLayoutState) topState).getUiController();
                    if (uiController instanceof ToggleBarLayoutUIController) {
                        return !((ToggleBarLayoutUIController) uiController).getTemporaryWordlessDesktopState().getSwitchStateFromUX();
                    }
                }
            }
        }
        return uxSettings.getFirst().intValue() == 1;
    }

    /**
     * Position 2 is the default; 1 or anything above 2 is not. Position 0 counts as non-default
     * only when the stored system scale is not exactly 1.0, so 0 with 1.15 gives true and negative
     * positions give false.
     */
    private boolean isFontScaleNotDefault(int textScalePos) {
        return textScalePos > STANDARD_OR_DRAWER_DEFAULT_FONT_POS || textScalePos == 1 || (textScalePos == 0 && Float.compare(getSystemFontScale(), 1.0f) != 0);
    }

    /**
     * Uses exact float equality, so a stored scale matches only a value parsed identically into
     * the list.
     */
    private boolean isLastFontScaleInCurrentSettingList(float fontScale) {
        float[] fontScaleSizes = this.mSystemFontScaleSizes;
        if (fontScaleSizes == null || fontScaleSizes.length <= 0) {
            return false;
        }
        for (int i = 0; i < this.mSystemFontScaleSizes.length; i++) {
            if (fontScale == this.mSystemFontScaleSizes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the carrier flag and restores the base size before dropping the cache, so the next
     * updateLauncherTextScale rebuilds the ratios from the original base; the grid is then
     * reapplied if the invariant profile exists.
     */
    private void resetCarrierFontToGlobal() {
        LauncherSharedPrefs.setChangeSmallFontForCarrier(LauncherApplication.getAppContext(), 0);
        this.mAdaptedFontSizes[INDEX_BASE] = this.mBaseFontSize;
        clearFontCache();
        OplusInvariantDeviceProfile idp = LauncherAppState.getIDP(this.mContext);
        LogUtils.d(TAG, "reset carrier font set to global version when font scale change, idp == null: " + (idp == null));
        if (idp != null) {
            idp.setCurrentGridManual(this.mContext);
        }
    }

    /**
     * Simple mode never resets the carrier font. The reset is posted to the
     * main executor and runs later, not inline.
     */
    private void resetCarrierFontSettingToPublic(boolean isInSimpleMode, int textScalePos) {
        // Posting requires a configured carrier size, not -1, labels not shown on two lines, and
        // the carrier flag still set in preferences.
        if (!isInSimpleMode && isFontScaleNotDefault(textScalePos)) {
            if (AppFeatureUtils.INSTANCE.isSmallFontToShowOperatorApp() != -1.0f && !AppFeatureUtils.INSTANCE.isAppNameShowInTwoLines() && LauncherSharedPrefs.getChangeSmallFontForCarrierFlag(LauncherApplication.getAppContext()) != 0) {
                Executors.MAIN_EXECUTOR.post(() -> runCarrierFontReset(this));
            }
        }
    }

    /**
     * Forces the density of display 0 to the stored value for the given key, or to the supplied
     * default when nothing is stored.
     */
    private void resetLastDensity(String key, int defaultDensity) {
        int density = LauncherSharedPrefs.getInt(this.mContext, key, defaultDensity);
        LogUtils.d(TAG, "resetLastDensity, sp:" + key + ", density:" + density);
        DisplayDensityUtils.setForcedDisplayDensity(0, density);
    }

    /**
     * A saved scale that is not in the current list, for example one stored before the list
     * changed, is replaced by the default before being written to the persistent configuration.
     */
    private void restoreLastFontScale(String key, float defaultScale) {
        float savedFontScale = getSavedFontScale(key, defaultScale);
        if (!isLastFontScaleInCurrentSettingList(savedFontScale)) {
            savedFontScale = defaultScale;
            LogUtils.d(TAG, "restoreLastFontScale, not in list, default:" + savedFontScale);
        }
        LogUtils.d(TAG, "restoreLastFontScale, last:" + savedFontScale + ", sp:" + key);
        updateSystemTextScale(savedFontScale);
    }

    /**
     * Stores the densityDpi of the launcher's own resources under the given key.
     */
    private void saveCurrentModeDensity(String key) {
        int density = this.mContext.getResources().getDisplayMetrics().densityDpi;
        LogUtils.d(TAG, "saveCurrentModeDensity, sp:" + key + ", density:" + density);
        LauncherSharedPrefs.putInt(this.mContext, key, density);
    }

    /**
     * Reads the font scale from the activity manager's configuration; on a null configuration or a
     * remote failure nothing is stored and the later restore uses its default.
     */
    private void saveCurrentModeFontScale(String key) {
        IActivityManager service = ActivityManager.getService();
        try {
            Configuration configuration = service.getConfiguration();
            if (configuration != null) {
                LogUtils.d(TAG, "saveCurrentModeFontScale, fontscale:" + configuration.fontScale + ", sp:" + key);
                LauncherSharedPrefs.putFloat(this.mContext, key, configuration.fontScale);
            } else {
                LogUtils.d(TAG, "saveCurrentModeFontScale, configuration is null");
            }
        } catch (RemoteException e) {
            LogUtils.w(TAG, "updateSystemTextScale, exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Text size is set in pixels and capped by the COUI helper at level maxLevel. Non-positive
     * ids or levels do nothing.
     */
    public static void setSuitableFontSize(TextView textView, Context context, int textSizeResId, int maxLevel) {
        if (textView != null && context != null && textSizeResId > 0 && maxLevel > 0) {
            float fontScale = context.getResources().getConfiguration().fontScale;
            // The helper's result is truncated to whole pixels before being set.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) COUIChangeTextUtil.d(context.getResources().getDimensionPixelSize(textSizeResId), fontScale, maxLevel));
        }
    }

    /**
     * Returns false when app names are disabled. Otherwise it syncs unless the scale is unchanged:
     * last 1.0 and real 1.1 syncs, last -1 (never stored) syncs, and last 1.1 with real 1.1 skips
     * unless leaving simple mode forces it.
     */
    private boolean shouldSyncLauncherFontToSystem(boolean isAppNameSwitchEnable, boolean exitingSimpleForceSync, float lastSystemFontScale, float realSystemFontScale) {
        boolean shouldSync = true;
        if (!isAppNameSwitchEnable || (!exitingSimpleForceSync && lastSystemFontScale > 0.0f && lastSystemFontScale == realSystemFontScale)) {
            shouldSync = false;
        }
        return shouldSync;
    }

    /**
     * Nearest match. Because the comparison uses <=, a tie goes to the later, larger entry. For
     * example, 1.05 against {1.0, 1.1} gives index 1. The list must be non-empty or fontScaleSizes[0]
     * throws.
     */
    private int systemFontScaleToArrayIndex(float fontScale, float[] fontScaleSizes) {
        float minDiff = Math.abs(fontScaleSizes[0] - fontScale);
        int nearestIndex = 0;
        for (int i = 1; i < fontScaleSizes.length; i++) {
            float diff = Math.abs(fontScaleSizes[i] - fontScale);
            if (diff <= minDiff) {
                nearestIndex = i;
                minDiff = diff;
            }
        }
        return nearestIndex;
    }

    /**
     * Changes the font scale on the configuration fetched from the activity manager and persists
     * it system-wide; any exception is logged and the scale is left as it was.
     */
    private void updateSystemTextScale(float fontScale) {
        IActivityManager service = ActivityManager.getService();
        try {
            Configuration configuration = service.getConfiguration();
            if (configuration != null) {
                configuration.fontScale = fontScale;
                service.updatePersistentConfiguration(configuration);
                LogUtils.d(TAG, "updateSystemTextScale, scale:" + fontScale);
            } else {
                LogUtils.d(TAG, "updateSystemTextScale, configuration is null");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "updateSystemTextScale, exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The scale is set before the grid is re-targeted and the device profile rebuilt from its
     * invariant profile, so it is in place when the profile is rebuilt; insets are dispatched
     * again afterwards.
     */
    public void applyLauncherTextSize(Launcher launcher, float textScale) {
        if (launcher != null && GenericUtils.isInstanceof(launcher.getDeviceProfile(), DeviceProfile.class)) {
            setTextSizeScale(textScale);
            DisplayUtils.initTargetIdpGrid(false);
            launcher.initDeviceProfile(launcher.getDeviceProfile().config().getInv());
            if (launcher.getRootView() != null) {
                launcher.getRootView().dispatchInsets();
            }
        }
    }

    /**
     * Saving must come first: the current values are stored under the mode being left, then the
     * target mode's values are restored, which changes the system scale and density being read.
     */
    public void changSystemFontAndDensity(boolean changeToSimple) {
        LogUtils.d(TAG, "resetSystemFontScale, mFonts:" + Arrays.toString(this.mSystemFontScaleSizes) + ", changeToSimple:" + changeToSimple);
        saveCurrentSystemFontAndDensity(changeToSimple);
        restoreLastCurrentSystemFontAndDensity(changeToSimple);
    }

    /**
     * Nulling mFontScales makes updateLauncherTextScale allocate and fill a fresh ratio table.
     */
    public void clearFontCache() {
        sTypefaceMap.clear();
        this.mFontScales = null;
    }

    /**
     * Refreshes the adapted array for the current mode and layout, then returns mDensity / 3.0
     * times the base size, so density 2.75 with base 36 gives 33 px; the font scale read here is
     * only logged, and 12 is returned only when no array exists.
     */
    public float getAdaptedTextSizePx() {
        float currentFontScale = getCurrentFontScale();
        float textSizePx = STANDARD_DEFAULT_FONT_SIZE;
        initAndCheckAdaptedFontSizes();
        int[] adaptedFontSizes = this.mAdaptedFontSizes;
        if (adaptedFontSizes != null) {
            float baseFontSize = adaptedFontSizes[INDEX_BASE];
            float density = this.mDensity;
            float adaptedSize = (density / REFERENCE_DENSITY) * baseFontSize;
            LogUtils.d(TAG, "getAdaptedTextSizeSp, fontSp:" + adaptedSize + ", fontScale:" + currentFontScale + ", fontPx:" + this.mAdaptedFontSizes[INDEX_BASE] + ", mDensity:" + density);
            textSizePx = adaptedSize;
        }
        return textSizePx;
    }

    public int getSystemFontIndex(float fontScale) {
        // Index of the listed scale nearest to fontScale; the list must be non-null and non-empty.
        return systemFontScaleToArrayIndex(fontScale, this.mSystemFontScaleSizes);
    }

    public int getTextScaleChangedSource() {
        return this.mTextScaleChangedSource;
    }

    /**
     * While labels are hidden (position 0) it returns the last non-zero position, so a position of
     * 3 that is then hidden still gives 3; before any position is set the value is 2.
     */
    public int getTextScalePosForFolderTextHeight() {
        int textScalePos = this.mTextScalePos;
        if (textScalePos != 0) {
            if (this.mRealTextScalePos != textScalePos) {
                this.mRealTextScalePos = textScalePos;
            }
            return this.mTextScalePos;
        }
        return this.mRealTextScalePos;
    }

    /**
     * Reloads the adapted array for the device and layout, but leaves mBaseFontSize and
     * mFontScales untouched.
     */
    public void initFoldScreenFontSize(Context context) {
        if (AppFeatureUtils.isFoldScreen()) {
            int[] currentLayoutSettings = UiConfig.getCurrentLayoutSettings(context);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initGridOption -- layout = " + Arrays.toString(currentLayoutSettings));
            }
            if (currentLayoutSettings[0] == 5) {
                this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size_foldScreen_col_5);
            } else {
                this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size_foldscreen);
            }
        } else {
            this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size);
        }
        if (this.mAdaptedFontSizes != null) {
            LogUtils.d(TAG, "initFoldScreenFontSize mAdaptedFontSizes:" + Arrays.toString(this.mAdaptedFontSizes));
        }
    }

    public void resetTextScaleChangedSource() {
        setTextScaleChangedSource(FLAG_TEXT_SCALE_CHANGED_FROM_DEFAULT);
    }

    /**
     * Applies the carrier small-font size only when one is configured and the carrier flag is set.
     * Stored level "2", or "0" with a system scale of exactly 1.0, keeps the override; level "0"
     * with another scale, or any other level such as "3", clears the flag and returns.
     */
    public void setCustomFontSize() {
        Context appContext = LauncherApplication.getAppContext();
        if (appContext == null) {
            return;
        }
        AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
        if (appFeatureUtils.isSmallFontToShowOperatorApp() != -1.0f && LauncherSharedPrefs.getChangeSmallFontForCarrierFlag(appContext) != 0) {
            String fontLevel = LauncherSharedPrefs.getString(appContext, "launcher_bubbletext_font_size", "2");
            if (("0".equals(fontLevel) && Float.compare(getSystemFontScale(), 1.0f) != 0) || (!"0".equals(fontLevel) && !"2".equals(fontLevel))) {
                LogUtils.d(TAG, "setCustomFontSize, fontLevel=" + fontLevel + ", systemFontScale=" + getSystemFontScale());
                LauncherSharedPrefs.setChangeSmallFontForCarrier(appContext, 0);
                return;
            }
            // 如果 mAdaptedFontSizes 为 null 或长度不足，尝试重新初始化以避免 NPE
            if (this.mAdaptedFontSizes == null) {
                LogUtils.w(TAG, "setCustomFontSize, mAdaptedFontSizes is null, initializing...");
                // initAndCheckAdaptedFontSizes calls back into this method only after it has
                // loaded an array, so this path does not repeat.
                initAndCheckAdaptedFontSizes();
            }
            if (this.mAdaptedFontSizes != null && this.mAdaptedFontSizes.length > INDEX_BASE) {
                float smallFontToShowOperatorApp = appFeatureUtils.isSmallFontToShowOperatorApp();
                LogUtils.d(TAG, "setCustomFontSize, fontSize=" + smallFontToShowOperatorApp);
                // The carrier size is truncated to an int and replaces the base slot, which
                // changes every ratio computed from it later.
                this.mAdaptedFontSizes[INDEX_BASE] = (int) smallFontToShowOperatorApp;
            } else {
                LogUtils.e(TAG, "setCustomFontSize, mAdaptedFontSizes is still null or invalid after initialization");
            }
        }
    }

    /** As restore sets it: the wordless desktop switch follows. */
    public void setFontSizeToSettings(int textScalePos, boolean isInSimpleMode) {
        setFontSizeToSettings(textScalePos, isInSimpleMode, true);
    }

    /**
     * The stored value has the form "flag,index": hidden positions or disabled app names give a
     * fixed pair per mode, otherwise position 3 gives "1,2". Simple and standard modes write
     * different keys, and only standard mode may update the wordless-desktop switch.
     */
    public void setFontSizeToSettings(int textScalePos, boolean isInSimpleMode, boolean modifyLauncherWordlessSwitch) {
        String settingValue;
        boolean isFontTextHide = BUBBLETEXT_FONT_HIDE_VALUE.equals(String.valueOf(textScalePos));
        if (isFontTextHide || !isAppNameSwitchEnableFromUx()) {
            if (isInSimpleMode) {
                settingValue = "0,4";
            } else {
                settingValue = "0,1";
            }
        } else {
            settingValue = "1," + (textScalePos - 1);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "set font size to settings value is = " + settingValue + " isInSimpleMode = " + isInSimpleMode + " modifyLauncherWordlessSwitch = " + modifyLauncherWordlessSwitch);
        }
        if (isInSimpleMode) {
            setFontSizeToSettings(this.mContext.getContentResolver(), "customize_uxicon_font_simple", settingValue);
        } else {
            setFontSizeToSettings(this.mContext.getContentResolver(), "customize_uxicon_font", settingValue);
            if (modifyLauncherWordlessSwitch) {
                WordlessDesktopHelper.changeSwitchStateToLauncherIfNeed(isFontTextHide, false);
            }
        }
        setTextScaleChangedSource(FLAG_TEXT_SCALE_CHANGED_FROM_LAUNCHER);
        // The UX setting is read again after the write above, and a disabled switch forces the
        // in-memory scale to 0.
        if (!isAppNameSwitchEnableFromUx()) {
            LogUtils.d(TAG, "updateLauncherTextScale, app name is hidden, scale force set to 0");
            setTextSizeScale(0.0f);
        }
    }

    public void setPreviewTextSizeScale(float textScale) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "setPreviewTextSizeScale : mTextSizeScale : " + this.mTextSizeScale + "===>" + textScale + ", caller = " + Debug.getCallers(5));
        }
        this.mPreviewTextSizeScale = textScale;
    }

    public void setTextScaleChangedSource(int source) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setTextScaleChangedSource : mTextScaleChangedSource = " + this.mTextScaleChangedSource + "===>" + source);
        }
        this.mTextScaleChangedSource = source;
    }

    /**
     * Writing the scale also overwrites the preview scale, so the two differ only after a later
     * setPreviewTextSizeScale call.
     */
    public void setTextSizeScale(float textScale) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "setTextSizeScale : mTextSizeScale : " + this.mTextSizeScale + "===>" + textScale + ", caller = " + Debug.getCallers(5));
        }
        this.mTextSizeScale = textScale;
        setPreviewTextSizeScale(textScale);
    }

    /**
     * While switching into simple mode it reports the largest listed scale; otherwise it reports
     * the real configuration scale. The stored last scale is read only for logging, and a null
     * context gives 1.0.
     */
    private float getCurrentFontScale() {
        if (this.mContext == null) {
            LogUtils.d(TAG, "getCurrentFontScale and context is null");
            return FLOAT_1;
        }
        float realSystemFontScale = getRealSystemFontScale();
        float systemFontScale = LauncherSharedPrefs.getFloat(this.mContext, "last_launcher_system_font_scale", -1.0f);
        boolean isSimpleModeSwitching = LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching();
        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        float maxSystemFontScale = (isSimpleModeSwitching && isInSimpleMode) ? getMaxSystemFontScale() : realSystemFontScale;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getCurrentFontScale, currentSystemFontScale = ", Float.valueOf(maxSystemFontScale), ", configSystemFontScale = ", Float.valueOf(realSystemFontScale), ", isSimpleModeSwitching = ", Boolean.valueOf(isSimpleModeSwitching), ", isInSimpleMode = ", Boolean.valueOf(isInSimpleMode), ", lastSystemFontScale = ", Float.valueOf(systemFontScale));
        }
        return maxSystemFontScale;
    }

    /**
     * Simple mode defaults to the largest listed font scale and largest density, while standard or
     * drawer mode defaults to 1.0 and the current densityDpi.
     */
    private void restoreLastCurrentSystemFontAndDensity(boolean changeToSimple) {
        if (changeToSimple) {
            restoreLastFontScale(LAST_SIMPLE_MODE_FONT_SCALE, calculateMaxFontscale());
            resetLastDensity(LAST_SIMPLE_MODE_DENSITY, calculateMaxDensity());
            return;
        }
        restoreLastFontScale(LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE, STANDARD_OR_DRAWER_DEFAULT_FONT_SCALE);
        resetLastDensity(LAST_STANDARD_OR_DRAWER_MODE_DENSITY, this.mContext.getResources().getConfiguration().densityDpi);
    }

    /**
     * The keys are crossed with the target: entering simple mode saves the current values as the
     * standard or drawer values.
     */
    private void saveCurrentSystemFontAndDensity(boolean changeToSimple) {
        if (changeToSimple) {
            saveCurrentModeFontScale(LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE);
            saveCurrentModeDensity(LAST_STANDARD_OR_DRAWER_MODE_DENSITY);
        } else {
            saveCurrentModeFontScale(LAST_SIMPLE_MODE_FONT_SCALE);
            saveCurrentModeDensity(LAST_SIMPLE_MODE_DENSITY);
        }
    }

    /**
     * Runs once per device in simple mode: the first call overwrites the stored scale with the
     * real one and sets the anchor flag, and later calls return the stored value unchanged;
     * outside simple mode the stored value is returned as is.
     */
    private float healSimpleLastFontScaleIfNeeded(Context context, String lastFontScaleKey, float lastFontScale, float realFontScale, boolean isInSimpleMode) {
        if (isInSimpleMode) {
            boolean anchoredToReal = LauncherSharedPrefs.getBoolean(context, KEY_SIMPLE_LAST_FONT_ANCHORED_REAL, false);
            if (!anchoredToReal) {
                LauncherSharedPrefs.putFloat(context, lastFontScaleKey, realFontScale);
                LauncherSharedPrefs.putBoolean(context, KEY_SIMPLE_LAST_FONT_ANCHORED_REAL, true);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.d(TAG, "healSimpleLastFontScaleIfNeeded, anchor last to real=" + realFontScale);
                }
                return realFontScale;
            }
        }
        return lastFontScale;
    }

    public void updateLauncherTextScale(Context context) {
        float[] fontScales;
        int standardAdaptedFont;
        String bubbleTextSizeKey;
        String lastFontScaleKey;
        boolean switchingIntoSimple = true;
        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherTextScale, getCurLauncherMode = ", LauncherModeManager.getInstance().getCurLauncherMode(), ", isInSimpleMode = ", Boolean.valueOf(isInSimpleMode));
        }
        int[] adaptedFontSizes = this.mAdaptedFontSizes;
        // A missing array or a base slot of 0 ends the update, since every ratio divides by the
        // base.
        if (adaptedFontSizes == null || adaptedFontSizes.length <= INDEX_BASE) {
            standardAdaptedFont = 0;
        } else {
            standardAdaptedFont = adaptedFontSizes[INDEX_BASE];
        }
        if (standardAdaptedFont == 0) {
            LogUtils.i(TAG, "updateLauncherTextScale return, standardAdaptedFont = 0.");
            return;
        }
        float[] systemFontScaleSizes = this.mSystemFontScaleSizes;
        if (systemFontScaleSizes == null) {
            LogUtils.i(TAG, "updateLauncherTextScale return, mSystemFontScaleSizes = null.");
            return;
        }
        // The table length follows the system list; the loop below stops early when the adapted
        // array is longer.
        if (this.mFontScales == null) {
            this.mFontScales = new float[systemFontScaleSizes.length];
        }
        for (int i = 0; i < this.mAdaptedFontSizes.length; i++) {
            try {
                fontScales = this.mFontScales;
                if (fontScales.length < i + 1) {
                    LogUtils.d(TAG, "updateLauncherTextScale, mFontScales  = " + Arrays.toString(fontScales) + ", mAdaptedFontSizes = " + Arrays.toString(this.mAdaptedFontSizes));
                    break;
                }
                // Ratio of each size to the base: {30, 36, 40, 44} with base 36 gives {0.833, 1.0,
                // 1.111, 1.222}, so position 2, the standard default, maps to 1.0.
                fontScales[i] = (float) this.mAdaptedFontSizes[i] / standardAdaptedFont;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateLauncherTextScale, mFontScales[i]  = " + this.mFontScales[i] + ", standard = " + standardAdaptedFont + ", mAdaptedFontSizes = " + this.mAdaptedFontSizes.length + ", i = " + i);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "updateLauncherTextScale, mFontScales  = " + Arrays.toString(this.mFontScales) + ", mAdaptedFontSizes = " + Arrays.toString(this.mAdaptedFontSizes) + ", e = " + e);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherTextScale, updateLauArray.of() = " + Arrays.toString(this.mFontScales) + ",  = " + Arrays.toString(this.mAdaptedFontSizes) + ",  = " + Arrays.toString(this.mSystemFontScaleSizes));
        }
        // Simple mode keeps its own stored scale and position, so the two modes do not overwrite
        // each other.
        if (isInSimpleMode) {
            lastFontScaleKey = "last_launcher_simple_system_font_scale";
            bubbleTextSizeKey = "launcher_simple_mode_bubbletext_font_size_key";
        } else {
            lastFontScaleKey = "last_launcher_system_font_scale";
            bubbleTextSizeKey = "launcher_bubbletext_font_size";
        }
        float storedLastFontScale = LauncherSharedPrefs.getFloat(context, lastFontScaleKey, -1.0f);
        float realSystemFontScale = getRealSystemFontScale();
        float lastSystemFontScale = healSimpleLastFontScaleIfNeeded(context, lastFontScaleKey, storedLastFontScale, realSystemFontScale, isInSimpleMode);
        int systemFontIndex = getSystemFontIndex(realSystemFontScale);
        // The system position is its list index plus one: a real scale of 1.1 in {0.9, 1.0, 1.1}
        // gives index 2 and position 3.
        int currentBubbleTextSizePos = systemFontIndex + INDEX_BASE;
        boolean isChangingMode = LauncherModeManager.getInstance().isChangingMode();
        boolean isSimpleModeSwitching = LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching();
        boolean isAppNameSwitchEnableFromUx = isAppNameSwitchEnableFromUx();
        // Entering simple mode only records the real scale and skips syncing, so the stored simple
        // position is restored below; leaving simple mode forces a sync even when the scale is
        // unchanged.
        boolean enteringSimpleSkipSync = isInSimpleMode && (isChangingMode || isSimpleModeSwitching);
        boolean exitingSimpleForceSync = isSimpleModeSwitching && !isInSimpleMode;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherTextScale, lastSystemFontScale = ", Float.valueOf(lastSystemFontScale), ", realSystemFontScale = ", Float.valueOf(realSystemFontScale), ", currentSystemFontIndex = ", Integer.valueOf(systemFontIndex), ", currentBubbleTextSizePos = ", Integer.valueOf(currentBubbleTextSizePos), ", isChangingMode = ", Boolean.valueOf(isChangingMode), ", isSimpleModeSwitching = ", Boolean.valueOf(isSimpleModeSwitching), ", enteringSimpleSkipSync = ", Boolean.valueOf(enteringSimpleSkipSync), ", exitingSimpleForceSync = ", Boolean.valueOf(exitingSimpleForceSync), ", isAppNameSwitchEnable = ", Boolean.valueOf(isAppNameSwitchEnableFromUx));
        }
        if (enteringSimpleSkipSync) {
            LauncherSharedPrefs.putFloat(context, lastFontScaleKey, realSystemFontScale);
        } else {
            if (shouldSyncLauncherFontToSystem(isAppNameSwitchEnableFromUx, exitingSimpleForceSync, lastSystemFontScale, realSystemFontScale)) {
                applySystemFontScaleToLauncherPrefs(context, lastFontScaleKey, bubbleTextSizeKey, realSystemFontScale, currentBubbleTextSizePos, isInSimpleMode);
                // After a normal sync the method returns without touching mTextSizeScale; only the
                // leaving-simple case continues and reads back the position just written.
                if (!exitingSimpleForceSync) {
                    return;
                }
            }
        }
        String oldBubbleTextSizePosText = LauncherSharedPrefs.getString(context, bubbleTextSizeKey, "");
        // An empty or literal "null" position falls back to the mode's default position with scale
        // 1.0, and both preferences are rewritten.
        if (TextUtils.isEmpty(oldBubbleTextSizePosText) || oldBubbleTextSizePosText.equals("null")) {
            mTextScalePos = isInSimpleMode ? SIMPLE_DEFAULT_FONT_POS : STANDARD_OR_DRAWER_DEFAULT_FONT_POS;
            setTextSizeScale(FLOAT_1);
            LauncherSharedPrefs.putFloat(context, lastFontScaleKey, realSystemFontScale);
            LauncherSharedPrefs.putString(context, bubbleTextSizeKey, String.valueOf(mTextScalePos));
            LogUtils.d(TAG, "updateLauncherTextScale, font set to default when oldBubbleTextSizePos is null!");
        } else {
            try {
                int oldBubbleTextSizePos = Integer.parseInt(oldBubbleTextSizePosText);
                // The stored position may equal the table length because it is used as position
                // minus one; the system index must fall inside the table.
                boolean isPosInRange = oldBubbleTextSizePos >= 0 && oldBubbleTextSizePos <= this.mFontScales.length && systemFontIndex >= 0 && systemFontIndex <= this.mFontScales.length + -1;
                if (!isSimpleModeSwitching || !isInSimpleMode) {
                    switchingIntoSimple = false;
                }
                if (isPosInRange) {
                    if (switchingIntoSimple) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "updateLauncherTextScale, force update oldBubbleTextSizePos from " + oldBubbleTextSizePos + " to 5");
                        }
                        // Switching into simple mode replaces any stored position with 5 before it
                        // is applied.
                        if (oldBubbleTextSizePos != SIMPLE_DEFAULT_FONT_POS) {
                            oldBubbleTextSizePos = SIMPLE_DEFAULT_FONT_POS;
                        }
                    }
                    mTextScalePos = oldBubbleTextSizePos;
                    if (mTextScalePos == 0) {
                        setTextSizeScale(0.0f);
                    } else {
                        // A position of 3 reads mFontScales[2], so a table {0.833, 1.0, 1.111}
                        // gives 1.111.
                        setTextSizeScale(this.mFontScales[oldBubbleTextSizePos - INDEX_BASE]);
                    }
                } else {
                    // An out-of-range stored position gives way to the system-derived position at
                    // scale 1.0.
                    mTextScalePos = currentBubbleTextSizePos;
                    setTextSizeScale(FLOAT_1);
                    LogUtils.d(TAG, "updateLauncherTextScale, error happen oldBubbleTextSizePos = " + oldBubbleTextSizePos + ", mFontScales.length = " + this.mFontScales.length);
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateLauncherTextScale, mTextSizeScale = " + this.mTextSizeScale + ", oldBubbleTextSizePos = " + oldBubbleTextSizePos + ", currentSystemFontIndex = " + systemFontIndex);
                }
                if (LauncherModeManager.isOtaVersionUpdate()) {
                    // After an OTA update the restored position is written to Settings.System
                    // without touching the wordless-desktop switch.
                    setFontSizeToSettings(oldBubbleTextSizePos, isInSimpleMode, false);
                    LogUtils.d(TAG, "updateLauncherTextScale, font update to settings when ota upgrade!");
                }
                // oldBubbleTextSizePos holds the position actually used, which may be the forced simple
                // default. The carrier reset only applies outside simple mode with a non-default
                // position.
                resetCarrierFontSettingToPublic(isInSimpleMode, oldBubbleTextSizePos);
            } catch (Exception e) {
                // A position that cannot be parsed takes the system-derived position with scale
                // 1.0.
                this.mTextScalePos = currentBubbleTextSizePos;
                setTextSizeScale(FLOAT_1);
                LogUtils.w(TAG, "updateLauncherTextScale, error happen e = " + e);
            }
        }
        // Disabled app names override whatever scale the paths above chose, except after the early
        // returns.
        if (!isAppNameSwitchEnableFromUx) {
            setTextSizeScale(0.0f);
            LogUtils.d(TAG, "updateLauncherTextScale, app name is hidden, scale force set to 0!");
        }
    }

    /**
     * Skips the write when the resolver is null or the key or value is empty; otherwise stores the
     * string in Settings.System.
     */
    public void setFontSizeToSettings(ContentResolver contentResolver, String key, String value) {
        if (contentResolver == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "setFontSizeToSettings contentResolver = " + contentResolver + " uri = " + key + " value = " + value + " return!");
                return;
            }
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setFontSizeToSettings uri = " + key + " value = " + value + " ,callers =" + Debug.getCallers(10));
        }
        Settings.System.putString(contentResolver, key, value);
    }
}
