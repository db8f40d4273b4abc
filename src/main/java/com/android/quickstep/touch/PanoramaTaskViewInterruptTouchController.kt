/*
 * Decides, on a touch-down while the to-recents animation is heading into the panorama layout,
 * whether to play that animation in reverse back toward an app or the ear state. The entry method
 * returns null unless the to-recents animator set is valid and the panorama layout has children.
 * It then tries the ear-state path and falls back to the origin-state path. Both paths build an
 * animator set and a start runnable through prepareReversePanoramaTasksTo, wrap them in a
 * PanoramaTaskViewPendingAnimStartRunnable, and store that on the transition helper as the pending
 * tile reverse animation. They return whatever the helper then holds; when that runnable fires it
 * clears the slot, redirects the gesture end target and may post a taskbar update to the main
 * thread.
 */
package com.android.quickstep.touch

import android.animation.Animator
import android.graphics.Rect
import android.view.InputEvent
import android.view.MotionEvent
import android.view.ViewGroup

import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.DeviceProfile
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.anim.OplusLauncherAppTransitionHelper
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.InputConsumer
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusPanoramaTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.statistics.RecentStatisticsRecorder
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.integration.LocalTransInfo
import com.oplus.quickstep.panorama.PanoramaReverseToOpenAnimParams
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.panoramic.PanoramicAppInfo
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import java.util.function.Consumer

import kotlin.Pair

/**
 * Delegate used by TaskViewInterruptAnimTouchController; recentsView is used to look up touched
 * task views, start home and hide the running task.
 */
