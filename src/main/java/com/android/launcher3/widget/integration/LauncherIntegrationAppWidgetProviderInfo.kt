/*
 * Holds a widget's span and its component name as a string.
 */
package com.android.launcher3.widget.integration

data class LauncherIntegrationAppWidgetProviderInfo(
    @JvmField var spanX: Int = 0,
    @JvmField var spanY: Int = 0,
    @JvmField var componentName: String = ""
)
