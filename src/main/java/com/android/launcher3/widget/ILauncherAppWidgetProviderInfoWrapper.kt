/*
 * Lets an extension record whether a widget's minimum size is fulfilled.
 */
package com.android.launcher3.widget

interface ILauncherAppWidgetProviderInfoWrapper {
    fun setIsMinSizeFulfilled(isMinSizeFulfilled: Boolean)
}
