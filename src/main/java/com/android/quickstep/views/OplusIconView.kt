/*
 * Draws an icon drawable, optionally composited onto a smooth rounded-rectangle background of a
 * given color. Setting drawable or backgroundColor, or a size change, reruns updateIconDrawable.
 * That method either installs the drawable as it is, or renders mask, icon and background into
 * bitmaps and wraps the result in a BitmapDrawable. The installed iconDrawable carries the current
 * tint filter, and onDraw stretches it to the view bounds. setDimAlpha and setIconColorTint
 * replace that filter on the installed drawable.
 */
package com.android.quickstep.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.android.launcher3.Utilities
import com.oplus.graphics.OplusPath

/**
 * Icon view with a rounded shape mask and an optional background color
 * */
class OplusIconView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Eight values: an x and a y radius for each of the four corners.
         */
        private const val CORNER_RADIUS_ARRAY_SIZE: Int = 8
        /**
         * Every radius is this fraction of the width, so a 90 px wide icon gets 20 px corners.
         */
        private const val RATIO_OF_FILLET_RADIUS_TO_WIDTH = (2f / 9f)
        private const val SMOOTH_ROUND_WEIGHT = 1.2f
    }
    private var iconDrawable: Drawable? = null
    /**
     * Last value given to setDimAlpha; it is read only to skip repeated tint updates.
     */
    var iconDimAlpha: Float = 0.0f
        private set
    /**
     * Applied to each drawable that updateIconDrawable installs, and replaced by setIconColorTint.
     */
    @JvmField
    var iconColorTint: ColorFilter? = null
    private val smoothRoundPath: Path = Path()
    /**
     * The shape is added through this wrapper but drawn as smoothRoundPath, so both must wrap the
     * same Path.
     */
    private val smoothRoundOplusPath: OplusPath = OplusPath(smoothRoundPath)
    private val smoothRoundPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }
    private val backgroundPaint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Java-callable setter that routes through the drawable property.
     */
    fun setDrawable(value: Drawable?) {
        drawable = value
    }

    /**
     * Renamed because the default property setter would have the same JVM signature as setDrawable
     * above.
     */
    @set:JvmName("setDrawableValue")
    var drawable: Drawable? = null
        set(value) {
            field = value
            updateIconDrawable(value, backgroundColor)
        }

    /**
     * When null, the drawable is shown without a rounded mask or background.
     */
    var backgroundColor: Int? = null // 图标背景色
        set(value) {
            field = value
            updateIconDrawable(drawable, value)
        }

    /**
     * Detaches the old drawable's callback before attaching the new one, so the outgoing drawable
     * can no longer invalidate this view.
     */
    private fun setIconDrawable(value: Drawable?) {
        iconDrawable?.callback = null
        iconDrawable = value
        iconDrawable?.callback = this
        invalidate()
    }

    /**
     * Null content clears the icon. With no background color, or before the view has a size, the
     * content is installed directly with view-sized bounds and the tint. Otherwise five view-sized
     * ARGB_8888 bitmaps are built for each composite.
     */
    private fun updateIconDrawable(iconContent: Drawable?, backgroundColor: Int?) {
        iconContent ?: kotlin.run {
            setIconDrawable(null)
            return
        }
        backgroundColor ?: kotlin.run {
            setIconDrawable(iconContent)
            iconDrawable?.setBounds(0, 0, width, height)
            iconDrawable?.colorFilter = iconColorTint
            return
        }

        // 圆角大小
        if (width <= 0 || height <= 0) {
            // Bitmap.createBitmap rejects a zero size, so compositing waits until onSizeChanged
            // calls this method again.
            setIconDrawable(iconContent)
            iconDrawable?.setBounds(0, 0, width, height)
            iconDrawable?.colorFilter = iconColorTint
            return
        }

        // All corners share one radius taken from the width alone; a 90x90 view gives 20 for each
        // entry.
        val radius = FloatArray(CORNER_RADIUS_ARRAY_SIZE) {
            RATIO_OF_FILLET_RADIUS_TO_WIDTH * width
        }

        /*OPLUS_FEATURE_BEGIN: compose drawable*/
        // 圆角蒙版
        smoothRoundPath.reset()
        smoothRoundOplusPath.addSmoothRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, Path.Direction.CCW,
            SMOOTH_ROUND_WEIGHT
        )
        // Opaque inside the rounded shape and transparent outside it, this bitmap is the mask for
        // SRC_IN.
        val shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val shapeBcanvas = Canvas(shapeBitmap)
        shapeBcanvas.drawPath(smoothRoundPath, smoothRoundPaint)

        // icon 图标
        val iconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val iconCanvas = Canvas(iconBitmap)
        // Changes the bounds of the caller's drawable itself before drawing it.
        iconContent.setBounds(0, 0, width, height)
        iconContent.draw(iconCanvas)

        // 圆角蒙版图标 蒙版 + SRC_IN + 图标= 圆角图标
        val roundCornerIconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val roundCornerIconCanvas = Canvas(roundCornerIconBitmap)
        roundCornerIconCanvas.drawBitmap(shapeBitmap, 0f, 0f, null)
        // SRC_IN keeps icon pixels only where the mask is opaque, which cuts the icon to the
        // rounded outline.
        roundCornerIconCanvas.drawBitmap(iconBitmap, 0f, 0f, Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        })

        // 带背景色的图标
        smoothRoundPath.reset()
        // Rebuilt with the same rectangle, radii and weight, so the background shares the mask's
        // outline.
        smoothRoundOplusPath.addSmoothRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, Path.Direction.CCW,
            SMOOTH_ROUND_WEIGHT
        )
        val backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val backgroundCanvas = Canvas(backgroundBitmap)
        // Non-null here because of the early return above.
        backgroundPaint.color = backgroundColor
        backgroundCanvas.drawPath(smoothRoundPath, backgroundPaint)

        // 带背景色的圆角蒙版图标 背景色 + 圆角蒙版图标 = 圆角蒙版背景色图标
        val roundCornerBackgroundIconBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val roundCornerBackgroundIconCanvas = Canvas(roundCornerBackgroundIconBitmap)
        roundCornerBackgroundIconCanvas.drawBitmap(backgroundBitmap, 0f, 0f, null)
        // Drawn after the background, so transparent parts of the masked icon show the color.
        roundCornerBackgroundIconCanvas.drawBitmap(roundCornerIconBitmap, 0f, 0f, null)

        // Replaces the previous composite; the tint is set on the new drawable so later filter
        // changes reach it.
        setIconDrawable(BitmapDrawable(resources, roundCornerBackgroundIconBitmap))
        iconDrawable?.setBounds(0, 0, width, height)
        iconDrawable?.colorFilter = iconColorTint
        /*OPLUS_FEATURE_END: compose drawable*/
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Forwards view state only when the icon is stateful and its state actually changed, which
        // avoids needless redraws.
        if (iconDrawable?.isStateful == true && iconDrawable?.setState(drawableState) == true) {
            iconDrawable?.let {
                invalidateDrawable(it)
            }
        }
    }

    /**
     * No overlapping rendering is done with the icon view.
     * Updated to return false from default (true)
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun onDraw(canvas: Canvas) {
        iconDrawable?.apply {
            // Resetting the bounds on each draw keeps the drawable filling the current view size.
            setBounds(0, 0, width, height)
            draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the composite because its bitmaps were sized to the old width and height.
        updateIconDrawable(drawable, backgroundColor)
    }

    fun setDimAlpha(dimAlpha: Float) {
        if (iconDimAlpha != dimAlpha) {
            iconDimAlpha = dimAlpha
            // Tints toward black by dimAlpha.
            setIconColorTint(Color.BLACK, dimAlpha)
        }
    }

    fun setIconColorTint(color: Int, amount: Float) {
        // Stored so that icons installed later by updateIconDrawable get the same filter.
        iconColorTint = Utilities.makeColorTintingColorFilter(color, amount)
        iconDrawable?.colorFilter = iconColorTint
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Accepting the installed icon lets its invalidation requests through invalidateDrawable.
        return super.verifyDrawable(who) || who == iconDrawable
    }

}
