/*
 * Serves as the open base whose every method is a no-op or a fixed answer, so callers can use one
 * type whether or not interruption is on. AnimationSeqHelper overrides the gesture and sequence
 * methods. Only delayFinishRecents does work here: it runs the finish at once.
 */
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

    /** Moves the controller on to its next finish sequence once a recents animation succeeded. */
    open fun updateNextFinishSeqIdIfNeed(controller: RecentsAnimationController?) {
    }

    /**
     * Runs or holds back the finish of a recents animation; true when it was held back. Without
     * interruption nothing waits, so the finish runs at once.
     */
    open fun delayFinishRecents(finish: Runnable): Boolean {
        // The finish runs on the caller's thread before the method returns, so a false result
        // always means the work is already done.
        finish.run()
        return false
    }

    /** Drops a finish that was held back, because an app launch takes over. */
    open fun clearFinishRecentsRunnable() {
    }

    /** Adds the sequence id a launch carries; without interruption there is no sequence to add. */
    open fun addSeqId(bundle: android.os.Bundle) {
    }

    /** Whether the recents animation may finish now. */
    open fun canFinishRecent(): Boolean = true
}
