/*
 * Gives the shared non-gesture touch handling its own type value and name; with the default
 * callback, a pause or fling still runs the base class's mistouch and overlay steps.
 */
package com.oplus.quickstep.gesture.inputconsumer

import android.content.Context

import java.util.function.Consumer

/**
 *
 * 儿童模式, 默认的滑动回调为空, 所以不用传递 run 回调即可
 */
class ChildModeInputConsumer(
    context: Context, swipeAction: Consumer<Boolean> = Consumer {}
) : NonGestureInputConsumer(context, swipeAction) {

    override fun getType(): Int {
        return 1048576
    }

    override fun getName(): String {
        return "TYPE_CHILD_MODE"
    }

    companion object {
        private const val TAG = "ChildModeInputConsumer"
    }
}
