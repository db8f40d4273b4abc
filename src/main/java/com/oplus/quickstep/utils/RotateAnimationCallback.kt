/*
 * Runs when the recents rotation animation finishes, whether cancelled or not. It sets the dock
 * alpha for the final orientation if dock animation was requested, then logs its decision. It then
 * moves relay interaction to EnterRecent and dismisses the phone manager entrance guide when the
 * new rotation is landscape.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.view.Surface
import com.android.common.util.AnimationCallback
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceGuide
import com.oplus.quickstep.relay.data.RelayState
import kotlin.jvm.internal.Ref

class RotateAnimationCallback(private val newRotation: Int,
                              private val rv: OplusRecentsViewImpl<*, *>,
                              private val fadeInChildren: Boolean,
                              private val withDockAnim: Ref.BooleanRef,
                              private val dockViewAlphaProp:   MultiValueAlpha.AlphaProperty?): AnimationCallback() {
    override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
        val isNewPortrait = newRotation == Surface.ROTATION_0 || newRotation == Surface.ROTATION_180
        val isRecentsViewCurrentPortrait = rv.dockView?.isRecentsViewPortrait() ?: false
        // With fadeInChildren the new rotation decides; otherwise the dock view's current
        // orientation does, and landscape is assumed without a dock view. ROTATION_90 with
        // fadeInChildren gives dock alpha 0.
        val isFinalPortrait = if (fadeInChildren) isNewPortrait else isRecentsViewCurrentPortrait
        // withDockAnim is a shared reference read at finish time, so later changes to it still
        // count.
        if (withDockAnim.element) {
            dockViewAlphaProp?.value = if (isFinalPortrait) 1f else 0f
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "", "RecentsViewAnimUtil",
                "rotate animator onAnimationFinish, isCancelled: $isCancelled, isNewPortrait: $isNewPortrait, " +
                        "withDockAnim: ${withDockAnim.element}, isRecentsViewCurrentPortrait: $isRecentsViewCurrentPortrait, " +
                        "isFinalPortrait: $isFinalPortrait"
            )
        }

        rv.relayInteraction.update(RelayState.EnterRecent)

        if (!isNewPortrait) {
            PhoneManagerEntranceGuide.dismiss()
        }
    }
}
