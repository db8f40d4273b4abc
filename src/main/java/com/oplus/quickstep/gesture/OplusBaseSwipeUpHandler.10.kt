package com.oplus.quickstep.gesture

import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import com.android.launcher.Launcher
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.folder.Folder
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.VelocityUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.rapidreaction.utils.AnimationUtils
import com.oplus.quickstep.rapidreaction.utils.OnePuttUtils
import com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.jvm.internal.Ref

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<*, *>,
        S : BaseState<S>,
        > : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {

    private lateinit var mWrapperVelocity: PointF
    private val TAG: String = "OplusBaseSwipeUpHandler#" + hashCode()

    private var isLastTaskViewOpenHideTarget = false

    private var triggerPanel: OplusBaseTriggerPanelView? = null

    private var isInSplitScreenMode: Boolean? = null

    private var endTarget: GestureState.GestureEndTarget? = null
    private var canSupportedOnePutt: Boolean? = null
    private var triggerPanelTransitionController: AnimatorPlaybackController? = null
    private var isSplitAndFloatTriggerPanel = false
    var newPageByQuickSwitch = 0

    private fun handleSpecialTaskQuickSwitch(
        isFirstQuickSwitch: Boolean,
        isTopTaskQuickSearch: Boolean,
        isInvalidRunningTask: Boolean
    ) {
        // Runs only on the first quick switch in button-nav mode toward a new task, and only when
        // the normal focus-to-next-page animation can't be used: the top task is quick search, the
        // running task is invalid, or no such animation exists.
        if (isInterceptByQuickSwitchInButtonNavMode && isFirstQuickSwitch && (isTopTaskQuickSearch || isInvalidRunningTask || RecentsViewAnimUtil.getFocusToNextPageAnim() == null) && mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            val stackPagedViewEx = mRecentsView as? OplusRecentsViewImpl
            val nextPage = stackPagedViewEx?.nextPage ?: 0
            // The snap is deferred until page scrolls are initialized, so it isn't computed
            // against stale scroll positions. With no recents view the runnable never queues, so
            // the snap happens at once instead.
            mRecentsView?.runOnPageScrollsInitialized(
                Runnable { this@OplusBaseSwipeUpHandler.snapToNewPage(nextPage) })
            if (mRecentsView == null) {
                snapToNewPage(nextPage)
            }
            // An invalid running task still has a visible surface; it is hidden so it doesn't
            // linger while the new page is shown.
            if (isInvalidRunningTask) {
                hideCurrentSurface()
            }
            // Records the target page and, for the extended recents view, the task id at that page
            // (-1 when no task view is there).
            newPageByQuickSwitch = nextPage
            mRecentsView?.run {
                if (this is OplusRecentsViewImpl) {
                    val taskViewAt = mRecentsView?.getTaskViewAt(nextPage)
                    val taskId = taskViewAt?.task?.id ?: -1
                    this.setLastQuickSwitchWithMenuTaskId(taskId)
                }
            }
        }
    }

    private fun hasClosingApps(appTargets: Array<RemoteAnimationTargetCompat>): Boolean {
        return appTargets.any { it.mode == RemoteAnimationTarget.MODE_CLOSING }
    }

    /**
     * In stack layout, when the last task view opened with its target hidden, the window of the
     * running task is made fully transparent before the break-open animation. Null targets or apps
     * end this quietly.
     */
    private fun hideWindowForStackLayoutBeforeBreakOpen(targets: RecentsAnimationTargets?) {
        if (isLastTaskViewOpenHideTarget && CommonSettingsValueProxy.isStackLayout()) {
            val mTargets = targets ?: return
            val apps = mTargets.apps ?: return
            val appsTargetList = apps.filterNotNull().toCollection(ArrayList())
            var targetApp: RemoteAnimationTargetCompat? = null

            // Matches the app target whose task id equals the running task view's key id. If any
            // link in that chain is null, the id stays null and nothing matches.
            for (appCompat in appsTargetList) {
                var taskViewTaskId: Int? = null
                mRecentsView?.also { mView ->
                    mView.runningTaskView?.also { runningTaskView ->
                        runningTaskView.mTask?.also { mTask ->
                            mTask.key?.also {
                                taskViewTaskId = it.id
                            }
                        }
                    }
                }
                if (appCompat.taskId == taskViewTaskId) {
                    targetApp = appCompat
                    break
                }
            }

            targetApp?.also { app ->
                SurfaceControl.Transaction().apply {
                    setAlpha(app.leash, 0f)
                    apply()
                }
            }
        }
    }

    /**
     * Takes the gesture velocity, or the wrapper velocity when useWrapperVelocity allows it, and
     * scales it by how large the window currently is on screen. Each axis is then clamped to its
     * own maximum.
     */
    private fun initAnimStartVelocity(
        anim: CustomRectFSpringAnim, velocityPxPerMs: PointF
    ) {
        val useWrapperVelocity = useWrapperVelocity(velocityPxPerMs.y)
        val x = if (useWrapperVelocity) mWrapperVelocity.x else velocityPxPerMs.x
        val scale = anim.getScaleInScreen(mDp.config().heightPx)
        val xVelocityScale = getVelocityWithScale(
            getMSwipeUpVelocityParam().xVelocityScale[0],
            getMSwipeUpVelocityParam().xVelocityScale[1],
            scale
        )
        val maxXVelocity = getVelocityWithScale(
            getMSwipeUpVelocityParam().maxXVelocity[0],
            getMSwipeUpVelocityParam().maxXVelocity[1],
            scale
        )
        val finalXVelocity = VelocityUtils.limitVelocity(xVelocityScale * x, maxXVelocity)
        val y = if (useWrapperVelocity) mWrapperVelocity.y else velocityPxPerMs.y
        val yVelocityScale = getVelocityWithScale(
            getMSwipeUpVelocityParam().yVelocityScale[0],
            getMSwipeUpVelocityParam().yVelocityScale[1],
            scale
        )
        val maxYVelocity = getVelocityWithScale(
            getMSwipeUpVelocityParam().maxYVelocity[0],
            getMSwipeUpVelocityParam().maxYVelocity[1],
            scale
        )
        val finalYVelocity = VelocityUtils.limitVelocity(yVelocityScale * y, maxYVelocity)

        // The width velocity uses 1 - scale, so it gets its weight from how far the window has
        // shrunk rather than its remaining size. It is derived from the clamped Y velocity, not
        // from X.
        val widthVelocityScale = getVelocityWithScale(
            getMSwipeUpVelocityParam().widthVelocityStrategy[0],
            getMSwipeUpVelocityParam().widthVelocityStrategy[1],
            1 - scale
        )
        val finalWidthVelocity = VelocityUtils.limitVelocity(
            finalYVelocity * widthVelocityScale,
            getMSwipeUpVelocityParam().maxWidthVelocity
        )
        Log.i(
            TAG,
            "scale：$scale" + " xVelocityScale:" + xVelocityScale + " maxXVelocity:" + maxXVelocity +
                    "yVelocityScale：" + yVelocityScale + " maxYVelocity：" + maxYVelocity + " widthVelocityStrategy：" + widthVelocityScale + " maxWidthVelocity：" + getMSwipeUpVelocityParam().maxWidthVelocity
        )
        // The fourth component is passed as zero. The radius velocity is mapped from the final
        // width velocity.
        anim.setVelocity(
            finalXVelocity,
            finalYVelocity,
            finalWidthVelocity,
            0f,
            anim.mapRatioVelocity(
                finalWidthVelocity,
                getMSwipeUpVelocityParam().maxRadioVelocity
            )
        )
    }

    /**
     * Maps a scale to drag progress through mDragLengthFactor. Example: a scale of 0.5 with a
     * factor of 2 gives 1.0.
     */
    private fun initTransitionEndpointsScale(scale: Float): Float {
        return scale * mDragLengthFactor
    }

    private fun initTriggerPanelTransition() {
        val triggerPanel = triggerPanel
        val transitionFromMenuKey = transitionFromMenuKey
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RapidReaction",
                TAG,
                "initTriggerPanelTransition: triggerPanel = $triggerPanel, transitionFromMenuKey = $transitionFromMenuKey"
            )
        }
        // Grouped (split) task views never get a trigger panel transition.
        if ((mRecentsView as? OplusRecentsViewImpl)?.currentPageTaskView is OplusGroupedTaskView) {
            return
        }

        // The panel is skipped when the transition came from the menu key.
        if (triggerPanel != null && !transitionFromMenuKey) {
            // 2 when both one-putt and rapid reaction are offered, otherwise 1
            val type = if (isSplitAndFloatTriggerPanel) 1 else {
                if (getCanSupportedOnePutt() == true && getCanSupportedRapidReaction() == true) {
                    2
                } else {
                    1
                }
            }
            val triggerPanelMode =
                if (getCanSupportedRapidReaction() == true) OnePuttUtils.SingleOptionsType.FLOATING_WINDOW else OnePuttUtils.SingleOptionsType.ONE_PUTT
            triggerPanel.apply {
                this.refreshRotationIfNeed()
                this.updateRotationIfAppRotationChange(
                    mRemoteTargetHandles[0].taskViewSimulator.orientationState.recentsActivityRotation,
                    mRemoteTargetHandles[0].taskViewSimulator.orientationState.touchRotation
                )
                this.initAnimation(
                    TriggerPanelTransitionCallback(this@OplusBaseSwipeUpHandler), type,
                    triggerPanelMode
                )
                // The animation lasts twice the transition drag length. Its interpolator is scaled
                // by mDragLengthFactor so that panel progress follows the drag factor. Example: a
                // factor of 0.5 makes full drag reach a panel progress of 0.5.
                triggerPanelTransitionController =
                    PendingAnimation((mTransitionDragLength * 2).toLong()).apply {
                        addFloat(
                            triggerPanel,
                            AnimationUtils.Properties.TRIGGER_PANEL_ENTER,
                            0f,
                            1f,
                            Interpolators.LINEAR
                        )
                    }.createPlaybackController()
                triggerPanelTransitionController?.dispatchSetInterpolator {
                    mDragLengthFactor * it
                }
                triggerPanelTransitionController?.dispatchOnStart()
                updateTriggerPanelTransitionProgress()
                // Resets the panel once the handler is invalidated, so a stale panel state doesn't
                // outlive the gesture.
                mStateCallback.runOnceAtState(STATE_HANDLER_INVALIDATED) {
                    resetTriggerPanelOnStateInvalidated()
                }
            }
        }
    }

    private fun resetTriggerPanelOnStateInvalidated() {
        resetTriggerPanel()
    }

    /**
     * Despite its name, this returns the open folder, or null. It falls back to the created
     * activity when mActivity isn't a Launcher.
     */
    private fun isFolderOpenForKeyIntercept(): Folder? {
        var launcher = mActivity as? Launcher
        if (launcher == null) {
            launcher = mActivityInterface.getCreatedActivity() as? Launcher
            if (launcher == null) {
                return null
            }
        }
        return Folder.getOpen(launcher)
    }

    /**
     * Computed lazily on the first call and then cached for the life of the handler.
     */
    private fun isInSplitScreenMode(): Boolean? {
        if (isInSplitScreenMode == null) {
            isInSplitScreenMode = this.inSplitScreenMode()
        }
        return isInSplitScreenMode
    }

    private fun endWindowAnimOnLauncherBack() {
        endRunningWindowAnim(false)
    }

    private fun keepTaskIdAndFinishToApp(
        keepTaskId: Ref.IntRef,
        controller: RecentsAnimationController
    ) {
        OplusAnimManager.multiOpenPreStartHelper.keepTaskId = keepTaskId.element
        controller.finishAnimationToApp()
    }

    /**
     * Any NaN edge makes the rect invalid; infinities are not checked.
     */
    fun isInvalidRectF(rectF: RectF): Boolean {
        return rectF.left.isNaN() || rectF.top.isNaN() || rectF.right.isNaN() || rectF.bottom.isNaN()
    }

    private fun isSimulateToRecents(): Boolean {
        val isSimulateToRecents =
            (mGestureState as? OplusGestureState)?.simulateSlideToRecents ?: false
        LogUtils.d("", TAG, "isSimulateToRecents: $isSimulateToRecents")
        return isSimulateToRecents
    }

    private fun isUpInGoHomeRegion(upPos: PointF?): Boolean {
        return upPos != null && mGoHomeRegion.contains(upPos.x, upPos.y)
    }
    private val mGoHomeRegion: RectF =
        RectF(

        )

    /**
     * The taskbar overview threshold applies only to a non-fling, unpaused gesture in fully
     * gestural mode, with a transient taskbar that was stashed when the gesture began.
     */
    private fun isUseTaskbarOverviewThreshold(isFlingY: Boolean): Boolean {
        return !isFlingY && mDeviceState.isFullyGesturalNavMode && !mIsMotionPaused && TaskbarStateUtils.isTransientTaskbarPresent() && this.isTaskbarStashedOnGestureStarted
    }

    private var isTaskbarStashedOnGestureStarted = false
    private var mFoldStateHasChanged = false
    private var isInterceptByQuickSwitchInButtonNavMode = false
    /**
     * A fold change cancels or settles the gesture according to its current end target. With no
     * target yet, a started gesture goes back to the app. For NEW_TASK, it goes back to the app
     * only if the page didn't move and no new task was started. For RECENTS, it finishes to
     * recents and detaches recents from the app window.
     */
    private fun onFoldStateChanged(isFold: Boolean?) {
        mFoldStateHasChanged = true
        LogUtils.i("", TAG, "mFoldStateChangeCallback, endTarget=$endTarget, remove STATE_START_NEW_TASK")
        when (endTarget) {
            null -> {
                if (hasGestureStart()) {
                    mRecentsAnimationController?.finish(false, null)
                }
            }
            GestureState.GestureEndTarget.NEW_TASK -> {
                if (RecentsViewAnimUtil.isRecentsAnimationRunning()) {
                    val stackRecentsView = mRecentsView
                    stackRecentsView?.let {
                        val nextPage = it.nextPage
                        val lastAppearedPage = getLastAppearedTaskIndex()
                        val hasStartedNewTask = this.hasStartedNewTask()
                        if (nextPage == lastAppearedPage && !hasStartedNewTask) {
                            mRecentsAnimationController?.finish(false, null)
                        }
                    }
                }
            }
            GestureState.GestureEndTarget.RECENTS -> {
                mRecentsAnimationController?.finish(true, null)
                mAnimationFactory?.setRecentsAttachedToAppWindow(false, false)
            }
            else -> {}
        }
        // Always drops any pending start of a new task after a fold change, so no launch runs
        // against the changed display.
        mStateCallback?.apply {
            if (hasStates(STATE_START_NEW_TASK)) {
                clearState(STATE_START_NEW_TASK)
            }
        }
    }
}