class PanoramaTaskViewInterruptTouchController(val recentsView: LauncherRecentsView) :
    TaskViewInterruptAnimTouchController.IDelegateInterruptTouchController {
    /**
     * Set in onInit and used only by delayStartTaskView to finish the to-recents animation; while
     * it is still null, that finish request is skipped.
     */
    private var taskViewInterruptTouchController: TaskViewInterruptAnimTouchController? = null

    companion object {
        const val LOG_TAG = "PanoramaTaskViewInterruptController"
    }

    /**
     * Must run before a reverse is prepared, or the delayed-launch path cannot finish the recents
     * animation.
     */
    override fun onInit(taskViewInterruptTouchController: TaskViewInterruptAnimTouchController) {
        super.onInit(taskViewInterruptTouchController)
        this.taskViewInterruptTouchController = taskViewInterruptTouchController
    }

    /**
     * Returns null when nothing should be reversed, so the caller keeps its own handling;
     * otherwise returns the pending runnable now stored on the transition helper.
     */
    override fun tryReverseOpenOnActionDownInRecentEndTarget(
        ev: InputEvent?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        lastConsumer: InputConsumer?,
        isCreatedOverviewConsumer: Boolean,
        slideUpToEar: Boolean
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        val transitionHelper: OplusBaseAppTransitionHelper? =
            swipeUpHandler.getActivityInterface()?.getAppTransitionManager()?.getAppTransitionHelper()
        val toRecentsAnimRecordNullable: ToRecentsAnimationRecord? = transitionHelper?.getToRecentsAnimRecord()
        val toRecentsAnimValid: Boolean = TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable
            .isValidMultiAnimatorSet(toRecentsAnimRecordNullable?.getAnimatorSet())

        val baseActivityInterface = swipeUpHandler.getActivityInterface()
        val taskAnimationManager: TaskAnimationManager? = swipeUpHandler.getTaskAnimationManager()

        val panoramaLayout: ViewGroup? = (baseActivityInterface?.getCreatedActivity() as? com.android.launcher3.Launcher)?.getOplusPanoramaLayout()
        // A layout with no children means nothing is animating into it, so there is nothing to
        // reverse.
        val isAnimatingToPanoramaLayout: Boolean = PanoramaUtil.supportPanoramic() && panoramaLayout != null &&
            panoramaLayout.getChildCount() != 0

        val isTouchInSwipeUpRegion: Boolean = TaskViewInterruptAnimTouchController.inSwipeUpTouchRegion(ev)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                LOG_TAG, "tryReverseOpenOnActionDownInRecentEndTarget., isAnimatingToPanoramaLayout:"
                    .plus(isAnimatingToPanoramaLayout)
                    .plus(", isCreatedOverviewConsumer:")
                    .plus(isCreatedOverviewConsumer)
                    .plus(", lastConsumer:").plus(lastConsumer)
                    .plus(", toRecentsAnimValid:").plus(toRecentsAnimValid)
                    .plus(", isTouchInSwipeUpRegion:").plus(isTouchInSwipeUpRegion)
            )
        }
        if (!toRecentsAnimValid) {
            return null
        }

        if (!isAnimatingToPanoramaLayout) {
            return null
        }

        // The ear path needs bit value 4 set in the last consumer's type together with a created
        // overview consumer, or slideUpToEar. Example: type 6 gives 6 and 4 = 4, so it qualifies
        // when isCreatedOverviewConsumer is true; type 2 gives 0 and qualifies only through
        // slideUpToEar.
        val reverseToEarRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? =
            if ((lastConsumer?.getType()?.and(4) == 4 && isCreatedOverviewConsumer) ||
                slideUpToEar
            ) {
                prepareReversePanoramaTasksToEarStateAnimator(
                    ev,
                    taskAnimationManager,
                    toRecentsAnimRecordNullable,
                    baseActivityInterface,
                    swipeUpHandler
                )
            } else {
                null
            }

        // 未走麋鹿态或麋鹿态反向打开失败时,走正常逻辑
        return reverseToEarRunnable
            ?: prepareReversePanoramaTasksToOriginStateAnimator(
                ev as? MotionEvent,
                taskAnimationManager,
                toRecentsAnimRecordNullable,
                baseActivityInterface,
                swipeUpHandler,
                isTouchInSwipeUpRegion
            )
    }

    /**
     * Builds the TILE_REVERSE_TO_EAR reverse and installs an anonymous pending runnable on the
     * transition helper. Returns null if the animation cannot be prepared or no helper exists.
     */
    private fun prepareReversePanoramaTasksToEarStateAnimator(
        ev: InputEvent?,
        taskAnimationManager: TaskAnimationManager?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        val activity: BaseDraggingActivity? = activityInterface?.getCreatedActivity()
        val launcher: Launcher? = activity as? Launcher
        val appTransitionManager: QuickstepTransitionManager? = launcher?.getAppTransitionManager()
        val transitionHelper: OplusLauncherAppTransitionHelper? = appTransitionManager?.getAppTransitionHelper()

        // Passed down to createToRecentsReverseOpenAnimRecord and run after the reverse open,
        // marking the record's dim-out rect animation target.
        val doAfterReverseOpen: Runnable = Runnable {
            toRecentsAnimRecord?.setDimOutRectAnimTarget(true)
        }

        val multiAnimAndOnStartRunnable: Pair<MultiAnimatorSet?, Runnable?>? = prepareReversePanoramaTasksTo(
            AnimationFlag.TILE_REVERSE_TO_EAR, taskAnimationManager, toRecentsAnimRecord,
            activityInterface, doAfterReverseOpen
        )
        multiAnimAndOnStartRunnable ?: return null

        // Keeps the current global value unless a matching target is found below; the value is
        // written back only when the animation starts, so an animation that never starts leaves
        // the global untouched.
        var closingFullScreenTaskFromRecent: Int = TaskViewUtils.getClosingFullScreenTaskFromRecent()
        toRecentsAnimRecord?.getTargets()?.unfilteredApps?.let { apps ->
            apps.firstOrNull {
                (!PanoramicReflectUtil.isFlexibleApp(it.taskInfo) && it.mode == 1)
            }?.let { task ->
                LogUtils.i(
                    LOG_TAG,
                    "prepareReversePanoramaTasksToEarStateAnimator: it="
                        .plus(task)
                )
                // Only the first non-flexible target whose mode equals 1 is marked and has its
                // task id captured.
                task.isDisappearedFullScreenWindow = true
                closingFullScreenTaskFromRecent = task.taskId
            }
        }

        multiAnimAndOnStartRunnable.first?.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                TaskViewUtils.setClosingFullScreenTaskFromRecent(closingFullScreenTaskFromRecent)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        LOG_TAG, "prepareReversePanoramaTasksToEarStateAnimator start closingFullScreenTask=".plus(
                            closingFullScreenTaskFromRecent
                        )
                    )
                }
            }
        })

        // Home is started only when an event exists and the targets are only panorama tasks; the
        // factory target state is reset first, before startHome.
        val homeOnStart: Runnable? = if (ev != null && PanoramaUtil.isOnlyPanoramaTasks(
                toRecentsAnimRecord?.getTargets()
            )
        ) {
            Runnable {
                swipeUpHandler.resetFactoryTargetState()
                recentsView?.startHome()
            }
        } else {
            null
        }

        // startType 1 marks this as the ear variant; isMultiReverse false makes isValid also check
        // the spring and flexible-window animations.
        transitionHelper?.setPendingTileReverseToAnim(
            object : PanoramaTaskViewPendingAnimStartRunnable(
                isMultiReverse = false,
                animationFlag = AnimationFlag.TILE_REVERSE_TO_EAR,
                startRunnable = Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> {
                    // Ignores the runnable passed in and runs the on-start runnable returned by
                    // prepareReversePanoramaTasksTo.
                    multiAnimAndOnStartRunnable.second?.run()
                },
                anim = multiAnimAndOnStartRunnable.first,
                startType = 1
            ) {
                // The base run goes first; the pending slot is then cleared so a later touch-down
                // cannot start this reverse again, and the end target is forced to HOME with
                // lastTaskTargetChangeToHome set to match.
                override fun run() {
                    super.run()
                    transitionHelper?.setPendingTileReverseToAnim(null)
                    LogUtils.i(LOG_TAG, "prepareReversePanoramaTasksToEarStateAnimator on invoke.")
                    recentsView?.setRunningTaskHidden(true)
                    TaskViewInterruptAnimTouchController.redirectAllRecentsEndTargetTo(
                        recentsView, GestureState.GestureEndTarget.HOME, swipeUpHandler, true
                    )
                    swipeUpHandler.getGestureState().lastTaskTargetChangeToHome = true
                    homeOnStart?.run()
                    notifyTaskbarPanoramaTasksReverseToNormal()
                }
            }
        )

        // Returns the object just stored, or null when transitionHelper is null.
        return transitionHelper?.getPendingTileReverseToAnim()
    }

    /**
     * 以当前触摸点击的view为动画结束点，反向打开多任务界面。
     */
    private fun prepareReversePanoramaTasksToOriginStateAnimator(
        ev: MotionEvent?,
        taskAnimationManager: TaskAnimationManager?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        isTouchInSwipeUpRegion: Boolean = false
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        // The entry method passes ev through an as? MotionEvent cast, so a non-motion event
        // arrives as null; both values below are then null and the origin branch runs with no task
        // view.
        val findTaskView: Pair<TaskView?, Boolean>? = if (ev != null) {
            findTaskView(ev, toRecentsAnimRecord, activityInterface)
        } else {
            null
        }
        val touchedTaskView = findTaskView?.first
        val isClickPreviousTask = findTaskView?.second

        // Queues launchTaskAnimated for when the recents animation really finishes, then asks the
        // controller to finish it if it is still running; the launch is queued before the finish
        // request is made.
        val delayStartTaskView: (TaskView?) -> Unit = {
            var touchedView: TaskView? = it
            swipeUpHandler.getTaskAnimationManager()?.runOnceOnRecentsAnimRealFinish(Runnable {
                touchedView?.launchTaskAnimated()
            })
            if (taskAnimationManager?.isRecentsAnimationRunning() == true) {
                taskViewInterruptTouchController?.finishToRecentsAnimation(swipeUpHandler, activityInterface)
            }
        }

        val taskView: TaskView? = touchedTaskView
        var isClickBubbleLayoutPanoramaTask: Boolean
        // True when the record's view info id equals the id IconSurfaceManager assigns to the
        // touched view, meaning the record is already animating that same view.
        val animRecordTaskViewToControlVisible =
            toRecentsAnimRecord?.getMViewInfo() != null && toRecentsAnimRecord.getMViewInfo()
                ?.mViewInfoId == IconSurfaceManager.INSTANCE.get()
                .getViewIdFromView(taskView)
        isClickBubbleLayoutPanoramaTask = animRecordTaskViewToControlVisible
        val animatedSetAndOnStartRunnable: Pair<MultiAnimatorSet?, Runnable?>?
        if (!isClickBubbleLayoutPanoramaTask && taskView != null && taskView !is OplusPanoramaTaskView) {
            // 多开场景
            LogUtils.i(LOG_TAG, "prepareReversePanoramaTasksToOriginStateAnimator multiOpen.")
            // Multi-open case: the record's existing animator set is reused as-is rather than
            // building a reverse one. With spring rect animation enabled, the touched task
            // launches at once after caching its transition info and cancelling the current
            // animation; otherwise the launch waits for the recents animation to finish.
            animatedSetAndOnStartRunnable = Pair(
                toRecentsAnimRecord?.getAnimatorSet(),
                if (AppFeatureUtils.enableRecentsViewMultiSpringRectAnim()) {
                    Runnable {
                        OplusAnimManager.getAnimController()
                            .cacheLocalTransInfo(LocalTransInfo(taskView, null, null, true))
                        swipeUpHandler.cancelCurrentAnimation()
                        taskView.launchTaskAnimated()
                    }
                } else {
                    Runnable {
                        delayStartTaskView(taskView)
                    }
                }
            )
            // Makes the pending runnable a multi reverse, so isValid uses only the base check and
            // reverseClickOpts takes its multi branch.
            isClickBubbleLayoutPanoramaTask = true
        } else {
            isClickBubbleLayoutPanoramaTask = false

            // 返回原态动画
            val animationFlag: AnimationFlag
            // Example: touched task id 42 with isClickPreviousTask true and a non-flexible target
            // whose taskId is 42 gives TILE_REVERSE_TO_FULL_SCREEN_APP; if only a flexible target
            // has id 42, the flag is TILE_REVERSE_TO_APP.
            if (PanoramaUtil.supportPanoramicV3()) {
                val clickFullScreenApp = isClickPreviousTask == true && taskView != null &&
                    toRecentsAnimRecord?.getTargets()?.unfilteredApps?.find {
                        !it.isFlexibleWindow && taskView.getTask()?.id == it.taskId
                    } != null
                val taskFromRecents: Int? = taskView?.getTask()?.id
                LogUtils.i(
                    LOG_TAG,
                    "clickFullScreenApp=".plus(clickFullScreenApp)
                        .plus(", touchedTaskView=").plus(taskFromRecents)
                )
                animationFlag = if (clickFullScreenApp) {
                    AnimationFlag.TILE_REVERSE_TO_FULL_SCREEN_APP
                } else {
                    AnimationFlag.TILE_REVERSE_TO_APP
                }
            } else {
                animationFlag = AnimationFlag.TILE_REVERSE_TO_APP
            }
            // Runs after the reverse open; the final argument of the redirect is true only when
            // the target is HOME.
            animatedSetAndOnStartRunnable = prepareReversePanoramaTasksTo(
                animationFlag, taskAnimationManager, toRecentsAnimRecord, activityInterface,
                doAfterReverseOpen = Runnable {
                    // 拖动长卡片且无全屏应用时，统一redirect到Home
                    val toTarget = if (PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreen(swipeUpHandler)) {
                        GestureState.GestureEndTarget.HOME
                    } else {
                        GestureState.GestureEndTarget.LAST_TASK
                    }
                    TaskViewInterruptAnimTouchController.redirectAllRecentsEndTargetTo(
                        recentsView, toTarget, swipeUpHandler, toTarget == GestureState.GestureEndTarget.HOME
                    )
                }
            )
        }
        // In the multi-open branch the Pair is always built, so only a failed
        // prepareReversePanoramaTasksTo reaches this return.
        if (animatedSetAndOnStartRunnable == null) {
            LogUtils.i(LOG_TAG, "Failed to prepareReversePanoramaTasksToOriginStateAnimator!")
            return null
        }

        val activity: BaseDraggingActivity? = activityInterface?.getCreatedActivity()
        val launcher: Launcher? = activity as? Launcher
        val appTransitionManager: QuickstepTransitionManager? = launcher?.getAppTransitionManager()
        val transitionHelper: OplusLauncherAppTransitionHelper? = appTransitionManager?.getAppTransitionHelper()

        // Consumer run when the pending runnable starts; it expects that runnable as its argument,
        // and if the argument is not the panorama subclass, the casts yield false or null.
        val reverseClickOpts: Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> =
            Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable> {
                // Example: isValid true but the touch is in the swipe-up region gives false, so
                // the animated reverse is dropped in favour of relaunching.
                val pendingAnimValid = (it as? PanoramaTaskViewPendingAnimStartRunnable)?.let { pendingAnim ->
                    pendingAnim.isValid && !isTouchInSwipeUpRegion
                } ?: false

                // Home is started when an event exists and either all targets are panorama tasks,
                // or the reverse is unusable and a privacy full-screen task is among the targets.
                val onStart: Runnable? = if (ev != null &&
                    (PanoramaUtil.isOnlyPanoramaTasks(toRecentsAnimRecord?.getTargets()) ||
                        (!pendingAnimValid && PanoramaUtil.hasSafecenterPrivacyFullScreenTask(
                            toRecentsAnimRecord?.getTargets()
                        ))
                    )
                ) {
                    Runnable {
                        recentsView?.startHome()
                    }
                } else {
                    null
                }

                LogUtils.i(
                    LOG_TAG, "prepareReversePanoramaTasksToOriginStateAnimator on invoke., "
                        .plus("task=")
                        .plus(touchedTaskView?.getTask()?.let { task -> OplusTaskViewImpl.simpleDesc(task) })
                        .plus(pendingAnimValid)
                        .plus(" isPendingAnimValid:")
                        .plus(", toNormalOnStart:").plus(onStart != null)
                        .plus(", isMultiReverse:")
                        .plus((it as? PanoramaTaskViewPendingAnimStartRunnable)?.isMultiReverse)
                        .plus(", isTouchInSwipeUpRegion:").plus(isTouchInSwipeUpRegion)
                )
                // The slot is cleared before acting, so this runnable cannot be picked up again.
                transitionHelper?.setPendingTileReverseToAnim(null)
                // Multi reverse: when the reverse is unusable, the touched view is relaunched
                // after recents finishes; otherwise the multi-open start runnable runs.
                if ((it as? PanoramaTaskViewPendingAnimStartRunnable)?.isMultiReverse == true) {
                    if (!pendingAnimValid) {
                        delayStartTaskView(touchedTaskView)
                    } else {
                        animatedSetAndOnStartRunnable.second?.run()
                    }
                } else {
                    // The input consumer proxy is torn down and the recents input consumer
                    // disabled before launching.
                    swipeUpHandler.mInputConsumerProxy?.destroy()
                    swipeUpHandler.getRecentsAnimationController()?.disableInputConsumer()
                    // The layout relaunches its tasks, with onStart as callback, the task id saved
                    // at construction and haptic feedback.
                    if (!pendingAnimValid) {
                        val panoramaLayout: OplusPanoramaLayout? =
                            (activityInterface?.getCreatedActivity() as? com.android.launcher3.Launcher)?.getOplusPanoramaLayout()
                        panoramaLayout?.launchPanoramaTasksAnimatedIfNeed(
                            onStartCallback = onStart,
                            finishType = 3,
                            taskId = (it as? PanoramaTaskViewPendingAnimStartRunnable)?.taskIdClick,
                            performHapticFeedback = true
                        )
                    } else {
                        // 支持空间处反向显示当前APP同时有长卡片窗口的情况
                        val updateSurfaceVisible =
                            PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreen(swipeUpHandler)
                        // onStart runs before the reverse start runnable; the taskbar is notified
                        // only when home was started or windows are being dragged without a
                        // full-screen app.
                        onStart?.run()
                        animatedSetAndOnStartRunnable.second?.run()
                        if (onStart != null || updateSurfaceVisible) {
                            notifyTaskbarPanoramaTasksReverseToNormal()
                        }
                    }
                }
                // isClickPreviousTask is also true when the touch fell outside the layout and no
                // view was found, in which case a null view is recorded.
                if (isClickPreviousTask == true) {
                    RecentStatisticsRecorder.updateTaskClickRecord(touchedTaskView)
                }
            }
        // startType 0 marks the click-to-origin variant; its start logic lives entirely in
        // reverseClickOpts.
        transitionHelper?.apply {
            setPendingTileReverseToAnim(
                PanoramaTaskViewPendingAnimStartRunnable(
                    isMultiReverse = isClickBubbleLayoutPanoramaTask,
                    anim = animatedSetAndOnStartRunnable.first,
                    startRunnable = reverseClickOpts,
                    animationFlag = AnimationFlag.TILE_REVERSE_TO_APP,
                    startType = 0
                ).apply {
                    // Read back by reverseClickOpts as the taskId for the layout relaunch.
                    taskIdClick = touchedTaskView?.getTask()?.id
                }
            )
        }
        return transitionHelper?.getPendingTileReverseToAnim()
    }

    /**
     * Returns null when the record, device profile or transition helper is missing, or when
     * createToRecentsReverseOpenAnimRecord returns null; otherwise returns its animator set and
     * start runnable.
     */
    private fun prepareReversePanoramaTasksTo(
        reverseSceneFlag: AnimationFlag,
        taskAnimationManager: TaskAnimationManager?,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?,
        doAfterReverseOpen: Runnable? = null
    ): Pair<MultiAnimatorSet, Runnable>? {
        toRecentsAnimRecord ?: run {
            LogUtils.i(
                LOG_TAG,
                "prepareReversePanoramaTasksTo, ToRecentsAnimRecord not found, should not reverse open!"
            )
            return null
        }
        val deviceProfile: DeviceProfile = activityInterface?.getCreatedActivity()?.getDeviceProfile() ?: run {
            LogUtils.w(LOG_TAG, "prepareReversePanoramaTasksTo, activityInterface is null")
            return null
        }
        val activity: BaseDraggingActivity? = activityInterface?.getCreatedActivity()
        val launcher: Launcher? = activity as? Launcher
        val appTransitionManager: QuickstepTransitionManager? = launcher?.getAppTransitionManager()
        val transitionHelper: OplusLauncherAppTransitionHelper? = appTransitionManager?.getAppTransitionHelper()
        transitionHelper ?: run {
            LogUtils.w(LOG_TAG, "prepareReversePanoramaTasksTo, transitionHelper is null")
            return null
        }
        // With plain task targets the end rect is null; otherwise the first panorama target
        // supplies its end rect for the flag; with neither, the full display is used, e.g. a 1080
        // by 2400 profile gives Rect(0, 0, 1080, 2400).
        val endRect: Rect? = if (toRecentsAnimRecord.getAnimTaskTargets().isNotEmpty()) {
            null
        } else if (toRecentsAnimRecord.getAnimPanoramaTaskTargets().isNotEmpty()) {
            // The !! throws if the first panorama target is null.
            val panoramicAppInfo: PanoramicAppInfo = toRecentsAnimRecord.getAnimPanoramaTaskTargets().first()!!.panoramicAppInfo
            panoramicAppInfo.getAnimEndRect(reverseSceneFlag)
        } else {
            Rect(0, 0, deviceProfile.config().widthPx, deviceProfile.config().heightPx)
        }
        val reverseToOpenAnimParams = PanoramaReverseToOpenAnimParams(reverseSceneFlag)
        val animatedSetAndOnStartRunnable: Pair<MultiAnimatorSet, Runnable>? =
            TaskViewInterruptAnimTouchController.createToRecentsReverseOpenAnimRecord(
                toRecentsAnimRecord, deviceProfile, endRect,
                doAfterReverseOpen = Runnable {
                    doAfterReverseOpen?.run()
                },
                reverseToOpenAnimParams
            )
        animatedSetAndOnStartRunnable ?: return null

        LogUtils.i(
            LOG_TAG,
            "prepareReversePanoramaTasksTo done! toEndType:".plus(reverseSceneFlag)
        )
        return animatedSetAndOnStartRunnable
    }

    /**
     * Does nothing without a taskbar; the state update is posted to the main thread.
     */
    private fun notifyTaskbarPanoramaTasksReverseToNormal() {
        if (TaskbarStateUtils.isTaskbarPresent()) {
            Executors.MAIN_EXECUTOR.post {
                updateTaskbarStateReverseToNormal()
            }
        }
    }

    /**
     * Moves the taskbar state controller from the current animation state to
     * PANORAMA_TILE_REVERSE_TO_NORMAL.
     */
    private fun updateTaskbarStateReverseToNormal() {
        TaskbarUtils.getTaskbarLauncherStateController()?.onAnimStateChanged(
            OplusAnimManager.getAnimController().animState,
            AnimationController.AnimationState.PANORAMA_TILE_REVERSE_TO_NORMAL, null, false, false
        )
        // A missing taskbar context is treated the same as non-gesture navigation.
        val taskbarActivityContext = TaskbarUtils.getTaskbarActivityContext()
        // 非手势导航时结束图标对齐动画
        if (taskbarActivityContext == null || !taskbarActivityContext.isGestureNav()) {
            TaskbarUtils.getTaskbarLauncherStateController()?.finishIconAlignmentAnimation()
        }
    }

    /**
     * 根据触摸事件坐标,找到被点击的任务卡
     * @return Pair<TaskView, Boolean>
     *
     * first:被点击的任务卡,second:为false时表示未点中任务卡但落在长卡布局内,此时取长卡布局中的任务卡
     */
    private fun findTaskView(
        ev: MotionEvent,
        toRecentsAnimRecord: ToRecentsAnimationRecord?,
        activityInterface: BaseActivityInterface<*, *>?
    ): Pair<TaskView?, Boolean> {
        var touchedTaskView: TaskView?
        val activity: BaseDraggingActivity? = activityInterface?.getCreatedActivity()
        val panoramaLayout: OplusPanoramaLayout? = (activity as? com.android.launcher3.Launcher)?.getOplusPanoramaLayout()
        var isClickPreviousTask: Boolean

        // The panorama layout is searched first; recentsView is searched only when nothing matches
        // there.
        touchedTaskView = TaskViewInterruptAnimTouchController.findTaskView(panoramaLayout, ev, toRecentsAnimRecord)
        if (touchedTaskView == null) {
            touchedTaskView =
                TaskViewInterruptAnimTouchController.findTaskView(
                    recentsView,
                    ev,
                    toRecentsAnimRecord
                )
        }

        // A view hit in either container means the click was on a task.
        if (touchedTaskView != null) {
            isClickPreviousTask = true
        } else {
            val rect: Rect = Rect()
            panoramaLayout?.getHitRect(rect)
            // Example: the layout spans 0 to 500 vertically and the touch is at y 300, so the
            // layout's first task view is taken with false; at y 700, no view is chosen and the
            // result is true.
            if (rect.contains(ev.x.toInt(), ev.y.toInt())) {
                isClickPreviousTask = false
                touchedTaskView = panoramaLayout?.getAllTaskViews()?.firstOrNull()
            } else {
                isClickPreviousTask = true
            }
        }
        return Pair(touchedTaskView, isClickPreviousTask)
    }

    /**
     * Pending reverse runnable that also carries whether it is a multi reverse, its animation flag
     * and the clicked task id.
     */
    open class PanoramaTaskViewPendingAnimStartRunnable :
        TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable {
        val isMultiReverse: Boolean
        val animationFlag: AnimationFlag
        /**
         * Set after construction; null when no task view was touched.
         */
        var taskIdClick: Int? = null

        constructor(
            isMultiReverse: Boolean,
            anim: MultiAnimatorSet?,
            startRunnable: Consumer<TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable>?,
            animationFlag: AnimationFlag,
            startType: Int
        ) : super(anim, startRunnable, startType) {
            this.isMultiReverse = isMultiReverse
            this.animationFlag = animationFlag
        }

        /**
         * A multi reverse needs only the base check; otherwise the spring rect animation must not
         * have reached its logical end and its flexible-window animation must still be running.
         */
        override val isValid: Boolean
            get() {
                if (isMultiReverse) {
                    return super.isValid
                }
                return super.isValid &&
                    multiAnimatorSet?.rectFSpringAnim?.isLogicEnd() == false &&
                    super.isValid &&
                    multiAnimatorSet?.rectFSpringAnim?.getFlexibleWindowAnim()?.isRunning == true
            }
    }
}
