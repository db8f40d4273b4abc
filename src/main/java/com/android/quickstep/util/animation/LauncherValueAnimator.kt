/*
 * A ValueAnimator with a one-way off switch: after markDisable, start returns at once, and nothing
 * in the class clears the flag again.
 */
package com.android.quickstep.util.animation

import android.animation.ValueAnimator

/**
 * A value animator that can be switched off for good: once [markDisable] is called it no longer
 * starts.
 */
class LauncherValueAnimator : ValueAnimator() {

    /**
     * Volatile so a disable from another thread is seen by the next start.
     */
    @Volatile
    var isDisabled = false
        private set

    fun markDisable() {
        isDisabled = true
    }

    override fun start() {
        if (isDisabled) return
        super.start()
    }

    companion object {
        @JvmStatic
        fun ofFloat(vararg values: Float): LauncherValueAnimator =
            LauncherValueAnimator().apply { setFloatValues(*values) }
    }
}
