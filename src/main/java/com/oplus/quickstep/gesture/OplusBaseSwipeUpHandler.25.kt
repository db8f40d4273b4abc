package com.oplus.quickstep.gesture

import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.collection.g_2
import logging.FloatHashCombiner
import com.android.common.config.AnimLogPrinter
import com.android.common.config.DumpSizeLogHelper
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.anim.RemoteAnimInterrupter
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.views.BaseDragLayer
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsModel
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.gesture.helper.OplusInputInterceptHelper
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemBarHelper
import java.lang.ref.WeakReference
import java.util.HashMap

abstract class OplusBaseSwipeUpHandler<
        T: StatefulActivity<S>?,
        Q: RecentsView<out StatefulActivity<*>?, out BaseState<*>>,
        S: BaseState<S>?> : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    protected val TAG: String = g_2.a(hashCode(), "OplusBaseSwipeUpHandler#")

    @JvmField
    var gpuBoostFd: Long = 0L

    @JvmField
    var alreadyDrawFirst = false
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var recentsAnimatoinCancelled = false
    private var isSplitAndFloatTriggerPanel = false
    private var triggerPanel: OplusBaseTriggerPanelView? = null

    override fun onLauncherStart() {
        val activity = mActivityInterface.createdActivity
        activity as BaseDraggingActivity
        AnimLogPrinter.c(
            StringBuilder("onLauncherStart: mActivity = ").append(mActivity).append(", activity = ").append(activity)
                .append(", mWasLauncherAlreadyVisible="),
            mWasLauncherAlreadyVisible, "", TAG
        )
        // Only the activity this handler was bound to may drive the gesture. Any other created
        // activity is ignored.
        if (mActivity !== activity) {
            return
        }
        // An invalidated handler must not touch the launcher or its state callbacks again.
        if (mStateCallback.hasStates(STATE_HANDLER_INVALIDATED)) {
            return
        }
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            // Keep each simulator's recents rotation in line with the current display rotation.
            for (handle in mRemoteTargetHandles) {
                val taskViewSimulator = handle.taskViewSimulator
                if (taskViewSimulator != null) {
                    val currentDisplayRotation = ScreenUtils.getCurrentDisplayRotation()
                    taskViewSimulator.orientationState?.setRecentsRotation(currentDisplayRotation)
                }
            }
        }
        // Runs the recents setup unless the gesture ends at home with the launcher already resting
        // in a normal state; ending at home over ALL_APPS or TOGGLE_BAR still takes this path.
        // Because && binds tighter than ||, the second clause only adds those two states.
        if (mGestureState.getEndTarget() != GestureEndTarget.HOME || mGestureState.getEndTarget() == GestureEndTarget.HOME
            && (mActivity.stateManager.state == LauncherState.ALL_APPS || mActivity.stateManager.state == LauncherState.TOGGLE_BAR)
        ) {
            if (mRecentsView is OplusRecentsViewImpl<*, *>) {
                for (handle in mRemoteTargetHandles) {
                    handle.taskViewSimulator.adjustTransYPropertyState(false)
                }
                (mRecentsView as? OplusRecentsViewImpl<*, *>)?.adjustTransYPropertyState(
                    false
                )
            }

            // Prepares the recents UI and the trigger panel transition.
            val runnable = Runnable {
                mAnimationFactory = mActivityInterface.prepareRecentsUI(
                    mDeviceState,
                    mWasLauncherAlreadyVisible, InitAnimFactory(this@OplusBaseSwipeUpHandler)
                )
                if (AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
                    if (activity is com.android.launcher.Launcher) {
                        val appTransitionManager = activity.appTransitionManager
                        if (appTransitionManager != null) {
                            val appTransitionHelper = appTransitionManager.appTransitionHelper
                            if (appTransitionHelper != null) {
                                val appOpenAnimRecord = appTransitionHelper.appOpenAnimRecord
                                if (appOpenAnimRecord != null
                                    && appOpenAnimRecord.mIsTaskView
                                ) {
                                    val displayOverviewTasksAsGrid = (activity.stateManager.state as LauncherState).displayOverviewTasksAsGrid(
                                        activity.deviceProfile
                                    )
                                    mRecentsView?.setOverviewGridEnabled(displayOverviewTasksAsGrid)
                                }
                            }
                        }
                    }
                }
                mDeviceState.setHasAppOpeningAnim(false)
                maybeUpdateRecentsAttachedState(false)
                val oplusGestureState =
                    (if (mGestureState is OplusGestureState) mGestureState as OplusGestureState? else null)
                // A simulated up slide and forced recents both skip the trigger panel. In split
                // and float mode the panel is set up without checking rapid reaction or one putt
                // support; otherwise at least one of them must be supported.
                if (oplusGestureState == null || !oplusGestureState.isSimulateUpSlide) {
                    if (!forceToRecents) {
                        if (!isSplitAndFloatTriggerPanel) {
                            if (canSupportedRapidReaction == true || canSupportedOnePutt == true) {
                                initTriggerPanelTransition()
                            }
                        } else {
                            initTriggerPanelTransition()
                        }
                    }
                }
                // The factory is built fresh on each run, so an end target chosen before this
                // point has to be copied into it.
                if (mGestureState.getEndTarget() != null) {
                    mAnimationFactory.setEndTarget(mGestureState.getEndTarget())
                }
            }

            // Hide the drag layer behind recents while the search entry is opening or the top task is the search box.
            if (mGestureState.getEndTarget() != GestureEndTarget.HOME && activity.isOplusLauncher) {
                // isOplusLauncher is taken to mean this cast to the launcher class holds.
                val launcher: Launcher = activity as com.android.launcher.Launcher
                val taskViewAt =
                    (mRecentsView as? OplusRecentsViewImpl<*, *>)?.getTaskViewAt(0)
                val task = if (taskViewAt != null) (taskViewAt as TaskView).task else null
                val isEntrySearchOpenRunning =
                    launcher.workspace.mPageIndicator.getIndicatorEntry()
                        .isEntrySearchOpenRunning
                // call finishIconAlignmentAnimation() to handle launcher's taskbar state
                val isFromSearchBox =
                    OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task)
                // The drag layer is hidden at once, without animation, so home content does not
                // show behind recents. Taskbar icon alignment is finished so the pinned taskbar
                // settles into the launcher state.
                if (isEntrySearchOpenRunning || isFromSearchBox) {
                    if (launcher.dragLayer.alpha > 0) {
                        FloatHashCombiner.c(
                            "hide draglayer for recents  isEntrySearchOpenRunning=", isEntrySearchOpenRunning,
                            " isFromSearchBox=", isFromSearchBox, TAG
                        )
                        // The value is only written when the layer is still visible, which avoids
                        // a repeated write and a log line.
                        launcher.dragLayer.animationImpl.setAlphaWithoutAnim(0f, 1 shl 4)
                    }
                    if (TaskbarStateUtils.isPinnedTaskbarPresent()
                        && TaskbarUtils.isIconAlignmentAnimRunning()
                    ) {
                        TaskbarUtils.getTaskbarLauncherStateController()
                            ?.finishIconAlignmentAnimation()
                    }
                }
            }
            // When the launcher was already visible, the setup waits for STATE_GESTURE_STARTED so
            // it runs once per gesture. Otherwise it runs right away, because the launcher is only
            // now coming up.
            if (mWasLauncherAlreadyVisible) {
                // Defer until the gesture has started.
                mStateCallback.runOnceAtState(STATE_GESTURE_STARTED, runnable)
            } else {
                runnable.run()
            }
        }

        // take care of recents view state.
        if (mGestureState.getEndTarget() == GestureEndTarget.HOME && (mRecentsView is OplusRecentsViewImpl<*, *>)) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.visibility =
                View.INVISIBLE
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewVisible(
                false,
                "onLauncherStart"
            )
        }
        // Every open floating view is closed except those matching the type mask. The second
        // argument is mWasLauncherAlreadyVisible.
        AbstractFloatingView.closeAllOpenViewsExcept(
            activity, mWasLauncherAlreadyVisible, 67109120
        )
        var dragLayer: BaseDragLayer<*>? = null

        val context = DeepProtectedAppsManager.getInstance(mContext)
        context.onSwipeUpToHome()
        // The draw listener gets only a weak reference, so a pending listener does not keep the
        // activity alive.
        val ref = WeakReference(activity)
        val launcher = ref.get()
        dragLayer = launcher?.dragLayer
        if (mWasLauncherAlreadyVisible) {
            // Record the first draw, then detach the listener.
            if (dragLayer != null) {
                val observer = dragLayer.viewTreeObserver
                if (observer != null) {
                    val dragLayer = dragLayer
                    observer.addOnDrawListener(object : ViewTreeObserver.OnDrawListener {
                        override fun onDraw() {
                            alreadyDrawFirst = true
                            if (dragLayer != null) {
                                val o2 = this
                                // The listener cannot remove itself while the tree is dispatching
                                // draws, so removal is posted to the next loop pass.
                                // alreadyDrawFirst is set before that removal happens.
                                dragLayer.post(object : Runnable {
                                    override fun run() {
                                        if (dragLayer != null) {
                                            val observer = dragLayer.viewTreeObserver
                                            observer?.removeOnDrawListener(o2)
                                        }
                                    }
                                })
                            }
                        }
                    })
                }
            }
            // The launcher already has content on screen, so STATE_LAUNCHER_DRAWN is set now
            // instead of waiting for a draw. If the launcher was not visible, the draw listener
            // sets this state later.
            mStateCallback.setState(STATE_LAUNCHER_DRAWN)
        } else {
            // Wait for the launcher's first draw.
            val wtsInit = TraceHelper.beginSection("WTS-init")
            if (dragLayer != null) {
                val observer = dragLayer.viewTreeObserver
                observer?.addOnDrawListener(
                    OnLauncherStartDrawListener(
                        this, wtsInit, dragLayer, ref
                    )
                )
            }
        }
        // Insets go to this handler while the gesture is active.
        activity.rootView?.setOnApplyWindowInsetsListener(this)
        // STATE_LAUNCHER_STARTED is set last, so callbacks that wait on it see the recents setup
        // and listeners already in place.
        mStateCallback.setState(STATE_LAUNCHER_STARTED)
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        if (ev == null) {
            return
        }
        // Horizontal offset follows the finger only while the split and float trigger panel is
        // active. A null event is ignored.
        if (isSplitAndFloatTriggerPanel) {
            triggerPanel?.updateHorizontalOffset(ev)
        }
    }

    /**
     * Called when the recents animation is canceled
     */
    override fun onRecentsAnimationCanceled(thumbnailDatas: HashMap<Int, ThumbnailData>) {
        LogUtils.i(
            "",
            DumpSizeLogHelper.a(TAG, "(", Integer.toHexString(System.identityHashCode(this)), ")"),
            "onRecentsAnimationCanceled: gpuBoostFd=" + this.gpuBoostFd
        )
        // Cancel a pending stash of the transient taskbar if the gesture started but did not complete.
        if ((mStateCallback.hasStates(STATE_GESTURE_STARTED)
                    && !mStateCallback.hasStates(STATE_GESTURE_COMPLETED))
        ) {
            val tac = TaskbarUtils.getTaskbarActivityContext()
            val activityContext =
                if (tac != null && tac.isTransientTaskbar) tac else null
            val taskbarStashController = activityContext?.taskbarStashController
            if (taskbarStashController != null) {
                taskbarStashController.getTransitionCallback()
                    .cancelActionToStashAnimated(taskbarStashController.isStashed, true)
            }
        }
        var appTransitionManager: QuickstepTransitionManager? = null
        val activityInterface = this.activityInterface
        if (activityInterface != null) {
            appTransitionManager = activityInterface.appTransitionManager
        }
        if (appTransitionManager != null && appTransitionManager.lastToRecentsAnimRecord != null) {
            val animatorSet = appTransitionManager.lastToRecentsAnimRecord!!.animatorSet
            // The last to-recents animation is ended rather than cancelled, so its listeners still
            // run their end state.
            animatorSet?.end(15)
        }
        if (mAppTransitionManager != null && mAppTransitionManager!!.appCloseAnimRecord != null
        ) {
            val record: AnimationRecord = mAppTransitionManager!!.appCloseAnimRecord!!
            LogUtils.i(TAG, "onRecentsAnimationCanceled, close recordId: " + record.animationId)
            // A close animation that is reversing its spring back to open keeps running. Otherwise
            // everything except the spring animation is cancelled.
            if (record.animatorSet.isRunning && !record.isRectFSpringAnimReverseToOpen) {
                record.animatorSet.cancelAllAnimExceptSpringAnim()
            }
        }
        clearAppToRecentsTranslationX()
        cancelDepthBlurAnim("onRecentsAnimationCanceled")
        GestureBooster.removeExtendTimeCallbacks()
        restoreSfFrameIfNeed()
        SystemBarHelper.notifyStatusBarHidden(false)
        // -1 marks that no GPU boost is held. It is reset after closing so a later cancel or
        // finish does not close it twice. The field starts at 0, not -1, so the first cancel
        // always calls closeAction.
        if (this.gpuBoostFd != -1L) {
            LauncherBooster.getGpu().closeAction(this.gpuBoostFd)
            this.gpuBoostFd = -1L
        }
        updateScrimIfNeed(false, false)
        if (mRecentsView is OplusRecentsViewImpl<*, *>) {
            (mRecentsView as OplusRecentsViewImpl<*, *>).setTaskViewHiddenIfNeeded(
                false
            )
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(false)
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.resetTouchState()
        }
        // The running flags for recents and remote animations are cleared so later launches are
        // not blocked as if an animation were still running.
        RecentsViewAnimUtil.updateRecentsOrRemoteAnimationRunningFlags(3, false)
        RecentsViewAnimUtil.setSplitTaskLaunchRunning(false)
        // This is set before super runs, so code reached from the base cancel path sees the
        // cancelled state.
        recentsAnimatoinCancelled = true
        notifyAssistantScreenRecentsAnimationFinished()
        // Gesture-wide singletons are reset only after super has handled the cancel, so base-class
        // cleanup still sees the gesture state as it was.
        super.onRecentsAnimationCanceled(thumbnailDatas)

        // reset gesture related state
        OplusInputInterceptHelper.INSTANCE.get().resetState()
        RemoteAnimInterrupter.INSTANCE.get().reset()
        DisplayUtils.isRemoteAnimationRunning = false
        SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2)
        // The input consumer is disabled so touches are no longer taken by the cancelled
        // animation.
        if (mRecentsAnimationController != null) {
            mRecentsAnimationController.disableInputConsumer()
        }
        if (mActivity != null) {
            // The panoramic tasks gathered from the remote handle belong to this gesture. They are
            // cleared and filtering is turned back on for the next task list load. The finished
            // path does the same.
            RecentsModel.INSTANCE.get(mActivity).mTaskList.getPanoramaTasksFromRemoteHandle()
                .clear()
            RecentsModel.INSTANCE.get(mActivity).mTaskList.setSkipFilterPanoramaTasks(false)
        }
    }

    /**
     * Called when the recents animation finishes
     */
    override fun onRecentsAnimationFinished(controller: RecentsAnimationController) {
        LogUtils.i(
            "",
            DumpSizeLogHelper.a(TAG, "(", Integer.toHexString(System.identityHashCode(this)), ")"),
            "onRecentsAnimationFinished"
        )
        // Transition surfaces are released before super completes the finish.
        releaseTransitionInfoAllSurfaces()
        super.onRecentsAnimationFinished(controller)
        clearAppToRecentsTranslationX()
        RemoteAnimInterrupter.INSTANCE.get().reset()
        restoreSfFrameIfNeed()

        if (mActivity != null) {
            RecentsModel.INSTANCE.get(mActivity).mTaskList.getPanoramaTasksFromRemoteHandle()
                .clear()
            RecentsModel.INSTANCE.get(mActivity).mTaskList.setSkipFilterPanoramaTasks(false)
        }
    }

}
