/*
 * Gathers the device checks that decide whether panoramic window support and its recents effects
 * are active, and answers gesture-time questions about remote animation targets and the recents
 * view. Most checks combine lazily read system properties, a feature flag, a RAM threshold and
 * tablet or fold state, so those values are read once per process while isOtherDesk and fold state
 * are queried on every call. initialize fills the corner assistant flags, the corner avoid size
 * and the context-dependent hot area property that supportPanoramicHotAreaAvoid reads, then tells
 * the window manager the launcher was created. The window manager is chosen once, on first access,
 * from supportPanoramicWhileInit.
 */
package com.oplus.quickstep.panorama

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Debug
import android.os.SystemProperties
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.logging.FileLog
import com.android.launcher3.util.DisplayController
import com.android.quickstep.OverviewComponentObserver
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.quickstep.common.ContextDependentProperty
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.MemoryInfoManager
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil

object PanoramaUtil {

    private const val SUPPORT_PANORAMA_WORKSTATION = "oplus.software.wms.panorama_work_station"
    const val PANORAMA_WORKSTATION_DISMISS_RECENTS = "panorama_workstation_dismiss_recents"

    const val PANORAMIC_FORCED_DISABLE_STATE = "panoramic_forced_disable_state"

    private const val TAG = "PanoramaUtil"

    // window manager
    private val windowManager: IFlexibleWindowManager by lazy {
        // supportPanoramicWhileInit leaves out the isOtherDesk check that supportPanoramic has, so
        // this choice rests only on tablet, RAM and flags and stays fixed for the process even if
        // the desk changes later.
        FileLog.d(TAG, "support panoramic: ${supportPanoramicWhileInit()}")
        if (supportPanoramicWhileInit()) {
            PanoramaWindowManagerImpl()
        } else {
            // The fallback overrides only getAnimFactory to return the no-op factory; every other
            // member, including onLauncherCreate called from initialize, keeps its interface
            // default.
            object : IFlexibleWindowManager {
                override fun getAnimFactory(): IAnimFactory {
                    return IAnimFactory.NO_OP
                }
            }
        }
    }

    /**
     * Compared with a strict greater-than against totalMemoryInfo, so a device reporting exactly
     * 8, in whatever units MemoryInfoManager uses, does not count as supported.
     */
    const val PANORAMA_RAM_SIZE_LIMIT = 8
    private const val SYSTEM_UI_PACKAGE_NAME = "com.android.systemui"
    private const val SYSTEM_UI_CUI_FEATURE = "systemui_launcher_compat_version"
    //if isn't this version or above, launcher should excavate drag hot area(support drag all apps to panorama)
    private const val SYSTEM_UI_COMPAT_VERSION = 5


    private val PANORAMA_ENABLE by lazy { SystemProperties.getBoolean("persist.oplus.panorama.branch.enable", false) }

    private val PANORAMA_RAM_SIZE_SUPPORTED by lazy { MemoryInfoManager.getInstance(LauncherApplication.getAppContext()).totalMemoryInfo > PANORAMA_RAM_SIZE_LIMIT }

    private val PANORAMA_FEATURE_ENABLE by lazy { OplusFeatureConfigManager.getInstance().hasFeature(SUPPORT_PANORAMA_WORKSTATION) }

    private val PANORAMA_FOLDBLE_ENABLE by lazy { SystemProperties.getBoolean("persist.oplus.panorama.branch.foldable.enable", false) }

    private val PANORAMA_PAD_NEW_V3_ENABLE by lazy { SystemProperties.getBoolean("persist.oplus.panorama.branch.padnew.enable", true) }

    private val PANORAMA_EAR_STATE_TILT_EFFECT by lazy { SystemProperties.getBoolean("persist.oplus.panorama.ear_state_tilt_effect.enable", false) }

    private val PANORAMA_LAUNCH_MEMORY_ZOOM_WINDOW_ENABLE by lazy { SystemProperties.getBoolean("persist.oplus.panorama.launch_memory_zoom_window.enable", false) }

    /**
     * Reads an integer meta-data entry from the SystemUI package's application info; a missing key
     * reads as 0, while any thrown failure is logged and yields -1, both below
     * SYSTEM_UI_COMPAT_VERSION.
     */
    private val systemUICompatVersion by lazy {
        kotlin.runCatching {
            LauncherApplication.getAppContext().run {
                createPackageContext(SYSTEM_UI_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY).packageManager.getApplicationInfo(SYSTEM_UI_PACKAGE_NAME, PackageManager.GET_META_DATA).metaData.getInt(SYSTEM_UI_CUI_FEATURE)
            }
        }.getOrElse {
            LogUtils.e(TAG, "Init systemUICompatVersion Exception:" + it.message)
            -1
        }
    }

