/*
 * A single shared relay: listeners add or remove themselves, and the static calls pass each screen
 * event to all of them in the order they were added.
 */
package com.android.quickstep.util

import com.android.systemui.unfold.updates.screen.ScreenStatusProvider

/**
 * Passes screen on/off events, as the system reports them to the launcher, to the listeners
 * registered here.
 */
object ProxyScreenStatusProvider : ScreenStatusProvider {

    /**
     * Copy-on-write, so a listener may add or remove callbacks during dispatch without breaking
     * the loop; addIfAbsent keeps one entry per listener, so a listener added twice still gets
     * each event once.
     */
    private val mListeners = java.util.concurrent.CopyOnWriteArrayList<ScreenStatusProvider.ScreenListener>()

    override fun addCallback(listener: ScreenStatusProvider.ScreenListener) {
        mListeners.addIfAbsent(listener)
    }

    override fun removeCallback(listener: ScreenStatusProvider.ScreenListener) {
        mListeners.remove(listener)
    }

    /** The screen has been turned on. */
    @JvmStatic
    fun onScreenTurnedOn() {
        mListeners.forEach { it.onScreenTurnedOn() }
    }

    @JvmStatic
    fun onScreenTurningOff() {
        mListeners.forEach { it.onScreenTurningOff() }
    }
}
