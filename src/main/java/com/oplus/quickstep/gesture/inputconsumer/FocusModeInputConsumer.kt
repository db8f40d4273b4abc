/*
 * Reuses the non-gesture touch handling under a separate type value and name, so only those two
 * identifiers differ from the base consumer.
 */
package com.oplus.quickstep.gesture.inputconsumer

import android.content.Context

import java.util.function.Consumer

/**
 *
 * 专注模式, 默认的滑动回调为空, 所以不用传递 run 回调即可
 */
class FocusModeInputConsumer(
    context: Context, swipeAction: Consumer<Boolean> = Consumer {}
) : NonGestureInputConsumer(context, swipeAction) {

    override fun getType(): Int {
        return 8388608
    }

    override fun getName(): String {
        return "TYPE_FOCUS_MODE"
    }

    companion object {
        private const val TAG = "FocusModeInputConsumer"
    }
}
