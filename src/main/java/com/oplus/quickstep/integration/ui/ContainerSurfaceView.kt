/*
 * A SurfaceView that forwards window focus and visibility changes to one optional listener, after
 * its own default handling.
 */
package com.oplus.quickstep.integration.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

class ContainerSurfaceView : SurfaceView {
    companion object {
        private const val TAG = "ContainerSurfaceView"
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context?, attributeSet: AttributeSet?, i: Int) : super(
        context,
        attributeSet,
        i
    )

    interface Listener {
        fun onWindowFocusChanged(hasFocus: Boolean)
        fun onWindowVisibilityChanged(visible: Int)
    }

    /**
     * Only one listener is held; setListener replaces it, and null stops the forwarding.
     */
    private var mListener: Listener? = null

    override fun dispatchWindowFocusChanged(hasFocus: Boolean) {
        // Super runs first, so the view's own state is updated before the listener is told.
        super.dispatchWindowFocusChanged(hasFocus)
        mListener?.onWindowFocusChanged(hasFocus)
    }

    /**
     * The visible value is the raw View visibility constant, such as VISIBLE or GONE.
     */
    override fun dispatchWindowVisibilityChanged(visible: Int) {
        super.dispatchWindowVisibilityChanged(visible)
        mListener?.onWindowVisibilityChanged(visible)
    }

    fun setListener(listener: Listener?) {
        mListener = listener
    }
}
