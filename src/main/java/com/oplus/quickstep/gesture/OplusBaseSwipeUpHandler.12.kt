package com.oplus.quickstep.gesture

import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.android.common.debug.DebugLog2
import com.android.common.debug.DebugLogHelper
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherJankManager
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.TopTaskTracker
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.app.OplusHansFreezeManager
import com.oplus.basecommon.log.LogUtils
import com.android.common.util.ColorUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.anim.QuickSearchBoxAnim
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.GestureBooster
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import java.lang.ref.WeakReference

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {

    @JvmField
    val TAG: String = "OplusBaseSwipeUpHandler#${this.hashCode()}"

    private var closingTarget: RemoteAnimationTargetCompat? = null

    private var isUpdatingThumbnail = false

    private var mSetResumeStateRunnable: Runnable? = null

    private var thumbnailUpdateCompleteListener: Runnable? = null

    private var windowAnimationEnded = false

    private fun enterFastFreezer() {
        runCatching {
            // Asks for a fast freeze with a 1500 ms duration. A failure is only logged, so gesture
            // start is never interrupted.
            OplusHansFreezeManager.getInstance().enterFastFreezer(mContext, null, 1500L, "OLauncher-onGestureStarted")
        }.onFailure {
            DebugLog2.logError("enterFastFreezer error: ", TAG, it)
        }
    }

    private fun sendRecentsBroadcastIfOshare() {
        val topTask = TopTaskTracker.INSTANCE.get(mContext).getCachedTopTask(false).topTask
        val lastTopActivity = topTask?.topActivity

        val componentName = ComponentName("com.coloros.oshare", "com.oplus.oshare.ui.ShareActivity")

        LogUtils.d("", TAG, "lastTopActivity:$lastTopActivity ,componentName :$componentName")

        // The broadcast is sent only when the cached top activity is exactly the share activity.
        if (componentName == lastTopActivity) {
            val intent = Intent("com.android.launcher.action.ACTION_ENTER_RECENTS_APP").apply {
                `package` = "com.coloros.oshare"
                putExtra("recents_key", 1)
            }
            LogUtils.d("", TAG, "lastTopActivity sendRecentsAppBroadcast: send ACTION_ENTER_RECENTS_APP")
            mContext.sendBroadcast(intent)
        }
    }

    private fun handleRecentsAnimationStart(runOnStateGestureStarted: Runnable, targets: RecentsAnimationTargets) {
        runOnStateGestureStarted.run()

        DebugLogHelper.log("quansoumh: mClosingPkg=", mClosingPkg, "", TAG)

        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setClosingPkg(mClosingPkg)

        val secondTaskView = getRecentsView()?.getTaskViewAt(1)
        val secondTaskPkg = secondTaskView?.task?.packageName
        val secondTaskComp = secondTaskView?.task?.topActivity

        // Reload when the closing app or the previous one is a quick search box and the next task is one too
        mNeedForceReload = !(!mNeedForceReload && mLastClosingPkg == mClosingPkg) &&
                (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent) ||
                        OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mLastClosingPkg, mLastClosingTopActivityComponent)) &&
                OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(secondTaskPkg, secondTaskComp)

        // The last closing package and component are recorded only after the reload decision
        // above, because that decision compares the new values against the previous gesture's
        // values.
        mLastClosingPkg = mClosingPkg
        mLastClosingTopActivityComponent = mClosingTopActivityComponent

        if (mNeedForceReload) mRecentsView?.forceReload()

        if ((OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent) ||
                OplusSpecialListHelper.getInstance().isSupportTranslucentPkg(mClosingPkg, mClosingTopActivityComponent) ||
                OplusSpecialListHelper.getInstance().isBrowserSearchPkg(mClosingPkg, mClosingTopActivityComponent)) &&
            mRecentsView != null) {
            QuickSearchBoxAnim().startHideAssistantScreen(targets, mRecentsView!!, mClosingPkg)

            if (mIsLikelyToStartNewTask) {
                createQuickSearchBoxBlurAnimIfNeeded()
                mQuickSearchBoxBlurAnim?.animateToFinalPosition(1.0f)

                // A quick search box leash goes to the bottom layer and the other special packages
                // go to the top layer. Nothing is scheduled when there is no closing leash.
                if (closingTarget?.leash != null) {
                    val applier = SurfaceTransactionApplier(this.mRecentsView)
                    val transaction = SurfaceTransaction()
                    if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent)) {
                        transaction.forSurface(closingTarget?.leash).setLayer(Int.MIN_VALUE)
                    } else {
                        transaction.forSurface(closingTarget?.leash).setLayer(Int.MAX_VALUE)
                    }
                    applier.scheduleApply(transaction)
                }
            }
        }
    }

    fun onSelectProgressChange(fraction: Float, startScale: Float, endScale: Float, updateWindowPosition: Boolean) {
    }

    private fun addSchedAssistEndCallback() {
        addPageTranstionEndCallback(Runnable {
            LauncherBooster.getCpu().exitSetSchedAssistScene()
        })
    }

    private fun maybeUpdateRecentsAttachedStateOnEnd() {
        maybeUpdateRecentsAttachedState(false)
    }

    private fun setPipAnimationTypeToAlpha() {
        SystemUiProxy.INSTANCE.get(this.mContext).setPipAnimationTypeToAlpha()
    }

    private fun notifySwipeToRecentFinished() {
        SystemUiProxy.INSTANCE.get(this.mContext).notifySwipeToRecentFinished()
    }

    private fun runSetResumeState() {
        mSetResumeStateRunnable?.run()
    }

    /**
     * Runs the pending listener at most once and then clears it, so a later completion cannot
     * replay it.
     */
    private fun handleThumbnailUpdateComplete(taskId: Long) {
        LogUtils.i(TAG, "onThumbnailUpdateComplete($taskId) execute listener")
        isUpdatingThumbnail = false
        thumbnailUpdateCompleteListener?.run()
        thumbnailUpdateCompleteListener = null
    }

    private fun handleThumbnailUpdateStart() {
        LogUtils.i(TAG, "onThumbnailUpdateStart")

        if (isRecentEndTarget()) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setSwipeUpHandler(WeakReference(this))
        }

        // The flag is set after the handler is registered with the recents view. Registration
        // happens only when the gesture ends in recents.
        isUpdatingThumbnail = true
    }

    private fun setStateCurrentTaskFinished() {
        mStateCallback.setStateOnUiThread(STATE_CURRENT_TASK_FINISHED)
    }

    fun onViewScroll(rv: OplusRecentsViewImpl<*, *>, fraction: Float, start: Int, end: Int) {
        // Current-scroll updates are blocked while the translation is set directly and are always
        // re-enabled afterwards.
        rv.disallowUpdateCurrentScroll(true)
        // Interpolates linearly between start and end. For example, start 0, end 200 and fraction
        // 0.25 give 50.
        val scrollValue = start + (end - start) * fraction
        orientationHandler.setPrimary(rv, PagedOrientationHandler.STACK_CONTAINER_TRANS_TO, scrollValue)
        rv.disallowUpdateCurrentScroll(false)
    }

    private fun handleWindowAnimationEnd() {
        if (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK) {
            LogUtils.i("", TAG, "bottom swipe to switch apps")

            val info = mGestureState.homeIntent.component

            val processName = "com.android.launcher"
            val isFromDesktop = TextUtils.equals(info?.packageName, processName)

            if (isFromDesktop) {
                // The launcher can be gone by the time the window animation ends. In that case the
                // system UI state is left unchanged.
                if (recentsView == null || recentsView?.context !is com.android.launcher.Launcher) {
                    LogUtils.i("", TAG, "launcher has destroyed")
                } else {
                    val launcher = com.android.launcher.Launcher.getLauncher(recentsView?.context)
                    // uiMode is masked to its night bits so the other mode flags do not affect the
                    // comparison.
                    val isNightMode = (launcher.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    val finalColor = launcher.getColor(R.color.launcher_navigation_background_color)
                    // Light system bar icons are requested only when the navigation background
                    // color is light and night mode is off.
                    launcher.systemUiController.updateUiState(0, !(ColorUtils.isColorDark(finalColor) || isNightMode))
                }
            }
        }

        // On tablets with the light OS feature, a swipe home from a camera package also notifies
        // the CPU booster.
        if (mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            val lastPkg = mGestureState?.runningTask?.topTask?.topActivity?.packageName
            if (OplusCameraLaunchUtil.isCameraPackage(lastPkg) && AppFeatureUtils.isLightOSTablet()) {
                LauncherBooster.getCpu().notifyWhenSwipeToHome(lastPkg, false)
            }
        }

        if (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK && SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView) {
            val launcher = mActivity as? com.android.launcher.Launcher
            launcher?.integrationUIManager?.closeAnimResetContainerAlpha()
        }

        mRecentsView?.alpha = 1.0f
        mActivity?.stateManager?.clearSkipDrawWorkspaceFlags()

        if (mRecentsView is OplusRecentsViewImpl<*, *> && mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS && !LauncherAnimConfig.isLevelBOrBPlus()) {
            (mRecentsView as? OplusRecentsViewImpl<*, *>)?.setControlViewVisibleWithAnimation(2)
        }

        AppSwipeToRecentContinuationHelper.pendingExecuteAfterContinuation {
            resetTriggerPanelOnEnd()
        }

        // The status bar is shown again unless the gesture went to recents or an
        // app-to-home-to-recents animation is still running.
        if (mGestureState.endTarget != GestureState.GestureEndTarget.RECENTS && !RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning) {
            SystemBarHelper.notifyStatusBarHidden(false)
        }

        (mRecentsView as? OplusRecentsViewImpl<*, *>)?.booster?.setIsGestureRunning(false)

        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            // Boosts surface composition for 600 ms when the gesture ends in recents.
            GestureBooster.openSf(600, true)
        }

        // windowAnimationEnded makes the assistant-screen finish notification fire at most once
        // per handler, even if this end path runs again.
        if (RemoteAnimationUtil.isBackToAssistantSupported() && !windowAnimationEnded) {
            windowAnimationEnded = true
            notifyAssistantScreenRecentsAnimationFinished()
        }

        if (mGestureState.endTarget == GestureState.GestureEndTarget.RECENTS) {
            LauncherJankManager.gfxEnd(LauncherJankManager.JankScene.ENTER_RECENTS_FROM_APP)
        }

        val configurationRunnable = WindowAnimationEndRunnable(this)
        val isPageInTransitionValue = (mActivity as? Launcher)?.workspace?.isPageInTransition ?: false

        // When the workspace is mid page transition, the end work waits for that transition to
        // finish. Otherwise it waits for the swipe-to-recents continuation.
        if (isPageInTransitionValue) {
            (mActivity as Launcher).workspace.addPageTransitionEndCallback("OpluseBaseSwipeUpHandler#onWindowAnimationEnd2") {
                configurationRunnable.run()
            }
        } else {
            AppSwipeToRecentContinuationHelper.pendingExecuteAfterContinuation {
                configurationRunnable.run()
            }
        }

        // This flag is cleared, and the spring scroll controller detached, only after all the end
        // callbacks above have been queued.
        DisplayUtils.isRemoteAnimationRunning = false

        mTaskWindowSpringScrollController?.detach(this, false)
        mRecentsView?.setWindowAnimationRunning(false)
    }

    private fun resetTriggerPanelOnEnd() {
        resetTriggerPanel()
    }

    companion object {
        /**
         * These fields live in the companion object, so they are shared across handler instances
         * and carry one gesture's closing app into the next gesture.
         */
        private var mLastClosingPkg: String? = null
        private var mLastClosingTopActivityComponent: ComponentName? = null

        private var mNeedForceReload = false
        private var mQuickSearchBoxBlurAnim: HandFollowSpringAnimProxy? = null
    }
}
