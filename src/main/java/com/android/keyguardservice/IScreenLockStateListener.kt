/*
 * Callback for lock state changes; the sleep notice defaults to a no-op.
 */
package com.android.keyguardservice

interface IScreenLockStateListener {
    fun onKeyguardStartGoingToSleep() {

    }

    fun onScreenLockStateChange(screenLockState: ScreenLockState): Boolean
}
