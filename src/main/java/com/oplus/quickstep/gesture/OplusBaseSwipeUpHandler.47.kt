package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Trace
import android.view.OplusScreenDragUtil

import com.android.common.config.FeatureOption
import com.android.common.util.ScreenUtils
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.OplusLauncherRadiusWeightHelper
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.heytap.assist.AssistantScreenState
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RoundCornerLoader
import com.oplus.systemui.shared.system.RemoteAnimationUtil

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
        S : BaseState<S>> : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {
    @JvmField
    val TAG = "OplusBaseSwipeUpHandler#" + hashCode()
    private val mSwipeUpHandlerExt: ISwipeUpHandlerExt
    private var defferExecuteAnimation = false
    @JvmField
    var mLaunched: Boolean = false
    private var closingTarget: RemoteAnimationTargetCompat? = null

    private fun createWindowAnimationToAssistantScreen(startProgress: Float, velocityPxPerMs: PointF,
                                                       homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory)
            : CustomRectFSpringAnim {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createWindowAnimationToAssistantScreen")
        updateScrimIfNeed(false, false)
        // This is null when the activity is not a Launcher or its overlay manager is another type.
        // Every later use is null-guarded.
        val launcherCallbacks = (mActivity as? Launcher)?.getOverlayManager() as? LauncherCallbacksImp
        if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1
                && AssistantScreenState.isOnAssistantScreen() && launcherCallbacks != null) {
            launcherCallbacks.onViewAlphaChanged(0f)
        }
        // Assumes mActivity is a Launcher whenever the assistant screen is showing. The cast
        // throws otherwise.
        if (AssistantScreenState.isOnAssistantScreen()) {
            (mActivity as com.android.launcher.Launcher).workspace.scrollToAssistantScreenWithoutScroll()
        }

        val animationController = homeAnimationFactory.createActivityAnimationToHome()
        val startRectF = RectF()
        val transformParams = mRemoteTargetHandles[0].getTransformParams()
        val taskViewSimulator = mRemoteTargetHandles[0].getTaskViewSimulator()
        var targetSet = mRemoteTargetHandles[0].getTransformParams().getTargetSet()
        val allApps = targetSet.unfilteredApps
        var targetRect = RemoteAnimationUtil.getTargetRectByTargets(allApps)

        // Without app targets the rect from the targets is empty, so the factory's window target
        // is used and the spring never animates toward a zero-size rect.
        if (targetRect.isEmpty) {
            targetRect = homeAnimationFactory.getWindowTargetRect()
            LogUtils.i("", TAG, "targetRect is empty, new targetRect:$targetRect")
        }
        // 判断是否存在关闭的应用
        val hasClosingApp = hasClosingApps(allApps)
        val openingAppsLeash = TaskViewCommonUtils.getOpeningAppsLeash(allApps)
        var fadeWithThumbnail = false
        val matrix = Matrix()
        val matrixV1 = Matrix()
        val closingWindowLeash = getClosingSourceWinBounds(allApps)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createNewWindowAnimationToAssistantScreen: startProgress = $startProgress")
        }

        // An animation still running continues from its current rect. Only a fresh start computes
        // the start rect and matrices, so fadeWithThumbnail stays false when continuing.
        if (!continueLastAnimIfNeeded(startRectF)) {
            fadeWithThumbnail = getAnimStartRectF(
                    startRectF, matrix, matrixV1, startProgress, transformParams,
                    taskViewSimulator, homeAnimationFactory
            )
        }
        val rotation = DisplayController.INSTANCE.get(mActivity).getInfo().rotation
        val orientationHandler = TaskViewCommonUtils.getPagedOrientationHandler(
                mActivity.display.rotation, rotation, mSwipeUpHandlerExt.getPagedOrientationHandler(startRectF))
        val rotationValue = orientationHandler.rotation
        val deviceProfile = mActivity.deviceProfile
        val iconLeash = AssistantScreenRemoteAnimUtil.getIconLeash(allApps, openingAppsLeash, openingAppsLeash,
                rotationValue, deviceProfile) //获取浮动图标
        val transPoint = PointF()
        val animParams = FloatArray(3)
        // animParams holds icon size, target icon radius and card padding, in that order. The size
        // falls back to a fixed width when no floating icon is found.
        animParams[0] = if (iconLeash != null) iconLeash.width.toFloat() else 478f
        val windowHandler = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.ASSISTANT_SCREEN_SPRING_CLOSING)
        windowHandler.setWindowRadiusByScene(true, mContext)
        animParams[1] = windowHandler.getIconRadius(mContext, iconLeash != null)  //目标半径
        val resources = mContext?.resources
        animParams[2] = resources!!.getDimensionPixelSize(R.dimen.assistant_screen_card_padding).toFloat()
        // The icon size is clamped to the target rect width, but only when a real icon leash
        // exists.
        if (targetRect.width() < animParams[0] && iconLeash != null) {
            LogUtils.i("", TAG, "createNewWindowAnimationToAssistantScreen: icon width greater than the float icon width")
            animParams[0] = targetRect.width()
        }

        // 计算并实例化动画
        val isOffsetState = OplusScreenDragUtil.isOffsetState()
        // In the screen-drag offset state, corners start square and the progressive radius is also
        // forced to 0.
        val windowRadius = if (isOffsetState) 0f else RoundCornerLoader.get(mContext).screenRoundCornerRadiusPx
        val scaleAnim = CustomRectFSpringAnim(startRectF, targetRect,
                PointF(1.0f, 0.0f), homeAnimationFactory.isViewSupportAsync()
        )

        scaleAnim.setStartRadius(windowRadius)
        scaleAnim.setTracking(RectTransformHelper.getTracking(
                mDp.config().heightPx, targetRect)
        )
        // The spring is not allowed to shrink below 30% of the target width.
        scaleAnim.setMinWidth(0.3f * targetRect.width())
        initAnimStartVelocity(scaleAnim, velocityPxPerMs)

        // 获取当前direction
        val orientation = mSwipeUpHandlerExt.getAnimOrientationHandler(closingWindowLeash, startRectF, targetRect)
        val progressWindowRadius = if (isOffsetState) 0f else orientationHandler.calculateWindowRadiusToHome(
                closingWindowLeash, animParams[0], animParams[1])
        val isLandscape = (orientation.first == PagedOrientationHandler.LANDSCAPE
                || orientation.first == PagedOrientationHandler.SEASCAPE)
        var isInputConsumerDisable = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, StringBuilder()
                    .append("createNewWindowAnimationToAssistantScreen: prepare")
                    .append("\ndefferExecuteAnimation: ")
                    .append(defferExecuteAnimation)
                    .append("\ntargetRect: ")
                    .append(targetRect.toShortString())
                    .append("\nstartRect: ")
                    .append(startRectF.toShortString())
                    .append("\ncloseWindowRect: ")
                    .append(closingWindowLeash.toShortString())
                    .append("\niconRadius: ")
                    .append(animParams[1])
                    .append("\nwinRadius: ")
                    .append(windowRadius)
                    .append("\niconSize: ")
                    .append(animParams[0])
                    .append("\nprogressWindowRadius: ")
                    .append(progressWindowRadius)
                    .append("\nisLandscape: ")
                    .append(isLandscape)
                    .toString()
            )
        }
        val assistantBounds = getClosingSourceWinBounds(allApps)
        val animType = CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME_ASSISTANT
        val mRectTransformHelper = RectTransformHelper(assistantBounds, animType)
        val mTransformParams = RectTransformHelper.TransformParams()
        mTransformParams.setOriginHeight(targetRect.height())
        mTransformParams.setOriginWidth(targetRect.width())
        val displayRotation = mDeviceState.rotationTouchHelper.displayRotation
        mRectTransformHelper.getWindowCropStrategy(
                mTransformParams, targetRect, displayRotation, homeAnimationFactory.isWidget()
        )
        mRectTransformHelper.initIconCropStrategy(
                mTransformParams, homeAnimationFactory.isWidget()
        )
        // Async-capable views apply surfaces themselves. Otherwise the transform params reuse the
        // remote target's applier so updates stay synchronized with it.
        if (!homeAnimationFactory.isViewSupportAsync()) {
            mTransformParams.setSurfaceTransactionApplier(transformParams.getApplier())
        }
        val animationOrientationHandler = mRectTransformHelper.calculateOrientationHandler(
                mTransformParams, true, true, displayRotation
        )
        // A landscape-shaped window outside landscape mode gets its width and height swapped
        val radiusBounds = if (!isLandscape && assistantBounds.width() > assistantBounds.height()
                && !ScreenUtils.isLargeDisplayDevice()) {
            val bounds = RectF()
            bounds[assistantBounds.left, assistantBounds.top, assistantBounds.bottom] = assistantBounds.right
            bounds
        } else {
            assistantBounds
        }
        windowHandler.setRadiusByOrientation(false, animationOrientationHandler, radiusBounds,
                animParams[0], animParams[1])
        // The end radius comes from the orientation-aware radius setup just above, so that call
        // must run before this line.
        scaleAnim.endRadius = windowHandler.endRadius
        scaleAnim.mLimitRadioFlag = true
        val createTransactionHelper = CreateTransactionHelper()
        val curWindowRectF = RectF()
        OplusLauncherRadiusWeightHelper()
        var iconLayerUpdater = IconLayerUpdater(animType,
                null, null, false, false)
        // A workspace view in morph form uses the plain SWIPE_TO_HOME icon layering instead of the
        // assistant variant.
        if (homeAnimationFactory.getWorkspaceView() is IMorphIconView
                && (homeAnimationFactory.getWorkspaceView() as IMorphIconView).isMorphForm()) {
            iconLayerUpdater = IconLayerUpdater(
                    CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME, null,
                    null, true, false
            )
        }
        val isSupportAssistantOnePix = AssistantScreenRemoteAnimUtil.supportAssistantOnePix(mActivity)
        // Quick search box handling applies only when no floating icon leash was found.
        val isQuickSearchBox = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg,
                mClosingTopActivityComponent) && iconLeash == null

        scaleAnim.addOnUpdateListener(object : CustomRectFSpringAnim.OnAnimUpdateListener {
            override fun onUpdate(currentRect: RectF, progress: Float, radio: Float, radius: Float, alpha: Float, blur: Float) {
                // A NaN progress or an invalid rect means the spring can no longer produce a
                // usable frame, so the else branch logs it and jumps the animation to its end
                // instead of applying a broken transform.
                if (!progress.isNaN() && !this@OplusBaseSwipeUpHandler.isInvalidRectF(currentRect)) {
                    var windowAlpha = alpha
                    mTransformParams.setProgress(progress)
                    // The spring runs in the start rect's space; matrix maps each frame into
                    // window space, and all progress, scale and translation below are computed
                    // from curWindowRectF, not currentRect.
                    matrix.mapRect(curWindowRectF, currentRect)
                    // Progress toward home is measured by width between the closing window and the
                    // target. For example, a 1000px window shrinking to a 200px target gives 0.5
                    // once the mapped width reaches 600px.
                    val toHomeProgress = Utilities.getProgress(
                            curWindowRectF.width(), assistantBounds.width(), targetRect.width())
                    // The launcher-side home animation is driven by the same fraction, so the
                    // workspace and the window move in step.
                    animationController.setPlayFraction(toHomeProgress)
                    val transaction = createTransactionHelper.createSurfaceTransaction()
                    if (AssistantScreenState.supportBackAnimation()) {
                        AssistantScreenState.updateBackProgress(Utilities.mapToRange(toHomeProgress, 0f, 1f, 0f, 1f,
                                Interpolators.ASSISTANT_SCREEN_BACK), false)
                    } else if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1
                            && AssistantScreenState.isOnAssistantScreen()) {
                        launcherCallbacks?.onViewAlphaChanged(toHomeProgress)
                    }
                    // Quick search box closes with no floating icon. It skips the radius, scale
                    // and icon work and only fades the window, raised above the other layers.
                    if (isQuickSearchBox && (mRecentsView != null)) {
                        val currentClosingTarget = getClosingTarget()
                        // The leash is checked here, but getClosingTarget() is called again below,
                        // so the value can be read twice within one frame.
                        if (currentClosingTarget != null && currentClosingTarget.leash != null) {
                            SurfaceTransactionApplier(mRecentsView!!).apply {
                                val transactionClosing = SurfaceTransaction()
                                transactionClosing.forSurface(getClosingTarget()?.leash).setLayer(Int.MAX_VALUE)
                                scheduleApply(transactionClosing)
                            }
                        }
                        // If recents has scrolled away from the running task, the spring's own
                        // alpha is used. Otherwise the window fades from 1 to 0 with progress.
                        if (mRecentsView?.currentPage != mRecentsView?.runningTaskIndex) {
                            mTransformParams.setAlpha(windowAlpha)
                        } else {
                            mTransformParams.setAlpha(Utilities.mapToRange(progress, 0f, 1f, 1f, 0f,
                                    Interpolators.ACCEL_0_75))
                        }
                    } else {
                        val radiusRate = windowHandler.getRadiusWeightByWidth(
                                currentRect.width(), targetRect.width().toInt(), startRectF.width().toInt(), false, progress)
                        mTransformParams.setWindowRadiusWeight(radiusRate[0])
                        mTransformParams.setIconRadiusWeight(radiusRate[1])

                        val scale = mRectTransformHelper.calculateWindowScale(
                                mTransformParams, curWindowRectF, true)
                        // Translation is the offset of the mapped rect's top-left from the closing
                        // window's bounds, because the surface is positioned relative to where the
                        // window started.
                        transPoint[curWindowRectF.left - assistantBounds.left] = curWindowRectF.top - assistantBounds.top
                        // Only when a floating icon exists is the window alpha recomputed from the
                        // transform params. Without one it keeps the spring's alpha.
                        if (iconLeash != null) {
                            windowAlpha = RectTransformHelper.calculateWindowAlpha(mTransformParams, false)
                        }
                        // Once the animation reverses back to open, the workspace scroll no longer
                        // applies, so no extra x translation is added.
                        val xTranslation = if (!scaleAnim.isReverseToOpen()) homeAnimationFactory.calculateScrollX(windowAlpha) else 0
                        // The offset is zero when assistScrollProgress is 1 and grows to minus one
                        // full assistant screen width as it falls to 0.
                        val offsetX = (AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress
                                - 1.0f) * AssistantScreenRemoteAnimUtil.getAsstScreenWidth()
                        mTransformParams.setWorkspaceScrollOffset(xTranslation)
                        mTransformParams.setX(transPoint.x + xTranslation + offsetX)
                        mTransformParams.setY(transPoint.y)
                        mTransformParams.setAlpha(windowAlpha)
                        mTransformParams.setRadius(radius)
                        mTransformParams.setBaseAppRadius(radius)
                        mTransformParams.setScale(scale)
                        mTransformParams.setRadio(radio)
                        iconLayerUpdater.updateClientIconSurface(currentRect, mTransformParams,
                                transaction, false, iconLeash, isSupportAssistantOnePix)
                    }
                    // The last flag is false for quick search box, matching the branch above where
                    // icon and radius handling were skipped.
                    mRectTransformHelper.applySurfaceParams(mTransformParams,
                            allApps, 1, transaction, null, curWindowRectF,
                            !isQuickSearchBox)
                    // System UI flags must be changed on the main thread. The frame values are
                    // captured now, but the check for cancel and launch runs when the task
                    // executes, so a frame queued before a cancel is dropped.
                    Executors.MAIN_EXECUTOR.execute {
                        if (!scaleAnim.hasCanceled() && (!mLaunched ||
                                        !OplusAnimManager.supportInterruption())) {
                            // When the gesture ends at HOME, the larger of this progress and the
                            // current shift is used, so the flags never move back behind the
                            // gesture.
                            updateSysUiFlags(if (mGestureState.endTarget == GestureState
                                            .GestureEndTarget.HOME) Math.max(toHomeProgress, mCurrentShift.value)
                                    else toHomeProgress)
                        }
                    }
                    if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize() && hasClosingApp) {
                        // The input consumer is disabled at most once, on the first frame that
                        // reaches exactly 1.0. isInputConsumerDisable is captured per animation,
                        // not per frame.
                        if (!isInputConsumerDisable && progress == 1.0f) {
                            isInputConsumerDisable = true
                            mRecentsAnimationController?.disableInputConsumer()
                        }
                    }
                } else {
                    LogUtils.w("", TAG, "onUpdate: invalid currentRect = $currentRect")
                    scaleAnim.skipToEnd()
                }
            }
        })

        // The listener gets the same icon, callbacks and controller as the update path, so start
        // and end handling match the per-frame state.
        scaleAnim.addAnimatorListener(AssistantScreenAnimatorListener(this, iconLeash,
                launcherCallbacks, fadeWithThumbnail, animationController,
                hasClosingApp, homeAnimationFactory)
        )
        // The anim type is set after all listeners are attached and just before the spring is
        // returned, so the caller starts an already configured spring.
        scaleAnim.setAnimParamByType(animType)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return scaleAnim
    }

}
