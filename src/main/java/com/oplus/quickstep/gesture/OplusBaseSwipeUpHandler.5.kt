package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.Trace
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.R
import com.android.launcher3.allapps.categoryfolder.CategoryFolder
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.folder.Folder
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.rapidreaction.OnePuttData
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> :
    AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    var mBreakOpenAnimRecord: AnimationRecord? = null
    private var onePuttData: OnePuttData? = null
    private val TAG = "OplusBaseSwipeUpHandler#" + this.hashCode()

    /**
     * 如果文件夹开着需要将其关闭
     */
    private fun closeOpenFolderIfNeeded(openFolder: Folder) {
        val r = Runnable {
            LogUtils.i(TAG, "Key intercept, folder is open, close it.")
            // CategoryFolder needs closeQuitAllApp instead of the plain close.
            if (openFolder is CategoryFolder) {
                openFolder.closeQuitAllApp(true)
            } else {
                openFolder.close(true)
            }
        }
        // Folder close must run on the main thread: it runs at once when already there, otherwise
        // it is posted and happens after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            Executors.MAIN_EXECUTOR.execute(r)
        }
    }

    /**
     * 如果有正在执行的动画就从其当前位置继续，返回true
     */
    private fun continueLastAnimIfNeeded(startRectF: RectF): Boolean {
        // Four running animations can hand over a start rect; when two run at once, the order of
        // the branches below decides which wins: third-party first, then break-open, then
        // reverse-to-open, then app-open.
        val isBreakOpenAnimRunning =
            mBreakOpenAnimRecord != null && mBreakOpenAnimRecord!!.isRectFSpringAnimRunning
        val isAppOpenAnimRunning =
            mAppTransitionManager?.appOpenAnimRecord?.isRectFSpringAnimRunning == true
        val isThirdPartyAnimRunning =
            mClientAnimProxy != null && IntegrationRemoteAnimManager.INSTANCE_PROVIDER.get()
                .runningOpenAnimRecord != null
        val rectFSpringAnim = mAppTransitionManager?.recentAnimRecord?.animatorSet?.rectFSpringAnim
        val isReverseToOpenRunning =
            rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen && rectFSpringAnim.isRunning
        if (!isBreakOpenAnimRunning && !isAppOpenAnimRunning && !isThirdPartyAnimRunning && !isReverseToOpenRunning) {
            return false
        }
        val startRect =
            if (isThirdPartyAnimRunning) {
                IntegrationRemoteAnimManager.INSTANCE_PROVIDER.get()
                    .runningOpenAnimRecord!!.animatorSet.rectFSpringAnim!!.currentRectF
            } else if (isBreakOpenAnimRunning) {
                mBreakOpenAnimRecord!!.animatorSet.rectFSpringAnim!!.currentRectF
            } else if (isReverseToOpenRunning) {
                // 如果是反向动画，则继续执行动画
                rectFSpringAnim!!.currentRectF
            } else {
                // Reached only when isAppOpenAnimRunning is true, so appOpenAnimRecord is non-null
                // here; the deeper animatorSet and rectFSpringAnim are still forced with !!.
                mAppTransitionManager!!.appOpenAnimRecord!!.animatorSet!!.rectFSpringAnim!!.currentRectF
            }
        // startRectF is an out-parameter; it is written only when the method returns true and left
        // untouched when it returns false.
        startRectF.set(startRect)
        // Runs after the current rect is copied, so cancelling cannot move the captured start
        // position.
        cancelBreakOpenAnimIfNeeded()
        return true
    }

    /**
     * Builds a new matrix with every NaN entry replaced by 0; the input matrix is left unchanged.
     */
    private fun copyForNoNaNMatrix(matrix: Matrix): Matrix {
        val values = FloatArray(9)
        matrix.getValues(values)
        for (i in values.indices) {
            if (java.lang.Float.isNaN(values[i])) {
                values[i] = 0f
            }
        }
        val outMatrix = Matrix()
        outMatrix.setValues(values)
        return outMatrix
    }

    private fun createAnimateToExternalScreen(
        startBounds: RectF,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): OplusRapidReactionAnimator {
        Trace.traceBegin(8L, TAG + "#createAnimateToExternalScreen")
        // Only the first remote target handle drives this animation; the list must not be empty.
        val taskViewSimulator: TaskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
        val transformParams = mRemoteTargetHandles[0].transformParams
        val outCheckBounds = PointF()
        val tmpTransformMatrix = Matrix()
        val previewInsets = Rect()
        var thumbnailPosition = RectF(taskViewSimulator.mThumbnailPosition)
        // 缩略图位置为空时使用屏幕尺寸
        if (thumbnailPosition.isEmpty) {
            val displayInfo = DisplayController.INSTANCE[mContext].info
            val currentSize = displayInfo.currentSize
            thumbnailPosition.right = currentSize.x.toFloat()
            thumbnailPosition.bottom = currentSize.y.toFloat()
        }
        val targetBounds = RectF()
        val recentAppWindowMatrix = Matrix()
        val copyForNoNaNMatrix = Matrix()
        val previewRect = RectF()
        taskViewSimulator.applyWindowToHomeRotation(recentAppWindowMatrix)
        // Stores the inverse of the window-to-home rotation; if the matrix cannot be inverted,
        // invert returns false and the target is not updated.
        recentAppWindowMatrix.invert(copyForNoNaNMatrix)
        val maxDimension =
            mContext.resources.getDimension(R.dimen.one_putt_window_shortest_side_size)
        val offsetLeft =
            mContext.resources.getDimension(R.dimen.one_putt_window_left_side_offset)
        // 目标窗口短边固定，长边按起始边界的长宽比计算
        val height: Float
        val width: Float
        if (startBounds.width() < startBounds.height()) {
            height = startBounds.height()
            width = startBounds.width()
        } else {
            height = startBounds.width()
            width = startBounds.height()
        }
        // Keeps the start bounds' aspect ratio with the short side fixed at maxDimension, e.g.
        // bounds 1080x2400 and maxDimension 300 give 2400/1080*300 ≈ 667 for the long side; a
        // zero-width start rect divides by zero.
        val maxLongSideSize = height / width * maxDimension
        val targetLeft = offsetLeft
        // The target rect sits above the origin: top is the negative long side and bottom is 0, so
        // the window ends up in portrait orientation whatever the start bounds' orientation.
        val targetBottom = -maxLongSideSize
        targetBounds.set(targetLeft, targetBottom, maxDimension, 0f)

        taskViewSimulator.orientationState.orientationHandler
            .calculateRapidReactionWindowRadius(
                thumbnailPosition, targetBounds,
                outCheckBounds, mContext.resources
            )

        // Replaces the x value written by calculateRapidReactionWindowRadius with the simulator's
        // current corner radius, so only y from that call is kept.
        outCheckBounds.x = taskViewSimulator.currentCornerRadius
        onePuttData = OnePuttData(
            mGestureState.runningTaskId, 11000,
            taskViewSimulator.orientationState.displayRotation, Rect(), Bundle()
        )
        // Cancels the home animation factory before createActivityAnimationToHome builds a new
        // launcher animation.
        homeAnimationFactory.onCancel(3)
        // run animator to Home
        val launcherStartAnim: AnimatorPlaybackController = homeAnimationFactory.createActivityAnimationToHome()
        val unfilteredApps = transformParams.targetSet.unfilteredApps
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG, "createAnimateToExternalScreen: " +
                        ", startBounds = " + startBounds.toShortString() +
                        ", targetBounds = " + targetBounds.toShortString() +
                        ", displayRotation = " + taskViewSimulator.orientationState.displayRotation
            )
        }
        val rapidReactionAnimator = OplusRapidReactionAnimator(startBounds, targetBounds, false)
        rapidReactionAnimator.addUpdateListener(
            ExternalScreenUpdateListener(
                launcherStartAnim,
                unfilteredApps, recentAppWindowMatrix, previewRect,
                tmpTransformMatrix, thumbnailPosition, outCheckBounds, previewInsets, transformParams
            )
        )
        // The reset listener gets this handler and the launcher animation so it can restore state
        // when the animator ends.
        rapidReactionAnimator.animator.addListener(
            ExternalScreenResetListener(
                this,
                launcherStartAnim
            )
        )
        Trace.traceEnd(8L)
        return rapidReactionAnimator
    }
}
