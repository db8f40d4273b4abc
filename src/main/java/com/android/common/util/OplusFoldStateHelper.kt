/*
 * Tracks whether a foldable device is folded or expanded and updates the launcher when that
 * changes. init reads the current state from FoldStateMonitor and registers a consumer, so each
 * later event goes through onFoldChange. When the mode really differs, onFoldChange ends running
 * animations, resets hotseat and cache state, notifies registered callbacks, and posts a delayed
 * reset that refreshes the device profile and clears mChangingFoldState. The mode and change flags
 * live in companion fields shared by every caller, and the foldingMode getter re-reads the monitor
 * whenever those fields fall out of sync. The display-based checks ignore the stored mode and
 * derive folded or expanded from the short side of the window bounds.
 */
package com.android.common.util

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.android.common.LauncherApplication
import com.android.common.config.ContextFetcher
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.launcher.Launcher
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.AbsLauncherMode
import com.android.launcher3.anim.LauncherFoldAnimation
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.expand.ExpandSwitchHelper
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.util.animation.SpringAnimConstants
import com.oplus.anim.model.EffectiveCompositionCache
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

import kotlin.math.min

class OplusFoldStateHelper {

    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so a callback that adds or removes
     * listeners while onFoldChange is notifying does not disturb the loop.
     */
    var callbacks: CopyOnWriteArrayList<OnFoldStateChangeCallback> = CopyOnWriteArrayList()
    /**
     * Posted by onFoldChange after STATE_CHANGING_DELAY; the handler is cleared first, so only the
     * reset for the latest mode change runs.
     */
    var mResetChangeStateRunnable: Runnable = ResetChangeStateRunnable()
    /**
     * Removed before every repost in ensureIdpWithDelay, so repeated calls within ENSURE_IDP_DELAY
     * collapse into a single check.
     */
    val mEnsureIdpTask: Runnable = EnsureIdpRunnable()
    /**
     * Adapts FoldStateMonitor's Consumer<Boolean> to the private onFoldChange; init registers it.
     */
    private val mFoldStateChangeCallback: Consumer<Boolean> = FoldStateChangeConsumer(this)

    /**
     * A nested class rather than an inner one, so it can reach only companion members such as
     * resetFoldChangeState.
     */
    private class ResetChangeStateRunnable : Runnable {
        override fun run() {
            resetFoldChangeState()
        }
    }

    private class EnsureIdpRunnable : Runnable {
        override fun run() {
            checkIdpFromDisplayChange()
        }
    }

    /**
     * Holds the helper explicitly because onFoldChange is a private instance method and a nested
     * class has no outer reference.
     */
    private class FoldStateChangeConsumer(
        private val helper: OplusFoldStateHelper,
    ) : Consumer<Boolean> {

        override fun accept(isFold: Boolean) {
            helper.onFoldChange(isFold)
        }
    }

    interface OnFoldStateChangeCallback {
        fun onFoldStateChange(isFold: Boolean)
    }

    /**
     * On non-foldable devices nothing is set, which leaves mFoldingMode at 0 and mLastFoldingMode
     * at -1, so the foldingMode getter takes its re-read branch on first use.
     */
    fun init(context: Context) {
        LogUtils.d(TAG, "initialize")
        if (!AppFeatureUtils.isFoldScreen()) {
            return
        }
        mFoldingMode = if (FoldStateMonitor.getInstance(context).isFold) {
            FOLDING_MODE_FOLDED
        } else {
            FOLDING_MODE_EXPANDED
        }
        // Making both fields equal marks the mode as in sync, so the foldingMode getter does not
        // re-query the monitor.
        mLastFoldingMode = mFoldingMode
        // Registered after the initial read, so the first event is compared against the mode that
        // is current now.
        FoldStateMonitor.getInstance(context).addCallback(mFoldStateChangeCallback)
    }

    /**
     * 应用配置改变
     */
    fun onConfigurationChange() {
        mFoldAnimation?.onConfigurationChange()
    }

