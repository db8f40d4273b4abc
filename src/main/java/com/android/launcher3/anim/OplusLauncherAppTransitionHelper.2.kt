package com.android.launcher3.anim

import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Looper
import android.view.View
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.taskbar.TaskbarIconAlignmentRunner
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.touch.TaskViewInterruptAnimTouchController
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil

open class OplusLauncherAppTransitionHelper : OplusBaseAppTransitionHelper() {

    open val appLaunchAnimatorSet: MultiAnimatorSet?
        get() = null

    @Volatile
    var pendingTileReverseToAnim: TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? = null
        set(pendingTileReverseToAnim) {
            field = pendingTileReverseToAnim
            if (LogUtils.isLoggableInfo()) {
                // Caller stack is collected only when info logging is enabled, since getCallers is
                // costly.
                val from = Debug.getCallers(10)
                LogUtils.i(TAG, "set pendingTileReverseToAnim:$pendingTileReverseToAnim,\n from:$from")
            }
        }

    var mAppTransitionAnim: CustomRectFSpringAnim? = null

    open val isPreStartAnimRunning: Boolean
        get() = false

    var isUpdateRate120Success: Boolean = false

    fun isAppTransitionAnimRunning(): Boolean {
        return mAppTransitionAnim?.isRunning ?: false
    }

    open fun setAppLaunchAnimatorSet(animatorSet: MultiAnimatorSet) {}

    open fun showAppWindowDirectly(
        appTargets: Array<RemoteAnimationTargetCompat>,
        wallpaperTargets: Array<RemoteAnimationTargetCompat>,
        nonAppTargets: Array<RemoteAnimationTargetCompat>,
        multiAnimatorSet: MultiAnimatorSet
    ) {
    }

    /**
     * Dropping the records on destroy keeps later callbacks from acting on animations of a
     * destroyed activity.
     */
    fun onActivityDestroy() {
        mAppOpenAnimRecord = null
        mAppCloseAnimRecord = null
        mToRecentsAnimRecord = null
        lastToRecentsAnimRecord = null
    }

    private fun updateRunningTaskWindowTargetRectF(
        recentsView: OplusRecentsViewImpl<*, *>,
        adjacentPageOffsetFinalValue: Float,
        actualTaskView: TaskView?
    ) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        actualTaskView ?: return

        if (!recentsView.isRunningTaskTileHidden) {
            return
        }

        val animRecord = mToRecentsAnimRecord
        // Once all targets are hidden there is no visible window left to retarget.
        if (animRecord != null && animRecord.hasHideAllTargets) {
            return
        }

        val runningTaskIndex = recentsView.runningTaskIndex
        // Direction sign: -1 when the running task sits after the launching task, +1 otherwise, so
        // the window is pushed one page plus spacing away on the correct side.
        val offset = if (runningTaskIndex > recentsView.launchingTaskIndex) -1f else 1f
        val runningTaskView = recentsView.runningTaskView ?: return

        val primary = recentsView.mOrientationHandler.getPrimaryValue(
            runningTaskView.left, runningTaskView.top
        )
        val adjacentOffset = recentsView.getAdjacentPageOffsets(
            adjacentPageOffsetFinalValue, actualTaskView, runningTaskIndex
        )
        // Stack layout uses the stack-to-tile translation scaled to full screen; tile layout adds
        // the adjacent-page offset to the running task's primary position plus page spacing. For
        // example, primary 100, spacing 20, offset -1 and adjacent 300 give 300 - 120 = 180.
        val primaryTanslation = if (CommonSettingsValueProxy.isStackLayout()) {
            val tileLayoutToStackTranslation = recentsView.interruptSpringCtrl
                .getStackToTileLayoutFinalTranslation(runningTaskView, runningTaskIndex)
            tileLayoutToStackTranslation * recentsView.maxScaleForFullScreen
        } else {
            recentsView.mOrientationHandler.getPrimaryValue(
                adjacentOffset.x, adjacentOffset.y
            ) + (primary + recentsView.pageSpacing) * offset
        }

        // The target keeps full device size and is only shifted along x, so horizontal layouts are
        // assumed here.
        val windowTargetRectF = RectF(
            primaryTanslation,
            0f,
            mDeviceProfile.config().widthPx + primaryTanslation,
            mDeviceProfile.config().heightPx.toFloat()
        )

