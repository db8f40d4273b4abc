/*
 * Holds the shared state for drawing a cell layout's background: a fill paint whose color follows
 * wallpaper brightness, a corner radius and an alpha value that `PAINT_ALPHA` can animate.
 * Subclasses supply the drawing and the show/hide animation.
 */
package com.android.launcher

import android.graphics.Canvas
import android.graphics.Paint
import android.util.IntProperty
import android.view.View
import com.android.launcher.wallpaper.WallpaperResolver
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.R

abstract class AbsCellLayoutBgRender(
    launcher: Launcher,
    cellLayout: OplusCellLayout
) {
    /**
     * `alpha` starts at 0, so the background stays invisible until something raises it.
     */
    class RenderParam {
        var alpha = 0
        var alphaScaleFactor = 1f
    }

    companion object {
        @JvmField
        val PAINT_ALPHA = object : IntProperty<OplusCellLayout>("CellLayoutBg") {
            override fun get(cellLayout: OplusCellLayout): Int = cellLayout.bgRenderParam.alpha

            // The view is invalidated so it redraws with the new alpha. Without this call the old
            // frame would stay on screen until some other change triggered a redraw.
            override fun setValue(cellLayout: OplusCellLayout, alpha: Int) {
                cellLayout.bgRenderParam.alpha = alpha
                (cellLayout as View).invalidate()
            }
        }
    }

    var mLauncher: Launcher = launcher
    var mCellLayout: OplusCellLayout = cellLayout

    /**
     * The radius is read once, at construction, and converted to a float.
     */
    var mRadius: Float = launcher.resources
        .getDimensionPixelOffset(R.dimen.drag_celllayout_bg_radius_corner).toFloat()

    var mRenderParam: RenderParam = RenderParam()
    var mPaint: Paint = Paint()

    private val mWpLightColor = launcher.resources
        .getColor(R.color.celllayout_drag_bg_color_light, null)
    private val mWpNormalColor = launcher.resources
        .getColor(R.color.celllayout_drag_bg_color_normal, null)

    init {
        mPaint.style = Paint.Style.FILL
        // The color is picked only here and when `updateColor` is called again. Callers must call
        // it after the wallpaper brightness changes, or the paint keeps the old color.
        updateColor()
    }

    fun getRenderParam(): RenderParam = mRenderParam

    fun updateColor() {
        mPaint.color = if (WallpaperResolver.isWorkspaceWpBright()) {
            mWpLightColor
        } else {
            mWpNormalColor
        }
    }

    abstract fun drawBackground(canvas: Canvas, screenId: Int): Int

    abstract fun animateBackground(showBg: Boolean, forceAnim: Boolean, isForTwoPanel: Boolean)

    abstract fun isAnimating(): Boolean

    abstract fun cancelAnimation()
}
