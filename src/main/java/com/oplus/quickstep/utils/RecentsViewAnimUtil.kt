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
import android.animation.AnimatorListenerAdapter
import android.os.Debug
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.PropertyListBuilder
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.quickstep.dock.DockIconView
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.views.OplusTaskHeaderView
import kotlin.jvm.internal.Ref
import android.animation.PropertyValuesHolder
import android.util.Property
import android.view.ViewParent
import androidx.core.view.children
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.LogFormatter2
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.RecentContainerView
import com.android.launcher3.anim.light.RecentsLightAnimUtil
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusStackTaskView
import com.oplus.quickstep.dock.DockView
import android.content.Context
import android.media.AudioManager
import android.media.session.MediaSessionManager
import android.os.SystemClock
import android.view.KeyEvent
import com.android.common.LauncherApplication
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RecentsAnimationControllerCompat
import com.oplus.basecommon.thread.OplusExecutors
import kotlin.math.PI
import kotlin.math.sqrt
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.MultiValueAlpha
import com.android.launcher3.util.window.RefreshRateTracker
import com.android.quickstep.BaseActivityInterface
import com.oplus.quickstep.views.OplusClearAllPanelView
import com.android.common.util.CallerLogUtils
import com.android.common.util.CallerLogger
import com.android.common.util.DebugLogUtils
import com.android.launcher3.states.OPlusBaseState
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.grid.OplusDesktopGridRecentsConfig
import com.oplus.quickstep.layout.grid.OplusTaskbarGridRecentsConfig
import androidx.recyclerview.widget.TwoValueLineStarter
import android.annotation.SuppressLint
import com.android.launcher.AnimationStartRunnable
import com.android.launcher.wallpaper.IndicatorAlphaListener
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.quickstep.anim.TaskViewPressedAnimation
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.relay.data.RelayState
import com.oplus.systemui.shared.system.OplusBaseTask
import android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN
import android.view.Surface
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import com.android.launcher3.PagedView
import com.android.launcher3.statemanager.StateManager
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.oplus.quickstep.views.StackPagedViewEx
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.animation.addListener
import com.android.common.config.DebugLog2
import com.android.launcher.LaunchTaskRunnable
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.SplitScreenBounds
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.systemui.plugins.ResourceProvider
import com.oplus.basecommon.util.WindowBounds
import com.oplus.quickstep.dock.DockViewController


// Shared state and helpers for the recents view animations.



object RecentsViewAnimUtil {
    private const val TAG = "RecentsViewAnimUtil"

    /**
     * Timeout in milliseconds for the swipe-to-recent refresh-rate request;
     * requestRateForSwipeToRecent posts with a 1500 literal of the same value.
     */
    private const val REQUEST_RATE_TIMEOUT = 1500L

    /**
     * A gap of 60 ms, shorter than the 150 ms default of checkLaunchTaskViewTimeGap, which callers
     * can pass as its gap argument.
     */
    const val GO_HOME_LAUNCH_TASKVIEW_TIME_GAP: Long = 60

    /**
     * Default gap for checkLaunchTaskViewTimeGap: a launch less than 150 ms after
     * lastLaunchTaskTime is refused.
     */
    const val LAUNCH_TASKVIEW_TIME_GAP: Long = 150

    /**
     * Same value as the 1000 ms literal that checkLaunchTaskLongestTimeGap compares against.
     */
    const val LAUNCH_TASK_LONGEST_TIME_GAP: Long = 1000

    const val LAUNCH_TASK_DELAY: Long = 100

    const val LAUNCH_FROM_RECENT_DELAY: Long = 100

    const val LAUNCH_FROM_SEARCH_DELAY: Long = 300

    const val FLOAT_WINDOW_SHORTCUT_DELAY_MENU_KEY_CLICK: Long = 250

    const val MENU_KEY_RESPONSE_DELAY_HOME_KEY_CLICK: Long = 250

    /**
     * Same value as the 500 ms literal that checkTimeGapFromLastNewTask requires since
     * lastStartNewTaskTime.
     */
    private const val LAST_START_NEW_TASK_TIME_GAP = 500L

    private const val CLEAR_ALL_REMOVE_VIEW_DELAY = 100L

    private const val CLEAR_BTN_ANIM_DURATION_FOR_STACK = 210L

    private const val CLEAR_BTN_DOCK_VIEW_ANIM_DURATION = 210L

    const val ENTER_ADJACENT_TASK_ALPHA_FRACTION: Float = 1.4f

    /**
     * Fraction of a card's measured size by which createAnimForAdjacentTask pushes a neighbour
     * aside, half a card.
     */
    private const val ENTER_ADJACENT_TASK_OFFSET_FRACTION: Float = 0.5f

    private const val HEADER_ALPHA_TIME = 100L

    private const val INPUT_CONSUMER_ENABLED_TRACE_DEPTH = 15

    /**
     * Same values as the translationZ literals in createTaskDismissAnimationAsGrid: 0.05 for the
     * page-peek card and 0.1 for the dismissed card, so the dismissed card draws above the peek
     * card.
     */
    private const val NEXT_FOCUSED_TASK_TRANSLATION_Z: Float = 0.05f

    private const val ROTATION_SCROLL_FIX_DURATION = 200

    private const val SHADOW_ALPHA_ANIM_DURATION = 300L

    private const val TASKVIEW_VIEW_TRANSLATION_Z: Float = 0.1f

    /**
     * handleResetForDismissEnd clears this flag at the end of each single-task dismiss.
     */
    @JvmField
    public var isHomeToRecentRunningWithTaskSwipe: Boolean = false

    /**
     * Bit flags kept in recentsOrRemoteAnimationRunningFlags. Their OR is 3, which is the literal
     * that updateRecentsOrRemoteAnimationRunningFlags and reset use to mean either kind.
     */
    const val FLAGS_REMOTE_ANIMATION_RUNNING = 1

    const val FLAGS_RECENTS_ANIMATION_RUNNING = 2

    const val FLAGS_REMOTE_OR_RECENTS_ANIMATION_RUNNING =
        FLAGS_REMOTE_ANIMATION_RUNNING or FLAGS_RECENTS_ANIMATION_RUNNING

    /**
     * Bitmask of the two flags above. Only updateRecentsOrRemoteAnimationRunningFlags changes it,
     * and each change recomputes isRemoteRecentsAnimationRunning.
     */
    private var recentsOrRemoteAnimationRunningFlags = 0

    /**
     * While true, handleResetForDismissEnd leaves task visuals alone. dismissAllTasksEnd sets it
     * after a clear-all has removed its views.
     */
    @set:JvmName("setWaitingGoHomeFinishProp")
    public var waitingGoHomeFinish: Boolean = false

    @JvmStatic
    public var isCreatingLaunchTaskFromClearAllButton: Boolean = false

    /**
     * Follows the dock fade built by createDockViewAnimationForTaskDrag: set on start and cleared
     * on end or cancel.
     */
    var isDockViewForDragAnimRunning: Boolean = false

    /**
     * Set by the start action and cleared by the end action of the clear-button fade in
     * createClearBtnAnimationForTaskDrag.
     */
    private var isClearBtnForDragAnimRunning: Boolean = false

    @JvmStatic
    public var isLaunchTaskFromClearAllButtonRunning: Boolean = false

    /**
     * Explicit Java-facing setter. The property's own setter is renamed with a Prop suffix so that
     * both JVM method names exist. The same pattern repeats for several flags below.
     */
    @JvmStatic
    fun setRecentGoHomeTaskAnimRunning(value: Boolean) {
        isRecentGoHomeTaskAnimRunning = value
    }

    @JvmStatic
    @set:JvmName("setRecentGoHomeTaskAnimRunningProp")
    public var isRecentGoHomeTaskAnimRunning: Boolean = false

    var lastLaunchTask = -1

    /**
     * checkTimeGapFromLastNewTask measures the current uptime against this value.
     */
    private var lastStartNewTaskTime: Long = -1

    /**
     * Set by hideCurrentTaskViewSimulatorWhenSetState when the recents view has no remote target
     * handles yet. hideCurrentTaskViewSimulator then hides the simulator once the target launcher
     * state is NORMAL, and clears the flag.
     */
    private var mNeedHideSimulatorDelay = false

    /**
     * Raised while the grid page-peek card scales into the dismissed card's slot in
     * createTaskDismissAnimationAsGrid, and lowered by updateNextFocusedTaskHeaderAnim.
     */
    var mtaskScaleProgerssStart = false

    /**
     * Fallback task id for createAllTasksDismissAnimation when the recents view reports -1 as its
     * running task id.
     */
    private var runningTaskAnimRunning: Int = INVALID_TASK_ID

    @JvmStatic
    public var launcherTaskFromClearAllButtonAnim: Int = -1

    /**
     * Page index whose card last received the lightning animation, or -1. showLightningAnimation
     * cancels the old card when the page changes. cancelLightningAnimation uses the current page
     * when the value is -1.
     */
    private var currentLightingAnimTaskIndex: Int = INVALID_TASK_ID

    var isInSelected: Boolean = false

    /**
     * Receives true when task view swiping may resume and false when it must stop. The setters of
     * isLaunchFromButtonRunning and isRemoteRecentsAnimationRunning pass the negation of their new
     * value.
     */
    @set:JvmName("setTaskViewSwipeActionProp")
    var taskViewSwipeAction: ((Boolean) -> Unit)? = null

    var clickBackTime: Long = 0

    var clickTaskTime: Long = 0

    fun setClickRecentTime(value: Long) {
        clickRecentTime = value
    }

    @set:JvmName("setClickRecentTimeProp")
    var clickRecentTime: Long = 0

    @JvmStatic
    fun getClickSearchAppTime(): Long = clickSearchAppTime

    @get:JvmName("clickSearchAppTimeProp")
    var clickSearchAppTime: Long = 0

    /**
     * Running page recorded when a fade-out rotation starts. createRotateAnimation compares it
     * with the new running index to decide which cards fade as a whole.
     */
    private var mIndexBeforeRotationChanged: Int = 0

    @JvmStatic
    fun isTaskDismissAnimRunning(): Boolean = isTaskDismissAnimRunning

    /**
     * Cleared first thing in the private single-task dismiss end handler, whether or not the
     * dismiss succeeded.
     */
    @get:JvmName("isTaskDismissAnimRunningProp")
    @set:JvmName("setTaskDismissAnimRunningProp")
    var isTaskDismissAnimRunning = false

    /**
     * Cleared by each clear-all end handler on both the success path and the failure path.
     */
    var allTaskDismissRunning: Boolean = false

    // 记录当前任务ID
    var mCurrentTaskId = -1

    @JvmStatic
    fun setMRemovingTaskId(value: Int) {
        mRemovingTaskId = value
    }

    /**
     * Id of the task being removed, or -1. The setter ignores writes of the current value. With
     * info logging on, it logs the old value, the new value and the three innermost callers before
     * storing.
     */
    @set:JvmName("setMRemovingTaskIdProp")
    var mRemovingTaskId = -1
        set(value) {
            if (value == field) {
                return
            }
            if (LogUtils.isLoggableInfo()) {
                CallerLogUtils.log(Debug.getCallers(3), TAG,
                    TwoValueLineStarter.startLine(field, value, "mRemovingTaskId, pre=", ", new=", ", caller="))
            }
            field = value
        }

    @JvmField
    var appToggleGoOverviewAnimRunning: Boolean = false

    /**
     * When true, the focus page used by dismiss and snap calculations is currentPage rather than
     * the recents-animation focus page. setRecentsAnimationRunning clears it on every call.
     */
    @set:JvmName("setRecentsViewDraggedDuringRecentsAnimProp")
    var isRecentsViewDraggedDuringRecentsAnim = false

    /**
     * Mirrors isRecentsAnimationRunning, whose setter writes the same value here. Volatile so
     * reads on other threads see the latest write.
     */
    @Volatile
    var needLoadTaskWhenOverview = false

    @JvmField
    var isEnterStateAnimRunning: Boolean = false

    /**
     * While true in the stack layout, handleResetForDismissEnd skips resetting task visuals.
     */
    public var isExitStateAnimRunning: Boolean = false

    /** The top activity and package of the app whose window animation into recents runs. */
    var mWindowAnimationTopActivityComponent: ComponentName? = null

    var mWindowAnimationPkg = ""

    @JvmField
    var isQuickSwitchStateAnimationRunning: Boolean = false

    @JvmField
    var isToQuickSwitchAnimationRunning: Boolean = false

    /**
     * Reset to false each time createAnimForAdjacentTask builds an animator. The first update that
     * carries the following card past its visible distance sets it, so that card is hidden only
     * once.
     */
    internal var mHasInvisibleAdjantTaskView = false

    @JvmStatic
    fun setHomeKeyMenuKeyTogetherClick(value: Boolean) {
        isHomeKeyMenuKeyTogetherClick = value
    }

    @JvmStatic
    @set:JvmName("setHomeKeyMenuKeyTogetherClickProp")
    public var isHomeKeyMenuKeyTogetherClick: Boolean = false

    @JvmStatic
    fun setOverviewPeeking(value: Boolean) {
        overviewPeeking = value
    }

    @set:JvmName("setOverviewPeekingProp")
    var overviewPeeking = false

    /** The same flag under the name the recents touch helpers use. */
    @set:JvmName("setIsOverviewPeeking")
    var isOverviewPeeking: Boolean
        get() = overviewPeeking
        set(value) {
            overviewPeeking = value
        }

    @set:JvmName("setSplitTaskLaunchRunningProp")
    var isSplitTaskLaunchRunning: Boolean = false

    @JvmField
    var isZoomWindowToFullScreen: Boolean = false

    /**
     * Latest scroll listener installed by handleDismissEndForContinuationAnim. The listener clears
     * this field only if the field still refers to that same listener.
     */
    private var recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener? = null

    private const val ADJACENT_TASK_COUNT_ONE = 1

    /**
     * Same value as the 0.8 scale target used by the dock icon dismiss animators.
     */
    private const val ICON_DISMISS_SCALE: Float = 0.8f

    var clickRecentsButtonWhenRemovingTask = false

    @JvmField
    var endRunningWindowAnimTime: Long = 0

    @JvmStatic
    public var focusToNextPageAnim: FocusToNextPageAnim? = null

    // Not scale entire wallpaper by drag down.
    var forceNotScaleWallpaperByDragDown = false

    // Not scale entire wallpaper by launch task.
    var forceNotScaleWallpaperByLaunchTask = false

    @JvmStatic
    fun isAppToHomeSwipeToRecentTogetherRunning(): Boolean = isAppToHomeSwipeToRecentTogetherRunning

