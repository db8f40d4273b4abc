package com.oplus.quickstep.gesture

import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.quickstep.panorama.PanoramaUtil
import java.util.function.Predicate

/**
 * Description: Predicate to determine whether panorama windows are dragged
 * into the tile layout without full screen while a flexible window animation exists
 */
class PanoramaDraggingPredicate : Predicate<OplusBaseSwipeUpHandler<*, *, *>> {
    override fun test(swipeupHandler: OplusBaseSwipeUpHandler<*, *, *>): Boolean {
        // A recents view that is not an OplusRecentsViewImpl is passed as null; a flexible-window
        // animation must also exist for this to hold.
        return PanoramaUtil.isDraggingPanoramaWindowsWithoutFullScreenIntoTileLayout(
            swipeupHandler.mRecentsView as? OplusRecentsViewImpl<*, *>, swipeupHandler
        ) && swipeupHandler.flexibleWindowAnim != null
    }
}
