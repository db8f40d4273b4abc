/*
 * Feeds each animated value into the recents view's adjacent-page horizontal offset. It writes
 * either through the interrupt-spring controller's offset animator or directly through the view
 * property, depending on a feature flag.
 */
package com.android.quickstep.uioverrides

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.utils.OplusValueAnimator

class AdjacentOffsetApplicator(
    private val startValue: Float?,
    private val controller: OplusRecentsViewStateControllerImpl,
    private val exitRecent: Boolean,
    private val view: LauncherRecentsView
) : OplusValueAnimator.ValueApplicator {

    override fun applyValue(value: Any?) {
        // Values that are not Float, and NaN values, are dropped, so nothing is written for them.
        value.let {
            (value as? Float)?.takeUnless { it.isNaN() }
                ?.let {
                    val floatValue = it as Float
                    // The first value that differs from startValue marks the content-alpha
                    // animation as allowed to end; this code only ever sets the flag to true.
                    if (startValue != floatValue && !controller.mCanEndContentAlphaAnim) {
                        controller.mCanEndContentAlphaAnim = true
                    }
                    if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
                        // When exiting recents with the spring feature on, no offset is written at
                        // all.
                        if (!exitRecent) {
                            (controller.mRecentsView as LauncherRecentsView)
                                .recentInterruptSpringCtrl.adjacentPageOffsetAnimator
                                .apply { setProgress(floatValue) }
                        }
                    } else {
                        RecentsView.getAdjacentPageHorizontalOffsetProperty().setValue(view, floatValue)
                    }
                }
        }
    }
}
