/*
 * Default device profile extension that also acts as its own creator, returning itself from
 * createExtWith whatever the base argument is. Its defaults leave tablet detection to the display
 * info, turn off two-panel and taskbar, and allow folder cell-size updates. The folder bottom
 * panel height adds up four dimensions. Two of them are chosen through the open resource-id
 * methods, so subclasses can swap margins without repeating the sum.
 */
package com.android.launcher3

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.util.WindowBounds
import com.oplus.ext.core.IExtCreator

/**
 * 对[DeviceProfile]的扩展接口，内置为产品特性的空实现，留待各产品特性类型分别重写文件
 */
open class DeviceProfileExtOplusImpl : IDeviceProfileExt, IExtCreator<IDeviceProfileExt> {

    override fun createExtWith(base: Any?): IDeviceProfileExt {
        return this
    }

    override fun isTablet(info: DisplayController.Info, windowBounds: WindowBounds): Boolean {
        return info.isTablet(windowBounds)
    }

    override fun isTwoPanel(windowBounds: WindowBounds): Boolean {
        return false
    }

    override fun isTaskbarPresent(context: Context): Boolean {
        return false
    }

    override fun needUpdateFolderCellSize(): Boolean {
        return true
    }

    override fun shouldScale(scaleY: Float): Boolean {
        return false
    }

    @DimenRes
    open fun getMarginTopResId(isMultiWindow: Boolean, isLandscape: Boolean): Int {
        return R.dimen.folder_content_wrapper_margin_top
    }

    @DimenRes
    open fun getPaddingBottomResId(isMultiWindow: Boolean, isLandscape: Boolean): Int {
        return R.dimen.folder_pageview_padding_bottom
    }

    /**
     * The sum is title height + margin top + padding top + padding bottom, in pixels; for example
     * 40 + 8 + 4 + 12 gives 64.
     */
    override fun getFolderBottomPanelSize(
        isMultiWindow: Boolean,
        isLandscape: Boolean,
        res: Resources
    ): Int {
        return (res.getDimensionPixelSize(R.dimen.folder_title_height)
                + res.getDimensionPixelSize(getMarginTopResId(isMultiWindow, isLandscape))
                + res.getDimensionPixelSize(R.dimen.folder_pageview_padding_top)
                + res.getDimensionPixelSize(getPaddingBottomResId(isMultiWindow, isLandscape)))
    }
}
