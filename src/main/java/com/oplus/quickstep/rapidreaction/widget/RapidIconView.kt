/*
 * Draws a tinted bitmap icon centered in the view and scaled about the view's center. The bitmap
 * is rasterized from a drawable at its intrinsic size, supplied either by the src XML attribute or
 * by setIconDrawable. The tint is a SRC_ATOP color filter set through either setIconColor
 * overload. The icon size starts from the XML attributes or a dimension, and a newly set drawable
 * replaces it.
 */
package com.oplus.quickstep.rapidreaction.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.android.launcher3.R

class RapidIconView : View {
    private var iconBitmap: Bitmap? = null
    private var paint = Paint()
    private var backgroundPaint = Paint()
    internal var iconColor = -1275068417 // 0xB3FFFFFF
    private var imageRectF = RectF()
    private var iconRectF = RectF()
    private var iconMatrix = Matrix()
    private var iconScale = 1F

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    /**
     * Both constructors route here; the XML attributes are read only when an AttributeSet is
     * given.
     */
    private fun init(context: Context, attributeSet: AttributeSet?) {
        iconScale = 1F
        paint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        // Applies the non-normal tint before any icon exists.
        setIconColor(false)
        backgroundPaint.apply {
            style = Paint.Style.FILL
            color = this@RapidIconView.resources.getColor(R.color.rapid_reaction_icon_clickable_bg)
            isAntiAlias = true
        }

        if (attributeSet != null) {
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.RapidIconView)
            val drawable = ta.getDrawable(R.styleable.RapidIconView_src)
            // Missing width and height attributes fall back to icon_content_size.
            val iconWidth = ta.getDimension(R.styleable.RapidIconView_icon_width,
                    resources.getDimension(R.dimen.icon_content_size))
            val iconHeight = ta.getDimension(R.styleable.RapidIconView_icon_height,
                    resources.getDimension(R.dimen.icon_content_size))
            iconRectF.set(0f, 0f, iconWidth, iconHeight)
            ta.recycle()
            // setIconDrawable overwrites iconRectF with the bitmap's size, so icon_width and
            // icon_height take effect only when no src is given.
            drawable?.let {
                setIconDrawable(it)
            }
        } else {
            resources.getDimension(R.dimen.icon_content_size).let {
                iconRectF.set(0f, 0f, it, it)
            }
        }
    }

    fun setIconColor(normal: Boolean) {
        // 0xB3FFFFFF when normal, 0xD9FFFFFF otherwise
        iconColor = if (normal) -1275068417 else -637534209
        // SRC_ATOP keeps the icon's own alpha and replaces its color, so transparent pixels stay
        // transparent.
        paint.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        invalidate()
    }

    fun setIconColor(iconColor: Int) {
        this.iconColor = iconColor
        paint.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        invalidate()
    }

    /**
     * Only backgroundPaint is recolored; the View's own background is not set.
     */
    override fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun getIconColor(): Int {
        return iconColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until a drawable has been set.
        if (iconBitmap == null) return
        val containerWidth = width.toFloat()
        val containerHeight = height.toFloat()
        imageRectF.set(0f, 0f, containerWidth, containerHeight)
        // adjust the icon in the center.
        val dx: Float = (imageRectF.width() - iconRectF.width()) / 2
        val dy: Float = (imageRectF.height() - iconRectF.height()) / 2
        iconMatrix.apply {
            setTranslate(dx, dy)
            // postScale applies after the translation and scales about the view's center, so the
            // icon stays centered at any iconScale.
            postScale(iconScale, iconScale, imageRectF.centerX(), imageRectF.centerY())
        }
        iconBitmap?.let {
            canvas.drawBitmap(it, iconMatrix, paint)
        }
    }

    /**
     * The bitmap takes the drawable's intrinsic size; a drawable without one reports -1, and
     * createBitmap then throws.
     */
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Opaque drawables use RGB_565 with no alpha channel; all others use ARGB_8888.
        val bitmap = Bitmap.createBitmap(width, height, if (drawable.opacity != PixelFormat.OPAQUE)
            Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    fun setIconDrawable(drawable: Drawable) {
        iconBitmap = drawableToBitmap(drawable)
        iconBitmap?.let { b ->
            setIconSize(b.width.toFloat(), b.height.toFloat())
        }
        invalidate()
    }

    /**
     * Only the centering offsets in onDraw use this size; the bitmap is still drawn at its own
     * pixel size, and no redraw is requested.
     */
    fun setIconSize(iconWidth: Float, iconHeight: Float) {
        iconRectF.set(0f, 0f, iconWidth, iconHeight)
    }

    companion object {
        private const val TAG = "RapidIconView"
    }
}
