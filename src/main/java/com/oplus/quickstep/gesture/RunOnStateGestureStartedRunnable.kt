/*
 * Runs at gesture start and decides whether a still-running app-open animation is connected into a
 * break-open animation or the handler only cleans up. run() bails out for simulated up-slides and
 * for to-home, forced-home or to-capsule states. It then asks the handler for the last running
 * open record. With no record it hides the running task or drag layer; with one it builds and
 * starts the connecting animator set. isToRecentsConnectToBreakOpen is shared with the handler and
 * is cleared on the no-record and failed-connect paths.
 */
package com.oplus.quickstep.gesture

import android.view.SurfaceControl
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.capsule.CapsuleAnimationRecord
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.ClientUtil
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil

class RunOnStateGestureStartedRunnable(
    private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val targets: RecentsAnimationTargets,
    private val taskViewSimulator: TaskViewSimulator?,
) : Runnable {
    /**
     * Builds a transaction that sets the closing app's leash alpha to 1 but does not apply it, so
     * the caller must apply it. A missing unfiltered-app list, closing target or leash, or a
     * released leash, only logs and returns an empty transaction.
     */
    fun createClosingAppTargetTransaction(): SurfaceControl.Transaction {
        val transaction = SurfaceControl.Transaction()
        targets.unfilteredApps?.let {
            swipeUpHandler.getClosingAppTarget(it)?.leash?.let { leash ->
                if (leash.isValid) {
                    transaction.setAlpha(leash, 1f)
                    LogUtils.d(swipeUpHandler.TAG, "createClosingAppTargetTransaction, set transition-leash alpha 1f")
                } else {
                    LogUtils.w(swipeUpHandler.TAG, "createClosingAppTargetTransaction, Closing app leash is invalid (already released), skip alpha setting")
                }
            } ?: run {
                LogUtils.w(swipeUpHandler.TAG, "createClosingAppTargetTransaction, Closing app leash is null, skip alpha setting")
            }
        } ?: run {
            LogUtils.w(swipeUpHandler.TAG, "createClosingAppTargetTransaction, unfiltered apps is null, skip alpha setting")
        }
        return transaction
    }

    override fun run() {
        // Requires at least one remote target handle; these params are only used in the no-record
        // branch.
        val transformParams = swipeUpHandler.mRemoteTargetHandles[0].transformParams
        // Both guards return before any record is looked up or any flag is changed.
        if ((swipeUpHandler.mGestureState as? OplusGestureState)?.isSimulateUpSlide == true) {
            LogUtils.i("", swipeUpHandler.TAG, "Ignore break open anim as this is a simulate upslide")
            return
        }
        if ((swipeUpHandler.mAppToHomeAnimRecord?.isRectFSpringAnimRunning == true) || swipeUpHandler.forceToHome
            || swipeUpHandler.toClientHomeAnimWrapper?.isRunning == true
            || swipeUpHandler.mCapsuleAnimationController.state.isToCapsuleAnim
        ) {
            LogUtils.i("", swipeUpHandler.TAG, "Ignore break open anim as to home anim has running or back revert")
            return
        }
        // isHome is false when apps is null; its negation goes to the record lookup.
        val isHome = targets.apps?.let { apps ->
            DeepProtectedAppsManager.isAppHiddenTargetCompat(swipeUpHandler.mContext, apps)
        } ?: false
        val lastRunningAnimRecord = swipeUpHandler.getLastRunningAnimRecord(false, !isHome, swipeUpHandler.mClientAnimProxy)
        if (lastRunningAnimRecord != null) {
            // A client record that cannot be blocked is ended with end(15) instead of being
            // connected, and the client animation is intercepted; the connect flag is left
            // unchanged on this path.
            if (lastRunningAnimRecord is ClientAnimationRecord && !lastRunningAnimRecord.supportAnimBlock) {
                lastRunningAnimRecord.animatorSet.end(15)
                swipeUpHandler.hideDragLayer(false, true)
                LogUtils.i("", swipeUpHandler.TAG, "Don's support animation block")
                ClientUtil.interceptBigCarAnima(swipeUpHandler.mClientAnimProxy)
                return
            }
            val connectOpenAnimatorSet = swipeUpHandler.createBreakAppOpenAnim(lastRunningAnimRecord)
            // With no icon layer holder, -1 is passed as the record id. The callback reads
            // isToRecentsConnectToBreakOpen only when hiding completes, so clearing it on the
            // failed-connect path suppresses the later steps if completion comes afterwards.
            swipeUpHandler.getIconSurfaceManager()?.hideIconSurfaceOnRecentsAnimationStart(lastRunningAnimRecord.iconLayerHolder?.iconRecordId
                ?: -1, object : OplusBaseSwipeUpHandler.HideIconSurfaceCallback {
                override fun onHideCompleted() {
                    if (swipeUpHandler.isToRecentsConnectToBreakOpen && swipeUpHandler.mRecentsView != null) {
                        swipeUpHandler.mRecentsView?.setRunningTaskHidden(true)
                        swipeUpHandler.getRecentsView()?.fromAppToRecentsAnimationGoing = true
                    }
                }
            })
            // The icon leash and floating icon are hidden on both the success path and the
            // failed-connect path.
            IntegrationRemoteAnimManager.get().clientIconSfHelper.setIconLeashAlpha(
                swipeUpHandler.mRemoteTargetHandles[0].transformParams.applier, 0f,
                swipeUpHandler.connectClientIconSf?.info?.iconSurface
            )
            (lastRunningAnimRecord.iconLayerHolder?.floatingIconView as? OplusFloatingIconView)?.setFivHide(true)
            // A null set means the open animation could not be connected.
            if (connectOpenAnimatorSet == null) {
                swipeUpHandler.fetchClientIconSfIfNeeded(targets.unfilteredApps)
                swipeUpHandler.isToRecentsConnectToBreakOpen = false
                LogUtils.d("", swipeUpHandler.TAG, "Fail to connect open anim")
            } else {
                // Listener and record registration happen before start() so the start is observed.
                connectOpenAnimatorSet.addListener(
                    BreakOpenAnimListener(
                        swipeUpHandler,
                        lastRunningAnimRecord
                    )
                )
                swipeUpHandler.mAppTransitionManager?.setRecentAnimRecord(
                    swipeUpHandler.mBreakOpenAnimRecord
                )
                // Content animation depends on the record type and runs only when mActivity is a
                // com.android.launcher.Launcher, a different class from the launcher3 Launcher
                // checked in the no-record branch.
                if (lastRunningAnimRecord is ClientAnimationRecord) {
                    val remoteTargetCompat = LauncherRemoteAnimUtil.getRemoteAppTargets(
                        swipeUpHandler.mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
                    )
                    (swipeUpHandler.mActivity as? com.android.launcher.Launcher)?.let {
                        it.contentViewAnimManager?.startClientSceneContentAnim(
                            connectOpenAnimatorSet, remoteTargetCompat, false
                        )
                    }
                }
                if (lastRunningAnimRecord is CapsuleAnimationRecord) {
                    val targetCompats =
                        LauncherRemoteAnimUtil.getRemoteAppTargets(
                            swipeUpHandler.mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
                        )
                    (swipeUpHandler.mActivity as? com.android.launcher.Launcher)?.let {
                        it.contentViewAnimManager?.startLauncherContentAnimForCapsule(
                            0f, connectOpenAnimatorSet, targetCompats, false
                        )
                    }
                }
                PanoramaUtil.getPanoramaWindowManager().setLikelyEnterState(3)
                connectOpenAnimatorSet.start()
                // The simulator may be null, in which case setting full-screen progress to 1 is
                // skipped.
                taskViewSimulator?.apply {
                    this.fullScreenProgress?.value = 1f
                }
            }
        } else {
            LogUtils.i("", swipeUpHandler.TAG, "Ignore break open anim as no opening anim")
            // The running task is hidden only when the last record was a task-view open.
            if (swipeUpHandler.isLastAnimRecordTaskViewOpen()) {
                swipeUpHandler.mRecentsView?.setRunningTaskHidden(true)
            }
            swipeUpHandler.fetchClientIconSfIfNeeded(targets.unfilteredApps)
            // True only when the target set has a valid task that is not panorama-only and the
            // launcher3 Launcher is in BACKGROUND_APP; any other activity gives false.
            val mIsAssistantAnim = !PanoramaUtil.isOnlyPanoramaTasks(transformParams.targetSet) && !PanoramaUtil.noAnnyValidTask(
                    transformParams.targetSet) && (swipeUpHandler.mActivity as? Launcher)?.isInState(LauncherState.BACKGROUND_APP) == true
            // For example, overviewToggleRecentsRunning true with toAssistantAnim false hides the
            // drag layer with backToDesktop false, because backToDesktop requires forceToRecents.
            if ((swipeUpHandler.forceToRecents ||
                        swipeUpHandler.mGestureState.overviewToggleRecentsRunning
                        || mIsAssistantAnim) && !swipeUpHandler.toAssistantAnim) {
                val recentsView = if (swipeUpHandler.mRecentsView is OplusRecentsViewImpl<*, *>)
                    swipeUpHandler.mRecentsView as OplusRecentsViewImpl<*, *> else null
                val backToDesktop = (swipeUpHandler.forceToRecents && PanoramaUtil.supportPanoramic() && recentsView != null
                        && PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreenIntoTileLayout(
                    recentsView, swipeUpHandler))
                swipeUpHandler.hideDragLayer(backToDesktop, true)
            }
            // Only the successful connect path keeps the flag's current value.
            swipeUpHandler.isToRecentsConnectToBreakOpen = false
        }
    }
}
