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
    private static final String BUBBLETEXT_FONT_HIDE_VALUE = "0";
    private static final String BUBBLETEXT_FONT_SHOW_VALUE = "1";
    public static final int FLAG_TEXT_SCALE_CHANGED_FROM_DEFAULT = 0x0000;
    public static final int FLAG_TEXT_SCALE_CHANGED_FROM_LAUNCHER = 0x0001;
    public static final int FLAG_TEXT_SCALE_CHANGED_FROM_WORDLESS_DESKTOP = 0x0002;
    private static final float FLOAT_1 = 1.0f;
    private static final int INDEX_BASE = 1;
    private static final String KEY_SIMPLE_LAST_FONT_ANCHORED_REAL = "simple_last_font_anchored_real_v1";
    private static final String LAST_SIMPLE_MODE_DENSITY = "last_simple_mode_density";
    private static final String LAST_SIMPLE_MODE_FONT_SCALE = "last_simple_mode_font_scale";
    private static final String LAST_STANDARD_OR_DRAWER_MODE_DENSITY = "last_standard_or_drawer_mode_density";
    private static final String LAST_STANDARD_OR_DRAWER_MODE_FONT_SCALE = "last_standard_or_drawer_mode_font_scale";
    private static final float REFERENCE_DENSITY = 3.0f;
    private static final String SETTINGS_FONTS_SIZE_ARRAY = "entryvalues_font_size";
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";
    public static final int SIMPLE_DEFAULT_FONT_POS = 5;
    private static final float SIMPLE_DEFAULT_FONT_SCALE = 1.35f;
    private static final float STANDARD_DEFAULT_FONT_SIZE = 12.0f;
    private static final int STANDARD_OR_DRAWER_DEFAULT_FONT_POS = 2;
    private static final float STANDARD_OR_DRAWER_DEFAULT_FONT_SCALE = 1.0f;
    private static final String TAG = "FontManager";
    private int[] mAdaptedFontSizes;
    private int[] mDensities;
    private DisplayDensityUtils mDisplayDensityUtils;
    public float[] mFontScales;
    private final float mDensity;
    private final Context mContext;
    private final float[] mSystemFontScaleSizes;
    private static final Map<String, Typeface> sTypefaceMap = new ArrayMap();
    public static final MainThreadInitializedObject<FontManager> INSTANCE = new MainThreadInitializedObject<>(FontManager::create);

    /** The process's font manager, as callers reach it directly. */
    public static FontManager get(android.content.Context context) {
        return INSTANCE.get(context);
    }
    public float mTextSizeScale = 1.0f;
    public float mPreviewTextSizeScale = 1.0f;
    public int mTextScalePos = 2;
    private int mTextScaleChangedSource = 0;
    private LauncherMode mLauncherMode = LauncherMode.Standard;
    private int mRealTextScalePos = 2;
    private int mBaseFontSize = 0;

    private FontManager(Context context) {
        // Density comes from a fixed-density context, so it does not follow the user's
        // display-size setting.
        this.mDensity = DisplayDensityUtils.getFixedDensityContext(context.getApplicationContext()).getResources().getDisplayMetrics().density;
        this.mContext = context.getApplicationContext();
        this.mSystemFontScaleSizes = getSettingFontScaleSize();
        initAndCheckAdaptedFontSizes();
        // Density steps are only loaded on this device class. Otherwise calculateMaxDensity
        // returns the current density.
        if (FeatureOption.isRLMDevice && FeatureOption.isExp && AppFeatureUtils.INSTANCE.isLightWeightOS()) {
            initDensity();
        }
    }

    public static void runCarrierFontReset(FontManager fontManager) {
        fontManager.resetCarrierFontToGlobal();
    }

    /**
     * Records the scale and position, mirrors them to system settings, then clears any carrier
     * small-font override.
     */
    private void applySystemFontScaleToLauncherPrefs(Context context, String str, String str2, float fontScale, int i, boolean z) {
        LauncherSharedPrefs.putFloat(context, str, fontScale);
        LauncherSharedPrefs.putString(context, str2, String.valueOf(i));
        this.mTextScalePos = i;
        setFontSizeToSettings(i, z, true);
        resetCarrierFontSettingToPublic(z, i);
    }

    public static FontManager create(Context context) {
        return new FontManager(context);
    }

    private int calculateMaxDensity() {
        int i = this.mContext.getResources().getConfiguration().densityDpi;
        int[] iArr = this.mDensities;
        return (iArr == null || iArr.length <= 0) ? i : iArr[iArr.length - 1];
    }

    private float calculateMaxFontscale() {
        float[] fArr = this.mSystemFontScaleSizes;
        if (fArr == null || fArr.length <= 0) {
            return SIMPLE_DEFAULT_FONT_SCALE;
        }
        return fArr[fArr.length - 1];
    }

    private float getMaxSystemFontScale() {
        float[] fArr = this.mSystemFontScaleSizes;
        return (fArr == null || fArr.length <= 0) ? 1.6f : fArr[fArr.length - 1];
    }

    private float getRealSystemFontScale() {
        return CacheUtils.getNativeConfiguration().fontScale;
    }

    private float getSavedFontScale(String str, float f) {
        return LauncherSharedPrefs.getFloat(this.mContext, str, f);
    }

    /**
     * Reads the font scale steps from the Settings package so the launcher matches them. It falls
     * back to the launcher's own copy when the package or array is missing, or when the lengths
     * differ. Entries that fail to parse stay 0.
     */
    private float[] getSettingFontScaleSize() {
        String[] strArr;
        float[] fArr = null;
        try {
            Resources resources = this.mContext.createPackageContext(SETTINGS_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY).getResources();
            if (resources != null) {
                int identifier = resources.getIdentifier(SETTINGS_FONTS_SIZE_ARRAY, "array", SETTINGS_PACKAGE_NAME);
                strArr = identifier != 0 ? resources.getStringArray(identifier) : null;
            } else {
                strArr = null;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getSettingFontScaleSize exception, message:" + e.getMessage());
            strArr = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        }
        String[] stringArray = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        if (strArr == null) {
            LogUtils.d(TAG, "error happen getSettingFontScaleSize indices = null.");
            strArr = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        } else if (stringArray != null && strArr.length != stringArray.length) {
            LogUtils.d(TAG, "error happen getSettingFontScaleSize fonts:" + Arrays.toString(strArr));
            strArr = this.mContext.getResources().getStringArray(R.array.entryvalues_font_size);
        }
        LogUtils.d(TAG, "getSettingFontScaleSize fonts:" + Arrays.toString(strArr));
        if (strArr != null && strArr.length > 0) {
            float[] fArr2 = new float[strArr.length];
            int i = 0;
            while (true) {
                if (i == strArr.length) {
                    fArr = fArr2;
                    break;
                }
                try {
                    fArr2[i] = Float.parseFloat(strArr[i]);
                } catch (Exception unused2) {
                    LogUtils.w(TAG, " parse font size float exception");
                }
                i++;
            }
        }
        return fArr;
    }

    private float getSystemFontScale() {
        return LauncherSharedPrefs.getFloat(LauncherApplication.getAppContext(), "last_launcher_system_font_scale", LauncherApplication.getAppContext().getResources().getConfiguration().fontScale);
    }

    /**
     * Fonts load from /system/fonts by file name and are cached. A failed load caches nothing, so
     * the next call retries and may return null.
     */
    public static Typeface getTypeface(String str) {
        if (!sTypefaceMap.containsKey(str)) {
            try {
                sTypefaceMap.put(str, Typeface.createFromFile("/system/fonts/" + str));
            } catch (Exception e) {
                LogUtils.w(TAG, "getTypeface. e = " + e, new Throwable());
            }
        }
        return sTypefaceMap.get(str);
    }

    /**
     * The first branch handles a mode change: entering simple mode loads the simple table, and
     * leaving it loads the standard table. Within the same mode, the table is reloaded only when
     * it is missing or the column count has changed. Reloading also re-records the base size and
     * reapplies the carrier override.
     */
    private void initAndCheckAdaptedFontSizes() {
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        if (curLauncherMode != this.mLauncherMode) {
            if (curLauncherMode == LauncherMode.Simple) {
                this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_simple_text_view_font_size);
                this.mBaseFontSize = this.mAdaptedFontSizes[INDEX_BASE];
            }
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
            int[] iArr = this.mAdaptedFontSizes;
            if (iArr == null || iArr.length <= 0 || currentLayoutSettings[0] != UiConfig.getCols()) {
                if (curLauncherMode == LauncherMode.Simple) {
                    this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_simple_text_view_font_size);
                } else if (AppFeatureUtils.isFoldScreen()) {
                    if (currentLayoutSettings[0] == 5) {
                        this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size_foldScreen_col_5);
                    } else {
                        this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size_foldscreen);
                    }
                } else {
                    this.mAdaptedFontSizes = this.mContext.getResources().getIntArray(R.array.base_text_view_font_size);
                }
                // The base size is saved before setCustomFontSize may overwrite slot 1, so
                // resetCarrierFontToGlobal can restore it.
                this.mBaseFontSize = this.mAdaptedFontSizes[1];
                setCustomFontSize();
            }
        }
        LogUtils.d(TAG, "initAndCheckAdaptedFontSizes, current:" + curLauncherMode);
    }

    /**
     * An unknown current index leaves only the current density, which then serves as the maximum.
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
     * Defaults to visible when UX settings are unreadable. On tablets rotating while the layout
     * toggle bar is open, the toggle bar's temporary state is negated and used instead of the
     * stored switch.
     */
    private boolean isAppNameSwitchEnableFromUx() {
        kotlin.Pair<Integer, Integer> uxSettings = IconStyleFontSizeObserver.getUxSettings(this.mContext);
        LogUtils.d(TAG, "isAppNameSwitchEnableFromUx, result=" + uxSettings);
        if (uxSettings == null) {
            return true;
        }
        boolean z = AppFeatureUtils.isTablet() && WordlessDesktopHelper.isCheckLayout();
        Launcher createdActivity = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (z && createdActivity != null && ScreenRotationHelper.getInstance().isDuringRotationScreen()) {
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
        return ((Integer) uxSettings.getFirst()).intValue() == 1;
    }

    /**
     * Positions 1 and 3 and above differ from the standard size 2. Position 0 (hidden) counts as
     * non-default only when the recorded system font scale is not 1.0.
     */
    private boolean isFontScaleNotDefault(int i) {
        return i > 2 || i == 1 || (i == 0 && Float.compare(getSystemFontScale(), 1.0f) != 0);
    }

    private boolean isLastFontScaleInCurrentSettingList(float f) {
        float[] fArr = this.mSystemFontScaleSizes;
        if (fArr == null || fArr.length <= 0) {
            return false;
        }
        for (int i = 0; i < this.mSystemFontScaleSizes.length; i++) {
            if (f == this.mSystemFontScaleSizes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes the carrier small-font override. It restores the base size saved by
     * initAndCheckAdaptedFontSizes into slot 1, drops cached typefaces and scales, then recomputes
     * the grid. It expects mAdaptedFontSizes to be non-null.
     */
    private void resetCarrierFontToGlobal() {
        LauncherSharedPrefs.setChangeSmallFontForCarrier(LauncherApplication.getAppContext(), 0);
        this.mAdaptedFontSizes[1] = this.mBaseFontSize;
        clearFontCache();
        OplusInvariantDeviceProfile idp = LauncherAppState.getIDP(this.mContext);
        LogUtils.d(TAG, "reset carrier font set to global version when font scale change, idp == null: " + (idp == null));
        if (idp != null) {
            idp.setCurrentGridManual(this.mContext);
        }
    }

    /**
     * z means simple mode; simple mode never resets the carrier font. The reset is posted to the
     * main executor and runs later, not inline.
     */
    private void resetCarrierFontSettingToPublic(boolean z, int i) {
        if (!z && isFontScaleNotDefault(i)) {
            if (AppFeatureUtils.INSTANCE.isSmallFontToShowOperatorApp() != -1.0f && !AppFeatureUtils.INSTANCE.isAppNameShowInTwoLines() && LauncherSharedPrefs.getChangeSmallFontForCarrierFlag(LauncherApplication.getAppContext()) != 0) {
                Executors.MAIN_EXECUTOR.post(() -> runCarrierFontReset(this));
            }
        }
    }

    private void resetLastDensity(String str, int i) {
        int i2 = LauncherSharedPrefs.getInt(this.mContext, str, i);
        LogUtils.d(TAG, "resetLastDensity, sp:" + str + ", density:" + i2);
        DisplayDensityUtils.setForcedDisplayDensity(0, i2);
    }

    /**
     * A saved scale that is no longer one of the system steps falls back to the default, so an
     * unlisted scale is never pushed.
     */
    private void restoreLastFontScale(String str, float f) {
        float savedFontScale = getSavedFontScale(str, f);
        if (!isLastFontScaleInCurrentSettingList(savedFontScale)) {
            savedFontScale = f;
            LogUtils.d(TAG, "restoreLastFontScale, not in list, default:" + savedFontScale);
        }
        LogUtils.d(TAG, "restoreLastFontScale, last:" + savedFontScale + ", sp:" + str);
        updateSystemTextScale(savedFontScale);
    }

    private void saveCurrentModeDensity(String str) {
        int i = this.mContext.getResources().getDisplayMetrics().densityDpi;
        LogUtils.d(TAG, "saveCurrentModeDensity, sp:" + str + ", density:" + i);
        LauncherSharedPrefs.putInt(this.mContext, str, i);
    }

    private void saveCurrentModeFontScale(String str) {
        IActivityManager service = ActivityManager.getService();
        try {
            Configuration configuration = service.getConfiguration();
            if (configuration != null) {
                LogUtils.d(TAG, "saveCurrentModeFontScale, fontscale:" + configuration.fontScale + ", sp:" + str);
                LauncherSharedPrefs.putFloat(this.mContext, str, configuration.fontScale);
            } else {
                LogUtils.d(TAG, "saveCurrentModeFontScale, configuration is null");
            }
        } catch (RemoteException e) {
            LogUtils.w(TAG, "updateSystemTextScale, exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Text size is set in pixels (unit 0) and capped by the COUI helper at level i2. Non-positive
     * ids or levels do nothing.
     */
    public static void setSuitableFontSize(TextView textView, Context context, int i, int i2) {
        if (textView != null && context != null && i > 0 && i2 > 0) {
            float f = context.getResources().getConfiguration().fontScale;
            textView.setTextSize(0, (int) COUIChangeTextUtil.d(context.getResources().getDimensionPixelSize(i), f, i2));
        }
    }

    /**
     * Sync is skipped when labels are hidden. It is also skipped when the last recorded scale is
     * positive and equals the real one, unless leaving simple mode forces it. A missing last
     * value, read as -1, always syncs.
     */
    private boolean shouldSyncLauncherFontToSystem(boolean z, boolean z2, float f, float f2) {
        boolean z4 = true;
        if (!z || (!z2 && f > 0.0f && f == f2)) {
            z4 = false;
        }
        return z4;
    }

    /**
     * Nearest match. Because the comparison uses <=, a tie goes to the later, larger entry. For
     * example, 1.05 against {1.0, 1.1} gives index 1. The list must be non-empty or fArr[0]
     * throws.
     */
    private int systemFontScaleToArrayIndex(float f, float[] fArr) {
        float abs = Math.abs(fArr[0] - f);
        int i = 0;
        for (int i2 = 1; i2 < fArr.length; i2++) {
            float abs2 = Math.abs(fArr[i2] - f);
            if (abs2 <= abs) {
                i = i2;
                abs = abs2;
            }
        }
        return i;
    }

    private void updateSystemTextScale(float f) {
        IActivityManager service = ActivityManager.getService();
        try {
            Configuration configuration = service.getConfiguration();
            if (configuration != null) {
                configuration.fontScale = f;
                service.updatePersistentConfiguration(configuration);
                LogUtils.d(TAG, "updateSystemTextScale, scale:" + f);
            } else {
                LogUtils.d(TAG, "updateSystemTextScale, configuration is null");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "updateSystemTextScale, exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void applyLauncherTextSize(Launcher launcher, float f) {
        if (launcher != null && GenericUtils.isInstanceof(launcher.getDeviceProfile(), DeviceProfile.class)) {
            setTextSizeScale(f);
            DisplayUtils.initTargetIdpGrid(false);
            launcher.initDeviceProfile(launcher.getDeviceProfile().config().getInv());
            if (launcher.getRootView() != null) {
                launcher.getRootView().dispatchInsets();
            }
        }
    }

    /**
     * Saving must come first. Entering simple mode stores the standard-mode scale and density
     * before the simple values replace them.
     */
    public void changSystemFontAndDensity(boolean z) {
        LogUtils.d(TAG, "resetSystemFontScale, mFonts:" + Arrays.toString(this.mSystemFontScaleSizes) + ", changeToSimple:" + z);
        saveCurrentSystemFontAndDensity(z);
        restoreLastCurrentSystemFontAndDensity(z);
    }

    public void clearFontCache() {
        sTypefaceMap.clear();
        this.mFontScales = null;
    }

    /**
     * Converts the base size, given for a reference density of 3.0, to this display. For example,
     * 36 at density 2.75 gives 33. The font scale is only logged, not applied.
     */
    public float getAdaptedTextSizePx() {
        float currentFontScale = getCurrentFontScale();
        float f = 12.0f;
        initAndCheckAdaptedFontSizes();
        int[] iArr = this.mAdaptedFontSizes;
        if (iArr != null) {
            float f2 = iArr[1];
            float f3 = this.mDensity;
            float f4 = (f3 / REFERENCE_DENSITY) * f2;
            LogUtils.d(TAG, "getAdaptedTextSizeSp, fontSp:" + f4 + ", fontScale:" + currentFontScale + ", fontPx:" + this.mAdaptedFontSizes[1] + ", mDensity:" + f3);
            f = f4;
        }
        return f;
    }

    public int getSystemFontIndex(float f) {
        return systemFontScaleToArrayIndex(f, this.mSystemFontScaleSizes);
    }

    public int getTextScaleChangedSource() {
        return this.mTextScaleChangedSource;
    }

    /**
     * Position 0 means hidden, so the last non-zero position is returned. Folder text height stays
     * sized for a visible label.
     */
    public int getTextScalePosForFolderTextHeight() {
        int i = this.mTextScalePos;
        if (i != 0) {
            if (this.mRealTextScalePos != i) {
                this.mRealTextScalePos = i;
            }
            return this.mTextScalePos;
        }
        return this.mRealTextScalePos;
    }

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
        setTextScaleChangedSource(0);
    }

    /**
     * Carrier builds can shrink the base label size. The override is applied only while the font
     * level is the standard 2, or 0 with a system scale of 1.0. Any other level clears the carrier
     * flag and leaves the sizes unchanged.
     */
    public void setCustomFontSize() {
        Context appContext = LauncherApplication.getAppContext();
        if (appContext == null) {
            return;
        }
        AppFeatureUtils appFeatureUtils = AppFeatureUtils.INSTANCE;
        if (appFeatureUtils.isSmallFontToShowOperatorApp() != -1.0f && LauncherSharedPrefs.getChangeSmallFontForCarrierFlag(appContext) != 0) {
            String string = LauncherSharedPrefs.getString(appContext, "launcher_bubbletext_font_size", "2");
            if (("0".equals(string) && Float.compare(getSystemFontScale(), 1.0f) != 0) || (!"0".equals(string) && !"2".equals(string))) {
                LogUtils.d(TAG, "setCustomFontSize, fontLevel=" + string + ", systemFontScale=" + getSystemFontScale());
                LauncherSharedPrefs.setChangeSmallFontForCarrier(appContext, 0);
                return;
            }
            // 如果 mAdaptedFontSizes 为 null 或长度不足，尝试重新初始化以避免 NPE
            if (this.mAdaptedFontSizes == null) {
                LogUtils.w(TAG, "setCustomFontSize, mAdaptedFontSizes is null, initializing...");
                initAndCheckAdaptedFontSizes();
            }
            if (this.mAdaptedFontSizes != null && this.mAdaptedFontSizes.length > INDEX_BASE) {
                float smallFontToShowOperatorApp = appFeatureUtils.isSmallFontToShowOperatorApp();
                LogUtils.d(TAG, "setCustomFontSize, fontSize=" + smallFontToShowOperatorApp);
                // Only slot 1, the base size, is overwritten. The float size is truncated to an
                // int.
                this.mAdaptedFontSizes[INDEX_BASE] = (int) smallFontToShowOperatorApp;
            } else {
                LogUtils.e(TAG, "setCustomFontSize, mAdaptedFontSizes is still null or invalid after initialization");
            }
        }
    }

    /**
     * The settings value is "visible,level". Hidden labels write "0,4" in simple mode and "0,1"
     * otherwise. A visible position p writes "1,p-1"; for example, position 3 becomes "1,2".
     */
    /** As restore sets it: the wordless desktop switch follows. */
    public void setFontSizeToSettings(int textScalePos, boolean isInSimpleMode) {
        setFontSizeToSettings(textScalePos, isInSimpleMode, true);
    }

    public void setFontSizeToSettings(int textScalePos, boolean isInSimpleMode, boolean modifyLauncherWordlessSwitch) {
        String str;
        boolean isFontTextHide = BUBBLETEXT_FONT_HIDE_VALUE.equals(String.valueOf(textScalePos));
        if (isFontTextHide || !isAppNameSwitchEnableFromUx()) {
            if (isInSimpleMode) {
                str = "0,4";
            } else {
                str = "0,1";
            }
        } else {
            str = "1," + (textScalePos - 1);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "set font size to settings value is = " + str + " isInSimpleMode = " + isInSimpleMode + " modifyLauncherWordlessSwitch = " + modifyLauncherWordlessSwitch);
        }
        if (isInSimpleMode) {
            setFontSizeToSettings(this.mContext.getContentResolver(), "customize_uxicon_font_simple", str);
        } else {
            setFontSizeToSettings(this.mContext.getContentResolver(), "customize_uxicon_font", str);
            if (modifyLauncherWordlessSwitch) {
                WordlessDesktopHelper.changeSwitchStateToLauncherIfNeed(isFontTextHide, false);
            }
        }
        // This marks the change as launcher-originated; resetTextScaleChangedSource sets it back
        // to the default 0.
        setTextScaleChangedSource(1);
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

    public void setTextScaleChangedSource(int i) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setTextScaleChangedSource : mTextScaleChangedSource = " + this.mTextScaleChangedSource + "===>" + i);
        }
        this.mTextScaleChangedSource = i;
    }

    public void setTextSizeScale(float textScale) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(TAG, "setTextSizeScale : mTextSizeScale : " + this.mTextSizeScale + "===>" + textScale + ", caller = " + Debug.getCallers(5));
        }
        this.mTextSizeScale = textScale;
        setPreviewTextSizeScale(textScale);
    }

    private float getCurrentFontScale() {
        if (this.mContext == null) {
            LogUtils.d(TAG, "getCurrentFontScale and context is null");
            return FLOAT_1;
        }
        float realSystemFontScale = getRealSystemFontScale();
        float systemFontScale = LauncherSharedPrefs.getFloat(this.mContext, "last_launcher_system_font_scale", -1.0f);
        boolean isSimpleModeSwitching = LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching();
        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        // During the switch into simple mode the configuration may not yet hold the simple-mode
        // scale, so the largest system step is assumed.
        float maxSystemFontScale = (isSimpleModeSwitching && isInSimpleMode) ? getMaxSystemFontScale() : realSystemFontScale;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getCurrentFontScale, currentSystemFontScale = ", Float.valueOf(maxSystemFontScale), ", configSystemFontScale = ", Float.valueOf(realSystemFontScale), ", isSimpleModeSwitching = ", Boolean.valueOf(isSimpleModeSwitching), ", isInSimpleMode = ", Boolean.valueOf(isInSimpleMode), ", lastSystemFontScale = ", Float.valueOf(systemFontScale));
        }
        return maxSystemFontScale;
    }

    /**
     * Simple mode defaults to the largest font step and density. Standard mode defaults to 1.0 and
     * the current density.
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
     * This runs once per install in simple mode. The stored last scale is replaced with the real
     * scale and a flag is set, so later runs keep the stored value.
     */
    private float healSimpleLastFontScaleIfNeeded(Context context, String str, float f, float f2, boolean z) {
        if (z) {
            boolean z2 = LauncherSharedPrefs.getBoolean(context, KEY_SIMPLE_LAST_FONT_ANCHORED_REAL, false);
            if (!z2) {
                LauncherSharedPrefs.putFloat(context, str, f2);
                LauncherSharedPrefs.putBoolean(context, KEY_SIMPLE_LAST_FONT_ANCHORED_REAL, true);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.d(TAG, "healSimpleLastFontScaleIfNeeded, anchor last to real=" + f2);
                }
                return f2;
            }
        }
        return f;
    }

    /**
     * Derives the launcher label scale from system font scale. mFontScales[k] =
     * mAdaptedFontSizes[k] / mAdaptedFontSizes[1], so with sizes {10, 12, 14} the scales are
     * {0.833, 1.0, 1.167}. Stored positions are 1-based into mFontScales and position 0 means
     * labels hidden, so the scale becomes 0.
     */
    public void updateLauncherTextScale(Context context) {
        float[] fArr;
        int i;
        String str;
        String str2;
        boolean z = true;
        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherTextScale, getCurLauncherMode = ", LauncherModeManager.getInstance().getCurLauncherMode(), ", isInSimpleMode = ", Boolean.valueOf(isInSimpleMode));
        }
        int[] iArr = this.mAdaptedFontSizes;
        if (iArr == null || iArr.length <= INDEX_BASE) {
            i = 0;
        } else {
            i = iArr[INDEX_BASE];
        }
        // A zero or missing base size would divide by zero below, so nothing is updated.
        if (i == 0) {
            LogUtils.i(TAG, "updateLauncherTextScale return, standardAdaptedFont = 0.");
            return;
        }
        float[] fArr2 = this.mSystemFontScaleSizes;
        if (fArr2 == null) {
            LogUtils.i(TAG, "updateLauncherTextScale return, mSystemFontScaleSizes = null.");
            return;
        }
        // The array is sized from the system font list, not the adapted sizes. When the adapted
        // list is longer, the loop below stops at the shorter length and leaves later entries
        // unset.
        if (this.mFontScales == null) {
            this.mFontScales = new float[fArr2.length];
        }
        for (int i2 = 0; i2 < this.mAdaptedFontSizes.length; i2++) {
            try {
                fArr = this.mFontScales;
                if (fArr.length < i2 + 1) {
                    LogUtils.d(TAG, "updateLauncherTextScale, mFontScales  = " + Arrays.toString(fArr) + ", mAdaptedFontSizes = " + Arrays.toString(this.mAdaptedFontSizes));
                    break;
                }
                fArr[i2] = (float) this.mAdaptedFontSizes[i2] / i;
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateLauncherTextScale, mFontScales[i]  = " + this.mFontScales[i2] + ", standard = " + i + ", mAdaptedFontSizes = " + this.mAdaptedFontSizes.length + ", i = " + i2);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "updateLauncherTextScale, mFontScales  = " + Arrays.toString(this.mFontScales) + ", mAdaptedFontSizes = " + Arrays.toString(this.mAdaptedFontSizes) + ", e = " + e);
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherTextScale, updateLauArray.of() = " + Arrays.toString(this.mFontScales) + ",  = " + Arrays.toString(this.mAdaptedFontSizes) + ",  = " + Arrays.toString(this.mSystemFontScaleSizes));
        }
        if (isInSimpleMode) {
            str2 = "last_launcher_simple_system_font_scale";
            str = "launcher_simple_mode_bubbletext_font_size_key";
        } else {
            str2 = "last_launcher_system_font_scale";
            str = "launcher_bubbletext_font_size";
        }
        String str3 = str;
        float f = LauncherSharedPrefs.getFloat(context, str2, -1.0f);
        float realSystemFontScale = getRealSystemFontScale();
        float healSimpleLastFontScaleIfNeeded = healSimpleLastFontScaleIfNeeded(context, str2, f, realSystemFontScale, isInSimpleMode);
        int systemFontIndex = getSystemFontIndex(realSystemFontScale);
        // The stored bubble-text position is the system font index plus one, because position 0 is
        // reserved for hidden labels.
        int i3 = systemFontIndex + INDEX_BASE;
        boolean isChangingMode = LauncherModeManager.getInstance().isChangingMode();
        boolean isSimpleModeSwitching = LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching();
        boolean isAppNameSwitchEnableFromUx = isAppNameSwitchEnableFromUx();
        // Entering simple mode only records the real scale as the last seen value, so the user's
        // saved position is kept. Leaving simple mode forces a sync but then goes on to the
        // stored-position path below.
        boolean z2 = isInSimpleMode && (isChangingMode || isSimpleModeSwitching);
        boolean z3 = isSimpleModeSwitching && !isInSimpleMode;
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherTextScale, lastSystemFontScale = ", Float.valueOf(healSimpleLastFontScaleIfNeeded), ", realSystemFontScale = ", Float.valueOf(realSystemFontScale), ", currentSystemFontIndex = ", Integer.valueOf(systemFontIndex), ", currentBubbleTextSizePos = ", Integer.valueOf(i3), ", isChangingMode = ", Boolean.valueOf(isChangingMode), ", isSimpleModeSwitching = ", Boolean.valueOf(isSimpleModeSwitching), ", enteringSimpleSkipSync = ", Boolean.valueOf(z2), ", exitingSimpleForceSync = ", Boolean.valueOf(z3), ", isAppNameSwitchEnable = ", Boolean.valueOf(isAppNameSwitchEnableFromUx));
        }
        if (z2) {
            LauncherSharedPrefs.putFloat(context, str2, realSystemFontScale);
        } else {
            if (shouldSyncLauncherFontToSystem(isAppNameSwitchEnableFromUx, z3, healSimpleLastFontScaleIfNeeded, realSystemFontScale)) {
                applySystemFontScaleToLauncherPrefs(context, str2, str3, realSystemFontScale, i3, isInSimpleMode);
                // In the normal sync case the scale change has been written to prefs and settings,
                // so the stored position is not read again here.
                if (!z3) {
                    return;
                }
            }
        }
        String string = LauncherSharedPrefs.getString(context, str3, "");
        if (TextUtils.isEmpty(string) || string.equals("null")) {
            mTextScalePos = isInSimpleMode ? SIMPLE_DEFAULT_FONT_POS : 2;
            setTextSizeScale(FLOAT_1);
            LauncherSharedPrefs.putFloat(context, str2, realSystemFontScale);
            LauncherSharedPrefs.putString(context, str3, String.valueOf(mTextScalePos));
            LogUtils.d(TAG, "updateLauncherTextScale, font set to default when oldBubbleTextSizePos is null!");
        } else {
            try {
                int parseInt = Integer.parseInt(string);
                // The upper bound is mFontScales.length, not length - 1, because the position is
                // 1-based. For example, with 6 scales, positions 0 to 6 are valid and position 6
                // reads mFontScales[5].
                boolean z4 = parseInt >= 0 && parseInt <= this.mFontScales.length && systemFontIndex >= 0 && systemFontIndex <= this.mFontScales.length + -1;
                if (!isSimpleModeSwitching || !isInSimpleMode) {
                    z = false;
                }
                if (z4) {
                    if (z) {
                        if (LogUtils.isLoggableInfo()) {
                            LogUtils.i(TAG, "updateLauncherTextScale, force update oldBubbleTextSizePos from " + parseInt + " to 5");
                        }
                        // While switching into simple mode, any valid stored position is replaced
                        // with the simple default, position 5.
                        if (parseInt != SIMPLE_DEFAULT_FONT_POS) {
                            parseInt = SIMPLE_DEFAULT_FONT_POS;
                        }
                    }
                    mTextScalePos = parseInt;
                    if (mTextScalePos == 0) {
                        setTextSizeScale(0.0f);
                    } else {
                        setTextSizeScale(this.mFontScales[parseInt - INDEX_BASE]);
                    }
                } else {
                    // An out-of-range stored position falls back to the position matching the
                    // current system font, at scale 1.0, without rewriting the pref.
                    mTextScalePos = i3;
                    setTextSizeScale(FLOAT_1);
                    LogUtils.d(TAG, "updateLauncherTextScale, error happen oldBubbleTextSizePos = " + parseInt + ", mFontScales.length = " + this.mFontScales.length);
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "updateLauncherTextScale, mTextSizeScale = " + this.mTextSizeScale + ", oldBubbleTextSizePos = " + parseInt + ", currentSystemFontIndex = " + systemFontIndex);
                }
                if (LauncherModeManager.isOtaVersionUpdate()) {
                    setFontSizeToSettings(parseInt, isInSimpleMode, false);
                    LogUtils.d(TAG, "updateLauncherTextScale, font update to settings when ota upgrade!");
                }
                // parseInt holds the position actually used, which may be the forced simple
                // default. The carrier reset only applies outside simple mode with a non-default
                // position.
                resetCarrierFontSettingToPublic(isInSimpleMode, parseInt);
            } catch (Exception e2) {
                this.mTextScalePos = i3;
                setTextSizeScale(FLOAT_1);
                LogUtils.w(TAG, "updateLauncherTextScale, error happen e = " + e2);
            }
        }
        // This runs last so the hidden-names switch from the UX settings always wins over whatever
        // scale was chosen above.
        if (!isAppNameSwitchEnableFromUx) {
            setTextSizeScale(0.0f);
            LogUtils.d(TAG, "updateLauncherTextScale, app name is hidden, scale force set to 0!");
        }
    }

    /**
     * Empty keys or values are dropped without writing.
     */
    public void setFontSizeToSettings(ContentResolver contentResolver, String str, String str2) {
        if (contentResolver == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "setFontSizeToSettings contentResolver = " + contentResolver + " uri = " + str + " value = " + str2 + " return!");
                return;
            }
            return;
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setFontSizeToSettings uri = " + str + " value = " + str2 + " ,callers =" + Debug.getCallers(10));
        }
        Settings.System.putString(contentResolver, str, str2);
    }
}
