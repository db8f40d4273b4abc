/*
 * Adapts a Kotlin lambda to the fast scroll layout's touch callback, passing the action and raw
 * screen coordinates straight through.
 */
package com.android.launcher3.allapps

/**
 * Hands the touches of the fast scroll layout to a Kotlin callback.
 */
class OnTouchCallBackWrapper(
    private val callback: (event: Int, x: Float, y: Float) -> Unit
) : OplusFastScrollLayout.TouchCallBack {
    override fun onTouchEvent(action: Int, rawX: Float, rawY: Float) {
        callback(action, rawX, rawY)
    }
}
