package com.android.quickstep

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Debug
import android.view.InputDevice
import android.view.MotionEvent
import androidx.lifecycle.LifecycleService
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.BaseActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.inputconsumers.DelegateInputConsumer
import com.android.quickstep.inputconsumers.OplusOtherActivityInputConsumer
import com.android.quickstep.util.ActiveGestureLog
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.mistouch.MistouchTracker
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.ConfigurationUtils
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

abstract class OplusBaseTouchInteractionService : LifecycleService() {

    lateinit var mGestureState : GestureState
    private lateinit var mNewContext: Context
    private var mIsPanoramicHotAreaAvoidZone: Boolean = false

    @JvmField
    protected var mLastConsumer: InputConsumer? = null

    private val appDragEndListenerList: CopyOnWriteArrayList<Runnable> = CopyOnWriteArrayList()

    protected lateinit var mConsumer: InputConsumer
    protected lateinit var mUncheckedConsumer : InputConsumer

    private var mSimulateUpSlideWhenHasOpenAnim: Boolean = false

    // Simulates a swipe up from the current app into overview
    private fun simulateUpSlideToOverview() {
        // When a real simulated swipe is supported it replaces the whole consumer switch below, so
        // none of the gesture state is touched on that path.
        if (OplusSimulateEventUtil.realSimulateUpSupportedFromMenuKey()) {
            simulateUserSwipeGesture(2048)
            return
        }

        // Unwrap a delegate so the check sees the real consumer; while it is still handling a
        // touch the simulated swipe is dropped, not queued, and the flag below is left unchanged.
        val isRecentsDelayed =
            (mUncheckedConsumer as? DelegateInputConsumer)?.delegate ?: mUncheckedConsumer
        if (isRecentsDelayed is OplusOtherActivityInputConsumer) {
            val handler = (isRecentsDelayed as? OplusOtherActivityInputConsumer)
            if (handler != null) {
                if (handler.isTouchHandling) {
                    LogUtils.i(TAG, "delay simulateUpSlide")
                    return
                }
            }
        }
        mSimulateUpSlideWhenHasOpenAnim = true

        LogUtils.i(TAG, "simulateUpSlideToOverview")
        val newGestureState: OplusGestureState =
            createGestureState(mOverviewComponentObserver, false)
        val isRecentsAnimRunning = mTaskAnimationManager.isRecentsAnimationRunning
        // Continue the previous recents animation only if one is still running and the last
        // gesture was ending on the last task or had its target changed to home; otherwise the new
        // gesture starts fresh.
        val continueLastAnim = ( isRecentsAnimRunning
                && (((mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK ) || mGestureState.lastTaskTargetChangeToHome)))
        newGestureState.setContinueLastTaskRecents(continueLastAnim)
        newGestureState.setSimulateSlideToRecents(true)
        if (isRecentsAnimRunning) {
            OplusAnimManager.animController.setSimulateSlideToRecentsIsRunning(true)
        }

        // The order matters: the old consumer is notified and replaced before mGestureState is
        // swapped, and the window animation starts only after both refer to the new gesture.
        val newConsumer = forceNewConsumer(newGestureState)
        swichConsumer(mConsumer, newConsumer)
        mGestureState = newGestureState
        newConsumer.startWindowAnimation()
        val fastOverviewHandler = newConsumer.interactionHandler
        if (fastOverviewHandler != null) {
            mOverviewCommandHelper.interactionHandler = fastOverviewHandler
            // The handler is published to the overview command helper only for the life of this
            // gesture; the end callback clears it again.
            fastOverviewHandler.setGestureEndCallback {
                newConsumer.onInteractionGestureFinished()
                mOverviewCommandHelper.interactionHandler = null
            }
        }
        // Posting overview runs only once the swipe handler has no pending load plan; the simulate
        // flag is cleared here, so it stays true until overview has actually been forced.
        val forceToOverview = Runnable {
            if (CommonSettingsValueProxy.isStackLayout()) {
                TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
            }
            newConsumer.forceToOverView()
            mSimulateUpSlideWhenHasOpenAnim = false
        }
        // Wait for a pending load plan of the swipe handler before going to overview
        val swipeUpHandler = fastOverviewHandler as? OplusBaseSwipeUpHandler
        if (swipeUpHandler != null) {
            swipeUpHandler.runOnceOnNonPendingApplyLoadPlan(forceToOverview)
        } else {
            forceToOverview.run()
        }
    }

    private fun supportPanoramicInGestureHotZone(delegateConsumer: InputConsumer): Boolean {
        return (PanoramaUtil.supportPanoramicHotAreaAvoid(this)
                && delegateConsumer.type == 4
                && mIsPanoramicHotAreaAvoidZone)
    }

