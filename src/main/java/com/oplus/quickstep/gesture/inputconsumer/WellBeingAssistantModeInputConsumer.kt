/*
 * Wraps the non-gesture touch handling with a separate type value and name; everything else,
 * including the empty default callback, behaves as in the base.
 */
package com.oplus.quickstep.gesture.inputconsumer

import android.content.Context

import java.util.function.Consumer

class WellBeingAssistantModeInputConsumer(
    context: Context, swipeAction: Consumer<Boolean> = Consumer {}
) : NonGestureInputConsumer(context, swipeAction) {

    override fun getType(): Int {
        return 67108864
    }

    override fun getName(): String {
        return "TYPE_WELL_BEING_ASSISTANT_MODE"
    }

    companion object {
        private const val TAG = "WellBeingAssistantModeInputConsumer"
    }
}
