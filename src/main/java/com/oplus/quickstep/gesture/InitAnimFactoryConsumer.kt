/*
 * Forwards each created AnimatorControllerWithResistance to the handler's
 * onAnimatorPlaybackControllerCreated, so that handler callback can be passed where a Java
 * Consumer is expected.
 */
package com.oplus.quickstep.gesture

import com.android.quickstep.util.AnimatorControllerWithResistance
import java.util.function.Consumer

internal class InitAnimFactoryConsumer(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>
) : Consumer<AnimatorControllerWithResistance> {

    override fun accept(anim: AnimatorControllerWithResistance) {
        handler.onAnimatorPlaybackControllerCreated(anim)
    }
}
