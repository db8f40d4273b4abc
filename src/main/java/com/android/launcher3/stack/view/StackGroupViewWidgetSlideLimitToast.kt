/*
 * Shows a slide-limit toast for a widget in a stack group view, or hands off to a first-view
 * handler. A widget host view is tested first, and a toast is returned if one was shown. If not,
 * the call falls back to widgetSlideLimitToastIfNeed and returns Unit, or returns null when
 * firstView is null.
 */
package com.android.launcher3.stack.view

import android.view.View
import android.widget.Toast
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.rus.WidgetCanSlideListManager
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StackGroupView.showWidgetSlideLimitToastIfNeed(widget: View?, firstView: View?): Any? {
    if (widget is CustomLauncherAppWidgetHostView) {
        val manager = WidgetCanSlideListManager.instance
        val info = widget.tag as? LauncherAppWidgetInfo
        val isWidgetCanSlide = manager.isCanSlideWidget(info?.targetComponent)
        // A widget qualifies if the manager lists its target component or its view tree holds
        // something scrollable. A null toast falls through to the firstView path.
        if (isWidgetCanSlide || StackUtils.Views.containsScrollable(widget)) {
            // The toast is created on the main thread, so this is safe to call from a background
            // coroutine.
            val toast: Toast? = withContext(Dispatchers.Main) {
                showSlideLimitToast()
            }
            if (toast != null) {
                return toast
            }
        }
    }
    if (firstView != null) {
        widgetSlideLimitToastIfNeed(firstView)
        return Unit
    }
    return null
}
