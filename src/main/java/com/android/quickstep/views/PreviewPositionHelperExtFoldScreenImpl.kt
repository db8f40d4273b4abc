/*
 * Foldable-screen variant of the preview position helper; while the fold is expanded it changes
 * thumbnail scaling and rotation decisions, and otherwise it defers to the base class. The first
 * matching rule picks the scale. A canvas wider than 0.8 of the available width or height forces
 * half scale, and a thumbnail that is not full screen scales by height. An in-canvas thumbnail
 * takes the smaller of the width and height fits, and anything else uses the base calculation. The
 * rotation overrides read the same expanded state and the flags stored on the base class.
 */
package com.android.quickstep.views

import androidx.fragment.app.LineAndLogHelper
import com.android.common.util.FloatLogHelper
import com.android.common.util.ScreenUtils
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.OplusTaskUtils
import mathutil.FloatMath

class PreviewPositionHelperExtFoldScreenImpl : PreviewPositionHelperExtOplusImpl() {

    override fun calculateThumbnailScale(
        thumbnailData: ThumbnailData,
        targetW: Float,
        targetH: Float,
        availableWidth: Float,
        availableHeight: Float,
        croppedWidth: Float,
        canvasWidth: Float,
        scale: Float
    ): Float {
        // For example, canvasWidth 900 on a 1000 by 2000 area gives max(0.9, 0.45) = 0.9, above
        // 0.8, so the half-scale branch runs; canvasWidth 700 gives 0.7 and falls through to the
        // later rules.
        if (ScreenUtils.isFoldScreenExpanded() &&
            FloatMath.max(canvasWidth / availableWidth, canvasWidth / availableHeight) > 0.8
        ) {
            // The fold is already expanded inside this branch, so the test reduces to
            // windowingMode 1 on a task that is not a top-bottom split.
            if (thumbnailData.windowingMode == 1 &&
                (!ScreenUtils.isFoldScreenExpanded() || !mIsTopBottomSplitScreenTask)
            ) {
                // This only marks the task for later recalculation; the returned scale is still
                // the half scale.
                mRecalculateIfNeed = true
            }
            return getIrregularPreviewHelper().setThumbnailScale(SCALE_HALF)
        }
        // Scales so the thumbnail height fills targetH and ignores width; for example, targetH
        // 600, availableHeight 1000 and scale 1 give 0.6.
        if (ScreenUtils.isFoldScreenExpanded() && OplusTaskUtils.isThumbnailNotFullScreen(thumbnailData)) {
            return getIrregularPreviewHelper().setThumbnailScale(targetH / (availableHeight * scale))
        }
        // The smaller fit keeps the whole thumbnail inside both bounds: targetW 400 over width
        // 1000 gives 0.4 and targetH 600 over height 1000 gives 0.6, so 0.4 is logged and used.
        if (thumbnailData.isInCanvas) {
            val thumbnailScale = FloatMath.min(targetW / (availableWidth * scale), targetH / (scale * availableHeight))
            val builder = LineAndLogHelper.lineWithTwoValues("calculateThumbnailScale: thumbnailScale=", thumbnailScale, ", targetW=", targetW, ", targetH=")
            FloatLogHelper.appendFloats(builder, targetH, ", availableWidth=", availableWidth, ", availableHeight=")
            LogUtils.i(TAG, builder.append(availableHeight).toString())
            return getIrregularPreviewHelper().setThumbnailScale(thumbnailScale)
        }
        // Falls back to the base calculation, which ignores targetH and availableHeight.
        return super.calculateThumbnailScale(
            thumbnailData, targetW, targetH, availableWidth, availableHeight, croppedWidth, canvasWidth, scale
        )
    }

    override fun updateIsOrientationDifferent(
        deltaRotate: Int,
        windowingModeSupportsRotation: Boolean,
        src: Boolean
    ): Boolean {
        // Unlike the base, this ignores src. It reports a change when the host wrapper sees one
        // for deltaRotate and either the fold is expanded or the windowing mode supports rotation.
        // mHost must already be set by createExtWith, or !! throws.
        return mHost!!.wrapper.isOrientationChange(deltaRotate) &&
            (ScreenUtils.isFoldScreenExpanded() || windowingModeSupportsRotation)
    }

    override fun updateIsOrientationDifferentInEnd(
        availableWidth: Float,
        availableHeight: Float,
        canvasWidth: Float,
        src: Boolean
    ): Boolean {
        // Repeats the 0.8 canvas-ratio test of the half-scale branch, so those thumbnails never
        // end up orientation-different; otherwise src passes through.
        return if (ScreenUtils.isFoldScreenExpanded() &&
            Math.max(canvasWidth / availableWidth, canvasWidth / availableHeight) > 0.8
        ) false else src
    }

    override fun updateWindowingModeSupportsRotation(
        currentRotation: Int,
        thumbnailRotation: Int,
        src: Boolean,
        isMultiTask: Boolean
    ): Boolean {
        // Three things must hold. First, mIsWindowPositionHelper is set, the fold is not expanded,
        // or the two rotations differ in direction. Second, src or isMultiTask is set. Third, it
        // is not a thumbnail-view helper while grid recents is enabled.
        return (mIsWindowPositionHelper || !ScreenUtils.isFoldScreenExpanded() ||
            !ScreenUtils.isSameDirection(currentRotation, thumbnailRotation)) &&
            (src || isMultiTask) &&
            (!OplusGridRecentsConfig.isEnable() || !isUseInThumbnailView)
    }

    companion object {
        /**
         * Fixed scale returned when the expanded canvas ratio exceeds 0.8.
         */
        const val SCALE_HALF = 0.5f
        const val TAG = "PreviewPositionHelperExtFoldScreenImpl"
    }
}
