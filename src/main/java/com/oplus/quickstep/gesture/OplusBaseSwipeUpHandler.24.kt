package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import androidx.collection.g_2
import com.android.common.config.AnimLogPrinter
import com.android.common.config.LogMessageBuilder
import com.android.common.util.FoldStateMonitor
import com.android.common.util.FreezeSFFrameUtils
import com.android.launcher.ConvertFolderRunnable
import com.android.launcher.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.inputconsumers.NonDownEventInputConsumer
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.AnimatorControllerWithResistance
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.heytap.assist.AssistantScreenState
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.rapidreaction.widget.MultiTriggerPanelView
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.views.StackPagedViewEx
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import java.lang.ref.WeakReference
import java.util.function.Consumer
import java.util.function.Function

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<*, *>, S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>(),
    OplusRecentsViewImpl.OnApplyLoadPlanListener {
    private var hasAppOpeningAnim = false
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var mDontResumeLastTask = false
    private var mFreezeSFFramePkgName: String? = null
    private var mMultiAppOpening = false
    private var mSetResumeStateRunnable: Runnable? = null
    private var onApplyLoadPlanExecuteListener: Runnable? = null
    private var triggerPanel: OplusBaseTriggerPanelView? = null
    private var isSplitAndFloatTriggerPanel = false
    val TAG: String = g_2.a(this.hashCode(), "OplusBaseSwipeUpHandler#")
    private var mResumeLastTaskTask: Runnable? = null
    var mBreakOpenAnimRecord: AnimationRecord? = null

    @JvmField
    var mAppToHomeAnimRecord: AnimationRecord? = null

    @JvmField
    var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null

    private lateinit var recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>

    private lateinit var mFoldStateChangeCallback: Consumer<Boolean>

    private lateinit var pendingApplyLoadPlanHandler: Handler

    private lateinit var noPendingApplyLoadPlanRunnableList: ArrayList<Runnable>

    override fun onActivityInit(alreadyOnHome: Boolean?): Boolean {
        val activity = mActivityInterface.createdActivity
        if (activity is Launcher) {
            activity.overviewPanel?.let {
                if (it is OplusRecentsViewImpl) {
                    FoldStateMonitor.getInstance(mContext)
                        .addCallbackInWeakRefs(mFoldStateChangeCallback)
                    it.setOnApplyLoadPlanListener(this)
                    it.isSetRotationByActivityInit = true
                    // Fallback recents keeps its own layout rotation; every other case syncs the
                    // overview with the current touch and display rotation.
                    if (!(mGestureState is OplusGestureState && (mGestureState as OplusGestureState).isFallbackRecents)) {
                        it.setLayoutRotation(
                            mDeviceState.rotationTouchHelper.currentActiveRotation,
                            mDeviceState.rotationTouchHelper.displayRotation
                        )
                    }
                    // This flag brackets only the setLayoutRotation call above, so it is true only
                    // while activity init is applying rotation.
                    it.isSetRotationByActivityInit = false
                    it.setSwipeUpHandler(WeakReference(this))
                }
            }
            triggerPanel = activity.triggerPanel
            isSplitAndFloatTriggerPanel = triggerPanel is MultiTriggerPanelView
            triggerPanel?.setSwipeUpHandler(this)
            mAppTransitionManager = activity.appTransitionManager
        }
        val lastRunningAnimRecord = getLastRunningAnimRecord(false)
        hasAppOpeningAnim = lastRunningAnimRecord != null
        // A to-recents animation whose rect spring is reversing back to open counts as an app
        // opening, even if its logic has otherwise ended.
        val appOpening = (lastRunningAnimRecord as? ToRecentsAnimationRecord)?.animatorSet?.getRectFSpringAnim()?.isReverseToOpen ?: false
        val shouldTreatCardFirst = SlideUpInterruptManager.getInterruptHelper().shouldTreatCardFirstAsTaskViewOpening(mRecentsView)
        // A task view is treated as opening when the last record is a task view whose spring has
        // not finished logically, when the to-recents animation is reversing to open, or when the
        // interrupt helper says the first card should count as an opening.
        setHasTaskViewOpeningAnim(
            (lastRunningAnimRecord != null && lastRunningAnimRecord.mIsTaskView && !lastRunningAnimRecord.isRectFSpringAnimLogicEnd) || appOpening || shouldTreatCardFirst
        )
        setLastTaskViewOpenHideTarget(
            (lastRunningAnimRecord?.mIsTaskViewAppTargetHidden == true)
        )

        mToRecentsAnimRecord?.clearAllDetectedInteractionFlags()

        val isRecentsParallelOpening = lastRunningAnimRecord?.animatorSet?.let {
            it.isRunning && it.recentsParallelOpen
        } ?: false

        mIsRecentsParallelOpening = isRecentsParallelOpening
        mDeviceState.setHasAppOpeningAnim(hasAppOpeningAnim)
        // Client UI is hidden unless the gesture is already on home and a panoramic window exists.
        if (alreadyOnHome != true || !PanoramaUtil.hasPanoramicWindow()) {
            tryHideClientUI(alreadyOnHome == true, true)
        }
        // The non-down consumer is attached only after super.onActivityInit, so it uses the
        // recents view that the base class has set up.
        return super.onActivityInit(alreadyOnHome).also {
            (mRecentsView as? OplusRecentsViewImpl)?.let { recentsView ->
                mInputConsumerProxy?.setNonDownMotionEventConsumer(
                    NonDownEventInputConsumer(recentsView)
                )
            }
            AnimLogPrinter.appendAndLog(
                StringBuilder("onActivityInit: mActivity = ").append(mActivity)
                    .append(", activity = ").append(activity)
                    .append(", alreadyOnHome = ").append(alreadyOnHome)
                    .append(", lastRunningAnimRecord = ").append(lastRunningAnimRecord)
                    .append(", mIsRecentsParallelOpening = "),
                this.isRecentsParallelOpening(),
                "",
                TAG
            )
        }
    }

    override fun onAnimatorPlaybackControllerCreated(anim: AnimatorControllerWithResistance) {
        mLauncherTransitionController = anim
        LogUtils.i(
            TAG,
            "onAnimatorPlaybackControllerCreated;"
                    + " mLauncherTransitionController:" + debugFormat(mLauncherTransitionController)
                    + "; NormalController:" + mLauncherTransitionController.normalController?.let { debugFormat(it) }
        )
        mLauncherTransitionController.normalController.dispatchSetInterpolator { f: Float ->
            getLauncherTransitionInterpolation(
                this,
                f
            )
        }
        mLauncherTransitionController.normalController.dispatchOnStart()
        mLauncherTransitionController.normalController.animationPlayer
            .addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "mLauncherTransitionController animation end.")
                    }
                    // The controller is released on animation end only for a simulated swipe to
                    // recents; otherwise the reference is kept.
                    if (isSimulateToRecents()) {
                        mLauncherTransitionController = null
                    }
                }
            })
        updateLauncherTransitionProgress()
    }

    override fun onApplyLoadPlanExecuted(requestLoadId: Int) {
        onApplyLoadPlanExecuteListener?.run()
        mTaskWindowSpringScrollController?.onApplyLoadPlanExecuted()
        mPendingApplyLoadPlanMap[requestLoadId] = false
        // Once a request is answered it is no longer pending, so any queued message 123 for this
        // same request id is dropped; other ids keep their pending messages.
        pendingApplyLoadPlanHandler.removeEqualMessages(123, requestLoadId)
        // Finds the largest request id still recorded in the map, or falls back to this id when
        // the map is empty. Example: map keys {3, 5} with requestLoadId 5 gives maxRequestId 5, so
        // the map is cleared; with requestLoadId 3 it gives 5, so entry 5 stays pending.
        val maxRequestId = mPendingApplyLoadPlanMap.entries.stream()
            .max(java.util.Map.Entry.comparingByKey<Int, Boolean>())
            .map(Function<MutableMap.MutableEntry<Int, Boolean>, Int> { entry -> entry.key })
            .orElse(requestLoadId)
        // A positive id clears the map only when no newer request is recorded. A zero or negative
        // id always clears it, whatever is still outstanding.
        if (requestLoadId > 0) {
            if (maxRequestId <= requestLoadId) mPendingApplyLoadPlanMap.clear()
        } else {
            mPendingApplyLoadPlanMap.clear()
        }
        // Deferred runnables run only when there is no pending apply data. They run in insertion
        // order and the list is emptied afterwards, so each runs at most once.
        if (isNonPendingApplyData) {
            if (noPendingApplyLoadPlanRunnableList.isNotEmpty()) {
                for (runnable in noPendingApplyLoadPlanRunnableList) {
                    runnable.run()
                }
                noPendingApplyLoadPlanRunnableList.clear()
            }
        }
        // The listener is one-shot: it has already run above and is dropped here, so a later load
        // plan does not trigger it again.
        onApplyLoadPlanExecuteListener = null
        LogUtils.i(
            "",
            TAG,
            "onApplyLoadPlanExecuted,requestLoadId=" + requestLoadId + " (pending=false),maxRequestId=" + maxRequestId + ",curPendingMap=" + mPendingApplyLoadPlanMap
        )
    }

    override fun onConsumerAboutToBeSwitched() {
        // When the gesture was heading back to the last task, the pending resume task and
        // resume-state runnable are dropped so they cannot fire after the consumer switches.
        if (mGestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(mResumeLastTaskTask)
            mSetResumeStateRunnable = null
        }
        if (mActivity != null) {
            mActivity.clearRunOnceOnStartCallback()
            resetLauncherListeners()
        }

        (mActivity as? Launcher)?.integrationUIManager?.onGestureEnded(
            mGestureState?.getEndTarget(),
            mClientAnimProxy != null
        )

        if (mBreakOpenAnimRecord != null && mBreakOpenAnimRecord!!.isRectFSpringAnimRunning) {
            cancelBreakOpenAnimIfNeeded()
        }

        val panoramicAnimContinue = !mGestureState.isFlexibleAnimateToGone &&
                PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreen(this)
        // Panoramic dragging may continue when the service instance exists and is not in the
        // hot-area avoid zone, or when app launch injection is not supported. A null instance with
        // injection supported blocks it.
        val panoramicDragHotAreaCanContinue = run {
            val instance = OplusBaseTouchInteractionService.getInstance()
            (instance != null && !instance.mIsPanoramicHotAreaAvoidZone) || !supportAppLaunchCanInject()
        }
        // The running animation is carried across the switch only for a non-launcher end target,
        // or a launcher target with a panoramic drag still active, and only when the hot-area
        // check above allows it.
        val maybeContinueAnim = mGestureState.isRecentsAnimationRunning &&
                mGestureState.getEndTarget() != null &&
                (!mGestureState.getEndTarget().isLauncher || panoramicAnimContinue) &&
                panoramicDragHotAreaCanContinue
        AnimLogPrinter.appendAndLog(
            LogMessageBuilder.appendFlags(
                "onConsumerAboutToBeSwitched(). panoramicAnimContinue:", panoramicAnimContinue,
                ", maybeContinueAnim:", maybeContinueAnim,
                ", panoramicDragHotAreaCanContinue:"
            ),
            panoramicDragHotAreaCanContinue,
            "",
            TAG
        )
        if (maybeContinueAnim) {
            // With a transient taskbar and a LAST_TASK target, the stash controller flag decides
            // whether resuming the last task is suppressed. A missing taskbar context or
            // controller leaves it false.
            if (TaskbarStateUtils.isTransientTaskbarPresent()
                && mGestureState.getEndTarget() == GestureState.GestureEndTarget.LAST_TASK) {
                val activityContext = TaskbarUtils.getTaskbarActivityContext()
                val taskbarStashController = activityContext?.getTaskbarStashController()
                mDontResumeLastTask = activityContext != null && taskbarStashController != null
                        && taskbarStashController.hasAnyFlag(
                    67108864L
                )
            }
            cancelCurrentAnimation()
            if (mQuickSearchBoxBlurAnim != null) {
                mQuickSearchBoxBlurAnim!!.springAnimation?.cancel()
            }
            // The blur animation lives in the companion object, so it is shared by all handler
            // instances. It is cleared here after being cancelled so no other instance can reuse a
            // stale one.
            mQuickSearchBoxBlurAnim = null
            val isTaskViewOpening = mToRecentsAnimRecord?.animatorSet?.getRectFSpringAnim()?.isReverseToOpen == true
            val isAppToHomeOpening = mAppToHomeAnimRecord?.animatorSet?.getRectFSpringAnim()?.isReverseToOpen == true
            // Animations are skipped only when something is reversing back to open (task view, app
            // to home, or multi-app opening) and the gesture may reverse.
            val skipAnim = (isTaskViewOpening || isAppToHomeOpening || mMultiAppOpening) &&
                    ((mGestureState as? OplusGestureState)?.maybeReverseGestureAnimation == true)

            if (skipAnim || panoramicAnimContinue) {
                (mRecentsView as? StackPagedViewEx)?.setOnPageTransitionEndCallback(null)
                // This overwrites the earlier taskbar-based value: resume is suppressed only if
                // recents scrolling already finished. The state is then cleared so it does not
                // leak into the next gesture.
                mDontResumeLastTask = mGestureState.hasState(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
                mGestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
                endLauncherTransitionController()
                endRunningAnimForConsumerSwitch(
                    panoramicContinue = panoramicAnimContinue
                )
            }
        } else {
            // Assistant-screen cleanup runs only when no recents animation is running. The alpha
            // animation is either skipped, when system animations are disabled, or started if it
            // was requested or pending. The state is then reset.
            if (RemoteAnimationUtil.isBackToAssistantSupported() &&
                !mGestureState.isRecentsAnimationRunning
            ) {
                notifyAssistantScreenRecentsAnimationFinished()
                if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation() && AssistantScreenState.sIsAlphaAnimation) {
                    AssistantScreenState.skipAlphaAnimation()
                } else if (AssistantScreenState.isAlphaAnimationRequested() || AssistantScreenState.isAlphaAnimationPending()) {
                    startAlphaAnima(false)
                }
                AssistantScreenState.resetState()
            }
            if ((mRecentsView as? StackPagedViewEx)?.isWindowAnimationRunning == true && OplusGridRecentsConfig.isEnable()) {
                hideCurrentSurface()
            }
            reset()
        }
    }

    override fun onFirstMotionPaused() {
        super.onFirstMotionPaused()
        val runningTask = mGestureState?.runningTask
        val topTask = runningTask?.getTopTask()
        val componentName = topTask?.topActivity
        val packageName = componentName?.packageName
        AnimLogPrinter.logValue("onFirstMotionPaused; packageName=", packageName, TAG);
        checkPauseAppList()
        // The surface frame is frozen only when the top task has a known package. The name is
        // stored so the freeze can later be matched to that package.
        packageName?.let {
            FreezeSFFrameUtils.freezeSFFrame(packageName, true, FreezeSFFrameUtils.FreezeScene.SCENE_SWIPE_TO_RECENT)
            mFreezeSFFramePkgName = packageName
        }
    }

    override fun onGestureCancelled() {
        super.onGestureCancelled()
        OplusInputInterceptHelper.INSTANCE.get().resetState()
        (mRecentsView as? OplusRecentsViewImpl)?.setGestureStart(false)
        // Folder conversion runs off the main thread on the background executor after the gesture
        // is cancelled.
        OplusExecutors.getBACKGROUND_EXECUTOR().execute(ConvertFolderRunnable(this, 9))
        mRecentsView?.updateUseAbsoluteScrollX(false)
        // recentViewScaleSpring is lateinit, so it must have been assigned before a cancel reaches
        // here, or this line throws.
        recentViewScaleSpring.cancel()
    }

    companion object {
        private var mQuickSearchBoxBlurAnim: HandFollowSpringAnimProxy? = null
    }
}
