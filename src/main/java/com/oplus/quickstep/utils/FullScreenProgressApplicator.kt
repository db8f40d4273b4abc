/*
 * Writes each animated value into the recents view's FULLSCREEN_PROGRESS. Null, non-Float or NaN
 * values are skipped and leave the last progress in place.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView

class FullScreenProgressApplicator(private val rv: OplusRecentsViewImpl<*, *>) :
    OplusValueAnimator.ValueApplicator {
    override fun applyValue(value: Any?) {
        val v = value as? Float
        if (v != null && !v.isNaN()) {
            RecentsView.FULLSCREEN_PROGRESS.set(rv, v)
        }
    }
}
