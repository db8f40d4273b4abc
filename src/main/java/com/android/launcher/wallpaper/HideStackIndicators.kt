/*
 * Hides the indicator of each StackGroupView in the list; other widget types are skipped, and a
 * null list does nothing.
 */
package com.android.launcher.wallpaper

import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.android.launcher3.stack.view.StackGroupView

private suspend fun List<IAreaWidget>?.hideStackIndicators() {
    this?.forEach { iAreaWidget ->
        if (iAreaWidget is StackGroupView) {
            iAreaWidget.indicatorHelper.hideIndicatorSafely(false)
        }
    }
}
