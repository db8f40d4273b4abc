/*
 * Adapts an OplusRapidReactionAnimator to the swipe-up running-window animation interface and
 * exposes it as the animation object.
 */
package com.oplus.quickstep.gesture

import com.android.quickstep.SwipeUpAnimationLogic
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator

class RapidReactionRunningWindowAnim(private val mAnimator: OplusRapidReactionAnimator) :
    SwipeUpAnimationLogic.RunningWindowAnim {
    override fun getAnim(): Any {
        return mAnimator
    }

    /**
     * Cancel ends the animator, exactly as end() does.
     */
    override fun cancel() {
        mAnimator.end()
    }

    override fun end() {
        mAnimator.end()
    }
}
