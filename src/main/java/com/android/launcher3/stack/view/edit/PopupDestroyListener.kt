/*
 * When the animation set ends, calls onDestroy on the popup view info held at construction.
 */
package com.android.launcher3.stack.view.edit

import com.android.launcher3.stack.view.Stack

internal class PopupDestroyListener(
        private val info: Stack.PopupViewInfo) :
        StackEditAnimationSet.Listener {
    override fun onAnimationEnd(set: StackEditAnimationSet) {
        info.onDestroy()
    }
}
