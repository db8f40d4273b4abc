/*
 * Keeps the global animation controller's flag for the flexible recover-or-open animation in step
 * with the animator. Start sets the flag true, while cancel and end both set it false, so a
 * cancelled run also leaves it cleared. Start and end additionally log the spring's animation id.
 */
package com.android.launcher3.anim

import android.animation.Animator
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusAnimManager

private const val TAG: String = "OplusLauncherAppTransitionHelper"
internal class ResidentRemoteAnimListener (private val rectFSpringAnim: CustomRectFSpringAnim?) : NullableAnimatorListenerAdapter() {
    override fun onAnimationCancel(animator: Animator) {
        OplusAnimManager.getAnimController()!!.setFlexibleAppRecoverOrOpenAnimRunning(false)
    }

    override fun onAnimationEnd(animator: Animator) {
        LogUtils.d(TAG, "RecoverOrOpenAnim #" + rectFSpringAnim!!.getAnimationId() + " end")
        OplusAnimManager.getAnimController()!!.setFlexibleAppRecoverOrOpenAnimRunning(false)
    }

    override fun onAnimationStart(animator: Animator) {
        LogUtils.d(TAG, "RecoverOrOpenAnim #" + rectFSpringAnim!!.getAnimationId() + " Start")
        OplusAnimManager.getAnimController()!!.setFlexibleAppRecoverOrOpenAnimRunning(true)
    }
}
