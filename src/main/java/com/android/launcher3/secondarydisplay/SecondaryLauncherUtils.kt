/*
 * Returns a fixed icon size of 72 pixels for the secondary display.
 */
package com.android.launcher3.secondarydisplay

object SecondaryLauncherUtils {
    private const val ICON_SIZE_PX = 72

    @JvmStatic
    fun getSecondaryIconSize(): Int {
        return ICON_SIZE_PX
    }
}
