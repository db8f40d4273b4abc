/*
 * Feeds animated values into transYProperty on recentsViewTransY, but only during the
 * app-swipe-to-recents continuation or when the interrupt spring animation feature is off. Null,
 * non-Float and NaN values are dropped.
 */
package com.oplus.quickstep.utils

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.views.OplusRecentsViewImpl

class TransYApplicator(private val recentsView: OplusRecentsViewImpl<*, *>) :
    OplusValueAnimator.ValueApplicator {
    override fun applyValue(value: Any?) {
        if (AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
            || !AppFeatureUtils.enableTaskViewInterruptSpringAnim()
        ) {
            val v = value as? Float
            if (v != null && !v.isNaN()) {
                recentsView.transYProperty.set(recentsView.recentsViewTransY, v)
            }
        }
    }
}
