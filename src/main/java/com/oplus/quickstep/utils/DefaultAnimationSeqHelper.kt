package com.oplus.quickstep.utils

import com.android.quickstep.RecentsAnimationController

/**
 * Orders the finishes of recents animations and gestures, on devices without animation
 * interruption: gestures are never held back and every finish has sequence 0.
 */
open class DefaultAnimationSeqHelper {

    /** Whether a new gesture may take its touches now, rather than have them buffered. */
    open fun canInterceptGesture(): Boolean = true

    /** Forgets that a gesture was held back. */
    open fun resetInterceptState() {
    }

    /** The sequence id of the next finish of the controller's animation. */
    open fun getNextFinishSeqId(controller: RecentsAnimationController): Int = 0
}
