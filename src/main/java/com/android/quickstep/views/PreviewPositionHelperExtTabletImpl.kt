/*
 * Tablet variant of the preview helper. A tall thumbnail that does not fill the screen is scaled
 * to the target height, and that scale is kept. Every other thumbnail goes to the base width-based
 * calculation.
 */
package com.android.quickstep.views

import android.graphics.Bitmap
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.quickstep.utils.OplusTaskUtils

class PreviewPositionHelperExtTabletImpl : PreviewPositionHelperExtOplusImpl() {
    private var mThumbnailScale = 0f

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
        val thumbnail: Bitmap? = thumbnailData.thumbnail
        // A missing bitmap counts as not wide, so that thumbnail can still take the height branch;
        // a square one counts as wide.
        val isWideThumbnail = thumbnail != null && thumbnail.width >= thumbnail.height
        if (OplusTaskUtils.isThumbnailNotFullScreen(thumbnailData) && !isWideThumbnail) {
            // For example, targetH 800, availableHeight 1600 and scale 1 give 0.5, which is stored
            // and handed to the irregular helper.
            mThumbnailScale = targetH / (availableHeight * scale)
            return getIrregularPreviewHelper().setThumbnailScale(mThumbnailScale)
        }
        return super.calculateThumbnailScale(
            thumbnailData, targetW, targetH, availableWidth, availableHeight, croppedWidth, canvasWidth, scale
        )
    }
}
