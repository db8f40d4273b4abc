/*
 * A Runnable whose only work, for type 1, is to call the CPU booster's notifyWhenWindowAnimate
 * with false; any other type makes run do nothing.
 */
package com.android.launcher.breeno

import com.oplus.basecommon.util.LauncherBooster

/**
 * Runs once the workspace page transition that brought the assistant screen ended: the CPU
 * boost of the window animation is released. [type] 1 is the only kind the launcher posts.
 */
class BreenoPageTransitionCallback(private val type: Int) : Runnable {
    override fun run() {
        if (type == 1) {
            LauncherBooster.cpu.notifyWhenWindowAnimate(false, null, false)
        }
    }
}
