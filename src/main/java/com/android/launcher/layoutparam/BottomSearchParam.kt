/*
 * Holds the bottom search widget's bottom margin, read once from the invariant device profile at
 * construction, and writes it to a dump.
 */
package com.android.launcher.layoutparam

import com.android.common.util.DebugLogHelper
import com.android.launcher3.OplusInvariantDeviceProfile
import java.io.PrintWriter

class BottomSearchParam(
    config: ConfigParam,
    inv: OplusInvariantDeviceProfile
) : Param(config) {

    val mBottomSearchWidgetBottomMarginPx = inv.mBottomSearchWidgetBottomMarginPx


    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.dumpLine(
            prefix, pxToDpStr(
                "mBottomSearchWidgetBottomMarginPx",
                mBottomSearchWidgetBottomMarginPx
            ), writer
        )
    }

    companion object {
        const val TAG = "BottomSearchParam"
    }

}
