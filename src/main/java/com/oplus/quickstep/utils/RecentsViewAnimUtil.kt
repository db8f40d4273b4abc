package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.FloatProperty
import android.view.View
import android.view.ViewTreeObserver
import com.android.launcher.FallbackFinishRunnable
import com.android.launcher3.R
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.util.DynamicResource
import com.android.quickstep.FocusToNextPageAnim
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.relay.widget.OplusStackRecentRelayContainer
import com.oplus.util.OplusCommonConfig
import com.oplus.wrapper.app.ActivityTaskManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.max

object RecentsViewAnimUtil {
    private const val TAG = "RecentsViewAnimUtil"

    private const val REQUEST_RATE_TIMEOUT = 1500L

    const val GO_HOME_LAUNCH_TASKVIEW_TIME_GAP: Long = 60

    const val LAUNCH_TASKVIEW_TIME_GAP: Long = 150

    const val LAUNCH_TASK_LONGEST_TIME_GAP: Long = 1000

    const val LAUNCH_TASK_DELAY: Long = 100

    const val LAUNCH_FROM_RECENT_DELAY: Long = 100

    const val LAUNCH_FROM_SEARCH_DELAY: Long = 300

    const val FLOAT_WINDOW_SHORTCUT_DELAY_MENU_KEY_CLICK: Long = 250

    const val MENU_KEY_RESPONSE_DELAY_HOME_KEY_CLICK: Long = 250

    private const val LAST_START_NEW_TASK_TIME_GAP = 500L

    private const val CLEAR_ALL_REMOVE_VIEW_DELAY = 100L
    private const val CLEAR_BTN_ANIM_DURATION_FOR_STACK = 210L
    private const val CLEAR_BTN_DOCK_VIEW_ANIM_DURATION = 210L
    const val ENTER_ADJACENT_TASK_ALPHA_FRACTION: Float = 1.4f
    private const val ENTER_ADJACENT_TASK_OFFSET_FRACTION: Float = 0.5f
    private const val HEADER_ALPHA_TIME = 100L
    private const val INPUT_CONSUMER_ENABLED_TRACE_DEPTH = 15
    private const val NEXT_FOCUSED_TASK_TRANSLATION_Z: Float = 0.05f
    private const val ROTATION_SCROLL_FIX_DURATION = 200
    private const val SHADOW_ALPHA_ANIM_DURATION = 300L
    private const val TASKVIEW_VIEW_TRANSLATION_Z: Float = 0.1f

    @JvmField
    var isHomeToRecentRunningWithTaskSwipe: Boolean = false

    const val FLAGS_REMOTE_ANIMATION_RUNNING = 1
    const val FLAGS_RECENTS_ANIMATION_RUNNING = 2
    const val FLAGS_REMOTE_OR_RECENTS_ANIMATION_RUNNING =
        FLAGS_REMOTE_ANIMATION_RUNNING or FLAGS_RECENTS_ANIMATION_RUNNING

    /**
     * Bit set using FLAGS_REMOTE_ANIMATION_RUNNING and FLAGS_RECENTS_ANIMATION_RUNNING. The
     * combined mask tests for either one.
     */
    private var recentsOrRemoteAnimationRunningFlags = 0
    private var waitingGoHomeFinish = false

    var isCreatingLaunchTaskFromClearAllButton: Boolean = false

    private var isDockViewForDragAnimRunning: Boolean = false

    private var isClearBtnForDragAnimRunning: Boolean = false

    private var isLaunchTaskFromClearAllButtonRunning: Boolean = false

    private var isRecentGoHomeTaskAnimRunning: Boolean = false

    private var lastLaunchTask = -1

    private var lastStartNewTaskTime: Long = -1

    private var mNeedHideSimulatorDelay = false
    private var mtaskScaleProgerssStart = false

    private var runningTaskAnimRunning = -1
    private var launcherTaskFromClearAllButtonAnim = -1
    private var currentLightingAnimTaskIndex = -1

    private var isInSelected: Boolean = false

    var taskViewSwipeAction: ((Boolean) -> Unit)? = null

    private var clickBackTime: Long = 0
    private var clickTaskTime: Long = 0
    private var clickRecentTime: Long = 0
    private var clickSearchAppTime: Long = 0

    private var mIndexBeforeRotationChanged: Int = 0

    private var isTaskDismissAnimRunning = false

    internal var allTaskDismissRunning = false

    private var mCurrentTaskId = -1
    private var mRemovingTaskId = -1

    @JvmField
    var appToggleGoOverviewAnimRunning: Boolean = false

    private var isRecentsViewDraggedDuringRecentsAnim = false

