/*
 * Computes how far the workspace shrinks during spring-loaded drag so a cell layout fits between
 * the drop target bar at the top and the hotseat at the bottom. getWorkspaceSpringLoadScale calls
 * the bottom and top getters, which also write their pixel results into the two public fields. It
 * takes the vertical fit ratio, caps it at 1, then shrinks it further so half a cell width stays
 * free on each side. dump prints the fields in dp beside a freshly computed scale.
 */
package com.android.launcher.layoutparam

import com.android.common.util.DebugLogHelper
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.R
import java.io.PrintWriter
import kotlin.math.min

// Workspace
class SpringLoadParam(config: ConfigParam,
                      inv: OplusInvariantDeviceProfile,
                      cellLayout: CellLayoutParam,
                      droptarget: DropTargetParam,
                      hotseat: HotseatParam
) : Param(config) {
    private val mCellLayout: CellLayoutParam = cellLayout
    private val mDropTarget: DropTargetParam = droptarget
    private val mHotseat: HotseatParam = hotseat

    var workspaceSpringLoadShrunkTop: Int
    var workspaceSpringLoadShrunkBottom: Int
    val springLoadedHotseatBarTopMarginPx: Int =
        mConfig.res.getDimensionPixelSize(R.dimen.spring_loaded_hotseat_top_margin)

    private fun getCellLayoutSpringLoadShrunkBottom(): Float {
        // The hotseat reserve is its bar size plus the spring-loaded top margin, subtracted from
        // the full screen height.
        val totalHotseatHeight = mHotseat.hotseatBarSizePx + springLoadedHotseatBarTopMarginPx
        workspaceSpringLoadShrunkBottom =
            mConfig.heightPx - totalHotseatHeight
        return workspaceSpringLoadShrunkBottom.toFloat()
    }

    private fun getWorkspaceSpringLoadedMinimumNextPageVisible(): Float {

        // Half a cell's width is the strip that must stay free at each side of the scaled page.
        return mCellLayout.cellSize.x / 2.0f
    }

    fun dump(prefix: String, writer: PrintWriter) {
        DebugLogHelper.printWithPrefix(prefix, pxToDpStr("workspaceSpringLoadShrunkTop", workspaceSpringLoadShrunkTop), writer)
        DebugLogHelper.printWithPrefix(prefix, pxToDpStr("springLoadedHotseatBarTopMarginPx", springLoadedHotseatBarTopMarginPx), writer)
        writer.println(prefix + pxToDpStr("workspaceSpringLoadShrunkBottom", workspaceSpringLoadShrunkBottom))
        DebugLogHelper.printWithPrefix(prefix, pxToDpStr("getWorkspaceSpringLoadScale()", getWorkspaceSpringLoadScale()), writer)
    }

    /**
     * Also stores the value in workspaceSpringLoadShrunkTop, so dump shows it only after a scale
     * or top query has run. The top sits below the drop target bar and both of its margins.
     */
    fun getCellLayoutSpringLoadShrunkTop(): Float {
        workspaceSpringLoadShrunkTop = mConfig.insets.top + mDropTarget.dropTargetBarTopMarginPx +
            mDropTarget.dropTargetBarSizePx +
            mDropTarget.dropTargetBarBottomMarginPx
        return workspaceSpringLoadShrunkTop.toFloat()
    }
    fun getWorkspaceSpringLoadScale(): Float {
        val scaleYMax = getCellLayoutSpringLoadShrunkBottom()
        val scaleY = getCellLayoutSpringLoadShrunkTop()
        // Example: bottom 2000 and top 300 over a cell layout height of 2000 gives 0.85; the cap
        // at 1 stops the page from growing when space is ample.
        val result =
            min((scaleYMax - scaleY) / mCellLayout.getCellLayoutHeight(), 1.0f)
        val width: Float = mConfig.availableWidthPx.toFloat()
        val scaledWidth = width * result
        val minWidth: Float = getWorkspaceSpringLoadedMinimumNextPageVisible()
        // Example: width 1080 with cell width 200 gives maxWidth 880; 1080 × 0.85 = 918 exceeds
        // it, so the scale becomes 0.85 × 880/918 ≈ 0.815 and the scaled width is exactly 880.
        val maxWidth: Float = (width - 2 * minWidth)
        return if (scaledWidth > maxWidth) {
            result * (maxWidth / scaledWidth)
        } else {
            result
        }
    }

    companion object {
        const val TAG = "SpringLoadParam"
    }

    /**
     * Both fields stay 0 until one of the getters runs.
     */
    init {
        workspaceSpringLoadShrunkTop = 0
        workspaceSpringLoadShrunkBottom = 0
    }
}