        // Spring parameters are switched to the launch-task interrupt set before the new end rect
        // is applied, so the retargeted motion uses those params.
        mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim
            ?.setAnimParams(
                RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask.windowAnimParams
            )
        mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim?.let { rectFSpringAnim ->
            rectFSpringAnim.updateEndTargetRectF(
                windowTargetRectF, LauncherRemoteAnimUtil.getWindowCorner(mLauncher)
            )
            // Hiding the running task is tied to a spring existing; without one nothing is
            // retargeted or hidden.
            recentsView.setRunningTaskHidden(true)
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "updateRunningTaskWindowTargetRectF: windowTargetRectF = $windowTargetRectF")
        }
    }

    fun addResidentRemoteAnimListener(rectFSpringAnim: CustomRectFSpringAnim) {
        rectFSpringAnim.addAnimatorListener(ResidentRemoteAnimListener(rectFSpringAnim))
    }

    internal fun getLauncherForTileCardFirst(): BaseQuickstepLauncher {
        return mLauncher
    }

    internal fun recordTransitionForTileCardFirst(animSet: MultiAnimatorSet) {
        mLauncher.appTransitionManager?.recordTransition(animSet)
    }

    fun setHotseatAnimatingAppForTaskbar(hotseatItem: Boolean, appView: View?, opening: Boolean) {
        val taskbarController = TaskbarUtils.getTaskbarLauncherStateController()
        val iconAlignmentRunner = taskbarController?.iconAlignmentRunnerInterface
        if (iconAlignmentRunner != null && hotseatItem) {
            // When opening, a TaskbarIconAlignmentRunner is left unmarked; other runners, and
            // every closing case, get the hotseat item's cellX.
            if (opening && iconAlignmentRunner is TaskbarIconAlignmentRunner) {
                return
            }
            (appView?.tag as? ItemInfo)?.let { iconAlignmentRunner.setHotseatAnimatingApp(it.cellX, it) }
        }
    }

    /**
     * Scales about the center, for example a 100x50 rect centered at (50,25) with scale 0.5
     * becomes (25,12.5,75,37.5).
     */
    fun getScale(originalRect: RectF, scale: Float): RectF {
        val scaleRect = RectF()
        val centerX = originalRect.centerX()
        val centerY = originalRect.centerY()
        val scaleWidth = originalRect.width() * scale
        val scaleHeight = originalRect.height() * scale
        scaleRect.set(
            centerX - scaleWidth / 2f, centerY - scaleHeight / 2f,
            centerX + scaleWidth / 2f, centerY + scaleHeight / 2f
        )
        return scaleRect
    }

    private val tempRect1 = Rect()

    private val tempRect2 = Rect()

    private val tempRect3 = Rect()

    internal fun RectTransformHelper.TransformParams.checkIntersectionForStackToRecents(
        isStackLayout: Boolean,
        recentsView: LauncherRecentsView?,
        runningTaskView: TaskView?,
        curDisplayWindowRectF: RectF,
        isStartRectIntersecting: Boolean
    ) {
        if (!isStackLayout) {
            return
        }

        if (runningTaskView is OplusTaskViewImpl == false) {
            return
        }

        if (recentsView?.runningTaskViewId == -1) {
            return
        }

        val isRectFSpringAnimReverseToOpen = mToRecentsAnimRecord?.isRectFSpringAnimReverseToOpen ?: false
        if (isRectFSpringAnimReverseToOpen && (runningTaskView as OplusTaskViewImpl).isInAdjacentPageAnimation) {
            return
        }

        // 仅在主线程中处理
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            return
        }

        if (recentsView?.isBeingDragged == true || (recentsView?.mScroller?.isInFling == true)) {
            return
        }

        // The 126 mask is passed as it stands; when any of those interaction flags is set and the
        // spring is not reversing to open, targets are hidden once and thumbnail alignment is
        // skipped entirely.
        val interrupHideAllTargets = mToRecentsAnimRecord?.hasAnyDetectedInteractionFlag(126)
        if (interrupHideAllTargets == true && !isRectFSpringAnimReverseToOpen) {
            if (mToRecentsAnimRecord?.hasHideAllTargets != true) {
                recentsView?.switchTargetsVisibilityForToRecents(false)
            }
            return
        }

        val oplusTaskView: OplusTaskViewImpl = runningTaskView as OplusTaskViewImpl
        val isIntersecting = alignThumbnailViewOnFrame(
            oplusTaskView.recentsView,
            runningTaskView, false, curDisplayWindowRectF, isStackLayout
        )

        // First frame that intersects after a non-intersecting start: if no screenshot has been
        // captured yet, one is requested and showing the running activity is deferred until
        // STATE_SCREENSHOT_CAPTURED; otherwise it runs now, but only once the thumbnail is already
        // aligned.
        if (isIntersecting && !isStartRectIntersecting) {
            val showActRunnable: Runnable? = recentsView?.showRunningTaskActWithSequenceGuarded
            (recentsView?.oplusSwipeUpHandler)?.let { handler ->
                if (!handler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
                    && !handler.isScreenshotCapturedCompleted()
                ) {
                    handler.screenshotForInterrupt(false)
                    handler.stateCallback.runOnceAtState(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED, this.runAfterScreenshotCaptured(oplusTaskView, showActRunnable))
                } else {
                    if (oplusTaskView.isThumbnailViewInAlignment()) {
                        if (oplusTaskView.headerView.alpha == 1f &&
                            !RecentsViewAnimUtil.appToOverviewEndActionExecuted.get()
                        ) {
                            oplusTaskView.makeTaskHeaderHideWithoutAnimation()
                        }
                        showActRunnable?.run()
                    }
                }
            }
            oplusTaskView.setThumbnailViewInAlignment(true)
        } else if (isIntersecting) {
            if (oplusTaskView.headerView.alpha == 1f &&
                !RecentsViewAnimUtil.appToOverviewEndActionExecuted.get()
            ) {
                oplusTaskView.makeTaskHeaderHideWithoutAnimation()
            }
            recentsView?.showRunningTaskActWithSequenceGuarded?.run()
            oplusTaskView.setThumbnailViewInAlignment(true)
        } else if ((recentsView != null && !recentsView.runningTaskTileHidden) || oplusTaskView.alpha != 0f) {
            if (SlideUpInterruptManager.interruptHelper.shouldBlockShowTargetsForCardFirst(recentsView)) {
                return
            }
            recentsView?.switchTargetsVisibilityForToRecents(true)
            oplusTaskView.setThumbnailViewInAlignment(false)
        }
    }

    fun alignThumbnailViewOnFrame(
        recentsView: RecentsView<*, *>?,
        taskView: TaskView?,
        isMaxTranslationZ: Boolean,
        curDisplayWindowRectF: RectF?,
        isStackLayout: Boolean,
        isTaskLaunch: Boolean = false
    ): Boolean {
        if (!isStackLayout || isMaxTranslationZ) {
            return false
        }
        if (recentsView == null || taskView == null || curDisplayWindowRectF == null) {
            return false
        }

        val runningTaskIndex = recentsView.indexOfChild(taskView)
        // Index 0 has no earlier task views to overlap, and -1 means the view is not a child, so
        // both report no intersection.
        if (runningTaskIndex <= 0) {
            return false
        }

        var isIntersecting = false
        // tempRect1..3 are shared scratch rects reused on every frame, so this method is not
        // reentrant and must stay on one thread.
        curDisplayWindowRectF.round(tempRect2)
        val screenWidth = ScreenInfo.getDisplayScreenSize(recentsView.context)[0]
        // 屏幕外正方形布局不进行聚拢对齐操作
        val skipAlignment = !isTaskLaunch &&
            DisplayController.hasNavigationBar() &&
            (if (recentsView.isRtl()) tempRect2.right > screenWidth else tempRect2.left < 0)
        if (!skipAlignment) {
            recentsView.getBoundsOnScreen(tempRect3)
            // 判断当前窗口矩形区域是否与某个任务缩略图区域相交
            for (i in runningTaskIndex - 1 downTo 0) {
                val taskViewAt = recentsView.getTaskViewAt(i)
                val frame = taskViewAt?.thumbnail ?: continue
                frame.getBoundsOnScreen(tempRect1)
                isIntersecting = Rect.intersects(tempRect1, tempRect2) &&
                        Rect.intersects(tempRect1, tempRect3)
                if (isIntersecting) {
                    break
                }
            }
        }

        // 判断动画当前矩形区域与窗口矩形区域是否相交
        if (!isIntersecting && isTaskLaunch &&
            mToRecentsAnimRecord != null && mToRecentsAnimRecord?.hasHideAllTargets == false
        ) {
            val animatedRectF = mToRecentsAnimRecord?.animatorSet?.rectFSpringAnim?.currentRectF
            if (animatedRectF != null) {
                animatedRectF.round(tempRect1)
                curDisplayWindowRectF.round(tempRect2)
                isIntersecting = Rect.intersects(tempRect1, tempRect2)
            }
        }

        // Every call either aligns or resets the running task view, so alignment state never
        // outlives a frame that stops intersecting.
        if (isIntersecting) {
            AppSwipeToRecentContinuationHelper.alignRunningTaskView(recentsView, curDisplayWindowRectF, taskView)
        } else {
            taskView.resetAlignmentParams()
        }
        return isIntersecting
    }

    companion object {
        private const val TAG = "OplusLauncherAppTransitionHelper"
    }
}
