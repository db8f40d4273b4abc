/*
 * Applies animated values as the recents view's scale, but only during the app-swipe-to-recents
 * continuation or when the interrupt spring animation feature is off. Null, non-Float and NaN
 * values are ignored.
 */
package com.oplus.quickstep.utils

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherAnimUtils
import com.android.quickstep.views.OplusRecentsViewImpl

class ScaleApplicator(private val rv: OplusRecentsViewImpl<*, *>) : OplusValueAnimator.ValueApplicator {
    override fun applyValue(value: Any?) {
        if (AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
            || !AppFeatureUtils.enableTaskViewInterruptSpringAnim()
        ) {
            val v = value as? Float
            if (v != null && !v.isNaN()) {
                LauncherAnimUtils.SCALE_PROPERTY.set(rv, v)
            }
        }
    }
}
