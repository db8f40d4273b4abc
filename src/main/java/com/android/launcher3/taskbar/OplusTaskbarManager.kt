/*
 * Extends the base taskbar manager for foldable and tablet devices. It keeps the taskbar in step
 * with two settings (enabled and transient), with the fold state and with configuration changes,
 * and decides when the taskbar window must be torn down and rebuilt. Settings listeners, the fold
 * callback and onTaskbarConfigurationChanged all lead into recreateTaskbar. That method destroys
 * through destroyExistingTaskbar, then either builds or updates a TaskbarActivityContext from a
 * TaskbarProfile and a cached DeviceProfile copy kept per screen class, or tells SystemUI the
 * taskbar is off. ImeStateManage filters system UI flags and hears about fold changes, context
 * creation and teardown. Almost everything is skipped unless FeatureOption.sIsSupportTaskBar is
 * set, and what init registers is unregistered in destroy.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ConfigCacheWrapper
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.FoldStateMonitor
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.folder.Folder
import com.android.launcher3.taskbar.guide.TaskbarGuideHelper
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SettingsCache
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TouchInteractionService
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import java.util.function.Consumer

class OplusTaskbarManager(service: TouchInteractionService) : TaskbarManager(service) {
    /**
     * Receives this manager at construction; onSystemUiFlagsChanged asks it whether and how flags
     * reach the base class.
     */
    private val mImeStateManage = ImeStateManage(this)
    /**
     * Nullable but starts true and is only assigned Booleans here; the enable and disable
     * animations are built only while it is non-null.
     */
    private var mIsTaskbarSettingEnable: Boolean? = true
    private var mIsTaskbarTransient = true
    /**
     * Removed from the main handler in destroy if it is still pending there.
     */
    private val mRecreateTaskOnLauncherDestroy = Runnable {
        this.recreateTaskbar("defer recreate on Launcher Destroyed")
    }
    /**
     * Both are lazy, so no handler or runnable exists until a fold-state retry is first scheduled;
     * the runnable drops the pending retry consumer once the timeout expires.
     */
    private val mClearFoldStateConsumerRunnable: Runnable by lazy { Runnable { this.removeFoldStateCallback() } }
    private val mFoldStateTimeoutHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Kept in a field so the same instance is added in init and removed in destroy;
     * FoldStateMonitor holds it through a weak reference.
     */
    private val mFoldStateChangeCallback = Consumer { isFold: Boolean -> this.onFoldChange(isFold) }
    private var mTaskBarEnableListener: SettingsCache.OnChangeListener? = null
    private var mTaskBarTransientListener: SettingsCache.OnChangeListener? = null
    /**
     * Last fold state handled by onFoldChange; it changes only when a callback reports a different
     * value.
     */
    private var mIsFold = false
    /**
     * Reused per screen class by getTaskbarProfile and replaced by recreateTaskbar with whichever
     * profile it last presented.
     */
    private var mSmallScreenProfile: TaskbarProfile? = null
    private var mLargeScreenProfile: TaskbarProfile? = null
    /**
     * Filled lazily by getCachedCopyDeviceProfile; once set, the copy is reused for every later
     * recreate of that screen class.
     */
    private var mCachedSmallScreenDeviceProfile: DeviceProfile? = null
    private var mCachedLargeScreenDeviceProfile: DeviceProfile? = null
    /**
     * Non-null only while a switch-off hide animation is running.
     */
    private var mTaskbarDisableAnim: AnimatorSet? = null
    /**
     * Non-null while the switch-on show animation runs and cleared when that animation ends.
     */
    var taskbarEnableAnim: AnimatorSet? = null
    /**
     * The single pending fold-state retry consumer, or null when no retry is waiting.
     */
    private var mFoldStateConsumer: Consumer<Boolean>? = null

    init {
        val context: Context = this.mContext
        // Without taskbar support no settings, fold or IME hooks are registered, and destroy skips
        // unregistering them.
        if (FeatureOption.sIsSupportTaskBar) {
            // Each setting is read before its listener is registered, so the first callback has a
            // known value to compare against and is dropped if it is equal.
            this.mIsTaskbarSettingEnable =
                TaskbarSettingsConfig.get(context).isTaskbarSettingEnable()
            this.mTaskBarEnableListener = SettingsCache.OnChangeListener { isTaskBarSettingEnable: Boolean ->
                this.onTaskbarSettingEnableChange(
                    isTaskBarSettingEnable
                )
            }
            TaskbarSettingsConfig.get(context)
                .registerTaskbarEnableSetting(this.mTaskBarEnableListener!!)
            LogUtils.i(
                "Taskbar",
                "TaskbarManager",
                "first mIsTaskbarSettingEnable:" + this.mIsTaskbarSettingEnable
            )
            this.mIsTaskbarTransient =
                TaskbarSettingsConfig.get(context).isTaskbarTransientState()
            this.mTaskBarTransientListener = SettingsCache.OnChangeListener { isTaskBarSettingTransient: Boolean ->
                this.onTaskbarSettingTransientChange(
                    isTaskBarSettingTransient
                )
            }
            TaskbarSettingsConfig.get(context)
                .registerTaskbarTransientEnableSetting(this.mTaskBarTransientListener!!)
            LogUtils.i(
                "Taskbar",
                "TaskbarManager",
                "first mIsTaskbarTransient:" + this.mIsTaskbarTransient
            )
            // Forces the long-press setting off each time a manager is constructed.
            TaskbarSettingsConfig.get(context).setTaskbarLongPressSettingEnable(false)
            AllAppsActivityContextManager.recreateTaskbarManager()
            // Seeded before the fold callback is added so onFoldChange reacts only to real
            // transitions.
            this.mIsFold = OplusFoldStateHelper.isFold
            FoldStateMonitor.getInstance(context)
                .addCallbackInWeakRefs(this.mFoldStateChangeCallback)
            this.mImeStateManage.initState()
        }
    }

    fun isFold(): Boolean {
        return this.mIsFold
    }

    /**
     * Duplicate values are dropped by the comparison. A real change forces a recreate, and its
     * reason string is what destroyExistingTaskbar and recreateTaskbar check to run the hide or
     * show animation.
     */
    private fun onTaskbarSettingEnableChange(isTaskBarSettingEnable: Boolean) {
        if (isTaskBarSettingEnable != this.mIsTaskbarSettingEnable) {
            this.mIsTaskbarSettingEnable = isTaskBarSettingEnable
            LogUtils.i(
                "Taskbar",
                "TaskbarManager",
                "onTaskbarSettingEnableChange mIsTaskbarSettingEnable:" + this.mIsTaskbarSettingEnable
            )
            recreateTaskbar(
                if (isTaskBarSettingEnable) TASKBAR_RECREATE_REASON_SWITCH_ON else TASKBAR_RECREATE_REASON_SWITCH_OFF,
                true
            )
        }
    }

    /**
     * Uses the same duplicate check as the enable setting. After the forced recreate,
     * TaskbarGuideHelper checks the icon-press tip against the context as it stands after that
     * recreate.
     */
    private fun onTaskbarSettingTransientChange(isTaskBarSettingTransient: Boolean) {
        if (isTaskBarSettingTransient != this.mIsTaskbarTransient) {
            this.mIsTaskbarTransient = isTaskBarSettingTransient
            LogUtils.i(
                "Taskbar",
                "TaskbarManager",
                "onTaskbarSettingTransientChange mIsTaskbarTransient:" + isTaskBarSettingTransient
            )
            recreateTaskbar(
                if (isTaskBarSettingTransient) TASKBAR_RECREATE_REASON_SWITCH_TRANSIENT else TASKBAR_RECREATE_REASON_SWITCH_PIN,
                true
            )
            TaskbarGuideHelper.checkAndShowGuideIfNeeded(
                this.mTaskbarActivityContext, TaskbarGuideHelper.GuideType.ICON_PRESS_TIP,
                "onTaskbarSettingTransientChange"
            )
        }
    }

    /**
     * Flags pass through ImeStateManage to the base class, except when IME flags 2 and 1 are set
     * and 4 is not. In that case the raw flags are only stored in the shared state. Example: 1 and
     * 2 set, 4 clear, so they are stored only; with 4 also set, they are forwarded.
     */
    public override fun onSystemUiFlagsChanged(systemUiStateFlags: Long) {
        if (!this.mImeStateManage.hasAnyImeFlag(2) || this.mImeStateManage.hasAnyImeFlag(4) || !this.mImeStateManage.hasAnyImeFlag(
                1
            )
        ) {
            super.onSystemUiFlagsChanged(
                this.mImeStateManage.onSystemUiFlagsChanged(
                    systemUiStateFlags
                )
            )
        } else {
            this.mSharedState.sysuiStateFlags = systemUiStateFlags
        }
    }

    /**
     * Chooses between a full recreate and an in-place update of the existing context for a
     * configuration change. It returns true on every path.
     */
    override fun onTaskbarConfigurationChanged(
        newConfig: Configuration,
        oldConfig: Configuration
    ): Boolean {
        if (!FeatureOption.sIsSupportTaskBar) {
            return true
        }
        val context: Context = this.mContext
        val newDensityDpi = newConfig.densityDpi
        if (newDensityDpi != this.mOriginDensityDpi) {
            this.mOriginDensityDpi = newDensityDpi
        }
        DisplayDensityUtils.getFixedDensityContext(context)
        val configDiff = oldConfig.diff(newConfig)

        LogUtils.i(
            "TaskbarManager",
            "onTaskbarConfigurationChanged " + newConfig.windowConfiguration.bounds + ", newDensityDpi: " + newDensityDpi
        )
        // The monitor's fold state is checked against the small-screen state that a freshly built
        // profile reports.
        val isFold = FoldStateMonitor.getInstance(context).isFold
        val taskbarProfile = TaskbarProfile(context)
        // Yields true, and logs a warning, when the profile's small-screen state disagrees with
        // the fold state on a non-tablet device.
        val profileFoldStateInvalidate: (Boolean, TaskbarProfile) -> Boolean = { isExpected: Boolean, profile ->
            val isFoldState = isExpected
            val isConfigFold = profile.isSmallScreen()
            val ignore = isConfigFold != isFoldState && !AppFeatureUtils.isTablet()
            if (ignore) {
                LogUtils.w(
                    "TaskbarManager",
                    "onTaskbarConfigurationChanged fold state not matched, ignore. isFold: $isFoldState, isConfigFold: $isConfigFold"
                )
            }
            ignore
        }
        // On a mismatch, the profile's window bounds are set from the new configuration's window
        // bounds.
        if (profileFoldStateInvalidate(isFold, taskbarProfile)) {
            val bounds = newConfig.windowConfiguration.bounds
            taskbarProfile.setWindowBounds(bounds)
        }
        // For a small-screen profile, any running icon alignment animation on the current context
        // is finished first.
        if (taskbarProfile.isSmallScreen()) {
            this.mTaskbarActivityContext?.controllers?.taskbarLauncherStateController?.finishIconAlignmentAnimation()
        }
        val isGestureNav = DisplayController.getNavigationMode(context) ==
                DisplayController.NavigationMode.NO_BUTTON
        val navModeContext = this.mTaskbarActivityContext
        // Without a taskbar context the navigation mode counts as changed
        val isNavModeChanged = if (
            navModeContext != null && navModeContext.isGestureNav() == isGestureNav
        ) 0 else 1
        ConfigCacheWrapper.startConfigCache()
        var deviceProfileCache: DeviceProfile? = null
        // The device profile is looked up only once the user is unlocked. While locked it stays
        // null and both device-profile updates below are skipped.
        if (this.mUserUnlocked) {
            val deviceProfile =
                LauncherAppState.getIDP(context).getDeviceProfile(context)
            deviceProfileCache = deviceProfile
        }
        val isNeedRecreateForAppThemeMask = TaskbarUtils.noNeedRecreateWhenDarkModeChange()
        // The two masks differ only in bit 0x200, which is left out when
        // TaskbarUtils.noNeedRecreateWhenDarkModeChange() returns true. Any overlap between
        // configDiff and the mask asks for a recreate.
        val recreateMask =
            if (isNeedRecreateForAppThemeMask) -2147474432 else -2147473920 // 0x80002400 : 0x80002600
        var recreateFlag: Int = (configDiff and recreateMask)
        val result = (recreateFlag != 0)
        var needRecreate = result
        // Bit 0x2000 becomes the force argument for recreateTaskbar. Both masks contain it too, so
        // it also asks for a recreate.
        val forceRecreate = ((configDiff and 0x2000) != 0)
        var configDiffToRecreate = configDiff
        val startedContext = this.mTaskbarActivityContext
        // Bit 1024 is dropped when the taskbar window size did not really change. Same size: the
        // bit is cleared, but needRecreate is recomputed only for a transient taskbar, so a pinned
        // one keeps the result from the full diff. Swapped size, e.g. 1080x2400 to 2400x1080: the
        // bit is cleared and needRecreate is always recomputed.
        if (((configDiffToRecreate and 1024) != 0) && startedContext != null) {
            val windowWidth: Int = startedContext.taskbarProfile.windowWidth
            val windowHeight: Int = startedContext.taskbarProfile.windowHeight
            val newWidth: Int = taskbarProfile.windowWidth
            val newHeight: Int = taskbarProfile.windowHeight
            if (windowWidth == newWidth && windowHeight == newHeight) {
                configDiffToRecreate = configDiffToRecreate and 1024.inv()
                if (TaskbarUtils.isTransientTaskbar()) {
                    val mask = recreateMask
                    recreateFlag = (configDiffToRecreate and mask)
                    val flagNext = (recreateFlag != 0)
                    needRecreate = flagNext
                }
            }
            if (windowWidth == newHeight && windowHeight == newWidth) {
                configDiffToRecreate = configDiffToRecreate and 1024.inv()
                val mask = recreateMask
                recreateFlag = (configDiffToRecreate and mask)
                val flagNext = (recreateFlag != 0)
                needRecreate = flagNext
            }
            LogUtils.i(
                "TaskbarManager",
                "onTaskbarConfigurationChanged requiresRecreate: $needRecreate, oldWidth: $windowWidth, oldHeight: $windowHeight, newWidth: $newWidth, newHeight: $newHeight"
            )
        }
        // A change of navigation mode, or having no taskbar context at all, always recreates.
        if (isNavModeChanged != 0) {
            LogUtils.i(
                "TaskbarManager",
                "onTaskbarConfigurationChanged isNavModeChanged, isGestureNav: $isGestureNav"
            )
            needRecreate = true
        }
        // Also recreates when the new profile reports no taskbar, so recreateTaskbar takes its
        // path that tells SystemUI the taskbar is off.
        if (!needRecreate) {
            needRecreate = !this.isTaskbarPresent(taskbarProfile)
        }
        LogUtils.i(
            "TaskbarManager",
            "onTaskbarConfigurationChanged configDiff to recreate: " + Configuration.configurationDiffToString(
                configDiffToRecreate
            ) +
                    ", originConfigDiff: " + Configuration.configurationDiffToString(configDiff) +
                    ", requiresRecreate: " + needRecreate + ", forceRecreate: " + forceRecreate
        )
        // The present flag on the device profile is refreshed before either path runs.
        if (deviceProfileCache != null) {
            val taskbarParams = deviceProfileCache.taskbar()
            taskbarParams?.updateTaskbarPresent(context, taskbarProfile.isTaskbarPresent())
        }
        if (needRecreate) {
            recreateTaskbar(
                profile = taskbarProfile,
                reason = "onConfigurationChanged",
                force = forceRecreate
            )
        } else if (startedContext != null) {
            // In-place path: the context gets the new device profile and the diff, possibly with
            // bit 1024 removed. View syncing is off during the update and is switched back on in
            // finally, even if the update throws.
            try {
                startedContext.taskbarLauncherStateController?.setCanSyncViews(false)
                if (deviceProfileCache != null) {
                    startedContext.updateDeviceProfile(deviceProfileCache, taskbarProfile)
                }
                startedContext.onConfigurationChanged(configDiffToRecreate)
            } finally {
                startedContext.taskbarLauncherStateController?.setCanSyncViews(
                    true
                )
            }
        }
        return true
    }

    /**
     * Registers a one-shot consumer that, on the next fold callback, removes itself and reruns
     * onLauncherConfigChange with the same configuration and reason. If no callback arrives within
     * CLEAR_FOLD_STATE_RUNNABLE_THRESHOLD ms, the timeout removes it. It uses addCallback, unlike
     * the weakly held callback from init.
     */
    private fun addFoldStateMonitorConsumer(
        newConfig: Configuration,
        reason: String?
    ) {
        val stateConsumer = Consumer { isFold: Boolean ->
            this.removeFoldStateCallback()
            LogUtils.i(
                "TaskbarManager",
                "onLauncherConfigChange recall. " + reason
            )
            this.onLauncherConfigChange(newConfig, reason)
        }
        this.mFoldStateConsumer = stateConsumer
        FoldStateMonitor.getInstance(this.mContext)
            .addCallback(
                stateConsumer
            )
        this.mFoldStateTimeoutHandler.postDelayed(
            this.mClearFoldStateConsumerRunnable,
            CLEAR_FOLD_STATE_RUNNABLE_THRESHOLD
        )
    }

    /**
     * Safe to call when nothing is pending: it cancels the timeout, unregisters any retry consumer
     * and clears the field.
     */
    private fun removeFoldStateCallback() {
        if (this.mFoldStateTimeoutHandler.hasCallbacks(this.mClearFoldStateConsumerRunnable)) {
            this.mFoldStateTimeoutHandler.removeCallbacks(this.mClearFoldStateConsumerRunnable)
        }
        val stateConsumer = this.mFoldStateConsumer
        if (stateConsumer != null) {
            FoldStateMonitor.getInstance(this.mContext)
                .removeCallback(
                    stateConsumer
                )
        }
        this.mFoldStateConsumer = null
    }

    /**
     * Applies a launcher configuration to the taskbar only once the fold monitor agrees with the
     * window size. Any pending retry is removed first, so at most one is ever outstanding.
     */
    fun onLauncherConfigChange(newConfig: Configuration, reason: String?) {
        removeFoldStateCallback()
        val nextWindowBounds = newConfig.windowConfiguration.bounds
        // A layout counts as small when its bounds are not large-screen and the device is not a
        // tablet, so a tablet is never small.
        val isSmallLayout = !OplusFoldStateHelper.isLargeScreen(
            nextWindowBounds.width(),
            nextWindowBounds.height()
        ) && !AppFeatureUtils.isTablet()
        LogUtils.i(
            "TaskbarManager", "onLauncherConfigChange reason: $reason, windowBounds: " + nextWindowBounds
        )
        val foldState = FoldStateMonitor.getInstance(this.mContext).isFold
        // Example: the monitor reports folded while the new bounds are still large. The call is
        // deferred until the next fold callback, or dropped after the timeout.
        if (foldState != isSmallLayout) {
            LogUtils.i(
                "TaskbarManager",
                "onLauncherConfigChange ignore. fold state not matched, isFold: $isSmallLayout"
            )
            addFoldStateMonitorConsumer(newConfig, reason)
            return
        }
        val context = this.mTaskbarActivityContext
        if (context == null) {
            LogUtils.i(
                "TaskbarManager",
                "onLauncherConfigChange ignore. taskbar context null, isFold: $isSmallLayout"
            )
            return
        }
        // The context switches to the cached profile for the new class only when its class differs
        // or it asks for a window update.
        if (context.taskbarProfile.isSmallScreen() != isSmallLayout || context.shouldUpdateWindowNext()) {
            val taskbarProfile = getTaskbarProfile(isSmallLayout)
            this.mTaskbarActivityContext?.updateTaskbarProfile(taskbarProfile)
        } else {
            LogUtils.i(
                "TaskbarManager",
                "onLauncherConfigChange ignore. fold state not changed for taskbar"
            )
        }
    }

    /**
     * Creates each profile once and resets its window bounds from DisplayUtils on every call, so
     * all callers share and mutate the same instance.
     */
    private fun getTaskbarProfile(isSmallScreen: Boolean): TaskbarProfile {
        if (isSmallScreen) {
            if (this.mSmallScreenProfile == null) {
                this.mSmallScreenProfile = TaskbarProfile(this.mContext)
            }
            this.mSmallScreenProfile?.setWindowBounds(DisplayUtils.getSmallScreenBounds())
            return this.mSmallScreenProfile!!
        }
        if (this.mLargeScreenProfile == null) {
            this.mLargeScreenProfile = TaskbarProfile(this.mContext)
        }
        this.mLargeScreenProfile?.setWindowBounds(DisplayUtils.getLargeScreenBounds())
        return this.mLargeScreenProfile!!
    }

    /**
     * True whenever TaskbarUtils.cacheWindowOnDestroy holds, whatever the profile reports.
     */
    private fun isTaskbarPresent(profile: TaskbarProfile): Boolean {
        return TaskbarUtils.cacheWindowOnDestroy(this.mContext) || profile.isTaskbarPresent()
    }

    /**
     * parent is copied only on the first call for each screen class. Later calls return that copy
     * and ignore parent, so new values reach it only through the updates callers apply to it.
     */
    private fun getCachedCopyDeviceProfile(
        isSmallScreen: Boolean,
        context: Context,
        parent: DeviceProfile
    ): DeviceProfile {
        var cachedDeviceProfile =
            if (isSmallScreen) this.mCachedSmallScreenDeviceProfile else this.mCachedLargeScreenDeviceProfile
        if (cachedDeviceProfile == null) {
            cachedDeviceProfile = parent.copy(context)
            if (isSmallScreen) {
                mCachedSmallScreenDeviceProfile = cachedDeviceProfile
            } else {
                mCachedLargeScreenDeviceProfile = cachedDeviceProfile
            }
        }
        return cachedDeviceProfile!!
    }

    /**
     * The base teardown runs first; without taskbar support nothing else was registered, so
     * nothing else needs undoing.
     */
    override fun destroy() {
        super.destroy()
        if (!FeatureOption.sIsSupportTaskBar) {
            return
        }
        LogUtils.w("TaskbarManager", "TaskbarManager destroy")
        val taskBarEnableListener = this.mTaskBarEnableListener
        if (taskBarEnableListener != null) {
            TaskbarSettingsConfig.get(this.mContext)
                .unregisterTaskbarEnableSetting(
                    taskBarEnableListener
                )
        }
        val taskBarTransientListener = this.mTaskBarTransientListener
        if (taskBarTransientListener != null) {
            TaskbarSettingsConfig.get(this.mContext)
                .unregisterTaskbarTransientEnableSetting(
                    taskBarTransientListener
                )
        }
        FoldStateMonitor.getInstance(this.mContext)
            .removeCallbackFromWeakRefs(this.mFoldStateChangeCallback)
        // Drops a pending deferred recreate so it cannot run after teardown.
        val mainHandler = Executors.MAIN_EXECUTOR.handler
        if (mainHandler.hasCallbacks(this.mRecreateTaskOnLauncherDestroy)) {
            mainHandler.removeCallbacks(this.mRecreateTaskOnLauncherDestroy)
        }
        this.mImeStateManage.onDestroyed()
        // A BaseQuickstepLauncher activity releases its hold on this manager, and then the manager
        // forgets the activity.
        val activity = this.mActivity
        if (activity != null) {
            (activity as? BaseQuickstepLauncher)?.releaseTaskbarManager()
        }
        this.mActivity = null
    }

    public override fun cacheContextWhenDestroy(): Boolean {
        return TaskbarUtils.cacheWindowOnDestroy(this.mContext)
    }

    /**
     * ImeStateManage hears every callback, duplicates included; the rest runs only on a real
     * change. Folding closes floating views in both the launcher and the taskbar. The context then
     * switches to the cached profile, where isFold selects the small-screen one.
     */
    private fun onFoldChange(isFold: Boolean) {
        this.mImeStateManage.onFoldStateChange(isFold)
        if (this.mIsFold != isFold) {
            this.mIsFold = isFold
            LogUtils.i(
                "TaskbarManager",
                "onFoldStateChange isFold: $isFold"
            )
            if (isFold) {
                closeLauncherAllOpenViews()
                closeTaskbarAllOpenViews()
            }
            this.mTaskbarActivityContext?.onFoldStateChange(isFold, getTaskbarProfile(isFold))
        }
    }

    /**
     * Does nothing when there is no taskbar context.
     */
    private fun closeTaskbarAllOpenViews() {
        this.mTaskbarActivityContext?.let { context ->
            AbstractFloatingView.closeAllOpenViews(
                context,
                false
            )
        }
    }

    /**
     * Closes floating views in the launcher's context, then closes any open folder when that
     * context is a Launcher.
     */
    private fun closeLauncherAllOpenViews() {
        AllAppsActivityContextManager.getLauncherActivityContext()?.let { activityContext ->
            AbstractFloatingView.closeAllOpenViews(
                activityContext.getContext(),
                false
            )
        }
        val launcher = AllAppsActivityContextManager.getLauncherActivityContext()?.getContext() as? Launcher
        if (launcher != null) {
            Folder.getOpen(launcher)?.close(false)
        }
    }

    /**
     * Forwards the recents cleanup to both the view controller and the launcher state controller's
     * listener when each exists.
     */
    fun onCleanUpRecentsAnimation() {
        val context = this.mTaskbarActivityContext
        if (context != null) {
            context.taskbarViewController?.onCleanUpRecentsAnimation()
            context.controllers?.taskbarLauncherStateController?.taskBarRecentsAnimationListener?.onCleanUpRecentsAnimation()
        }
    }

    /**
     * Posts a forced recreate to the main executor only when support is on, the setting is
     * enabled, the foldable is expanded, and a context exists whose window is not added. With no
     * context, nothing is posted.
     */
    fun recreateTaskbarIfNeed() {
        if (FeatureOption.sIsSupportTaskBar && this.mIsTaskbarSettingEnable == true && OplusFoldStateHelper.isFoldScreenExpandedFromDisplay()) {
            val context = this.mTaskbarActivityContext
            if (context != null && !context.isAddedWindow()) {
                Executors.MAIN_EXECUTOR.post { recreateTaskbar("recreateTaskbarIfNeed", true) }
            }
        }
    }

    public override fun destroyExistingTaskbar(reason: String?, forceRecreate: Boolean) {
        // Cancelling a running hide animation also delivers its onAnimationEnd, which completes
        // the destroy that animation was deferring before a new one starts.
        val animator = this.mTaskbarDisableAnim
        if (animator != null) {
            animator.cancel()
        }
        closeTaskbarAllOpenViews()
        // For the switch-off reason, destruction waits until the hide animation built from
        // mIsTaskbarSettingEnable ends. When no animation can be built, because there is no
        // context or the setting is null, the taskbar is destroyed at once.
        if (reason == TASKBAR_RECREATE_REASON_SWITCH_OFF) {
            val isSettingEnable = this.mIsTaskbarSettingEnable
            val taskbarDisableAnim: AnimatorSet? = if (isSettingEnable != null) {
                this.mTaskbarActivityContext?.createTaskbarTransYAnim(isSettingEnable)
            } else {
                null
            }
            this.mTaskbarDisableAnim = taskbarDisableAnim
            // The taskbar is destroyed once the hide animation has ended
            taskbarDisableAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    super@OplusTaskbarManager.destroyExistingTaskbar(reason, forceRecreate)
                    this@OplusTaskbarManager.mTaskbarDisableAnim = null
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            taskbarDisableAnim?.start()
            if (taskbarDisableAnim == null) {
                super.destroyExistingTaskbar(reason, forceRecreate)
            }
            return
        }
        super.destroyExistingTaskbar(reason, forceRecreate)
    }

    fun onOplusSystemBarAttributesChanged(
        displayId: Int,
        behavior: Int,
        appearance: Int,
        packageName: String
    ) {
        this.mTaskbarActivityContext?.onOplusSystemBarAttributesChanged(
            displayId,
            behavior,
            appearance,
            packageName
        )
    }

    /**
     * Does its work only while mIsFirstReadTransientState is set. A result of -1 marks the system
     * setting as unset.
     */
    override fun checkAndUpdateForOTA() {
        if (!mIsFirstReadTransientState) {
            return
        }

        val settingValue = Settings.System.getInt(
            mContext.contentResolver,
            "enable_launcher_tools_transient_entry",
            -1
        )
        // When not updating after an OTA: the first-read flag is cleared, and an unset setting is
        // written back as the current transient state, 1 or 0. Only this path clears the flag.
        if (!LauncherModeManager.isOtaVersionUpdate()) {
            mIsFirstReadTransientState = false
            val taskbarTransientValue =
                if (TaskbarSettingsConfig.get(mContext).isTaskbarTransientState()) 1 else 0
            if (settingValue == -1) {
                TaskbarSettingsConfig.get(mContext).setTaskbarTransientState(taskbarTransientValue)
            }
            LogUtils.i(
                "Taskbar",
                "TaskbarManager",
                "checkAndUpdateForOta: not ota, preState=$settingValue, return"
            )
            return
        }

        // On a tablet after an OTA, any value other than 1, unset included, resets the tablet
        // guide preferences.
        if (AppFeatureUtils.isTablet()) {
            if (settingValue != 1) {
                TaskbarGuideHelper.resetPrefFotTabletOTAIfNeeded(mContext)
            } else {
                LogUtils.i(
                    "Taskbar",
                    "TaskbarManager",
                    "checkAndUpdateForOta: isTablet, pre is transient"
                )
            }
        } else {
            // On other devices an unset value after an OTA is initialised to 1 for three-button
            // navigation or a disabled taskbar, and otherwise to 0. Example: gesture navigation
            // with the taskbar enabled writes 0.
            if (settingValue == -1) {
                val navigationMode = DisplayController.getNavigationMode(mContext)
                val taskbarEnable =
                    TaskbarSettingsConfig.get(mContext).isTaskbarSettingEnable()
                val defaultValue =
                    if (navigationMode == DisplayController.NavigationMode.THREE_BUTTONS || !taskbarEnable) 1 else 0
                TaskbarSettingsConfig.get(mContext).setTaskbarTransientState(defaultValue)
                LogUtils.i(
                    "Taskbar", "TaskbarManager",
                    "checkAndUpdateForOta first init, defaultValue=$defaultValue, navMode=$navigationMode, isTaskbarSettingEnable=$taskbarEnable"
                )
            } else {
                LogUtils.i("Taskbar", "TaskbarManager", "checkAndUpdateForOta: has init, return")
            }
        }
    }

    /**
     * Every recreate goes through the profile overload, where a null profile means build a fresh
     * one.
     */
    override fun recreateTaskbar(reason: String?, force: Boolean) {
        recreateTaskbar(null, reason, force)
    }

    /**
     * Tears down the current taskbar, then either builds or updates the context for a present
     * taskbar or tells SystemUI that it is off.
     */
    fun recreateTaskbar(profile: TaskbarProfile?, reason: String?, force: Boolean) {
        if (!FeatureOption.sIsSupportTaskBar) {
            return
        }
        // No profile is built while the user is still locked
        val taskbarProfile: TaskbarProfile? = if (this.mUserUnlocked) {
            profile ?: TaskbarProfile(this.mContext)
        } else {
            null
        }
        // force is also set when the user's transient preference differs from the current
        // context's layout. With no context the layout counts as not transient. Example: transient
        // on and no context gives true != false, so the destroy is forced.
        val isUserTransientTaskbar = TaskbarUtils.isTransientTaskbar()
        val isTransientTaskbarLayout =
            this.mTaskbarActivityContext != null && this.mTaskbarActivityContext.isTransientTaskbarLayout()
        destroyExistingTaskbar(reason, force || isUserTransientTaskbar != isTransientTaskbarLayout)
        val isPresent = if (taskbarProfile == null) {
            LogUtils.i(
                "TaskbarManager",
                "recreateTaskbar return, mUserUnlocked false, reason: $reason"
            )
            false
        } else {
            isTaskbarPresent(taskbarProfile)
        }
        // The presented profile becomes the cached one for its class, replacing what
        // getTaskbarProfile held.
        if (taskbarProfile != null && isPresent) {
            if (taskbarProfile.isSmallScreen()) {
                this.mSmallScreenProfile = taskbarProfile
            } else {
                this.mLargeScreenProfile = taskbarProfile
            }
            val deviceProfile = LauncherAppState.getIDP(this.mContext).getDeviceProfile(this.mContext)
            val widthPx = deviceProfile.config().widthPx
            val heightPx = deviceProfile.config().heightPx
            LogUtils.i(
                "Taskbar",
                "TaskbarManager",
                "recreateTaskbar -->enable, reason: $reason, deviceProfile width: $widthPx, height: $heightPx, taskbarProfile: width: ${taskbarProfile.windowWidth}, height: ${taskbarProfile.windowHeight}, transientTaskbarLayout=$isTransientTaskbarLayout"
            )
            // Both the live device profile and the cached copy get the present flag, since the
            // context is built from the copy.
            deviceProfile.taskbar().updateTaskbarPresent(this.mContext, taskbarProfile.isTaskbarPresent())
            val cachedCopyDeviceProfile =
                this.getCachedCopyDeviceProfile(
                    taskbarProfile.isSmallScreen(),
                    this.mContext,
                    deviceProfile
                )
            cachedCopyDeviceProfile.taskbar()
                .updateTaskbarPresent(this.mContext, taskbarProfile.isTaskbarPresent())
            val currentContext = this.mTaskbarActivityContext
            // The first presentation creates the context and notifies ImeStateManage; later ones
            // reuse it with the new profiles. init with the shared state runs in both cases.
            if (currentContext == null) {
                this.mTaskbarActivityContext = TaskbarActivityContext(
                    this.mContext,
                    cachedCopyDeviceProfile,
                    taskbarProfile,
                    this.mNavButtonController,
                    this.mUnfoldProgressProvider
                )
                this.mImeStateManage.onTaskbarActivityContextCreated()
            } else {
                currentContext.updateDeviceProfile(
                    cachedCopyDeviceProfile,
                    taskbarProfile
                )
            }
            this.mTaskbarActivityContext.init(this.mSharedState)
            val activity = this.mActivity
            if (activity != null) {
                this.mTaskbarActivityContext.setUIController(
                    createTaskbarUIControllerForActivity(
                        activity
                    )
                )
            }
            // Only the switch-on reason animates the taskbar in, and any earlier show animation is
            // cancelled first.
            if (reason == TASKBAR_RECREATE_REASON_SWITCH_ON) {
                val isSettingEnable = this.mIsTaskbarSettingEnable
                if (isSettingEnable != null) {
                    val animatorSet = this.taskbarEnableAnim
                    if (animatorSet != null) {
                        animatorSet.cancel()
                    }
                    val animatorSet1 = this.mTaskbarActivityContext?.createTaskbarTransYAnim(
                        isSettingEnable
                    )
                    this.taskbarEnableAnim = animatorSet1
                    animatorSet1?.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            this@OplusTaskbarManager.taskbarEnableAnim = null
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
                    this.taskbarEnableAnim?.start()
                }
            }
            TaskbarGuideHelper.notifyTaskbarRecreate(this.mTaskbarActivityContext)
            return
        }
        // Reached while the user is locked or when the profile reports no taskbar.
        LogUtils.i(
            "Taskbar",
            "TaskbarManager",
            "recreateTaskbar -->disable, enable: ${
                TaskbarSettingsConfig.get(
                    this.mContext
                ).isTaskbarSettingEnable()
            }, reason: $reason"
        )
        SystemUiProxy.INSTANCE.get(this.mContext).notifyTaskbarStatus(false, false)
    }

    companion object {
        /**
         * Milliseconds before a pending fold-state retry is dropped.
         */
        private const val CLEAR_FOLD_STATE_RUNNABLE_THRESHOLD: Long = 1000
        private const val TASKBAR_RECREATE_REASON_SWITCH_TRANSIENT = "onTaskbarSettingTransient"
        /**
         * The ON and OFF reasons are compared by value in recreateTaskbar and
         * destroyExistingTaskbar to choose the show and hide animations.
         */
        private const val TASKBAR_RECREATE_REASON_SWITCH_ON = "onTaskbarSettingEnable"
        private const val TASKBAR_RECREATE_REASON_SWITCH_OFF = "onTaskbarSettingDisable"

        private const val TASKBAR_RECREATE_REASON_SWITCH_PIN = "onTaskbarSettingPin"

        /**
         * Needs both the hide-on-small-screen option and a small-screen profile.
         */
        @JvmStatic
        fun isSmallScreenMode(taskbarProfile: TaskbarProfile): Boolean {
            return TaskbarUtils.isHideTaskbarWindowOnSmallScreen() && taskbarProfile.isSmallScreen()
        }

        /**
         * Additionally requires three-button navigation on the given context.
         */
        @JvmStatic
        fun isSmallScreenButtonNavMode(taskbarContext: TaskbarActivityContext): Boolean {
            return this.isSmallScreenMode(taskbarContext.getTaskbarProfile()) && taskbarContext.isThreeButtonNav()
        }
    }
}