    /**
     * Keeps the outgoing consumer in mLastConsumer, then lets it run its about-to-be-switched and
     * has-been-switched hooks in that order before mConsumer changes. A null old consumer just
     * skips the hooks.
     */
    private fun swichConsumer(oldConsumer : InputConsumer?, newConsumer: InputConsumer){
        mLastConsumer = oldConsumer
        oldConsumer?.onConsumerAboutToBeSwitched()
        oldConsumer?.onConsumerHasBeenSwitched(newConsumer)
        mConsumer = newConsumer
    }

    private fun updateConfigurationDiff(newConfig: Configuration, oldConfig: Configuration) {
        val diff = newConfig.diff(oldConfig)
        // isDensityDefault is true only when the density bit is absent from the diff, that is when
        // this change did not alter density.
        ConfigurationUtils.isDensityDefault = (diff and ActivityInfo.CONFIG_DENSITY) != ActivityInfo.CONFIG_DENSITY
        LogUtils.d(TEXT_EMPTY, TAG, "updateConfigurationDiff(), diff=" + diff
                + ", isDensityDefault=" + ConfigurationUtils.isDensityDefault)
    }

    private fun updateContext(context: Context) {
        val defaultDensity = DisplayDensityUtils.getDefaultDisplayDensity(context)
        val displayMetrics = context.resources.displayMetrics
        val config = resources.configuration
        // The smaller of the current and default density is used, e.g. a current 560 dpi with a
        // default of 480 gives a context at 480 dpi.
        config.densityDpi = Math.min(displayMetrics.densityDpi, defaultDensity)
        mNewContext = context.createConfigurationContext(config)

        LogUtils.i(TAG, "updateContext configuration.densityDpi " + config.densityDpi)

    }

