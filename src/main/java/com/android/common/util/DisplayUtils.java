/*
 * Static display helpers for a launcher. They cache screen geometry, compare window, configuration
 * and display-controller data, and drive device-profile and grid refreshes. Display sizes of type
 * 1 are scanned once, on first use, into shared static fields; the fold, flip and orientation
 * checks compare against those fields. Refreshes run in a fixed chain: updateIdpAndRefreshLauncher
 * optionally clears the caches, then refreshes display info and the grid through
 * updateIdpIfNeeded, then rebuilds the launcher's profile through updateLauncherIdpIfNeeded.
 * Several font-scale and density comparisons are skipped while simple mode is switching, unless a
 * comparison is forced.
 */
package com.android.common.util;

import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.WindowManager;

import logging.FloatHashCombiner;
import com.android.common.LauncherApplication;
import com.android.common.config.ContextFetcher;
import com.android.common.config.DebugLog2;
import com.android.common.config.ScreenInfo;
import com.android.launcher.Launcher;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.ActivityContext;
import com.android.systemui.shared.system.QuickStepContract;
import com.oplus.basecommon.log.LogUtils;
import formatting.MessageFormatter;

public class DisplayUtils {
    private static final int MIN_WIDTH_FOR_FLIP_DEVICE_SMALL_SCREEN = 500;
    private static final int SYSTEM_FOLDING_MODE_CLOSE = 0;
    private static final String SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode";
    private static final int SYSTEM_FOLDING_MODE_OPEN = 1;
    private static final int SYSTEM_SMALLEST_WIDTH = 550;
    private static final String TAG = "DisplayUtils";
    /**
     * Largest shortest-side seen among scanned displays; starts at MIN_VALUE so the first display
     * always replaces it.
     */
    private static int sMaxWidthForLargeScreen = Integer.MIN_VALUE;
    /**
     * Smallest shortest-side seen among scanned displays. MAX_VALUE also marks "not yet scanned"
     * for checkInitScreenSize; if no display of type 1 is found, it stays MAX_VALUE and the scan
     * reruns on every getter call.
     */
    private static int sMinWidthForSmallScreen = Integer.MAX_VALUE;
    /**
     * The getters hand out these same static Rect and Point objects, so a caller that mutates one
     * changes the cached value for everyone.
     */
    private static final Rect sSmallScreenBounds = new Rect();
    private static final Rect sLargeScreenBounds = new Rect();
    private static final Point sSmallScreenSmallestSize = new Point();
    private static final Point sSmallScreenLargestSize = new Point();
    public static boolean isRemoteAnimationRunning = false;
    /**
     * Volatile so the double-checked lazy load in getWindowCornerRadius sees a fully published
     * value; null means "load on next read".
     */
    private static volatile Float sCachedWindowCornerRadius = null;

    /**
     * The public overload passes the launcher's own configuration, so only the window bounds and
     * the folding-mode check can differ from the profile size passed in.
     */
    public static boolean checkIfNeedUpdate(Launcher launcher, int width, int height) {
        return checkIfNeedUpdate(launcher, launcher.getConfiguration(), width, height);
    }

    /**
     * Lazily fills the screen-size cache once, using double-checked locking on the class so that
     * concurrent first calls scan only once.
     */
    private static void checkInitScreenSize() {
        if (sMinWidthForSmallScreen == Integer.MAX_VALUE) {
            synchronized (DisplayUtils.class) {
                if (sMinWidthForSmallScreen == Integer.MAX_VALUE) {
                    initScreenSizeForMultiScreen(LauncherApplication.getAppContext());
                }
            }
        }
    }

    public static void clearDisplayCache() {
        DisplayController.INSTANCE.get(ContextFetcher.getInstance().getContext()).clearCache();
    }

    /**
     * Returns the bounds of the display whose shortest side is largest among scanned displays.
     */
    public static Rect getLargeScreenBounds() {
        checkInitScreenSize();
        return sLargeScreenBounds;
    }

    /**
     * Shortest side, in pixels, of the smallest scanned display; it is the threshold the fold
     * checks use to tell a small screen from a large one.
     */
    public static int getMinWidthForSmallScreen() {
        checkInitScreenSize();
        return sMinWidthForSmallScreen;
    }

