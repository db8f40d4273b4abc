/*
 * Handles start, success and end of the window animation that moves a swipe-up gesture to the
 * assistant screen, routing work through the swipe handler and the overlay manager. Start hides
 * the assistant screen in whichever alpha mode AssistantScreenState reports. It may dim the
 * recents view, applies background blur, optionally sends the icon surface and finally disables
 * the recents input consumer. Success ends the home animation, resets task visuals after a post
 * and reports home-complete, deferring the booster notification while a workspace page transition
 * runs. End reparents the assistant screen, restores alpha, resets state and clears trace and
 * fullscreen progress.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import android.view.SurfaceControl
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.breeno.BreenoPageTransitionCallback
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.SwipeUpAnimationLogic
import com.heytap.assist.AssistantScreenState
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import com.oplus.quickstep.utils.TracePrintUtil
import kotlin.jvm.internal.Ref

/**
 * All seven constructor arguments are stored in private vals by the init block and read only from
 * the animator callbacks.
 */
class NewAssistantScreenAnimationListener(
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
    private val iconLeash: SurfaceControl?
    private val overlayManager: LauncherCallbacksImp?
    private val forceInvisibleRecentsView: Ref.BooleanRef

    /**
     * Reparenting happens before super.onAnimationEnd, which in Launcher3's
     * AnimationSuccessListener runs onAnimationSuccess for an uncancelled animation.
     */
    override fun onAnimationEnd(animation: Animator) {
        AssistantScreenRemoteAnimUtil.reparentAssistantScreen(this.iconLeash)
        super.onAnimationEnd(animation)
        LogUtils.i(handler.TAG, "createNewWindowAnimationToAssistantScreen onAnimationEnd")
        SwipeToAssistantScreenHelper.INSTANCE.get().clearDeferredCallback()
        // Mirrors the hiding in onAnimationStart: self and animated modes are restored by
        // AssistantScreenState, and overlay mode goes back to alpha 1.
        if (AssistantScreenState.isSelfAlphaControlled() || AssistantScreenState.isAnimatedAlphaControlled()) {
            AssistantScreenState.restoreAlpha()
        } else if (AssistantScreenState.isOverlayAlphaControlled()) {
            overlayManager?.onViewAlphaChanged(1.0f)
        }
        AssistantScreenState.reset()
        homeAnimationFactory.onEnd(getAnimationId())
        handler.clearLaunchViewInfo()
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_ASSISTANT)
        // Skipped unless the activity is a Launcher and the interface is a
        // LauncherActivityInterface.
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
        LogUtils.i(handler.TAG, "createNewWindowAnimationToAssistantScreen onAnimationStart")
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_ASSISTANT)
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, true)
        // The overlay start notification and the mAssistantStartAndFinish flag need both a
        // non-null leash and a non-null overlay manager.
        if (iconLeash != null && overlayManager != null) {
            overlayManager.onRecentsAnimationStart()
            handler.mAssistantStartAndFinish = true
        }
        if (forceInvisibleRecentsView.element) {
            handler.mRecentsView?.alpha = 0.0f
        }
        // Checked in order, self then overlay then animated; only the first matching mode acts.
        if (AssistantScreenState.isSelfAlphaControlled()) {
            AssistantScreenState.setAlpha(0.0f, false)
        } else if (AssistantScreenState.isOverlayAlphaControlled()) {
            overlayManager?.onViewAlphaChanged(0.0f)
        } else if (AssistantScreenState.isAnimatedAlphaControlled()) {
            handler.startAlphaAnima(false)
        }
        // With the optimization flag on, the overlay is told the handler's activity resumed at
        // animation start.
        if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize()) {
            overlayManager?.onActivityResumed(handler.mActivity)
        }
        homeAnim.dispatchOnStart()
        if (handler.mActivity is Launcher) {
            (handler.mActivity as Launcher).depthController.setBlurWithoutAnim(
                LauncherState.BACKGROUND_APP.getBlur(
                    handler.mActivity as Launcher
                )
            )
        }
        if (FeatureOption.getSIsSupportSwipeUpToAssistantAnimationOptimize() && hasClosingApps) {
            handler.sendIconSurfaceToAssistantScreen()
        }
        // Done last in onAnimationStart; it is skipped when the handler has no recents animation
        // controller.
        handler.mRecentsAnimationController?.disableInputConsumer()
    }

    override fun onAnimationSuccess(animator: Animator) {
        LogUtils.i(
            handler.TAG,
            "createNewWindowAnimationToAssistantScreen onAnimationSuccess"
        )
        // False for any activity that is not a com.android.launcher3.Launcher; otherwise true only
        // while its workspace page is in transition.
        val isAnimationToLauncher = if (handler.mActivity is com.android.launcher3.Launcher) {
            (handler.mActivity as com.android.launcher3.Launcher).workspace
                .isPageInTransition()
        } else {
            false
        }
        if (isAnimationToLauncher) {
            (handler.mActivity as com.android.launcher3.Launcher).workspace.addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#createWindowAnimationToAssistantScreen#onAnimationSuccess1",
                BreenoPageTransitionCallback(1)
            )
        } else {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
        homeAnim.getAnimationPlayer().end()
        // resetTaskVisuals is deferred through the recents view's post, while the following two
        // calls run right away.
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
     * notifyWindowAnimateEnd repeats the success path's immediate booster call.
     * resetTaskVisualsAfterSuccess resets task visuals directly rather than through post.
     */
    companion object {
        @JvmStatic
        fun notifyWindowAnimateEnd() {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }

        @JvmStatic
        fun resetTaskVisualsAfterSuccess(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.mRecentsView?.resetTaskVisuals()
        }
    }
}
