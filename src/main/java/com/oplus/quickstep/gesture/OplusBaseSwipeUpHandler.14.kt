package com.oplus.quickstep.gesture

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.text.TextUtils
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.R
import com.android.launcher3.ViewHelper
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.GestureState.GestureEndTarget
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.TopTaskTracker.CachedTaskInfo
import com.android.quickstep.util.animation.SpringAnimConstants.ReasonEndTransition
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusSimulateEventUtil

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>(context: Context, recentsAnimationDeviceState: RecentsAnimationDeviceState, gestureState: GestureState, taskAnimationManager: TaskAnimationManager, runningTaskInfo: CachedTaskInfo, continuingLastGesture: Boolean, intent: Intent, runningTaskId: Int) : AbsSwipeUpHandler<T, Q, S>(context, recentsAnimationDeviceState, gestureState, taskAnimationManager, runningTaskInfo, continuingLastGesture, intent, runningTaskId), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    protected val TAG: String = OplusBaseSwipeUpHandler::class.java.simpleName + "#" + hashCode()
    private var isScreenshotCapturedCompleted = false
    private var simulateSlide = false
    protected var forceToHome = false
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    var isInPreviewState = false

    private fun revertCurrentAnimationIfNeed(
        disableReverse: Boolean = false
    ) {
        // With a real simulated up from the back key, a synthetic swipe is injected and none of
        // the state rebuilding below runs.
        if (OplusSimulateEventUtil.realSimulateUpSupportedFromBackKey()) {
            LogUtils.i(TAG, "revertCurrentAnimationIfNeed by real Simulate")
            OplusBaseTouchInteractionService.getInstance()?.simulateUserSwipeGesture(9216)
        } else if (mGestureState is OplusGestureState) {
            LogUtils.i(TAG, "revertCurrentAnimationIfNeed")
            (mGestureState as OplusGestureState).setContinueLastTaskRecents(
                (mGestureState as OplusGestureState).getEndTarget() == GestureEndTarget.LAST_TASK || (mGestureState as OplusGestureState).lastTaskTargetChangeToHome
            )
            val service = OplusBaseTouchInteractionService.getInstance()
            service?.createGestureState(
                service.mOverviewComponentObserver, true
            )
            // The running animation must end before the new gesture starts so that the consumer
            // switch does not leave two animations driving the window.
            endRunningAnimForConsumerSwitch(true)
            OplusAnimManager.getAnimController()
                .setOnceGestureProcessing(mGestureState as OplusGestureState)
            mRunningWindowAnim = null
            // forceToHome and simulateSlide mark the following synthetic gesture end as simulated
            // and home-bound.
            forceToHome = true
            simulateSlide = true
            mTaskAnimationManager.notifyRecentsAnimationState(this)
            onGestureStarted(false, false)
            (mGestureState as OplusGestureState).rawActivityInterface.setRecentProxy(object :
                QuickstepTransitionManager.RecentTransitionProxy {
                override fun isBreenoOrSharePage(userId: Int, ignoreUser: Boolean): Boolean {
                    val ci = ((mGestureState as OplusGestureState).runningTask
                        ?: return false)
                    val topTask = ci.topTask ?: return false
                    return (topTask.baseActivity ?: return false).flattenToShortString().let { name ->
                        if (ignoreUser)
                            // With ignoreUser the match is by component name alone; otherwise the
                            // user must also match the closing app, and a closing user id of -1
                            // matches any user.
                            TextUtils.equals(GALLERY_COMPONENT_NAME, name) || TextUtils.equals(CDS_COMPONENT_NAME, name)
                        else
                            (TextUtils.equals(
                                GALLERY_COMPONENT_NAME, name
                            ) || TextUtils.equals(CDS_COMPONENT_NAME, name)
                                    ) && (userId == mClosingAppUserId || mClosingAppUserId == -1)
                    }
                }

                override fun isSameApp(
                    pkgName: String, userId: Int, ignoreUser: Boolean
                ): Boolean {
                    return if (ignoreUser) {
                        TextUtils.equals(pkgName, mClosingPkg)
                    } else {
                        TextUtils.equals(
                            pkgName, mClosingPkg
                        ) && (userId == mClosingAppUserId || mClosingAppUserId == -1)
                    }
                }

                override fun isParallelOpenDisabled(): Boolean {
                    return mGestureState.isFlexibleAnimateToGone || isAnimatingToZoomWindow() || toCapsuleAnim
                }

                override fun finishRecent(
                    reason: ReasonEndTransition, keepContentAnim: Boolean
                ) {
                    if (mDeviceState.isFullyGesturalNavMode || OplusSimulateEventUtil.realSimulateUpSupportedFromHomeKey()) {
                        // Only starting a new app, an overview-consumer touch or a scroll to the
                        // assistant screen finishes the recents animation; every other reason, and
                        // every case outside full gesture navigation without a real simulated home
                        // key, ends the running windows instead, passing keepContentAnim through.
                        if (reason == ReasonEndTransition.START_NEW_APP || reason == ReasonEndTransition.HANDLE_OVERVIEW_CONSUMER_TOUCH || reason == ReasonEndTransition.SCROLL_TO_ASSISTANT_SCREEN) {
                            mFinishRecentsController.accept(reason)
                        } else {
                            mEndRunningWindows.accept(keepContentAnim)
                        }
                    } else {
                        mEndRunningWindows.accept(keepContentAnim)
                    }
                }
            })
            // A negative fling threshold speed simulates a fast upward fling with empty velocity
            // and position points, so the end target is chosen as for a real swipe up.
            onGestureEnded(
                -mContext.resources.getDimension(R.dimen.quickstep_fling_threshold_speed),
                PointF(),
                PointF(),
                true,
                true,
                false,
                disableReverse
            )
            // Input consumption is re-enabled so touches reach the handler while the simulated
            // gesture finishes.
            mInputConsumerProxy.enable(true)
            if (mRecentsAnimationController != null) {
                mRecentsAnimationController.enableInputConsumer()
            }
            if (mActivity != null) {
                // The back arrow is force-hidden so it does not appear during the simulated
                // return.
                mActivity.rootView?.setForceHideBackArrow(true)
            }
        }
    }

    /**
     * Runs [action] once the screenshot is captured, taking the screenshot first if needed.
     */
    private fun runAfterScreenshotCaptured(
        scaleDown: Boolean = false,
        action: () -> Unit
    ) {
        // The action waits for STATE_SCREENSHOT_CAPTURED only when that state is not yet set and
        // either no interrupt screenshot has completed or a scaled-down capture is requested;
        // otherwise it runs at once, on the caller's thread.
        if (!getStateCallback().hasStates(STATE_SCREENSHOT_CAPTURED) && (!isScreenshotCapturedCompleted() || scaleDown)) {
            screenshotForInterrupt(scaleDown)
            // runOnceAtState fires the action a single time when the state is reached, so a
            // repeated call before capture registers a second, separate action.
            getStateCallback().runOnceAtState(STATE_SCREENSHOT_CAPTURED) { action() }
        } else {
            action()
        }
    }

    // 当前运行任务的顶层Activity是否在半透明Activity列表中
    private fun runningTaskIsTranslucent(): Boolean {
        val className = mGestureState.runningTask?.topTask?.topActivity?.className
        // False when there is no top activity or no transition manager.
        return className != null && mAppTransitionManager?.isTranslucentActivityFromClassList(className) == true
    }

    /**
     * 进入最近任务之前截取当前运行任务(分屏时还有另一个任务)的缩略图,并更新到最近任务视图.
     */
    private fun screenshotBeforeToRecent(isQuickSearchBoxPkg: Boolean) {
        // Nothing is captured without animation targets or a controller, or when a snapshot
        // already exists.
        if (!hasTargets()) {
            return
        }
        if (mRecentsAnimationController == null) {
            return
        }
        if (mTaskSnapshot == null) {
            // With interrupt spring animation enabled, capture goes through screenshotForInterrupt
            // instead.
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                LogUtils.i(TAG, "enableTaskViewInterruptSpringAnim")
                return
            }
            if (CommonSettingsValueProxy.isStackLayout()) {
                //当已经划到目的地页面或者相差一页的时候,直接返回.
                if (mRecentsView != null) {
                    // A runningTaskIndex of -1 means the running task has no view, and the
                    // stack-layout early exit is skipped.
                    if (mRecentsView.runningTaskIndex != -1) {
                        val runningIndex = mRecentsView.runningTaskIndex.coerceAtLeast(0)
                        // In stack layout no screenshot is taken when the running task is the
                        // first page or the next page is exactly one past it, e.g. runningIndex 2
                        // and nextPage 3.
                        if (runningIndex == 0 || mRecentsView.nextPage - runningIndex == 1) {
                            LogUtils.i(
                                TAG,
                                "screenshotBeforeToRecent(), nextPage=${mRecentsView?.nextPage}, runningTaskIndex=${mRecentsView?.runningTaskIndex}"
                            )
                            return
                        }
                    }
                }
            }

            //如果当前应用是隐藏应用,直接返回.
            if (OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "screenshotBeforeToRecent(), isHiddenPkg, return. pkg=$mClosingPkg, userId=$mClosingAppUserId"
                    )
                }
                return
            }
            //获取对应的任务ID
            val taskId = mGestureState.runningTaskId
            //分屏时取另一个任务的ID
            var secondTaskId = -1
            val taskView: TaskView? = mRecentsView?.getTaskViewByTaskId(taskId)
            (taskView as? OplusGroupedTaskView)?.getOtherTask(taskId)?.key?.id?.let {
                secondTaskId = it
            }
            // The preview flag is read now, before the background capture, so the main-thread
            // update uses the value from when the screenshot was requested.
            val preStartNewTask = isInPreviewState
            LauncherBooster.getCpu().requestCpuResources(2018)
            LogUtils.i("",
                TAG, """
            screenshotBeforeToRecent(), $taskId, ${secondTaskId}, preIsInPreviewState=$preStartNewTask, nextPage=${mRecentsView?.nextPage}, runningIndex=${mRecentsView?.runningTaskIndex}
            """.trimIndent()
            )
            OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute {
                // The controller may be cleared between posting and running, so it is checked
                // again on the worker thread.
                if (mRecentsAnimationController == null) {
                    return@execute
                }
                LogUtils.i("", TAG, "screenshotBeforeToRecent(), start")
                val taskSnapshot: ThumbnailData? =
                    mRecentsAnimationController?.screenshotTask(taskId)
                var desTaskSnapshot: ThumbnailData? = null
                if (secondTaskId != -1) {
                    desTaskSnapshot = mRecentsAnimationController?.screenshotTask(secondTaskId)
                }
                val tempSnapshot = taskSnapshot
                // When there is no second task, the second snapshot falls back to the first, so
                // both updateThumbnail calls below always get a snapshot of the same capture.
                val tempDesSnapshot = desTaskSnapshot ?: taskSnapshot
                Executors.MAIN_EXECUTOR.execute {
                    LogUtils.i(
                        "",
                        TAG,
                        "screenshotBeforeToRecent(), update, mRecentsView null ? ${mRecentsView == null}, endTarget=${mGestureState.getEndTarget()}"
                    )
                    ThumbnailData.updateThumbnail(mTaskSnapshot, tempSnapshot)
                    mTaskSnapshot = tempSnapshot
                    mRecentsView?.let {
                        if (CommonSettingsValueProxy.isStackLayout()) {
                            (it.mOrientationHandler == PagedOrientationHandler.PORTRAIT).let { isPortrait ->
                                it.setSwitchToTaskView(preStartNewTask)
                                it.setSwitchToRecents(true)
                                // The switch offset is taken along the paging axis: mTransX in
                                // portrait, mTransY otherwise.
                                it.setTransAtSwitchToTaskView(if (isPortrait) it.mTransX else it.mTransY)
                            }
                        }
                        it.setRunningTaskHidden(false)
                        if (!isQuickSearchBoxPkg) {
                            // The live surface is left visible for the quick search box package.
                            hideCurrentSurface()
                        }
                        it.updateThumbnail(taskId, tempSnapshot, true)
                        // secondTaskId stays -1 outside a grouped task view; that id is still
                        // passed here together with the fallback snapshot.
                        it.updateThumbnail(secondTaskId, tempDesSnapshot, true)
                    }
                }
                // The CPU request made before posting is released here on the worker thread, right
                // after the main-thread update is queued, not after it runs. If the controller was
                // already null, the early return skips this release.
                LauncherBooster.getCpu().releaseCpuResources(2018)
            }
        }
    }

    private fun screenshotBeforeToRecentForInterrupt() {
        if (hasTargets() && mRecentsAnimationController != null && mTaskSnapshot == null) {
            if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                // The interrupt screenshot marks the captured state only when the light interrupt
                // card first-launch feature is on.
                screenshotForInterrupt(AppFeatureUtils.enableLightInterruptCardFirstLaunch())
            } else {
                LogUtils.i(TAG, "screenshotBeforeToRecentForInterrupt skip, not in interrupt process")
            }
        }
    }

    // 截取分屏两个任务的缩略图,并在主线程更新
    private fun screenshotGroupTask(
        taskId: Int, desTaskId: Int
    ) {
        // Both captures run on the caller's thread before the main-thread update is posted.
        val taskSnapshot = mRecentsAnimationController?.screenshotTask(taskId)
        val desTaskSnapshot = mRecentsAnimationController?.screenshotTask(desTaskId)
        Executors.MAIN_EXECUTOR.execute {
            ThumbnailData.updateThumbnail(mTaskSnapshot, taskSnapshot)
            mTaskSnapshot = taskSnapshot
            val update = updateThumbnail(taskId, true)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "screenshotGroupTask(), update=$update, taskIds=[$taskId, $desTaskId], taskSnapshot null ? ${taskSnapshot == null}"
                )
            }
            // The second task's thumbnail is applied only when the gesture ends at home, a new
            // task or recents, and only if it was captured.
            if ((mGestureState.endTarget == GestureEndTarget.HOME || mGestureState.endTarget == GestureEndTarget.NEW_TASK || mGestureState.endTarget == GestureEndTarget.RECENTS) && desTaskSnapshot != null) {
                mRecentsView?.updateThumbnail(desTaskId, desTaskSnapshot, true)
            }
            // When updateThumbnail reports no update, the captured state is set here so anything
            // waiting on STATE_SCREENSHOT_CAPTURED is not left pending.
            if (!update) {
                setScreenshotCapturedState()
            }
            onThumbnailUpdateComplete("screenshotGroupTask updateThumbnail")
        }
    }

    /**
     * With markScreenshotCaptured false, only isScreenshotCapturedCompleted is set and
     * mTaskSnapshot keeps its old value, so waiters on STATE_SCREENSHOT_CAPTURED are not released.
     * Neither flag changes if mRecentsView is null when the update runs.
     */
    fun screenshotForInterrupt(markScreenshotCaptured: Boolean = false) {
        val taskId = mGestureState.runningTaskId
        val switchToTaskView = isInPreviewState
        LauncherBooster.getCpu().requestCpuResources(2018)
        OplusExecutors.URGENT_TRANSACTION_EXECUTOR.execute {
            if (mRecentsAnimationController == null) {
                return@execute
            }
            LogUtils.i(TAG, "screenshotForInterrupt(), start")
            val taskSnapshot = mRecentsAnimationController?.screenshotTask(taskId)
            Executors.MAIN_EXECUTOR.execute {
                LogUtils.i(
                    TAG,
                    "screenshotForInterrupt(), update, mRecentsView null ? ${mRecentsView == null}, endTarget=${mGestureState.getEndTarget()}"
                )
                ThumbnailData.updateThumbnail(mTaskSnapshot, taskSnapshot)
                if (markScreenshotCaptured) {
                    mTaskSnapshot = taskSnapshot
                }
                mRecentsView?.let {
                    it.setSwitchToTaskView(switchToTaskView)
                    it.updateThumbnail(taskId, taskSnapshot, true)
                    if (markScreenshotCaptured) {
                        setScreenshotCapturedState()
                    } else {
                        isScreenshotCapturedCompleted = true
                    }
                }
                mActivityInterface?.appTransitionManager?.lastToRecentsAnimRecord?.launchTaskViews?.allViews?.forEach {
                    // Resets property 5 to 1.0f on every task view in the last to-recents
                    // animation record once the interrupt screenshot is applied.
                    ViewHelper.setTaskViewProperty(it, 5, 1.0f)
                }
            }
            LauncherBooster.getCpu().releaseCpuResources(2018)
        }
    }

    companion object {
        private lateinit var GALLERY_COMPONENT_NAME: String
        private lateinit var CDS_COMPONENT_NAME: String
    }
}