    /**
     * Writes of the current value return before logging, so only real changes are logged with six
     * callers.
     */
    @get:JvmName("isAppToHomeSwipeToRecentTogetherRunningProp")
    var isAppToHomeSwipeToRecentTogetherRunning = false
        set(value) {
            if (field == value) return
            field = value
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isAppToHomeSwipeToRecentTogetherRunning:$field; caller:${Debug.getCallers(6)}")
            }
        }

    @JvmStatic
    fun isDeskGoRecentsAnim(): Boolean = isDeskGoRecentsAnim

    @JvmStatic
    fun setDeskGoRecentsAnim(value: Boolean) {
        isDeskGoRecentsAnim = value
    }

    @Volatile
    @get:JvmName("isDeskGoRecentsAnimProp")
    @set:JvmName("setDeskGoRecentsAnimProp")
    var isDeskGoRecentsAnim = false

    @JvmField
    var isDraggingTaskToLaunchAnimRunning: Boolean = false

    @JvmStatic
    fun setFlexibleAppWindowDragging(value: Boolean) {
        isFlexibleAppWindowDragging = value
    }

    @JvmStatic
    @set:JvmName("setFlexibleAppWindowDraggingProp")
    public var isFlexibleAppWindowDragging: Boolean = false

    /**
     * Each write is logged when info logging is on, including repeats of the same value.
     */
    var isGoingToLockScreen = false
        set(value) {
            field = value
            if (LogUtils.isLoggableInfo()) {
                DebugLogUtils.logBoolean("set going to lock screen = ", TAG, value)
            }
        }

    @JvmStatic
    fun isInDraggingAnimFromLauncher(): Boolean = isInDraggingAnimFromLauncher

    @JvmStatic
    fun setInDraggingAnimFromLauncher(value: Boolean) {
        isInDraggingAnimFromLauncher = value
    }

    /**
     * While true, the single-launch-view overload of onAllTasksDismissAnimEnd leaves card list
     * visibility unchanged.
     */
    @get:JvmName("isInDraggingAnimFromLauncherProp")
    @set:JvmName("setInDraggingAnimFromLauncherProp")
    var isInDraggingAnimFromLauncher = false
        set(value) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "isInDraggingAnimFromLauncher=$value}")
            }
            field = value
        }

    @JvmStatic
    fun isInGoRecentsAnim(): Boolean = isInGoRecentsAnim

    @JvmStatic
    fun setInGoRecentsAnim(value: Boolean) {
        isInGoRecentsAnim = value
    }

    @Volatile
    @get:JvmName("isInGoRecentsAnimProp")
    @set:JvmName("setInGoRecentsAnimProp")
    var isInGoRecentsAnim = false

    /**
     * Every write, even a repeat, calls taskViewSwipeAction with the negation. Swiping is
     * therefore switched off while a button launch runs and switched back on when the flag is
     * cleared.
     */
    var isLaunchFromButtonRunning = false
        set(value) {
            field = value
            if (taskViewSwipeAction != null) {
                taskViewSwipeAction!!.invoke(!value)
            }
        }

    @set:JvmName("setOverviewToggleInterruptOpenAnimProp")
    var isOverviewToggleInterruptOpenAnim = false

    /**
     * Cleared on both end and cancel of createTaskGoingDownAnimation; setPendingLaunchTask sets
     * it.
     */
    private var isPendingLaunchTask = false

    @Volatile
    @set:JvmName("setRecentsAnimEndingByHomeKeyProp")
    var isRecentsAnimEndingByHomeKey = false

    @JvmStatic
    fun isRecentsAnimationRunning(): Boolean = isRecentsAnimationRunning

    /**
     * Every write also copies the value into the input monitor's active-listener flag and into
     * needLoadTaskWhenOverview. setRecentsAnimationRunning wraps this with timestamp and taskbar
     * updates.
     */
    @get:JvmName("isRecentsAnimationRunningProp")
    @set:JvmName("setRecentsAnimationRunningProp")
    var isRecentsAnimationRunning
        = false
        set(value) {
            field = value
            OplusInputMonitorCompat.sEnableActiveListener = value
            needLoadTaskWhenOverview = value
        }

    @JvmStatic
    fun isRemoteRecentsAnimationRunning(): Boolean = isRemoteRecentsAnimationRunning

    /**
     * Derived from the flag bitmask by updateRecentsOrRemoteAnimationRunningFlags. Each write sets
     * the input monitor's listener flag and passes the negation to taskViewSwipeAction, which
     * disables swiping while this is true.
     */
    @get:JvmName("isRemoteRecentsAnimationRunningProp")
    var isRemoteRecentsAnimationRunning = false
        set(value) {
            field = value
            OplusInputMonitorCompat.sEnableActiveListener = value
            taskViewSwipeAction?.invoke(!value)
        }

    @set:JvmName("setTvHeaderAnimRunningProp")
    var isTvHeaderAnimRunning = false

    @Volatile
    private var isZoomWindowStartFromRecent = false

    @JvmStatic
    fun setLastLaunchTaskTime(value: Long) {
        lastLaunchTaskTime = value
    }

    /**
     * Uptime in ms of the last task launch. Both launch gap checks measure from it, so the initial
     * 0 passes them once uptime exceeds the gap.
     */
    @set:JvmName("setLastLaunchTaskTimeProp")
    var lastLaunchTaskTime: Long = 0

    var launchingTaskFromClearAllButton = false

    @JvmStatic
    fun getRecentLaunchFromButtonAnimatorSet(): AnimatorSet? = recentLaunchFromButtonAnimatorSet

    @JvmStatic
    @get:JvmName("recentLaunchFromButtonAnimatorSetProp")
    public var recentLaunchFromButtonAnimatorSet: AnimatorSet? = null

    @JvmStatic
    fun getRecentsAnimationFinishTime(): Long = recentsAnimationFinishTime

    @Volatile
    @get:JvmName("recentsAnimationFinishTimeProp")
    @set:JvmName("setRecentsAnimationFinishTimeProp")
    var recentsAnimationFinishTime: Long = 0L

    @set:JvmName("setRemovingTaskViewProp")
    var removingTaskView = false

    @JvmField
    var sIsGoingOverview: Boolean = false

    @set:JvmName("setReadyToStartAppProp")
    var readyToStartApp : String = ""

    /**
     * Set to true whenever the app-to-overview end action runs. createAppToOverview resets it
     * before arranging the action. A second run is logged, not blocked.
     */
    val appToOverviewEndActionExecuted: AtomicBoolean = AtomicBoolean(false)

    @Volatile
    var lastClickLaunchedTaskId = ActivityTaskManager.INVALID_TASK_ID

    /**
     * Holds at most one weakly referenced callback: pendingResponseVirtualKey clears the list
     * before adding, and flushOnTaskLaunchAnimationStart runs the callback and clears the list. A
     * callback that has already been collected is skipped without notice.
     */
    private val mResponseRecentButtonCallbacks = ArrayList<WeakReference<Runnable>>()

    /**
     * Weakly held callbacks queued by pendingAutoDismissTask and run together by
     * flushAutoDismissTask after a single-task dismiss ends. Unlike the list above, adding to it
     * keeps earlier entries.
     */
    private val autoDismissTaskRunnable = ArrayList<WeakReference<Runnable>>()

    /**
     * Handler on the main looper, used here only to post and cancel the refresh-rate timeout.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Posted 1500 ms after a start request. requestRateForSwipeToRecent removes any pending copy
     * before posting again.
     */
    val requestRateTimeOut: Runnable = FallbackFinishRunnable(1)

    /**
     * Returns a [FloatProperty] instance for animation purpose
     */
    val CONTENT_ALPHA_PROPERTY: FloatProperty<OplusRecentsViewImpl<*, *>> =
        object : FloatProperty<OplusRecentsViewImpl<*, *>>("contentAlpha") {
            // Both accessors assert the target is non-null, so a null recents view throws.
            override fun get(recentsView: OplusRecentsViewImpl<*, *>?): Float {
                return recentsView!!.contentAlpha
            }

            // Setting the alpha also sets visibility: exactly 0 makes the view INVISIBLE and any
            // other value makes it VISIBLE. A fully faded recents view is therefore hidden, not
            // just transparent.
            override fun setValue(recentsView: OplusRecentsViewImpl<*, *>?, alpha: Float) {
                recentsView!!.contentAlpha = alpha
                recentsView.visibility = if (recentsView.contentAlpha == 0f) View.INVISIBLE else View.VISIBLE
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
        // Damping ratio is read per activity from resources; stiffness is fixed at 200.
        val resourceProvider = DynamicResource.provider(recentsView.getActivity())
        val dampingFactor = resourceProvider.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
        val alpha =
            SpringProperty(2).setDampingRatio(
                dampingFactor
            ).setStiffness(200f)
        val pOHandler = recentsView.getPagedOrientationHandler()
        val factor = pOHandler.getSecondaryTranslationDirectionFactor()
        // Target offset is 5% of the card's secondary size, against the direction factor. A 1000
        // px card with factor 1 moves to -50 px.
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

                // Translation returns to 0 only on a normal end; the cancel callback is empty.
                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.d(
                        TAG,
                        "addAdjacentTaskGoingDownAnimations: animation was end, so reset translation"
                    )
                    pOHandler.getSecondaryViewTranslate().set(taskView, 0f)
                }
            })
        // Added with a linear interpolator and the spring built above.
        anim.add(adjacentTaskViewAnim, Interpolators.LINEAR, alpha)
    }

    /**
     * Ends a single-task dismiss. A successful end for the task recorded in mCurrentTaskId goes
     * through handleSuccessfulDismiss, whose result says whether visuals may be reset now. Any
     * other end clears both task ids and restores snapshots and dock icons. On both paths the
     * pending animation is then dropped and queued auto-dismiss callbacks run on a later main-loop
     * turn.
     */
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
        // Only when the task is not being removed is mRemovingTaskId cleared here.
        val needResetTaskVisuals = if (isSuccess && taskView.task?.key?.id == mCurrentTaskId) {
            if (!shouldRemoveTask) {
                mRemovingTaskId = -1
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
            // A failed end, or an end for a task other than the recorded one, requests a full
            // visual reset, because handleUnsuccessfulDismiss returns true.
            mCurrentTaskId = -1
            mRemovingTaskId = -1
            handleUnsuccessfulDismiss(rv)
        }
        handleResetForDismissEnd(rv, needResetTaskVisuals, isSuccess)
        // Posted rather than run inline, so queued auto-dismiss callbacks run after this end
        // handler has returned.
        Executors.MAIN_EXECUTOR.post { flushAutoDismissTask() }
    }

    private fun adjustTaskWindowOnForceStopWindowAnim(
        rv: OplusRecentsViewImpl<*, *>,
        appToOverviewScaleAnim: ValueAnimator?
    ) {
        // A null scale-in animator gets no listener.
        appToOverviewScaleAnim?.addListener(
            AdjustTaskWindowAnimListener(rv, rv)
        )
    }

    /**
     * Applies only after a successful dismiss. It raises the clear-all panel's translationZ and,
     * in the stack layout, also shows the relay tips and raises the relay container.
     */
    private fun applyPostDismissZResetAndActions(
        rv: OplusRecentsViewImpl<*, *>,
        isSuccess: Boolean
    ) {
        if (!isSuccess) {
            return
        }
        rv.clearAllButton?.setClearAllPanelViewTranslationZ(
            true,
            "applyPostDismissZResetAndActions"
        )
        if (!CommonSettingsValueProxy.isStackLayout()) {
            return
        }
        rv.relayInteraction.mRelayContainer?.showTips()
        (rv.relayInteraction.mRelayContainer as? OplusStackRecentRelayContainer)?.setRelayContainerTranslationZ(
            true
        )
    }

    /**
     * Decides from the animated fraction whether the moving card has passed its visible distance.
     * With a visible distance of 300, a final offset of -400 and a fraction of 0.75, the card has
     * moved 300, so the result is true. At 0.74 it has moved 296, and the remaining 4 px is not
     * under 1, so the result is false.
     */
    private fun canAdjantTaskViewInvisible(
        invisibleValue: Float,
        fraction: Float,
        finalValue: Float
    ): Boolean {
        val currentTransLength = fraction * abs(finalValue)
        //如果当前移动距离超过了界限(当前移动距离已经看不见)直接return true
        return (currentTransLength >= invisibleValue) || (invisibleValue - currentTransLength) < 1.0f
    }

    /**
     * Logs the recent lock list read from the common config. Any exception from the lookup is
     * caught and logged with its message instead of propagating.
     */
    private fun createAllTasksDismissAnimationLockListLog() {
        runCatching {
            val configInfo =
                OplusCommonConfig.getInstance().getConfigInfo("recent_lock_list", 1)
            val stringArrayList = configInfo.getStringArrayList("recent_lock_list")
            LogUtils.i(TAG, "amsLockList: $stringArrayList")
        }.exceptionOrNull()?.let {
            LogUtils.e(TAG, "getConfigInfo fail, msg: ${it.message}")
        }
    }

    /**
     * On failure it drops the pending animation and clears the clean-task record. On success it
     * records the cleanup for the kept launch card's task, reports the surviving views and tasks
     * to the recents view, cleans the extra multi-instance tasks and hides the remaining cards.
     * allTaskDismissRunning is cleared on both paths.
     */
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
        allTaskDismissRunning = false
        if (!success) {
            recentsView.setPendingAnimation(null)
            OplusSpecialListHelper.getInstance().clearCleanTaskRecord()
            return
        }
        OplusSpecialListHelper.getInstance().onCleanAllTasks(taskViewImpl?.task)
        @Suppress("UNCHECKED_CAST")
        recentsView.onClearAllAnimationFinished(exceptedViews as Set<OplusTaskViewImpl?>, exceptedTasks, taskViewImpl)
        recentsView.onClearMultiInstanceTasks(multiInstanceTasksNeedClean)
        @Suppress("UNCHECKED_CAST")
        onAllTasksDismissAnimEnd(rv, exceptedViews as Set<OplusTaskViewImpl>, taskCount)
        recentsView.setPendingAnimation(null)
    }

    /**
     * Builds the push-aside animator for the card at toLaunchTaskIndex + offset. The card moves
     * half its measured size in the direction of the offset's sign, and the orientation handler
     * turns that into x and y. A missing card yields an empty ValueAnimator, so the caller can
     * still play the result.
     */
    private fun createAnimForAdjacentTask(
        rv: OplusRecentsViewImpl<*, *>,
        toLaunchTaskIndex: Int,
        offset: Int
    ): Animator {
        val taskViewAtOffset = rv.getTaskViewAt(toLaunchTaskIndex + offset) ?: return ValueAnimator()
        val transDiff = PointF()
        val taskViewSize = rv.getPagedOrientationHandler().getMeasuredSize(taskViewAtOffset)
        // offset / abs(offset) keeps only the sign. With a card size of 800, offset 2 gives 400
        // and offset -1 gives -400.
        val defTransX = taskViewSize * ENTER_ADJACENT_TASK_OFFSET_FRACTION * offset / abs(offset)

        rv.getPagedOrientationHandler().getAdjacentTaskViewAnimDisplacement(
            transDiff, defTransX, !rv.isRtl
        )

        val adjanctTaskViewAnimator: ObjectAnimator =
            createAnimForChild(taskViewAtOffset, 1.0f, transDiff.x, transDiff.y)

        mHasInvisibleAdjantTaskView = false
        // Only cards after the launched one get the listener that hides them once they move out of
        // view.
        if (offset > 0) {
            val adjantTaskViewVisibleDistance =
                rv.getPagedOrientationHandler().getAdjantTaskViewVisibleDistance(
                    rv,
                    taskViewSize, rv.pageSpacing
                )

            // Watches the axis that actually moves: x when its offset is nonzero, otherwise y.
            val animFinalValue = if (transDiff.x == 0f) transDiff.y else transDiff.x
            // isStarted keeps updates before start from hiding the card, and the shared flag
            // limits hiding to once per build.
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

    /**
     * Marks the [ClearAllButton] animation playback state running.
     */
    private fun markClearBtnForDragAnimStarted() {
        isClearBtnForDragAnimRunning = true
    }

    /**
     * Marks the [ClearAllButton] animation playback state ended.
     */
    private fun markClearBtnForDragAnimEnded() {
        isClearBtnForDragAnimRunning = false
    }

    /**
     * Returns an empty ObjectAnimator when the scale is NaN or the view is null, so callers can
     * add the result without checks.
     */
    private fun createAnimForChild(
        tv: TaskView?,
        scale: Float,
        translationX: Float,
        translationY: Float
    ): ObjectAnimator {
        if (!scale.isNaN() && tv != null) {
            return PropertyListBuilder().scale(scale)
                .ofFloat(TaskView.DISMISS_TRANSLATION_X, translationX)
                .ofFloat(TaskView.DISMISS_TRANSLATION_Y, translationY)
                .build(tv)
        }
        LogUtils.d("", "RecentsViewAnimUtil", "createAnimForChild, scale NaN.")
        return ObjectAnimator()
    }

    /**
     * Returns early when there is no dock or no icon for the task. Otherwise it stops the dock's
     * enter animation and adds fade and 0.8 scale animators with the dock-icon exit interpolator.
     * The listener is attached to the whole pending animation, not to a single animator.
     */
    private fun createDismissDockIconAnim(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: Task,
        dismissDuration: Long,
        anim: PendingAnimation
    ) {
        val dockIconView = recentsView.dockView?.getDockIconView(taskView) ?: return
        recentsView.dockView?.clearEnterAnim(false)
        //animate icon 1F to 0F
        val mFadeDockIconAlpha: ObjectAnimator =
            ObjectAnimator.ofFloat(dockIconView, ViewGroup.ALPHA, 1f, 0f)
                .setDuration(dismissDuration)
        anim.add(mFadeDockIconAlpha, DockIconView.DOCK_ICON_EXIT, SpringProperty.DEFAULT)
        //animate icon scale to 0.8f
        val mFadeDockIconScale: ObjectAnimator =
            ObjectAnimator.ofFloat(dockIconView, DockIconView.DOCK_VIEW_SCALE, 0.8f)
                .setDuration(dismissDuration)
        anim.add(mFadeDockIconScale, DockIconView.DOCK_ICON_EXIT, SpringProperty.DEFAULT)
        val mTransDockIconTransY: ObjectAnimator =
            ObjectAnimator.ofFloat(dockIconView, DockIconView.DOCK_VIEW_SCALE, 0.8f)
                .setDuration(dismissDuration)
        anim.add(mTransDockIconTransY, DockIconView.DOCK_ICON_EXIT, SpringProperty.DEFAULT)
        anim.addListener(DismissDockIconAnimListener(dockIconView))
    }

    /**
     * Fades the clear-all button to alpha 1 when appearing, or to 0 otherwise, over 210 ms with
     * the matching drag interpolator. A ViewPropertyAnimator starts by itself on the next frame
     * unless start is called earlier.
     */
    @JvmStatic
    fun createClearBtnAnimationForTaskDrag(
        rv: OplusRecentsViewImpl<*, *>,
        appear: Boolean
    ): ViewPropertyAnimator {
        val alphaTarget = if (appear) 1f else 0f
        val interpolator: Interpolator =
            if (appear) Interpolators.RECENT_TASK_DRAG_APPEAR_INTERPOLATOR else Interpolators.RECENT_TASK_DRAG_DISMISS_INTERPOLATOR
        return rv.getClearAllButton().animate().alpha(alphaTarget)
            .setDuration(210L)
            .setInterpolator(interpolator)
            .withStartAction { markClearBtnForDragAnimStarted() }
            .withEndAction { markClearBtnForDragAnimEnded() }
    }

    /**
     * Same 210 ms fade for the dock view. Returns null when the recents view has no dock. The
     * listener keeps isDockViewForDragAnimRunning in step, clearing it on cancel as well as on
     * end.
     */
    @JvmStatic
    fun createDockViewAnimationForTaskDrag(
        rv: OplusRecentsViewImpl<*, *>,
        appear: Boolean
    ): ViewPropertyAnimator? {
        LogUtils.i("RecentsViewAnimUtil", "createDockViewAnimationForTaskDrag appear = $appear")
        val alphaTarget = if (appear) 1F else 0F
        val interpolator: Interpolator =
            if (appear) Interpolators.RECENT_TASK_DRAG_APPEAR_INTERPOLATOR else Interpolators.RECENT_TASK_DRAG_DISMISS_INTERPOLATOR
        val dockView = rv.dockView ?: return null
        return dockView.animate().alpha(alphaTarget)
            .setDuration(210L)
            .setInterpolator(interpolator)
            .setListener(object : AnimatorListenerAdapter() {
                // On cancel, the 15 innermost callers are logged when debug logging is on.
                override fun onAnimationCancel(anim: Animator) {
                    super.onAnimationCancel(anim)
                    if (LogUtils.isLoggableDebug()) {
                        AnimLogPrinter.logWithCallers(
                            "createDockViewAnimationForTaskDrag cancel;",
                            Debug.getCallers(15),
                            "RecentsViewAnimUtil"
                        )
                    }
                    isDockViewForDragAnimRunning = false
                }

                override fun onAnimationEnd(anim: Animator) {
                    super.onAnimationEnd(anim)
                    LogUtils.i("RecentsViewAnimUtil", "createDockViewAnimationForTaskDrag end")
                    isDockViewForDragAnimRunning = false
                }

                override fun onAnimationStart(anim: Animator) {
                    super.onAnimationStart(anim)
                    LogUtils.i("RecentsViewAnimUtil", "createDockViewAnimationForTaskDrag start")
                    isDockViewForDragAnimRunning = true
                }
            })
    }

    /**
     * This function and its grid variant below only ask the recents view to recompute its curve
     * properties.
     */
    private fun updateCurvePropertiesOnDismiss(recentsView: OplusRecentsViewImpl<*, *>) {
        recentsView.updateCurveProperties()
    }

    /**
     * Clears the page-peek scale flag. If a next focused card exists and its header was hidden, it
     * fades the header in over 100 ms. Ten keyframes with nine zeros hold alpha at 0 until 8/9 of
     * the run, so the rise to 1 takes about the last 11 ms.
     */
    private fun updateNextFocusedTaskHeaderAnim(
        mNextFocusedTaskView: Ref.ObjectRef<View>,
        mNextTaskViewHeaderHide: Ref.BooleanRef,
        shouldNotifyCallbacks: Boolean
    ) {
        mtaskScaleProgerssStart = false
        if (mNextFocusedTaskView.element != null && mNextTaskViewHeaderHide.element) {
            val headerShowHideAnim =
                ObjectAnimator.ofFloat(
                    (mNextFocusedTaskView.element as OplusTaskViewImpl).headerView,
                    OplusTaskHeaderView.HEADER_ALPHA,
                    0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f
                )
                    .setDuration(100L)
            headerShowHideAnim.start()
        }
    }

    private fun updateCurvePropertiesOnDismissAsGrid(recentsView: OplusRecentsViewImpl<*, *>) {
        recentsView.updateCurveProperties()
    }

    /**
     * Animates adjacent task views to go down with the dragged task.
     */
    @JvmStatic
    fun createTaskGoingDownAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        tv: TaskView,
        duration: Long,
    ): PendingAnimation {
        // Any running pending animation gets a cancel dispatched first, so its listeners see the
        // cancel before this animation takes its place.
        rv.runningPendingAnimation()?.createPlaybackController()?.dispatchOnCancel()
        val pendingAnimation = PendingAnimation(duration)
        addAdjacentTaskGoingDownAnimations(rv, tv, duration, pendingAnimation)
        // The listener keeps isDraggingTaskToLaunchAnimRunning true from start until end or
        // cancel, and clears isPendingLaunchTask on both. Only a normal end detaches the pending
        // animation from the recents view.
        pendingAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                val taskId = tv.getTask()?.key?.id
                LogUtils.d("","RecentsViewAnimUtil","createTaskGoingDownAnimation: anim cancel, taskId="+taskId)
                isDraggingTaskToLaunchAnimRunning = false
                isPendingLaunchTask = false
            }

            override fun onAnimationEnd(animation: Animator) {
                val taskId = tv.getTask()?.key?.id
                LogUtils.d("","RecentsViewAnimUtil","createTaskGoingDownAnimation: anim end, taskId="+taskId + " addListener mPendingAnimation="+rv.mPendingAnimation)
                isDraggingTaskToLaunchAnimRunning = false
                isPendingLaunchTask = false
                rv.setPendingAnimation(null)
            }

            override fun onAnimationStart(animation: Animator) {
                val taskId = tv.getTask()?.key?.id
                LogUtils.d("","RecentsViewAnimUtil","createTaskGoingDownAnimation: anim start, taskId="+taskId)
                isDraggingTaskToLaunchAnimRunning = true
            }
        })
        // Registered on the recents view before it is returned.
        rv.setPendingAnimation(pendingAnimation)
        return pendingAnimation
    }

    /**
     * Pulls down the given task view, moving adjacent tasks along in the stack layout.
     */
    @JvmStatic
    fun createTaskPullDownAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        displacement: Float
    ): ValueAnimator {
        // Start and end are the same displacement, so the animated value stays constant. Each
        // update reapplies the card offset and the neighbour formation with the current layout.
        val anim = ValueAnimator.ofFloat(displacement, displacement)
        val secondarySnapshotDownTransProperty = taskView.secondarySnapshotDownTransProperty
        anim.interpolator = COUISpringInterpolator(0.1, 0.0)
        anim.addUpdateListener { valueAnimator ->
            val pullDownDisplacement: Float =
                valueAnimator.animatedValue as? Float ?: return@addUpdateListener
            val orientationHandler = rv.mOrientationHandler
            val isGoingUp: Boolean = orientationHandler.isGoingUp(pullDownDisplacement, Utilities.isRtl(rv.getResources()))
            val gridAdjustDisplacement: Float = orientationHandler.getPullDownAdjustDisplacement(pullDownDisplacement, rv.isRtl)
            // Frames are skipped once the card is no longer a child of the recents view.
            val currentIndex: Int = rv.indexOfChild(taskView)
            if (currentIndex == -1) {
                return@addUpdateListener
            }
            // The card's secondary offset follows the damping curve over half the recents view's
            // secondary dimension with a factor of 0.65.
            secondarySnapshotDownTransProperty.setValue(taskView, TaskStackLayoutAlgorithm.getDampingCurveResult(orientationHandler.getSecondaryValue(rv.getWidth() / 2.0f, rv.getHeight() / 2.0f), 0.65f, gridAdjustDisplacement))
            // Neighbours follow only when pulling down, not up, in the stack layout, with separate
            // portrait and landscape formations.
            if (!isGoingUp && CommonSettingsValueProxy.isStackLayout()) {
                if (orientationHandler == PagedOrientationHandler.PORTRAIT) {
                    StackRecentsViewAnimUtil.updateAdjacentPullDownFormation(taskView, currentIndex, rv, gridAdjustDisplacement)
                } else {
                    StackRecentsViewAnimUtil.updateLandscapeAdjacentPullDownFormation(taskView, currentIndex, rv, gridAdjustDisplacement)
                }
            }
        }
        return anim
    }

    /**
     * Reads the continuation helper's scroll target now, before any removal. In the stack layout
     * only, it also computes the page to snap to after the dismiss; otherwise that page stays 0.
     * Both are handed to the TaskRemovalRunnable with the dismiss state.
     */
    private fun createTaskRemovalRunnable(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        shouldRemoveTask: Boolean,
        draggedIndex: Int,
        taskCount: Int,
        isAppToRecentContinuationRunning: Boolean,
        anim: PendingAnimation
    ): SimpleTask {
        val appToRecentContinuationScrolledPage =
            AppSwipeToRecentContinuationHelper.continuationScrollTargetPage
        var appToRecentTargetScrollPage = 0
        if (CommonSettingsValueProxy.isStackLayout()) {
            appToRecentTargetScrollPage = StackRecentsViewAnimUtil.getPageToSnapToOnDismiss(
                recentsView,
                draggedIndex,
                taskCount,
                taskView,
                isAppToRecentContinuationRunning
            )
        }
        return TaskRemovalRunnable(
            recentsView,
            shouldRemoveTask,
            taskView,
            Ref.IntRef().apply { element = appToRecentTargetScrollPage },
            anim,
            draggedIndex,
            taskCount,
            appToRecentContinuationScrolledPage
        )
    }

    private fun invokeEndActionOnStateCallback(executeEndAction: () -> Unit, shouldNotifyCallbacks: Boolean) {
        executeEndAction()
    }

    /**
     * Runs the end action at once when the spring rect feature is off, when no swipe-up state
     * callback exists, or when either awaited state is already reached. Otherwise the action is
     * registered on both states and runs for whichever comes first.
     */
    private fun executeAppToOverViewEndAction(
        recentsView: OplusRecentsViewImpl<*, *>,
        executeEndAction: () -> Unit
    ) {
        if (appToOverviewEndActionExecuted.get()) {
            LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: already executed once")
            // 只记录日志，不阻止本次执行
        }
        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            appToOverviewEndActionExecuted.set(true)
            executeEndAction()
            return
        }
        // The swipe handler is read through a reference that may be empty; an absent handler
        // counts as having no state callback.
        val handler = recentsView.swipeUpHandler?.get() as OplusBaseSwipeUpHandler<*, *, *>?
        val stateCallback = handler?.stateCallback
        if (stateCallback == null || stateCallback.hasAnyState(
                AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN or AbsSwipeUpHandler.STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM
            )
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: executeEndAction immediately")
            }
            appToOverviewEndActionExecuted.set(true)
            executeEndAction()
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: waiting for STATE_SCREENSHOT_VIEW_SHOWN or STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM")
        }
        // The guard belongs to this call alone, so a later call gets a fresh one.
        val executeOnce = AtomicBoolean(false)
        // Shared by both states so the end action runs only for whichever state comes first.
        val runOnceAtStateCallback = Runnable {
            runEndActionOnce(executeOnce, executeEndAction)
        }
        stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_VIEW_SHOWN, runOnceAtStateCallback)
        stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM, runOnceAtStateCallback)
    }

    /**
     * compareAndSet lets only the first of the two state callbacks through. The second sees true
     * and does nothing.
     */
    private fun runEndActionOnce(executeOnce: AtomicBoolean, executeEndAction: () -> Unit) {
        if (executeOnce.compareAndSet(false, true)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RecentsViewAnimUtil", "executeAppToOverViewEndAction: executeEndAction after state triggered")
            }
            appToOverviewEndActionExecuted.set(true)
            executeEndAction()
        }
    }

    /**
     * A runnable that can be marked as delayed, i.e. deferred until the recents scroll has settled.
     */
    public abstract class SimpleTask : Runnable {
        /**
         * createAdjacentPageAnimForTaskLaunch posts a task flagged this way to the view instead of
         * running it inside the end callback. handleSuccessfulDismiss flags the removals it
         * defers.
         */
        public var isDelayTask: Boolean = false
    }

    /**
     * Collects the ids and package names of the kept tasks, including embedded ones. It then scans
     * every card of the recents view, plus the panorama layout's cards when the model has a
     * panorama flexible task. A card is returned when it is not locked or quick-start, its task
     * supports multiple instances, its package matches a kept one and its id is not kept. With
     * kept task 12 of package P, an unlocked multi-instance card with task 15 of P is returned.
     * Null or empty input gives an empty list.
     */
    private fun findMultiInstanceTasksNeedClean(
        rv: OplusRecentsViewImpl<*, *>,
        exceptedTasks: List<Task>?
    ): List<Task> {
        val multiInstanceNeedClean: MutableList<Task> = ArrayList()
        if (!exceptedTasks.isNullOrEmpty()) {
            val exceptedTaskIds: MutableSet<Int> = HashSet()
            val exceptedPkgName: MutableSet<String> = HashSet()
            for (t in exceptedTasks) {
                t.key?.let { exceptedTaskIds.add(it.id) }
                t.key?.packageName?.let { exceptedPkgName.add(it) }
                if (t.hasEmbedded) {
                    for (embeded in t.embeddedTaskList) {
                        embeded.key?.let { exceptedTaskIds.add(it.id) }
                        embeded.key?.packageName?.let { exceptedPkgName.add(it) }
                    }
                }
            }
            val visibles: MutableList<View> = ArrayList()
            visibles.addAll(rv.children)
            if (rv.mModel.hasPanoramaFlexibleTask()) {
                val parent: ViewParent? = rv.parent
                // The panorama layout is held by the recents view's parent container, not by the
                // recents view itself.
                val layout: OplusPanoramaLayout? = (parent as? RecentContainerView)?.mOplusPanoramaLayout
                if (layout != null) {
                    visibles.addAll(layout.children)
                }
            }
            for (i in 0 until visibles.size) {
                val view: View = visibles[i]
                val childTaskView: OplusTaskViewImpl? = view as? OplusTaskViewImpl
                if (childTaskView != null && !isLockedOrSupportQuickStartup(
                        childTaskView
                    ) && childTaskView.task != null
                ) {
                    val task: Task = childTaskView.task!!
                    if (isMultiInstanceNeedClean(task, exceptedPkgName, exceptedTaskIds)) {
                        multiInstanceNeedClean.add(childTaskView.task!!)
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "RecentsViewAnimUtil",
                    "findMultiInstanceTasksNeedClean, exceptedTasks=" +
                        exceptedTasks +
                        ", multiInstanceNeedClean=" +
                        multiInstanceNeedClean
                )
            }
        }
        return multiInstanceNeedClean
    }

    /**
     * Returns null under the recents optimisation feature or when recents is not portrait.
     * Otherwise it animates translationY for rotation 0, or translationX for any other rotation,
     * from an offset to 0. Rotation 1 (Surface.ROTATION_90) negates the offset. The light offset
     * is used at animation level 4 or when the config asks for the light recents animation.
     */
    @JvmStatic
    public fun getTranslationPropForClearAllPanel(
        rotation: Int,
        isRecentsViewPortrait: Boolean,
        config: StateAnimationConfig?
    ): PropertyValuesHolder? {
        LogFormatter2.format(
            "getTranslationPropForClearAllPanel, rotation = ",
            ", isRecentsViewPortrait = ",
            "RecentsViewAnimUtil",
            rotation,
            isRecentsViewPortrait
        )
        if (AppFeatureUtils.isSupportRecentOptimization()) {
            return null
        }
        if (!isRecentsViewPortrait) {
            return null
        }
        val shouldPlayLightAnim: Boolean = PlatformLevelUtils.isAnimationLevel(4) || RecentsLightAnimUtil.isLightRecentAnim(
            config
        )
        val translationProp: Property<View, Float> =
            if (rotation == 0) ViewGroup.TRANSLATION_Y else ViewGroup.TRANSLATION_X
        val offset: Float =
            RecentsLightAnimUtil.getOffsetForClearAllPanelView(shouldPlayLightAnim)
        return PropertyValuesHolder.ofFloat(
            translationProp,
            if (rotation == 1) -offset else offset,
            0.00f
        )
    }

    /**
     * Resets card visuals only when requested, when no go-home finish is awaited, and when no
     * stack-layout exit animation runs. During a recents animation it zeroes only each card's
     * primary dismiss translation instead of calling resetTaskVisuals. After that it drops the
     * pending animation, applies the success-only Z changes and clears
     * isHomeToRecentRunningWithTaskSwipe.
     */
    private fun handleResetForDismissEnd(
        rv: OplusRecentsViewImpl<*, *>,
        needResetTaskVisuals: Boolean,
        success: Boolean
    ) {
        // The flags are read once, so the log line and the checks below use the same values.
        val isRecentsAnimationRunning: Boolean = RecentsViewAnimUtil.isRecentsAnimationRunning
        val waitingGoHomeFinish: Boolean = RecentsViewAnimUtil.waitingGoHomeFinish
        val isExitStateAnimRunning: Boolean = RecentsViewAnimUtil.isExitStateAnimRunning
        AnimDebugLogger.log(
            LogMessageBuilder.build(
                "handleResetForDismissEnd isRecentsAnimationRunning = ",
                isRecentsAnimationRunning,
                ", needResetTaskVisuals = ",
                needResetTaskVisuals,
                ", waitingGoHomeFinish = "
            ),
            waitingGoHomeFinish,
            ", isExitStateAnimRunning = ",
            isExitStateAnimRunning,
            "RecentsViewAnimUtil"
        )
        if (needResetTaskVisuals && !waitingGoHomeFinish && !(isExitStateAnimRunning && CommonSettingsValueProxy.isStackLayout())) {
            if (isRecentsAnimationRunning) {
                for (view in rv.children.filterIsInstance<TaskView>()) {
                    view.getPrimaryDismissTranslationProperty().set(
                        view,
                        0.00f
                    )
                }
            } else {
                rv.resetTaskVisuals()
            }
        }
        rv.setPendingAnimation(null)
        applyPostDismissZResetAndActions(rv, success)
        isHomeToRecentRunningWithTaskSwipe = false
    }

    /**
     * Runs the removal now, unless a stack-layout continuation scroll is still moving in a
     * non-portrait orientation. In that case the removal is flagged as delayed and handed to
     * handleDismissEndForContinuationAnim. Returns whether the caller may reset task visuals now,
     * which is false while the removal is deferred.
     */
    private fun handleSuccessfulDismiss(
        rv: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        shouldRemoveTask: Boolean,
        draggedIndex: Int,
        taskCount: Int,
        isAppToRecentContinuationRunning: Boolean,
        anim: PendingAnimation
    ): Boolean {
        val removalRunnable: SimpleTask =
            createTaskRemovalRunnable(
                rv,
                taskView,
                shouldRemoveTask,
                draggedIndex,
                taskCount,
                isAppToRecentContinuationRunning,
                anim
            )
        var canExecuteImmediately: Boolean
        if (CommonSettingsValueProxy.isStackLayout() && isAppToRecentContinuationRunning && !rv.mScroller.isFinished && rv.mOrientationHandler != PagedOrientationHandler.PORTRAIT) {
            canExecuteImmediately = false
        } else {
            canExecuteImmediately = true
        }
        if (canExecuteImmediately) {
            removalRunnable.run()
        } else {
            removalRunnable.isDelayTask = true
            handleDismissEndForContinuationAnim(taskView, rv, removalRunnable, shouldRemoveTask)
        }
        return canExecuteImmediately
    }

    /**
     * Hides the card with stable alpha 0 and locks that alpha. It then copies the snapshot dismiss
     * translation onto the view's own dismiss translation, so the card stays where its snapshot
     * ended. The removal runnable and visual reset wait for a scroll change seen after the
     * scroller has finished.
     */
    private fun handleDismissEndForContinuationAnim(
        taskView: TaskView,
        rv: OplusRecentsViewImpl<*, *>,
        removalRunnable: Runnable,
        shouldRemoveTask: Boolean
    ) {
        taskView.setStableAlpha(0.00f)
        val tv: OplusTaskViewImpl? =
            taskView as? OplusTaskViewImpl
        if (tv != null) {
            tv.setLockStableAlpha(true)
        }
        taskView.setDismissTranslationX(
            TaskView.SNAPSHOT_DISMISS_TRANS_X.get(taskView)
        )
        taskView.setDismissTranslationY(
            TaskView.SNAPSHOT_DISMISS_TRANS_Y.get(taskView)
        )
        val view: OplusStackTaskView? =
            taskView as? OplusStackTaskView
        if (view != null) {
            view.mWaitingForRemovingOfContinuation = true
        }
        // Run the removal only once the continuation scroll has finished.
        val listener = object : ViewTreeObserver.OnScrollChangedListener {
            // Called on every scroll change. Only the first call that finds the scroller finished
            // does the work and removes this listener.
            override fun onScrollChanged() {
            if (rv.mScroller.isFinished) {
                rv.resetTaskVisuals()
                rv.removeOnScrollChangedListener(this)
                if (recentViewScrollChangeListener === this) {
                    recentViewScrollChangeListener = null
                }
                removalRunnable.run()
                LogUtils.i("RecentsViewAnimUtil", "TaskDismissAnimation, onEnd, scroll finished")
                (taskView as OplusTaskViewImpl).setLockStableAlpha(false)
                val stackView: OplusStackTaskView? =
                    taskView as? OplusStackTaskView
                if (stackView != null) {
                    stackView.mWaitingForRemovingOfContinuation = false
                }
            }
            }
        }
        // The listener is kept in a shared field as the latest deferred listener. The callback
        // removes itself directly, so a second deferred dismiss does not affect the first.
        recentViewScrollChangeListener = listener
        rv.addOnScrollChangedListener(listener)
        // The task itself is removed right away when asked; only the removal runnable waits for
        // the scroll.
        if (shouldRemoveTask) {
            rv.removeTask(taskView)
        }
        LogUtils.i("RecentsViewAnimUtil", "TaskDismissAnimation, onEnd, is continuation running and scrolling")
    }

    /**
     * Replays the lightning hint on the current page, then resets the dock icons and snapshot
     * transforms. Returns true, so the caller resets task visuals.
     */
    private fun handleUnsuccessfulDismiss(rv: OplusRecentsViewImpl<*, *>): Boolean {
        showLightningAnimation(rv)
        val dockView: DockView<*>? = rv.dockView
        if (dockView != null) {
            dockView.resetTaskIconsVisuals()
        }
        rv.resetSnapshotTransforms()
        return true
    }

    /**
     * True when any bit of flags is set in the running mask. Passing 3 asks whether either kind is
     * running.
     */
    @JvmStatic
    public fun hasRecentsOrRemoteAnimationRunningFlags(flags: Int): Boolean {
        return (flags and
                RecentsViewAnimUtil.recentsOrRemoteAnimationRunningFlags) != 0
    }

    /**
     * Compares against the short flattened name of the add-item drag-and-drop activity; null gives
     * false.
     */
    private fun isAddItemActivityTop(componentName: String?): Boolean {
        return ("com.android.launcher/com.android.launcher3.dragndrop.AddItemActivity" == componentName)
    }

    /**
     * True in OVERVIEW, or during a transition whose target is OVERVIEW. A null config during a
     * transition counts as not entering.
     */
    private fun isLauncherInOrEnteringOverview(launcher: Launcher): Boolean {
        val stateManager = launcher.stateManager
        val state: LauncherState = stateManager.state
        val targetState = stateManager.mConfig?.targetState
        return state == LauncherState.OVERVIEW ||
            (stateManager.isInTransition && targetState == LauncherState.OVERVIEW)
    }

    private fun isMultiInstanceNeedClean(
        task: Task,
        exceptedTaskPkgSet: Set<String>,
        exceptedTaskIdSet: Set<Int>
    ): Boolean {
        // Example: kept package P and kept id 12. A multi-instance task 15 of P matches, task 12
        // itself does not, and a task of another package does not.
        return SplitScreenUtils.supportMultiInstance(task) && task.packageName != null && task.key != null &&
            exceptedTaskPkgSet.contains(task.packageName) && !exceptedTaskIdSet.contains(task.key.id)
    }

    /**
     * In the stack layout with a launch card, this delegates to the stack helper. Otherwise every
     * other card stops waiting for removal and, unless a drag from the launcher runs, is told its
     * list is hidden. The loop includes index taskViewCount; getChildAt returns null past the last
     * child, and the null check skips it.
     */
    private fun onAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>,
        needLaunchView: OplusTaskViewImpl?,
        taskViewCount: Int
    ) {
        if (rv.isStack() && needLaunchView != null) {
            StackRecentsViewAnimUtil.onAllTasksDismissAnimEnd(
                rv,
                needLaunchView,
                taskViewCount
            )
            return
        }
        var i: Int = 0
        while (i <= taskViewCount) {
            val childTaskView: OplusTaskViewImpl? =
                rv.getChildAt(i) as? OplusTaskViewImpl
            if ((childTaskView != null) && childTaskView != needLaunchView) {
                LogUtils.d(
                    "",
                    "RecentsViewAnimUtil",
                    "onAllTasksDismissAnimEnd, task= " + childTaskView.task
                )
                val view: OplusStackTaskView? = childTaskView as? OplusStackTaskView
                if (view != null) {
                    view.mWaitingForRemoving = false
                }
                if (!RecentsViewAnimUtil.isInDraggingAnimFromLauncher) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            "RecentsViewAnimUtil",
                            "do not change card visibility while is dragging to overView from home"
                        )
                    }
                    childTaskView.onTaskListVisibilityChanged(false)
                }
            }
            i++
        }
    }

    /**
     * Panorama counterpart of handleAllTasksDismissEnd. It takes the kept launch card through a
     * reference holder and records the cleanup for the whole kept task list instead of one task.
     * allTaskDismissRunning is cleared on both paths, and a failure only drops the animation and
     * the clean-task record.
     */
    private fun onPanoramaAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>,
        thisRun: OplusRecentsViewImpl<*, *>,
        exceptedTasks: List<Task>,
        exceptedViews: HashSet<View>,
        needLaunchView: Ref.ObjectRef<OplusTaskViewImpl?>,
        multiInstanceNeedClean: List<Task>,
        success: Boolean
    ) {
        val mPendingAnimation: PendingAnimation? = rv.mPendingAnimation
        LogUtils.d(
            "",
            "RecentsViewAnimUtil",
            "addDismissedTaskAnimations, onEnd, success=" +
                success +
                " addEndListener mPendingAnimation=" +
                mPendingAnimation
        )
        allTaskDismissRunning = false
        if (!success) {
            thisRun.setPendingAnimation(null)
            OplusSpecialListHelper.getInstance().clearCleanTaskRecord()
            return
        }
        OplusSpecialListHelper.getInstance().onCleanAllTasks(exceptedTasks)
        @Suppress("UNCHECKED_CAST")
        thisRun.onClearAllAnimationFinished(
            exceptedViews as Set<OplusTaskViewImpl?>,
            exceptedTasks,
            needLaunchView.element
        )
        thisRun.onClearMultiInstanceTasks(multiInstanceNeedClean)
        onAllTasksDismissAnimEnd(
            rv,
            needLaunchView.element,
            thisRun.getTaskViewCount()
        )
        thisRun.setPendingAnimation(null)
    }

    /**
     * Releases the swipe-to-recent refresh-rate request by calling the request function with
     * false.
     */
    internal fun requestRateTimeOut() {
        LogUtils.d("RecentsViewAnimUtil", "requestRateForSwipeToRecent timeout")
        requestRateForSwipeToRecent(false)
    }

    /**
     * Sets or clears the given bits, then recomputes isRemoteRecentsAnimationRunning as either bit
     * being set. Its setter notifies the swipe action even when the value is unchanged. For
     * example, mask 2 with bit 2 cleared becomes 0 and gives false, and setting bit 1 then gives
     * mask 1 and true.
     */
    @JvmStatic
    fun updateRecentsOrRemoteAnimationRunningFlags(flags: Int, enabled: Boolean) {
        if (enabled) {
            recentsOrRemoteAnimationRunningFlags = recentsOrRemoteAnimationRunningFlags or flags
        } else {
            recentsOrRemoteAnimationRunningFlags = recentsOrRemoteAnimationRunningFlags and flags.inv()
        }
        isRemoteRecentsAnimationRunning = hasRecentsOrRemoteAnimationRunningFlags(3)
    }

    /**
     * Enabling installs a key listener on the input consumer. The listener consumes volume up,
     * down and mute and forwards them to the media session service on a background thread.
     * Disabling removes the listener. The controller is told last, after logging.
     */
    @JvmStatic
    fun setInputConsumerEnabled(
        controller: RecentsAnimationControllerCompat,
        enabled: Boolean,
        reason: String
    ) {
        LogUtils.d("RecentsViewAnimUtil", "setInputConsumerEnabled: enabled: $enabled, reason: $reason")
        if (enabled) {
            OplusBaseTouchInteractionService.instance?.mInputConsumer?.setKeyEventListener { event ->
                if (event is KeyEvent && (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                        event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                        event.keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
                ) {
                    // On a phone that is not unfolded and not in portrait, volume keys are left
                    // unconsumed.
                    if (!ScreenUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()
                        && !ScreenUtils.isDeviceInPortrait()
                    ) {
                        return@setKeyEventListener false
                    }
                    // Hand volume keys to the media session service off the input thread
                    OplusExecutors.BACKGROUND_EXECUTOR.execute {
                        val mediaSessionManager = LauncherApplication.getAppContext()
                            .getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
                        mediaSessionManager?.dispatchVolumeKeyEventAsSystemService(
                            event as KeyEvent, AudioManager.USE_DEFAULT_STREAM_TYPE)
                    }
                    return@setKeyEventListener true
                }
                false
            }
        } else {
            OplusBaseTouchInteractionService.instance?.mInputConsumer?.setKeyEventListener(null)
        }
        // Null when no touch service or input consumer exists; only a true value is logged when
        // debug logging is off.
        val createFailed = OplusBaseTouchInteractionService.instance?.mInputConsumer?.isCreateInputConsumerFailed
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "setInputConsumerEnabled: call trace: ${Debug.getCallers(15)}, createFailed=$createFailed"
            )
        } else if (enabled && createFailed == true) {
            LogUtils.d("RecentsViewAnimUtil", "setInputConsumerEnabled: inputConsumer createFailed=$createFailed")
        }
        controller.setInputConsumerEnabled(enabled)
    }

    /**
     * Snaps now when page scrolls exist. Otherwise it defers the snap until they are initialized,
     * but only when the launcher is in overview, the activity is not a launcher, or a recents
     * animation runs. The != false test makes a non-launcher activity count as in overview.
     */
    private fun snapToPageWhenLayoutReady(oplusRecentsView: OplusRecentsViewImpl<*, *>, pageToSnapTo: Int) {
        if (oplusRecentsView.pageScrollsInitialized()) {
            oplusRecentsView.snapToPageImmediately(pageToSnapTo)
        } else if (((oplusRecentsView.activity as? Launcher)?.isInState(LauncherState.OVERVIEW) != false)
            || isRecentsAnimationRunning
        ) {
            oplusRecentsView.runOnPageScrollsInitialized {
                oplusRecentsView.snapToPageImmediately(pageToSnapTo)
            }
        } else {
            LogUtils.i("RecentsViewAnimUtil", "snapToPageWhenLayoutReady skip: launcher not in OVERVIEW, pageToSnapTo=$pageToSnapTo")
        }
    }

    /**
     * Picks the page: the given page in the stack layout, otherwise getPageToSnapTo. It snaps
     * unless a window animation plays a passive dismiss, or the continuation scroll already
     * targets that page before and after the change. snapImmediatelyByTaskDismiss is true only
     * around the snap. The page is returned even when no snap took place.
     */
    internal fun snapToTargetPageAfterDismiss(
        oplusRecentsView: OplusRecentsViewImpl<*, *>,
        anim: PendingAnimation,
        currentPageToSnapTo: Int,
        draggedIndex: Int,
        taskCount: Int,
        targetPageBeforeAmend: Int
    ): Int {
        val isStackLayout = CommonSettingsValueProxy.isStackLayout()
        val pageToSnapTo = if (isStackLayout) currentPageToSnapTo else getPageToSnapTo(oplusRecentsView, draggedIndex, taskCount)
        val isContinuationScrollAnimRunning = AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()
        val continuationScrollTargetPage = AppSwipeToRecentContinuationHelper.getContinuationScrollTargetPage()
        oplusRecentsView.snapImmediatelyByTaskDismiss = true
        // A dismiss counts as passive when its animation is one of the recents view's running task
        // dismiss animations.
        val isPassiveDismiss = oplusRecentsView.runningTaskDismissAnimation.contains(anim)
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            snapToPageWhenLayoutReady(oplusRecentsView, pageToSnapTo)
        } else if (isStackLayout && oplusRecentsView.isAutoFocusToNextPageInOverviewAnimatorStarted && oplusRecentsView.isWindowAnimationRunning && !isPassiveDismiss) {
            snapToPageWhenLayoutReady(oplusRecentsView, pageToSnapTo)
        } else if (oplusRecentsView.isWindowAnimationRunning && isPassiveDismiss) {
            LogUtils.i("RecentsViewAnimUtil", "createTaskRemovalRunnable; isWindowAnimationRunning && isPassiveDismiss")
        } else if (isContinuationScrollAnimRunning && targetPageBeforeAmend == continuationScrollTargetPage && pageToSnapTo == continuationScrollTargetPage) {
            LogUtils.i("RecentsViewAnimUtil", "createTaskRemovalRunnable; isContinuationScrollAnimRunning:$isContinuationScrollAnimRunning; pageToSnapTo:$pageToSnapTo; targetPageBeforeAmend:$targetPageBeforeAmend; targetPageAfterAmend:$continuationScrollTargetPage")
        } else {
            snapToPageWhenLayoutReady(oplusRecentsView, pageToSnapTo)
        }
        // Under the interrupt spring feature during a recents animation, the chosen page is kept
        // as the next page for an interrupted animation.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim() && isRecentsAnimationRunning) {
            oplusRecentsView.mInterruptAnimNextPage = pageToSnapTo
        }
        oplusRecentsView.snapImmediatelyByTaskDismiss = false
        return pageToSnapTo
    }

    /**
     * Asks the recents view to finish the recents animation, whose end callback only logs, and
     * starts home at once without waiting for that callback.
     */
    internal fun startHomeAfterFinishingRecentsAnimationIfNeeded(oplusRecentsView: OplusRecentsViewImpl<*, *>) {
        oplusRecentsView.finishRecentsAnimationAndRunOnceOnEnd {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("RecentsViewAnimUtil", "startHomeAfterFinishingRecentsAnimationIfNeeded")
            }
        }
        oplusRecentsView.startHome()
    }

    fun addDismissedTaskAnimationsAsGrid(
        recentsView: OplusRecentsViewImpl<*, *>,
        taskView: View,
        duaration: Long,
        anim: PendingAnimation
    ) {
        // Fades the card with ACCEL_2. It then slides along the secondary axis by its dismiss
        // offset times the direction factor, using damping and stiffness read from resources.
        anim.setFloat(taskView, LauncherAnimUtils.VIEW_ALPHA, 0f, Interpolators.ACCEL_2)
        val localResourceProvider = DynamicResource.provider(recentsView.activity)
        val motionSpring = SpringProperty(2).setDampingRatio(
            localResourceProvider.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
        ).setStiffness(
            localResourceProvider.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness)
        )
        val pagedOrientationHandler = recentsView.pagedOrientationHandler
        val property = pagedOrientationHandler.secondaryViewTranslate
        val taskViewOffset: Float = (pagedOrientationHandler.getDismissTaskOffset(taskView) * pagedOrientationHandler.secondaryTranslationDirectionFactor).toFloat()
        anim.add(
            ObjectAnimator.ofFloat(taskView, property, taskViewOffset)
                .apply {
                    setDuration(duaration)
                    if (taskView is TaskView) {
                        addListener(DismissedTaskAnimationListener(taskView, taskView, taskView))
                    }
                },
            Interpolators.LINEAR,
            motionSpring
        )
    }

    /**
     * Wraps the dismiss state in a TaskDismissEndListener and registers it as an end listener of
     * anim.
     */
    fun addTaskDismissEndListener(
        anim: PendingAnimation,
        taskView: TaskView,
        rv: OplusRecentsViewImpl<*, *>,
        shouldRemoveTask: Boolean,
        draggedIndex: Int,
        taskCount: Int,
        isAppToRecentContinuationRunning: Boolean
    ) {
        TaskDismissEndListener(
            anim,
            taskView,
            rv,
            shouldRemoveTask,
            draggedIndex,
            taskCount,
            isAppToRecentContinuationRunning
        ).also { anim.addEndListener(it) }
    }

    fun addTaskDismissListener(anim: PendingAnimation) {
        anim.addListener(TaskDismissListener())
    }

    fun cancelLightningAnimation(rv: OplusRecentsViewImpl<*, *>) {
        // Uses the recorded lightning page, or the current page when nothing is recorded.
        val taskViewAt = rv.getTaskViewAt(currentLightingAnimTaskIndex
            .takeIf { it != -1 } ?: rv.currentPage)
        (taskViewAt as? OplusTaskViewImpl)?.cancelLightningAnimation()
            .also { LogUtils.v("", "RecentsViewAnimUtil", "cancelLightningAnimation == $it") }
    }

    /**
     * Retunes a playback controller to spring motion. The player's interpolator is built from
     * 2π/√stiffness and 1 − damping; with stiffness 400 and damping 0.8 that is about 0.314 and
     * 0.2. The target interpolator becomes linear, and the duration comes from computeParams.
     */
    fun changeInterceptorAndDuration(
        activity: Context,
        recentView: RecentsView<*, *>,
        velocity: Float,
        stiffness: Float,
        damping: Float,
        controller: AnimatorPlaybackController,
        targetDisplacement: Float
    ) {
        controller.animationPlayer.interpolator = COUISpringInterpolator(
            2 * PI / sqrt(stiffness),
            (1 - damping).toDouble()
        )
        controller.target.interpolator = Interpolators.LINEAR
        // Velocity and threshold are scaled into progress units per unit of displacement. With a
        // displacement of 500, the visible-change threshold is 0.002 of progress.
        var duration = computeParams(
            activity,
            stiffness,
            damping,
            controller.progressFraction,
            0.0f,
            velocity * recentView.pagedOrientationHandler.secondaryTranslationDirectionFactor / abs(targetDisplacement),
            1 / abs(targetDisplacement)
        ).toLong()
        // Never shorten the player's existing duration
        if (duration <= controller.animationPlayer.duration) {
            duration = controller.animationPlayer.duration
        }
        controller.animationPlayer.duration = duration
    }

    fun checkLaunchTaskLongestTimeGap(): Boolean {
        // Refuses a launch within 1000 ms of lastLaunchTaskTime.
        if (SystemClock.uptimeMillis() - lastLaunchTaskTime < 1000L) {
            LogUtils.d("RecentsViewAnimUtil", "skip launch task view cause LAUNCH_TASK_LONGEST_TIME_GAP")
            return false
        }
        return true
    }

    fun checkLaunchTaskViewTimeGap(gap: Long = LAUNCH_TASKVIEW_TIME_GAP): Boolean {
        // With the last launch at 10000 ms, now 10100 ms and a gap of 150, 100 is under 150, so
        // the launch is refused.
        if (SystemClock.uptimeMillis() - lastLaunchTaskTime < gap) {
            LogUtils.d("RecentsViewAnimUtil", "time elapsed since last card was too short")
            return false
        }
        return true
    }

    fun checkTimeGapFromLastNewTask(touchRotationChanged: Boolean): Boolean {
        // Applies only on tablets after the touch rotation changed, and then requires 500 ms since
        // lastStartNewTaskTime.
        if (touchRotationChanged && AppFeatureUtils.isTablet()) {
            val valid = SystemClock.uptimeMillis() - lastStartNewTaskTime >= 500
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("RecentsViewAnimUtil", "checkTimeGapFromLastNewTask $valid")
            }
            return valid
        }
        return true
    }

    // calculate time_ms
    fun computeParams(
        context: Context,
        stiffness: Float,
        damPingRatio: Float,
        startValue: Float,
        endValue: Float,
        velocity: Float,
        minVisibleChange: Float
    ): Float {
        // Models an underdamped spring, damping between 0 and 1, with natural frequency
        // √stiffness, x(t) = e^(−γt/2)(x0·cos ωt + B·sin ωt). It returns the time in ms after
        // which both position and speed stay under the visible threshold. The speed threshold is
        // the position threshold per frame, converted to per second.
        val frameMs = RefreshRateTracker.getSingleFrameMs(context).toDouble()
        val naturalFreq = Math.sqrt(stiffness.toDouble())
        // 0 < dampingRatio < 1
        val dampedFreq = Math.sqrt((1 - damPingRatio * damPingRatio).toDouble()) * naturalFreq
        val gamma = (2 * damPingRatio) * naturalFreq
        // C1
        val delta_x0 = (startValue - endValue).toDouble()
        val v0 = gamma * delta_x0
        // C2
        val B = velocity / dampedFreq + v0 / (2 * dampedFreq)
        val velocityCos = v0 / 2 - B * dampedFreq
        val Configure = gamma * B / 2 + delta_x0 * dampedFreq
        // With minVisibleChange 0.002, the threshold is 0.0013. At 16.67 ms per frame, the speed
        // threshold is about 0.078 per second.
        val threshold = (0.65f * minVisibleChange).toDouble()
        val thresholdPerSecond = 1000.0 * threshold / frameMs
        // Starts at the first zero crossing, atan2(−x0, B)/ω, which may be negative. Negative
        // times are stepped forward before any check.
        var legalEndTime = Math.atan2(-delta_x0, B) / dampedFreq
        val negGamma = -gamma
        Math.pow(Math.E, negGamma * legalEndTime / 2)
        val cycleTime = Math.PI / dampedFreq
        // Step by half periods until the speed is below the threshold, then bisect towards the settle time
        while (true) {
            if (!(legalEndTime < 0.0)) {
                val decay = Math.pow(Math.E, negGamma * legalEndTime / 2)
                val dampedFreqT = legalEndTime * dampedFreq
                val speedCosPart = Math.cos(dampedFreqT) * velocityCos
                if (!(Math.abs((Math.sin(dampedFreqT) * Configure + speedCosPart) * decay) >= thresholdPerSecond)) {
                    // Bisects between half a step earlier and the found time until the window is
                    // shorter than half a frame. A midpoint with visible position or speed moves
                    // the lower bound up; otherwise the end moves down.
                    var illegalStartTime = Math.max(0.0, legalEndTime - cycleTime / 2)
                    val halfFrameSeconds = frameMs / 2000.0
                    while (!(legalEndTime - illegalStartTime < halfFrameSeconds)) {
                        val curMiddle = (illegalStartTime + legalEndTime) / 2
                        val middleDecay = Math.pow(Math.E, negGamma * curMiddle / 2)
                        val middlePhase = curMiddle * dampedFreq
                        val speed = Math.sin(middlePhase) * Configure + Math.cos(middlePhase) * velocityCos
                        val position = Math.sin(middlePhase) * B + Math.cos(middlePhase) * delta_x0
                        if (Math.abs(position * middleDecay) >= threshold ||
                            !(Math.abs(middleDecay * speed) < thresholdPerSecond)
                        ) {
                            illegalStartTime = curMiddle
                        } else {
                            legalEndTime = curMiddle
                        }
                    }
                    // Converts seconds to milliseconds.
                    return legalEndTime.toFloat() * 1000f
                }
            }
            legalEndTime += cycleTime
        }
    }

    fun createAppToOverview(
        rv: OplusRecentsViewImpl<*, *>,
        pa: PendingAnimation,
        bai: BaseActivityInterface<out BaseState<*>, out StatefulActivity<*>>
    ) {
        // Adds three linear animators spanning the pending animation's duration: scale from the
        // full-screen scale to 1, full-screen progress from 1 to 0, and overview translation-Y
        // progress from 0 to 1. It then sets the dragging height of the translation-Y property and
        // arranges the end action.
        val scaleForFullScreen = rv.getMaxScaleForFullScreen()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "RecentsViewAnimUtil#createAppToOverview scaleForFullScreen: $scaleForFullScreen"
            )
        }

        val scaleAnimParam = OplusValueAnimator.AnimParam(scaleForFullScreen, 1f, ScaleAnimParam(rv))
        scaleAnimParam.duration = pa.getDuration()
        scaleAnimParam.interpolator = Interpolators.LINEAR
        val scaleInAnim = OplusValueAnimator.generateAnim("recent_scale_in_swipe_to_recent", scaleAnimParam)
        adjustTaskWindowOnForceStopWindowAnim(rv, scaleInAnim)
        pa.add(scaleInAnim)

        val fullScreenAnimParam = OplusValueAnimator.AnimParam(1.0f, 0f, FullScreenAnimParam(rv))
        fullScreenAnimParam.duration = pa.getDuration()
        fullScreenAnimParam.interpolator = Interpolators.LINEAR
        val detailsProgressAnim =
            OplusValueAnimator.generateAnim("recent_full_screen_in_swipe_to_recent", fullScreenAnimParam)

        pa.add(detailsProgressAnim)

        val transYAnimParam = OplusValueAnimator.AnimParam(0f, 1.0f, TransYAnimParam(rv))
        transYAnimParam.duration = pa.getDuration()
        transYAnimParam.interpolator = Interpolators.LINEAR
        val transYInOverviewAnim =
            OplusValueAnimator.generateAnim("recent_trans_y_in_swipe_to_recent", transYAnimParam)
        pa.add(
            transYInOverviewAnim
        )

        val deviceProfile = rv.getDeviceProfile()
        // width takes heightPx in landscape and widthPx otherwise; min takes the other dimension.
        val width = deviceProfile.config().let {
            if (it.isLandscape) {
                it.heightPx
            } else {
                it.widthPx
            }
        }

        val pagedViewOrientedState = rv.getPagedViewOrientedState()
        val orientedState = pagedViewOrientedState.getOrientationHandler()
        val min = deviceProfile.config().let {
            if (it.isLandscape) {
                it.widthPx
            } else {
                it.heightPx
            }
        }

        // On tablets the height is width minus the window translation offset; elsewhere it is the
        // negative width.
        val heightWithWindowTranslataionY =
            if (AppFeatureUtils.isTablet()) width - rv.getWindowTranslationYOffset() else -width
        rv.getTransYProperty().apply {
            this.recalculateBaseCoefficient()
            this.draggingHeight =
                orientedState.getPrimaryValue(min, heightWithWindowTranslataionY)
        }
        // execute the end runnable after animation
        val isShowGridCornerRadius = CommonSettingsValueProxy.isStackLayout()
        val executeEndAction =
            ExecuteEndAction(bai, rv, rv as RecentsViewProxy, isShowGridCornerRadius)
        // The executed flag is reset before either path can run the action. Without the interrupt
        // spring feature, the action waits for the pending animation's end.
        resetAppToOverviewEndActionExecuted()
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            pa.addEndListener { executeEndAction() }
        } else {
            executeAppToOverViewEndAction(rv, executeEndAction)
        }
    }

    fun createTaskDismissAnimationAsGrid(
        rv: OplusRecentsViewImpl<*, *>,
        dismissedTaskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long,
        dismissingForSplitSelection: Boolean
    ) : PendingAnimation{
        // Any pending animation is cancelled and then ended, so its end listeners run before this
        // one replaces it.
        if (rv.mPendingAnimation != null) {
            rv.mPendingAnimation?.apply {
                this.createPlaybackController().dispatchOnCancel().dispatchOnEnd()
            }
        }
        val anim = PendingAnimation(duration)
        val pageCount = rv.pageCount
        // With no pages, an empty animation is returned without being registered on the view.
        if (pageCount == 0) {
            return anim
        }
        val taskCount = rv.getTaskViewCount()
        val draggedTaskView = rv.indexOfChild(dismissedTaskView)
        val dismissedTaskId = dismissedTaskView.getTaskViewId()
        var pagePeekView: TaskView? = null
        var headerAlphaAnimated = false
        // A card's slot along the primary axis is its layout width plus the page spacing.
        val dismissedTranslationPrimary =
            (dismissedTaskView.getLayoutParams().width + rv.mPageSpacing).toFloat()
        var pagePeekTranslationPrimary = 0f
        var preferTopRow = false
        var forceEnableLastGridPageScale = false
        val dismissFromFocus = dismissedTaskId == rv.mFocusedTaskViewId
        // only calculate pagePeek when dismissed fromFocus.
        if (dismissFromFocus && !rv.isSplitSelectionActive()) {
            // The top row is preferred when it holds at least half of the remaining tasks: with 7
            // tasks and 3 on top, 3 ≥ 3 selects the top row.
            preferTopRow = rv.mTopRowIdSet.size() > 0 &&
                    rv.mTopRowIdSet.size() >= (taskCount - 1) / 2f
            // Pick relevant pagePeek View scrolled on top row when first is dismissed and vice-versa
            for (i in 0 until taskCount) {
                val taskView = rv.requireTaskViewAt(i)
                if (taskView !== dismissedTaskView) {
                    val onTopRow = rv.mTopRowIdSet.contains(taskView.getTaskViewId())
                    if ((preferTopRow && onTopRow) || (!preferTopRow && !onTopRow)) {
                        pagePeekView = taskView
                        break
                    }
                }
            }
            pagePeekTranslationPrimary = pagePeekView?.let {
                (it.getLayoutParams().width + rv.mPageSpacing).toFloat()
            } ?: 0f
        }

        // True in landscape while split selection is active.
        val noSplitRotateNeeded = (rv.mActivity.getDeviceProfile().config().isLandscape
                && rv.isSplitSelectionActive())

        val splitPlaceholderFirstInGrid = rv.isSplitPlaceholderFirstInGrid()
        val splitPlaceholderLastInGrid = rv.isSplitPlaceholderLastInGrid()
        val lastGridTaskView = rv.getLastGridTaskView()

        val currentPage = rv.currentPage
        val currentPageScroll: Int = rv.getScrollForPage(currentPage)
        val lastPageScroll =
            rv.getScrollForPage(rv.indexOfChild(lastGridTaskView))
        // True when the current page scroll equals the scroll of the last grid card's page.
        val swipeToLastGridPage = currentPageScroll == lastPageScroll

        // The grid closes the gap only when the last grid card is visible. The shift is the
        // dismissed slot when the dismissed card's row is the longer one, or the peek slot when
        // the preferred row is the longer one.
        if (lastGridTaskView != null && lastGridTaskView.isVisibleToUser()) {
            // A row counts as longer by comparison with the other row minus the dismissed card:
            // with 7 tasks and 4 on top, the bottom has 2, so the top is longer.
            val hasMultipleTopRows = rv.mTopRowIdSet.size() > (taskCount - rv.mTopRowIdSet.size() - 1)
            val hasMultipleBottomRows =
                (taskCount - rv.mTopRowIdSet.size() - 1) > rv.mTopRowIdSet.size()
            val containsPendingTask = rv.mTopRowIdSet.contains(dismissedTaskId)

            var translation = 0f
            if ((hasMultipleTopRows && containsPendingTask)
                || (hasMultipleBottomRows && !containsPendingTask && !dismissFromFocus)
            ) {
                translation += dismissedTranslationPrimary
            } else if ((hasMultipleTopRows && preferTopRow)
                || (hasMultipleBottomRows && !preferTopRow)
            ) {
                translation += pagePeekTranslationPrimary
            }
            // With more than two tasks, the shift is negated in RTL. With two tasks, it becomes
            // the scroll difference to the focused card.
            if (translation > 0) {
                if (taskCount > 2) {
                    translation = if (rv.mIsRtl) -translation else translation
                } else {
                    translation = rv.getSnapToFocusedTaskScrollDiff()
                }
            } else {
                translation = 0f
            }

            // Stored for the end listener: landscape split selection while on the last grid page.
            forceEnableLastGridPageScale = (noSplitRotateNeeded && swipeToLastGridPage)
            if (translation != 0f) {
                // All cards shift only with two tasks or when the focused card is off screen.
                val isShortcut = taskCount == 2 ||
                        rv.getFocusedTaskView().let { it != null && !it.isVisibleToUser() }
                if (isShortcut) {
                    // Staggered shift of all tasks towards the end of the grid
                    var clearAllAnimation =
                        Utilities.boundToRange(
                            (taskCount - 1) * 0.025f + 0.75f,
                            0.75f,
                            1f
                        )
                    // Each card starts its shift 0.025 of progress earlier than the one before,
                    // bounded to 0.75–1. With 5 tasks, the starts are 0.85, 0.825, 0.8 and so on.
                    for (i in 0 until taskCount) {
                        val taskView = rv.requireTaskViewAt(i)
                        anim.setFloat(
                            taskView,
                            TaskView.GRID_END_TRANSLATION_X,
                            translation,
                            Interpolators.clampToProgress(
                                Interpolators.LINEAR, clearAllAnimation, 1f
                            )
                        )
                        clearAllAnimation = Utilities.boundToRange(
                            clearAllAnimation - 0.025f, 0.75f, 1f
                        )
                    }
                }
            }
        }

        // Walks every page. The dismissed card gets the dismiss or split animation, and non-task
        // children are skipped.
        for (i in 0 until pageCount) {
            val child = rv.getChildAt(i)

            if (child === dismissedTaskView) {
                if (animateTaskView) {
                    if (dismissingForSplitSelection) {
                        rv.createInitialSplitSelectAnimation(anim)
                    } else {
                        addDismissedTaskAnimationsAsGrid(
                            rv, dismissedTaskView, duration, anim
                        )
                    }
                }
                continue
            }

            if (child !is TaskView) {
                continue
            }

            // After a focused dismiss, only cards in the peek card's row move. Otherwise only
            // cards at or after the dragged index in the dismissed card's row move.
            if (dismissFromFocus) {
                // only animate taskviews in pagePeek View row
                val peekView = pagePeekView
                if (peekView != null && !rv.isSameGridRow(child, peekView)) {
                    continue
                }
            } else if (i < draggedTaskView || !rv.isSameGridRow(
                    child,
                    dismissedTaskView
                )
            ) {
                // Animate dragged task & subsequent tasks in same row
                continue
            }

            // The peek card flags the scale progress, hides its header, scales from grid size to
            // the focused task width, and slides by one dismissed slot along the primary axis and
            // up along the secondary axis.
            if (child === pagePeekView) {
                // The pagePeek view moves into the dismissed task's place and scales to the focused size
                val scaleAmount = rv.mTaskWidth /
                        rv.mLastComputedGridTaskSize.width().toFloat()

                mtaskScaleProgerssStart = true
                val taskViewImpl = child as OplusTaskViewImpl
                val headerView = taskViewImpl.getHeaderView()
                // Keyframes of 1 followed by nine zeros drop the header to 0 within the first
                // ninth of 100 ms. The end listener below restores it.
                ObjectAnimator.ofFloat(
                    headerView, OplusTaskHeaderView.HEADER_ALPHA,
                    1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
                ).setDuration(100L).start()
                headerAlphaAnimated = true
                anim.setFloat(
                    child, TaskView.SNAPSHOT_SCALE,
                    scaleAmount,
                    Interpolators.clampToProgress(
                        Interpolators.LINEAR, 0f, 1f
                    )
                )

                // Animate the pagePeek view in the direction it's going.
                // Calculate coordinates and account for RTL.
                anim.setFloat(
                    child,
                    taskViewImpl.getPrimaryDismissTranslationProperty(),
                    if (rv.mIsRtl) dismissedTranslationPrimary else -dismissedTranslationPrimary,
                    Interpolators.clampToProgress(
                        Interpolators.LINEAR, 0f, 1f
                    )
                )
                // Moves up by the grid's vertical difference, and further by the row height
                // difference when the bottom row is preferred.
                var translationSecondary = -rv.mTaskGridVerticalDiff
                if (!preferTopRow) {
                    translationSecondary -= rv.mTopBottomRowHeightDiff
                }
                anim.setFloat(
                    child,
                    taskViewImpl.getSecondaryDissmissTranslationProperty(),
                    translationSecondary,
                    Interpolators.clampToProgress(
                        Interpolators.LINEAR, 0f, 1f
                    )
                )
                continue
            }

            // Other cards shift by the peek slot when a peek card exists, otherwise by the
            // dismissed slot.
            var translation =
                if (pagePeekView != null) pagePeekTranslationPrimary else dismissedTranslationPrimary

            // After a focused dismiss without a peek card, the distance from the current scroll to
            // the dragged page is added. The split placeholder width is added when the placeholder
            // leads the grid.
            if (dismissFromFocus && pagePeekView == null) {
                val scrollForPage = rv.getScrollForPage(draggedTaskView)
                val scroll: Int = rv.mOrientationHandler.getPrimaryScroll(rv)
                var scrollTranslation = (scroll - scrollForPage).toFloat()
                if (!rv.mIsRtl) scrollTranslation = -scrollTranslation
                translation += scrollTranslation
                if (splitPlaceholderFirstInGrid) {
                    // animate the first item to the left side of splitPlaceholderView.
                    translation += if (rv.mIsRtl) -rv.mSplitPlaceholderSize.toFloat()
                    else rv.mSplitPlaceholderSize.toFloat()
                }
            }
            // In LTR the shift is negative, moving cards toward the start.
            if (!rv.mIsRtl) translation = -translation
            anim.setFloat(
                child, child.getPrimaryDismissTranslationProperty(), translation,
                Interpolators.clampToProgress(Interpolators.LINEAR, 0f, 1f)
            )
        }
        if (animateTaskView) {
            // Keep the pagePeek view and the dismissed view above their neighbours
            pagePeekView?.setTranslationZ(0.05f)
            dismissedTaskView.setTranslationZ(0.1f)
        }

        // The peek card's header alpha is restored on end only if it was hidden above.
        anim.addEndListener {
            if (headerAlphaAnimated) {
                (pagePeekView as? OplusTaskViewImpl)?.getHeaderView()?.let {
                    OplusTaskHeaderView.HEADER_ALPHA.set(it, 1f)
                }
            }
        }

        // Assigned directly to the field rather than through setPendingAnimation.
        rv.mPendingAnimation = anim

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "createTaskDismissAnimationAsGrid pendingAnimation=${rv.mPendingAnimation} calls:${Debug.getCallers(5)}"
            )
        }

        // The end listener receives the layout facts captured before the animation changes them.
        rv.mPendingAnimation!!.addEndListener(
            DismissEndListener(
                rv, dismissedTaskView, shouldRemoveTask, forceEnableLastGridPageScale,
                pagePeekView, dismissedTaskId, splitPlaceholderFirstInGrid,
                splitPlaceholderLastInGrid, draggedTaskView, taskCount,
                dismissFromFocus, swipeToLastGridPage
            )
        )

        return anim
    }

    fun createTaskLaunchAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        tv: TaskView?,
        anim: PendingAnimation,
        duration: Long
    ): PendingAnimation {
        rv.getClearAllButton().clearEnterAnim()
        // Ten keyframes starting at 1 and then 0 drop the clear-all button to zero within the
        // first ninth of the duration. The dock launch alpha, when present, does the same.
        val clearAllButtonAlpha =
            ObjectAnimator.ofFloat(
                rv.getClearAllButton(),
                OplusClearAllPanelView.VISIBILITY_ALPHA,
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
            ).setDuration(
                duration
            )
        anim.add(
            clearAllButtonAlpha,
            Interpolators.LINEAR,
            SpringProperty.DEFAULT
        )
        // add dockView alpha set
        val dockViewAlphaProperty = rv.getDockViewController()?.getTaskLaunchAlphaProperty()
        dockViewAlphaProperty?.let {
            anim.add(
                ObjectAnimator.ofFloat(
                    it,
                    MultiValueAlpha.VALUE,
                    1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
                ).setDuration(
                    duration
                ),
                Interpolators.LINEAR,
                SpringProperty.DEFAULT
            )
        }
        // TaskLaunchListener receives the dock alpha property, which may be null.
        anim.addListener(TaskLaunchListener(tv, rv, dockViewAlphaProperty))
        return anim
    }

    fun flushAutoDismissTask() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "flushAutoDismissTask, autoDismissTaskRunnable.isNotEmpty():${autoDismissTaskRunnable.isNotEmpty()}"
            )
        }
        // Callbacks that have already been collected are skipped; the list is emptied after one
        // pass.
        if (autoDismissTaskRunnable.isNotEmpty()) {
            for (runable in autoDismissTaskRunnable) {
                runable.get()?.run()
            }
            autoDismissTaskRunnable.clear()
        }
    }

    fun flushOnTaskLaunchAnimationStart() {
        LogUtils.d("RecentsViewAnimUtil", "flushOnTaskLaunchAnimationStart ")
        // Runs the single stored callback, if it is still reachable, then empties the list.
        if (mResponseRecentButtonCallbacks.isNotEmpty()) {
            for (runable in mResponseRecentButtonCallbacks) {
                runable.get()?.run()
            }
            mResponseRecentButtonCallbacks.clear()
        }
    }

    /**
     * Function object run when the app-to-overview animation finishes. It acts only when
     * allAnimAfterEffect(false) returns true. It then closes the taskbar animation, restores the
     * running card's header, clears two animation flags on remote activities, closes launcher
     * popups, turns off the need-anim flag and zeroes the translation-Y spring state.
     */
    class ExecuteEndAction(
        private val baseActivityInterface: BaseActivityInterface<*, *>,
        private val recentsView: OplusRecentsViewImpl<*, *>,
        private val proxy: RecentsViewProxy,
        private val isShowGridCornerRadius: Boolean
    ) : () -> Unit {

        override fun invoke() {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("RecentsViewAnimUtil", "ExecuteEndAction#run ")
            }
            if (recentsView.allAnimAfterEffect(false)) {
                recentsView.getDockViewController()?.forceCloseTaskBarAnim()
                (recentsView.getRunningTaskView() as? OplusTaskViewImpl)?.let { taskView ->
                    val headerView = taskView.getHeaderView()
                    headerView?.setVisibilityAlpha(1.0f)
                    headerView?.titleAlpha = 1.0f
                    headerView?.taskIcon?.alpha = 1.0f
                    headerView?.setShortCutIcon(taskView.task, taskView)
                }

                val appCompatActivityList =
                    recentsView.mActivity.getSystemUiController().getRemoteAppActvity()
                if (appCompatActivityList.isNotEmpty()) {
                    appCompatActivityList.onEach {
                        it.clearRecentAnimFlag1()
                        it.clearRecentAnimFlag2()
                        if (isShowGridCornerRadius && it is OplusBaseLauncher) {
                            // In the stack layout, launcher activities get a grid depth: the
                            // corner-radius depth unless the translation orientation is 1.
                            val depth = if (recentsView.pagedViewOrientedState.getOrientationHandler()
                                    .getTranslationOrientation() != 1
                            ) {
                                BaseDepthController.OPLUS_DEPTH_GRID_CORNER_RADIUS
                            } else {
                                BaseDepthController.OPLUS_DEPTH_GRID_CORNER
                            }
                            it.setBaseDepth(depth)
                        }
                    }
                    // The remote activity list is handed back for cleanup only after every entry
                    // has been processed.
                    recentsView.mActivity.getSystemUiController().cleanUpList(appCompatActivityList)
                }

                val launcher = recentsView.getLauncher()
                if (launcher != null) {
                    launcher.devicePerm()?.closeAllPopupWindow()
                }

                baseActivityInterface.setNeedAnim(false, "executeEndAction")
                // The modalness coefficient becomes 2 before the spring velocity and value are
                // zeroed.
                proxy.setTaskModalnessTransYCoefficient(2)
                recentsView.getTransYProperty().lastSpringVelY = 0f
                recentsView.getTransYProperty().lastSpringValueY = 0f
            }

        }
    }

    /**
     * Returns the absolute threshold to dismiss a task.
     */
    fun getDismissDisplacementOfDraggedTask(draggedTask: TaskView, pagedOrientationHandler: PagedOrientationHandler): Float {
        // Grid config: top plus grid translation Y plus height, the distance that moves the card
        // fully past its own bottom edge.
        return if (OplusGridRecentsConfig.isEnable()) {
            val topMarin = draggedTask.top
            topMarin.toFloat() + draggedTask.gridTranslationY + draggedTask.layoutParams.height.toFloat()
        } else {
            // Otherwise the bottom-to-top distance plus a tenth of it: 900 becomes 990.
            val taskSize = pagedOrientationHandler.getViewBottomToScreenTop(draggedTask).toFloat()
            taskSize / 10 + pagedOrientationHandler.getViewBottomToScreenTop(draggedTask)
        }
    }

    /**
     * Starts from the recents-animation focus page when a recents animation runs and the view was
     * not dragged, otherwise from the current page. With current page 3 of 8, dragging index 1
     * gives 2, dragging index 5 gives 3, and dismissing from page 7 gives 6.
     */
    fun getPageToSnapTo(rv: OplusRecentsViewImpl<*, *>, draggedIndex: Int, taskCount: Int): Int {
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
        // Acts only when an earlier state change deferred the hide, and only once the target
        // launcher state is NORMAL.
        if (mNeedHideSimulatorDelay) {
            val targetState: LauncherState = OPlusBaseState.getTargetLauncherState() as LauncherState
            if (LauncherState.NORMAL == targetState) {
                recentsView.hideCurrentTaskViewSimulator()
                mNeedHideSimulatorDelay = false
            }
        }
    }

    fun hideCurrentTaskViewSimulatorWhenSetState(recentsView: RecentsView<*, *>) {
        // Hides now when remote target handles exist. Otherwise it marks the hide for
        // hideCurrentTaskViewSimulator.
        mNeedHideSimulatorDelay = if (null == recentsView.remoteTargetHandles) {
            true
        } else {
            recentsView.hideCurrentTaskViewSimulator()
            false
        }
    }

    /**
     * Locked or quick-start cards are skipped by the clear-all builders and by the multi-instance
     * scan.
     */
    fun isLockedOrSupportQuickStartup(taskView: OplusTaskViewImpl): Boolean {
        return taskView.isLocked || taskView.isSupportQuickStartup()
    }

    fun resetAppToOverviewEndActionExecuted() {
        appToOverviewEndActionExecuted.set(false)
    }

    fun pendingAutoDismissTask(action: Runnable) {
        autoDismissTaskRunnable.add(WeakReference(action))
    }

    fun pendingResponseVirtualKey(action: Runnable) {
        // Replaces any earlier callback, so only the latest one runs on flush.
        mResponseRecentButtonCallbacks.clear()
        mResponseRecentButtonCallbacks.add(WeakReference(action))
    }

    /**
     * Requests or releases a raised refresh rate through the CPU booster and updates the cached
     * frame time from the result; computeParams reads that frame time. Every call cancels a
     * pending timeout first, and a start request arms a new 1500 ms one.
     */
    fun requestRateForSwipeToRecent(isStart: Boolean) {
        val result = LauncherBooster.getCpu().requestRefreshRateByInvoke(isStart, "Swipe_To_Recent")
        RefreshRateTracker.updateSingleFrameMsWithRate(LauncherApplication.getAppContext(), result)
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.log(Debug.getCallers(10), TAG,
                LogMessageBuilder.build("requestRateForSwipeToRecent isStart: ", isStart, " result: ", result, " caller: "))
        }
        if (handler.hasCallbacks(requestRateTimeOut)) {
            handler.removeCallbacks(requestRateTimeOut)
        }
        if (isStart) {
            handler.postDelayed(requestRateTimeOut, 1500)
        }
    }

    /**
     * Clears the button-launch flag, both animation bits (3 covers both flags), the split launch
     * flag and selection. The first two writes each notify taskViewSwipeAction with true.
     */
    fun reset() {
        isLaunchFromButtonRunning = false
        updateRecentsOrRemoteAnimationRunningFlags(3, false)
        isSplitTaskLaunchRunning = false
        isInSelected = false
    }

    private const val INVALID_TASK_ID = -1

    /**
     * Shrinks both totals by the dismiss menu height before updating the grid base: 1200×800 minus
     * 100 gives 1100×700.
     */
    private fun updateGridBaseWhenDismiss(gridRecentsConfig: OplusTaskbarGridRecentsConfig,
                                          dismissTaskViewHeight: Float,
                                          totalGridTaskViewWidth: Float,
                                          totalGridTaskViewHeight: Float) {
        val totalWidth = totalGridTaskViewWidth - dismissTaskViewHeight
        val totalHeight = totalGridTaskViewHeight - dismissTaskViewHeight
        gridRecentsConfig.updateGridBase(totalWidth, totalHeight,
            OplusTaskbarGridRecentsConfig.getNOrientationHoriPadding(),
            OplusTaskbarGridRecentsConfig.getNOrientationVertPadding())
    }

    /**
     * Clear-all end handler. It clears allTaskDismissRunning, updates the grid base, then removes,
     * reports, unembeds and recycles each view in viewsToDismiss. It then marks
     * waitingGoHomeFinish, refreshes the task info of every task in allTasks, and reports the
     * dismissal and the multi-instance tasks to the recents view.
     */
    private fun dismissAllTasksEnd(
        rv: OplusRecentsViewImpl<*, *>,
        recentsViewImpl: OplusRecentsViewImpl<*, *>,
        launchTaskView: OplusTaskViewImpl?,
        viewsToDismiss: HashSet<View>,
        allTasks: List<Task>,
        multiTasks: List<Task>,
        taskViewCount: Int,
        success: Boolean
    ) {
        allTaskDismissRunning = false
        // Multi-screen mode uses the desktop grid config; otherwise the taskbar grid config is
        // used.
        val taskBase = if (DisplayController.isInMultiScreenMode(recentsViewImpl.context)) {
            OplusDesktopGridRecentsConfig.getInstance()
        } else {
            OplusTaskbarGridRecentsConfig.getInstance()
        }
        // Menu height plus its top margin, in pixels.
        val dismissTaskViewHeight =
            (recentsViewImpl.resources.getDimension(R.dimen.task_menu_view_height) +
                    recentsViewImpl.resources.getDimensionPixelSize(R.dimen.dismiss_task_menu_view_top_margin)).toFloat()
        updateGridBaseWhenDismiss(taskBase, dismissTaskViewHeight,
                recentsViewImpl.lastComputedGridTaskSize.width().toFloat(),
                recentsViewImpl.lastComputedGridTaskSize.height().toFloat())
        viewsToDismiss.forEach { view ->
            val taskView = view as TaskView
            recentsViewImpl.removeTaskViewFromList(taskView)
            recentsViewImpl.onTaskDismissed(taskView)
            val viewPosition = recentsViewImpl.getViewPosition(taskView)
            val isDesktopEmbedViewInRecents =
                (taskView as OplusTaskViewImpl).isDesktopEmbedViewInRecents
            val isLockedOrSupportQuickStartup = isLockedOrSupportQuickStartup(taskView)
            RecentsAnimationManager.removeEmbeddedWindow(recentsViewImpl, taskView)
            // During a recents animation or in the stack layout, the view is only recycled.
            // Otherwise it is also returned to the view pool.
            if (ActivityManagerWrapper.getInstance().isRecentsAnimationRunning()) {
                taskView.onRecycle()
            } else if (CommonSettingsValueProxy.isStackLayout()) {
                taskView.onRecycle()
            } else {
                recentsViewImpl.pushRecycledViewToPool(taskView)
                taskView.onRecycle()
            }
            val iconView = taskView.iconView
            iconView.setIconOrientation(
                    recentsViewImpl.deviceProfile,
                    recentsViewImpl.getPagedOrientationHandler().getRecentsRotationAdjustment(
                                recentsViewImpl.getActivity()), true)
            // The view's layout position goes back to the stack layout's holder pool, except for
            // embedded-in-recents or locked or quick-start cards.
            if (viewPosition != null && !isDesktopEmbedViewInRecents && !isLockedOrSupportQuickStartup) {
                val layoutAlgorithm = recentsViewImpl.layoutAlgorithm
                if (layoutAlgorithm is TaskStackLayoutAlgorithm) {
                    layoutAlgorithm.viewHolderPool.pushToRecycle(viewPosition)
                }
            }
            if (isDesktopEmbedViewInRecents) {
                recentsViewImpl.removeIgnoreSwipeList(taskView)
            }
        }
        viewsToDismiss.clear()
        // Set after removal so that the next handleResetForDismissEnd leaves task visuals alone.
        waitingGoHomeFinish = true
        RecentViewLogUtils.updateTaskCountInRecentView(recentsViewImpl, "clickClearAll")
        // Only tasks that are OplusBaseTask instances update the recents view's task info.
        allTasks.forEach { task ->
            val task = task as? Task
            if (rv is OplusRecentsViewImpl<*, *>) {
                (task as? OplusBaseTask)?.run { rv.updateTaskInfoInclude(this) }
            }
        }
        recentsViewImpl.handleAllTaskDismissed(allTasks as List<OplusBaseTask?>, multiTasks)
        recentsViewImpl.updateAllPages()
        recentsViewImpl.logRecentViewUserEvent("clear_all", taskViewCount)
    }

    fun setOverviewToggleInterruptOpenAnim(overviewToggleInterruptOpenAnim: Boolean) {
        isOverviewToggleInterruptOpenAnim = overviewToggleInterruptOpenAnim
    }

    fun setPendingLaunchTask(pending: Boolean) {
        isPendingLaunchTask = pending
    }

    fun setReadyToStartApp(readyPkg: String) {
        readyToStartApp = readyPkg
    }

    @JvmStatic
    fun getRecentViewScrollChangeListener(): ViewTreeObserver.OnScrollChangedListener? = recentViewScrollChangeListener

    fun setRecentViewScrollChangeListener(listener: ViewTreeObserver.OnScrollChangedListener?) {
        recentViewScrollChangeListener = listener
    }

    fun setRecentsAnimEndingByHomeKey(isRecentsAnimEndingByHomeKey: Boolean) {
        this.isRecentsAnimEndingByHomeKey = isRecentsAnimEndingByHomeKey
    }

    fun setRecentsAnimationFinishTime(finishTime: Long) {
        this.recentsAnimationFinishTime = finishTime
    }

    /**
     * On top of the property's own side effects, this stamps or resets the recents start time,
     * leaves the gesture pre-stage when stopping, and clears the dragged flag on every call.
     */
    fun setRecentsAnimationRunning(isRunning: Boolean) {
        this.isRecentsAnimationRunning = isRunning
        if (isRunning) {
            AnimSeqTimeStamp.updateLastRecentStartTime();
        } else {
            TaskbarUtils.setInPreStageOfGestureRecentsAnimation(false)
            AnimSeqTimeStamp.resetLastRecentStartTime()
        }
        this.isRecentsViewDraggedDuringRecentsAnim = false
    }

    fun setRecentsViewDraggedDuringRecentsAnim(isDragged: Boolean) {
        isRecentsViewDraggedDuringRecentsAnim = isDragged
    }

    fun setRemovingTaskView(removingTaskView: Boolean) {
        this.removingTaskView = removingTaskView
    }

    fun setRunningTaskAnimRunning(taskId: Int) {
        runningTaskAnimRunning = taskId
    }

    fun setSplitTaskLaunchRunning(isSplitTaskLaunchRunning: Boolean) {
        this.isSplitTaskLaunchRunning = isSplitTaskLaunchRunning
    }

    fun setTaskDismissAnimRunning(isTaskDismissAnimRunning: Boolean) {
        this.isTaskDismissAnimRunning = isTaskDismissAnimRunning
    }

    /**
     * The new callback is told at once to disable swiping when a button launch runs. The same
     * happens when a remote recents animation runs without the interrupt spring feature being
     * active in a recents animation.
     */
    fun setTaskViewSwipeAction(action: ((Boolean) -> Unit)?) {
        this.taskViewSwipeAction = action
        val enableTaskViewInterruptSpringAnim =
            isRecentsAnimationRunning && AppFeatureUtils.enableTaskViewInterruptSpringAnim()
        if (isLaunchFromButtonRunning ||
                (isRemoteRecentsAnimationRunning && !enableTaskViewInterruptSpringAnim)) {
            taskViewSwipeAction?.invoke(false)
        }
    }

    fun setTvHeaderAnimRunning(isRunning: Boolean) {
        isTvHeaderAnimRunning = isRunning
    }

    fun setWaitingGoHomeFinish(waitingGoHomeFinish: Boolean) {
        this.waitingGoHomeFinish = waitingGoHomeFinish
    }

    fun setZoomWindowStartFromRecent(isZoomWindowStartFromRecent: Boolean) {
        this.isZoomWindowStartFromRecent = isZoomWindowStartFromRecent
    }

    fun showLightningAnimation(rv: OplusRecentsViewImpl<*, *>) {
        // Skips when the activity is a launcher that is not in overview. A non-launcher activity
        // continues.
        val launcher = rv.activity as? Launcher
        if (launcher != null && !launcher.isInState(LauncherState.OVERVIEW)) {
            return
        }
        val currentPage = rv.currentPage
        // When the page changes, the previous page's lightning is cancelled before the new page is
        // recorded.
        if (currentPage != currentLightingAnimTaskIndex) {
            if (currentLightingAnimTaskIndex != INVALID_TASK_ID) {
                (rv.getTaskViewAt(currentLightingAnimTaskIndex) as? OplusTaskViewImpl)?.run {
                    cancelLightningAnimation()
                }
                LogUtils.v("", TAG, "cancelLastLightningAnimation lastIndex = ${currentLightingAnimTaskIndex}")
            }
            currentLightingAnimTaskIndex = currentPage
        }
        (rv.currentPageTaskView as? OplusTaskViewImpl)?.run {
            showLightningAnimation()
        }
        LogUtils.v("", TAG, "showLightningAnimation")
    }

    @SuppressLint("Recycle")
    private fun createAnimForCurrentTask(
        tv: TaskView,
        scale: Float,
        translationX: Float,
        translationY: Float
    ): Animator {
        // A NaN scale yields an empty animator, so the caller can still play the result.
        if (java.lang.Float.isNaN(scale)) {
            LogUtils.d("", TAG, "createAnimForChild, scale NaN.")
            return ObjectAnimator()
        }

        // Scale and both dismiss translations run in one animator on the launching card.
        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
            tv,
            PropertyValuesHolder.ofFloat(TaskViewPressedAnimation.SCALE_PROPERTY, scale),
            PropertyValuesHolder.ofFloat(TaskView.DISMISS_TRANSLATION_X, translationX),
            PropertyValuesHolder.ofFloat(TaskView.DISMISS_TRANSLATION_Y, translationY),
        ).apply {
            addUpdateListener(IndicatorAlphaListener(2))
            addListener(CurrentTaskAnimListener(tv, tv))
        }

        return scaleAnimator
    }

    fun addDismissedTaskAnimations(recentsView: OplusRecentsViewImpl<*, *>,
                                   taskView: View,
                                   duaration: Long,
                                   anim: PendingAnimation) {
        // The stack layout delegates. Otherwise the card fades when the grid config is enabled,
        // and slides along the secondary axis by the dismiss displacement times the direction
        // factor.
        if (CommonSettingsValueProxy.isStackLayout()) {
            StackRecentsViewAnimUtil.addDismissedTaskAnimations(recentsView, taskView, duaration, anim)
            return
        }
        if (OplusGridRecentsConfig.isEnable()) {
            anim.setFloat(taskView, LauncherAnimUtils.VIEW_ALPHA, 0f, Interpolators.ACCEL_2)
        }
        val provider = DynamicResource.provider(recentsView.activity)
        // Spring flags: 3 while other children remain, 2 for the last one
        val springFlags = if (recentsView.childCount > 1) 3 else 2
        // With animators disabled globally, a default spring replaces the tuned one.
        val translationYSpring = if (!ValueAnimator.areAnimatorsEnabled()) {
            SpringProperty()
        } else {
            SpringProperty(springFlags)
                .setStartStiffness(TaskStackLayoutAlgorithm.DRAG_ANIM_STIFFNESS.toFloat())
                .setStartDampingRatio(0.85f)
                .setDampingRatio(
                    provider.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
                ).setStiffness(
                    provider.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness)
                ).setUseDiffSpringForce(true)
        }

        val pagedOrientationHandler = recentsView.getPagedOrientationHandler()
        val isTaskViewInstance = taskView is TaskView
        // Task views use the dismiss threshold; other views use their full secondary dimension.
        val dismissDisplacementOfDraggedTask =
            if (isTaskViewInstance)
                getDismissDisplacementOfDraggedTask(taskView, pagedOrientationHandler!!)
            else
                pagedOrientationHandler.getSecondaryDimension(taskView).toFloat()
        if (isTaskViewInstance) {
            if (LogUtils.isLoggableDebug()) {
                val secondaryDissmissTranslationPropertyValue =
                    taskView.getSecondaryDissmissTranslationProperty().get(taskView)
                LogUtils.d(TAG, "create taskview dismiss anim, " + secondaryDissmissTranslationPropertyValue + ", " +
                        (dismissDisplacementOfDraggedTask *
                                pagedOrientationHandler.getSecondaryTranslationDirectionFactor()).toFloat())
            }

            val dismissAnimator: Animator = ObjectAnimator.ofFloat(
                taskView,
                taskView.getSecondaryDissmissTranslationProperty(),
                (dismissDisplacementOfDraggedTask *
                        pagedOrientationHandler.getSecondaryTranslationDirectionFactor()).toFloat()).setDuration(duaration)!!
            dismissAnimator.addListener(
                DismissedTaskAnimListener(taskView, taskView, taskView)
            )
            anim.add(dismissAnimator, Interpolators.LINEAR, translationYSpring)
        } else {
            anim.add(ObjectAnimator.ofFloat(
                taskView, pagedOrientationHandler.secondaryViewTranslate,
                (dismissDisplacementOfDraggedTask *
                        pagedOrientationHandler.getSecondaryTranslationDirectionFactor()).toFloat()).setDuration(duaration),
                Interpolators.LINEAR, translationYSpring)
        }
    }

    /**
     * Builds the clear-all animation in one pass over the task views, keeping the running task for
     * launch and giving every other unlocked card a dismiss animation. The end listener runs
     * dismissAllTasksEnd with the kept views and tasks.
     */
    fun createAllTasksDismissAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        duration: Long
    ): PendingAnimation {
        if (rv.runningPendingAnimation() != null && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createAllTasksDismissAnimation runningPendingAnimation = true")
        }
        if (LogUtils.isLoggableDebug()) {
            Executors.THREAD_POOL_EXECUTOR.execute(AnimationStartRunnable(1))
        }

        val animation = PendingAnimation(duration)
        val taskViewCount = rv.taskViewCount
        // Number of task views that got a dismiss animation
        val dismissTaskCount = Ref.IntRef()
        val viewsToDismiss = HashSet<View>()
        val panoramicFoldFlexibleTaskIdSet =
            ZoomWindowChangeObserver.getPanoramicFoldFlexibleTaskIdSet()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG,
                "createAllTasksDismissAnimation: exceptedTaskIdSet=$panoramicFoldFlexibleTaskIdSet"
            )
        }
        var needLaunch = false
        var launchTaskViewIndex = 0
        for (i in 0..<taskViewCount) {
            val taskView = rv.getChildAt(i)
            if (taskView is OplusTaskViewImpl) {
                // Falls back to runningTaskAnimRunning when the recents view reports -1 and a
                // fallback id is recorded.
                var runningRunningTaskIds = rv.taskIdsForRunningTaskView[0]
                if (runningTaskAnimRunning != -1 && runningRunningTaskIds == -1) {
                    runningRunningTaskIds = runningTaskAnimRunning
                }
                LogUtils.i(TAG, "createAllTasksDismissAnimation: id=${runningRunningTaskIds}, task.id=${taskView.task?.key?.id}, task.pkgName=${taskView.task?.packageName}")
                // The running task is kept for launching unless it is a zoom window,
                // has an embedded task or shows the add-item activity.
                if (taskView.task?.key?.id == runningRunningTaskIds &&
                    !ActivityManagerWrapper.getInstance().isRunningTaskWindowZoom(runningRunningTaskIds) &&
                    (taskView.task as? OplusBaseTask)?.hasEmbedded != true &&
                    !isAddItemActivityTop(taskView.task?.topActivity?.flattenToShortString())) {
                    needLaunch = true
                    launchTaskViewIndex = i
                    continue
                }
                // Tasks sharing the first task's package are kept as well when they
                // don't support multiple instances.
                if (needLaunch) {
                    // Once the launch card is found, later cards sharing the first card's package
                    // stay when their task does not support multiple instances.
                    val packageName = taskView.task?.key?.packageName
                    if (packageName != null &&
                        packageName == (rv.getChildAt(0) as? OplusTaskViewImpl)?.task?.key?.packageName &&
                        !SplitScreenUtils.supportMultiInstance(taskView.task)) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, {
                                "createAllTasksDismissAnimation: needLaunch=${needLaunch}, " +
                                "supportMultiInstance=${SplitScreenUtils.supportMultiInstance(taskView.task)}"
                            })
                        }
                        continue
                    }
                }
                // Panoramic-fold flexible cards join viewsToDismiss and still get a dismiss
                // animation below.
                if (PanoramaUtil.supportPanoramicFold() &&
                    panoramicFoldFlexibleTaskIdSet.contains(taskView.task?.key?.id)) {
                    viewsToDismiss.add(taskView)
                }
                taskView.menuView?.closeSafely()
                // The menu is closed for every card reaching this point, but only unlocked,
                // non-quick-start cards are animated and counted.
                if (!isLockedOrSupportQuickStartup(taskView)) {
                    addDismissedTaskAnimations(rv, taskView, duration, animation)
                    dismissTaskCount.element++
                }
            }
        }

        // The launch card is read back by index after the loop and added to viewsToDismiss.
        val launchTaskView2 =
            if (!needLaunch) null
            else rv.getChildAt(launchTaskViewIndex) as? OplusTaskViewImpl
        if (launchTaskView2 != null) {
            viewsToDismiss.add(launchTaskView2)
        }
        // Without a launch card, the relay state is set to a clear-all click.
        if (launchTaskView2 == null) {
            rv.relayInteraction.update(RelayState.ClickClearAll)
        }
        val tasksToDismiss = viewsToDismiss.mapNotNull { view ->
            (view as OplusTaskViewImpl?)?.task
        }
        // Multi-instance tasks to clean are found against the tasks of viewsToDismiss.
        val multiTasks = findMultiInstanceTasksNeedClean(rv, tasksToDismiss)
        animation.addListener(AllTasksDismissListener(rv, dismissTaskCount, tasksToDismiss))
        animation.addEndListener { success ->
            dismissAllTasksEnd(
                rv,
                rv,
                launchTaskView2,
                viewsToDismiss,
                tasksToDismiss,
                multiTasks,
                taskViewCount,
                success
            )
        }
        rv.pendingAnimation = animation
        return animation
    }

    /**
     * Panorama clear-all. It scans the recents view's children plus the panorama layout's
     * children. Cards in the panoramic id set are kept, and the last one found becomes the launch
     * view. Other cards are dismissed, except those sharing the first card's package without
     * multi-instance support once a kept card has been found.
     */
    fun panoramaCreateAllTasksDismissAnimation(rv: OplusRecentsViewImpl<*, *>, duration: Long): PendingAnimation {
        val allPanoramicTaskIdSet = rv.mModel.getAllPanoramicTaskIdSet()
        if (rv.runningPendingAnimation() != null) {
            LogUtils.d("", "RecentsViewAnimUtil", "createAllTasksDismissAnimation runningPendingAnimation = true exceptedTaskIdSet=$allPanoramicTaskIdSet ")
        }

        val baseParent: ViewParent? = rv.parent
        val recentContainerView: RecentContainerView? = (baseParent as? RecentContainerView)
        val mOplusPanoramaLayout: OplusPanoramaLayout? = recentContainerView?.mOplusPanoramaLayout
        val children = mutableListOf<View?>()
        children.addAll(rv.children)
        if (mOplusPanoramaLayout != null) {
            children.addAll(mOplusPanoramaLayout.children)
        }

        val pendingAnimation = PendingAnimation(duration)
        var itemCount = 0

        var launchTaskView: View? = null
        var needLaunch = false
        val needLaunchTasks = HashSet<View?>()
        for (i in 0 until children.size) {
            val child: View? = children.get(i)
            if (child is OplusTaskViewImpl) {
                val childId: Int = rv.id
                val taskId: Int? = child.task?.key?.id
                val packageName: String? = child.task?.packageName
                LogUtils.i("RecentsViewAnimUtil", "panoramaCreateAllTasksDismissAnimation: id=$childId, task.id=$taskId, task.pkgName=$packageName")
                // Kept cards get neither a menu close nor a dismiss animation.
                if (allPanoramicTaskIdSet.contains(child.task?.key?.id)) {
                    needLaunchTasks.add(child)
                    needLaunch = true
                    launchTaskView = child
                } else if (!needLaunch || child.task?.key?.packageName == null || child.task?.key?.packageName != (rv.getChildAt(0) as? OplusTaskViewImpl)?.task?.key?.packageName || SplitScreenUtils.supportMultiInstance(child.task)) {
                    val menuView = child.menuView
                    if (menuView != null) {
                        menuView.closeSafely()
                    }
                    // Only unlocked, non-quick-start cards are animated and counted.
                    if (!isLockedOrSupportQuickStartup(child)) {
                        addDismissedTaskAnimations(rv, child, duration, pendingAnimation)
                        itemCount++
                    }
                } else if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("RecentsViewAnimUtil", "panoramaCreateAllTasksDismissAnimation: needLaunch=$needLaunch, supportMultiInstance=" + SplitScreenUtils.supportMultiInstance(child.task))
                }
            }
        }

        val taskList: MutableList<Task> = mutableListOf()
        needLaunchTasks.filterIsInstance<OplusTaskViewImpl>().forEach { it.task?.let { task -> taskList.add(task) } }
        val embeddedTaskList = mutableListOf<Task>()
        taskList.forEach {
            // A task with embedded tasks contributes its embedded tasks followed by itself.
            val list = if (it.hasEmbedded) {
                it.embeddedTaskList.plus(it)
            } else {
                listOf(it)
            }
            embeddedTaskList.addAll(list)
        }
        // A fixed copy, so the list the listeners capture does not change afterwards.
        val removeTaskList = embeddedTaskList.toList()
        val multiInstanceTaskList =
            findMultiInstanceTasksNeedClean(rv, removeTaskList)
        // PanoramaDismissAllListener gets the count of animated cards and the kept tasks.
        pendingAnimation.addListener(PanoramaDismissAllListener(itemCount, removeTaskList))
        pendingAnimation.addEndListener { success ->
            panoramaDismissAllEndAction(
                rv,
                rv,
                removeTaskList,
                needLaunchTasks,
                launchTaskView,
                multiInstanceTaskList,
                success
            )
        }
        rv.setPendingAnimation(pendingAnimation)
        return pendingAnimation
    }

    /**
     * Ends the panorama clear-all the way handleAllTasksDismissEnd ends the plain one: the
     * panoramic task views (to be launched) and their tasks are kept, every other one is cleared.
     */
    private fun panoramaDismissAllEndAction(
        rv: OplusRecentsViewImpl<*, *>,
        recentsView: OplusRecentsViewImpl<*, *>,
        exceptedTasks: List<Task>,
        exceptedViews: HashSet<View?>,
        launchTaskView: View?,
        multiInstanceTasksNeedClean: List<Task>,
        success: Boolean
    ) {
        // Cleared on both paths; a failure only drops the animation and the clean-task record.
        allTaskDismissRunning = false
        if (!success) {
            recentsView.setPendingAnimation(null)
            OplusSpecialListHelper.getInstance().clearCleanTaskRecord()
            return
        }
        // Null or non-task entries are dropped before the views are reported as kept.
        val exceptedTaskViews = exceptedViews.filterIsInstance<OplusTaskViewImpl>().toSet()
        OplusSpecialListHelper.getInstance().onCleanAllTasks(exceptedTasks)
        recentsView.onClearAllAnimationFinished(exceptedTaskViews, exceptedTasks, launchTaskView as? OplusTaskViewImpl)
        recentsView.onClearMultiInstanceTasks(multiInstanceTasksNeedClean)
        onAllTasksDismissAnimEnd(rv, exceptedTaskViews, rv.taskViewCount)
        recentsView.setPendingAnimation(null)
    }

    /**
     * Returns true when a HOME gesture end should not detach recents because the launcher
     * is still in or entering overview.
     */
    @JvmStatic
    fun shouldSuppressStaleHomeRecentsDetach(
        launcher: Launcher?,
        endTarget: GestureState.GestureEndTarget?,
        goHomeAnimRunning: Boolean,
        isAppToHomeSwipeToRecentTogetherRunning: Boolean,
    ): Boolean {
        // Never suppresses without a launcher, for a target other than HOME, or while a go-home or
        // app-to-home-to-recents animation runs.
        if (launcher == null ||
            endTarget != GestureState.GestureEndTarget.HOME ||
            goHomeAnimRunning ||
            isAppToHomeSwipeToRecentTogetherRunning
        ) {
            return false
        }

        // Otherwise suppresses exactly when the launcher is in or entering overview, logging both
        // states.
        return isLauncherInOrEnteringOverview(launcher).also { suppress ->
            if (suppress && LogUtils.isLoggableInfo()) {
                val stateManager: StateManager<*> = launcher.stateManager
                LogUtils.i(
                    "",
                    "RecentsViewAnimUtil",
                    "suppress stale HOME detach: state=${stateManager.state} targetState=${stateManager.mConfig?.targetState}"
                )
            }
        }
    }

    /**
     * rotate animation
     */
    fun createRotateAnimation(rv: OplusRecentsViewImpl<*, *>, fadeInChildren: Boolean, newRotation: Int): AnimatorSet {
        // Builds the fade played around a rotation. Cards fade as a whole or only their header,
        // the clear-all panel and dock fade by rotation, and the end or cancel handler
        // re-initialises the stack pager and restores alpha.
        val currentPage = rv.currentPage
        var runningIndex = currentPage
        // When fading in during a scroll, the scroll is aborted and the view snaps in 200 ms to
        // the page the scroll was heading to, so the running index is that page.
        if (fadeInChildren && !rv.scroller.isFinished) {
            val pagerView = if (!rv.scroller.isFinished) {
                rv
            } else {
                rv.dockView?.let { dockView ->
                    if (dockView.scroller?.isFinished == false) rv.dockView else null
                }
            }
            if (pagerView != null) {
                when (pagerView) {
                    is StackPagedViewEx -> {
                        pagerView.abortScrollerAnimation(false)
                        runningIndex = pagerView.mNextPage.takeIf { it != PagedView.INVALID_PAGE } ?: currentPage
                    }

                    is DockView<*> -> {
                        pagerView.abortScrollerAnimation(false)
                        runningIndex = pagerView.mNextPage.takeIf { it != PagedView.INVALID_PAGE } ?: currentPage
                    }
                }
            }
            if (runningIndex != currentPage) {
                rv.snapToPage(runningIndex, 200)
            }
        }
        LogUtils.i("", "RecentsViewAnimUtil", "createRotateAnimation(), fadeInChildren=$fadeInChildren, newRotation=$newRotation, runningIndex=$runningIndex, mIndexBefore=$mIndexBeforeRotationChanged, currentPage=$currentPage")
        // Only the fade-in records the running page; the later fade-out compares against it.
        if (fadeInChildren) {
            mIndexBeforeRotationChanged = runningIndex
        }
        val rotateAnim = AnimatorSet()
        val targetState = OPlusBaseState.getTargetLauncherState()
        for (i in 0 until rv.taskViewCount) {
            val view = rv.getTaskViewAt(i)
            // Cards other than the running one, and views that are not OplusTaskViewImpl, fade as
            // a whole. When the recorded index differs from the running index, every
            // OplusTaskViewImpl card takes the header-only branch.
            if ((mIndexBeforeRotationChanged == runningIndex && runningIndex != i) || view !is OplusTaskViewImpl) {
                rotateAnim.play(ObjectAnimator.ofFloat(view, ViewGroup.ALPHA, if (fadeInChildren) 0f else 1f))
                when (val thumbnailView = view?.thumbnail) {
                    is OplusTaskThumbnailViewImpl -> {
                        // Full-screen, opaque thumbnails re-update after the rotation ends or is
                        // cancelled.
                        if (!OplusTaskUtils.isThumbnailNotFullScreen(thumbnailView.mThumbnailData) && !thumbnailView.drawBackgroundOnly() && !thumbnailView.isThumbnailTranslucent()) {
                            rotateAnim.addListener(RotateAnimationThumbnailListener(thumbnailView))
                        }
                    }
                }
            } else {
                // The running card keeps full alpha and fades only its header, plus the lightning
                // alpha for quick-start cards.
                val oplusTaskViewImpl = view as OplusTaskViewImpl
                rotateAnim.play(ObjectAnimator.ofFloat(oplusTaskViewImpl.headerView, ViewGroup.ALPHA, if (fadeInChildren) 0f else 1f))
                oplusTaskViewImpl.alpha = 1f
                if (oplusTaskViewImpl.isSupportQuickStartup()) {
                    val thumbnail = oplusTaskViewImpl.thumbnail
                    rotateAnim.play(ObjectAnimator.ofFloat(thumbnail, OplusTaskThumbnailViewImpl.LIGHTNING_ALPHA, if (fadeInChildren) 0f else 1f))
                }
            }
        }

        // The clear-all panel joins when its target state shows it or when fading in.
        if (OplusClearAllPanelView.isVisibleState(targetState) || fadeInChildren) {
            val clearAllButtonAnimator = rv.clearAllButton.createRotateAnimation(fadeInChildren)
            rotateAnim.play(clearAllButtonAnimator)
        }

        rv.relayInteraction.onRecentsViewRotate(newRotation)

        val dockOrientationAlphaProperty = rv.dockViewController?.orientationAlphaProperty
        var hasDockAnim = false
        // Landscape rotations fade the dock to 0. Portrait rotations bring it back to 1 only on
        // the non-fade-in pass.
        if (dockOrientationAlphaProperty != null) {
            when (newRotation) {
                Surface.ROTATION_90, Surface.ROTATION_270 -> {
                    rotateAnim.play(dockOrientationAlphaProperty.animateToValue(0f)).let { hasDockAnim = true }
                }
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    if (!fadeInChildren) {
                        rotateAnim.play(dockOrientationAlphaProperty.animateToValue(1f)).let { hasDockAnim = true }
                    }
                }
                else -> {

                }
            }
        }

        rotateAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (AnimationPlayConfig.isRotateAnimationDebug()) {
                    LogUtils.d("RecentsViewAnimUtil", "rotate animate end")
                }
                resetAnimatedState()
            }

            override fun onAnimationCancel(animation: Animator) {
                if (AnimationPlayConfig.isRotateAnimationDebug()) {
                    LogUtils.d("RecentsViewAnimUtil", "rotate animate cancel")
                }
                resetAnimatedState()
            }

            // Returns early when no rotation or cached config is found.
            private fun resetAnimatedState() {
                val displayRotation: Int = rv.getDisplayRotation() ?: return
                val newConfig = rv.resources.configuration
                val config = rv.findConfigFromLruCache(displayRotation, newConfig) ?: return
                val curV2Config = newConfig.v2{}
                val rotationConfig = config.copy { rotation = displayRotation }
                val curRotation = curV2Config.rotation()
                // Re-initialises the stack pager when the dock position changed, the window is
                // full screen and the rotation is 0 or 180.
                if (rotationConfig.diff(curV2Config).hasDockPos &&
                    curV2Config.windowingMode() == WINDOWING_MODE_FULLSCREEN &&
                    (curRotation == ROTATION_0 || curRotation == ROTATION_180)
                ) {
                    rv.reInitStackViewPagerIfNeed(rotationConfig)
                }
                // After a fade-in, the dock and clear-all alphas are restored even if the
                // animation was cancelled.
                if (fadeInChildren) {
                    if (hasDockAnim) {
                        rv.dockViewController?.setOrientationAlpha(1f)
                    }
                    rv.clearAllButton.resetRotateAlpha()
                }
            }
        })
        return rotateAnim
    }

    /**
     * Re-updates the thumbnail on both end and cancel.
     */
    private class RotateAnimationThumbnailListener(private val thumbnailView: OplusTaskThumbnailViewImpl) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {
            thumbnailView.reUpdateThumbnail()
        }

        override fun onAnimationCancel(animation: Animator) {
            thumbnailView.reUpdateThumbnail()
        }

    }

    @JvmStatic
    fun createTaskDismissAnimation(
        rv: OplusRecentsViewImpl<*,*>,
        taskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long,
    ): PendingAnimation {
        LogUtils.i("", "RecentsViewAnimUtil", "TaskDismissAnimation, taskId=" + taskView.task?.key?.id)
        // Recorded so that the dismiss end handler accepts only this task's end; -1 when the task
        // has no key.
        mCurrentTaskId = taskView.task?.key?.id ?: -1
        val pendingAnimation = rv.runningPendingAnimation()
        pendingAnimation?.createPlaybackController()?.dispatchOnCancel()
        val anim = PendingAnimation(duration)
        val pageCount = rv.pageCount

        // With no pages, an empty animation is returned without listeners or registration.
        if (pageCount == 0) return anim

        // Page scrolls are computed with and without the dismissed card; their difference is each
        // neighbour's shift.
        val pageScrollsFull = rv.getPageScrollsArray(
            false,
            StackPagedViewEx.SIMPLE_SCROLL_LOGIC
        )
        val pageScrollsWithoutDismissedTask = rv.getPageScrollsArray(
            false,
            object : StackPagedViewEx.ComputePageScrollsLogic {
                override fun shouldIncludeView(view: View): Boolean {
                    return view.visibility != View.GONE && view != taskView
                }
            }
        )
        // Distance between the first two page scrolls, or 0 with a single page.
        val pageScrollDiff = if (pageCount > 1) abs(pageScrollsFull[1] - pageScrollsFull[0]) else 0
        val dismissedTaskIndex = rv.indexOfChild(taskView)
        // Focus page: the recents-animation focus page while a recents animation runs undragged,
        // otherwise the current page.
        val firstVisibleTaskIndexDuringAnimation =
            if (isRecentsAnimationRunning && !isRecentsViewDraggedDuringRecentsAnim) rv.getToRecentsFocusPage()
            else rv.currentPage

        val lastNonDismissedTaskIndex = rv.getTaskViewCount()
        val provider: ResourceProvider = DynamicResource.provider(rv.activity)
        val adjacentTaskTranslationPullSpringDamping =
            provider.getFloat(R.dimen.adjacent_task_pull_down_spring_damping)
        val adjacentTaskTranslationPullSpringStiffness = rv.mOrientationHandler.getPrimaryValue(
            provider.getFloat(R.dimen.adjacent_task_pull_down_spring_stiffness),
            provider.getFloat(R.dimen.adjacent_task_pull_down_spring_stiffness_land)
        )
        var hasAdjacentTaskBeenShifted = false

        for (i in 0 until pageCount) {
            val child = rv.getChildAt(i)
            if (child == taskView) {
                if (animateTaskView) {
                    addDismissedTaskAnimations(rv, taskView, duration, anim)
                    taskView.task?.let {
                        createDismissDockIconAnim(rv, it, duration, anim)
                        rv.relayInteraction.createLastDismissAnim(pageCount, anim,
                            dismissedTaskIndex, firstVisibleTaskIndexDuringAnimation)
                    }
                }
                continue
            }

            val adjacentTaskShiftRatio = pageScrollsWithoutDismissedTask[i] - pageScrollsFull[i]
            var adjacentTaskShift = adjacentTaskShiftRatio.toFloat()

            run shift@{
                // Card dismissed before the focus page: only cards before the dismissed one shift,
                // by one extra page step (added in LTR, subtracted in RTL). With focus 3 and index
                // 1 dismissed, only card 0 shifts.
                if (dismissedTaskIndex < firstVisibleTaskIndexDuringAnimation) {
                    if (i >= dismissedTaskIndex) return@shift
                    if (!rv.isRtl) {
                        adjacentTaskShift += pageScrollDiff.toFloat()
                    } else {
                        adjacentTaskShift -= pageScrollDiff.toFloat()
                    }
                } else if (dismissedTaskIndex != firstVisibleTaskIndexDuringAnimation) {
                    // Card dismissed after the focus page: only cards after the focus page shift.
                    if (i <= firstVisibleTaskIndexDuringAnimation) return@shift
                } else if (i <= dismissedTaskIndex) {
                    // Focused card dismissed: cards after it shift. Cards before it shift by one
                    // extra page step only when it was the last page.
                    if (i == dismissedTaskIndex || dismissedTaskIndex != pageCount - 1) return@shift
                    if (!rv.isRtl) {
                        adjacentTaskShift += pageScrollDiff.toFloat()
                    } else {
                        adjacentTaskShift -= pageScrollDiff.toFloat()
                    }
                }
                // No animator is added for a zero shift.
                if (adjacentTaskShift == 0f) return@shift

                // Task views use the tuned pull spring; other children use ACCEL with the default
                // spring.
                if (child is TaskView) {
                    val adjacentTaskPullSpring: SpringProperty = if (!ValueAnimator.areAnimatorsEnabled()) {
                        SpringProperty()
                    } else {
                        val startTranslationMultiplier = 3
                        SpringProperty(startTranslationMultiplier)
                    }
                    adjacentTaskPullSpring
                        .setStartStiffness(TaskStackLayoutAlgorithm.DRAG_ANIM_STIFFNESS.toFloat())
                        .setStartDampingRatio(0.85f)
                        .setStiffness(adjacentTaskTranslationPullSpringStiffness)
                        .setDampingRatio(adjacentTaskTranslationPullSpringDamping)
                        .setUseDiffSpringForce(true)
                    anim.add(
                        ObjectAnimator
                            .ofFloat(child, child.primaryDismissTranslationProperty, adjacentTaskShift)
                            .setDuration(duration),
                        Interpolators.LINEAR,
                        adjacentTaskPullSpring
                    )
                } else {
                    anim.add(
                        ObjectAnimator
                            .ofFloat(child, rv.mOrientationHandler.primaryViewTranslate, adjacentTaskShift)
                            .setDuration(duration),
                        Interpolators.ACCEL, SpringProperty.DEFAULT
                    )
                }
            }

            hasAdjacentTaskBeenShifted = true
        }

        if (hasAdjacentTaskBeenShifted) {
            anim.addOnFrameCallback(
                LaunchTaskRunnable(
                    rv,
                    8
                )
            )
        }
        // Outside the stack layout, the dismissed card is lifted above its neighbours.
        if (animateTaskView && !CommonSettingsValueProxy.isStackLayout()) {
            taskView.translationZ = 0.1f
        }
        addTaskDismissListener(anim)
        // The dragged index and task count are captured now; the continuation flag is passed as
        // false.
        addTaskDismissEndListener(
            anim, taskView, rv, shouldRemoveTask, dismissedTaskIndex,
            lastNonDismissedTaskIndex, false
        )

        val dockView: DockView<*>? = rv.getDockView()
        // The dock animates the matching icon inside the same pending animation.
        dockView?.run {
            createIconDismissAnimation(taskView, mCurrentTaskId, anim, duration)
        }
        rv.setPendingAnimation(anim)
        return anim
    }

    fun createAdjacentPageAnimForTaskLaunch(
        rv: OplusRecentsViewImpl<*,*>,
        tv: TaskView
    ): AnimatorSet {
        val anim = AnimatorSet()
        // Builds the adjacent-card and launching-card animation for a task launch from recents.
        val taskIndex = rv.indexOfChild(tv)
        // Center card: the page nearest the screen center while recents or the dock scrolls,
        // otherwise the current page.
        var centerTaskIndex = if (!rv.isScrolling()) {
            val dockView: DockView<*>? = rv.dockView
            if (dockView?.isScrolling == true) {
                rv.pageNearestToCenterOfScreen
            } else {
                rv.currentPage
            }
        } else {
            rv.pageNearestToCenterOfScreen
        }
        val maxScaleForFullScreen = rv.maxScaleForFullScreen
        // Multi-task views under shell transitions take the second path even when off center.
        val shouldHandlerMultipleTaskView =
            TaskAnimationManager.ENABLE_SHELL_TRANSITIONS && tv.containsMultipleTasks()

        DebugLog2.a("createAdjacentPageAnimForTaskLaunch: " +
            "shouldHandlerMultipleTaskView:", "RecentsViewAnimUtil", shouldHandlerMultipleTaskView)

        // Off-center launch: the center card and some neighbours slide away from the launched
        // card, and the function returns early.
        if (taskIndex != centerTaskIndex && !shouldHandlerMultipleTaskView) {
            val isRtl = rv.isRtl
            // In LTR, a center card after the launched one moves in the positive direction. With a
            // 600 px card and scale 1.2, it moves 720 px.
            val direction = if (if (centerTaskIndex > taskIndex) !isRtl else isRtl) 1f else -1f
            val translation = tv.width * maxScaleForFullScreen * direction
            val centerPage = rv.getPageAt(centerTaskIndex)
            if (centerPage != null) {
                val stackTaskView = centerPage as? OplusStackTaskView
                // Stack cards already waiting for removal are left in place.
                if (stackTaskView == null || !stackTaskView.mWaitingForRemoving) {
                    anim.play(
                        ObjectAnimator.ofFloat(
                            centerPage, OplusTaskViewImpl.COMPAT_DISMISS_TRANS_X,
                            translation
                        )
                    )
                }
            }
            // Moves the page at the given index aside together with the center page
            val createSpecifyIndexTaskAnim: (Int) -> Animator? = { index ->
                rv.getPageAt(index)?.let {
                    ObjectAnimator.ofFloat(it, OplusTaskViewImpl.COMPAT_DISMISS_TRANS_X, translation)
                }
            }
            // Adjacent launch also moves the page beyond the center card. The stack layout moves
            // center − 1 and center + i for each i whose card at index i is not fully transparent.
            // Other layouts move center ± 1.
            if (abs(taskIndex - centerTaskIndex) == 1) {
                createSpecifyIndexTaskAnim(centerTaskIndex + if (centerTaskIndex > taskIndex) 1 else -1)
                    ?.let { anim.play(it) }
            } else if (CommonSettingsValueProxy.isStackLayout()) {
                createSpecifyIndexTaskAnim(centerTaskIndex - 1)?.let { anim.play(it) }
                val pageCount = rv.pageCount
                for (i in 1 until pageCount) {
                    val taskViewAt = rv.getTaskViewAt(i)
                    if (taskViewAt != null && taskViewAt.stableAlpha != 0f) {
                        createSpecifyIndexTaskAnim(centerTaskIndex + i)?.let { anim.play(it) }
                    }
                }
            } else {
                createSpecifyIndexTaskAnim(centerTaskIndex + 1)?.let { anim.play(it) }
                createSpecifyIndexTaskAnim(centerTaskIndex - 1)?.let { anim.play(it) }
            }
            // End and cancel both reset the pressed scale; only end also resets task visuals.
            anim.addListener(
                onEnd = {
                    if (tv is OplusTaskViewImpl) {
                        tv.resetPressedScaleIfNeed()
                    }
                    rv.resetTaskVisuals()
                },
                onCancel = {
                    if (tv is OplusTaskViewImpl) {
                        tv.resetPressedScaleIfNeed()
                    }
                }
            )
            return anim
        }

        val lastIndex = taskIndex
        var loopStart: Int = 1
        // Multi-task launches away from the center push out to distance + 1 pages on each side.
        if (shouldHandlerMultipleTaskView && taskIndex != centerTaskIndex) {
            loopStart = (abs(taskIndex - centerTaskIndex) + 1)
        }
        // For each distance i, the cards at −i, +i and +(i + 1) are pushed aside, with a bounds
        // check on each side.
        for (i in loopStart downTo 1) {
            if (lastIndex - i >= 0) {
                anim.play(createAnimForAdjacentTask(rv, lastIndex, -i))
            }
            if (lastIndex + i < rv.taskViewCount) {
                anim.play(createAnimForAdjacentTask(rv, lastIndex, i))
                anim.play(createAnimForAdjacentTask(rv, lastIndex, (i + 1)))
            }
        }
        // Keep the launching task above its neighbours
        val currentTaskView = rv.getTaskViewAt(lastIndex)
        // Lifted above its neighbours while it grows; the end task drops it back to 0.
        currentTaskView?.run {
            translationZ = 1.0f
        }

        val target = RectF(rv.lastComputedTaskSize)
        val scaledTargetRect = Rect(rv.lastComputedTaskSize)
        val scrollXOffset = rv.getScrollOffset(centerTaskIndex)
        val isMultiWindowMode = rv.activity.deviceProfile.config().isMultiWindowMode

        // In multi-window mode, the target rect is offset by the drag layer's screen position
        // relative to the secondary window bounds.
        if (isMultiWindowMode) {
            val p = rv.activity.dragLayer.locationOnScreen
            val secondaryWindowBounds: WindowBounds =
                SplitScreenBounds.INSTANCE.getSecondaryWindowBounds(rv.context)
            scaledTargetRect.offset(
                p[0] - secondaryWindowBounds.bounds.left,
                p[1] - secondaryWindowBounds.bounds.top
            )
            target.set(scaledTargetRect)
        }

        // The full-screen scale is applied about the rect's center, and the translations then move
        // that center.
        val scale = rv.pagedViewOrientedState.getFullScreenScaleAndPivot(
            scaledTargetRect,
            rv.activity.deviceProfile, PointF()
        )
        Utilities.scaleRectFAboutCenter(target, scale)
        var translationX = target.centerX() - target.left - scaledTargetRect.centerX()
        if (isMultiWindowMode
            && !rv.activity.deviceProfile.config().isLandscape
            && !ScreenUtils.isTabletInWideSize()
        ) {
            // When in split screen mode in portrait orientation on mobile,
            // translation x is 0.
            translationX = 0f
        }
        var translationY = target.centerY() - target.top - scaledTargetRect.centerY()

        val runningTaskIndex = rv.runningTaskIndex
        // The scroll offset is needed unless the running card is first and is the launched one at
        // center.
        val shouldCalculateScrollOffset = (runningTaskIndex != 0 || taskIndex != centerTaskIndex)

        // Adds the remaining scroll offset along the axis that matches the touch rotation
        if (shouldHandlerMultipleTaskView && shouldCalculateScrollOffset) {
            val pageScrolls = rv.getPageScrolls()
            if (pageScrolls != null && pageScrolls.isNotEmpty()) {
                val currentScroll = rv.currentScroll
                val taskScroll = rv.getScrollForPage(taskIndex)
                val pageScrollOffset = (currentScroll - taskScroll).toFloat()
                LogUtils.d("RecentsViewAnimUtil", "createAdjacentPageAnimForTaskLaunch: " +
                        "pageScrollOffset: $pageScrollOffset, currentScroll: " +
                    "$currentScroll, taskScroll: $taskScroll")
                // The offset goes to x for rotations 0 and 180 and to y for 90 and 270.
                when (rv.pagedViewOrientedState.touchRotation) {
                    Surface.ROTATION_0 -> translationX += pageScrollOffset
                    Surface.ROTATION_90 -> translationY += pageScrollOffset
                    Surface.ROTATION_180 -> translationX += pageScrollOffset
                    Surface.ROTATION_270 -> translationY += pageScrollOffset
                }
            }
        }

        LogUtils.d("", "RecentsViewAnimUtil", "createAdjacentPageAnimForTaskLaunch, " +
            "currentTaskView=${currentTaskView?.task?.title}, " +
            "taskIndex=$taskIndex, centerTaskIndex=$centerTaskIndex, " +
            "runningTaskIndex=$runningTaskIndex, " +
            "lastComputedTaskSize=" + "${rv.lastComputedTaskSize.toShortString()}, scale=" +
            "$scale, scaledTarget=${target.toShortString()}, " +
            "target=${scaledTargetRect.toShortString()}, " +
            "translationX=$translationX, translationY=$translationY, " +
            "scrollXOffset=$scrollXOffset, shouldCalculateScrollOffset=$shouldCalculateScrollOffset")

        // The pressed scale is reset before the scale animator starts; grouped cards lose their
        // dim.
        tv.apply {
            if (this is OplusTaskViewImpl)
                resetPressedScaleIfNeed()
        }

        tv.apply {
            if (this is OplusGroupedTaskView)
                setDimAlpha(0f)
        }

        anim.play(
            createAnimForCurrentTask(
                currentTaskView, maxScaleForFullScreen,
                translationX, translationY
            )
        )
        // Drives the recents view's full-screen progress to 1 alongside the card scale.
        anim.play(
            ObjectAnimator.ofFloat(
                rv, RecentsView.FULLSCREEN_PROGRESS,
                1f
            )
        )
        val dockViewController: DockViewController? = rv.getDockViewController()
        val taskLaunchAlphaProperty: MultiValueAlpha.AlphaProperty? = dockViewController?.taskLaunchAlphaProperty
        // Shared cleanup: drops Z, resets the pressed scale and resets task visuals.
        val onEndCall = object : SimpleTask() {
            override fun run() {
                currentTaskView?.translationZ = 0f
                if (tv is OplusTaskViewImpl) {
                    tv.resetPressedScaleIfNeed()
                }
                rv.resetTaskVisuals()
            }
        }
        anim.addListener(
            onEnd = {
                // A delayed task runs once the view has finished its current frame
                if (onEndCall.isDelayTask) {
                    tv.post(onEndCall)
                } else {
                    onEndCall.run()
                }
                taskLaunchAlphaProperty?.setValue(1f)
            },
            onCancel = {
                onEndCall.run()
                taskLaunchAlphaProperty?.setValue(1f)
                rv.resetTaskVisuals()
            }
        )
        return anim
    }

    private fun onAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>,
        exceptedViews: Set<OplusTaskViewImpl>,
        taskViewCount: Int
    ) {
        // The stack layout with exactly one kept card delegates to the stack helper.
        if (rv.isStack() && exceptedViews.size == 1) {
            StackRecentsViewAnimUtil.onAllTasksDismissAnimEnd(rv, exceptedViews.first(), taskViewCount)
            return
        }
        // Every card in 0..taskViewCount that is not kept stops waiting for removal and is told
        // its list is hidden, with no check of the launcher-drag flag.
        for (i in 0..taskViewCount) {
            val taskView = rv.getChildAt(i) as? OplusTaskViewImpl
            if (taskView != null && !exceptedViews.contains(taskView)) {
                LogUtils.d("", "RecentsViewAnimUtil", "onAllTasksDismissAnimEnd, task= ${taskView.task}")
                (taskView as? OplusStackTaskView)?.mWaitingForRemoving = false
                taskView.onTaskListVisibilityChanged(false)
            }
        }
    }

    @JvmStatic
    fun getTranslationPropForClearAllPanel(
        rotation: Int, isRecentsViewPortrait: Boolean,
        startLocation: Float, endLocation: Float
    ): PropertyValuesHolder? {
        LogUtils.d(
            "RecentsViewAnimUtil",
            ("getTranslationPropForClearAllPanel, rotation = "
                    + rotation + ", isRecentsViewPortrait = " + isRecentsViewPortrait + ", startLocation = " + startLocation) + "  endLocation = " + endLocation + " "
        )
        // Same axis choice as the config overload, with an explicit start and end and no feature
        // check.
        if (!isRecentsViewPortrait) {
            return null
        }
        return PropertyValuesHolder.ofFloat(
            if (rotation == Surface.ROTATION_0) ViewGroup.TRANSLATION_Y else ViewGroup.TRANSLATION_X,
            startLocation, endLocation
        )
    }
}
