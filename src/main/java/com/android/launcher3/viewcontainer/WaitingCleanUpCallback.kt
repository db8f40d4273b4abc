/*
 * Callback that stores the given fancy drawable in the container's mWaitingCleanUpFancyDrawable
 * field, replacing any earlier one.
 */
package com.android.launcher3.viewcontainer

import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

class WaitingCleanUpCallback(private val container: ShortcutContainer) :
    (IconFancyDrawable) -> Unit {

    override fun invoke(p1: IconFancyDrawable) {
        container.mWaitingCleanUpFancyDrawable = p1
    }
}
