/*
 * Turns a running CustomRectFSpringAnim back into a reverse-to-open animation toward the last
 * task, but only if the swipe handler is still valid and the animation is still running. It first
 * updates the iconDisappear and isReverse flags, which the caller also holds. It then starts
 * either the launcher content animation or the client-scene content animation on the record's
 * animator set, chosen by handler.toClientAnim. After that it retargets the gesture state to
 * LAST_TASK, clears the icon layer flags and caches the icon view as local transition info.
 */
package com.android.quickstep

import android.os.Bundle
import android.view.View
import com.android.common.util.FreezeSFFrameUtils
import com.android.launcher3.views.OplusFloatingIconView
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.gesture.helper.FastGestureHelper
import com.oplus.quickstep.integration.LocalTransInfo
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.system.RemoteAnimFrameRateManager
import java.util.concurrent.atomic.AtomicBoolean

class ReverseRecentAnimRunnable(
    private val handler: OplusLauncherSwipeHandlerV2Impl,
    private val anim: CustomRectFSpringAnim,
    private val iconDisappear: AtomicBoolean,
    private val isReverse: AtomicBoolean,
    private val iconView: View,
    private val runningTaskTarget: RemoteAnimationTargetCompat,
    private val isBackToAllApps: Boolean,
    private val allAppsToNormal: Boolean
) : Runnable {

    /**
     * Both checks are needed: if the handler is invalidated or the animation has stopped, there is
     * nothing left to reverse, so run does nothing.
     */
    private fun isRunnable() =
        handler.mStateCallback.hasStates(AbsSwipeUpHandler.STATE_HANDLER_INVALIDATED).not() && anim.isRunning()

    override fun run() {
        if (!isRunnable()) {
            // Skip the reverse as the running anim has been reset.
            LogUtils.d(handler.TAG, "Ignore as anim has been reset.")
            return
        }
        RemoteAnimFrameRateManager.setFrameRateTarget(-1, 20201)
        LogUtils.d(handler.TAG, "Success to reverse recent animation.")
        // These are shared AtomicBooleans passed in by the caller. They are updated before the
        // content animations below start, so they already show the reverse state.
        iconDisappear.set(false)
        isReverse.set(true)
        (handler.floatingIconView as? OplusFloatingIconView).apply {
            this?.hideOriginalIcon(iconView)
        }
        handler.mActivity.rootView.setForceHideBackArrow(false)
        // The boost is posted to the UX executor instead of running inline, so this runnable does
        // not wait for it.
        OplusExecutors.UX_TASK_EXECUTOR.execute(AfterReverseBoostRunnable)
        // Each link in the running-task chain may be null, so packageName can be null.
        val packageName = handler.mGestureState.runningTask?.topTask?.topActivity?.packageName
        FreezeSFFrameUtils.freezeSFFrame(packageName, false)
        if (handler.toClientAnim.not()) {
            val extra = Bundle().apply {
                // This is true only when going back to all apps without switching all apps to
                // normal. For example, isBackToAllApps=true with allAppsToNormal=false gives true,
                // while both true gives false.
                putBoolean("is_all_apps_anim", isBackToAllApps && allAppsToNormal.not())
                // Falls back to false when there is no animation record.
                putBoolean("is_flexible_window_scene", handler.mAnimationRecord?.isFlexibleWindowScene() ?: false)
            }
            handler.mActivity.contentViewAnimManager.startLauncherContentAnim(
                handler.mAnimationRecord!!.animatorSet,
                true,
                extra
            )
        } else {
            // The client path also passes the running task's remote animation target and uses no
            // extras bundle.
            handler.mActivity.contentViewAnimManager.startClientSceneContentAnim(
                handler.mAnimationRecord!!.animatorSet,
                runningTaskTarget,
                true
            )
        }
        // The gesture is retargeted to the last task because the animation now runs back toward
        // opening it.
        handler.mGestureState.setEndTarget(GestureState.GestureEndTarget.LAST_TASK, false)
        handler.mGestureState.openAnimState = true
        // Clears the icon layer holder's suppression and visibility flags. The line after next
        // marks the animator set as REVERSE_TO_OPEN.
        handler.mAnimationRecord?.iconLayerHolder?.resetShouldSuppressOriginalIconSurfaceAlpha()
        handler.mAnimationRecord?.iconLayerHolder?.resetIconToVisibleFlag()
        handler.mAnimationRecord?.animatorSet?.updateAnimType(CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN)
        FastGestureHelper.updateStartAppsTimeMillis()
        // Caches only the icon view, with no other transition data, in the animation controller.
        OplusAnimManager.getAnimController()
            .cacheLocalTransInfo(LocalTransInfo(iconView, null, null))
    }
}
