/*
 * Drives the taskbar drag layer's background visibility and the window's own visibility.
 * Conditions that force the background on or off are held as bits in one state mask.
 * applyStateWithoutStart compares that mask with the last applied mask and builds an animator for
 * the custom background override only when the outcome or the parallel-window bit changes.
 * Separately, onTaskbarProfileChange hides the layer on small screens after a delay. On large
 * screens it waits for the layer's width to match the window bounds, retrying on layout or timeout
 * up to a capped count before showing it anyway.
 */
package com.android.launcher3.taskbar

import com.android.launcher3.Utilities
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.pm.ActivityInfo
import android.os.Debug
import android.view.View
import android.view.ViewTreeObserver.OnWindowVisibilityChangeListener

import com.android.common.config.AnimationConstant
import com.android.launcher3.taskbar.navbar.RegionSamplingUtils
import com.android.launcher3.util.OplusWSNAnimationHelper
import com.android.quickstep.AnimatedFloat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.SimpleCancellableTask

import java.io.PrintWriter
import java.util.StringJoiner
import java.util.function.Consumer

class OplusTaskbarDragLayerController(
    private val mActivity: TaskbarActivityContext,
    taskbarDragLayer: TaskbarDragLayer
) : TaskbarDragLayerController(mActivity, taskbarDragLayer), OnWindowVisibilityChangeListener {

    /**
     * Counts layout retries in onTaskbarProfileChange; once it reaches
     * MAX_RETRY_UPDATE_VISIBILITY_COUNT the layer is shown even if its width still mismatches.
     * Reset to 0 whenever the window visibility changes.
     */
    private var currentRetryUpdateVisibilityTimes = 0
    private var mHideTaskbarWindowTask: SimpleCancellableTask? = null
    /**
     * Last computed background visibility; null until the first apply, so that apply always
     * differs and builds an animator.
     */
    private var mShowBg: Boolean? = null
    private var mShowTaskbarWindowTask: SimpleCancellableTask? = null
    private var mTaskbarBgState: Long = 0
    /**
     * Guards against attaching a second one-shot layout listener while one is still pending.
     */
    private var waitingDragLayerLayout = false
    /**
     * Last applied mask; -1 means nothing applied yet, which makes the next apply treat every flag
     * as changed.
     */
    private var mPrevTaskbarBgState: Long = -1
    private var mCustomBgAnimator: Animator? = null

    /**
     * Runs with a 250 ms animation and its own interpolator. A change of only the parallel-window
     * bit still builds an animator in applyStateWithoutStart.
     */
    private val mOnParallelWindowChangeListener = Consumer<Boolean> { inParallelWindow ->
        updateFlag(FLAG_SHOW_IN_PARALLEL_WINDOW, inParallelWindow)
        applyStateWithoutStart(CHANGE_BG_DURATION_IN_PARALLEL_WINDOW)?.apply {
            interpolator = AnimationConstant.PATH_INTERPOLATOR_2
            start()
        }
        LogUtils.d("TaskbarDragLayerController", "OnParallelWindowChangeListener inParallelWindow: $inParallelWindow")
    }

    /**
     * The callback argument is ignored; the flag is re-read from TaskbarUtils so it reflects the
     * combined hidden-and-stashed condition.
     */
    private val mNavbarHiddenListener = Consumer<Boolean> {
        updateFlag(FLAG_HIDE_IN_NAV_BAR_HIDDEN_AND_STASHED, TaskbarUtils.isGesNavBarHiddenAndStashed())
        applyState()
    }

    /**
     * Flags are seeded before the first applyState. Because mPrevTaskbarBgState is -1 at that
     * point, the first apply uses all flags and jumps straight to the result with duration 0.
     */
    override fun init(controllers: TaskbarControllers) {
        super.init(controllers)
        updateFlag(FLAG_DEFAULT_SHOW_TASKBAR_BG, isDefaultShowTaskbarBg())
        updateFlag(FLAG_SHOW_IN_PARALLEL_WINDOW, TaskbarBackgroundHelper.isInParallelWindow())
        updateFlag(FLAG_HIDE_IN_NAV_BAR_HIDDEN_AND_STASHED, TaskbarUtils.isGesNavBarHiddenAndStashed())
        applyState()
        mTaskbarDragLayer?.viewTreeObserver?.addOnWindowVisibilityChangeListener(this)
        TaskbarBackgroundHelper.addParallelWindowChangeListener(mOnParallelWindowChangeListener)
        NavigationController.INSTANCE.get().addStashedHandlerHiddenListener(mNavbarHiddenListener)
        onTaskbarProfileChange(mActivity.taskbarProfile)
    }

    fun onFoldStateChange(isFold: Boolean) {
        mTaskbarDragLayer.alpha = if (isFold) 0f else 1f
        mTaskbarDragLayer.visibility = if (isFold) View.INVISIBLE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        mPrevTaskbarBgState = -1
        mShowBg = null
        waitingDragLayerLayout = false
        mTaskbarDragLayer?.viewTreeObserver?.removeOnWindowVisibilityChangeListener(this)
        TaskbarBackgroundHelper.removeParallelWindowChangeListener(mOnParallelWindowChangeListener)
        NavigationController.INSTANCE.get().removeStashedHandlerHiddenListener(mNavbarHiddenListener)
    }

    /**
     * Small screen: alpha 0 and a 1500 ms delayed hide. Large screen: show only once the layer
     * width equals the bounds width or height. For example, width 0 against 2560x1600 bounds
     * triggers a layout request and a retry, up to 3 times.
     */
    fun onTaskbarProfileChange(taskbarProfile: TaskbarProfile) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("TaskbarDragLayerController", "onTaskbarProfileChange. taskbarProfile:$taskbarProfile, dragLayer:$mTaskbarDragLayer, caller:${Debug.getCallers(7)}")
        }
        // When is small screen, taskbar is invisible.
        mTaskbarDragLayer.alpha = if (taskbarProfile.isSmallScreen()) 0f else 1f
        // Any pending hide or show retry from an earlier profile is dropped, so a stale hide
        // cannot fire after switching to a large screen.
        cancelDelayUpdateTaskbarWindowVisibilityTask()
        if (!taskbarProfile.isSmallScreen()) {
            // When is large screen, taskbar is visible, so it is necessary to judge whether layout changed
            val w = mTaskbarDragLayer.width
            val windowBounds = taskbarProfile.getWindowBounds()
            if (!taskbarProfile.isWindowBoundsUnset() &&
                w != windowBounds.width() && w != windowBounds.height() && currentRetryUpdateVisibilityTimes < MAX_RETRY_UPDATE_VISIBILITY_COUNT
            ) {
                LogUtils.w("TaskbarDragLayerController", "DragLayer layout invalidated! width:$w, windowBounds:$windowBounds, retryTimes:$currentRetryUpdateVisibilityTimes, waiting:$waitingDragLayerLayout, dragLayerVisibility:${mTaskbarDragLayer.visibility}")
                // A layer that is already visible is left as is; only a non-visible one schedules
                // the retry path.
                if (mTaskbarDragLayer.visibility != View.VISIBLE) {
                    delayShowTaskbarWindow()
                }
                return
            }
            mTaskbarDragLayer.visibility = View.VISIBLE
        } else if (mTaskbarDragLayer.visibility != View.INVISIBLE) {
            // Delay hiding taskbar window anyway.
            delayHideTaskbarWindow()
        }
    }

    fun isTaskbarBgTransparent(): Boolean {
        // True when the background paint's alpha has reached 0, such as after the override
        // animator finishes hiding it.
        return mTaskbarDragLayer.mBackgroundRenderer.getPaint().alpha <= 0
    }

    fun applyState() {
        applyState(0L)
    }

    fun applyState(duration: Long) {
        applyState(duration, 0L, true)
    }

    fun applyState(duration: Long, startDelay: Long, start: Boolean) {
        val animator = applyStateWithoutStart(duration, startDelay)
        if (animator != null && start) {
            animator.start()
        }
    }

    fun applyStateWithoutStart(duration: Long): Animator? {
        return applyStateWithoutStart(duration, 0L)
    }

    /**
     * Returns null when the mask is unchanged since the last apply. Otherwise it records the mask
     * and returns a new animator if the visibility result differs or the parallel bit flipped. For
     * example, prev 0x1 and now 0x3 gives changed bits 0x2, which still animates though show stays
     * true.
     */
    fun applyStateWithoutStart(duration: Long, startDelay: Long): Animator? {
        var animateFlags = FLAGS_ALL
        val stateChanged = mPrevTaskbarBgState != mTaskbarBgState
        if (mPrevTaskbarBgState != -1L && !stateChanged) {
            return null
        }
        if (mPrevTaskbarBgState != -1L) {
            // XOR leaves only the bits that changed since the last apply.
            animateFlags = mPrevTaskbarBgState xor mTaskbarBgState
        }
        mPrevTaskbarBgState = mTaskbarBgState
        // While OplusWSNAnimationHelper reports its animation is needed, the background is forced
        // hidden regardless of flags.
        val show = !OplusWSNAnimationHelper.needDoWsnAnimation() && showTaskbarBg(mTaskbarBgState)
        val inParallelWindow = 0L != (FLAG_SHOW_IN_PARALLEL_WINDOW and animateFlags)
        if (mShowBg != show || inParallelWindow) {
            mShowBg = show
            mCustomBgAnimator = createCustomBgAnimator(animateFlags, show, duration, startDelay)
            return mCustomBgAnimator
        }
        return null
    }

    /**
     * A new window visibility gives the layout check a fresh set of retries.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        LogUtils.d("TaskbarDragLayerController", "TaskbarDragLayer, onWindowVisibilityChanged, v:$visibility")
        currentRetryUpdateVisibilityTimes = 0
    }

    override fun dumpLogs(prefix: String, pw: PrintWriter) {
        super.dumpLogs(prefix, pw)
        pw.println("${prefix}\talpha=${mTaskbarDragLayer.alpha}")
        pw.println("${prefix}\tmBgOverrideCustom=${mBgOverrideCustom.value}")
        pw.println("${prefix}\tdragLayerBgAlpha=${mTaskbarDragLayer.mBackgroundRenderer.getPaint().alpha}")
        pw.println("${prefix}\tdragLayerBgHeight=${mTaskbarDragLayer.mBackgroundRenderer.getBackgroundHeight()}")
        val taskbarBgHeightOffsetForStash = getTaskbarBgHeightOffsetForStash()
        if (taskbarBgHeightOffsetForStash != null) {
            pw.println("${prefix}\ttaskbarBgHeightOffsetForStash=${taskbarBgHeightOffsetForStash.value}")
        }
        val taskbarBgHeightOffsetForHandleView = getTaskbarBgHeightOffsetForHandleView()
        if (taskbarBgHeightOffsetForHandleView != null) {
            pw.println("${prefix}\ttaskbarBgHeightOffsetForHandleView=${taskbarBgHeightOffsetForHandleView.value}")
        }
        pw.println("$prefix\tmShowBg:$mShowBg")
        pw.println("$prefix\tmTaskbarBgState:${getStateString(mTaskbarBgState)}")
    }

    fun updateFlag(flag: Long, enable: Boolean) {
        // Sets or clears the given bits without applying; callers must follow with applyState for
        // the change to take effect.
        mTaskbarBgState = if (enable) mTaskbarBgState or flag else mTaskbarBgState and flag.inv()
    }

    fun updateAndApplyState(flag: Long, enable: Boolean) {
        updateFlag(flag, enable)
        // Duration -1 makes createCustomBgAnimator skip setDuration, so the override animation
        // keeps its own duration.
        applyState(-1L)
    }

    /**
     * The background color is refreshed on every configuration change; region sampling is told
     * only when the UI mode bit is present.
     */
    override fun onConfigurationChanged(configChanges: Int) {
        super.onConfigurationChanged(configChanges)
        val uiModeChange = (configChanges and ActivityInfo.CONFIG_UI_MODE) != 0
        LogUtils.d("TaskbarDragLayerController", "onConfigurationChanged uiModeChange: $uiModeChange")
        (mTaskbarDragLayer as OplusTaskbarDragLayer).refreshTaskbarBgColor()
        if (uiModeChange) {
            RegionSamplingUtils.onUiModeChange(mActivity)
        }
    }

    /**
     * Each task is both cancelled and removed from the main handler, so neither can run after
     * this.
     */
    private fun cancelDelayUpdateTaskbarWindowVisibilityTask() {
        mHideTaskbarWindowTask?.apply {
            cancel()
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(this)
        }
        mHideTaskbarWindowTask = null
        mShowTaskbarWindowTask?.apply {
            cancel()
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(this)
        }
        mShowTaskbarWindowTask = null
    }

    /**
     * Cancels any running override animation and plays mBgOverrideCustom to 1 or 0. A negative
     * duration or a startDelay of 0 leaves the set's defaults. The field is cleared when the
     * animation ends.
     */
    private fun createCustomBgAnimator(changedFlags: Long, show: Boolean, duration: Long, startDelay: Long): Animator? {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("TaskbarDragLayerController", "createCustomBgAnimator show: $show, changedFlags: ${getStateString(changedFlags)}, mTaskbarBgState: ${getStateString(mTaskbarBgState)}, duration: $duration")
        }
        mCustomBgAnimator?.cancel()
        mCustomBgAnimator = AnimatorSet()
        val alpha = if (show) 1f else 0f
        (mCustomBgAnimator as? AnimatorSet)?.play(mBgOverrideCustom.animateToValue(alpha))
        (mCustomBgAnimator as? AnimatorSet)?.apply {
            if (duration >= 0) setDuration(duration)
            if (startDelay > 0) setStartDelay(startDelay)
        }
        mCustomBgAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.i("TaskbarDragLayerController", "CustomBgAnimator onEnd:$animation")
                mCustomBgAnimator = null
            }

            override fun onAnimationStart(animation: Animator) {
                LogUtils.i("TaskbarDragLayerController", "CustomBgAnimator onStart:$animation")
            }
        })
        return mCustomBgAnimator
    }

    private fun showTaskbarBg(state: Long): Boolean {
        // 0x7c equals FLAGS_HIDE_BG, so any hide bit wins. Otherwise the default or parallel bit
        // shows it: 0x3 gives true, 0x13 gives false, 0x0 gives false.
        val show = 1L and state != 0L
        return if (0x7cL and state == 0L) {
            show || state and FLAG_SHOW_IN_PARALLEL_WINDOW != 0L
        } else {
            false
        }
    }

    /**
     * Produces names joined by "|" for the bits set in flags, used in logs and dumps.
     */
    private fun getStateString(flags: Long): String {
        return StringJoiner("|").apply {
            Utilities.appendFlag(this, flags, FLAG_DEFAULT_SHOW_TASKBAR_BG, "DEFAULT_SHOW_TASKBAR_BG")
            Utilities.appendFlag(this, flags, FLAG_SHOW_IN_PARALLEL_WINDOW, "SHOW_IN_PARALLEL_WINDOW")
            Utilities.appendFlag(this, flags, FLAG_HIDE_IN_TASKBAR_ICON_INVISIBLE, "HIDE_IN_TASKBAR_ICON_INVISIBLE")
            Utilities.appendFlag(this, flags, FLAG_HIDE_IN_RECENTS_DISABLED, "HIDE_IN_RECENTS_DISABLED")
            Utilities.appendFlag(this, flags, FLAG_HIDE_IN_DIALOG_SHOWING, "HIDE_IN_DIALOG_SHOWING")
            Utilities.appendFlag(this, flags, FLAG_HIDE_IN_ZEN_MODE, "HIDE_IN_ZEN_MODE")
            Utilities.appendFlag(this, flags, FLAG_HIDE_IN_NAV_BAR_HIDDEN_AND_STASHED, "HIDE_IN_NAV_BAR_HIDDEN_AND_STASHED")
        }.toString()
    }

    /**
     * The handle is kept in mHideTaskbarWindowTask so a later profile change can cancel it within
     * the 1500 ms window.
     */
    private fun delayHideTaskbarWindow() {
        val task = object : SimpleCancellableTask() {
            override fun doRun() {
                LogUtils.d("TaskbarDragLayerController", "hide taskbar drag layer")
                mTaskbarDragLayer.visibility = View.INVISIBLE
            }
        }
        mHideTaskbarWindowTask = task
        Executors.MAIN_EXECUTOR.handler.postDelayed(task, DELAY_HIDE_TASKBAR)
    }

    /**
     * Two retry paths run together. The next layout change re-runs onTaskbarProfileChange once,
     * and a 1000 ms timeout does the same if layout never comes. Both raise the retry count, so
     * the cap is reached in fewer than three rounds when both fire.
     */
    private fun delayShowTaskbarWindow() {
        mTaskbarDragLayer.requestLayout()
        val task = object : SimpleCancellableTask() {
            override fun doRun() {
                LogUtils.e("TaskbarDragLayerController", "Taskbar layout timeout!")
                currentRetryUpdateVisibilityTimes++
                onTaskbarProfileChange(mActivity.taskbarProfile)
            }
        }
        mShowTaskbarWindowTask = task
        Executors.MAIN_EXECUTOR.handler.postDelayed(task, DELAY_SHOW_TASKBAR)
        if (!waitingDragLayerLayout) {
            waitingDragLayerLayout = true
            mTaskbarDragLayer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // One-shot: removing itself first means each wait adds at most one re-check.
                    v.removeOnLayoutChangeListener(this)
                    waitingDragLayerLayout = false
                    currentRetryUpdateVisibilityTimes++
                    LogUtils.i("TaskbarDragLayerController", "Retry updating taskbar profile and visibility")
                    onTaskbarProfileChange(mActivity.taskbarProfile)
                }
            })
        }
    }

    /**
     * Null when the drag layer is not an OplusTaskbarDragLayer; dumpLogs then skips the line.
     */
    fun getTaskbarBgHeightOffsetForHandleView(): AnimatedFloat? {
        return (mTaskbarDragLayer as? OplusTaskbarDragLayer)?.taskbarBgHeightOffsetForHandleView
    }

    fun getTaskbarBgHeightOffsetForStash(): AnimatedFloat? {
        return (mTaskbarDragLayer as? OplusTaskbarDragLayer)?.taskbarBgHeightOffsetForStash
    }

    companion object {
        const val FLAG_DEFAULT_SHOW_TASKBAR_BG = 0x1L
        const val FLAG_SHOW_IN_PARALLEL_WINDOW = 0x2L
        const val FLAG_HIDE_IN_TASKBAR_ICON_INVISIBLE = 0x4L
        const val FLAG_HIDE_IN_RECENTS_DISABLED = 0x8L
        const val FLAG_HIDE_IN_DIALOG_SHOWING = 0x10L
        const val FLAG_HIDE_IN_ZEN_MODE = 0x20L
        const val FLAG_HIDE_IN_NAV_BAR_HIDDEN_AND_STASHED = 0x40L
        private const val FLAGS_ALL: Long = -1
        const val FLAGS_SHOW_BG: Long = FLAG_SHOW_IN_PARALLEL_WINDOW
        /**
         * Together these hide bits make up 0x7c, the mask tested in showTaskbarBg.
         */
        const val FLAGS_HIDE_BG: Long = FLAG_HIDE_IN_TASKBAR_ICON_INVISIBLE or FLAG_HIDE_IN_RECENTS_DISABLED or FLAG_HIDE_IN_DIALOG_SHOWING or FLAG_HIDE_IN_ZEN_MODE or FLAG_HIDE_IN_NAV_BAR_HIDDEN_AND_STASHED
        private const val CHANGE_BG_DURATION_IN_PARALLEL_WINDOW = 250L
        private const val DELAY_HIDE_TASKBAR = 1500L
        private const val DELAY_SHOW_TASKBAR = 1000L
        private const val MAX_RETRY_UPDATE_VISIBILITY_COUNT = 3
    }
}
