/*
 * Answers screen-shape questions for the launcher. It tells whether the device is a foldable,
 * tablet or flip device, whether a foldable is open or closed, which way the display and the
 * launcher are rotated, and which bits of an activity configuration diff changed. Most checks
 * combine device-type flags with the fold monitor's state, the display controller's rotation, or
 * one of two rotation fields held in this object, which stay 0 until a caller assigns them. The
 * lock methods call one another in a fixed order: panoramicRequestOrientationLocked fixes the
 * activity orientation and may call requestScreenRotationLockState, which filters lock requests
 * before the unchecked variant passes 2 or 0 to the launcher's rotation helper.
 */
package com.android.common.util

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Debug
import android.os.SystemProperties
import android.view.Surface
import com.android.common.config.ConfigLogUtils
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherState
import com.android.launcher3.util.DisplayController
import com.android.quickstep.TaskAnimationManager
import com.android.common.LauncherApplication
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.panorama.PanoramaUtil

object ScreenUtils {

    private const val TAG = "ScreenUtils"

    @JvmStatic
    fun containIdpChange(configDiff: Int): Boolean {
        // Orientation, screen size or the 0x20000000 config flag changed
        return (configDiff and ActivityInfo.CONFIG_ORIENTATION) != 0 ||
                (configDiff and ActivityInfo.CONFIG_SCREEN_SIZE) != 0 ||
                (configDiff and 0x20000000) != 0
    }

    @JvmStatic
    fun hasLargeDisplayFeatures(): Boolean {
        // True for an opened foldable or any tablet; a folded foldable or an ordinary phone gives
        // false.
        return isFoldScreenExpanded() || AppFeatureUtils.isTablet()
    }

