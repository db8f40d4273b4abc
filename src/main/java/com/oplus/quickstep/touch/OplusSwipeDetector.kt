/*
 * Reports a drag only when the displacement changed since the last report, passing the
 * displacement minus mSubtractDisplacement. The value is sent at once, or queued as a runnable
 * when mIsDelayReport is set.
 */
package com.oplus.quickstep.touch

import android.content.Context
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import com.android.launcher3.touch.OplusSingleAxisSwipeDetector
import com.android.launcher3.touch.SingleAxisSwipeDetector

class OplusSwipeDetector(
    context: Context,
    listener: SingleAxisSwipeDetector.Listener,
    direction: SingleAxisSwipeDetector.Direction
) : OplusSingleAxisSwipeDetector(context, listener, direction) {

    override fun reportDragging(event: MotionEvent?) {
        if (mDisplacement != mLastDisplacement) {
            if (mIsDelayReport) {
                Log.d(tag, "onDrag disp=" + mDisplacement);
            }
            mLastDisplacement.set(mDisplacement)
            val p = sTempPoint
            // The indexed assignment calls PointF.set(x, y), giving the offset-adjusted
            // displacement.
            p[mDisplacement.x - mSubtractDisplacement.x] = mDisplacement.y - mSubtractDisplacement.y
            if (mIsDelayReport) {
                // A copy is queued because sTempPoint is rewritten on each call before the
                // runnable runs.
                val tempPointF = PointF(p)
                mDelayedReportList.add(Runnable { reportDraggingInternal(tempPointF, event) })
            } else {
                reportDraggingInternal(p, event)
            }

        }
    }
}