    /**
     * Decides whether the top task of the gesture can use the special gesture input consumer.
     */
    private fun useSpecialInputConsumer(gestureState: OplusGestureState): Boolean {
        var useSpecialInputConsumer: Boolean
        // A continued gesture that previously went to a new task reuses the earlier decision
        // rather than asking again for the new top task; otherwise the fresh result is stored on
        // the state for that reuse.
        if (gestureState.continueLastGesture
            && gestureState.isPreviousGestureToNewTask
        ) {
            return gestureState.useSpecialInputConsumer
        }
        val runningTask = gestureState.runningTask
        useSpecialInputConsumer = SpecialSceneHelper.INSTANCE.get().canUseGestureInputConsumer(
            runningTask.getTopTask(),
            mOverviewComponentObserver,
            getPackageName()
        )
        gestureState.useSpecialInputConsumer = useSpecialInputConsumer
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "useSpecialInputConsumer(), useSpecialInputConsumer="+useSpecialInputConsumer+", runningTaskId="+runningTask?.topTask?.taskId)
        }
        return useSpecialInputConsumer
    }

    fun addAppDragEndListener(listener: Runnable): Boolean {
        // Returns true when the listener is already present as well as when it is added, so
        // callers cannot tell a duplicate from a new entry.
        return appDragEndListenerList.takeIf { !it.contains(listener) }?.add(listener) ?: true
    }

    fun afterOnCreate() {
        LogUtils.d(TEXT_EMPTY, TAG, "afterOnCreate()")
        MistouchTracker.init(this, mDeviceState)
        // Any recents animation left over when the service is created is cancelled without
        // restoring the home stack position.
        ActivityManagerWrapper.getInstance().cancelRecentsAnimation( /* restoreHomeStackPosition */
            false
        )
        DisplayController.INSTANCE.get(this).updateWindowContext(this)
    }

    fun checkInputConsumerAbnormal(event: MotionEvent) {
        // The consumer is rebuilt only while a recents animation runs with an end target already
        // chosen and no opening animation in progress.
        if (mGestureState.isRecentsAnimationRunning
            && mGestureState.endTarget != null
            && !OplusAnimManager.animController.isOpeningAnim
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TEXT_EMPTY, TAG, "checkInputConsumerAbnormal check if recents_animation_input_consumer is abnormal" + Debug.getCallers(5))
            }
            this.recreateInputConsumerIfNeed(event, true)
        }
    }

    fun closeClientContainer(exitFromHomeKey: Boolean) {
        // Everything below runs on the main executor, so the call returns before the container is
        // closed.
        Executors.MAIN_EXECUTOR.execute(Runnable {
            val activityInterface: OplusRecentsActivityInterface<RecentsActivity?> =
                this@OplusBaseTouchInteractionService.mOverviewComponentObserver.getActivityInterface() as OplusRecentsActivityInterface<RecentsActivity?>
            with(activityInterface) {
                val overviewActivity =
                    this.createdActivity
                LogUtils.d(
                    TEXT_EMPTY,
                    TAG,
                    "oplusCloseClientContainer, isRecentsActivityVisible=" + isRecentsActivityVisible + ", overviewActivity=" + overviewActivity
                )
                // Closing happens only for flexible-window devices while the recents activity is
                // not visible but has been created.
                if (!this.isRecentsActivityVisible && overviewActivity != null &&
                    OplusRecentsUtil.supportsFlexibleWindow(
                        this@OplusBaseTouchInteractionService
                    )
                ) {
                    var anchor = TaskViewUtils.getAnchorForTaskView(
                            overviewActivity,
                            getDefaultInstance()
                    )
                    // If the overview activity gives no anchor, the anchor activity found through
                    // shell transitions is tried as a second source.
                    if (anchor == null) {
                        val findAnchorActivity =
                            ShellTransitionUtils.findAnchorActivity()
                        if (findAnchorActivity != null) {
                            anchor = TaskViewUtils.getAnchorForTaskView(
                                    findAnchorActivity,
                                    getDefaultInstance()
                            )
                            LogUtils.d(
                                TEXT_EMPTY,
                                TAG,
                                "oplusCloseClientContainer, use anchor from " + findAnchorActivity
                            )
                        }
                    }
                    // A detached anchor is treated like a missing one: nothing is clicked and only
                    // a warning is logged.
                    if (anchor != null && anchor.isAttachedToWindow()) {
                        anchor.setCloseClientContainer(true)
                        anchor.performClick()
                        val packageManager = packageManager
                        val homeIntent =
                            packageManager.resolveActivity(
                                    overviewActivity.overviewIntent,
                                0
                                    )
                        // homePackage stays null when the overview intent resolves to no activity;
                        // it is still passed to ensureInNormalRegion.
                        var homePackage: String? = null
                        if (homeIntent != null && homeIntent.activityInfo != null) {
                            homePackage = homeIntent.activityInfo.packageName
                        }
                        mDeviceState.ensureInNormalRegion(homePackage)
                        OplusRecentsPanelAnimationController.getInstance()
                            .closeClientContainer(overviewActivity, exitFromHomeKey)
                        return@Runnable
                    }
                    LogUtils.w(
                        TEXT_EMPTY,
                        TAG,
                        "oplusCloseClientContainer, No anchor, isAttachedToWindow=" + if (anchor == null) null else java.lang.Boolean.valueOf(
                                anchor.isAttachedToWindow()
                        )
                    )
                }
            }
        })
    }

    fun createGestureState(
        overviewComponentObserver: OverviewComponentObserver,
        simulateUpSlide: Boolean
    ): OplusGestureState {
        val newGestureState = OplusGestureState(
            overviewComponentObserver,
            ActiveGestureLog.INSTANCE.incrementLogId(),
            !overviewComponentObserver.isHomeAndOverviewSame
        )
        val isAppToHomeSwipeToRecentTogetherRunning =
            RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()
        // Both the shared default state and this class's own default instance count as "no real
        // gesture yet".
        val isDefaultState =
            (mGestureState === GestureState.DEFAULT_STATE
                    || mGestureState === DEFAULT_STATE)
        AnimDebugLogger.logCreateGestureState(
            LogMessageBuilder.build("createGestureState: ", mTaskAnimationManager.isRecentsAnimationRunning
                    ,", simulateUpSlide=", simulateUpSlide,", isAppToHomeSwipeToRecentTogetherRunning=")
            , isAppToHomeSwipeToRecentTogetherRunning
            ,", isDefaultState=", isDefaultState
            , TAG
        )
        newGestureState.setSimulateUpSlide(simulateUpSlide)
        // While a recents animation runs, the new state inherits the task and taskbar data of the
        // current gesture, unless an app-to-home and swipe-to-recents run together and no real
        // gesture exists yet.
        if (mTaskAnimationManager.isRecentsAnimationRunning
            && !(isAppToHomeSwipeToRecentTogetherRunning && isDefaultState)
        ) {
            var runningTask: TopTaskTracker.CachedTaskInfo? = mGestureState.runningTask
            // While several apps are opening, take the latest top task and fix up the ordered task list
            if (OplusAnimManager.supportInterruption()
                && OplusAnimManager.animController.isMultiOpen
            ) {
                val forceUpdateRunningTask = TopTaskTracker.INSTANCE.get(this).getCachedTopTask(false)
                // The current default state is not updated; only the new state gets the fresh top
                // task.
                if (!isDefaultState) {
                    mGestureState.updateRunningTask(forceUpdateRunningTask)
                }
                runningTask = forceUpdateRunningTask
                val lastGestureState = mTaskAnimationManager.lastGestureState
                // When the running task differs from the task that last appeared, that task is put
                // at the front of the cached list and the running task is rebuilt from the list,
                // so the newest opening app comes first.
                if (lastGestureState != null
                    && lastGestureState.lastAppearedTask != null
                    && mGestureState.runningTask != null
                    && mGestureState.runningTaskId != lastGestureState.lastAppearedTaskId
                ) {
                    LogUtils.d(TAG, "forceUpdateOrderedTaskList cause runningTaskId not match")
                    mGestureState.runningTask?.allCachedTasks?.add(0,
                        mTaskAnimationManager.lastGestureState.lastAppearedTask
                    )
                    val old = mGestureState.runningTask
                    mGestureState.updateRunningTask(TopTaskTracker.CachedTaskInfo(old?.allCachedTasks))
                }
            } else if (PanoramaUtil.supportPanoramic()
                && ((OplusAnimManager.animController.isFlexibleAppSwipeToTileReverseOpenning
                    || OplusAnimManager.animController.isFlexibleAppSwipeToEarReverseRunning
                    || OplusAnimManager.animController.isFlexibleAppResidentRemoteReverseRunning))
            ) {
                // A flexible window animation is reversing, so use the current top task
                val forceUpdateRunningTask = TopTaskTracker.INSTANCE.get(this).getCachedTopTask(false)
                runningTask = forceUpdateRunningTask
                LogUtils.d(TAG, "forceUpdate runningTask cause isFlexibleWindowAnimReverseRunning")
            }
            newGestureState.updateRunningTask(runningTask)
            newGestureState.updateLastStartedTaskId(
                mGestureState.lastStartedTaskId,
                mGestureState.lastStartedSecondTaskId
            )
            newGestureState.updatePreviouslyAppearedTaskIds(mGestureState.previouslyAppearedTaskIds)
            newGestureState.updatePreviouslyNonHandledAppearedTargets(mGestureState.previouslyNonHandledAppearedTaskIds)
            newGestureState.setTaskbarPresent((mGestureState as? OplusGestureState)?.isTaskbarPresent ?: false)
            newGestureState.setTaskbarStashed((mGestureState as? OplusGestureState)?.isTaskbarStashed ?: false)
            newGestureState.isThreeFingerGesture = mGestureState.isThreeFingerGesture
            // -1 is used when the current state is not an OplusGestureState and so has no starting
            // new task id.
            newGestureState.updateStartingNewTaskId((mGestureState as? OplusGestureState)?.startingNewTaskId ?: -1)
        } else {
            val activity: BaseActivity? = overviewComponentObserver.activityInterface.getCreatedActivity()

            val topTaskTracker: TopTaskTracker = TopTaskTracker.INSTANCE.get(this)
            // In multi-window mode only visible recents are taken as the top task.
            if (activity?.deviceProfile != null && activity.deviceProfile.config().isMultiWindowMode) {
                newGestureState.updateRunningTask(
                    topTaskTracker.getCachedTopTask( /* filterOnlyVisibleRecents= */
                        true
                    )
                )
            } else {
                // A pending top task change forces the ordered task list to refresh before the top
                // task is read.
                if (topTaskTracker.ext?.isWaitTopRunningTaskInfoChange == true) {
                    LogUtils.i(
                        TAG,
                        "createGestureState, forceUpdateOrderedTaskList"
                    )
                    topTaskTracker.ext?.setForceUpdateOrderedTaskList(true)
                }
                val runningTask: TopTaskTracker.CachedTaskInfo = topTaskTracker.getCachedTopTask(false)
                newGestureState.updateRunningTask(runningTask)
            }

            newGestureState.setTaskbarPresent(TaskbarStateUtils.isTaskbarPresent())
            newGestureState.setTaskbarStashed(TaskbarStateUtils.isTaskbarStashed())
            // A gesture with no running recents animation never inherits the three finger flag; it
            // starts as false.
            newGestureState.isThreeFingerGesture = false
        }
        return newGestureState
    }

    companion object {
        private const val TAG = "OplusBaseTouchInteractionService"
        private const val TEXT_EMPTY = ""
        private val DEFAULT_STATE = OplusGestureState()

        @JvmStatic
        val instance: OplusBaseTouchInteractionService?
            get() = sInstance

        @JvmStatic
        fun isThreeFingerGestureByTouchPad(event : MotionEvent) : Boolean {
            // Only tablets count. The event must come from a mouse source and either report three
            // swipe fingers as a multi-finger swipe or carry three pointers.
            return AppFeatureUtils.isTablet()
                    && ((event.getAxisValue(MotionEvent.AXIS_GESTURE_SWIPE_FINGER_COUNT).toInt() == 3 && event.classification == MotionEvent.CLASSIFICATION_MULTI_FINGER_SWIPE || event.pointerCount == 3) && event.isFromSource(
                InputDevice.SOURCE_MOUSE
            ))
        }
    }
}
