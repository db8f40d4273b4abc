package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.animation.Interpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.graphics.Scrim
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.AnimatorControllerWithResistance
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import java.util.function.Consumer

abstract class OplusBaseSwipeUpHandler<T, Q, S>(
    context: Context,
    gestureState: GestureState,
    horizontalFactor: Float,
    taskAnimationManager: TaskAnimationManager,
    tracker: MotionEventsUtils.MotionPauseDetector,
    consumer: Consumer<MotionEvent?>,
    val activityInterface: BaseActivityInterface<S?>
) : AbsSwipeUpHandler<T?, Q?, S?>(
    context,
    gestureState,
    horizontalFactor,
    taskAnimationManager,
    tracker,
    consumer,
    activityInterface
), OplusRecentsViewImpl.OnApplyLoadPlanListener where T: StatefulActivity<S?>, Q: RecentsView<*, *>, S: BaseState<S?> {
    @JvmField
    val TAG: String = "OplusBaseSwipeUpHandler#${hashCode()}"

    @JvmField
    protected var mAppToHomeWindowMapping: Matrix? = null

    @JvmField
    var flexibleWindowAnim: FlexibleWindowAnimatorSet? = null

    @JvmField
    protected var isWindowFirstMove: Boolean = false

    /** The animation record for breaking taskview open. */
    @JvmField
    protected var mBreakOpenAnimRecord: AnimationRecord? = null

    /** The animation record for the swipe to recents. */
    @JvmField
    protected var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null

    /** The app transition manager. */
    private var mAppTransitionManager: QuickstepTransitionManager? = null

    /** Whether has taskview opening animation. */
    private var hasTaskViewOpeningAnim: Boolean = false

    private var isInterceptByQuickSwitchInButtonNavMode: Boolean = false

    private var scrimFadeAnim: Animator? = null

    private var forceToRecents: Boolean = false

    /**
     * Any scrim fade still running is cancelled first, so two animators never drive the overview
     * scrim progress at the same time.
     */
    private fun updateScrimIfNeed(showScrim: Boolean, scrimAnimate: Boolean, dontFromStateElement: Boolean = false) {
        cancelScrimFadeAnimIfNeed()
        val activity: Any? = mActivity
        if (activity is Launcher) {
            val launcher = activity
            val interpolator: Interpolator
            val scrimProgress: Float
            // Showing the scrim targets the OVERVIEW scrim alpha with a linear curve. Hiding it
            // targets the BACKGROUND_APP alpha with the content-close curve.
            if (showScrim) {
                scrimProgress = LauncherState.OVERVIEW.getOverviewScrimAlpha(launcher)
                interpolator = Interpolators.LINEAR
            } else {
                scrimProgress = LauncherState.BACKGROUND_APP.getOverviewScrimAlpha(launcher)
                interpolator = OplusLauncherAppTransitionValueAnimator.CONTENT_CLOSE_SCALE
            }
            if (scrimAnimate) {
                // By default the fade is built by the state manager as a state element animation.
                // Otherwise the scrim property is animated directly.
                if (!dontFromStateElement) {
                    scrimFadeAnim = launcher.stateManager.createStateElementAnimation(
                        2,
                        scrimProgress
                    )
                    scrimFadeAnim?.interpolator = interpolator
                    scrimFadeAnim?.setDuration(350)?.start()
                } else {
                    // The current progress is read straight from the overview scrim. When it
                    // already equals the target, no animator is started and the method returns
                    // before the info log.
                    val currentValue = Scrim.SCRIM_PROGRESS[launcher.recentContainer!!.mOverviewScrim]
                    if (currentValue != scrimProgress) {
                        scrimFadeAnim = ObjectAnimator.ofFloat(launcher.recentContainer!!.mOverviewScrim,
                            Scrim.SCRIM_PROGRESS,
                            scrimProgress
                        )
                        scrimFadeAnim?.interpolator = interpolator
                        scrimFadeAnim?.setDuration(350)?.start()
                        // A listener is registered each time a direct fade starts. A transition
                        // that starts toward a state other than OVERVIEW cancels the fade, so the
                        // state change owns the scrim. The listener removes itself only when a
                        // transition completes in a state other than OVERVIEW, and stays
                        // registered while transitions keep ending in OVERVIEW.
                        launcher.stateManager.addStateListener(object : StateManager.StateListener<LauncherState> {
                            override fun onStateTransitionComplete(finalState: LauncherState) {
                                LogUtils.i("", TAG, "onStateTransitionComplete: finalState is $finalState")
                                if (finalState != LauncherState.OVERVIEW) {
                                    launcher.stateManager.removeStateListener(this)
                                }
                            }

                            override fun onStateTransitionStart(toState: LauncherState) {
                                LogUtils.i("", TAG, "onStateTransitionStart: toState is $toState")
                                if (toState != LauncherState.OVERVIEW) {
                                    cancelScrimFadeAnimIfNeed()
                                }
                            }
                        })
                    } else {
                        return
                    }
                }
            } else {
                // Without animation the progress is written at once, and only when it differs from
                // the current value. An equal value is only logged.
                val currentValue = launcher.recentContainer!!.mOverviewScrim.scrimProgress
                if (currentValue == scrimProgress) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.d("", TAG, "updateScrimIfNeed scrimProgress ignore update currentValue " +
                            launcher.recentContainer!!.mOverviewScrim.scrimProgress + "  toValue " + scrimProgress + " ")
                    }
                } else {
                    Scrim.SCRIM_PROGRESS[launcher.recentContainer!!.mOverviewScrim] = scrimProgress
                }
            }
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("", TAG, "updateScrimIfNeed: showScrim=" + showScrim + ", scrimAnimate=" + scrimAnimate + ", values: " + scrimProgress + ",os =" + LauncherState.OVERVIEW.getOverviewScrimAlpha(launcher) + "bs: " + LauncherState.BACKGROUND_APP.getOverviewScrimAlpha(launcher))
            }
        }
    }

    /**
     * Per frame, this maps the gesture shift onto playback, the scrim, task scroll and the window
     * transform of every remote target.
     */
    override fun applyScrollAndTransform() {
        // For the quick search box package, only the scrim is updated and no window or scroll
        // transform is applied.
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
            if (canUpdateScrim()) {
                isWindowFirstMove = false
                updateScrimIfNeed(true, true)
            }
            return
        }
        val hasTargets = mRecentsAnimationTargets != null && !mIsSwipingPipToHome
        val canRunTaskViewScroll = mRecentsViewScrollLinked && mRecentsView != null
        // While an async spring from an earlier gesture is attached, it owns playback and the
        // simulator apply, so those steps are skipped below.
        val continuingPreviousGesture =
            mTaskWindowSpringScrollController != null && mTaskWindowSpringScrollController!!.isAsyncSpringAttached
        // The shift is normalised by the drag length factor. For example, a shift of 0.6 with a
        // factor of 2 gives a play fraction of 0.3.
        val curIndex = mCurrentShift.value / mDragLengthFactor
        if (!continuingPreviousGesture && mTaskWindowSpringScrollController != null) {
            mTaskWindowSpringScrollController!!.onRemoteHandlePlaybackUpdate(
                mRemoteTargetHandles,
                curIndex,
                mCurrentShift
            )
        }
        for (handle in mRemoteTargetHandles) {
            val controller: AnimatorControllerWithResistance? = handle.playbackController
            if (controller != null && !continuingPreviousGesture) {
                controller.normalController.setPlayFraction(curIndex)
            }
            // The scrim check runs once per handle. The first-move flag is cleared before the
            // scrim is shown.
            if (canUpdateScrim()) {
                isWindowFirstMove = false
                updateScrimIfNeed(true, true)
            }
            // Without animation targets, or while PiP is swiping to home, only playback and the
            // scrim are updated for this handle.
            if (!hasTargets) {
                continue
            }
            val taskViewSimulator = handle.taskViewSimulator

            if (canRunTaskViewScroll) {
                val recentsView: RecentsView<*, *>? = mRecentsView
                if (recentsView is OplusRecentsViewImpl<*, *>) {
                    val recentsViewImpl = recentsView
                    var scroll = recentsViewImpl
                        .getOffsetXForTSV(mCurrentShift.value, isNonPendingApplyData, taskViewSimulator.needUseRecordX)
                    // In grid recents, or when recorded X or forced recents is used, the
                    // simulator's translation and scale animations are seeked to the app progress
                    // for the current shift, not left to run freely.
                    if (OplusGridRecentsConfig.isEnable() &&
                        (taskViewSimulator.needUseRecordX || forceToRecents)
                    ) {
                        val appProgress = (mRecentsView as OplusRecentsViewImpl<*, *>).getFractionForTSV(mCurrentShift.value)
                        val primaryAnimation = taskViewSimulator.taskPrimaryTranslation?.currentAnimation
                        primaryAnimation?.setCurrentFraction(appProgress)
                        val secondaryAnimation = taskViewSimulator.taskSecondaryTranslation?.currentAnimation
                        secondaryAnimation?.setCurrentFraction(appProgress)
                        val scaleAnimation = taskViewSimulator.runningTaskViewScale?.currentAnimation
                        scaleAnimation?.setCurrentFraction(appProgress)
                    }
                    if (LogUtils.isLoggableVerbose()) {
                        LogUtils.v(
                            TAG, "applyScrollAndTransform, scrollOffset=$scroll," +
                                    " mCurrentShift.value=${mCurrentShift.value}," +
                                    " taskViewSimulator.needUseRecordX=${taskViewSimulator.needUseRecordX}"
                        )
                    }
                    // The running task scale is taken from the recents view only when grid, the
                    // light variant and the interrupt spring feature are all off. A plain
                    // RecentsView falls back to the task view's own scaleX.
                    if (!OplusGridRecentsConfig.isEnable() && !UiConfig.isRlmLight() &&
                        !AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                    ) {
                        val taskView = mRecentsView?.runningTaskView
                        if (taskView != null) {
                            val scaleRecentsView = mRecentsView as? OplusRecentsViewImpl<*, *>
                            val runningTaskScale = if (scaleRecentsView != null) {
                                scaleRecentsView.getTaskViewScaleForTSV(mCurrentShift.value, taskView.nativeScaleX)
                            } else {
                                taskView.scaleX
                            }
                            taskViewSimulator.runningTaskViewScale.value = runningTaskScale
                        }
                    }
                    // The spring scroll controller may consume the scroll. Only when it returns
                    // false is the offset written to the simulator and transform params here.
                    if (mTaskWindowSpringScrollController != null) {
                        if (!mTaskWindowSpringScrollController!!.handleApplyScrollAndTransform(
                                scroll,
                                mGestureStarted,
                                mGestureState,
                                mBreakOpenAnimRecord
                            )
                        ) {
                            taskViewSimulator.setScroll(scroll)
                            handle.transformParams.setCurrentScrollOffset(scroll)
                        }
                    } else {
                        taskViewSimulator.setScroll(scroll)
                        handle.transformParams.setCurrentScrollOffset(scroll)
                    }
                }
            }
            if (mToRecentsAnimRecord != null) {
                // The end target of the to-recents spring follows the simulator rect. This happens
                // when quick switch intercepted in button nav mode. Otherwise it happens only when
                // the spring is not reversing to open, end-target updating is enabled, and the app
                // open record is not a task view. A corner radius of -1 is passed.
                if ((isInterceptByQuickSwitchInButtonNavMode ||
                            !(mToRecentsAnimRecord!!.isRectFSpringAnimReverseToOpen ||
                                    !mToRecentsAnimRecord!!.updateEndTargetWithSimulator ||
                                    mAppTransitionManager?.getAppTransitionHelper()?.appOpenAnimRecord?.mIsTaskView == true))
                ) {
                    val currentRect = taskViewSimulator.currentApplyRect
                    // The rect is mapped from app space into home space in place before it is used
                    // as the spring target.
                    mAppToHomeWindowMapping?.mapRect(currentRect)
                    val rectFSpringAnim =
                        mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim
                    rectFSpringAnim?.updateEndTargetRectF(currentRect, -1f)
                }
            } else {
                if (mBreakOpenAnimRecord != null && mBreakOpenAnimRecord!!.isRectFSpringAnimRunning) {
                    val currentRect = taskViewSimulator.currentApplyRect
                    // The current matrix is copied into the first handle's pre-gesture-end matrix
                    // before the progress is changed below, so it holds the state from before this
                    // frame.
                    if (mRemoteTargetHandles != null && mRemoteTargetHandles[0] != null &&
                        mRemoteTargetHandles[0].taskViewSimulator != null
                    ) {
                        val originalMatrix = mRemoteTargetHandles[0]
                            .taskViewSimulator?.nonDirectApplyMatrixBeforeGestureEnd
                        originalMatrix?.set(taskViewSimulator.currentMatrix)
                    }
                    taskViewSimulator.setCurrentProgressWhenNonApply(mCurrentShift.value)
                    mAppToHomeWindowMapping?.mapRect(currentRect)
                    // A copy is taken so the landscape conversion does not alter the simulator's
                    // own rect.
                    val endRectF = RectF(currentRect)
                    if (hasTaskViewOpeningAnim) {
                        convertPortraitRectToLandscapeIfNeed(endRectF)
                    }
                    mBreakOpenAnimRecord?.animatorSet?.rectFSpringAnim?.updateEndTargetRectF(endRectF,
                        taskViewSimulator.currentCornerRadius
                    )
                } else if (!AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning) {
                    val state: OplusGestureState? = mGestureState as? OplusGestureState
                    // Once the window matrix was adjusted before a continuation, this handle is
                    // skipped entirely, including the flexible window update.
                    if (state?.isContinuationHandling == true &&
                        AppSwipeToRecentContinuationHelper.isAdjustedWindowMatrixBeforeContinue
                    ) {
                        continue
                    }
                    handle.transformParams.setCurrentProgress(mCurrentShift.value)
                    taskViewSimulator.setCurrentProgressWhenApply(mCurrentShift.value)

                    if (!continuingPreviousGesture) {
                        taskViewSimulator.apply(handle.transformParams)
                    }
                    val recentsView: RecentsView<*, *>? = getRecentsView()
                    // The recents view only receives the window matrix while the surface is shown.
                    // Its switch flags are cleared first.
                    if (recentsView != null && !taskViewSimulator.needHideSurface) {
                        recentsView.setSwitchToTaskView(false)
                        recentsView.setSwitchToRecents(false)
                        recentsView.setSwitchToHome(false)
                        taskViewSimulator.currentMatrix.getValues(recentsView.windowMatrix)
                    }
                }
                // The flexible window animation follows the panoramic app position whenever no
                // to-recents record exists, including while the break-open spring runs.
                flexibleWindowAnim?.animateToFinalPosition(taskViewSimulator
                    .getPanoramicAppApplyPosition(handle.transformParams.targetSet.panoramicApps))
            }
        }
    }
}