    @Volatile
    private var needLoadTaskWhenOverview = false

    @JvmField
    var isEnterStateAnimRunning: Boolean = false

    private var isExitStateAnimRunning = false

    private var mWindowAnimationTopActivityComponent: ComponentName? = null
    private var mWindowAnimationPkg = ""

    @JvmField
    var isQuickSwitchStateAnimationRunning: Boolean = false

    @JvmField
    var isToQuickSwitchAnimationRunning: Boolean = false

    internal var mHasInvisibleAdjantTaskView = false

    var isHomeKeyMenuKeyTogetherClick: Boolean = false

    private var overviewPeeking = false

    var isSplitTaskLaunchRunning: Boolean = false

    @JvmField
    var isZoomWindowToFullScreen: Boolean = false
    private var recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener? = null
    private const val ADJACENT_TASK_COUNT_ONE = 1
    private const val ICON_DISMISS_SCALE: Float = 0.8f

    private var clickRecentsButtonWhenRemovingTask = false

    @JvmField
    var endRunningWindowAnimTime: Long = 0

    private var focusToNextPageAnim: FocusToNextPageAnim? = null
    private var forceNotScaleWallpaperByDragDown = false
    private var forceNotScaleWallpaperByLaunchTask = false
    private var isAppToHomeSwipeToRecentTogetherRunning = false

    @Volatile
    private var isDeskGoRecentsAnim = false

    @JvmField
    var isDraggingTaskToLaunchAnimRunning: Boolean = false

    private var isFlexibleAppWindowDragging = false
    private var isGoingToLockScreen = false
    private var isInDraggingAnimFromLauncher = false

    @Volatile
    private var isInGoRecentsAnim = false

    private var isLaunchFromButtonRunning = false
    private var isOverviewToggleInterruptOpenAnim = false
    private var isPendingLaunchTask = false

    @Volatile
    private var isRecentsAnimEndingByHomeKey = false

    private var isRecentsAnimationRunning = false
    private var isRemoteRecentsAnimationRunning = false
    private var isTvHeaderAnimRunning = false

    @Volatile
    private var isZoomWindowStartFromRecent = false

    private var lastLaunchTaskTime: Long = 0
    private var launchingTaskFromClearAllButton = false
    private var recentLaunchFromButtonAnimatorSet: AnimatorSet? = null

    @Volatile
    private var recentsAnimationFinishTime: Long = 0

    private var removingTaskView = false

    @JvmField
    var sIsGoingOverview: Boolean = false

    private var readyToStartApp = ""

    private val appToOverviewEndActionExecuted = AtomicBoolean(false)

    @Volatile
    private var lastClickLaunchedTaskId = ActivityTaskManager.INVALID_TASK_ID

    /**
     * Held as weak references so queued callbacks do not keep their owners alive.
     */
    private val mResponseRecentButtonCallbacks = ArrayList<WeakReference<Runnable>>()
    private val autoDismissTaskRunnable = ArrayList<WeakReference<Runnable>>()
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val requestRateTimeOut: Runnable = FallbackFinishRunnable(1)

    private val CONTENT_ALPHA_PROPERTY: FloatProperty<OplusRecentsViewImpl<*, *>> =
        object : FloatProperty<OplusRecentsViewImpl<*, *>>(
            "contentAlpha"
        ) {
            override fun setValue(view: OplusRecentsViewImpl<*, *>, value: Float) {
                // Remaps the animated value so content fades faster than the raw fraction, clamped
                // at zero. Example: value 0.5 gives 1 - 0.5 * 1.4 = 0.3; any value at or below
                // about 0.286 gives 0.
                view.contentAlpha = max(
                    1 - (1 - value) * ENTER_ADJACENT_TASK_ALPHA_FRACTION,
                    0f
                )
            }

            // Returns the stored contentAlpha, which is the remapped value set above, not the raw
            // value last passed to setValue.
            override fun get(view: OplusRecentsViewImpl<*, *>): Float {
                return view.contentAlpha
            }
        }

