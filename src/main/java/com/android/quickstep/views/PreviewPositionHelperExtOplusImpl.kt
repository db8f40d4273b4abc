/*
 * Default extension for positioning task preview thumbnails, and the base of the fold and tablet
 * variants. createExtWith binds it to its host PreviewPositionHelper, and the setters record
 * per-task flags that subclasses read in their overrides. Thumbnail scaling goes through one owned
 * IrregularPreviewHelper. The orientation and rotation hooks mostly return their src input,
 * changed only as each override shows.
 */
package com.android.quickstep.views

import android.graphics.Rect
import com.android.quickstep.IrregularPreviewHelper
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.ext.core.IExtCreator

open class PreviewPositionHelperExtOplusImpl : IPreviewPositionHelperExt, IExtCreator<IPreviewPositionHelperExt> {
    /**
     * Set through setIsUseInThumbnailView; the fold variant reads it to refuse rotation support in
     * grid recents.
     */
    var isUseInThumbnailView = false
        private set
    var isWindowPositionHelper = false
    /**
     * Stays null until createExtWith receives a PreviewPositionHelper; the orientation check
     * dereferences it with !!.
     */
    var mHost: TaskThumbnailView.PreviewPositionHelper? = null
    var mIsTopBottomSplitScreenTask = false
    var mIsWindowPositionHelper = false
    /**
     * The fold variant sets this when it forces half scale on a qualifying task.
     */
    var mRecalculateIfNeed = false
    private val mIrregularPreviewHelper = IrregularPreviewHelper()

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
        // Delegates to the owned irregular helper and passes only the width-related inputs;
        // targetH and availableHeight are not used here.
        return mIrregularPreviewHelper.calculateThumbnailScale(
            thumbnailData, targetW, availableWidth, croppedWidth, canvasWidth, scale
        )
    }

    override fun getIrregularPreviewHelper(): IrregularPreviewHelper {
        return mIrregularPreviewHelper
    }

    /**
     * Returns a new empty Rect on each call, meaning zero insets.
     */
    override fun getSplitScreenInsets(): Rect {
        return Rect()
    }

    override fun setIsTopBottomSplitScreenTask(isTopBottomSplitScreenTask: Boolean) {
        mIsTopBottomSplitScreenTask = isTopBottomSplitScreenTask
    }

    override fun setIsUseInThumbnailView(use: Boolean) {
        isUseInThumbnailView = use
    }

    override fun setIsWindowPositionHelper(isWindowPositionHelper: Boolean) {
        mIsWindowPositionHelper = isWindowPositionHelper
    }

    override fun updateIsOrientationDifferent(
        deltaRotate: Int,
        windowingModeSupportsRotation: Boolean,
        src: Boolean
    ): Boolean {
        // The host wrapper's orientation test for deltaRotate and src must both hold; the
        // windowingModeSupportsRotation argument is not used here.
        return mHost!!.wrapper.isOrientationChange(deltaRotate) && src
    }

    override fun updateIsOrientationDifferentInEnd(
        availableWidth: Float,
        availableHeight: Float,
        canvasWidth: Float,
        src: Boolean
    ): Boolean {
        return src
    }

    override fun updateWindowingModeSupportsRotation(
        currentRotation: Int,
        thumbnailRotation: Int,
        src: Boolean,
        isMultiTask: Boolean
    ): Boolean {
        // Rotation counts as supported if the incoming flag says so or the task is multi-task.
        return src || isMultiTask
    }

    override fun createExtWith(base: Any?): IPreviewPositionHelperExt {
        // A base of any other type leaves mHost null without failing here; the method returns this
        // same instance as the extension.
        mHost = base as? TaskThumbnailView.PreviewPositionHelper
        return this
    }
}
