package com.oplus.quickstep.gesture

import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import java.util.function.Predicate

/**
 * Checks whether a flexible-window gesture without animation targets ends on a zoomed top window.
 */
class FlexibleWindowConsumePredicate : Predicate<OplusBaseSwipeUpHandler<*, *, *>> {
    override fun test(swipeupHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
        // True only when no recents animation targets have arrived yet and the top window is
        // zoomed.
        return swipeupHandler.newOtherActivityConsumeForFlexibleWindow
                && swipeupHandler.mRecentsAnimationTargets == null
                && ZoomWindowChangeObserver.getTopWindowZoom()
    }
}
