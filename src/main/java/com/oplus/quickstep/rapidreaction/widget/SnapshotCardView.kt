/*
 * A thumbnail view that ignores its parent's layout and draws at an absolute position with an
 * absolute size. The position comes from snapshotLocation and the size from snapshotRect. Each
 * change to either one recomputes translationEndTarget and requests a new layout. When the context
 * is a BaseActivity, init seeds the rect from the launcher's task size and the position from that
 * rect's top-left corner. The thumbnail matrix is built from the measured size and
 * currentRotation, and getTaskView reports no owning TaskView.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import com.android.launcher3.BaseActivity
import com.android.launcher3.R
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.TaskOverlayFactory
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.TaskView

class SnapshotCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OplusTaskThumbnailViewImpl(context, attrs, defStyleAttr) {

    /**
     * Target length in pixels for the card's shorter side after scaling, read from resources in
     * init.
     */
    private val windowShortestSideSize: Float
    /**
     * Left edge in pixels that the card's end X translation aims for.
     */
    private val windowLeftSideSize: Float
    private val snapshotRect = Rect()
    private val snapshotLocation = IntArray(2)
    /**
     * Final animation target for translation [x, y] and scale [scale]
     */
    val translationEndTarget = FloatArray(3)
    private var currentRotation = 0
    private var activity: BaseActivity? = null

    init {
        val res = context.resources
        windowShortestSideSize = res.getDimension(R.dimen.one_putt_window_shortest_side_size)
        windowLeftSideSize = res.getDimension(R.dimen.one_putt_window_left_side_offset)
        if (context is BaseActivity) {
            activity = BaseActivity.fromContext(context)
            LauncherActivityInterface.INSTANCE.calculateTaskSize(activity!!, activity!!.deviceProfile, snapshotRect)
            updateSnapshotViewPosition(intArrayOf(snapshotRect.left, snapshotRect.top))
        }
        // Pivot at the top-left corner, so scaling keeps that corner fixed and the translation
        // target can be computed from snapshotLocation alone.
        pivotX = 0f
        pivotY = 0f
        setForceDarkAllowed(false)
    }

    /**
     * Example: a 400x800 rect with a shortest-side size of 200 gives scale 0.5. The longer side is
     * 800, so with the card's top at 100, y = -(800*0.5+100) = -500. X is the left offset minus
     * the card's left.
     */
    private fun calculateTranslationEndTarget() {
        val width = snapshotRect.width()
        val height = snapshotRect.height()
        // An empty rect resets the target to no translation and a scale of 1.
        if (width <= 0 || height <= 0) {
            translationEndTarget[0] = 0F
            translationEndTarget[1] = 0F
            translationEndTarget[2] = 1F
            return
        }
        val scale = windowShortestSideSize / Math.min(width, height)
        // A NaN or infinite scale leaves the previous target values unchanged.
        if (!java.lang.Float.isNaN(scale) && !java.lang.Float.isInfinite(scale)) {
            val maxSideSize = width.coerceAtLeast(height)
            val endTargetX = windowLeftSideSize - snapshotLocation[0]
            val endTargetY = -(maxSideSize * scale + snapshotLocation[1])
            translationEndTarget[0] = endTargetX
            translationEndTarget[1] = endTargetY
            translationEndTarget[2] = scale
        }
    }

    override fun getTaskOverlay(): TaskOverlayFactory.TaskOverlay<Any> {
        return TaskOverlayFactory.TaskOverlay<Any>(this)
    }

    override fun getTaskView(): TaskView? {
        return null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Ignores the offered bounds and places the card at snapshotLocation; setFrame receives
        // the location plus the measured width and height as its right and bottom arguments.
        setFrame(
            snapshotLocation[0], snapshotLocation[1],
            snapshotLocation[0] + measuredWidth, snapshotLocation[1] + measuredHeight
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measure runs only for an empty or invalid rect, but the final measured
        // size is always snapshotRect's width and height.
        if (snapshotRect.isEmpty || !snapshotRect.isValid) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(snapshotRect.width(), snapshotRect.height())
    }

    /**
     * Only stores the value; updateThumbnailMatrix applies it on its next call.
     */
    fun updateCurrentRotation(rotation: Int) {
        currentRotation = rotation
    }

    /**
     * An empty or invalid rect is ignored, so the previous rect and target stay in place.
     */
    fun updateSnapshotRect(rect: Rect) {
        if (rect.isEmpty || !rect.isValid) {
            return
        }
        snapshotRect.set(rect)
        calculateTranslationEndTarget()
        requestLayout()
    }

    /**
     * Reads only indices 0 and 1, so the array must have at least two entries.
     */
    fun updateSnapshotViewPosition(location: IntArray) {
        snapshotLocation[0] = location[0]
        snapshotLocation[1] = location[1]
        calculateTranslationEndTarget()
        requestLayout()
    }

    /**
     * Maps the whole bitmap into the measured size using the device profile, currentRotation and
     * layout direction. The view is redrawn even when there is no shader or thumbnail data.
     */
    override fun updateThumbnailMatrix() {
        if (mBitmapShader != null && mThumbnailData != null) {
            mPreviewRect.set(
                0, 0,
                mThumbnailData!!.thumbnail.width,
                mThumbnailData!!.thumbnail.height
            )
            val isRtl = layoutDirection == LAYOUT_DIRECTION_RTL
            mPreviewPositionHelper.updateThumbnailMatrix(
                mPreviewRect, mThumbnailData!!,
                measuredWidth, measuredHeight,
                mActivity.deviceProfile,  /* rotation  */
                currentRotation, isRtl
            )
            mBitmapShader.setLocalMatrix(mPreviewPositionHelper.matrix)
            if (useBitmapShader()) {
                mPaint.shader = mBitmapShader
            }
        }
        invalidate()
    }

    companion object {
        private const val TAG = "SnapshotCardView"
    }
}
