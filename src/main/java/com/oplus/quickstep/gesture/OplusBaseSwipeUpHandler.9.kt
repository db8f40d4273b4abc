package com.oplus.quickstep.gesture

import android.app.ActivityManager
import android.content.Context
import android.graphics.PointF
import androidx.collection.g_2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.VelocityUtils
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.panorama.IAnimFactory
import com.oplus.quickstep.panorama.PanoramaToastManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.systemui.shared.panoramic.AnimationFlag
import logging.DebugLogger

abstract class OplusBaseSwipeUpHandler<T, Q, S>(context: Context, runningTask: ActivityManager.RunningTaskInfo, gestureState: GestureState,
    launcherActivityInterface: ActivityInterface<StatefulActivity<S>, S>, componentObserver: TaskStackChangeListener,
    canShowTaskLoadingView: Boolean, sensorWrapper: TaskBarWrapperInWindow) :
    AbsSwipeUpHandler<T, Q, S>(context, runningTask, gestureState, launcherActivityInterface, componentObserver,
        canShowTaskLoadingView,
        sensorWrapper), OplusRecentsViewImpl.OnApplyLoadPlanListener
    where T : StatefulActivity<S>?, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>?, S : BaseState<S> {
    private val TAG: String
    private var mAppTransitionManager: QuickstepTransitionManager? = null

    @JvmField
	var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var endTarget: GestureState.GestureEndTarget? = null

    private val panoramaWindowAnimRunner: IAnimFactory = Factory.getInstance().createIAnimFactory()

    private var mWrapperVelocity: PointF

    /**
     * 控制动画过程中下划的动画位置.
     *
     * @param homeAnimationFactory：home 动画回调
     * @return Float
     */
    fun getDrawerSearchRecyclerViewScrollY(homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory): Float {
        return if(!homeAnimationFactory.isDrawerIcon) 0f else TransitionManager.getDrawerSearchRecyclerViewScrollY(mActivity as? com.android.launcher.Launcher)
    }

    /**
     * Compute the endTarget depend on current float window state.
     */
    private fun getEndTargetForTilingState(): GestureState.GestureEndTarget {
        return if (isNextFloatWindowInTilingState(this.mRecentsView?.nextPage)) GestureState.GestureEndTarget.LAST_TASK
        else GestureState.GestureEndTarget.NEW_TASK
    }

    private fun getEndTargetStateNumber(target: GestureState.GestureEndTarget?, isLeashNull: Boolean): Int {
        // A missing end target maps to 0, so callers always get a number.
        if (target == null) {
            return 0
        }
        val number = target.protoEndTarget.number
        // A non-null target whose proto number is 1 is reported as 5 when a leash is present; with
        // no leash, or any other number, the proto number passes through unchanged.
        return if (isLeashNull || number != 1) {
            number
        } else 5
    }

    /**
     * 根据 useWrapperVelocity 选择速度来源，再按 swipeUpVelocityParam 缩放并限制 Y 方向速度
     * @param velocityPxPerMs PointF
     */
    private fun getFlexibleWindowAnimYVelocity(velocityPxPerMs: PointF): Float {
        // The Y velocity comes from the wrapper when useWrapperVelocity allows it, is scaled by
        // the yVelocityScale range at 0.1, and is then clamped to the maxYVelocity range at the
        // same scale.
        return VelocityUtils.limitVelocity(
            (if (useWrapperVelocity(velocityPxPerMs.y)) mWrapperVelocity else velocityPxPerMs).y * (getVelocityWithScale(mSwipeUpVelocityParam.yVelocityScale[0],
                mSwipeUpVelocityParam.yVelocityScale[1], 0.1f)),
            getVelocityWithScale(mSwipeUpVelocityParam.maxYVelocity[0], mSwipeUpVelocityParam.maxYVelocity[1], 0.1f))
    }

    private val mSwipeUpVelocityParam: AnimParamProvider.SwipeUpVelocityParam by lazy {
        AnimParamProvider.instance.swipeUpVelocityParam
    }

    /**
     * @return Pair<recentsOpenAnimationRecord, openingProgress>
     */
    private val openingRecordAndProgress: Pair<AnimationRecord?, Float?>
        get() {
            // The result of this call is discarded; the record actually used is chosen below.
            if (OplusAnimManager.isReverseToOpenAnimRunning()) {
                mAppTransitionManager?.getAppCloseAnimRecord()
            }

            // The recents record is preferred only while its spring animation is reversing to
            // open; otherwise the app-open record supplies the progress.
            val usingRecord: AnimationRecord? = if (mAppTransitionManager?.getRecentAnimRecord()?.getAnimatorSet()?.rectFSpringAnim?.isReverseToOpen == true) {
                LogUtils.d(TAG, "getOpeningRecordAndProgress, use recents record due to reverse open");
                mAppTransitionManager?.getRecentAnimRecord()
            } else {
                LogUtils.d(TAG, "getOpeningRecordAndProgress, use app open record")
                mAppTransitionManager?.getAppOpenAnimRecord()
            }

            val recentsAnimRecordId: Int? = mAppTransitionManager?.getRecentAnimRecord()?.animationId
            val appOpenAnimRecordId: Int? = mAppTransitionManager?.getAppOpenAnimRecord()?.animationId
            val progress = usingRecord?.animatorSet?.rectFSpringAnim?.openingWindowProgress
            LogUtils.d(TAG, "getOpeningRecordAndProgress, progress: $progress, recentsAnimRecordId: $recentsAnimRecordId, appOpenAnimRecord: $appOpenAnimRecordId, used record: $usingRecord")

            // If the app-open record was chosen but its animation id is lower than the recents
            // record id, the pair is treated as stale and both values come back null, so callers
            // see no progress and skip the interrupt path.
            if (appOpenAnimRecordId != null && recentsAnimRecordId != null && usingRecord == mAppTransitionManager?.getAppOpenAnimRecord() && appOpenAnimRecordId < recentsAnimRecordId) {
                LogUtils.w(TAG, "getOpeningRecordAndProgress, unexpected record, will try later")
                return Pair(null, null)
            }
            return Pair(usingRecord, progress)
        }

    /**
     * 1. 根据手势state和系统返回的锚点信息设置当前皮套模式下的关闭动画标识，后续用于判断
     * 2. 根据PanoramaToastManager相应动画，用于实现第一次下划走ear动效展示的逻辑。
     */
    private fun getPanoramicAnimFlag(panoramaTargets: Array<RemoteAnimationTargetCompat>): AnimationFlag? {
        val linkAppTarget: RemoteAnimationTargetCompat? = panoramaTargets.firstOrNull()
        var panoramicAnimFlag: AnimationFlag
        // window state 8: the flexible window is in ear state
        val flexibleWindowEndState = linkAppTarget?.panoramicAppInfo?.windowState == 8
        // A simulated slide from back always launches to stand, regardless of the window state.
        if (isSimulateSlideFromBack()) {
            panoramicAnimFlag = AnimationFlag.ICON_LAUNCH_TO_STAND
        } else if (mGestureState.lastTaskTargetChangeToHome) {
            panoramicAnimFlag = if (flexibleWindowEndState) {
                AnimationFlag.SWIPE_TO_EAR
            } else {
                AnimationFlag.TASK_VIEW_LAUNCH_TO_STAND
            }
        } else {
            panoramicAnimFlag = if (flexibleWindowEndState) {
                AnimationFlag.SWIPE_TO_GONE
            } else {
                AnimationFlag.SWIPE_TO_EAR
            }
        }

        val windowAnimatorSet: FlexibleWindowAnimatorSet? = panoramaWindowAnimRunner.windowAnimatorSet
        // A drag animation that has already started forces the ear flag even when the toast path
        // would otherwise return null.
        val forceToEar =
            windowAnimatorSet != null && windowAnimatorSet.animSceneFlag == AnimationFlag.SWIPE_TO_DRAG && windowAnimatorSet.hasEverStarted()

        if (LogUtils.isLoggableInfo()) {
            DebugLogger.printLog(
                TAG,
                StringBuilder("GetPanoramicAnimFlag endTarget:").append(mGestureState.getEndTarget())
                    .append(", hasPanoramicWindow():").append(PanoramaUtil.hasPanoramicWindow())
                    .append(", flexibleWindowEarState:").append(flexibleWindowEndState)
                    .append(",panoramicAnimFlag:").append(panoramicAnimFlag).append(",forceToEar:"),
                forceToEar
            )
        }
        // The swipe-up toast logic runs only for a home end target with a panoramic window on V3;
        // in every other case the stored swipe-up time is reset to 0.
        if (PanoramaUtil.supportPanoramicV3() && mGestureState.getEndTarget() === GestureState.GestureEndTarget.HOME
            && PanoramaUtil.hasPanoramicWindow()) {
            val current: Long = System.currentTimeMillis()
            if (flexibleWindowEndState && panoramicAnimFlag === AnimationFlag.SWIPE_TO_GONE) {
                LogUtils.d(
                    TAG,
                    "GetPanoramicAnimFlag current:" + current + ", doubleTapInterval:2500"
                )
                // When the toast is shown for this swipe, the window is left alone (null) unless a
                // drag animation already started, in which case it is still sent to the ear.
                if (PanoramaToastManager.tryShowSwipeUpToastForCurrent(mContext, current)) {
                    return if (forceToEar) AnimationFlag.SWIPE_TO_EAR else null
                }
            } else if (panoramicAnimFlag === AnimationFlag.SWIPE_TO_EAR) {
                // Going to the ear records the current time as the last swipe-up, so a later swipe
                // from the ear state can be measured against it.
                PanoramaToastManager.forceSetSwipeUpTime(current)
                PanoramaToastManager.showToast(mContext, 0)
                return panoramicAnimFlag
            }
        } else {
            PanoramaToastManager.forceSetSwipeUpTime(0L)
        }
        // Once the window is sent away, any pending toast is cancelled.
        if (panoramicAnimFlag === AnimationFlag.SWIPE_TO_GONE) {
            PanoramaToastManager.cancel()
        }
        return panoramicAnimFlag
    }

    // Wraps the target's task info as a single-element task array, or returns null when the target
    // has no task info.
    private fun RemoteAnimationTargetCompat.getRunningTasks(): Array<Task>? {
        val task: ActivityManager.RunningTaskInfo? = this.taskInfo
        if (task != null) {
            return arrayOf(Task.from(Task.TaskKey(task), task, false));
        }
        return null;
    }

    private fun handleInterceptKeyEvent(progress: Float?, needReviseProgress: Boolean = false,
        isFromDown: Boolean = false): Boolean {
        var progress = progress
        LogUtils.d(TAG, "handleInterceptKeyEvent called, raw progress: $progress")
        // The work is posted to the main thread, so the true returned below only means the key
        // event was consumed, not that a revert happened.
        Executors.MAIN_EXECUTOR.execute {
            // A canceled or invalidated handler can no longer revert, unless the device has a
            // navigation bar.
            if ((mCanceled || mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) && !DisplayController.hasNavigationBar()) {
                LogUtils.e(TAG, "Cannot revert animation for key event as the handler is invalidate")
                return@execute
            }
            val intToRecentsAnimRecord: OplusAnimManager = OplusAnimManager
            // When the multi-app open animation cannot be prepared, the event falls back to a
            // plain back key, except for events that come from a key-down.
            if (!intToRecentsAnimRecord.getMultiAppAnimMergeHelper().prepareMultiAppOpenAnim()) {
                if (!isFromDown) {
                    intToRecentsAnimRecord.getInterceptKeyHelper()
                        .sendBackKeyEvent(mContext)
                }
                return@execute
            }
            // The passed progress can be replaced here by the progress of the current opening
            // record, and that value may be null.
            if (needReviseProgress) {
                progress = openingRecordAndProgress.second
                LogUtils.d(TAG, "handleInterceptKeyEvent, revised progress: $progress")
            }
            // Above the interrupt threshold the running window and opening animations are ended,
            // and a listener waits for the task state to change; at or below it, the client
            // animation proxy is blocked and the current animation is reverted.
            if (progress != null && progress > AnimationFeatureHelper.getInstance().interruptThreshold) {
                val openingRecordAndProgress = openingRecordAndProgress
                if (openingRecordAndProgress != null) {
                    val openingRecord = openingRecordAndProgress.first
                    if (openingRecord != null) {
                        val animationRecord = openingRecord.getAnimatorSet()
                        if (animationRecord != null) {
                            val openingSpringAnim: CustomRectFSpringAnim? = animationRecord.rectFSpringAnim
                            if (openingSpringAnim != null) {
                                openingSpringAnim.isReverseToOpen
                            }
                        }
                    }
                }
                intToRecentsAnimRecord.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
                TaskStateHelper.addGlobalTaskStateChangeListener(
                    InterceptKeyEventTaskStateListener(
                        this@OplusBaseSwipeUpHandler))
                endRunningWindowAnim(false)
                endOpeningAnim()
            } else {
                mGestureState.setClientAnimProxy(
                    IntegrationRemoteAnimManager.INSTANCE.get()
                        .getBlockAnimClientProxy())
                onClientProxySettled()
                revertCurrentAnimationIfNeed()
                intToRecentsAnimRecord.getMultiAppAnimMergeHelper().multiAppOpenAnimStart()
            }
        }
        return true
    }

    private fun getVelocityWithScale(min: Float, max: Float, scale: Float): Float {
        return VelocityUtils.getVelocityWithScale(min, max, scale)
    }

    private fun handleKeyBackInRecentEndTarget(): Boolean {
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            val recentsView = getRecentsView()
            val launcherRecentsView: LauncherRecentsView? = if (recentsView is LauncherRecentsView) recentsView else null
            if (launcherRecentsView != null) {
                val runningTaskView: TaskView? = launcherRecentsView.getRunningTaskView()
                val keyTask: Task.TaskKey? = runningTaskView?.mTask?.key
                if (keyTask != null) {
                    // An id of -1 means no task is being removed; only the running task that is
                    // being removed takes this path.
                    if (RecentsViewAnimUtil.mRemovingTaskId == keyTask.id && RecentsViewAnimUtil.mRemovingTaskId != -1) {
                        val taskAnimationManager: TaskAnimationManager? = mTaskAnimationManager
                        if (taskAnimationManager != null && taskAnimationManager.isRecentsAnimationRunning()) {
                            // Home is started only after the recents animation has really
                            // finished, so the launch does not race the running transition.
                            taskAnimationManager.runOnceOnRecentsAnimRealFinish {
                                launcherRecentsView.startHomeFromRecents()
                            }
                            val controller: TaskViewInterruptAnimTouchController? = launcherRecentsView.getTaskViewInterruptAnimTouchController()
                            controller?.finishToRecentsAnimation(this@OplusBaseSwipeUpHandler, getActivityInterface())
                            return true
                        }
                    }
                }
                // Otherwise the running task view is reversed back toward its task; the key is
                // consumed only when a reverse runnable exists.
                val reverseRunnable: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? = launcherRecentsView.getTaskViewInterruptAnimTouchController()
                    ?.taskViewReverseAnimRunnable(false, launcherRecentsView.getRunningTaskView(), mToRecentsAnimRecord, getActivityInterface(), this@OplusBaseSwipeUpHandler)
                reverseRunnable?.apply {
                    run()
                    return true
                }
            }

        }
        return false
    }

    init {
        mWrapperVelocity = PointF()
        // The tag embeds this instance's hash code, so log lines from different handlers can be
        // told apart.
        TAG = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")
    }
}
