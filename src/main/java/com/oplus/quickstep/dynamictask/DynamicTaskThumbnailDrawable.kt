/*
 * Draws a task's thumbnail bitmap, turned to match the current recents rotation when the thumbnail
 * was captured at 90 or 270 degrees. The rotation, translation and scale matrix is built once in
 * the constructor from the task view's thumbnail data and orientation state. drawInternal uses
 * that matrix when it exists and otherwise falls back to the plain FastBitmapDrawable drawing, so
 * later rotation changes are not picked up.
 */
package com.oplus.quickstep.dynamictask

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.view.Surface
import com.android.common.debug.LogUtils
import com.android.launcher3.Utilities
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.quickstep.views.OplusTaskViewImpl

class DynamicTaskThumbnailDrawable(val taskView: OplusTaskViewImpl) :
    FastBitmapDrawable(taskView.thumbnail.thumbnail) {

    companion object {
        private const val TAG = "RDT_Drawable"
        private const val ROTATION_COUNT = 4 // 默认0,1,2,3共4个值
        private const val DEGREES_90 = 90.0f
    }

    /**
     * Stays null when the bitmap, thumbnail view or data is missing, or the thumbnail rotation is
     * 0 or 180; a null value means the default draw path.
     */
    private var matrix: Matrix? = null

    init {
        initMatrix()
    }

    /**
     * The delta is the thumbnail rotation minus the current rotation, wrapped into 0..3. For
     * example, thumbnail 1 with current 3 gives -2+4=2, so the bitmap is rotated 180 degrees and
     * shifted by (width, height). A 90 degree turn moves the bitmap to negative x, so it is
     * shifted by its height; a 270 degree turn moves it to negative y, so it is shifted by its
     * width. The scale maps the bitmap width, which is vertical after a quarter turn, onto the
     * view height. The dim tint is applied only on this rotated path.
     */
    private fun initMatrix() {
        if (mBitmap == null) return
        val thumbnailView = taskView.thumbnail ?: return
        val thumbnailData = thumbnailView.mThumbnailData ?: return
        var thumbnailRotation = thumbnailData.rotation
        if (thumbnailRotation == Surface.ROTATION_0
            || thumbnailRotation == Surface.ROTATION_180
        ) {
            // 仅处理90和270度的缩略图
            return
        }
        mPaint.colorFilter = Utilities.makeColorTintingColorFilter(
            thumbnailView.getDimColor(), thumbnailView.dimAlpha,
        )
        val currentRotation = taskView.recentsView.pagedViewOrientedState.recentsActivityRotation
        var detalRotation = thumbnailRotation - currentRotation
        if (detalRotation < 0) {
            detalRotation += ROTATION_COUNT
        }
        val translateX = when (detalRotation) {
            Surface.ROTATION_90 -> mBitmap.height
            Surface.ROTATION_180 -> mBitmap.width
            else -> 0
        }
        val translateY = when (detalRotation) {
            Surface.ROTATION_180 -> mBitmap.height
            Surface.ROTATION_270 -> mBitmap.width
            else -> 0
        }
        val scale = thumbnailView.height.toFloat() / mBitmap.width
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                TAG, "initMatrix(), mBitmap[${mBitmap.width}, ${mBitmap.height}, "
                        + "thumbnailView[${thumbnailView.width}, ${thumbnailView.height}], "
                        + "currentRotation=$currentRotation, thumbnailRotation=$thumbnailRotation, "
                        + "detalRotation=$detalRotation, "
                        + "translateX=$translateX, translateY=$translateY, scale=$scale"
            )
        }
        matrix = Matrix().apply {
            setRotate(detalRotation * DEGREES_90)
            postTranslate(translateX.toFloat(), translateY.toFloat())
            postScale(scale, scale)
        }
    }

    /**
     * Draws nothing when there is no bitmap.
     */
    override fun drawInternal(canvas: Canvas, bounds: Rect?) {
        mBitmap ?: return
        matrix?.let {
            canvas.drawBitmap(mBitmap, it, mPaint)
        }
                ?: super.drawInternal(canvas, bounds)
    }
}
