/*
 * Recognizes the contacts speed dial widget by its provider class name, in four variants: an older
 * and a newer name, each with and without a title. isSpeedDialWidgetInstalled scans every provider
 * the widget manager reports. shouldFilterSpeedDialWidget decides for one component whether to
 * hide it, based on the launcher's big simple mode. Both methods compare against the same four
 * constants, so a new variant must be added to both checks.
 */
package com.android.common.util

import android.content.ComponentName
import android.content.Context

import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.widget.WidgetManagerHelper

object SpeedDialWidgetUtils {
    const val SPEED_DIAL_WIDGET_CLASS: String =
        "com.android.contacts.speeddialwidget.SpeedDialWidgetProvider"
    const val SPEED_DIAL_WIDGET_TITLE_CLASS: String =
        "com.android.contacts.speeddialwidget.SpeedDialWidgetProviderTitle"
    const val SPEED_DIAL_WIDGET_CLASS_NEW: String =
        "com.android.contacts.speeddialwidget.SpeedDialWidget"
    const val SPEED_DIAL_WIDGET_TITLE_CLASS_NEW: String =
        "com.android.contacts.speeddialwidget.SpeedDialWidgetTitle"

    @JvmStatic
    fun isSpeedDialWidgetInstalled(context: Context): Boolean {
        val providers = WidgetManagerHelper(context).getAllProviders(null)
        for (provider in providers) {
            // Only the class name is compared and the package is ignored, so a provider from any
            // package with one of these class names counts as installed.
            val className = provider.provider.className
            if ((SPEED_DIAL_WIDGET_CLASS == className)
                || (SPEED_DIAL_WIDGET_CLASS_NEW == className)
                || (SPEED_DIAL_WIDGET_TITLE_CLASS == className)
                || (SPEED_DIAL_WIDGET_TITLE_CLASS_NEW == className)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when the widget should be filtered out: a null component,
     * or a speed dial widget while not in big simple mode.
     */
    @JvmStatic
    fun shouldFilterSpeedDialWidget(componentName: ComponentName?): Boolean {
        if (componentName == null) {
            return true
        }
        val isInBigSmallMode: Boolean = LauncherModeManager.getInstance().isInBigSimpleMode()
        // For example, SpeedDialWidgetTitle outside big simple mode returns true, while any other
        // class, or any class inside that mode, returns false.
        if (!isInBigSmallMode) {
            val className: String = componentName.getClassName()
            return (SPEED_DIAL_WIDGET_CLASS == className)
                    || (SPEED_DIAL_WIDGET_CLASS_NEW == className)
                    || (SPEED_DIAL_WIDGET_TITLE_CLASS == className)
                    || (SPEED_DIAL_WIDGET_TITLE_CLASS_NEW == className)
        }
        return false
    }
}
