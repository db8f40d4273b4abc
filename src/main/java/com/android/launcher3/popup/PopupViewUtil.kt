package com.android.launcher3.popup

import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.AbstractFloatingView

object PopupViewUtil {
    /**
     * Returns null when launcher is null, when no view of that type is open, or when the open view
     * is not an OplusPopupContainerWithArrow.
     */
    @JvmStatic
    fun getLongPressedView(launcher: Launcher?): View? {
        launcher ?: return null
        // look up the open popup container by its floating view type flag
        return (AbstractFloatingView.getOpenView<AbstractFloatingView>(launcher, 2))
            ?.let {
            if (it is OplusPopupContainerWithArrow) {
                it.mLongPressedView
            } else {
                null
            }
        }
    }
}
