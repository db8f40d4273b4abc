/*
 * Holds the workspace page indicator's bottom margin and height. The margin is copied once from
 * the device profile. The height comes from getIndicatorHeight at construction and again on each
 * updateIndicatorHeight call, so it can follow changes in simple mode, the Breeno entry and the
 * bottom search view.
 */
package com.android.launcher.layoutparam

import com.android.common.util.DebugLogHelper
import com.android.launcher.bottomsearch.BottomSearchManager
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.util.DisplayController
import java.io.PrintWriter

class PageIndicatorParam(
    config: ConfigParam,
    inv: OplusInvariantDeviceProfile,
    val cellLayoutParam: CellLayoutParam
) : Param(config) {
    // Margin on the bottom of the workspace page indicators
    val mIndicatorMarginBottomPx: Int = inv.mIndicatorMarginBottomPx
    /**
     * Works during construction because Param's constructor has already set mConfig, which
     * getIndicatorHeight reads.
     */
    var workspacePageIndicatorHeight: Int = getIndicatorHeight()
    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.dumpLine(prefix, pxToDpStr("mIndicatorMarginBottomPx", mIndicatorMarginBottomPx.toFloat()), writer)
        DebugLogHelper.dumpLine(prefix, pxToDpStr("workspacePageIndicatorHeight", workspacePageIndicatorHeight.toFloat()), writer)
    }

    fun getMarginBottomOffSetYDp(): Int {
        return cellLayoutParam.iconPaddingBottom
    }

    fun updateIndicatorHeight() {
        workspacePageIndicatorHeight = getIndicatorHeight()
    }

    /**
     * Simple mode is checked first and wins over the Breeno entry. With the Breeno entry, the
     * normal height is used only when a bottom search view exists and there is a navigation bar;
     * otherwise the Breeno-specific height is used.
     */
    private fun getIndicatorHeight(): Int {
        if (mConfig.isSimpleMode) {
            return mConfig.res.getDimensionPixelSize(R.dimen.workspace_page_indicator_simple_mode_height)
            // Special casing for when Breeno entry is used.
        } else if (IndicatorEntry.isUsingBreenoEntry()) {
            return if (BottomSearchManager.getBottomView() != null && DisplayController.hasNavigationBar()) {
                mConfig.res.getDimensionPixelSize(R.dimen.workspace_page_indicator_height)
            } else {
                mConfig.res.getDimensionPixelSize(R.dimen.workspace_page_indicator_breeno_entry_height)
            }
        } else {
            return mConfig.res.getDimensionPixelSize(R.dimen.workspace_page_indicator_height)
        }
    }

    companion object {
        const val TAG = "PageIndicatorParam"
    }
}
