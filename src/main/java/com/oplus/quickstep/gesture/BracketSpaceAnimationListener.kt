/*
 * Listens to the window animation that takes an up-swipe back into Bracket Space and keeps the
 * launcher and the other-apps remote animation proxy in step with it. On start it reports the
 * closing package to the proxy, flags the window animation to the CPU booster, dims the recents
 * view if requested and sets background blur. On success it ends the home animation, resets
 * recents, and reports the finish to the proxy with the card leash. It then clears the remote
 * animation view info and registers a focus-change callback on the launcher. End clears deferred
 * helper callbacks, signals the factory and closes the trace.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import android.os.Bundle
import android.text.TextUtils
import android.view.SurfaceControl
import com.android.launcher.Launcher
import com.android.launcher3.Function1Consumer
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.card.CardPageTransitionCallback
import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.SwipeToAssistantScreenHelper
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.remoteanim.OtherAppsRemoteAnimationProxy
import com.oplus.remoteanim.RemoteAnimationUtils
import kotlin.jvm.internal.Ref

/**
 * 上滑手势返回 Bracket Space 的窗口动画监听回调
 */
class BracketSpaceAnimationListener(
    closingPkg: String?,
    shouldBackToCardPosition: Boolean,
    forceInvisibleRecentsView: Ref.BooleanRef,
    handler: OplusBaseSwipeUpHandler<*, *, *>,
    homeAnim: AnimatorPlaybackController,
    homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
    cardLeash: SurfaceControl?
) : AnimationSuccessListener() {

    /**
     * Null or empty means no app is closing: neither proxy notification is sent, and the flag
     * passed to setRemoteAnimationViewInfo is false.
     */
    private val closingPkg: String?
    private val backToCardPosition: Boolean
    private val forceInvisibleRecentsView: Ref.BooleanRef
    private val handler: OplusBaseSwipeUpHandler<*, *, *>
    private val homeAnim: AnimatorPlaybackController
    private val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    private val cardLeash: SurfaceControl?

    override fun onAnimationEnd(animation: Animator) {
        // Unlike start and success, this cleanup runs on every end.
        super.onAnimationEnd(animation)
        SwipeToAssistantScreenHelper.INSTANCE.get().clearDeferredCallback()
        homeAnimationFactory.onEnd(getAnimationId())
        handler.mActivityInterface.resetForceHideBackArrow()
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_BRACKET_SPACE)
    }

    override fun onAnimationStart(animation: Animator) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_BRACKET_SPACE)
        // The key is always written when a package exists, but its value is that package only when
        // returning to the card position. For example, with closingPkg set and backToCardPosition
        // false, the bundle carries key_closing_pkg with a null value.
        if (!TextUtils.isEmpty(closingPkg)) {
            val info = Bundle()
            info.putString(
                "key_closing_pkg",
                if (backToCardPosition) closingPkg else null
            )
            OtherAppsRemoteAnimationProxy.onRecentsAnimationStart(info)
        }
        LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, true)
        // Read at start time from the shared BooleanRef, so a change the caller makes after
        // construction still takes effect.
        if (forceInvisibleRecentsView.element) {
            handler.mRecentsView?.alpha = 0.0f
        }
        homeAnim.dispatchOnStart()
        if (handler.mActivity is Launcher) {
            (handler.mActivity as Launcher).getDepthController().setBlurWithoutAnim(
                LauncherState.BACKGROUND_APP.getBlur(
                    handler.mActivity as Launcher
                )
            )
        }
    }

    override fun onAnimationSuccess(animator: Animator) {
        val isAnimationToLauncher = if (handler.mActivity is com.android.launcher3.Launcher) {
            (handler.mActivity as com.android.launcher3.Launcher).getWorkspace()
                .isPageInTransition()
        } else {
            false
        }
        // While the workspace is mid page transition, a CardPageTransitionCallback is queued
        // instead of sending the booster notification immediately.
        if (isAnimationToLauncher) {
            (handler.mActivity as com.android.launcher3.Launcher).getWorkspace().addPageTransitionEndCallback(
                "OplusBaseSwipeUpHandler#createWindowAnimationToBracketSpace#onAnimationSuccess",
                CardPageTransitionCallback(2)
            )
        } else {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }
        homeAnim.getAnimationPlayer().end()
        handler.mRecentsView?.post { handler.mRecentsView?.resetTaskVisuals() }
        handler.maybeUpdateRecentsAttachedState(false)
        handler.mActivityInterface.onSwipeUpToHomeComplete(handler.mDeviceState)
        // Uses the same empty check as onAnimationStart, so a finish is reported only for a start
        // that was reported; the card leash travels under the viewLeash key.
        if (!TextUtils.isEmpty(closingPkg)) {
            val info = Bundle()
            info.putObject("viewLeash", cardLeash)
            OtherAppsRemoteAnimationProxy.onRecentsAnimationFinished(info)
        }
        // The view info is always cleared; the second argument records whether a closing package
        // existed.
        RemoteAnimationUtils.setRemoteAnimationViewInfo(null, !TextUtils.isEmpty(closingPkg))
        // Registered last, after the home animation and recents state are settled.
        if (handler.mActivity is Launcher) {
            (handler.mActivity as Launcher?)?.addOplusOnFocusChangeCallback(
                Function1Consumer(handler.mActivity as Launcher, 2)
            )
        }
    }

    init {
        this.closingPkg = closingPkg
        this.backToCardPosition = shouldBackToCardPosition
        this.forceInvisibleRecentsView = forceInvisibleRecentsView
        this.handler = handler
        this.homeAnim = homeAnim
        this.homeAnimationFactory = homeAnimationFactory
        this.cardLeash = cardLeash
    }

    companion object {
        @JvmStatic
        fun notifyWindowAnimateDoneBracket() {
            LauncherBooster.getCpu().notifyWhenWindowAnimate(false, null, false)
        }

        @JvmStatic
        fun resetTaskVisualsAfterBracket(handler: OplusBaseSwipeUpHandler<*, *, *>) {
            handler.mRecentsView?.resetTaskVisuals()
        }

        @JvmStatic
        fun invokeSystemBarsHide(launcher: Launcher, it: Boolean?) {
            launcher.getTaskViewManager()?.makeSystemBarsHideIfNeed()
        }
    }
}
