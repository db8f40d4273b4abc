/*
 * Registers the non-gesture touch handling under its own type value and name; the touch logic
 * itself is inherited unchanged.
 */
package com.oplus.quickstep.gesture.inputconsumer

import android.content.Context

import java.util.function.Consumer

/**
 *
 * 学习模式, 默认的滑动回调为空, 所以不用传递 run 回调即可
 */
class StudyModeInputConsumer(
    context: Context, swipeAction: Consumer<Boolean> = Consumer {}
) : NonGestureInputConsumer(context, swipeAction) {

    override fun getType(): Int {
        return 33554432
    }

    override fun getName(): String {
        return "TYPE_STUDY_MODE"
    }
}
