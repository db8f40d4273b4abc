/*
 * Device-profile extension hooks: boolean checks for folder cell sizing, two-panel, tablet,
 * taskbar presence and scaling, plus one that computes an integer folder bottom panel size from
 * window mode, orientation and resources.
 */
package com.android.launcher3

import android.content.Context
import android.content.res.Resources
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.util.WindowBounds

interface IDeviceProfileExt {
    fun needUpdateFolderCellSize(): Boolean
    fun isTwoPanel(windowBounds: WindowBounds): Boolean
    fun isTablet(
        info: DisplayController.Info, windowBounds: WindowBounds
    ): Boolean

    fun isTaskbarPresent(context: Context): Boolean
    fun getFolderBottomPanelSize(
        isMultiWindow: Boolean, isLandscape: Boolean, res: Resources
    ): Int

    fun shouldScale(scaleY: Float): Boolean

}
