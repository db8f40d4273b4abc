/*
 * Uses the non-gesture touch handling under its own type value and name, with pause detection
 * turned off.
 */
package com.oplus.quickstep.gesture.inputconsumer

import android.content.Context

import java.util.function.Consumer

class SuperPowerSaveModeInputConsumer(
    context: Context, swipeAction: Consumer<Boolean> = Consumer {}
) : NonGestureInputConsumer(context, swipeAction) {

    // With the listener cleared a pause never fires, so only a fast release can call the callback.
    init {
        // 不需要 回调, 直接禁用即可
        mMotionPauseDetector.setOnMotionPauseListener(null)
    }

    override fun getType(): Int {
        return 4194304
    }

    override fun getName(): String {
        return "TYPE_SUPER_POWER_SAVE_MODE"
    }

    companion object {
        private val TAG = "SuperPowerSaveModeInputConsumer"
    }
}
