/*
 * Declares the hooks that a preview-position helper calls to adjust thumbnail scaling and
 * rotation. Setters record whether the helper serves a thumbnail view or a window, and whether the
 * task is a top-bottom split. Each update method takes an earlier orientation decision plus the
 * src flag and returns a revised boolean. The getters expose split-screen insets and an irregular
 * preview helper.
 */
package com.android.quickstep.views

import android.graphics.Rect
import com.android.quickstep.IrregularPreviewHelper
import com.android.systemui.shared.recents.model.ThumbnailData

interface IPreviewPositionHelperExt {

    fun setIsUseInThumbnailView(use: Boolean)

    fun setIsWindowPositionHelper(isWindowPositionHelper: Boolean)

    fun calculateThumbnailScale(
        thumbnailData: ThumbnailData,
        targetW: Float,
        targetH: Float,
        availableWidth: Float,
        availableHeight: Float,
        croppedWidth: Float,
        canvasWidth: Float,
        scale: Float
    ): Float

    fun updateWindowingModeSupportsRotation(
        currentRotation: Int,
        thumbnailRotation: Int,
        src: Boolean,
        isMultiTask: Boolean
    ): Boolean

    fun updateIsOrientationDifferent(
        deltaRotate: Int,
        windowingModeSupportsRotation: Boolean,
        src: Boolean
    ): Boolean

    fun updateIsOrientationDifferentInEnd(
        availableWidth: Float,
        availableHeight: Float,
        canvasWidth: Float,
        src: Boolean
    ): Boolean

    fun setIsTopBottomSplitScreenTask(isTopBottomSplitScreenTask: Boolean)

    fun getSplitScreenInsets(): Rect

    fun getIrregularPreviewHelper(): IrregularPreviewHelper
}
