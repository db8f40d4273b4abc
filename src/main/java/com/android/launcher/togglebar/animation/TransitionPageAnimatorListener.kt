/*
 * Listens to the arrange layout change animation, opening an async trace section when it starts.
 * On end or cancel it calls the helper's end listeners, closes the trace and clears
 * helper.mFadeAnimationSet. Cancel and end run the same steps, so listeners are notified and the
 * trace is closed on either path.
 */
package com.android.launcher.togglebar.animation

import android.animation.Animator
import android.view.View
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper.OnAnimationEndListener
import com.oplus.quickstep.utils.TracePrintUtil

class TransitionPageAnimatorListener(
    val viewsInlined: java.util.ArrayList<View>,
    val helper: ArrangeLayoutSpringAnimationHelper,
    val viewsInlined1: java.util.ArrayList<View>,
    val viewsAlphaCellLayoutsInlined: java.util.ArrayList<out View>,
    helper1: ArrangeLayoutSpringAnimationHelper,
    val viewsAlphaCellLayoutsInlined1: java.util.ArrayList<out View>
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ARRANGE_LAYOUT_CHANGE_ANIMAL)
    }

    override fun onAnimationEnd(animation: Animator) {
        // Listeners are called from a clone, so one can remove itself without breaking the loop.
        // If the live list becomes empty during the loop, the remaining clone entries are skipped.
        // If the clone is not an ArrayList, no listener is called.
        helper.mAnimEndListeners?.let { listeners ->
            listeners.clone().let {
                it as? ArrayList<OnAnimationEndListener>
            }?.forEach {
                if (listeners.isNotEmpty()) {
                    it.onAnimationEnd()
                } else {
                    return@forEach
                }
            }
        }
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ARRANGE_LAYOUT_CHANGE_ANIMAL)
        // Once cleared, DealWhenAlphaAnimUpdateAction's null check no longer reaches this set.
        helper.mFadeAnimationSet = null
    }

    override fun onAnimationCancel(animation: Animator) {
        helper.mAnimEndListeners?.let { listeners ->
            listeners.clone().let {
                it as? ArrayList<OnAnimationEndListener>
            }?.forEach {
                if (listeners.isNotEmpty()) {
                    it.onAnimationEnd()
                } else {
                    return@forEach
                }
            }
        }
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ARRANGE_LAYOUT_CHANGE_ANIMAL)
        // Cleared on cancel as on end, so no later frame can reach a cancelled set.
        helper.mFadeAnimationSet = null
    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
