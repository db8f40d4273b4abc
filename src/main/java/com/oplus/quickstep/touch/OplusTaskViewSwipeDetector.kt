package com.oplus.quickstep.touch

import android.content.Context
import com.android.launcher3.touch.SingleAxisSwipeDetector
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.views.RecentsView

/**
 * Swipe detector for a RecentsView. Its direction checks defer to the view's paged orientation
 * handler, so which displacement sign counts as positive or negative follows that handler and
 * mIsRtl.
 */
class OplusTaskViewSwipeDetector(
    context: Context,
    l: SingleAxisSwipeDetector.Listener,
    dir: SingleAxisSwipeDetector.Direction,
    private val mRv: RecentsView<*, *>
) : SingleAxisSwipeDetector(context, l, dir) {

    /**
     * Needs bit value 2 in mScrollDirections: a value of 3 allows both directions, and 1 allows
     * only the positive direction.
     */
    override fun canScrollNegative(displacement: Float): Boolean {
        // The handler is read on each call, so it reflects the view's current handler.
        val oplusPagedOrientationHandler: OplusBasePagedOrientationHandler = mRv.pagedOrientationHandler
        return (mScrollDirections and 2) > 0 &&
                oplusPagedOrientationHandler.isNegative(
                    displacement,
                    mIsRtl
                )
    }

    override fun canScrollPositive(displacement: Float): Boolean {
        val oplusPagedOrientationHandler: OplusBasePagedOrientationHandler = mRv.pagedOrientationHandler
        return (mScrollDirections and 1) > 0 &&
                oplusPagedOrientationHandler.isPositive(
                    displacement,
                    mIsRtl
                )
    }


}