    @JvmStatic
    val panoramicHotAreaAvoidEnable = ContextDependentProperty<Boolean> { _: Context ->
        OplusGridRecentsConfig.isEnable() && (supportPanoramic() || supportPanoramicFold())
    }

    /**
     * Volatile so a value written by initialize on one thread is visible to readers on another;
     * the setters below only write when the value actually changes.
     */
    @Volatile
    private var assistantEnableInVirtualKeyField = false
    @Volatile
    private var assistantEnableInGestureStateField = false
    var assistantEnableInVirtualKey: Boolean
        get() {
            return assistantEnableInVirtualKeyField
        }
        set(value) {
            if (assistantEnableInVirtualKeyField != value) {
                assistantEnableInVirtualKeyField = value
            }
        }

    var assistantEnableInGestureState: Boolean
        get() {
            return assistantEnableInGestureStateField
        }
        set(value) {
            if (assistantEnableInGestureStateField != value) {
                assistantEnableInGestureStateField = value
            }
        }

    /**
     * The first call here also forces the lazy window manager to be created.
     */
    @JvmStatic
    fun getPanoramaAnimRunner(): IAnimFactory {
        // A window manager without a factory gets the no-op one, as on unsupported devices.
        return windowManager.getAnimFactory() ?: IAnimFactory.NO_OP
    }

    @JvmStatic
    fun getPanoramaWindowManager(): IFlexibleWindowManager {
        return windowManager
    }

    @JvmStatic
    fun hasPanoramicWindow(): Boolean {
        // Requires both device support and the observer reporting the top window as zoomed.
        return supportPanoramic() && ZoomWindowChangeObserver.topWindowZoom
    }

    @JvmStatic
    var panoramicBothCornersAvoidSize = 0
        private set

    @JvmStatic
    fun hasSafecenterPrivacyFullScreenTask(targets: RemoteAnimationTargets?): Boolean {
        // Both the unfiltered and the panoramic app lists must be non-empty before the top target
        // is examined.
        if (!supportPanoramic() || targets == null) return false
        if (targets.unfilteredApps.isNullOrEmpty()) return false
        if (targets.panoramicApps.isNullOrEmpty()) return false
        val topTarget = LauncherRemoteAnimUtil.getRemoteAppTargets(targets.unfilteredApps, true) ?: return false
        val flexTaskKey = Task.TaskKey(topTarget.taskInfo)
        // Falls back from baseActivity to the base intent's component; either may be null, which
        // leads to an empty name below.
        val realActivity: ComponentName? = topTarget.taskInfo.baseActivity ?: topTarget.taskInfo.baseIntent?.component
        // Null names become empty strings so the privacy helper always receives non-null
        // arguments.
        val realBaseActivityName = flexTaskKey.topComponent?.className ?: kotlin.run { "" }
        val realPkgName = realActivity?.className ?: kotlin.run { "" }
        // True when the activity pair is on the excluded list or the task's package is hidden for
        // that task's user.
        return OplusSpecialListHelper.getInstance().isSafecenterPrivacyExcludedActivity(
            realBaseActivityName, realPkgName
        ) || OplusPrivacyManager.getInstance().isHiddenPkg(flexTaskKey.packageName, flexTaskKey.userId)
    }

