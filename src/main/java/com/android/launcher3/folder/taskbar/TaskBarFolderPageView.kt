/*
 * A folder page view for the taskbar, built on FolderPagedView. Each cell takes a fixed width from
 * a dimension resource and a height built from the device profile's icon metrics plus the taskbar
 * folder cell padding. New pages get no padding of their own. Spacing is instead placed on the
 * folder's content after the children are arranged, and the bottom edge grows to make room for a
 * page indicator once there is more than one page. Scrolling adds the overscroll part to a running
 * total before the base class runs, and the grid organizer is rebuilt when its column limit no
 * longer matches the configured folder columns.
 */
package com.android.launcher3.folder.taskbar

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.android.common.util.ThemeUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.CellLayout
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderGridOrganizer
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.basecommon.log.LogUtils
import util.UxSettings

class TaskBarFolderPageView(context: Context, attrs: AttributeSet?) :
    FolderPagedView(context, attrs) {

    /**
     * Used unchanged as the desired width of every folder cell, whatever the device profile says.
     */
    val mCellWidth: Int = context.resources.getDimensionPixelSize(R.dimen.task_bar_folder_cell_width)
    /**
     * Only the top and bottom values are used, and both add to the desired cell height.
     */
    private val mCellPadding: Rect = TaskbarUtils.getFolderCellPadding(context)

    /**
     * Only BubbleTextView children of the page's shortcut container are restyled: light mode gets
     * the bright style and dark mode the normal one. The medium sans-serif face is set only when
     * the view reports no typeface after the style is applied.
     */
    private fun updateCellLayoutItemColor(layout: CellLayout) {
        LogUtils.d("Taskbar", TAG, "updateCellLayoutItemColor")
        val shortcutsAndWidgets = layout.getShortcutsAndWidgets()
        val itemCount = shortcutsAndWidgets.childCount
        val isDarkMode = ThemeUtils.isDarkMode(context)
        for (index in 0 until itemCount) {
            val view = shortcutsAndWidgets.getChildAt(index)
            if (view !is BubbleTextView) continue
            if (!isDarkMode) {
                view.setTextAppearance(R.style.IconText_Bright_Wallpaper)
            } else {
                view.setTextAppearance(R.style.IconText_Normal_Wallpaper)
            }
            if (view.typeface == null) {
                view.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            }
        }
    }

    override fun amountUpdateAndScroll(amount: Int, size: Int, boundedScroll: Int) {
        // The overscroll part is added to mLastAmount and the raw amount is kept in mTempAmount
        // before super runs, so both are current while the base class scrolls.
        mLastAmount += getOverScrollAmount(amount, size)
        mTempAmount = amount
        super.amountUpdateAndScroll(amount, size, boundedScroll)
    }

    override fun createAndAddNewPage(): CellLayout {
        val layout = super.createAndAddNewPage()
        context.resources.getDimensionPixelSize(R.dimen.task_bar_folder_padding)
        // Every new page starts with zero padding, and the visible margins come from the folder
        // content padding set in arrangeChildren.
        layout.setPadding(0, 0, 0, 0)
        return layout
    }

    override fun arrangeChildren(array: List<View?>?) {
        // super runs first so that pageCount reflects the new arrangement before the bottom
        // padding is chosen.
        super.arrangeChildren(array)
        val paddingHorizontal =
            resources.getDimensionPixelSize(R.dimen.task_bar_folder_padding)
        // With two or more pages the bottom uses the indicator dimension. With one page it equals
        // the horizontal padding, so the left, right and bottom margins match, and the top stays
        // at zero.
        val paddingBottom: Int = if (pageCount > 1) resources.getDimensionPixelSize(
            R.dimen.task_bar_folder_padding_bottom_for_indicator) else paddingHorizontal
        val mFolderContent = (mFolder as Folder).mContent
        mFolderContent.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingBottom)
    }

    override fun getDesiredFoldCellSize(): UxSettings<Int, Int> {
        val dp: DeviceProfile = mActivityContext.getDeviceProfile()
        val desiredWidth = mCellWidth
        // For example, an icon of 48 plus drawable padding of 8, text height of 20 and cell
        // padding of 4 top and 4 bottom gives a height of 84.
        val desiredHeight =
            (dp.icon().iconSizePx + dp.icon().iconDrawablePaddingPx
                    + dp.icon().mIconTextHeight + mCellPadding.top + mCellPadding.bottom)
        return UxSettings(desiredWidth, desiredHeight)
    }

    override fun resetFolderNumColumns() {
        val idp = LauncherAppState.getIDP(context)
        val mFolderNumColumns = idp.numFolderColumns
        val mFolderMaxCountX = mOrganizer.mMaxCountX
        // The organizer is replaced only when the configured column count differs from its max
        // column count. Otherwise the existing one, and its state, is kept.
        if (mFolderNumColumns != mFolderMaxCountX) {
            LogUtils.d(
                "FolderPagedView",
                "InvariantDeviceProfile FolderColumns=" + mFolderNumColumns + " TaskBarFolderGridOrganizer maxCountX=" + mFolderMaxCountX
            )
            mOrganizer = FolderGridOrganizer(idp)
        }
    }

    companion object {
        private const val TAG = "TaskBarFolderPageView"
    }
}
