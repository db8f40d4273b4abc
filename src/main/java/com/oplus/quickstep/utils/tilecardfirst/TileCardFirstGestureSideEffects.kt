/*
 * Holds the handler-side work behind the context's side-effecting calls as a stateless object that
 * receives the handler on every call. Most functions forward to a single handler method.
 * onBeginCardAnimGestureSideEffects combines several cleanups of recents scrolling state, and the
 * reset-and-attach call runs two handler steps in a fixed order.
 */
package com.oplus.quickstep.utils.tilecardfirst

import com.android.quickstep.GestureState
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

/**
 * Handler-bound implementations of card-first host operations used by
 * [TileCardFirstGestureContext].
 */
internal object TileCardFirstGestureSideEffects {

    fun executeFinishRecentsAfterLaunchAppeared(
        handler: OplusBaseSwipeUpHandler<*, *, *>,
        appearedTaskTargets: Array<RemoteAnimationTargetCompat>,
    ) {
        handler.executeFinishRecentsAfterLaunchAppearedInternal(appearedTaskTargets)
    }

    fun onBeginCardAnimGestureSideEffects(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        val gestureState = handler.gestureState
        // Clears the recents-scrolling-finished state only if it is set. The next two lines drop
        // the handler's pending page-scroll timeout runnable and the recents page-transition end
        // callback, so none of them stays pending once the card animation begins.
        gestureState.clearStateIfNeed(GestureState.STATE_RECENTS_SCROLLING_FINISHED)
        handler.clearRvPageScrollTimeoutRunnable()
        handler.recentsView?.setOnPageTransitionEndCallback(null)
    }

    fun animateToNewTaskEndTarget(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        handler.animateToNewEndTargetForTileCardFirst()
    }

    fun resetCurrentAnimationStateAndAttachRecentsToAppWindow(
        handler: OplusBaseSwipeUpHandler<*, *, *>,
    ) {
        // The animation state is reset before recents is attached to the app window, and callers
        // get both steps in this order through one call.
        handler.resetCurrentAnimationStateForTileCardFirst()
        handler.attachRecentsToAppWindowForTileCardFirst()
    }

    fun ensureLauncherStateForNewTask(handler: OplusBaseSwipeUpHandler<*, *, *>) {
        handler.ensureLauncherStateForTileCardFirstNewTask()
    }
}
