package com.oplus.quickstep.gesture

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Trace
import android.view.Choreographer
import android.view.OplusScreenDragUtil
import android.view.SurfaceControl
import android.view.animation.Interpolator
import androidx.fragment.app.n_2
import com.android.common.config.FeatureOption
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.Launcher
import com.android.launcher3.Utilities
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.InputConsumer
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.AnimatedFactorsSpringAnimation
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.heytap.assist.AssistantScreenState
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.RoundCornerLoader
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import kotlin.jvm.internal.Ref

// Base handler for the swipe-up gesture: split-window and assistant-screen transitions,
// deferred start of animations, and ending of the recents and app transitions.
abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>(
    recentsView: Q?,
    mContext: Context,
    gestureState: GestureState,
    mTaskAnimationManager: TaskAnimationManager,
    activityInterface: ActivityInterface<*, S>,
    runningWindowAnim: Boolean, continuingLastGesture: Boolean, inputConsumer: InputConsumer
) : AbsSwipeUpHandler<T, Q, S>(
    activityInterface, gestureState, 0.0f, runningWindowAnim, continuingLastGesture, inputConsumer
), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    /**
     * The hash code distinguishes log lines from separate handler instances.
     */
    internal val TAG: String = "OplusBaseSwipeUpHandler#${this.hashCode()}"

    private lateinit var mSwipeUpHandlerExt: ISwipeUpHandlerExt
    private lateinit var recentViewScaleSpring: AnimatedFactorsSpringAnimation<OplusBaseSwipeUpHandler<*, *, *>>
    private var defferExecuteAnimation: Boolean = false
    internal var currentProgress: Float = 0f
    internal var hasLauncherTransitionControllerStarted: Boolean = false

    private var pendingDeferAnimCount = 0
    private var deferStartAnimationCallback: Choreographer.FrameCallback? = null

    private fun createSplitWindowAnimationToHome(startProgress: Float, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory): Array<RectFSpringAnim> {
        // Moves each playback controller to the gesture's start point. The shift is divided by
        // mDragLengthFactor to get a play fraction, so startProgress 0.6 with a factor of 2 plays
        // at 0.3.
        mRemoteTargetHandles.forEach { handler ->
            handler.playbackController?.normalController?.setPlayFraction(startProgress / mDragLengthFactor)
        }
        // The flag is set only for the duration of the super call, so anything the call reaches
        // can see that it comes from the split-window path. It lives in the companion object, so
        // every handler instance shares it.
        mIsCreatingSplitWindowAnimationToHome = true
        val forceHidden = Ref.BooleanRef()
        val mCurTaskSimulator: TaskViewSimulator = this.mRemoteTargetHandles[0].taskViewSimulator
        val recentsView = mRecentsView
        if (recentsView != null) {
            val index = recentsView.getTaskIndexForId(mGestureState.runningTaskId)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "createSplitWindowAnimationToHome: current running index is $index")
            }
            var currentPage = -1
            if (index != -1) {
                currentPage = mRecentsView?.currentPage ?: -1
                // The running task is not on the visible page: move the simulator to the current page's offset
                if (Math.abs(currentPage - index) > 0) {
                    val scrollOffset = mRecentsView?.getScrollOffset(currentPage) ?: 0
                    mCurTaskSimulator.setScroll(scrollOffset)
                    forceHidden.element = true
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "createSplitWindowAnimationToHome: running index is $index, current page is $currentPage. so we should set scroll offset to $scrollOffset, and force invisible recents view")
                    }
                }
            }
        }
        n_2.a("createSplitWindowAnimationToHome, startProgress: ", startProgress, TAG)
        val createWindowAnimationToHome = super.createWindowAnimationToHome(startProgress, homeAnimationFactory)
        createWindowAnimationToHome[0].addAnimatorListener(SplitWindowAnimateEndListener(forceHidden, this, homeAnimationFactory))
        mIsCreatingSplitWindowAnimationToHome = false
        return createWindowAnimationToHome
    }

    private fun createRecentsAnimationForTriggerPanelStep(updateSwipeUpOrientationEarly: Boolean, endProgress: Ref.FloatRef, handler: OplusBaseSwipeUpHandler<*, *, *>, endScroll: Ref.IntRef, rv: OplusRecentsViewImpl<*, *>, startProgress: Ref.FloatRef, startScaleProgress: Ref.FloatRef, endScaleProgress: Ref.FloatRef, updateWindowScaleWhenScrollToRunningTaskEnd: Boolean, startScroll: Ref.IntRef, it: ValueAnimator) {
        val animatedFraction = it.animatedFraction
        if (updateSwipeUpOrientationEarly) {
            // With early orientation update, the end progress and end scroll are recomputed on
            // every frame from the live shift and scroll, not fixed when the animation starts.
            endProgress.element = handler.mCurrentShift.value / handler.mDragLengthFactor
            endScroll.element = if (rv.isUseAbsoluteScrollX) rv.swipeUpScrollX else rv.currentScroll
        }
        // Once the launcher transition controller has started, currentProgress stops changing and
        // this animator no longer drives scale or play fraction.
        if (!handler.hasLauncherTransitionControllerStarted) {
            handler.currentProgress = Utilities.mapRange(animatedFraction, startProgress.element, endProgress.element)
            val progress = handler.currentProgress
            // With absolute scroll X, the scale follows a spring toward the progress. Otherwise
            // the progress is written directly as the launcher controller's play fraction.
            if (rv.isUseAbsoluteScrollX) {
                handler.recentViewScaleSpring.animateToFinalPosition(handler.currentProgress)
            } else {
                handler.mLauncherTransitionController?.normalController?.setPlayFraction(progress)
            }
        }
        handler.mRecentsView?.interruptSpringCtrl?.onRecentsAnimationForTriggerPanelUpdated(handler, if (updateSwipeUpOrientationEarly) handler.mCurrentShift.value else handler.currentProgress, handler.hasLauncherTransitionControllerStarted)
        handler.onSelectProgressChange(animatedFraction, startScaleProgress.element, endScaleProgress.element, updateWindowScaleWhenScrollToRunningTaskEnd)
        handler.onViewScroll(rv, animatedFraction, startScroll.element, endScroll.element)
        // Fraction 0 is the first update. The running-task flag is raised there only if the view
        // actually has to scroll.
        if (animatedFraction == 0.0f && startScroll.element != endScroll.element) {
            rv.setScrolledToRunningTaskOfTriggerPanelView(true)
        }
    }

    private fun createWindowAnimationToAssistantScreen(startProgress: Float, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory): Array<OplusRectFSpringAnim> {
        Trace.traceBegin(8L, "$TAG#createWindowAnimationToAssistantScreen")
        updateScrimIfNeed(false, false)
        val launcherCallbacksImp = (mActivity as? Launcher)?.overlayManager as? LauncherCallbacksImp
        // The overlay alpha is cleared here only when the alpha animation version is below 1.
        // Other versions leave it alone.
        if (FeatureOption.getSAssistantAlphaAnimationVersion() < 1 && AssistantScreenState.isAssistantScreenEnabled() && launcherCallbacksImp != null) {
            launcherCallbacksImp.onViewAlphaChanged(0f)
        }
        if (AssistantScreenState.isAssistantScreenEnabled()) {
            (mActivity as com.android.launcher.Launcher).workspace.scrollToAssistantScreenWithoutScroll()
        }
        val createActivityAnimationToHome = homeAnimationFactory.createActivityAnimationToHome()
        val animStartRect = RectF()
        val primaryTransformParams: TransformParams = this.mRemoteTargetHandles[0].transformParams
        val curTaskSimulator: TaskViewSimulator = this.mRemoteTargetHandles[0].taskViewSimulator
        val remoteTargetCompats = this.mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val animEndRect = Ref.ObjectRef<RectF?>()
        animEndRect.element = RemoteAnimationUtil.getTargetRectByTargets(remoteTargetCompats)
        // Falls back to the factory's window target rect when the remote targets give no usable
        // rect.
        if ((animEndRect.element as RectF).isEmpty) {
            animEndRect.element = homeAnimationFactory.getWindowTargetRect()
        }
        val hasClosingApp: Boolean = hasClosingApps(remoteTargetCompats)
        val openingAppsLeash = TaskViewCommonUtils.getOpeningAppsLeash(remoteTargetCompats)

        val iconLeash: SurfaceControl? = RemoteAnimationUtil.getIconLeash(remoteTargetCompats)
        if (iconLeash != null) {
            val transaction = SurfaceControl.Transaction()
            // The icon leash is reparented only under a valid opening-app leash. Otherwise it
            // keeps its current parent.
            if (openingAppsLeash != null && openingAppsLeash.isValid) {
                transaction.reparent(iconLeash, openingAppsLeash)
            }
            transaction.setVisibility(iconLeash, true)
            // The icon is placed on top and made visible, but at alpha 0, so it stays unseen until
            // the update listener raises its alpha.
            transaction.setLayer(iconLeash, Int.MAX_VALUE)
            transaction.setAlpha(iconLeash, 0f)
            transaction.apply()
        }
        val animInfo = Matrix()
        val animEndInfo = Matrix()
        val startOffsetRect = RectF()
        val animState = RectF()
        val closingSourceWinBounds = getClosingSourceWinBounds(remoteTargetCompats)
        val isSnapshotAnim = Ref.BooleanRef()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createWindowAnimationToAssistantScreen: startProgress = $startProgress")
        }
        // When a previous animation is continued, its rect is reused and isSnapshotAnim stays
        // false.
        if (!continueLastAnimIfNeeded(animStartRect)) {
            isSnapshotAnim.element = getAnimStartRectF(animStartRect, animInfo, animEndInfo, startProgress, primaryTransformParams, curTaskSimulator, homeAnimationFactory)
        }
        val rectFSpringAnim = OplusRectFSpringAnim(animStartRect, animEndRect.element, mContext, mDp, true)
        val currentClipRect = Rect()
        val iconInfo = Matrix()
        val iconEndInfo = Matrix()
        val iconAnimState = Rect()
        val offsetRect = RectF()
        val startWindowFlingTangent = PointF()
        // Half the height gap between the closing window and the end rect once the end rect is
        // scaled to the closing window's width. For a 1080x2400 closing window and a 540x600 end
        // rect, 600 * 1080 / 540 = 1200, and (2400 - 1200) / 2 = 600.
        val heightReduceValue: Float = Math.abs((closingSourceWinBounds.height() - animEndRect.element!!.height() * closingSourceWinBounds.width() / animEndRect.element!!.width()) / 2)
        val transferToWidthFactor = floatArrayOf(0f, 0f, 0f)
        transferToWidthFactor[0] = if (iconLeash != null) iconLeash.width.toFloat() else 478.0f
        val smoothCornerHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.ASSISTANT_SCREEN_CLOSING)
        transferToWidthFactor[1] = smoothCornerHelper.getIconRadius(mContext, iconLeash != null)
        transferToWidthFactor[2] = mContext?.resources?.getDimensionPixelSize(com.android.launcher3.R.dimen.assistant_screen_card_padding)!!.toFloat()
        // When the end rect is narrower than the icon leash, the icon width is clamped to the end
        // rect width.
        if (java.lang.Float.compare(animEndRect.element!!.width(), transferToWidthFactor[0]) < 0 && iconLeash != null) {
            LogUtils.i("", TAG, "createWindowAnimationToAssistantScreen: icon width greater than the float icon width")
            transferToWidthFactor[0] = animEndRect.element!!.width()
        }
        // In offset state the window corners are square; otherwise the screen's corner radius is
        // used, or 0 without a context.
        val windowRadius = if (OplusScreenDragUtil.isOffsetState()) 0f else mContext?.let {
            RoundCornerLoader.get(it).screenRoundCornerRadiusPx
        } ?: 0f
        smoothCornerHelper.setWindowRadiusByScene(true, mContext)
        val pagedOrientationHandler = mSwipeUpHandlerExt.getPagedOrientationHandler(animStartRect)
        val animOrientationHandler = mSwipeUpHandlerExt.getAnimOrientationHandler(closingSourceWinBounds, animStartRect, animEndRect.element!!)
        val isSnapShotPortraitOrientation = animOrientationHandler.first == PagedOrientationHandler.PORTRAIT
        smoothCornerHelper.setRadiusByOrientation(false, pagedOrientationHandler, closingSourceWinBounds, transferToWidthFactor[0], transferToWidthFactor[1])
        val isLandscape = animOrientationHandler.first == PagedOrientationHandler.LANDSCAPE || animOrientationHandler.first == PagedOrientationHandler.SEASCAPE
        val isTriggerBubble = Ref.BooleanRef()
        val isStartSnapShotAnim = Ref.BooleanRef()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createWindowAnimationToAssistantScreen: prepare" + "\ndefferExecuteAnimation: " + defferExecuteAnimation + "\ntargetRect: " + animEndRect.element!!.toShortString() + "\nstartRect: " + animStartRect.toShortString() + "\ncloseWindowRect: " + closingSourceWinBounds.toShortString() + "\niconRadius: " + transferToWidthFactor[1] + "\nwinRadius: " + windowRadius + "\niconSize: "
                    + transferToWidthFactor[0] + "\nprogressWindowRadius: " + smoothCornerHelper.endRadius + "\nisLandscape: " + isLandscape + ", delta = " + heightReduceValue)
        }
        // Only a closing quick search box with no icon leash takes the special path.
        val isQuickSearchBoxClosing = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mClosingPkg, mClosingTopActivityComponent) && iconLeash == null
        val assistantScreenAnim = AssistantScreenUpdateListener(launcherCallbacksImp, this, rectFSpringAnim, createActivityAnimationToHome, transferToWidthFactor, animInfo, startOffsetRect, smoothCornerHelper, animEndRect, animStartRect, remoteTargetCompats, animOrientationHandler, closingSourceWinBounds, startWindowFlingTangent, isQuickSearchBoxClosing, 0.9f, isSnapShotPortraitOrientation, currentClipRect, heightReduceValue, iconInfo, animState, isLandscape, offsetRect, iconLeash, hasClosingApp, isTriggerBubble, primaryTransformParams, iconEndInfo, pagedOrientationHandler, iconAnimState, isStartSnapShotAnim, homeAnimationFactory)
        rectFSpringAnim.addOnUpdateListener(assistantScreenAnim)
        rectFSpringAnim.addAnimatorListener(AssistantScreenAnimatorListener(this, iconLeash, launcherCallbacksImp, isSnapshotAnim, createActivityAnimationToHome, hasClosingApp, homeAnimationFactory))
        Trace.traceEnd(8L)
        return arrayOf(rectFSpringAnim)
    }

    private fun deferStartAnimation(progress: Float, end: Float, duration: Long, interpolator: Interpolator, target: GestureState.GestureEndTarget, velocityPxPerMs: PointF) {
        // If the recents animation already finished, the handler is reset and no frame callback is
        // posted.
        if (mTaskAnimationManager.isRecentsAnimationAlreadyFinished()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "deferStartAnimation return because recent animation has finished")
            }
            reset()
            return
        }
        // Each call raises the pending count and replaces the stored callback, so only the latest
        // callback stays referenced.
        pendingDeferAnimCount++
        deferStartAnimationCallback = Choreographer.FrameCallback { frameTimeNanos ->
            deferStartAnimationStep(this, target, progress, end, duration, interpolator, velocityPxPerMs, frameTimeNanos)
        }
        Choreographer.getInstance().postFrameCallback(deferStartAnimationCallback!!)
    }

    private fun endRectSpringAnim(animatorSet: MultiAnimatorSet?, panoramicAnimContinue: Boolean) {
        if (animatorSet != null && animatorSet.isRunning) {
            val rectFSpringAnim = animatorSet.rectFSpringAnim
            // && binds tighter than ||, so panoramicAnimContinue alone takes the notify branch. If
            // the spring is null there, the safe call does nothing and the set keeps running.
            if (rectFSpringAnim != null && rectFSpringAnim.isReverseToOpen || panoramicAnimContinue) {
                rectFSpringAnim?.justNotifyEndCallback()
            } else {
                animatorSet.end(4)
            }
        }
    }

    fun endAppTransition() {
        // Without a launcher the app transition is not ended, but the running window animation is
        // still ended below.
        com.android.launcher.Launcher.getLauncher(recentsView?.context)?.let {
            it.appTransitionManager?.endAppTransition(false) {
                onEndAppTransitionResult(it)
            }
        }
        endRunningWindowAnim(false)
    }

    private fun onEndAppTransitionResult(bool: Boolean?) {

    }

    companion object {
        private var mIsCreatingSplitWindowAnimationToHome = false

        /**
         * Static entry points that forward to the instance step methods.
         */
        @JvmStatic
        fun finishCurrentTransitionToRecents2(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.finishCurrentTransitionToRecentsStep(handler)
        }

        @JvmStatic
        fun notifyInterceptKeyEvent2(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.notifyInterceptKeyEventStep(handler)
        }
    }
}
