/*
 * Runs the animation callback first, then the pre-draw callback if one was supplied.
 */
package com.android.launcher3.stack.view.edit

import android.view.View

internal class PreDrawRunnable(
    private val view: View, private val onAnim: () -> Unit, private val onPreDraw: (() -> Unit)?) : Runnable {
    override fun run() {
        onAnim()
        onPreDraw?.invoke()
    }
}
