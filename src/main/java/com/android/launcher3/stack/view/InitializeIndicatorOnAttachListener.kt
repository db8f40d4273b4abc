/*
 * Initializes the stack indicator state the first time the watched view is attached to a window.
 */
package com.android.launcher3.stack.view

import android.view.View

import com.android.launcher3.stack.utils.StackIndicatorHelper

class InitializeIndicatorOnAttachListener(
    private val thisDoOnAttach: View,
    private val icon: StackGroupView
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        // The listener is removed before initializing, so later attach events do not reinitialize
        // the indicator.
        thisDoOnAttach.removeOnAttachStateChangeListener(this)
        icon.mIndicatorHelper?.initializeState()
    }

    override fun onViewDetachedFromWindow(view: View) {
    }
}
