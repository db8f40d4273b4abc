/*
 * Draws a gradient stroke along a rounded-rectangle path for a host view and leaves the shading to
 * an AGSLGradientStrokePainter. The host calls initialize once, setRadius and
 * updateLeftTopRightBottom as its shape or bounds change, and onDraw from its own draw pass. The
 * path is rebuilt only in updateLeftTopRightBottom, using the radius stored at that moment.
 * Drawing happens only while TextureStrokeController.isBlurOpen returns true for the host's
 * context. Top-level Path helpers build plain or smooth rounded rectangles and fall back to plain
 * corners on IllegalArgumentException; two Any helpers give short identity strings for logs.
 */
package com.android.launcher.views

import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.android.launcher.pageindicators.decorate.DebugApi
import com.oplus.basecommon.log.LogUtils
import com.oplus.graphics.OplusPathAdapter

/**
 * By default, param is built from the host's short identity string.
 */
class HighlightStrokeDelegate(
    private val hostView: View,
    param: AGSLGradientStrokeParam = AGSLGradientStrokeParam.defaultStrokeParam(
        hostView.toShortString()
    )
) : DebugApi {

    override fun getTag() = "HighlightStrokeDelegate"

    /**
     * SRC_OVER composites the stroke normally over what the host has drawn beneath it.
     */
    private val mStrokePainter = AGSLGradientStrokePainter(param).apply {
        setPaintBlendMode(BlendMode.SRC_OVER)
    }

    private var mStrokeRadius: Float = 0f
    private var mCornerType: GradientStrokeShader.CornerType = GradientStrokeShader.CornerType.FULL
    private var mCornerWeight: Float = 1f

    private var mStrokeRect: Rect = Rect()
    private var mStrokeRectF: RectF = RectF()

    /** 描边绘制用Path */
    private var mStrokePath: Path = Path()

    fun initialize() {
        // The host draws into its own hardware layer, so the stroke's blending stays inside that
        // layer.
        hostView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    fun onDraw(canvas: Canvas) {
        if (TextureStrokeController.isBlurOpen(hostView.context)) {
            mStrokePainter.draw(canvas, mStrokePath)
        }
    }

    fun setAlpha(alpha: Float) {
        mStrokePainter.setAlpha(alpha)
    }

    fun setRadius(
        radius: Float,
        cornerType: GradientStrokeShader.CornerType = GradientStrokeShader.CornerType.FULL,
        cornerWeight: Float = 1f
    ) {
        // Unchanged values skip both the painter update and the log, with floats compared exactly.
        // A new radius reaches mStrokePath only at the next updateLeftTopRightBottom call with
        // different bounds.
        if (mStrokeRadius == radius &&
            mCornerType == cornerType &&
            mCornerWeight == cornerWeight
        ) {
            return
        }
        mStrokeRadius = radius
        mCornerType = cornerType
        mCornerWeight = cornerWeight

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                module,
                tag,
                "setRadius: host->${hostView.toShortString()}, radius->$radius"
            )
        }

        mStrokePainter.updateRadius(radius, cornerType, cornerWeight)
    }

    fun updateLeftTopRightBottom(l: Int, t: Int, r: Int, b: Int) {
        // Identical bounds return early and leave the resolution and the path as they were.
        if (mStrokeRect.left == l &&
            mStrokeRect.top == t &&
            mStrokeRect.right == r &&
            mStrokeRect.bottom == b
        ) {
            return
        }

        mStrokeRect.set(l, t, r, b)
        // The painter's resolution is the full rect size: bounds (10, 20, 210, 120) give 200 by
        // 100.
        mStrokePainter.updateResolution(r - l, b - t)

        // 计算描边绘制区域：按描边偏移向内缩进
        val strokeOffset = mStrokePainter.getOffset()
        val radius = mStrokeRadius

        // If getOffset returned 2, those bounds would give a stroke rect of (12, 22, 208, 118).
        mStrokeRectF.set(
            l + strokeOffset,
            t + strokeOffset,
            r - strokeOffset,
            b - strokeOffset
        )

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                module,
                tag,
                "updateLeftTopRightBottom: host->${hostView.toShortString()}, " +
                        "rect->${mStrokeRectF}"
            )
        }

        mStrokePath.reset()
        // All corners get the same radius; the FULL corner type selects plain platform corners,
        // and any other type selects smooth ones weighted by mCornerWeight.
        mStrokePath.addOplusSmoothRoundPath(
            rect = mStrokeRectF,
            leftTopRadius = radius,
            leftBottomRadius = radius,
            cornerWeight = mCornerWeight,
            fullCorner = mCornerType == GradientStrokeShader.CornerType.FULL
        )
    }
}

/**
 * rx and ry pass through unchanged; isFullConner selects the plain platform round rect, otherwise
 * the smooth adapter is used with weight, which defaults to 1.1.
 */
fun Path.addOplusSmoothRoundPath(
    rectF: RectF,
    rx: Float,
    ry: Float,
    dir: Path.Direction = Path.Direction.CW,
    weight: Float = 1.1f,
    isFullConner: Boolean = false,
) {
    if (isFullConner) addRoundRect(rectF, rx, ry, dir)
    else {
        try {
            val smoothPathAdapter = OplusPathAdapter(this, 1)
            smoothPathAdapter.addSmoothRoundRect(rectF, rx, ry, weight, dir)
        } catch (e: IllegalArgumentException) {
            LogUtils.e("PathToRound", "Path.addOplusSmoothRoundPath error->${e.message}")
            // Falls back to platform corners so that the path still receives the shape.
            addRoundRect(rectF, rx, ry, dir)
        }
    }
}

/**
 * Hex form of hashCode, so a hash of 255 gives "ff".
 */
fun Any.getHexId(): String = Integer.toHexString(hashCode())

/**
 * Simple class name, then "@", then the hex id, as in "Path@ff" for a Path whose hash is 255.
 */
fun Any.toShortString(): String = "${javaClass.simpleName}@${getHexId()}"

/**
 * Appends a rounded rectangle whose top corners have [leftTopRadius] and bottom corners
 * [leftBottomRadius]; [fullCorner] uses plain platform corners instead of smooth ones of
 * [cornerWeight].
 */
fun Path.addOplusSmoothRoundPath(
    rect: RectF,
    leftTopRadius: Float,
    leftBottomRadius: Float,
    cornerWeight: Float,
    fullCorner: Boolean,
    dir: Path.Direction = Path.Direction.CW,
) {
    // The platform radii order is top-left, top-right, bottom-right, bottom-left, each given as an
    // x,y pair, so the first four values shape the top corners and the last four the bottom ones.
    val radii = floatArrayOf(
        leftTopRadius, leftTopRadius, leftTopRadius, leftTopRadius,
        leftBottomRadius, leftBottomRadius, leftBottomRadius, leftBottomRadius
    )
    if (fullCorner) {
        addRoundRect(rect, radii, dir)
        return
    }
    try {
        OplusPathAdapter(this, 1).addSmoothRoundRect(rect, radii, dir, cornerWeight)
    } catch (e: IllegalArgumentException) {
        LogUtils.e("PathToRound", "Path.addOplusSmoothRoundPath error->${e.message}")
        addRoundRect(rect, radii, dir)
    }
}
