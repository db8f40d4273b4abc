/*
 * Draws a focus frame for a host view by passing the canvas to the host's own drawFocusFrame when
 * the host implements IGainFocusOrHoverPainter. It passes the host's ItemInfo tag when the tag is
 * one, or null otherwise.
 */
package com.android.launcher.layout

import android.content.Context
import android.graphics.Canvas
import android.view.View

import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.stack.utils.CommonUtils

class FocusFrameView(val hostView: View, context: Context) : View(context) {


    public override fun onDraw(canvas: Canvas) {
        (hostView.tag as? ItemInfo)?.let {
            (hostView as? IGainFocusOrHoverPainter)?.drawFocusFrame(
                canvas, CommonUtils.getLauncher(), it, true
            )
        } ?:  (hostView as? IGainFocusOrHoverPainter)?.drawFocusFrame(
            canvas, CommonUtils.getLauncher(), null, true
        )
        super.onDraw(canvas)
    }

    init {
        isForceDarkAllowed = false
    }
}