    @JvmStatic
    fun initialize(context: Context) {
        // isOtherDesk is read here only for the log line below.
        val isOtherDesk = OverviewComponentObserver.isOtherDesk()
        assistantEnableInVirtualKey = NavigationController.INSTANCE.get().isCornerAssistantEnableInVirtualKey
        assistantEnableInGestureState = NavigationController.INSTANCE.get().isCornerAssistantEnableInGesture
        val resources = context.resources
        panoramicBothCornersAvoidSize = resources.getDimensionPixelSize(R.dimen.panoramic_both_sides_hot_area_avoid_size)
        // The value returned by initialize is used only in the log below.
        val supportPanoramic = panoramicHotAreaAvoidEnable.initialize(context)

        if (LogUtils.isLoggableInfo()) {
            // Debug.getCallers(15) appends up to 15 caller frames, showing which path invoked
            // initialize.
            LogUtils.i(TAG, "initialize: panoramicHotAreaAvoidEnable=$supportPanoramic" +
                    ", PANORAMA_ENABLE=$PANORAMA_ENABLE" +
                    ", PANORAMA_FOLDBLE_ENABLE=$PANORAMA_FOLDBLE_ENABLE" +
                    ", PANORAMA_FEATURE_ENABLE=$PANORAMA_FEATURE_ENABLE" +
                    ", isTablet=${AppFeatureUtils.isTablet()}" +
                    ", isFold=${ScreenUtils.isFoldScreenExpanded()}" +
                    ", assistantEnableInVirtualKey=$assistantEnableInVirtualKey" +
                    ", assistantEnableInGestureState=$assistantEnableInGestureState" +
                    ", PANORAMA_RAM_SIZE_SUPPORTED=$PANORAMA_RAM_SIZE_SUPPORTED" +
                    ", systemUiCompatVersion=$systemUICompatVersion" +
                    ", isOtherDesk=$isOtherDesk" +
                    ", callers: ${Debug.getCallers(15)}")
        }

        // If nothing touched windowManager earlier, this call creates it.
        getPanoramaWindowManager().onLauncherCreate()
    }

