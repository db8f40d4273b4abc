package com.oplus.quickstep.gesture

import android.content.ComponentName
import android.content.Intent
import android.os.Debug
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.collection.g_2
import com.android.common.config.AnimLogPrinter
import com.android.common.config.LogBuilderAppender
import com.android.common.util.CallerLogUtils
import com.android.common.util.FloatLogHelper
import com.android.common.util.LogMessageBuilder
import com.android.launcher.FormatUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.OplusTaskbarStashController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.RecentsModel
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.util.ActiveGestureLog
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.OplusBaseTaskViewSimulator
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.WindowBounds
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.panorama.IAnimFactory
import com.oplus.systemui.shared.panoramic.AnimationFlag

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> : AbsSwipeUpHandler<
    T,
    Q,
    S
>, OplusRecentsViewImpl.OnApplyLoadPlanListener {
    internal var currentProgress: Float = 0f
    internal var mIsChangingRvScaleBySpringInTrigger: Boolean = false
    private var isFullScreenAppHidden: Boolean = false
    private val recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>
    internal var flexibleWindowAnim: FlexibleWindowAnimatorSet? = null
    internal var hasLauncherTransitionControllerStarted: Boolean = false
    internal val TAG: String = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")
    private val panoramaWindowAnimRunner: IAnimFactory

    // Plays the launcher transition from the current progress to end, remapping the interpolator
    // so the run starts where the gesture left off. It does nothing but log when there is no
    // normal controller.
    private fun startLauncherTransitionAnimation(start: Float, end: Float, duration: Long, interpolator: Interpolator): Unit {
        val controller: AnimatorPlaybackController? = this.mLauncherTransitionController?.normalController
        if (controller == null) {
            LogUtils.i(TAG, "startLauncherTransitionAnimation fail, mLauncherTransitionController:" + this.mLauncherTransitionController)
            return
        }
        var startProgress: Float = this.currentProgress
        // Because && binds tighter than ||, this reads (absolute scroll X in use) OR (the spring
        // is changing the scale). In either case the controller's own fraction is a better start
        // than currentProgress.
        if (mRecentsView != null && mRecentsView.isUseAbsoluteScrollX || mIsChangingRvScaleBySpringInTrigger) {
            startProgress = controller.progressFraction
        }
        // The start is scaled into the controller's range. For example, currentProgress 0.4 with
        // mDragLengthFactor 1.5 gives a start of 0.6.
        startProgress *= mDragLengthFactor
        // The scale spring is stopped so it does not keep driving the recents view while the
        // controller plays.
        this.recentViewScaleSpring.cancel()
        if (LogUtils.isLoggableInfo()) {
            val useAbsoluteScrollX: Boolean? = mRecentsView?.isUseAbsoluteScrollX
            val builder = StringBuilder("startLauncherTransitionAnimation; ")
            builder.append(debugFormat(controller))
            builder.append("; startProgress=")
            builder.append(startProgress)
            builder.append(",currentProgress = ")
            FloatLogHelper.append(builder, this.currentProgress, ", mDragLengthFactor = ", mDragLengthFactor, ", isUseAbsoluteScrollX=")
            AnimLogPrinter.print(builder.append(useAbsoluteScrollX).append(", progressFraction=").append(controller.progressFraction).append(", mIsChangingRvScaleBySpringInTrigger="), mIsChangingRvScaleBySpringInTrigger, "RapidReaction", TAG)
        }
        if (startProgress == end || duration <= 0L) {
            // Nothing left to animate: hold the end value for the whole run.
            controller.dispatchSetInterpolator { end }
        } else if (CommonSettingsValueProxy.isStackLayout) {
            // Stack layout always decelerates with factor 2 and ignores the interpolator argument.
            controller.dispatchSetInterpolator(Interpolators.mapToProgress(DecelerateInterpolator(2.0f), startProgress, end))
        } else {
            controller.dispatchSetInterpolator(Interpolators.mapToProgress(interpolator, startProgress, end))
        }
        // A negative duration is clamped to 0. That case has already fallen into the constant-end
        // branch above.
        controller.animationPlayer?.duration = Math.max(0L, duration)
        controller.animationPlayer?.start()
        // This flag is only set once the player has been told to start. An early return above
        // leaves it unchanged.
        this.hasLauncherTransitionControllerStarted = true
        createRecentsAnimationForTriggerPanel(true, false, 0, 0L)
    }

    private fun superOnRecentsAnimationStart(controller: RecentsAnimationController, targets: RecentsAnimationTargets): Unit {
        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.log(Debug.getCallers(7), TAG, StringBuilder("superOnRecentsAnimationStart swipeUpHandler=").append(hashCode()).append(" controller=").append(controller).append(" mRecentsAnimationController=").append(mRecentsAnimationController).append(" targets=").append(targets).append(", caller="))
        }
        ActiveGestureLog.INSTANCE.addLog(FormatUtils.concat("startRecentsAnimationCallback swipeUpHandler.hash=", hashCode(), " pkg=", mClosingPkg), targets.apps.size)
        mRemoteTargetHandles = mTargetGluer.assignTargetsForSplitScreen(mContext, targets)
        this.mRecentsAnimationController = controller
        this.mRecentsAnimationTargets = targets
        // The first handle is taken as the primary one, so assignTargetsForSplitScreen must return
        // at least one handle.
        val handle: RemoteTargetGluer.RemoteTargetHandle = mRemoteTargetHandles[0]
        val taskViewSimulator: OplusBaseTaskViewSimulator = handle.taskViewSimulator
        for (remoteAnimationTarget: RemoteAnimationTargetCompat in handle.transformParams.targetSet.unfilteredApps) {
            // Only targets with mode 1 are checked for hiding.
            if (remoteAnimationTarget.mode == 1) {
                mPanoramaLayout?.setRunningTaskViewId(remoteAnimationTarget.taskId)
                val taskKey: Task.TaskKey = Task.TaskKey(remoteAnimationTarget.taskInfo)
                val packageName: String = taskKey.packageName
                // If the task has no base activity, the base intent's component is used instead.
                // When both are absent, an empty class name is passed on.
                var baseComponent: ComponentName? = remoteAnimationTarget.taskInfo.baseActivity
                if (baseComponent == null) {
                    val intent: Intent? = remoteAnimationTarget.taskInfo.baseIntent
                    baseComponent = intent?.component
                }
                val topComponent: ComponentName? = taskKey.topComponent
                val className: String = topComponent?.className ?: ""
                val baseClassName: String = baseComponent?.className ?: ""
                val notHiddenAppOnSwipeUp: Boolean = isNotHiddenAppOnSwipeUp(CommonSettingsValueProxy.isStackLayout, Integer.valueOf(remoteAnimationTarget.taskId))
                val isHiddenAppOnSwipeUp: Boolean = !notHiddenAppOnSwipeUp
                // Transparency only counts when panoramic apps are present, and only if the
                // package is not on the ignore list (see below).
                val isTransparentInPanorama: Boolean = targets.panoramicApps.isNotEmpty() && OplusTaskbarStashController.checkTaskIsTransparent(remoteAnimationTarget.taskInfo)
                val isForceExcludedTask: Boolean = OplusSpecialListHelper.getInstance().isForceExcludedTask(packageName, className, baseClassName)
                val ignoreTransparent: Boolean = OplusSpecialListHelper.getInstance().isPanoramaIgnoreTransparentPkg(packageName)
                // This is reassigned for every matching target, so with several such targets the
                // last one decides.
                this.isFullScreenAppHidden = !notHiddenAppOnSwipeUp || isForceExcludedTask || (isTransparentInPanorama && !ignoreTransparent)
                if (LogUtils.isLoggableInfo()) {
                    val builder: StringBuilder = LogMessageBuilder.build("full screen task hide:", ", ", ", isHiddenAppOnSwipeUp=", remoteAnimationTarget.taskId, this.isFullScreenAppHidden)
                    LogBuilderAppender.append(builder, isHiddenAppOnSwipeUp, ", isForceExcludedTask=", isForceExcludedTask, ", isTransparentInPanorama=")
                    LogBuilderAppender.append(builder, isTransparentInPanorama, ", ignoreTransparent=", ignoreTransparent, ", task=[")
                    androidx.room.h_2.b(builder, packageName, ", ", className, ", ")
                    LogUtils.i(TAG, builder.append(baseClassName).append("]").toString())
                }
                if (this.isFullScreenAppHidden) {
                    val activity: T? = mActivity
                    if (activity != null) {
                        // Marking the task as ignored needs the activity. Without it, the task
                        // stays in the model's list.
                        RecentsModel.INSTANCE.get(activity).mTaskList.setTaskNeedIgnore(remoteAnimationTarget.taskId)
                    }
                }
            }
        }
        // Without an activity, the launcher profile held by the orientation state is used.
        val deviceProfile: DeviceProfile? = this.mActivity?.deviceProfile ?: taskViewSimulator.orientationState.launcherDeviceProfile
        taskViewSimulator.checkAndUpdateDeviceProfile(deviceProfile)
        // The end rect depends on isFullScreenAppHidden, so the loop above must finish first.
        taskViewSimulator.initEndRectForFullScreenAppToRecents(handle.transformParams.targetSet, this.isFullScreenAppHidden, recentsView)
        var hasAdjusted: Boolean = false
        val panoramaLayout = this.mPanoramaLayout
        if (panoramaLayout != null) {
            hasAdjusted = panoramaLayout.adjustPanoramaLayoutTasksIfNeededOnRecentsStart(mRecentsView as? OplusRecentsViewImpl, this.isFullScreenAppHidden, taskViewSimulator, handle.transformParams.targetSet)
        }
        // The start work runs once, but only when no load plan is pending. It may therefore run
        // after this method returns.
        runOnceOnNonPendingApplyLoadPlan(RecentsStartRunnable(handle, this))
        if (LogUtils.isLoggableInfo()) {
            val unfilteredTargets: String = Utils.getRemoteTargetsString(targets.unfilteredApps)
            val panoramicTargets: String = Utils.getRemoteTargetsString(targets.panoramicApps)
            val callers: String = Debug.getCallers(7)
            val builder = StringBuilder("superOnRecentsAnimationStart swipeUpHandler=")
            builder.append(hashCode())
            builder.append(" controller=")
            builder.append(controller)
            builder.append(" mRecentsAnimationController=")
            builder.append(mRecentsAnimationController)
            builder.append(" , hasAdjusted:")
            builder.append(hasAdjusted)
            builder.append("\n, targets.unfiltered=")
            androidx.room.h_2.b(builder, unfilteredTargets, "\n, targets.panoramic=", panoramicTargets, "\n, caller=")
            CallerLogUtils.log(callers, TAG, builder)
        }
        // With no activity, transition endpoints are built from the target data instead.
        if (this.mActivity == null) {
            var firstAppTarget: RemoteAnimationTargetCompat? = null
            if (targets.apps.isNotEmpty()) {
                firstAppTarget = targets.apps[0]
            }
            val orientationState: RecentsOrientedState = mRemoteTargetHandles[0].taskViewSimulator.orientationState
            val launcherDeviceProfile: DeviceProfile = orientationState.launcherDeviceProfile
            val dp: DeviceProfile
            // A multi-window profile is only possible when the home bounds are minimized and at
            // least one app target exists. Otherwise a plain copy of the launcher profile is used.
            if (targets.minimizedHomeBounds != null && firstAppTarget != null) {
                dp = launcherDeviceProfile.getMultiWindowProfile(mContext, WindowBounds(this.mActivityInterface.getOverviewWindowBounds(targets.minimizedHomeBounds, firstAppTarget), targets.homeContentInsets))
            } else {
                dp = launcherDeviceProfile.copy(mContext)
            }
            // Insets are applied after the profile is chosen, so both branches get them.
            dp.updateInsets(targets.homeContentInsets)
            dp.config().updateIsSeascape(mContext)
            initTransitionEndpoints(dp)
            orientationState.setMultiWindowMode(dp.config().isMultiWindowMode)
        }
        // This runs once, after both the controller-received and gesture-started states are set.
        // Controller-received is set at the end of this method.
        mStateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_APP_CONTROLLER_RECEIVED or AbsSwipeUpHandler.STATE_GESTURE_STARTED, androidx.activity.l_2(this, 8))
        val targetHandle: RemoteTargetGluer.RemoteTargetHandle? = mRemoteTargetHandles?.get(0)
        val transformParams: TransformParams = mRemoteTargetHandles[0].transformParams
        val prepareAnim = this.panoramaWindowAnimRunner.prepareAnim(transformParams.targetSet.panoramicApps, AnimationFlag.SWIPE_TO_DRAG, transformParams.applier)
        // A null prepared animation, or one whose result is null, leaves flexibleWindowAnim null.
        // No panoramic window animation then runs.
        val windowAnim: FlexibleWindowAnimatorSet? = prepareAnim?.c() as FlexibleWindowAnimatorSet?
        this.flexibleWindowAnim = windowAnim
        if (windowAnim != null) {
            windowAnim.animateToFinalPosition(targetHandle?.taskViewSimulator?.getPanoramicAppApplyPosition(mRemoteTargetHandles[0].transformParams.targetSet.panoramicApps, true))
        }
        // Pending work is flushed before the state is published, so callbacks waiting on that
        // state see the flushed results.
        flushOnRecentsAnimationAndLauncherBound()
        mStateCallback.setStateOnUiThread(AbsSwipeUpHandler.STATE_APP_CONTROLLER_RECEIVED)
        // The overview threshold is re-armed for this new animation.
        mPassedOverviewThreshold = false
    }
}
