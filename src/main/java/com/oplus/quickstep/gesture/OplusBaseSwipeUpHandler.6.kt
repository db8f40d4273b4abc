package com.oplus.quickstep.gesture

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.Surface
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher as OplusLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.ActivityInitListener
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AnimationImpl
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.quickstep.rapidreaction.ZoomWindowData
import com.oplus.quickstep.rapidreaction.ZoomWindowType
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionSpringAnim
import com.oplus.quickstep.rapidreaction.utils.RapidReactionSpringAnimParam
import com.oplus.systemui.shared.panoramic.AnimationFlag

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>(
    context: Context,
    gestureState: OplusGestureState,
    activityInitListener: ActivityInitListener<out AbsSwipeUpHandler<*, *, *>>,
    mRecentsAnimationWrapper: OplusRecentsAnimationWrapper
) : AbsSwipeUpHandler<T, Q, S>(
    context,
    gestureState,
    activityInitListener,
    mRecentsAnimationWrapper
), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    @JvmField
    val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"

    private val mSwipeUpHandlerExt: ISwipeUpHandlerExt

    private var isLandscape = false

    private var closingTarget: RemoteAnimationTargetCompat? = null

    private var currentPreWindowCropRect: Rect = Rect()

    private var zoomWindowData: ZoomWindowData? = null

    // Stores a callback which, when set, will be run at the end of the active
    // mQuickSearchBoxBlurAnim and then cleared.
    private var mQuickSearchBoxBlurAnimEndCallback: Runnable? = null

    companion object {
        private var mQuickSearchBoxBlurAnim: HandFollowSpringAnimProxy? = null
    }

    private fun createAnimateToFloatOrMiniWindow(
        startBounds: RectF,
        homeAnimFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
        runningTaskTarget: RemoteAnimationTargetCompat?
    ): OplusRapidReactionAnimator {
        (mActivity as? OplusLauncher)?.workspaceScrim?.resetIconBlur()
        val taskView = mRemoteTargetHandles[0].taskViewSimulator
        val transformParams = mRemoteTargetHandles[0].transformParams
        val currentOrientation = taskView.orientationState.displayRotation
        // Only phones count here; tablets and expanded fold screens are never treated as phone
        // landscape, even when rotated 90 or 270.
        val isPhoneLandscape =
            (!ScreenUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) && (currentOrientation == Surface.ROTATION_90 || currentOrientation == Surface.ROTATION_270)
        val topLeft = PointF()
        val matrix = Matrix()
        val currentRect = Rect()
        val closeRect = RectF(taskView.mThumbnailPosition)
        // With no thumbnail position yet, the close rect falls back to the full display size so
        // the matrix and crops below have a non-empty source.
        if (closeRect.isEmpty) {
            val displaySize = DisplayController.INSTANCE.get(mContext).info.currentSize
            closeRect.right = displaySize.x.toFloat()
            closeRect.bottom = displaySize.y.toFloat()
        }
        val targetRecent = RectF(closeRect)
        val preWindowCropRect = Rect() // 动画进入多窗的前景预览兼容图的前一次 WindowCrop
        val afterAnimWindowCrop = Rect() // 动画进入多窗的前景预览兼容图的最终 WindowCrop
        val isTaskLandscape = mSwipeUpHandlerExt.isTaskLandscape

        // Held in an array so the ext call below can change the rotation angle in place; it is
        // read later inside the update listener.
        val angle = floatArrayOf(90f)

        closeRect.roundOut(afterAnimWindowCrop)

        val zoomWindowRect = mSwipeUpHandlerExt.zoomWindowRectByZoomWindowManager
        val staticTaskWidth = zoomWindowRect.width()
        val staticTaskHeight = zoomWindowRect.height()
        val topOffset = zoomWindowRect.top
        val rightOffset = mSwipeUpHandlerExt.rightOffsetInCreateAnimateMiniWindow

        mSwipeUpHandlerExt.updateTargetCropRectInCreateAnimateMiniWindow(
            afterAnimWindowCrop,
            closeRect,
            staticTaskWidth,
            staticTaskHeight
        )
        mSwipeUpHandlerExt.updateTargetBoundsInCreateAnimateMiniWindow(
            targetRecent,
            closeRect,
            staticTaskWidth,
            staticTaskHeight,
            angle,
            topOffset,
            rightOffset
        )
        // The first animation starts its crop from the final crop; later ones continue from the
        // crop kept in currentPreWindowCropRect so the preview does not jump.
        if (currentPreWindowCropRect.isEmpty) {
            preWindowCropRect.set(afterAnimWindowCrop)
        } else {
            preWindowCropRect.set(currentPreWindowCropRect)
        }
        val orientationHandler = taskView.orientationState.orientationHandler
        orientationHandler.calculateRapidReactionWindowRadius(
            closeRect,
            targetRecent,
            topLeft,
            mContext.resources
        )
        // The start corner radius is taken from the task view's current radius, overriding
        // whatever calculateRapidReactionWindowRadius wrote into x; y stays as the target radius.
        topLeft.x = taskView.currentCornerRadius
        val targetRectFF = Rect()
        targetRecent.roundOut(targetRectFF)
        mSwipeUpHandlerExt.updateZoomWindowRectInCreateAnimateMiniWindow(
            afterAnimWindowCrop,
            targetRecent,
            targetRectFF,
            closeRect,
            staticTaskWidth,
            staticTaskHeight,
            topOffset,
            rightOffset
        )

        val runningTaskId = mGestureState.runningTaskId
        val recentContainer = (mActivity as? OplusLauncher)?.recentContainer
        val runningTaskView = recentContainer?.getTaskViewByTaskId(runningTaskId)
        val baseComponent =
            runningTaskTarget?.taskInfo?.baseActivity ?: runningTaskTarget?.taskInfo?.baseIntent?.component
        val isForceExcluded =
            OplusSpecialListHelper.getInstance()
                .isForceExcludedTaskByBaseComponent(baseComponent)
        val isHiddenPkg =
            OplusPrivacyManager.getInstance().isHiddenPkg(mClosingPkg, mClosingAppUserId)
        // If the running task still has a task view, is force excluded, or belongs to a hidden
        // package, the id comes from the running task itself: the remote target's id unless it is
        // -1, otherwise the gesture's running task id.
        val newTaskId = when {
            (runningTaskView != null || isForceExcluded || isHiddenPkg) -> {
                when {
                    runningTaskTarget != null -> {
                        if (runningTaskTarget.taskId != -1) runningTaskTarget.taskId else runningTaskId
                    }

                    else -> {
                        runningTaskId
                    }
                }
            }

            else -> {
                // Otherwise the recents view's current task wins, then the remote target's id,
                // then the gesture's running task id, skipping any value of -1.
                getRecentsView()?.currentTaskId?.takeIf { it != -1 }
                    ?: (runningTaskTarget?.taskId?.takeIf { it != -1 }
                        ?: runningTaskId)
            }
        }
        zoomWindowData = ZoomWindowData(
            newTaskId,
            ZoomWindowType.MINI_WINDOW,
            targetRectFF,
            currentOrientation,
            Bundle()
        )
        val foregroundTaskAlpha =
            taskView.getCurrentFullscreenParams().mCurrentTaskViewWeight
        // The home animation is cancelled with reason 4 before the launcher animation is created,
        // and that animation is then driven by spring progress instead of time.
        homeAnimFactory.onCancel(4)

        val launcherAnim =
            homeAnimFactory.createActivityAnimationToHome()
        val targetList = transformParams?.targetSet?.unfilteredApps
        val animFloatToFloatSpringParam =
            RapidReactionSpringAnimParam.getRapidToFloatWindow(currentOrientation)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "createAnimateToFloatOrMiniWindow(${staticTaskWidth}-${staticTaskHeight}): " +
                        ", closeWindowRect = ${closeRect.toShortString()}, targetBounds = ${targetRecent.toShortString()}" +
                        ", zoomWindowRect = ${targetRectFF.toShortString()}, displayRotation = ${taskView.orientationState.displayRotation}" +
                        ", topOffset = ${topOffset}, rightOffset = ${rightOffset}" +
                        ", runningTaskView == null = ${runningTaskView == null}" +
                        ", taskId=$newTaskId <- [${runningTaskTarget?.taskId}, $runningTaskId, ${getRecentsView()?.currentTaskId}]" +
                        ", isForceExcluded=$isForceExcluded" +
                        ", baseComponent=$baseComponent" +
                        ", isHiddenPkg=$isHiddenPkg" +
                        ", animToFloatSpringParam=$animFloatToFloatSpringParam"
            )
        }

        // In landscape a portrait start rect is transposed (left/top and right/bottom swapped) so
        // the spring starts from a rect in the same orientation as the target; e.g. 0,0,400,800
        // becomes 0,0,800,400.
        val mStartRect = if (isLandscape && startBounds.height() > startBounds.width()) {
            val start = RectF()
            start.left = startBounds.top
            start.top = startBounds.left
            start.right = startBounds.bottom
            start.bottom = startBounds.right
            LogUtils.d(TAG, "createAnimateToFloatOrMiniWindow newStart:$start")
            start
        } else startBounds

        val currentRectCreator =
            OplusRapidReactionSpringAnim(mStartRect, targetRecent, animFloatToFloatSpringParam)
        currentRectCreator.initFlexibleWindowAnim(
            AnimationFlag.SWIPE_TO_MINI,
            transformParams?.targetSet?.panoramicApps,
            transformParams?.applier
        )
        val rectUpdateListener =
            OplusRapidReactionAnimator.OnUpdateListener { currentRectOption, progress ->

                (mGestureState as? OplusGestureState)?.currentRect = currentRectOption
                launcherAnim.setPlayFraction(progress)
                val tx =
                    SurfaceTransaction()
                // Without a target set there is nothing to move, so the frame returns after only
                // updating the current rect and launcher fraction.
                targetList ?: return@OnUpdateListener
                targetList.forEach { app ->
                    val builder =
                        tx.forSurface(app.leash)
                    var alpha = 1.0f
                    var cornerRadius = 0f
                    app.let {
                        var currentWeight = foregroundTaskAlpha
                        when (it.mode) {
                            RemoteAnimationTargetCompat.MODE_CLOSING -> {
                                // On a phone in landscape the closing window fades out over the
                                // last 60% of progress: alpha stays 1 up to 0.4, then 0.7 gives
                                // 0.5 and 1.0 gives 0.
                                if (isPhoneLandscape) {
                                    alpha = 1 - Utilities.mapBoundToRange(
                                        progress,
                                        0.4f,
                                        1.0f,
                                        0.0f,
                                        1.0f,
                                        Interpolators.LINEAR
                                    )
                                }
                                taskView.orientationState.orientationHandler.calculatePreviewCurrentCropRect(
                                    currentRect,
                                    preWindowCropRect,
                                    afterAnimWindowCrop,
                                    progress
                                )
                                // The closing window is scaled from its close rect onto the
                                // spring's current rect, then rotated about that rect's centre
                                // when the phone is in landscape.
                                matrix.setRectToRect(
                                    closeRect,
                                    currentRectOption,
                                    Matrix.ScaleToFit.FILL
                                )
                                if (isLandscape() && !ScreenUtils.isTablet()) {
                                    matrix.postRotate(
                                        angle[0],
                                        currentRectOption.centerX(),
                                        currentRectOption.centerY()
                                    )
                                }
                                val targetAlpha = SmoothRoundedManager.getFloatingWindowWeight()
                                // The smoothing weight and the corner radius both move linearly
                                // from their start values at progress 0 to the floating window
                                // values at progress 1.
                                currentWeight = Utilities.mapToRange(
                                    progress,
                                    0.0f,
                                    1.0f,
                                    foregroundTaskAlpha,
                                    targetAlpha,
                                    Interpolators.LINEAR
                                )
                                cornerRadius = Utilities.mapToRange(
                                    progress,
                                    0.0f,
                                    1.0f,
                                    topLeft.x,
                                    topLeft.y,
                                    Interpolators.LINEAR
                                )
                            }

                            else -> {
                                // Targets that are not closing keep their own position and source
                                // bounds, with alpha 1 and no corner radius.
                                val position =
                                    app.position
                                matrix.setTranslate(
                                    position.x.toFloat(),
                                    position.y.toFloat()
                                )
                                currentRect.set(app.sourceContainerBounds)
                            }
                        }
                        // The crop, matrix and alpha are shared objects, so each target must be
                        // written into the transaction before the next one overwrites them.
                        builder.setAlpha(alpha)
                            .setWindowCrop(currentRect)
                            .setMatrix(matrix)
                            .setCornerRadius(cornerRadius, currentWeight)
                    }
                }
                transformParams.applySurfaceParams(tx)
            }
        currentRectCreator.addUpdateListener(rectUpdateListener)
        startWallpaperAnimation("app_exit")
        // The listener gets the launcher animation and factory so it can finish them when the
        // spring ends.
        currentRectCreator.animator.addListener(
            AnimateToFloatOrMiniWindowListener(
                this,
                launcherAnim,
                homeAnimFactory
            )
        )
        return currentRectCreator
    }

    /**
     * The blur animation is held in the companion object, so it is shared by all handlers and
     * built at most once while it is set.
     */
    private fun createQuickSearchBoxBlurAnimIfNeeded() {
        if (mQuickSearchBoxBlurAnim != null) {
            return
        }
        val launcher = mActivity as? Launcher
        launcher?.let {
            val blurDepthController: OplusDepthController = launcher.depthController
            val info = AnimInfo(0.0f, 1.0f)
                .setStrategy(AnimationImpl.Strategy.ANYWAY_NEW)
                .setSceneFlag(128)
            // The swipe-up hand-follow scene is set unless the multi-tap menu is supported and
            // button navigation is active.
            if (!AppFeatureUtils.isSupportMultiTapMenu() || !mDeviceState.isButtonNavMode) {
                info.setHandFollowScene(AbsAnimation.HandFollowScene.SWIPE_UP_OTHER)
            }
            val flingDampingRatio = 1.0f
            // A gesture from the menu key gets a stiffer spring (500 against 100), so the blur
            // settles faster; the damping ratio of 1 keeps it from overshooting.
            val flingStiffness = if (transitionFromMenuKey) 500f else 100f
            mQuickSearchBoxBlurAnim =
                blurDepthController.depthAnimImpl.createWallpaperBlurHandFollowAnim(info)

            mQuickSearchBoxBlurAnim?.apply {
                springAnimation?.spring?.setDampingRatio(flingDampingRatio)?.setStiffness(flingStiffness)
                // The spring stops once a change is below 0.002 of the 0 to 1 range, which is
                // finer than the default visible change.
                springAnimation?.setMinimumVisibleChange(0.002f)
                springAnimation?.addEndListener { _, _, value, _ ->
                    if (closingTarget != null && closingTarget!!.leash != null) {
                        // When the blur ends almost unblurred, below 0.1, the closing app's leash
                        // is raised to the top layer so it is drawn above home.
                        if (value < 0.1f) {
                            mRecentsView?.let {
                                val applier = SurfaceTransactionApplier(it)
                                val closeHomeTransaction =
                                    SurfaceTransaction()
                                closeHomeTransaction.forSurface(closingTarget?.leash)
                                    .setLayer(Int.MAX_VALUE)
                                applier.scheduleApply(closeHomeTransaction)
                            }
                        }
                    }
                    // The end callback runs once and is then cleared, so a later end of the same
                    // shared animation does not repeat it.
                    mQuickSearchBoxBlurAnimEndCallback?.run {
                        this.run()
                        mQuickSearchBoxBlurAnimEndCallback = null
                    }
                }
            }
        }
    }
}
