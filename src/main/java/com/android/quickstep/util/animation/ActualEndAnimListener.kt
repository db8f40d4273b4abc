package com.android.quickstep.util.animation

import android.animation.Animator
import com.android.launcher3.anim.NullableAnimatorListenerAdapter

/**
 * AnimListener with onAnimActualEnd callback
 */
open class ActualEndAnimListener : NullableAnimatorListenerAdapter() {

    /**
     * Empty by default; subclasses override it, and nothing in this class calls it. The async
     * callbacks report the end without an animator, so it may be null.
     */
    open fun onAnimActualEnd(animation: Animator?) {
    }
}
