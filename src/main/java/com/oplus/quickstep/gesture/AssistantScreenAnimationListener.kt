/*
 * Drives the launcher side of the window animation that carries a swipe-up gesture to the
 * assistant screen, reacting to the start, success and end of the animator it is attached to. The
 * constructor's collaborators are kept in private fields: the swipe handler, the icon leash, the
 * overlay manager, the recents-visibility flag, the home animation controller, the factory and the
 * closing-apps flag. Start hides the assistant screen through whichever alpha mode
 * AssistantScreenState reports, dims the recents view if asked and boosts the CPU. Success
 * finishes the home animation and hands off to the home-complete path. End restores alpha, resets
 * assistant state and clears tracing and fullscreen progress.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import android.view.SurfaceControl
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.SwipeUpAnimationLogic
import com.heytap.assist.AssistantScreenState
import com.heytap.assist.PageTransitionEndCallback
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.internal.Ref

/**
 * Constructed once per gesture-to-assistant animation; every argument is read later from the
 * animator callbacks, not in the constructor.
 */
class AssistantScreenAnimationListener(
    handler: OplusBaseSwipeUpHandler<*, *, *>,
    iconLeash: SurfaceControl?,
    overlayManager: LauncherCallbacksImp?,
    forceInvisibleRecentsView: Ref.BooleanRef,
    homeAnim: AnimatorPlaybackController,
    hasClosingApps: Boolean,
    homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
) : AnimationSuccessListener() {

    private val handler: OplusBaseSwipeUpHandler<*, *, *>
    private val hasClosingApps: Boolean
    private val homeAnim: AnimatorPlaybackController
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    /**
     * When null, the overlay is not told that a recents animation started, and
     * mAssistantStartAndFinish stays as it was.
     */
    private val iconLeash: SurfaceControl?
    private val overlayManager: LauncherCallbacksImp?
    private val forceInvisibleRecentsView: Ref.BooleanRef

    /**
     * reparentAssistantScreen runs first, before super.onAnimationEnd. In Launcher3's
     * AnimationSuccessListener, that super call is where onAnimationSuccess runs for an animation
     * that was not cancelled.
     */
    override fun onAnimationEnd(animation: Animator) {
        AssistantScreenRemoteAnimUtil.reparentAssistantScreen(this.iconLeash)
        super.onAnimationEnd(animation)
        LogUtils.i(handler.TAG, "createWindowAnimationToAssistantScreen onAnimationEnd")
        SwipeToAssistantScreenHelper.INSTANCE.get().clearDeferredCallback()
        // Undoes the hiding done in onAnimationStart. Self- and animated-controlled alpha are both
        // restored by AssistantScreenState, while overlay-controlled alpha is set back to 1
        // through the overlay manager.
        if (AssistantScreenState.isSelfAlphaControlled() || AssistantScreenState.isAnimatedAlphaControlled()) {
            AssistantScreenState.restoreAlpha()
        } else if (AssistantScreenState.isOverlayAlphaControlled()) {
            overlayManager?.onViewAlphaChanged(1.0f)
        }
        // Reset comes after the restore because the mode checks above read this same state.
        AssistantScreenState.reset()
        homeAnimationFactory.onEnd(getAnimationId())
        handler.clearLaunchViewInfo()
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_ASSISTANT)
        // Fullscreen progress is reset only when the activity is a Launcher and the activity
        // interface is a LauncherActivityInterface; otherwise the step is skipped without error.
        if (handler.mActivity != null) {
            (handler.mActivity as? Launcher)?.let {
                ((handler.mActivityInterface as? LauncherActivityInterface))?.resetFullscreenProgress(
                    it
                )
            }
        }
        handler.mActivityInterface.resetForceHideBackArrow()
    }

    override fun onAnimationStart(animation: Animator) {
        LogUtils.i(handler.TAG, "createWindowAnimationToAssistantScreen onAnimationStart")
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_ASSISTANT)
        // Marks the window animation as running; the matching notification with false as the last
        // argument is sent in onAnimationSuccess or deferred.
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, true)
        // Both the leash and the overlay manager are needed before the overlay is told a recents
        // animation started.
        if (iconLeash != null && overlayManager != null) {
            overlayManager.onRecentsAnimationStart()
            handler.mAssistantStartAndFinish = true
        }
        // A shared BooleanRef is read here, at start time rather than at construction, so the
        // caller can still flip it after building this listener.
        if (forceInvisibleRecentsView.element) {
            handler.mRecentsView?.alpha = 0.0f
        }
        // Exactly one hiding path runs, chosen by the current alpha mode; if none of the three
        // modes is active, alpha is left alone.
        if (AssistantScreenState.isSelfAlphaControlled()) {
            AssistantScreenState.setAlpha(0.0f, false)
        } else if (AssistantScreenState.isOverlayAlphaControlled()) {
            overlayManager?.onViewAlphaChanged(0.0f)
        } else if (AssistantScreenState.isAnimatedAlphaControlled()) {
            handler.startAlphaAnima(false)
        }
        if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize()) {
            overlayManager?.onActivityResumed(handler.mActivity)
        }
        homeAnim.dispatchOnStart()
        // Applies the BACKGROUND_APP blur level at once, with no depth animation.
        if (handler.mActivity is Launcher) {
            (handler.mActivity as Launcher).depthController.setBlurWithoutAnim(
                LauncherState.BACKGROUND_APP.getBlur(
                    handler.mActivity as Launcher
                )
            )
        }
        // The icon surface is sent only when the optimization flag is on and apps are closing.
        if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize() && hasClosingApps) {
            handler.sendIconSurfaceToAssistantScreen()
        }
    }

    override fun onAnimationSuccess(animator: Animator) {
        LogUtils.i(handler.TAG, "createWindowAnimationToAssistantScreen onAnimationSuccess")
        // Only a com.android.launcher3.Launcher whose workspace is mid page transition counts; any
        // other activity gives false.
        val isAnimationToLauncher = if (handler.mActivity is com.android.launcher3.Launcher) {
            (handler.mActivity as com.android.launcher3.Launcher).workspace
                .isPageInTransition()
        } else {
            false
        }
        // While a page transition is running, the workspace end-of-transition callback is queued
        // in place of the immediate booster notification in the else branch.
        if (isAnimationToLauncher) {
            (handler.mActivity as com.android.launcher3.Launcher).workspace.addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#createWindowAnimationToAssistantScreen#onAnimationSuccess",
                PageTransitionEndCallback(1)
            )
        } else {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
        // Jumps the home animation to its final state instead of letting it play on.
        homeAnim.getAnimationPlayer().end()
        // Posted so that resetTaskVisuals runs on a later pass of the recents view's message
        // queue, after this callback returns.
        handler.mRecentsView?.post { handler.mRecentsView?.resetTaskVisuals() }
        handler.maybeUpdateRecentsAttachedState(false)
        handler.mActivityInterface.onSwipeUpToHomeComplete(handler.mDeviceState)
    }

    init {
        this.handler = handler
        this.iconLeash = iconLeash
        this.overlayManager = overlayManager
        this.forceInvisibleRecentsView = forceInvisibleRecentsView
        this.homeAnim = homeAnim
        this.hasClosingApps = hasClosingApps
        this.homeAnimationFactory = homeAnimationFactory
    }

    /**
     * resetTaskVisualsAfterSuccess resets task visuals synchronously, not posted.
     * notifyWindowAnimateEnd sends the same booster notification as the success path's else
     * branch.
     */
    companion object {
        @JvmStatic
        fun resetTaskVisualsAfterSuccess(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.mRecentsView?.resetTaskVisuals()
        }

        @JvmStatic
        fun notifyWindowAnimateEnd() {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
    }
}
