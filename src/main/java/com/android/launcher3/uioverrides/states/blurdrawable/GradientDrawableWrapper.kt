/*
 * Stands in for a base GradientDrawable: it forwards alpha, size, bounds and corner radius to that
 * base, then draws a gradient stroke over it with an AGSL stroke painter. bindType creates the
 * painter, and until it is called no stroke is drawn. setBounds builds mStrokePath in local
 * coordinates from the origin, inset by the painter's offset, and draw translates to the stored
 * left/top. mStrokePathDirty is shared by bindType, setCornerRadius and setBounds, so a radius or
 * painter change rebuilds the path even when the bounds are unchanged. draw paints only the base
 * when the base alpha is 0 or the radius is 0.
 */
package com.android.launcher3.uioverrides.states.blurdrawable

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import com.android.launcher.pageindicators.decorate.DebugApi
import com.android.launcher.views.AGSLGradientStrokePainter
import com.android.launcher.views.AGSLGradientStrokeParam
import com.android.launcher.views.GradientStrokeShader
import com.android.launcher.views.addOplusSmoothRoundPath
import com.oplus.basecommon.log.LogUtils
import kotlin.math.min

class GradientDrawableWrapper : GradientDrawable(), DebugApi {
    /**
     * Receives the forwarded calls; when null, only the stroke can be drawn and the alpha check in
     * draw is skipped.
     */
    private var mBaseDrawable: GradientDrawable? = null
    private var mStrokePainter: AGSLGradientStrokePainter? = null
    private val mStrokeRectF = RectF()
    private val mStrokePath = Path()
    private var mStrokeRadius = 0f
    /**
     * Forces the next setBounds to rebuild the path even with identical bounds; bindType and
     * setCornerRadius set it, and setBounds clears it.
     */
    private var mStrokePathDirty = false
    private var mCornerType = GradientStrokeShader.CornerType.BEZIER
    private var mCornerWeight = 1.1f
    /**
     * Last applied bounds, kept for the unchanged-bounds check, for the translation in draw and
     * for setCornerRadius to replay.
     */
    private var mLeft = 0
    private var mTop = 0
    private var mRight = 0
    private var mBottom = 0
    private var mHostType = 0

    fun setBaseDrawable(drawable: GradientDrawable) {
        mBaseDrawable = drawable
    }

    /**
     * Creates a fresh stroke painter on each call, so radius and resolution must be set again
     * afterwards; the next setBounds does so even with unchanged bounds.
     */
    fun bindType(type: Int) {
        mHostType = type
        mStrokePainter =
            AGSLGradientStrokePainter(
                AGSLGradientStrokeParam.defaultStrokeParam("GradientDrawableWrapper#$type"),
            )
        mStrokePainter?.setPaintBlendMode(BlendMode.SRC_OVER)
        mStrokePathDirty = true
    }

    /**
     * Only the base drawable gets the alpha; the stroke is hidden only through the alpha-zero
     * check in draw.
     */
    override fun setAlpha(alpha: Int) {
        mBaseDrawable?.setAlpha(alpha)
    }

    override fun setSize(width: Int, height: Int) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(getModule(), getTag(), "setSize: ${width}, ${height}")
        }
        mBaseDrawable?.setSize(width, height)
        // Placing the bounds at the origin lets draw paint the stroke path without a translation.
        setBounds(0, 0, width, height)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // Unchanged bounds skip the rebuild, unless setCornerRadius has asked for one.
        if (!mStrokePathDirty && mLeft == left && mTop == top && mRight == right && mBottom == bottom) {
            return
        }
        mStrokePathDirty = false
        mLeft = left
        mTop = top
        mRight = right
        mBottom = bottom
        mBaseDrawable?.setBounds(left, top, right, bottom)
        val w = right - left
        val h = bottom - top
        mStrokePainter?.updateResolution(w, h)
        // With no painter the offset is 0, so the stroke rect covers the full bounds and the scale
        // is 1.
        val offset = mStrokePainter?.getOffset() ?: 0f
        // Shrink the stroke radius in proportion to the inset stroke rect
        val scale =
            if (w <= 0 || h <= 0 || w <= 2 * offset || h <= 2 * offset) {
                1f
            } else {
                min((w - 2 * offset) / w, (h - 2 * offset) / h)
            }
        val radius = mStrokeRadius.times(scale)
        // The rect is local to the drawable and does not start at left/top.
        mStrokeRectF.set(offset, offset, w - offset, h - offset)
        mStrokePath.reset()
        // The final flag is true only for the FULL corner type; BEZIER and other types pass false.
        mStrokePath.addOplusSmoothRoundPath(
            mStrokeRectF,
            radius,
            radius,
            Path.Direction.CW,
            mCornerWeight,
            mCornerType == GradientStrokeShader.CornerType.FULL,
        )
    }

    /**
     * Updates the painter and rebuilds the stroke path for the bounds already set.
     */
    override fun setCornerRadius(radius: Float) {
        mBaseDrawable?.setCornerRadius(radius)
        mStrokeRadius = radius
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                getModule(),
                getTag(),
                "setCornerRadius: host type->$mHostType, cornerType->$mCornerType, cornerWeight->$mCornerWeight, radius->$radius",
            )
        }
        // The painter gets the unscaled radius, while the path built by setBounds uses the scaled
        // one.
        mStrokePainter?.updateRadius(mStrokeRadius, mCornerType, mCornerWeight)
        mStrokePathDirty = true
        // Replays the stored bounds with the dirty flag set, so the path picks up the new radius;
        // before any bounds are set this is 0,0,0,0, which gives w=h=0 and scale 1.
        setBounds(mLeft, mTop, mRight, mBottom)
    }

    override fun draw(canvas: Canvas) {
        mBaseDrawable?.draw(canvas)
        // A fully transparent base also hides the stroke, even though base.draw has already run.
        if (mBaseDrawable != null && mBaseDrawable!!.alpha == 0) {
            return
        }
        // A zero radius means no stroke at all, whatever the bounds.
        if (mStrokeRadius == 0f) {
            return
        }

        // The path is in local coordinates, so a non-origin left/top needs a translated canvas,
        // restored afterwards.
        if (mLeft == 0 && mTop == 0) {
            mStrokePainter?.draw(canvas, mStrokePath)
        } else {
            canvas.save()
            canvas.translate(mLeft.toFloat(), mTop.toFloat())
            mStrokePainter?.draw(canvas, mStrokePath)
            canvas.restore()
        }
    }

    override fun getTag(): String {
        return TAG
    }

    fun getConerWeight(): Float {
        return mCornerWeight
    }

    /**
     * Neither marks the path dirty nor updates the painter; the new weight takes effect at the
     * next setCornerRadius.
     */
    fun setConerWeight(conerWeight: Float) {
        mCornerWeight = conerWeight
    }

    /**
     * The JvmName annotations keep these accessors from clashing on the JVM with the explicit
     * getCornerType/setCornerType below.
     */
    var cornerType: GradientStrokeShader.CornerType
        @JvmName("cornerTypeValue") get() = mCornerType
        @JvmName("putCornerTypeValue") set(value) { setCornerType(value) }

    fun getCornerType(): GradientStrokeShader.CornerType {
        return mCornerType
    }

    /**
     * Like the weight, the new type reaches the painter and path only at the next setCornerRadius.
     */
    fun setCornerType(conerType: GradientStrokeShader.CornerType) {
        mCornerType = conerType
    }

    companion object {
        private const val TAG = "GradientDrawableWrapper"
    }
}