    public static Rect getSmallScreenBounds() {
        checkInitScreenSize();
        return sSmallScreenBounds;
    }

    public static Point getSmallScreenLargestSize() {
        checkInitScreenSize();
        return sSmallScreenLargestSize;
    }

    public static Point getSmallScreenSmallestSize() {
        checkInitScreenSize();
        return sSmallScreenSmallestSize;
    }

    /**
     * Lazily loads the radius once from QuickStepContract. setWindowCornerRadius(null) clears it,
     * so the next call loads it again.
     */
    public static float getWindowCornerRadius() {
        if (sCachedWindowCornerRadius == null) {
            synchronized (DisplayUtils.class) {
                if (sCachedWindowCornerRadius == null) {
                    sCachedWindowCornerRadius = Float.valueOf(QuickStepContract.getWindowCornerRadius(LauncherApplication.getAppContext()));
                }
            }
        }
        // Reads the field again after the lock, so a null set concurrently by
        // setWindowCornerRadius yields 0 instead of an unboxing failure.
        return sCachedWindowCornerRadius == null ? 0.0f : sCachedWindowCornerRadius.floatValue();
    }

    /**
     * True only on tablets whose real display shortest side is below 550 dp. For example,
     * 1600x2560 px at density 2.0 gives 800 dp, which returns false.
     */
    public static boolean inLowMinWidthDp() {
        if (!AppFeatureUtils.isTablet()) {
            return false;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Prefers the launcher activity context and falls back to the fetched application context
        // when no launcher exists.
        Context launcher = TaskbarUtils.getOplusLauncher();
        if (launcher == null) {
            launcher = ContextFetcher.getInstance().getContext();
        }
        WindowManager windowManager = (WindowManager) launcher.getSystemService("window");
        if (windowManager != null) {
            Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                defaultDisplay.getRealMetrics(displayMetrics);
            }
            // The int pixel count is divided by the float density, so the comparison is in dp. The
            // literal matches SYSTEM_SMALLEST_WIDTH.
            if (Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) / displayMetrics.density < 550.0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every display, including disabled ones, and records the smallest and largest
     * shortest-side. With one matching display, that display fills both the small and the large
     * fields.
     */
    private static void initScreenSizeForMultiScreen(Context context) {
        DisplayInfo displayInfo;
        for (Display display : context.getSystemService(DisplayManager.class).getDisplays("android.hardware.display.category.ALL_INCLUDING_DISABLED")) {
            // Only displays whose type is 1 take part; all others are logged and skipped.
            if (display.getType() != 1) {
                LogUtils.d(TAG, "initSmallScreenSizeForMultiScreen()，Display skipping that is not a mobile phone screen type");
            } else {
                DisplayInfo queriedInfo = new DisplayInfo();
                display.getDisplayInfo(queriedInfo);
                int width = queriedInfo.logicalWidth;
                int height = queriedInfo.logicalHeight;
                int min = Math.min(width, height);
                // The comparison is strict, so when two displays have the same shortest side the
                // first one scanned keeps the small-screen slot. The nominal app sizes are
                // recorded only for that display.
                if (min < sMinWidthForSmallScreen) {
                    sMinWidthForSmallScreen = min;
                    Rect rect = sSmallScreenBounds;
                    rect.set(0, 0, width, height);
                    sSmallScreenSmallestSize.set(queriedInfo.smallestNominalAppWidth, queriedInfo.smallestNominalAppHeight);
                    Point point = sSmallScreenLargestSize;
                    displayInfo = queriedInfo;
                    point.set(displayInfo.largestNominalAppWidth, displayInfo.largestNominalAppHeight);
                    LogUtils.d(TAG, "initSmallScreenSizeForMultiScreen small screen size: " + rect);
                } else {
                    displayInfo = queriedInfo;
                }
                // Also strict, so ties keep the first display scanned as the large screen.
                if (min > sMaxWidthForLargeScreen) {
                    sMaxWidthForLargeScreen = min;
                    sLargeScreenBounds.set(0, 0, width, height);
                    LogUtils.d(TAG, "initSmallScreenSizeForMultiScreen large screen size: " + sLargeScreenBounds);
                }
            }
        }
    }

    /**
     * Rebuilds the InvariantDeviceProfile grid under the current grid name. It does nothing if the
     * profile singleton is null.
     */
    public static void initTargetIdpGrid(boolean forceUpdate) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "initTargetIdpGrid start");
        }
        Context context = ContextFetcher.getInstance().getContext();
        InvariantDeviceProfile invariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(context);
        if (invariantDeviceProfile == null) {
            LogUtils.d(TAG, "initTargetIdpGrid but idp is null");
            return;
        }
        invariantDeviceProfile.initGrid(context, InvariantDeviceProfile.getCurrentGridName(context), forceUpdate);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "initTargetIdpGrid end");
        }
    }

    /**
     * On flip devices, a profile counts as the sub-screen when either side is under 500 px; other
     * devices always return false.
     */
    public static boolean isFlipDeviceSubScreenProfile(DeviceProfile deviceProfile) {
        if (!AppFeatureUtils.INSTANCE.isFlipDevice()) {
            return false;
        }
        return deviceProfile.config().getHeightPx() < 500 || deviceProfile.config().getWidthPx() < 500;
    }

    /**
     * Returns true when info is null, the device is not a fold screen, or the old layout is in
     * use. Otherwise the current size and the target size must be on the same side of the
     * small-screen threshold. Example with threshold 1080: current 1080x2400 (not large) against
     * target 1800x2000 (large) returns false.
     */
    public static boolean isFoldingModeMatch(DisplayController.Info info, int width, int height, boolean expanded) {
        boolean matched = true;
        if (info != null && AppFeatureUtils.isFoldScreen() && !LayoutUpgradeSwitchManager.isUsingOldLayout()) {
            Point point = info.currentSize;
            int currentLarge = Math.min(point.x, point.y) > getMinWidthForSmallScreen() ? 1 : 0;
            int targetLarge = Math.min(width, height) > getMinWidthForSmallScreen() ? 1 : 0;
            // A small target size is expected to come with the folded state
            if (targetLarge != 1) {
                expanded = !expanded;
            }
            // After the flip above, a large target needs expanded true and a small target needs
            // expanded false.
            if (currentLarge != targetLarge || !expanded) {
                matched = false;
            }
        }
        return matched;
    }

    /**
     * Checks the system folding mode against this context's current window bounds.
     */
    public static boolean isFoldingModeMatchConfig(Context context) {
        return isFoldingModeMatchConfig(OplusFoldStateHelper.getFoldingMode(), context.getResources().getConfiguration());
    }

    /**
     * Returns false when either input is null, so a missing object never counts as a change.
     */
    public static boolean isFontScaleOrDensityConfigDiff(Configuration configuration, DisplayController.Info info) {
        if (configuration == null || info == null) {
            return false;
        }
        return isFontScaleOrDensityConfigDiff(new float[]{configuration.fontScale, info.fontScale}, new int[]{configuration.densityDpi, info.densityDpi}, false);
    }

    /**
     * False when no launcher activity exists; the result is always logged.
     */
    public static boolean isLauncherMatchFoldingMode() {
        Launcher oplusLauncher = TaskbarUtils.getOplusLauncher();
        boolean matched = false;
        if (oplusLauncher != null && isFoldingModeMatchConfig(oplusLauncher)) {
            matched = true;
        }
        DebugLog2.logValue("isLauncherMatchFoldingMode:", TAG, matched);
        return matched;
    }

    /**
     * During a simple-mode switch only bit 16 of flags counts; otherwise bit 4 or bit 16 does.
     * Example: flags 4 while switching gives false, and is logged.
     */
    public static boolean isNavigationOrDensityConfigDiff(int flags) {
        int diffMask;
        boolean isSimpleModeSwitching = LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching();
        if (isSimpleModeSwitching) {
            diffMask = 16;
        } else {
            diffMask = 4 | 16;
        }
        boolean diff = (flags & diffMask) != 0;
        if (!diff) {
            LogUtils.d(TAG, "InvariantDeviceProfile#onDisplayInfoChanged return, flags:", Integer.valueOf(flags), ", diffMask:", Integer.valueOf(diffMask), ", isSimpleModeSwitching:", Boolean.valueOf(isSimpleModeSwitching));
        }
        return diff;
    }

    /**
     * A size is treated as portrait only when width < height, so a square counts as landscape.
     * Example: 1080x2400 against 2400x1080 returns false.
     */
    private static boolean isOrientationMatch(int width1, int height1, int width2, int height2) {
        boolean firstPortrait = true;
        if (width1 >= height1) {
            firstPortrait = false;
        }
        return firstPortrait == (width2 < height2);
    }

    /**
     * True only on flip devices whose global folding-mode setting is 0. A missing setting defaults
     * to 1, which means not small.
     */
    public static boolean isSmallScreen() {
        if (!AppFeatureUtils.INSTANCE.isFlipDevice()) {
            return false;
        }
        return Settings.Global.getInt(LauncherApplication.getAppContext().getContentResolver(), "oplus_system_folding_mode", 1) == 0;
    }

    public static boolean isTwoPanelEnabled(ActivityContext activityContext) {
        return activityContext.getDeviceProfile().config().isTwoPanels();
    }

    /**
     * Stores the state as 1 or 0 via compareTo (TRUE gives 1, FALSE gives 0) and writes only when
     * the stored value differs.
     */
    public static void saveTwoPanelState(Context context, Boolean enable) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), "launcher_two_panel_state") != enable.compareTo(Boolean.FALSE)) {
                LogUtils.i(TAG, "saveTwoPanelState enable:" + enable);
                Settings.Secure.putInt(context.getContentResolver(), "launcher_two_panel_state", enable.compareTo(Boolean.FALSE));
            }
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e(TAG, "saveTwoPanelState error:" + e.getMessage());
            Settings.Secure.putInt(context.getContentResolver(), "launcher_two_panel_state", enable.compareTo(Boolean.FALSE));
        }
    }

    /**
     * Passing null clears the cache, so the next getWindowCornerRadius call loads the radius from
     * the system again.
     */
    public static void setWindowCornerRadius(Float radius) {
        synchronized (DisplayUtils.class) {
            sCachedWindowCornerRadius = radius;
        }
    }

    public static boolean updateDisplayInfo(boolean forceUpdate) {
        return DisplayController.INSTANCE.get(ContextFetcher.getInstance().getContext()).updateDisplayInfo(forceUpdate);
    }

    /**
     * Returns only whether the launcher's profile was rebuilt; the result of the grid update is
     * discarded.
     */
    public static boolean updateIdpAndRefreshLauncher(Launcher launcher, boolean forceUpdate) {
        if (launcher == null) {
            LogUtils.w(TAG, "updateIdpAndRefreshLauncher, launcher is null");
            return false;
        }
        if (LogUtils.isLoggableDebug()) {
            StackTraceLogger.logWithStack(MessageFormatter.format("updateIdpAndRefreshLauncher forceUpdate = ", "; caller = ", forceUpdate), 5, TAG);
        }
        // The caches are cleared before the updates below, so that forced updates recompute
        // display info and profiles instead of reusing stale entries.
        if (forceUpdate) {
            DisplayController.INSTANCE.getNoCreate().clearCache();
            InvariantDeviceProfile.INSTANCE.getNoCreate().clearDeviceProfileCache();
        }
        updateIdpIfNeeded(forceUpdate);
        return updateLauncherIdpIfNeeded(launcher, forceUpdate);
    }

    /**
     * Scans a snapshot array of supportedProfiles and stops at the first profile that needs a new
     * grid. If one is found, it rebuilds the grid with force.
     */
    public static boolean updateIdpGridIfNeeded() {
        Context context = ContextFetcher.getInstance().getContext();
        InvariantDeviceProfile invariantDeviceProfile = InvariantDeviceProfile.INSTANCE.get(context);
        boolean needUpdate = false;
        if (invariantDeviceProfile == null) {
            LogUtils.i(TAG, "updateIdpGridIfNeeded,idp==null,false");
            return false;
        }
        DisplayController.Info info = DisplayController.INSTANCE.get(context).getInfo(context);
        DeviceProfile[] deviceProfileArr = invariantDeviceProfile.supportedProfiles.toArray(new DeviceProfile[0]);
        int length = deviceProfileArr.length;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            DeviceProfile deviceProfile = deviceProfileArr[index];
            // An invalid profile, or one for the same display and rotation with stale info, needs a new grid
            if (deviceProfile.config().getInvalid()) {
                needUpdate = true;
                break;
            } else {
                DisplayController.Info dpInfo = deviceProfile.config().getInfo();
                if (dpInfo.displayId.equals(info.displayId) && deviceProfile.config().isInfoRotationEquals(dpInfo, info.rotation) && !dpInfo.equals(info)) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateIdpGridIfNeeded not equal\ndpInfo=" + dpInfo + "\n  info=" + info);
                    }
                    needUpdate = true;
                    break;
                }
            }
            index++;
        }
        if (needUpdate) {
            initTargetIdpGrid(true);
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logValue("updateIdpGridIfNeeded,", TAG, needUpdate);
        }
        return needUpdate;
    }

    /**
     * A display-info change or a forced update always rebuilds the grid and returns true.
     * Otherwise it falls back to checking each supported profile.
     */
    public static boolean updateIdpIfNeeded(boolean forceUpdate) {
        boolean updateDisplayInfo = updateDisplayInfo(forceUpdate);
        if (LogUtils.isLoggableDebug()) {
            FloatHashCombiner.logTwoFlags("updateIdpIfNeeded forceUpdate = ", forceUpdate, ", displayChanged = ", updateDisplayInfo, TAG);
        }
        if (updateDisplayInfo || forceUpdate) {
            initTargetIdpGrid(forceUpdate);
            return true;
        }
        return updateIdpGridIfNeeded();
    }

    /**
     * Returns false without changes when the launcher is null, finishing or destroyed, in super
     * power mode, or not started. These guards are checked in that order.
     */
    public static boolean updateLauncherIdpIfNeeded(Launcher launcher, boolean forceUpdate) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLauncherIdpIfNeeded launcher = " + launcher + "; forceUpdate = " + forceUpdate);
        }
        if (launcher == null) {
            LogUtils.d(TAG, "updateLauncherIdpIfNeeded ignore, launcher is null");
            return false;
        } else if (launcher.isFinishing() || launcher.isDestroyed()) {
            LogUtils.d(TAG, "updateLauncherIdpIfNeeded ignore, launcher not available");
            return false;
        } else if (SuperPowerModeManager.getInstance(launcher).isInSuperPowerMode()) {
            LogUtils.d(TAG, "updateLauncherIdpIfNeeded, failed, isInSuperPowerMode");
            return false;
        } else if (!launcher.isStarted()) {
            LogUtils.d(TAG, "updateLauncherIdpIfNeeded ignore, launcher not started");
            return false;
        } else {
            DeviceProfile deviceProfile = launcher.getDeviceProfile();
            // When nothing is forced and the sizes still agree, nothing is rebuilt. Once binding
            // has finished, the hotseat-expand update flag is turned on the first time.
            if (!forceUpdate && !checkIfNeedUpdate(launcher, deviceProfile.config().getWidthPx(), deviceProfile.config().getHeightPx())) {
                ExpandDataManager expandDataManager = ExpandDataManager.INSTANCE;
                if (!expandDataManager.getEnableUpdateExpandFlag() && expandDataManager.getLauncherFinishBindFlag()) {
                    expandDataManager.setEnableUpdateExpandFlag(true);
                    LogUtils.d("Hotseat_expand", TAG, "no need update idp,setEnableUpdateExpandFlag true");
                }
                return false;
            }
            LogUtils.d(TAG, "updateLauncherIdpIfNeeded, DeviceProfile not right, need updateIdp! forceUpdate: " + forceUpdate);
            // Hands the profile's invariant profile to the launcher with -1 as the second
            // argument, then re-dispatches insets so views lay out against the new profile.
            launcher.onIdpChanged(deviceProfile.config().getInv(), -1);
            launcher.getRootView().dispatchInsets();
            return true;
        }
    }

    public static void updateScreenInfo() {
        ScreenInfo.initScreenData(ContextFetcher.getInstance().getContext());
    }

    /**
     * An update is needed when the window bounds or the current profile size differ from the given
     * size, or the folding mode disagrees with that size. A null windowConfiguration means no
     * update.
     */
    private static boolean checkIfNeedUpdate(Launcher launcher, Configuration configuration, int width, int height) {
        if (launcher == null || configuration == null) {
            LogUtils.d(TAG, "checkIfNeedUpdate failed, launcher is null");
            return false;
        }
        WindowConfiguration windowConfiguration = configuration.windowConfiguration;
        if (windowConfiguration != null) {
            Rect bounds = windowConfiguration.getBounds();
            DeviceProfile deviceProfile = launcher.getDeviceProfile();
            if (bounds.width() != width || bounds.height() != height || deviceProfile.config().getWidthPx() != width || deviceProfile.config().getHeightPx() != height || OplusFoldStateHelper.isFoldingModeMismatchSizeInfo(width, height)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "checkIfNeedUpdate, Bounds: " + bounds + ", DeviceProfile.W-H: " + deviceProfile.config().getWidthPx() + "-" + deviceProfile.config().getHeightPx() + ", isFoldScreenExpanded: " + ScreenUtils.isFoldScreenExpanded());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the window bounds of the configuration, which must not be null here.
     */
    public static boolean isFoldingModeMatchConfig(int foldingMode, Configuration configuration) {
        Rect bounds = configuration.windowConfiguration.getBounds();
        return isFoldingModeMatchConfig(foldingMode, bounds.width(), bounds.height());
    }

    /**
     * forceCompare makes the comparison run even while simple mode is switching.
     */
    public static boolean isFontScaleOrDensityConfigDiff(Configuration configuration, Configuration configuration2, boolean forceCompare) {
        if (configuration == null || configuration2 == null) {
            return false;
        }
        return isFontScaleOrDensityConfigDiff(new float[]{configuration.fontScale, configuration2.fontScale}, new int[]{configuration.densityDpi, configuration2.densityDpi}, forceCompare);
    }

    public static boolean isOrientationMatch(DisplayMetrics displayMetrics, DisplayKey displayKey) {
        return isOrientationMatch(displayMetrics, displayKey.getBounds().width(), displayKey.getBounds().height());
    }

    public static boolean isFontScaleOrDensityConfigDiff(DisplayController.Info info, DisplayKey displayKey) {
        if (info == null || displayKey == null) {
            return false;
        }
        return isFontScaleOrDensityConfigDiff(new float[]{info.fontScale, displayKey.getFontScale()}, new int[]{info.densityDpi, displayKey.getDensityDpi()}, false);
    }

    public static boolean isOrientationMatch(DisplayMetrics displayMetrics, int width, int height) {
        return isOrientationMatch(displayMetrics.widthPixels, displayMetrics.heightPixels, width, height);
    }

    /**
     * Flip devices always match. Otherwise, mode 1 needs a shortest side above the small-screen
     * threshold, mode 0 needs one at or below it, and any other mode never matches. Example with
     * threshold 1080: mode 0 and 1080x2400 gives true.
     */
    public static boolean isFoldingModeMatchConfig(int foldingMode, int width, int height) {
        int min = Math.min(width, height);
        if (AppFeatureUtils.INSTANCE.isFlipDevice()) {
            return true;
        }
        if (foldingMode == 1 && min > getMinWidthForSmallScreen()) {
            return true;
        }
        return foldingMode == 0 && min <= getMinWidthForSmallScreen();
    }

    public static boolean isFontScaleOrDensityConfigDiff(DisplayController.Info info, DisplayController.Info info2) {
        if (info == null || info2 == null) {
            return false;
        }
        return isFontScaleOrDensityConfigDiff(new float[]{info.fontScale, info2.fontScale}, new int[]{info.densityDpi, info2.densityDpi}, false);
    }

    /**
     * Compares element 0 against element 1 of each array with exact equality. Shorter or null
     * arrays count as unchanged. Example: font scales 1.0 and 1.1 give true, unless simple mode is
     * switching without forceCompare.
     */
    private static boolean isFontScaleOrDensityConfigDiff(float[] fontScales, int[] densities, boolean forceCompare) {
        boolean changed = false;
        if (fontScales != null && fontScales.length >= 2 && densities != null && densities.length >= 2) {
            // While simple mode is switching, differences are ignored unless a comparison is forced
            boolean skipCompare = LauncherSimpleModeHelper.getInstance().isSimpleModeSwitching() && !forceCompare;
            boolean fontScaleDiff = !skipCompare && fontScales[0] != fontScales[1];
            boolean densityDiff = !skipCompare && densities[0] != densities[1];
            changed = fontScaleDiff || densityDiff;
            if (!changed) {
                LogUtils.d(TAG, "DisplayController#handleInfoChange return, isSimpleModeSwitching:", Boolean.valueOf(skipCompare));
            }
        }
        return changed;
    }
}
