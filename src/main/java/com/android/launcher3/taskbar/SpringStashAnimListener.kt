/*
 * Ties an icon translation-Y spring to a wrapping animator. When the animator starts, the spring
 * gets the controller's end listener and animates toward endTransY. On success it is jumped to its
 * end if allowed, and on cancel a running spring is cancelled.
 */
package com.android.launcher3.taskbar

import android.animation.Animator
import com.android.common.util.DebugLogUtils
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.quickstep.util.animation.SpringAnimation
import com.oplus.basecommon.log.LogUtils

class SpringStashAnimListener : AnimationSuccessListener {

    private var iconTranslationYForSpringStash: SpringAnimation? = null
    private var controller: OplusTaskbarStashController? = null
    private var endTransY: Float = 0.toFloat()

    constructor(iconTranslationYForSpringStash: SpringAnimation?, controller: OplusTaskbarStashController?, endTransY: Float) {
        this.iconTranslationYForSpringStash = iconTranslationYForSpringStash
        this.controller = controller
        this.endTransY = endTransY
    }

    override fun onAnimationSuccess(animator: Animator) {
        DebugLogUtils.logDebug("SpringWrapper anim success, springRunning=", "TaskbarStashController", iconTranslationYForSpringStash!!.isRunning)
        // When canSkipToEnd is false, the spring keeps moving toward endTransY after the wrapper
        // finishes.
        if (iconTranslationYForSpringStash!!.canSkipToEnd()) {
            if (iconTranslationYForSpringStash!!.isRunning) {
                iconTranslationYForSpringStash!!.finishToEndImmediately()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        LogUtils.i("TaskbarStashController", "SpringWrapper anim start")
        // The end listener is attached before the spring starts, so it is in place when the spring
        // settles.
        iconTranslationYForSpringStash!!.addEndListener(controller!!.iconTranslationYForSpringStashEndListener)
        iconTranslationYForSpringStash!!.animateToFinalPosition(this.endTransY)
    }

    override fun onAnimationCancel(animation: Animator) {
        super.onAnimationCancel(animation)
        LogUtils.i("TaskbarStashController", "SpringWrapper anim cancel")
        // A spring that is not running is left alone.
        if (iconTranslationYForSpringStash!!.isRunning) {
            iconTranslationYForSpringStash!!.cancel()
        }
    }

}
