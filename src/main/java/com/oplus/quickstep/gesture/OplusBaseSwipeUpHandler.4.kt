package com.oplus.quickstep.gesture

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Debug
import android.os.Looper
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PausedAppCacheUtil
import com.android.launcher3.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.SingleOnDrawListener
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.systemui.shared.system.RemoteAnimationUtil

abstract class OplusBaseSwipeUpHandler<
        T : StatefulActivity<S>,
        Q : RecentsView<out StatefulActivity<out BaseState<*>?>?, out BaseState<*>?>?,
        S : BaseState<S>?
        > : AbsSwipeUpHandler<T, Q, S>,
    OplusRecentsViewImpl.OnApplyLoadPlanListener {

    internal var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var hasTaskViewOpeningAnim = false
    private var depthBlurAnim: ValueAnimator? = null
    private var dragLayerOnDrawListener: SingleOnDrawListener? = null
    private var mMergeBackAnimationToRecentsTaskId = 0
    internal var mAppToHomeWindowMapping: Matrix? = null
    internal var mBreakOpenAnimRecord: AnimationRecord? = null
    private var isScreenshotCapturedCompleted = false
    internal val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    private var scrimFadeAnim: Animator? = null

    private var isLastTaskViewOpenHideTarget = false

    /**
     * 取消正在进行的最近任务反向打开动画、卡片打开动画以及应用打开动画
     */
    private fun cancelBreakOpenAnimIfNeeded() {
        // The recents reverse-open spring is cancelled only when it is both marked reverse-to-open
        // and still running.
        val currentReverseOpenAnimator =
            mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim
        if (currentReverseOpenAnimator != null && currentReverseOpenAnimator.isReverseToOpen) {
            val recentReverseAnim = mAppTransitionManager?.recentAnimRecord?.animatorSet
            if (recentReverseAnim?.rectFSpringAnim?.isRunning == true) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "cancelRecentReverseOpenAnimIfNeeded, Callers: " + Debug.getCallers(10)
                    )
                }
                mAppTransitionManager?.recentAnimRecord?.animatorSet?.cancel(15)
            }
        }
        val preBreakOpenAnimRecord = mBreakOpenAnimRecord
        if (preBreakOpenAnimRecord?.animatorSet?.isRunning == true) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "cancelBreakOpenAnimIfNeeded, Callers: " + Debug.getCallers(10)
                )
            }
            mBreakOpenAnimRecord?.animatorSet?.cancel(15)
        }

        // Only the non-spring parts of the app open animation are cancelled, so the running spring
        // keeps its current position and velocity.
        val mAnimationRecord = mAppTransitionManager?.appOpenAnimRecord
        if (mAnimationRecord != null && mAnimationRecord.isRectFSpringAnimRunning) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "cancelAppOpenAnimIfNeeded, Callers: " + Debug.getCallers(10)
                )
            }
            mAppTransitionManager?.appOpenAnimRecord?.animatorSet?.cancelAllAnimExceptSpringAnim()
        }
        // An integration open animation is cancelled only when a client animation proxy exists.
        if (mClientAnimProxy != null) {
            val runningAnimRecord =
                IntegrationRemoteAnimManager.INSTANCE.get().runningOpenAnimRecord
            if (runningAnimRecord != null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "cancelAppOpenAnimIfNeeded Integration, Callers: " + Debug.getCallers(10)
                    )
                }
                runningAnimRecord.animatorSet?.cancelAllAnimExceptSpringAnim()
            }
        }
        // The app-to-home mapping belongs to the cancelled animation, so it is dropped to keep the
        // next animation from reusing it.
        mAppToHomeWindowMapping = null
    }

    private fun cancelDepthBlurAnim(caller: String) {
        LogUtils.i(
            TAG,
            "$caller cancel depthBlurAnim-${debugFormat(this)}" +
                "-${depthBlurAnim?.isRunning}-${dragLayerOnDrawListener?.isDestroyed}"
        )
        // Cancelling first lets listeners finish before the field is cleared; the draw listener is
        // destroyed only once.
        depthBlurAnim?.takeIf { it.isRunning }?.cancel()
        depthBlurAnim = null
        dragLayerOnDrawListener?.takeUnless { it.isDestroyed }?.destroyListen()
        dragLayerOnDrawListener = null
    }


    internal fun cancelScrimFadeAnimIfNeed() {
        scrimFadeAnim?.takeIf { it.isRunning }?.also {
            LogUtils.i("", TAG, "cancelScrimFadeAnimIfNeed")
            it.cancel()
        }
    }

    /**
     * mActivity 为空时无法执行回桌面动画，延迟恢复桌面状态并返回 false
     */
    private fun checkAnimToHomePremise(): Boolean {
        if (mActivity == null) {
            // The desktop state is restored after 100 ms rather than at once; the handler itself
            // is passed so the posted reset can reach its context and TAG.
            Executors.MAIN_EXECUTOR.postDelayed({ checkAnimToHomePremiseFailed(this) }, 100L)
            return false
        }
        return true
    }

    /**
     * 堆叠布局下卡片打开动画进行中时，根据缩略图是否与窗口对齐，切换运行中任务与动画目标的显示
     */
    internal fun RectTransformHelper.TransformParams.checkIntersectionForStackBreakOpen(
        isStackLayout: Boolean,
        recentsView: RecentsView<*, *>?,
        runningTaskView: TaskView?,
        curDisplayWindowRectF: RectF,
        isMaxTranslationZ: Boolean
    ) {
        // Only acts while a task view open animation is in flight in the stacked layout; otherwise
        // the target and thumbnail visibility is left alone.
        if (!hasTaskViewOpeningAnim || !isStackLayout) {
            return
        }
        if (alpha != 1.0f) {
            LogUtils.i(TAG, "checkIntersectionForStackBreakOpen: alpha is $alpha")
        }
        if (recentsView !is OplusRecentsViewImpl<*, *>) {
            return
        }
        val interruptSpringCtrl = recentsView.getInterruptSpringCtrl()
        if (interruptSpringCtrl?.isTileOrStackTransitionAnimRunning != true) {
            return
        }
        if (runningTaskView !is OplusTaskViewImpl) {
            return
        }
        // Visibility of views is switched below, so anything not on the main thread returns
        // without touching them.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }
        if (recentsView.mScroller?.isInFling == true) {
            return
        }
        // Once the interaction record reports any of the flags in mask 98, the thumbnail is marked
        // out of alignment and no target swap is attempted for this frame.
        if (mToRecentsAnimRecord?.hasAnyDetectedInteractionFlag(98) == true) {
            runningTaskView.setThumbnailViewInAlignment(false)
            return
        }
        val alignThumbnailViewOnFrame = alignThumbnailViewOnFrame(
            runningTaskView.recentsView, runningTaskView, isMaxTranslationZ, curDisplayWindowRectF
        )
        if (alignThumbnailViewOnFrame) {
            // When the previous open hid the target, aligned frames show the running task tile
            // again and hide the animated target by setting its alpha to 0.
            if (isLastTaskViewOpenHideTarget) {
                if (recentsView.runningTaskTileHidden) {
                    recentsView.switchTargetsVisibilityForToRecents(false)
                }
                this.alpha = 0.0f
            } else {
                val showRunningTaskActReverse =
                    recentsView.showRunningTaskActWithSequenceGuarded
                // Hiding the target before a screenshot exists would leave nothing to show, so a
                // screenshot is requested and the swap is rechecked once STATE_SCREENSHOT_CAPTURED
                // is reached.
                if (!getStateCallback().hasStates(STATE_SCREENSHOT_CAPTURED)
                    && !isScreenshotCapturedCompleted()
                ) {
                    screenshotForInterrupt(false)
                    // 等待截图完成后再判断
                    getStateCallback().runOnceAtState(STATE_SCREENSHOT_CAPTURED) {
                        // Alignment is read again inside the callback because the thumbnail may
                        // have moved while the screenshot was being taken.
                        if (runningTaskView.isThumbnailViewInAlignment) {
                            if (recentsView.runningTaskTileHidden) {
                                showRunningTaskActReverse.run()
                            }
                            this.alpha = 0.0f //不展示
                        }
                    }
                } else if (runningTaskView.isThumbnailViewInAlignment) {
                    if (recentsView.runningTaskTileHidden) {
                        showRunningTaskActReverse.run()
                    }
                    this.alpha = 0.0f //不展示
                }
            }
            // Records alignment so later frames and the screenshot callback see the current
            // result.
            runningTaskView.setThumbnailViewInAlignment(true)
        } else if (!recentsView.runningTaskTileHidden || runningTaskView.alpha != 0.0f) {
            // The interrupt helper can require the card to stay visible first, in which case
            // nothing is switched this frame.
            if (SlideUpInterruptManager.getInterruptHelper()
                    .shouldBlockShowTargetsForCardFirst(recentsView)
            ) {
                return
            }
            recentsView.setRunningTaskHidden(true)
            recentsView.switchTargetsVisibilityForToRecents(true)
            runningTaskView.setThumbnailViewInAlignment(false)
        }
    }

    /**
     * 遍历动画目标：跳过 mMergeBackAnimationToRecentsTaskId 对应的任务，其余任务立即暂停，
     * 最后重置 mMergeBackAnimationToRecentsTaskId
     */
    private fun checkPauseAppList() {
        mRecentsAnimationTargets?.let { recentsAnim ->
            if (null == recentsAnim.apps) {
                return@let
            }
            recentsAnim.apps.forEach { targetCompat ->
                val taskInfo = targetCompat?.taskInfo
                // The merged-back task is skipped once and the id is cleared at once, so a second
                // target with the same id would be paused.
                if (taskInfo != null && taskInfo.taskId == mMergeBackAnimationToRecentsTaskId) {
                    mMergeBackAnimationToRecentsTaskId = -1
                } else {
                    PausedAppCacheUtil.needPauseImmediately(
                        targetCompat?.taskInfo?.baseIntent,
                        targetCompat?.taskInfo?.taskId
                    )
                }
            }
        }
        // Reset even when there are no targets, so a stale id never exempts a task in a later
        // pass.
        mMergeBackAnimationToRecentsTaskId = -1
    }

    /**
     * 自适应动画下，关闭的应用支持胶囊时通知显示状态栏
     */
    private fun checkSupportCapsuleShowStatusBar() {
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            val apps =
                mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
            var info = TaskViewCommonUtils.findClosingAppInfo(apps)
            // With no closing app found, the running task id is used with no package and user -1.
            if (info == null) {
                info = TaskViewCommonUtils.ClosingAppInfo(null, -1, mGestureState.getRunningTaskId())
            }
            val curRotation =
                if (null == mContext) -1 else DisplayController.INSTANCE.get(mContext).info.rotation
            if (getMCapsuleAnimationController().isSupportCapsule(
                    info.pkgName, info.taskId, info.userId, curRotation, mActivity
                )
            ) {
                CapsuleManager.notifyShowStatusBar()
            }
        }
    }

    /**
     * 重置所有 TaskView 的 appToRecentsTranslationX 为0
     */
    private fun clearAppToRecentsTranslationX() {
        getRemoteTaskViewSimulator()?.resetGridTasksAppToRecentsTranslationX()
        val recentsView = mRecentsView ?: return
        for (i in 0 until recentsView.taskViewCount) {
            val taskView = recentsView.getTaskViewAt(i)
            // Only views with a non-zero offset are written, which avoids redundant property
            // updates.
            if (taskView != null && taskView.getAppToRecentsTranslationX() != 0F) {
                taskView.setAppToRecentsTranslationX(0F)
            }
        }
    }


    /**
     * 启动信息不属于下一张卡片时清空
     */
    internal fun clearLaunchViewInfo() {
        if (!RemoteAnimationUtil.isNextCardLauncherViewInfo()) {
            RemoteAnimationUtil.clearLaunchViewInfo()
        }
    }

    /**
     * 关闭Client侧的触发的动画
     *
     * @return 已处理关闭client时返回true
     */
    private fun closeClientIfNeeded(): Boolean {
        // A close is only considered when a block client proxy exists and a close spring is
        // running forward with no open spring running.
        var isClient = IntegrationRemoteAnimManager.INSTANCE.get().blockAnimClientProxy != null
        val isCloseAnimRunning = IntegrationRemoteAnimManager.INSTANCE.get().gestureToClientAnimRecord?.let {
            it.isRectFSpringAnimRunning && !it.isRectFSpringAnimReverseToOpen
        } ?: false
        val isOpenAnimRunning = IntegrationRemoteAnimManager.INSTANCE.get().runningOpenAnimRecord?.let {
            it.isRectFSpringAnimRunning
        } ?: false

        val needClose = !isOpenAnimRunning && isCloseAnimRunning
        LogUtils.i(
            TAG,
            "closeClientIfNeeded, isClient=$isClient, isCloseAnimRunning=$isCloseAnimRunning" +
                ", isOpenAnimRunning=$isOpenAnimRunning"
        )
        if (isClient && needClose) {
            val gapTime = AnimSeqTimeStamp.getTimeGapToLastStartAppTime()
            // If a start was recorded less than 300 ms ago, the earlier animation is not ready, so
            // the timestamp is reset and the gesture is reported as handled without closing the
            // UI.
            if (gapTime < 300L) {
                AnimSeqTimeStamp.resetLastStartAppTime()
                LogUtils.i(TAG, "closeClientIfNeeded, not close client UI, CAUSE pre-anim not ready!")
                return true
            }

            // A flexible task view is closed by the integration UI back handling; otherwise the
            // launcher overlay is closed.
            if (SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                (mActivity as? com.android.launcher.Launcher)?.let {
                    it.integrationUIManager?.onBackPressed()
                }
            } else {
                (mActivity as? Launcher)?.closeOverlay()
            }
            return true
        }
        return false
    }

    companion object {

        private fun checkAnimToHomePremiseFailed(impl: OplusBaseSwipeUpHandler<*, *, *>) {
            LogUtils.e(impl.TAG, "createAppToHomeAnimation fail because mActivity is null")
            val launcher = com.android.launcher.Launcher.getLauncher(impl.mContext)
            // The recents animation is finished before blur, alpha and scale are forced to their
            // resting values (blur 0, alpha 1, scale 1) without animating, so the desktop is
            // usable even though no home animation ran.
            impl.mTaskAnimationManager.finishRunningRecentsAnimation(true)
            val mDepthController = launcher?.depthController
            val mDragLayer = launcher?.dragLayer
            mDepthController?.depthAnimImpl?.apply {
                setWallpaperBlurWithoutAnim(0f)
                setIconBlurWithoutAnim(0f)
            }
            mDragLayer?.animationImpl?.apply { setAlphaWithoutAnim(1f)
                setScaleWithoutAnim(1f)
            }
        }
    }
}