    private fun onFoldChange(isFold: Boolean) {
        val foldState = isFold
        if (!AppFeatureUtils.isFoldScreen()) {
            return
        }
        DrawerGuideManager.cancelAllAnim()
        // Recorded for every raw event, including ones whose mode matches the stored one.
        mFoldChangeElapseTime = SystemClock.elapsedRealtime()
        // Null when no launcher activity has been created; every later launcher step is
        // null-guarded.
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        // 折叠时若请求方向为 14，重置旋转请求
        val requestedOrientation = launcher?.requestedOrientation
        if (foldState && requestedOrientation == 14 && launcher != null) {
            launcher.rotationHelper?.setCurrentTransitionRequest(0)
        }
        var newFoldingMode: Int
        if (foldState) {
            newFoldingMode = FOLDING_MODE_FOLDED
        } else {
            newFoldingMode = FOLDING_MODE_EXPANDED
        }
        // A repeated event with the same mode takes the else branch, which only notifies the
        // rotation helper and logs a warning.
        if (mFoldingMode != newFoldingMode) {
            launcher?.rotationHelper?.notifyChange(true)

            mFoldingMode = newFoldingMode
            mLastFoldingMode = newFoldingMode
            // mFoldAnimation stays null until updateLauncherContext has run, in which case this
            // step is skipped.
            mFoldAnimation?.onFoldStateSettingsChange(newFoldingMode)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onFoldChange,foldingMode onChange->$newFoldingMode, isFold: $foldState"
                )
            }
            // Animations are ended through a task queued on MAIN_EXECUTOR rather than inline.
            Executors.MAIN_EXECUTOR.execute(FoldChangeEndAnimRunnable(launcher))
            // Only when a workspace page is mid-transition is its scroller force-finished, also
            // through MAIN_EXECUTOR.
            if (launcher != null && launcher.workspace?.isPageInTransition == true) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onFoldChange,isPageInTransition")
                }
                Executors.MAIN_EXECUTOR.execute(FolderDelayedAction(launcher))
            }
            // While this stays true, the foldingMode getter skips its size-mismatch check, so
            // window sizes seen during the transition cannot flip the mode back;
            // resetFoldChangeState clears it.
            mChangingFoldState = true
            // Cleared so that the next profile refresh is treated as not yet done for the new
            // mode.
            hasUpdatedIdp = false
            ExpandDataManager.enableUpdateExpandFlag = false
            LogUtils.d(
                "Hotseat_expand",
                "fold state onChange,set enableUpdateExpandFlag false"
            )
            // Null when there is no launcher or any link of the profile chain is missing, and that
            // null is treated the same as false.
            val isReset = launcher?.deviceProfile?.config()?.inv?.updateFoldScreenNumShownHotseatIcons()
            if (isReset == true) {
                Executors.MAIN_EXECUTOR.execute(FallbackFinishRunnable(launcher))
            }
            // The expand hotseat is switched only while the launcher is resumed.
            if (launcher != null && launcher.isResumed) {
                ExpandSwitchHelper.switchExpandHotseatIfNeeded()
            }
            FeatureOption.updateSupportIconFallen()
            EffectiveCompositionCache.getInstance().clear()
            AbsLauncherMode.updateMaxFolderPages()
            if (launcher != null) {
                launcher.appTransitionManager?.endAppTransition(
                    SpringAnimConstants.ReasonEndTransition.LAUNCHER_STATE_CHANGE,
                    false,
                    null
                )
            }
            // removeCallbacksAndMessages(null) drops every pending task on this handler, including
            // a queued mEnsureIdpTask. mHandler is null if the companion was first touched on a
            // thread without a Looper, and then both calls do nothing.
            mHandler?.removeCallbacksAndMessages(null)
            mHandler?.postDelayed(mResetChangeStateRunnable, STATE_CHANGING_DELAY)
            // Callbacks run after the mode fields have been updated, so a callback that reads
            // isFold sees the new state.
            for (callback in callbacks) {
                callback.onFoldStateChange(foldState)
            }
            LogUtils.d(
                TAG,
                "onFoldChange: will clear display info cache when fold state changed: " +
                        "isFold: " + foldState
            )
            DisplayUtils.clearDisplayCache()
        } else {
            launcher?.rotationHelper?.notifyChange()
            LogUtils.w(
                TAG,
                "onFoldChange already refreshed->$newFoldingMode, isFold: $foldState"
            )
        }
    }

    /**
     * Ignores non-foldable devices and listeners that are already registered, so each listener is
     * notified at most once per change.
     */
    fun addCallBack(listener: OnFoldStateChangeCallback) {
        if (!AppFeatureUtils.isFoldScreen()) {
            return
        }
        if (!callbacks.contains(listener)) {
            callbacks.add(listener)
        }
    }

    /**
     * Does nothing on non-foldable devices or for a listener that was never added.
     */
    fun removeCallback(listener: OnFoldStateChangeCallback) {
        if (!AppFeatureUtils.isFoldScreen()) {
            return
        }
        if (callbacks.contains(listener)) {
            callbacks.remove(listener)
        }
    }

    /**
     * Skipped only when the launcher is in split screen, is not minimized, and the app context is
     * landscape. Otherwise any pending check is replaced, so the check runs ENSURE_IDP_DELAY after
     * the last call.
     */
    fun ensureIdpWithDelay() {
        val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher != null && launcher.isInSplitScreenMode() && launcher != null && !launcher.isInMinimize()) {
            val context = LauncherApplication.getAppContext()
            if (ScreenUtils.isLandscape(context)) {
                LogUtils.d(
                    TAG,
                    "no need execute ensureIdpWithDelay return"
                )
                return
            }
        }
        mHandler?.removeCallbacks(mEnsureIdpTask)
        mHandler?.postDelayed(mEnsureIdpTask, ENSURE_IDP_DELAY)
    }

    /**
     * Replaces mFoldAnimation with one built for the currently tracked launcher, which may be
     * null.
     */
    fun updateLauncherContext() {
        val launcher: Launcher? = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        mFoldAnimation = LauncherFoldAnimation(launcher)
        LogUtils.d(TAG, "updateLauncherContext")
    }

    companion object {
        private const val TAG = "OplusFoldStateHelper"
        const val FOLDING_MODE_FOLDED = 0
        const val FOLDING_MODE_EXPANDED = 1
        /**
         * Length in ms of the window after a mode change during which mChangingFoldState stays
         * true.
         */
        const val STATE_CHANGING_DELAY = 600L
        private const val ANIMATOR_DURATION = 300L
        private const val ENSURE_IDP_DELAY = 600L
        /**
         * Starting the two fields at different values forces the first foldingMode read to
         * re-query the monitor unless init has already synced them.
         */
        var mFoldingMode: Int = 0
        var mLastFoldingMode: Int = -1
        var mFolderConfigurationChange: Boolean = false
        @JvmField
        var mChangingFoldState: Boolean = false
        @JvmField
        var mFoldChangeElapseTime: Long = 0
        @JvmField
        var mRootViewHidden: Boolean = false
        var isUpdatingIdp: Boolean = false
        @JvmField
        var hasUpdatedIdp: Boolean = false
        var mFoldAnimation: LauncherFoldAnimation? = null
        private var sInstance: OplusFoldStateHelper? = null
        /**
         * Bound to the Looper of whichever thread first initializes the companion.
         */
        val mHandler = Looper.myLooper()?.let { Handler(it) }

        @JvmStatic
        fun getInstance(): OplusFoldStateHelper {
            if (sInstance == null) {
                synchronized(OplusFoldStateHelper::class.java) {
                    if (sInstance == null) {
                        sInstance = OplusFoldStateHelper()
                    }
                }
            }
            return sInstance!!
        }

        /**
         * For example, with mLastFoldingMode -1 and mFoldingMode 0 and the monitor reporting
         * unfolded, the getter sets both fields to 1 and returns 1.
         */
        @JvmStatic
        val foldingMode: Int
            get() {
                val context = LauncherApplication.getAppContext()
                if (mLastFoldingMode != mFoldingMode) {
                    LogUtils.d(
                        TAG,
                        "updateFoldingMode when foldState changed from "
                        + mLastFoldingMode + " to " + mFoldingMode
                        + " for no reason, need update!"
                    )
                    val newFoldingMode = if (FoldStateMonitor.getInstance(context).isFold)
                        FOLDING_MODE_FOLDED
                    else
                        FOLDING_MODE_EXPANDED
                    mFoldingMode = newFoldingMode
                    mLastFoldingMode = newFoldingMode
                    DebugLog2.log(
                        "isWideScreenLarge ", TAG, mFoldingMode == FOLDING_MODE_EXPANDED
                    )
                } else if (!mChangingFoldState) {
                    // Outside a change window, the monitor is re-read whenever the stored mode
                    // disagrees with the current screen size.
                    if (isNeedRefreshFoldingModeFromSettings()) {
                        val screenInfo = DisplayController.INSTANCE.noCreate?.info
                        if (screenInfo != null) {
                            LogUtils.d(
                                TAG,
                                "updateFoldingMode when foldState not match with screen size, now screen realW-H: "
                                        + screenInfo.currentSize.x + " - " + screenInfo.currentSize.y
                                        + ", now state: " + mFoldingMode + ", need update!"
                            )
                        }
                        val newFoldingMode = if (FoldStateMonitor.getInstance(context).isFold)
                            FOLDING_MODE_FOLDED
                        else
                            FOLDING_MODE_EXPANDED
                        mFoldingMode = newFoldingMode
                        mLastFoldingMode = newFoldingMode
                        DebugLog2.log(
                            "isWideScreenLarge=", TAG, mFoldingMode == FOLDING_MODE_EXPANDED
                        )
                    }
                }
                return mFoldingMode
            }

        /**
         * Returns false while the DisplayController instance has not been created, because
         * noCreate yields null.
         */
        private fun isNeedRefreshFoldingModeFromSettings(): Boolean {
            val screenInfo = DisplayController.INSTANCE.noCreate?.info
            return screenInfo?.let {
                isFoldingModeMismatchSizeInfo(
                    it.currentSize.x, it.currentSize.y
                )
            } == true
        }

        /**
         * Classifies by window bounds alone and never touches the stored mode fields.
         */
        private val foldingModeFromDisplay: Int
            get() = getFoldingModeFromDisplay(ScreenInfo.getWindowBounds())

        /**
         * The JvmName on the property getter below keeps it from clashing with this function,
         * since both would otherwise compile to isFold().
         */
        @JvmStatic
        fun isFold(): Boolean = isFold

        @JvmStatic
        @get:JvmName("isFoldProp")
        val isFold: Boolean
            /**
             * 判断是不是折叠屏处于闭合状态
             *
             * @return 是不是折叠屏处于闭合状态
             */
            get() = mFoldingMode == FOLDING_MODE_FOLDED

        /** The same state for callers that call it as a function. */
        @JvmStatic
        fun isFoldScreenExpandedFromDisplay(): Boolean = isFoldScreenExpandedFromDisplay

        /**
         * Renamed for the JVM for the same reason as isFold, so it does not collide with the
         * same-named function above.
         */
        @JvmStatic
        @get:JvmName("isFoldScreenExpandedFromDisplayValue")
        val isFoldScreenExpandedFromDisplay: Boolean
            /**
             * 折叠屏是否展开状态
             */
            get() {
                return AppFeatureUtils.isFoldScreen() && foldingModeFromDisplay == FOLDING_MODE_EXPANDED
            }

        /** The same state for callers that call it as a function. */
        @JvmStatic
        fun isFoldScreenFoldedFromDisplay(): Boolean = isFoldScreenFoldedFromDisplay

        /**
         * Renamed for the JVM for the same reason as isFold, so it does not collide with the
         * same-named function above.
         */
        @JvmStatic
        @get:JvmName("isFoldScreenFoldedFromDisplayValue")
        val isFoldScreenFoldedFromDisplay: Boolean
            /**
             * 折叠屏是否收起状态
             */
            get() {
                return AppFeatureUtils.isFoldScreen() && foldingModeFromDisplay == FOLDING_MODE_FOLDED
            }

        /**
         * 折叠屏状态与屏幕size是否一致
         *
         * @return `true` 不一致（过渡时），`false`一致
         */
        @JvmStatic
        fun isFoldingModeMismatchSizeInfo(width: Int, height: Int): Boolean {
            // Non-foldable devices never report a mismatch; otherwise the stored mode is checked
            // against the given size by DisplayUtils.
            if (!AppFeatureUtils.isFoldScreen()) {
                return false
            } else {
                return !DisplayUtils.isFoldingModeMatchConfig(
                    mFoldingMode, width, height
                );
            }
        }

        /**
         * 屏幕是否是大屏
         *
         * @return `true` 大屏
         */
        @JvmStatic
        fun isLargeScreen(width: Int, height: Int): Boolean {
            // The comparison is strict, so a short side exactly equal to the small-screen width is
            // not large; this is the exact complement of getFoldingModeFromDisplay.
            val shortSide = min(width, height)
            return shortSide > DisplayUtils.getMinWidthForSmallScreen()
        }

        /**
         * 折叠屏是否展开状态
         */
        @JvmStatic
        fun isFoldScreenExpandedFromDisplay(windowBounds: Rect): Boolean {
            return AppFeatureUtils.isFoldScreen() && getFoldingModeFromDisplay(windowBounds) == FOLDING_MODE_EXPANDED
        }

        /**
         * 折叠屏是否收起状态
         */
        @JvmStatic
        fun isFoldScreenFoldedFromDisplay(windowBounds: Rect): Boolean {
            return AppFeatureUtils.isFoldScreen() && getFoldingModeFromDisplay(windowBounds) == FOLDING_MODE_FOLDED
        }

        private fun getFoldingModeFromDisplay(bounds: Rect): Int {
            // For example, 1080×2400 bounds give a short side of 1080, which counts as folded when
            // 1080 is at or below the small-screen width and as expanded when it is above.
            val shortSide = min(bounds.width(), bounds.height())
            return if (shortSide <= DisplayUtils.getMinWidthForSmallScreen())
                FOLDING_MODE_FOLDED
            else
                FOLDING_MODE_EXPANDED
        }

        /**
         * Runs STATE_CHANGING_DELAY after the last mode change. It refreshes the profile and
         * taskbar first and clears mChangingFoldState last, so the getter's mismatch check resumes
         * only after the refresh.
         */
        private fun resetFoldChangeState() {
            LogUtils.d(TAG, "check idp from settings change with delay")
            val launcher: Launcher? = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            DisplayUtils.updateIdpAndRefreshLauncher(launcher, false)
            val taskbarManager = TaskbarUtils.getTaskbarManager()
            taskbarManager?.recreateTaskbarIfNeed()
            mChangingFoldState = false
        }

        private fun checkIdpFromDisplayChange() {
            val launcher: Launcher? = com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
            if (!ContextFetcher.getInstance().isAppConfigCalled() && !ContextFetcher.getInstance().isLauncherConfigCalled()) {
                LogUtils.i(TAG, "check idp from display change with delay!")
                hasUpdatedIdp = false
                DisplayUtils.updateIdpAndRefreshLauncher(launcher, false)
            }
        }

        /**
         * Every step is null-safe; the shortcut animation manager is ended only while it reports
         * that it is animating.
         */
        private fun endFoldChangeAnimations(launcher: Launcher?) {
            launcher?.dragLayer?.dragAnim?.let { dragAnim ->
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onFoldChange,end dragAnim")
                }
                dragAnim.end()
            }
            launcher?.dragLayer?.shortcutSmoothAnimationManager
                ?.takeIf { it.isAnimating() }
                ?.let { manager ->
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "onFoldChange,end shortcutSmoothAnimationManager")
                    }
                    manager.endAnim()
                }
            // The hotseat's spring animations are ended and cleared whether or not any are
            // running.
            launcher?.hotseat?.endAndClearAllSpringAnimations()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Hotseat", "onFoldChange, endAndClearAllSpringAnimations")
            }
        }

        private fun forceFinishWorkspaceScroll(launcher: Launcher?) {
            launcher?.workspace?.forceFinishScroller()
        }

        /**
         * Wraps forceFinishWorkspaceScroll so it can be queued on MAIN_EXECUTOR with the launcher
         * captured at the time of the event.
         */
        private class FolderDelayedAction(private val launcher: Launcher?) : Runnable {
            override fun run() {
                forceFinishWorkspaceScroll(launcher)
            }
        }

        /**
         * Queued only when updateFoldScreenNumShownHotseatIcons reports a reset, so the hotseat
         * lays out again with its new icon count.
         */
        private class FallbackFinishRunnable(private val launcher: Launcher?) : Runnable {
            override fun run() {
                launcher?.hotseat?.requestLayout()
            }
        }

        /**
         * Captures the launcher seen at the time of the event, so it ends that instance's
         * animations even if the tracked activity changes before the task runs.
         */
        private class FoldChangeEndAnimRunnable(private val launcher: Launcher?) : Runnable {
            override fun run() {
                endFoldChangeAnimations(launcher)
            }
        }
    }
}
