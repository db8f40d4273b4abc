package com.oplus.quickstep.utils

import android.content.ComponentName
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.util.FloatProperty
import android.view.View
import android.view.ViewTreeObserver
import com.android.common.LauncherApplication
import com.android.common.config.LogMessageBuilder
import com.android.common.util.CallerLogUtils
import com.android.common.util.CallerLogger
import com.android.common.util.DebugLogUtils
import com.android.launcher.FallbackFinishRunnable
import com.android.launcher3.LauncherState
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.window.RefreshRateTracker
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.wrapper.app.ActivityTaskManager
import androidx.recyclerview.widget.k_2
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object RecentsViewAnimUtil {

    private const val TAG = "RecentsViewAnimUtil"

    /**
     * Setting this also toggles the input monitor listener and the overview task-load flag, so
     * those two always follow the latest value here.
     */
    var isRecentsAnimationRunning
        = false
        set(value) {
            field = value
            OplusInputMonitorCompat.sEnableActiveListener = value
            needLoadTaskWhenOverview = value
        }
    var isInSelected = false
    var isPendingLaunchTask = false
    @Volatile
    var needLoadTaskWhenOverview = false
    var isRemoteRecentsAnimationRunning = false
        set(value) {
            field = value
            OplusInputMonitorCompat.sEnableActiveListener = value
        }
    var isSplitTaskLaunchRunning = false
    /**
     * The swipe action gets the inverse of this flag: swiping is off while a launch from the
     * button runs, and back on once it ends.
     */
    var isLaunchFromButtonRunning = false
        set(value) {
            field = value
            if (taskViewSwipeAction != null) {
                taskViewSwipeAction!!.invoke(!value)
            }
        }

    var isRecentsViewDraggedDuringRecentsAnim = false

    @Volatile
    var isDeskGoRecentsAnim = false

    @Volatile
    var isInGoRecentsAnim = false

    @Volatile
    var isRecentsAnimEndingByHomeKey = false

    var removingTaskView = false
    var clickRecentsButtonWhenRemovingTask = false
    var isDockViewForDragAnimRunning = false
    var isClearBtnForDragAnimRunning = false
    var isAppToHomeSwipeToRecentTogetherRunning = false
        set(value) {
            // Repeated writes of the same value are ignored, so only real changes reach the log.
            if (field == value) return
            field = value
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isAppToHomeSwipeToRecentTogetherRunning:$field; caller:${Debug.getCallers(6)}")
            }
        }

    var isTaskDismissAnimRunning = false
    var lastStartNewTaskTime = -1L
    var lastLaunchTaskTime = 0L
    var mWindowAnimationTopActivityComponent: ComponentName? = null
    @Volatile
    var lastClickLaunchedTaskId = ActivityTaskManager.INVALID_TASK_ID
    var launchingTaskFromClearAllButton = false
    var currentLightingAnimTaskIndex = -1
    /**
     * Held weakly so a queued callback never keeps its owner alive; a cleared reference just means
     * the callback is gone.
     */
    private val mResponseRecentButtonCallbacks = ArrayList<WeakReference<Runnable>>()
    private val autoDismissTaskRunnable = ArrayList<WeakReference<Runnable>>()
    var isInDraggingAnimFromLauncher = false
        set(value) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "isInDraggingAnimFromLauncher=$value}")
            }
            field = value
        }
    private var mNeedHideSimulatorDelay = false

    var isOverviewToggleInterruptOpenAnim = false

    var taskViewSwipeAction: (Boolean.() -> Unit)? = null

    var mCurrentTaskId = -1

    var mRemovingTaskId = -1
        set(value) {
            if (value == field) {
                return
            }
            if (LogUtils.isLoggableInfo()) {
                CallerLogUtils.log(Debug.getCallers(3), TAG,
                    k_2.a(field, value, "mRemovingTaskId, pre=", ", new=", ", caller="))
            }
            field = value
        }

    var waitingGoHomeFinish = false

    var readyToStartApp = ""

    var isGoingToLockScreen = false
        set(value) {
            field = value
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.logBoolean("set going to lock screen = ", TAG, value)
            }
        }

    var mtaskScaleProgerssStart = false

    val handler = Handler(Looper.getMainLooper())
    var runningTaskAnimRunning = -1

    @Volatile
    var recentsAnimationFinishTime = 0L

    var isTvHeaderAnimRunning = false
    var lastLaunchTask = -1
    var allTaskDismissRunning = false

    // Not scale entire wallpaper by drag down.
    var forceNotScaleWallpaperByDragDown = false
    // Not scale entire wallpaper by launch task.
    var forceNotScaleWallpaperByLaunchTask = false
    var recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener? = null
    var overviewPeeking = false
    var isExitStateAnimRunning = false

    var clickTaskTime = 0L
    var clickBackTime = 0L
    var clickRecentTime = 0L
    var clickSearchAppTime = 0L
    @Volatile
    var isZoomWindowStartFromRecent = false

    /**
     * Returns a [FloatProperty] instance for animation purpose
     */
    val CONTENT_ALPHA_PROPERTY: FloatProperty<OplusRecentsViewImpl<*, *>> =
        object : FloatProperty<OplusRecentsViewImpl<*, *>>("contentAlpha") {
            override fun get(recentsView: OplusRecentsViewImpl<*, *>?): Float {
                // A null target throws here; the property must only be used on a live view.
                return recentsView!!.contentAlpha
            }

            override fun setValue(recentsView: OplusRecentsViewImpl<*, *>?, alpha: Float) {
                recentsView!!.contentAlpha = alpha
                // The view becomes INVISIBLE exactly when alpha is 0 and VISIBLE for any other
                // value, so a fully faded view takes no touches.
                recentsView.visibility = if (recentsView.contentAlpha == 0f) View.INVISIBLE else View.VISIBLE
            }
        }

    /**
     * Returns the absolute threshold to dismiss a task.
     */
    fun getDismissDisplacementOfDraggedTask(draggedTask: TaskView, pagedOrientationHandler: PagedOrientationHandler): Float {
        // In grid mode the threshold is the task's bottom edge: top plus grid translation plus
        // layout height. Otherwise it is the bottom-to-screen-top distance plus a tenth of it,
        // e.g. 1000 gives 1100.
        return if (OplusGridRecentsConfig.isEnable) {
            val topMarin = draggedTask.top
            topMarin.toFloat() + draggedTask.gridTranslationY + draggedTask.layoutParams.height.toFloat()
        } else {
            val taskSize = pagedOrientationHandler.getViewBottomToScreenTop(draggedTask).toFloat()
            taskSize / 10 + pagedOrientationHandler.getViewBottomToScreenTop(draggedTask)
        }
    }

    fun getPageToSnapTo(rv: OplusRecentsViewImpl<*, *>, draggedIndex: Int, taskCount: Int): Int {
        // While the recents animation runs and the view has not been dragged, currentPage may not
        // be settled yet, so the target focus page is used.
        val focusPage = if (isRecentsAnimationRunning && !isRecentsViewDraggedDuringRecentsAnim) {
            rv.toRecentsFocusPage
        } else {
            rv.currentPage
        }
        // The focus moves back one page when a task before it, or the last page, is removed
        return if (draggedIndex < rv.currentPage || rv.currentPage == taskCount - 1) {
            focusPage - 1
        } else {
            focusPage
        }
    }

    fun hideCurrentTaskViewSimulator(recentsView: RecentsView<*, *>) {
        // The hide is only done once the target state is NORMAL; until then the flag stays set and
        // a later call tries again.
        if (mNeedHideSimulatorDelay) {
            val targetState: LauncherState = OPlusBaseState.getTargetLauncherState()
            if (LauncherState.NORMAL == targetState) {
                recentsView.hideCurrentTaskViewSimulator()
                mNeedHideSimulatorDelay = false
            }
        }
    }

    fun hideCurrentTaskViewSimulatorWhenSetState(recentsView: RecentsView<*, *>) {
        // With no remote target handles yet, hiding is put off and the flag is set for
        // hideCurrentTaskViewSimulator to finish it.
        mNeedHideSimulatorDelay = if (null == recentsView.remoteTargetHandles) {
            true
        } else {
            recentsView.hideCurrentTaskViewSimulator()
            false
        }
    }

    fun isLockedOrSupportQuickStartup(taskView: OplusTaskViewImpl): Boolean {
        return taskView.isLocked || taskView.isSupportQuickStartup
    }

    var mWindowAnimationPkg = ""
    val appToOverviewEndActionExecuted = AtomicBoolean(false)

    fun resetAppToOverviewEndActionExecuted() {
        appToOverviewEndActionExecuted.set(false)
    }

    fun pendingAutoDismissTask(action: Runnable) {
        // Unlike the button callbacks, these add up and are never cleared here.
        autoDismissTaskRunnable.add(WeakReference(action))
    }

    fun pendingResponseVirtualKey(action: Runnable) {
        // Only the newest callback is kept; an earlier pending one is dropped before the new one
        // is added.
        mResponseRecentButtonCallbacks.clear()
        mResponseRecentButtonCallbacks.add(WeakReference(action))
    }

    fun requestRateForSwipeToRecent(isStart: Boolean) {
        // The returned rate feeds the single-frame duration, so frame timing follows whatever rate
        // was actually granted.
        val result = LauncherBooster.getCpu().requestRefreshRateByInvoke(isStart, "Swipe_To_Recent")
        RefreshRateTracker.updateSingleFrameMsWithRate(LauncherApplication.getAppContext(), result)
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.log(Debug.getCallers(10), TAG,
                LogMessageBuilder.build("requestRateForSwipeToRecent isStart: ", isStart, " result: ", result, " caller: "))
        }
        // Any pending timeout is cancelled on every call, so a repeated start restarts the 1500 ms
        // window and a stop leaves nothing queued.
        if (handler.hasCallbacks(requestRateTimeOut)) {
            handler.removeCallbacks(requestRateTimeOut)
        }
        if (isStart) {
            handler.postDelayed(requestRateTimeOut, 1500)
        }
    }

    fun reset() {
        // Going through the setter also turns task swiping back on.
        isLaunchFromButtonRunning = false
        updateRecentsOrRemoteAnimationRunningFlags(3, false)
        isSplitTaskLaunchRunning = false
        isInSelected = false
    }

    /**
     * Delayed on the main-looper handler 1500 ms after a start request, so a raised refresh rate
     * still gets handled if the matching stop call never arrives.
     */
    val requestRateTimeOut: Runnable = FallbackFinishRunnable(1)

}
