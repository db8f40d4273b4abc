/*
 * Keeps the time and count of finishes in its own fields. getNextFinishSeqId records the finish
 * time and counts up. canInterceptGesture compares the clock with that time and stays blocked
 * until resetInterceptState clears both.
 */
package com.oplus.quickstep.utils

import android.os.SystemClock
import com.android.quickstep.RecentsAnimationController

/**
 * Orders the finishes of recents animations and gestures when animations can be interrupted:
 * each finish gets the next sequence id, and a gesture that starts within MAX_DELAY_TIME of a
 * finish is held back until the finish is through.
 */
class AnimationSeqHelper : DefaultAnimationSeqHelper() {

    private var finishSeqId = 0
    private var lastFinishTime = 0L
    private var interceptBlocked = false

    override fun canInterceptGesture(): Boolean {
        if (interceptBlocked) {
            return false
        }
        val sinceFinish = SystemClock.uptimeMillis() - lastFinishTime
        // A zero time means no finish since the last reset. Example: a finish at 1000 ms and a
        // gesture at 1250 ms give 250, which is inside 0..299, so the gesture is held back; at
        // 1300 ms it passes.
        interceptBlocked = lastFinishTime != 0L && sinceFinish in 0 until MAX_DELAY_TIME
        return !interceptBlocked
    }

    override fun resetInterceptState() {
        interceptBlocked = false
        lastFinishTime = 0L
    }

    @Synchronized
    override fun getNextFinishSeqId(controller: RecentsAnimationController): Int {
        lastFinishTime = SystemClock.uptimeMillis()
        finishSeqId++
        return finishSeqId
    }

    companion object {
        /** How long after a finish, in ms, a new gesture or click still counts as part of it. */
        const val MAX_DELAY_TIME = 300L
    }
}