    @JvmStatic
    fun hasLargeBlurFeatures(): Boolean {
        // The result depends on the system property cached in hasOverrideSpeed and on the created
        // launcher showing its assistant screen; with the property false, no activity lookup is
        // made.
        if (hasOverrideSpeed) {
            val launcherActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
            if (launcherActivity != null && launcherActivity.isAssistantScreenVisible()) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isChangingFoldState(): Boolean {
        // The helper's flag is read only on foldables, because && stops early on other devices.
        return AppFeatureUtils.isFoldScreen() && OplusFoldStateHelper.mChangingFoldState
    }

    @JvmStatic
    fun isDeviceInLandscape(): Boolean {
        val appContext = LauncherApplication.getAppContext()
        val info = DisplayController.INSTANCE.get(appContext).info
        // Reads the display controller's current rotation, not the launcher rotation field; 90 and
        // 270 count as landscape.
        return info.rotation == Surface.ROTATION_90 || info.rotation == Surface.ROTATION_270
    }

    @JvmStatic
    fun isDeviceInPortrait(): Boolean {
        val appContext = LauncherApplication.getAppContext()
        val info = DisplayController.INSTANCE.get(appContext).info
        return info.rotation == Surface.ROTATION_0 || info.rotation == Surface.ROTATION_180
    }

    @JvmStatic
    fun isDragLayerDiffDeviceDisplay(launcher: Launcher?): Boolean {
        // Only opened foldables and tablets are checked; every other device returns false at once.
        if (!isFoldScreenExpanded() && !AppFeatureUtils.isTablet()) {
            return false
        }
        // True when the config is not square and the drag layer has its width and height swapped
        // against it, e.g. a 1800x2400 config with a 2400x1800 drag layer; a null launcher, drag
        // layer or config gives false.
        return launcher?.getDragLayer() != null && launcher.deviceProfile?.mConfig != null &&
                launcher.deviceProfile.mConfig.widthPx != launcher.deviceProfile.mConfig.heightPx &&
                launcher.getDragLayer().width == launcher.deviceProfile.mConfig.heightPx &&
                launcher.getDragLayer().height == launcher.deviceProfile.mConfig.widthPx
    }

    @JvmStatic
    fun isDragLayerUsingLargeScreenSize(launcher: Launcher?): Boolean {
        // Only a folded foldable is checked for a drag layer that still has the large screen's
        // size, and both width and height must match the large bounds exactly.
        if (!isFoldScreenFolded() || launcher?.getDragLayer() == null) {
            return false
        }
        return launcher.getDragLayer().width == DisplayUtils.getLargeScreenBounds().width() &&
                launcher.getDragLayer().height == DisplayUtils.getLargeScreenBounds().height()
    }

    @JvmStatic
    fun isDragLayerUsingSmallScreenSize(launcher: Launcher?): Boolean {
        // Mirror of the check above: an opened foldable whose drag layer still exactly matches the
        // small screen bounds.
        if (!isFoldScreenExpanded() || launcher?.getDragLayer() == null) {
            return false
        }
        return launcher.getDragLayer().width == DisplayUtils.getSmallScreenBounds().width() &&
                launcher.getDragLayer().height == DisplayUtils.getSmallScreenBounds().height()
    }

    @JvmStatic
    fun isFoldScreenExpanded(): Boolean {
        // Non-foldables always give false here, so a false result does not mean folded;
        // isFoldScreenFolded answers that.
        return AppFeatureUtils.isFoldScreen() &&
                !FoldStateMonitor.getInstance(LauncherApplication.getAppContext()).isFold
    }

    @JvmStatic
    fun isFoldScreenFolded(): Boolean {
        return AppFeatureUtils.isFoldScreen() &&
                FoldStateMonitor.getInstance(LauncherApplication.getAppContext()).isFold
    }

    @JvmStatic
    fun isFoldScreenInWideSize(): Boolean {
        return isFoldScreenExpanded() && isDeviceInLandscape()
    }

    @JvmStatic
    fun isFoldStateChange(configDiff: Int): Boolean {
        // Exact config diff reported when the fold state changes
        return configDiff == 536874240
    }

    @JvmStatic
    fun isLandscape(orientation: Int): Boolean {
        // Large-display devices never count as landscape here, whatever the orientation;
        // isLandscapeForLargeDisplay gives the unfiltered check.
        return !hasLargeDisplayFeatures() && orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun isLandscape(context: Context): Boolean {
        return isLandscape(context.resources.configuration.orientation)
    }

    @JvmStatic
    fun isLandscapeForLargeDisplay(context: Context): Boolean {
        // Reads the configuration directly, with no device-type filter, unlike isLandscape.
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun isLargeDisplayDevice(): Boolean {
        return AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()
    }

    @JvmStatic
    fun isLargeDisplayDeviceInLarge(): Boolean {
        // A tablet counts by the stored display rotation, a foldable by its open state regardless
        // of rotation.
        return isFoldScreenExpanded() || isTabletInWideSize()
    }

    @JvmStatic
    fun isLargeDisplayDeviceInLargeForIconSize(): Boolean {
        // Same as isLargeDisplayDeviceInLarge, except that a tablet is judged by the launcher
        // rotation field instead of the display rotation.
        return isFoldScreenExpanded() || isTabletInWideForIconSize()
    }

    @JvmStatic
    fun isLargeDisplayDeviceInSmall(): Boolean {
        // A folded foldable, or a tablet whose stored display rotation is 0 or 180.
        return isFoldScreenFolded() || isTabletInLongSize()
    }

    @JvmStatic
    fun isLargeDisplayInWideSize(): Boolean {
        return isTabletInWideSize() || isFoldScreenInWideSize()
    }

    @JvmStatic
    fun isLauncherDisplayDiffDeviceDisplay(): Boolean {
        // Even rotations (0, 180) and odd ones (90, 270) share an axis, so parity compares axes:
        // launcher 1 against display 0 gives 1 != 0, true; launcher 3 against display 1 gives
        // false.
        return currentLauncherRotation % 2 != DisplayController.INSTANCE.get(LauncherApplication.getAppContext()).info.rotation % 2
    }

    @JvmStatic
    fun isOrientationChange(configDiff: Int): Boolean {
        // Exact config diff reported for a plain orientation change
        return configDiff == 536872064
    }

    @JvmStatic
    fun isOrientationFlagChange(configDiff: Int): Boolean {
        return (configDiff and ActivityInfo.CONFIG_ORIENTATION) != 0
    }

    @JvmStatic
    fun isOrientationFlagChangeLargeDevice(configDiff: Int): Boolean {
        return isLargeDisplayDevice() && isOrientationFlagChange(configDiff)
    }

    @JvmStatic
    fun isPortraitForLargeDisplay(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    @JvmStatic
    fun isSameDirection(rotation1: Int, rotation2: Int): Boolean {
        // Rotations 0 to 3 on the same axis differ by 0 or 2: 1 and 3 give 2, true; 0 and 3 give
        // 3, false.
        val absDiff = Math.abs(rotation1 - rotation2)
        return absDiff == 0 || absDiff == 2
    }

    @JvmStatic
    fun isSpecialDisplayDevice(): Boolean {
        return isLargeDisplayDevice() || AppFeatureUtils.isFlipDevice()
    }

    @JvmStatic
    fun isSupportDockerExpandScreen(): Boolean {
        return when {
            // The disable switch is checked first, so it wins even on tablets.
            AppFeatureUtils.isDockerExpandDisabled() -> false
            AppFeatureUtils.isTablet() -> true
            else -> isFoldScreenExpanded()
        }
    }

    @JvmStatic
    fun isSupportDockerExpandScreenByActivity(launcher: Launcher): Boolean {
        // Unlike isSupportDockerExpandScreen, a foldable is judged from this activity's window
        // bounds, not from the fold monitor.
        return when {
            AppFeatureUtils.isDockerExpandDisabled() -> false
            AppFeatureUtils.isTablet() -> true
            else -> OplusFoldStateHelper.isFoldScreenExpandedFromDisplay(launcher.getResources().getConfiguration().windowConfiguration.getBounds())
        }
    }

    @JvmStatic
    fun isTablet(): Boolean {
        return AppFeatureUtils.isTablet()
    }

    @JvmStatic
    fun isTabletInLongSize(): Boolean {
        // Uses the stored currentDisplayRotation, which is 0 until assigned, so until then a
        // tablet reads as long.
        return AppFeatureUtils.isTablet() &&
                (currentDisplayRotation == Surface.ROTATION_0 || currentDisplayRotation == Surface.ROTATION_180)
    }

    @JvmStatic
    fun isTabletInLongSize(context: Context?): Boolean {
        // A null context leaves rotation null, a context off any display has it undefined (-1).
        // Neither matches either constant, so the result is false.
        val rotation = context?.resources?.configuration?.windowConfiguration?.displayRotation
        return AppFeatureUtils.isTablet() &&
                (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
    }

    @JvmStatic
    fun isTabletInLongSize(deviceProfile: DeviceProfile): Boolean {
        // Judged by the profile's pixel size, so a square config is neither long nor wide.
        return AppFeatureUtils.isTablet() &&
                deviceProfile.config().widthPx < deviceProfile.config().heightPx
    }

    @JvmStatic
    fun isTabletInWideForIconSize(): Boolean {
        // Uses the launcher rotation field, not the display rotation.
        return AppFeatureUtils.isTablet() &&
                (currentLauncherRotation == Surface.ROTATION_90 || currentLauncherRotation == Surface.ROTATION_270)
    }

    @JvmStatic
    fun isTabletInWideSize(): Boolean {
        return AppFeatureUtils.isTablet() &&
                (currentDisplayRotation == Surface.ROTATION_90 || currentDisplayRotation == Surface.ROTATION_270)
    }

    @JvmStatic
    fun isTabletInWideSize(context: Context?): Boolean {
        // A null context or an undefined rotation gives false here, as in isTabletInLongSize(context).
        val rotation = context?.resources?.configuration?.windowConfiguration?.displayRotation
        return AppFeatureUtils.isTablet() &&
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
    }

    @JvmStatic
    fun isTabletInWideSize(deviceProfile: DeviceProfile): Boolean {
        return AppFeatureUtils.isTablet() &&
                deviceProfile.config().widthPx > deviceProfile.config().heightPx
    }

    @JvmStatic
    fun isTabletOrientationChange(configDiff: Int): Boolean {
        // Both orientation-change checks need the rotation helper's support flag plus the
        // orientation bit in the diff.
        return ScreenRotationHelper.isSupportSwitchLayoutWhenRotation() &&
                isOrientationFlagChange(configDiff)
    }

    @JvmStatic
    fun isTabletOrientationSeamlessChange(configDiff: Int): Boolean {
        return ScreenRotationHelper.isTableSupportSeamlessRotation() &&
                isOrientationFlagChange(configDiff)
    }

    @JvmStatic
    fun panoramicRequestOrientationLocked() {
        // Without panoramic support, or while the app state or its model's launcher is null,
        // nothing changes.
        if (!PanoramaUtil.supportPanoramicFoldTablet()) {
            return
        }

        val launcherActivity = LauncherAppState.getInstanceNoCreate()?.model?.launcher
        if (launcherActivity == null) {
            return
        }

        // The activity orientation is locked on every supported device and the rotation lock only
        // on tablets, and requestScreenRotationLockState still filters that request.
        launcherActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
        if (AppFeatureUtils.isTablet()) {
            requestScreenRotationLockState(true)
        }
    }

    /** On tablets, holds the activity's orientation while [lock] (recents shows), else frees it. */
    @JvmStatic
    fun lockOrientationInTablet(lock: Boolean, activity: android.app.Activity?) {
        if (!AppFeatureUtils.isTablet() || activity == null) {
            return
        }
        activity.requestedOrientation = if (lock) ActivityInfo.SCREEN_ORIENTATION_LOCKED
        else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    @JvmStatic
    fun requestScreenRotationLockState(lockRotation: Boolean) {
        // Lock requests pass only when shell transitions are on and the device is a tablet; unlock
        // requests always pass.
        if (supportLockOrientationWhileAnimating() && lockRotation) {
            requestScreenRotationLockStateUnchecked(true)
        } else if (!lockRotation) {
            requestScreenRotationLockStateUnchecked(false)
        }
    }

    @JvmStatic
    fun requestScreenRotationLockStateUnchecked(lockRotation: Boolean) {
        // Returns early when no launcher activity has been created.
        val launcherActivity = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as com.android.launcher.Launcher?
        if (launcherActivity == null) {
            return
        }

        val currentState: LauncherState? = launcherActivity.getStateManager()?.getState()
        val isOverviewUi = currentState?.overviewUi == true
        // With panoramic support, an unlock is dropped while the current state shows overview UI,
        // so rotation stays locked there; a null state manager or state counts as not overview.
        if (PanoramaUtil.supportPanoramicFoldTablet() && !lockRotation && isOverviewUi) {
            return
        }

        launcherActivity.getRotationHelper()?.let { rotationHelper ->
            if (launcherActivity.isFinishing()) {
                return@let
            }

            if (LogUtils.isLoggableDebug()) {
                ScreenLockLogUtils.logLockStateRequest(" Request update screen lock state to:", ", callers: ", lockRotation, Debug.getCallers(5), TAG)
            }
            // A lock maps to transition request 2, an unlock to 0.
            rotationHelper.setCurrentTransitionRequest(if (lockRotation) 2 else 0)
        }
    }

    @JvmStatic
    fun scapeByRotation(context: Context?): Int {
        // Reads the orientation, not the rotation; a null context or configuration gives 0, the
        // platform's undefined orientation.
        return context?.resources?.configuration?.orientation ?: 0
    }

    @JvmStatic
    fun supportLockOrientationWhileAnimating(): Boolean {
        // Shell transitions must be on before the tablet check is reached.
        if (!TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            return false
        }
        return isTablet()
    }

    /**
     * Shared display rotation read by the tablet long and wide checks; it starts at 0, and the
     * setter logs each new value when debug logging is on.
     */
    @JvmStatic
    var currentDisplayRotation: Int = 0
        set(value) {
            field = value
            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.logValue(value, "ScreenUtils#setCurrentDisplayRotation rotation=", TAG)
            }
        }

    /**
     * The property's getter is renamed below so that it does not clash on the JVM with this
     * explicit getter.
     */
    @JvmStatic
    fun getCurrentLauncherRotation(): Int = currentLauncherRotation

    /**
     * The launcher's own rotation, compared with the display's in
     * isLauncherDisplayDiffDeviceDisplay and used by the tablet icon-size check; it has no logging
     * setter and defaults to 0.
     */
    @JvmStatic
    @get:JvmName("currentLauncherRotationProp")
    var currentLauncherRotation: Int = 0

    /**
     * Read from the system property on first use and then cached; false when the property is
     * unset.
     */
    @JvmStatic
    private val hasOverrideSpeed by lazy { SystemProperties.getBoolean("ro.config.negativescreen.override_speed", false) }
}
