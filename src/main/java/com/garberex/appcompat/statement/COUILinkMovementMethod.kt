/*
 * Link movement method shared as one object, so its pressed-span state is common to every TextView
 * that uses it. On a press it maps the touch point to a text offset, remembers the statement span
 * there and redraws the view. Release, cancel or an outside touch forget that span. A release also
 * clicks the link under the finger, and every other event goes to the base LinkMovementMethod.
 */
package com.garberex.appcompat.statement

import android.text.Layout
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A movement method that traverses links in the text buffer and scrolls if necessary.
 * Supports clicking on links with DPAD CENTER or ENTER.
 */
object COUILinkMovementMethod : LinkMovementMethod() {
    /**
     * Set only while null, so a second press keeps the first span until an up, cancel or outside
     * event clears it.
     */
    private var pressedSpan: COUIStatementClickableSpan? = null

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        //按下
        if (event.action == MotionEvent.ACTION_DOWN) {
            val tx: Int = event.x.toInt()
            val ty: Int = event.y.toInt()

            //去除TextView上下左右的padding
            val x: Int = tx - widget.totalPaddingLeft
            val y: Int = ty - widget.totalPaddingTop

            //去除滚动的位置
            val nowX: Int = x + widget.scrollX
            val nowY: Int = y + widget.scrollY
            val layout: Layout? = widget.layout
            // The layout must already exist or !! throws.
            val line: Int = layout!!.getLineForVertical(nowY)
            val off: Int = layout.getOffsetForHorizontal(line, nowX.toFloat())
            val clickableSpans = buffer.getSpans(off, off, COUIStatementClickableSpan::class.java)

            if (pressedSpan == null && clickableSpans.isNotEmpty()) {
                pressedSpan = clickableSpans[0]

                widget.invalidate()
            }
        } else if (event.action == MotionEvent.ACTION_UP
            || event.action == MotionEvent.ACTION_CANCEL
            || event.action == MotionEvent.ACTION_OUTSIDE
        ) {
            if (pressedSpan != null) {
                widget.invalidate()
                pressedSpan = null
            }
        }
        // Runs after the pressed span was cleared above, and accepts any ClickableSpan, not only
        // statement spans.
        if (event.action == MotionEvent.ACTION_UP) {
            val tx: Int = event.x.toInt()
            val ty: Int = event.y.toInt()

            //去除TextView上下左右的padding
            val x: Int = tx - widget.totalPaddingLeft
            val y: Int = ty - widget.totalPaddingTop

            //去除滚动的位置
            val nowX: Int = x + widget.scrollX
            val nowY: Int = y + widget.scrollY
            val layout: Layout? = widget.layout
            val line: Int = layout!!.getLineForVertical(nowY)
            val off: Int = layout.getOffsetForHorizontal(line, nowX.toFloat())
            val clickableSpans = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (clickableSpans.isNotEmpty()) {
                val start: Int = buffer.getSpanStart(clickableSpans[0])
                val end: Int = buffer.getSpanEnd(clickableSpans[0])
                // The vertical bounds stop clicks on touches above or below the text, e.g. a nowY
                // of -5 skips the click.
                if (off >= start && off <= end && nowY <= widget.measuredHeight && nowY >= 0) {
                    clickableSpans[0].onClick(widget)
                } else {
                    Selection.removeSelection(buffer)
                }

                // The event is consumed whenever a span lies at the offset, even if the click was
                // skipped.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