    @JvmStatic
    fun isDraggingPanoramaWindowsWithoutFullScreen(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Boolean {
        return supportPanoramic() && swipeUpHandler != null && isOnlyPanoramaTasks(swipeUpHandler.recentsAnimationTargets)
    }

    @JvmStatic
    fun isDraggingPanoramaWindowsWithoutFullScreenIntoTileLayout(recentsView: OplusRecentsViewImpl<*, *>?): Boolean {
        // Keeps the handler only if it is an OplusBaseSwipeUpHandler; otherwise null is passed,
        // which makes the overload return false.
        val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>? = if (recentsView?.swipeUpHandler != null) {
            recentsView.swipeUpHandler?.get() as? OplusBaseSwipeUpHandler<*, *, *>
        } else null
        return isDraggingPanoramaWindowsWithoutFullScreenIntoTileLayout(recentsView, swipeUpHandler)
    }

    @JvmStatic
    fun isOnlyPanoramaTasks(targets: RemoteAnimationTargets?): Boolean {
        // True only when panoramic windows are the sole targets: unfiltered and regular app lists
        // present and empty, panoramic list present and non-empty; any null list fails the check.
        return supportPanoramic() && targets != null && targets.unfilteredApps?.isEmpty() == true && targets.apps?.isEmpty() == true && targets.panoramicApps?.isNotEmpty() == true
    }

    @JvmStatic
    fun isSystemUiExcavateDragHotArea(): Boolean {
        // Example: a read of 5 or more returns true; 4, the 0 of a missing key, or the -1 from a
        // failed read returns false.
        return systemUICompatVersion >= SYSTEM_UI_COMPAT_VERSION
    }

    @JvmStatic
    fun noAnnyValidTask(targets: RemoteAnimationTargets?): Boolean {
        // Same shape as isOnlyPanoramaTasks but with the panoramic list also empty; null lists
        // return false, not true.
        return supportPanoramic() && targets != null && targets.unfilteredApps?.isEmpty() == true
                && targets.apps?.isEmpty() == true
                && targets.panoramicApps?.isEmpty() == true
    }

    @JvmStatic
    fun supportLaunchToMemoryZoomWindow(): Boolean {
        return PANORAMA_LAUNCH_MEMORY_ZOOM_WINDOW_ENABLE
    }

    /**
     * For panorama task & recents effects
     * only works on pad devices
     */
    @JvmStatic
    fun supportPanoramic(): Boolean {
        // Example: a tablet with RAM above the limit, not on another desk, with either the branch
        // property or the feature enabled, returns true; the foldable property plays no part.
        return AppFeatureUtils.isTablet() && PANORAMA_RAM_SIZE_SUPPORTED && !OverviewComponentObserver.isOtherDesk() && (PANORAMA_ENABLE || PANORAMA_FEATURE_ENABLE)
    }

    @JvmStatic
    fun supportPanoramicByFeature(): Boolean {
        // Broadest check: ignores device type, RAM and desk, and any one of the three flags
        // suffices.
        return PANORAMA_ENABLE || PANORAMA_FEATURE_ENABLE || PANORAMA_FOLDBLE_ENABLE
    }

    @JvmStatic
    fun supportPanoramicEarStateTiltEffect(): Boolean {
        return false
    }

    @JvmStatic
    fun supportPanoramicFold(): Boolean {
        // Covers expanded foldables and tablets whose RAM is at or below the limit; for example a
        // tablet reporting exactly 8 with the feature on returns true here but false in
        // supportPanoramic.
        return (PANORAMA_FOLDBLE_ENABLE || PANORAMA_FEATURE_ENABLE) && (ScreenUtils.isFoldScreenExpanded() || (AppFeatureUtils.isTablet() && !PANORAMA_RAM_SIZE_SUPPORTED)) && !OverviewComponentObserver.isOtherDesk()
    }

    @JvmStatic
    fun supportPanoramicFoldTablet(): Boolean {
        // Same expression as the hot area property, but evaluated live on every call rather than
        // through the context-dependent holder.
        return OplusGridRecentsConfig.isEnable() && (supportPanoramic() || supportPanoramicFold())
    }

    @JvmStatic
    fun supportPanoramicHotAreaAvoid(thisRef: Any?): Boolean {
        // Picks the corner assistant flag for the active navigation mode, virtual keys when a
        // navigation bar exists and gesture otherwise; an enabled assistant turns avoidance off.
        val isCornerAssistantEnable = if (DisplayController.hasNavigationBar()) {
            assistantEnableInVirtualKey
        } else {
            assistantEnableInGestureState
        }
        return panoramicHotAreaAvoidEnable.getValue(thisRef, ::panoramicHotAreaAvoidEnable) && !isCornerAssistantEnable
    }

    @JvmStatic
    fun supportPanoramicSmallRAMTablet(): Boolean {
        // The RAM complement of supportPanoramic: here the foldable property counts and the branch
        // property does not.
        return AppFeatureUtils.isTablet() && !PANORAMA_RAM_SIZE_SUPPORTED && !OverviewComponentObserver.isOtherDesk() && (PANORAMA_FOLDBLE_ENABLE || PANORAMA_FEATURE_ENABLE)
    }

    @JvmStatic
    fun supportPanoramicV3(): Boolean {
        // The V3 property defaults to true, so this matches supportPanoramic unless that property
        // is set to false.
        return supportPanoramic() && PANORAMA_PAD_NEW_V3_ENABLE
    }

    @JvmStatic
    fun supportPanoramicWhileInit(): Boolean {
        // Same as supportPanoramic minus the isOtherDesk check, so it can be answered before the
        // overview component is known.
        return AppFeatureUtils.isTablet() && PANORAMA_RAM_SIZE_SUPPORTED && (PANORAMA_ENABLE || PANORAMA_FEATURE_ENABLE)
    }

    /**
     * if support magic grid or panoramic page, the recent card can adapt width
     */
    @JvmStatic
    fun supportTaskAdaptiveWidth(): Boolean {
        // Both the grid adaptive width flag and panoramic support must hold.
        return com.android.launcher3.config.FeatureFlags.ENABLE_GRID_RECNETS_ADAPTIVE_WIDTH.get() && supportPanoramic()
    }

    @JvmStatic
    fun isDraggingPanoramaWindowsWithoutFullScreen(recentsView: RecentsView<*, *>?, runningTaskViewId: Int): Boolean {
        // Only OplusRecentsViewImpl carries the swipe handler reference; any other view, or null,
        // returns false.
        if (!supportPanoramic() || recentsView == null || recentsView !is OplusRecentsViewImpl<*, *>) return false
        val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *> = recentsView.swipeUpHandler?.get() as? OplusBaseSwipeUpHandler<*, *, *> ?: return false
        // A runningTaskViewId of -1 means no running task view; the running task must also not
        // already be in panorama state while the gesture is unfinished and consumed for a flexible
        // window.
        return swipeUpHandler.isGestureNotFinish() && swipeUpHandler.newOtherActivityConsumeForFlexibleWindow && runningTaskViewId != -1 && !PanoramaTaskManager.isTaskInPanoramaState(recentsView.getRunningTaskView()?.task)
    }

    @JvmStatic
    fun isDraggingPanoramaWindowsWithoutFullScreenIntoTileLayout(recentsView: OplusRecentsViewImpl<*, *>?, swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>?): Boolean {
        if (!supportPanoramic() || recentsView == null) return false
        // A missing launcher or layout counts as zero children; at least one child in the panorama
        // layout is needed on top of the only-panorama-targets check.
        return ((recentsView.mActivity as? com.android.launcher3.Launcher)?.getOplusPanoramaLayout()?.childCount ?: 0) > 0 && isDraggingPanoramaWindowsWithoutFullScreen(swipeUpHandler)
    }
}
