/*
 * Hides the thumbnail background while a rotation animation runs: alpha 0 on start, 1 on end. Both
 * callbacks cast the view to OplusTaskThumbnailViewImpl without a check.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.TaskThumbnailView

class RotateThumbnailAnimListener(private val thumbnailView: TaskThumbnailView): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        (thumbnailView as OplusTaskThumbnailViewImpl).updateBackgroundAlpha(1f)
    }

    override fun onAnimationStart(animation: Animator) {
        (thumbnailView as OplusTaskThumbnailViewImpl).updateBackgroundAlpha(0f)
    }
}
