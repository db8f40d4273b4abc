/*
 * When the animation set ends, runs whatever callback the shared reference holds at that moment.
 * If the reference is null, nothing happens.
 */
package com.android.launcher3.stack.view.edit

import kotlin.jvm.internal.Ref

internal class OnNewItemAnimListener(
        private val onNewItemAnim: Ref.ObjectRef<(() -> Unit)?>) :
        StackEditAnimationSet.Listener {
    override fun onAnimationEnd(set: StackEditAnimationSet) {
        onNewItemAnim.element?.invoke()
    }
}
