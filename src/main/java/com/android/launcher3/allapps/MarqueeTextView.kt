/*
 * A single-line TextView that always scrolls its text as an endless marquee and keeps a typeface
 * it reapplies to the paint before each draw. The overrides of setEllipsize and
 * setMarqueeRepeatLimit ignore their arguments, so later calls cannot switch marquee mode off.
 * isSelected always returns true, so the marquee runs without focus.
 */
package com.android.launcher3.allapps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

class MarqueeTextView : TextView {

    private var customTypeface: Typeface? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // A limit of -1 makes the marquee repeat indefinitely.
        marqueeRepeatLimit = -1
        isSingleLine = true
        setHorizontallyScrolling(true)
    }

    fun getCustomTypeface(): Typeface? = customTypeface

    fun setCustomTypeface(typeface: Typeface) {
        customTypeface = typeface
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A null typeface leaves the paint's current typeface in place.
        if (customTypeface != null) {
            paint.typeface = customTypeface
        }
        super.onDraw(canvas)
    }

    override fun isSelected(): Boolean = true

    override fun setEllipsize(where: TextUtils.TruncateAt?) {
        super.setEllipsize(TextUtils.TruncateAt.MARQUEE)
    }

    override fun setMarqueeRepeatLimit(marqueeLimit: Int) {
        super.setMarqueeRepeatLimit(-1)
    }

    override fun setTypeface(typeface: Typeface?) {
        // Recorded so onDraw keeps applying it; passing null clears it.
        customTypeface = typeface
        super.setTypeface(typeface)
    }

}