    /**
     * Moves the adjacent task view slightly along the secondary axis and resets its translation when the
     * animation ends.
     */
    @JvmStatic
    fun addAdjacentTaskGoingDownAnimations(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: View,
        duration: Long,
        anim: PendingAnimation
    ) {
        val resourceProvider = DynamicResource.provider(recentsView.getActivity())
        val dampingFactor = resourceProvider.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
        val alpha =
            SpringProperty(2).setDampingRatio(
                dampingFactor
            ).setStiffness(200f)
        val pOHandler = recentsView.getPagedOrientationHandler()
        val factor = pOHandler.getSecondaryTranslationDirectionFactor()
        // Moves the view by 5% of its secondary dimension, against the orientation's direction
        // factor.
        val translation: Float = pOHandler.getSecondaryDimension(taskView) * factor * -0.05f
        val adjacentTaskViewAnim: Animator =
            ObjectAnimator.ofFloat(
                taskView,
                pOHandler.getSecondaryViewTranslate(),
                *floatArrayOf(translation)
            ).setDuration(duration)
        adjacentTaskViewAnim.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.d(
                        TAG,
                        "addAdjacentTaskGoingDownAnimations: animation was end, so reset translation"
                    )
                    // Puts the translation back to zero only on end. A cancel leaves the view at
                    // its current offset.
                    pOHandler.getSecondaryViewTranslate().set(taskView, 0f)
                }
            })
        // Adds a spring built from the damping ratio read above and a fixed stiffness.
        anim.add(adjacentTaskViewAnim, Interpolators.LINEAR, alpha)
    }

    private fun addTaskDismissEndListener(
        taskView: TaskView,
        rv: OplusRecentsViewImpl<*, *>,
        shouldRemoveTask: Boolean,
        taskScrollDuration: Int,
        dismissDuration: Int,
        needAnimateCleanTransition: Boolean,
        anim: PendingAnimation,
        isSuccess: Boolean
    ) {
        // Cleared first so the flag is reset even when the dismiss fails or targets another task.
        isTaskDismissAnimRunning = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                StringBuilder("TaskDismissAnimation, onEnd, isSuccess=")
                    .append(isSuccess).append(", taskId=").append(taskView.task?.key?.id)
                    .append(", mCurrentTaskId=").append(mCurrentTaskId)
                    .append(", addEndListener mPendingAnimation= ").append(rv.mPendingAnimation)
                    .append(", shouldRemoveTask=").append(shouldRemoveTask)
                    .toString()
            )
        }
        // Only counts as a success if the ended task is still the one tracked in mCurrentTaskId. A
        // mismatch takes the failure path and clears both ids.
        val needResetTaskVisuals = if (isSuccess && taskView.task?.key?.id == mCurrentTaskId) {
            // When the task is not removed, the removing id is cleared now. Otherwise it stays set
            // while the successful-dismiss handling runs.
            if (!shouldRemoveTask) {
                setMRemovingTaskId(-1)
            }
            handleSuccessfulDismiss(
                rv,
                taskView,
                shouldRemoveTask,
                taskScrollDuration,
                dismissDuration,
                needAnimateCleanTransition,
                anim
            )
        } else {
            mCurrentTaskId = -1
            setMRemovingTaskId(-1)
            handleUnsuccessfulDismiss(rv)
        }
        handleResetForDismissEnd(rv, needResetTaskVisuals, isSuccess)
        // Posted to run after the current dismiss has fully finished, so queued auto-dismiss work
        // starts from the reset state.
        Executors.MAIN_EXECUTOR.post { flushAutoDismissTask() }
    }

    private fun adjustTaskWindowOnForceStopWindowAnim(
        rv: OplusRecentsViewImpl<*, *>,
        appToOverviewScaleAnim: ValueAnimator?
    ) {
        // With a null animator, no listener is attached and the window is not adjusted.
        appToOverviewScaleAnim?.addListener(
            AdjustTaskWindowAnimListener(rv, rv)
        )
    }

    private fun applyPostDismissZResetAndActions(
        rv: OplusRecentsViewImpl<*, *>,
        isSuccess: Boolean
    ) {
        // The panel Z reset and relay tips run only after a successful dismiss.
        if (!isSuccess) {
            return
        }
        rv.clearAllButton?.setClearAllPanelViewTranslationZ(
            true,
            "applyPostDismissZResetAndActions"
        )
        // The relay container tips and Z reset apply only in stack layout.
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return
        }
        rv.relayInteraction.mRelayContainer?.showTips()
        (rv.relayInteraction.mRelayContainer as? OplusStackRecentRelayContainer)?.setRelayContainerTranslationZ(
            true
        )
    }

    private fun canAdjantTaskViewInvisible(
        invisibleValue: Float,
        fraction: Float,
        finalValue: Float
    ): Boolean {
        // Distance covered so far, assuming the offset grows linearly with the animated fraction
        // toward abs(finalValue). Example: fraction 0.4 with finalValue -300 gives 120.
        val currentTransLength = fraction * abs(finalValue)
        //如果当前移动距离超过了界限(当前移动距离已经看不见)直接return true
        return (currentTransLength >= invisibleValue) || (invisibleValue - currentTransLength) < 1.0f
    }

    private fun createAllTasksDismissAnimationLockListLog() {
        // A config read failure is only logged and never propagates to the caller.
        runCatching {
            val configInfo =
                OplusCommonConfig.getInstance().getConfigInfo("recent_lock_list", 1)
            val stringArrayList = configInfo.getStringArrayList("recent_lock_list")
            LogUtils.i(TAG, "amsLockList: $stringArrayList")
        }.exceptionOrNull()?.let {
            LogUtils.e(TAG, "getConfigInfo fail, msg: ${it.message}")
        }
    }

    private fun handleAllTasksDismissEnd(
        rv: OplusRecentsViewImpl<*, *>,
        recentsView: OplusRecentsViewImpl<*, *>,
        taskViewImpl: OplusTaskViewImpl?,
        exceptedViews: HashSet<TaskView>,
        exceptedTasks: List<Task>,
        multiInstanceTasksNeedClean: List<Task>,
        taskCount: Int,
        success: Boolean
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "addDismissedTaskAnimations, onEnd, success=$success addEndListener mPendingAnimation=${rv.mPendingAnimation}"
            )
        }
        // Cleared before the success check so a failed clear-all also ends the running state.
        allTaskDismissRunning = false
        // On failure, drops the pending animation and the clean record without touching the task
        // list.
        if (!success) {
            recentsView.setPendingAnimation(null)
            OplusSpecialListHelper.getInstance().clearCleanTaskRecord()
            return
        }
        // Order matters: the clean record is updated, views are removed, multi-instance tasks are
        // cleaned, and then the end hooks run. The pending animation is released last.
        OplusSpecialListHelper.getInstance().onCleanAllTasks(taskViewImpl?.task)
        recentsView.onClearAllAnimationFinished(exceptedViews, exceptedTasks, taskViewImpl)
        recentsView.onClearMultiInstanceTasks(multiInstanceTasksNeedClean)
        onAllTasksDismissAnimEnd(rv, exceptedViews, taskCount)
        recentsView.setPendingAnimation(null)
    }

    private fun createAnimForAdjacentTask(
        rv: OplusRecentsViewImpl<*, *>,
        toLaunchTaskIndex: Int,
        offset: Int
    ): Animator {
        // With no task view at that index, returns an empty animator so callers can still add it
        // to a set.
        val taskViewAtOffset = rv.getTaskViewAt(toLaunchTaskIndex + offset) ?: return ValueAnimator()
        val transDiff = PointF()
        val taskViewSize = rv.getPagedOrientationHandler().getMeasuredSize(taskViewAtOffset)
        // Half the measured size, signed by the direction of offset. Example: size 1000 and offset
        // -1 give -500. A zero offset would divide by zero, so callers must pass a nonzero offset.
        val defTransX = taskViewSize * ENTER_ADJACENT_TASK_OFFSET_FRACTION * offset / abs(offset)

        rv.getPagedOrientationHandler().getAdjacentTaskViewAnimDisplacement(
            transDiff, defTransX, !rv.isRtl
        )

        val adjanctTaskViewAnimator: ObjectAnimator =
            createAnimForChild(taskViewAtOffset, 1.0f, transDiff.x, transDiff.y)

        // Cleared before each new adjacent animation so the hide check in the update listener can
        // fire again.
        mHasInvisibleAdjantTaskView = false
        // Only views after the launched task get the hide-on-distance behavior and the end
        // listener.
        if (offset > 0) {
            val adjantTaskViewVisibleDistance =
                rv.getPagedOrientationHandler().getAdjantTaskViewVisibleDistance(
                    rv,
                    taskViewSize, rv.getPageSpacing()
                )

            // Only one axis carries the displacement, so a zero x means the vertical component is
            // the final value.
            val animFinalValue = if (transDiff.x == 0f) transDiff.y else transDiff.x
            // Hides the adjacent view once it has moved past its visible distance.
            // mHasInvisibleAdjantTaskView makes this fire at most once per run.
            adjanctTaskViewAnimator.addUpdateListener { animation: ValueAnimator ->
                if (!mHasInvisibleAdjantTaskView && adjanctTaskViewAnimator.isStarted && canAdjantTaskViewInvisible(
                        adjantTaskViewVisibleDistance,
                        animation.animatedFraction,
                        animFinalValue
                    )
                ) {
                    LogUtils.d("", TAG, "createAnimForAdjacentTask, invisible.")
                    mHasInvisibleAdjantTaskView = true
                    taskViewAtOffset.visibility = View.INVISIBLE
                }
            }
            adjanctTaskViewAnimator.addListener(
                AdjacentTaskAnimListener(taskViewAtOffset)
            )
        }
        return adjanctTaskViewAnimator
    }
}
