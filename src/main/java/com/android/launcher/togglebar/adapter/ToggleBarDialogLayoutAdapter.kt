/*
 * Feeds a RecyclerView in the toggle bar dialog with one item per supported home-screen grid,
 * marks which grid is selected and, on a click, previews that grid on the workspace. The
 * constructor builds mLayoutConfigs from UiConfig's supported layouts and picks the initial
 * selection. When WordlessDesktopHelper allows the list to change, the full list is kept in
 * mAllLayoutConfigs and updateLayoutConfigs filters it for the wordless state. mSelectedPos
 * indexes the shown list and is rewritten by init, updateLayoutConfigs, binding and clicks, so
 * every read of mLayoutConfigs through it needs -1 or an in-range value. A click either calls
 * previewChange, which animates the current and next workspace pages through
 * switchFontStateAnimal, or runs a grid preview task.
 */
package com.android.launcher.togglebar.adapter

import android.os.Debug
import android.os.Trace
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher.bottomsearch.BottomSearchCompat
import com.android.launcher.bottomsearch.BottomSearchUtils
import com.android.launcher.rotation.utils.RotationLayoutUtils
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher.togglebar.animation.LayoutSpringAnimationHelper
import com.android.launcher.togglebar.item.TemporarySelectionStateInfo
import com.android.launcher.togglebar.item.ToggleBarLayoutConfigItem
import com.android.launcher.togglebar.views.ToggleBarLayoutItemPreview
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils

/**
 * A saved mSelectedPos or mFirstConfigItemXY in selectionStateInfo takes precedence over the
 * launcher's current grid when the list is built.
 */
class ToggleBarDialogLayoutAdapter(
    launcher: Launcher,
    selectionStateInfo: TemporarySelectionStateInfo
) : AbstractToggleBarAdapter<ToggleBarDialogLayoutAdapter.LayoutVH>(launcher) {

    internal var mLauncher: Launcher = launcher
    private var mLayoutConfigs: ArrayList<ToggleBarLayoutConfigItem> = ArrayList()
    private var mLayoutInflater: LayoutInflater
    /**
     * Reference selection taken when the adapter is first built, or carried over from the state
     * info; clicks compare against it to set the switched-layout flag.
     */
    private var mFirstConfigItemXY: ToggleBarLayoutConfigItem? = null
    /**
     * Index into mLayoutConfigs, not mAllLayoutConfigs; -1 means nothing is selected and makes
     * getSelectInfo return null.
     */
    private var mSelectedPos: Int = -1
    /**
     * Selection held before the latest click or list refresh; updateLayoutConfigs uses it to bring
     * back a 4×7 choice when the wordless list is rebuilt.
     */
    private var mLastTimeSelectedConfigItemXY: ToggleBarLayoutConfigItem? = null
    /**
     * Unfiltered copy of every supported layout, filled only when
     * WordlessDesktopHelper.isSupportLayoutListChanges is true; while empty, updateLayoutConfigs
     * returns early.
     */
    private var mAllLayoutConfigs: ArrayList<ToggleBarLayoutConfigItem> = ArrayList()
    private val mSelectionStateInfo: TemporarySelectionStateInfo

    init {
        mLayoutInflater = LayoutInflater.from(launcher)
        mSelectionStateInfo = selectionStateInfo
        // Seeded before the list is built, so initToggleBarLayoutConfigs keeps an in-range saved
        // position instead of searching for the current grid.
        mSelectedPos = selectionStateInfo.mSelectedPos
        initToggleBarLayoutConfigs()
    }

    /**
     * While false, clicks are ignored on top of the loading and destroy-animation checks in the
     * click listener.
     */
    var itemClickable: Boolean = true

    override fun isPageViewHolder(): Boolean = false

    /**
     * Only records the index; it neither changes any mSelected flag nor notifies the adapter, so
     * callers update flags and views themselves.
     */
    fun setSelectedPosition(position: Int) {
        if (LogUtils.isLoggableVerbose()) {
            val state = mSelectedPos
            LogUtils.v(TAG, "setSelectedPosition : $state --> $position, caller = ${Debug.getCallers(3)}")
        }
        mSelectedPos = position
    }

    override fun getSelectedPosition(): Int {
        return mSelectedPos
    }

    /**
     * Reads mLayoutConfigs at mSelectedPos, so the position must be -1 or a valid index of the
     * shown list.
     */
    fun getSelectInfo(): ToggleBarLayoutConfigItem? {
        if (mSelectedPos == -1) return null
        return mLayoutConfigs[mSelectedPos]
    }

    /**
     * Maps the shown position to the index in mAllLayoutConfigs whose column, row and wordless row
     * match; if several match, the last wins. For example, with 4×7 filtered out, shown position 1
     * holding 5×6 becomes 2 in the full list. Without list changes, or with no selection, the
     * shown position is returned unchanged.
     */
    fun getSelectedPositionFromAllLayout(): Int {
        var selectedPos = getSelectedPosition()
        if (WordlessDesktopHelper.isSupportLayoutListChanges) {
            val selectInfo = getSelectInfo()
            mAllLayoutConfigs.forEachIndexed { index, item ->
                if (selectInfo != null && item.mColumn == selectInfo.mColumn && item.mRow == selectInfo.mRow && item.mRowForWordlessDesktop == selectInfo.mRowForWordlessDesktop) {
                    selectedPos = index
                }
            }
        }
        return selectedPos
    }

    /**
     * The click listener calls this before moving mSelectedPos, so it still names the old item and
     * its highlight is cleared. If that holder is not laid out, lastSelectPos is rebound instead
     * and picks up its cleared mSelected flag. clickPos and clickedHolder are not read.
     */
    override fun updateViewSelectState(clickPos: Int, lastSelectPos: Int, clickedHolder: RecyclerView.ViewHolder?) {
        val vh = mRecyclerView?.findViewHolderForLayoutPosition(mSelectedPos) as? LayoutVH
        if (vh != null) {
            vh.mLlLayoutItem.setSelected(false)
        } else {
            notifyItemChanged(lastSelectPos)
        }
    }

    /**
     * 更新选中项图标预览，改变底层布局格子线和图标
     */
    fun previewChange(isNoWord: Boolean, selectedLayoutConfig: ToggleBarLayoutConfigItem) {
        // The wordless switch is written before the animation starts; the target is (column, shown
        // rows), swapped to (rows, column) when the tablet needs its XY exchanged, and isRecover
        // is false.
        WordlessDesktopHelper.setSwitchValueToLauncher(isNoWord)
        var xy: Pair<Int, Int> = if (RotationLayoutUtils.isNeedExchangeLayoutXYForTablet) {
            Pair.create(selectedLayoutConfig.realShowRow, Integer.valueOf(selectedLayoutConfig.mColumn))
        } else {
            Pair.create(selectedLayoutConfig.mColumn, selectedLayoutConfig.realShowRow)
        }
        switchFontStateAnimal(xy, false)
    }

    private fun shouldSelectLayoutItem(currentLayoutConfig: IntArray, layoutItem: ToggleBarLayoutConfigItem, currentHaveWordsLayout: Pair<Int, Int>): Boolean {

        if (mSelectedPos < 0 && currentLayoutConfig[0] == layoutItem.mColumn && currentLayoutConfig[1] == layoutItem.realShowRow && layoutItem.mColumn == currentHaveWordsLayout.first && layoutItem.mRow == currentHaveWordsLayout.second
        ) {
            return true
        }
        return false
    }

    public fun switchFontStateAnimal(targetCellLayoutXY: Pair<Int, Int>, isRecover: Boolean, forceUpdateNextPage: Boolean = false) {
        // The section opened here is closed by the second callback passed to transitionPage.
        Trace.beginSection("LayoutChangeAnimal")
        val workspace: OplusWorkspace? = mLauncher.getWorkspace()
        if (workspace == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "switchFontStateAnimal workspace is null.")
            }
            return
        }
        // The current page must be an OplusCellLayout or the cast throws; the next page joins the
        // list only if it exists and is an OplusCellLayout.
        val currCellLayout = workspace.getChildAt(workspace.getCurrentPage()) as OplusCellLayout
        val cellLayouts: ArrayList<OplusCellLayout> = ArrayList()
        cellLayouts.add(currCellLayout)
        var nextCellLayout: OplusCellLayout? = null
        if (workspace.getChildCount() > workspace.getCurrentPage() + 1) {
            val nextChild = workspace.getChildAt(workspace.getCurrentPage() + 1)
            if (nextChild is OplusCellLayout) {
                nextCellLayout = nextChild
            }
            if (nextCellLayout != null) {
                cellLayouts.add(nextCellLayout)
            }
        }
        // The first callback applies the wordless label visibility for targetCellLayoutXY and,
        // when recovering, shows all widgets again; the second, when recovering, finishes the
        // layout toggle teardown and ends the trace section.
        LayoutSpringAnimationHelper.getInstance().transitionPage(
            mLauncher, workspace, cellLayouts, null, {
                WordlessDesktopHelper.applyBubbleTextViewVisibilityByWordlessDesktop(
                    mLauncher, targetCellLayoutXY, forceUpdateNextPage
                )
                if (isRecover) {
                    LayoutSettingsHelper.showAllWidget(mLauncher)
                }
            }, {
                if (isRecover) {
                    LayoutSettingsHelper.onToggleBarLayoutDestroy(mLauncher, false)
                }
                Trace.endSection()
            }, false, false, false
        )
    }

    override fun getItemCount(): Int {
        return mLayoutConfigs.size
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the adapter.
     */
    fun getLayoutConfigs(): ArrayList<ToggleBarLayoutConfigItem> {
        return mLayoutConfigs
    }

    /**
     * Only holders currently attached at each adapter position are redrawn with the item's column
     * and shown rows; detached items get them on their next bind.
     */
    fun updateAllLayoutItemPreview() {
        mLayoutConfigs.forEachIndexed { index, item ->
            val vh = mRecyclerView?.findViewHolderForAdapterPosition(index) as? LayoutVH
            if (vh != null) {
                val imageView = vh.mImageView
                imageView.setColumnRow(item.mColumn, item.realShowRow)
                imageView.invalidate()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayoutVH {
        val view = mLayoutInflater.inflate(R.layout.item_prview_togglebar_dialog_layout, parent, false)
        // Turns off the system's automatic dark-mode recoloring for this item view.
        view.setForceDarkAllowed(false)
        val vh = LayoutVH(view)
        return vh
    }

    private fun initToggleBarLayoutConfigs() {
        // Current grid as [column, row], used below to find the selected item when no saved
        // position fits.
        val size: IntArray = UiConfig.getCurrentLayoutSettings(mLauncher)
        WordlessDesktopHelper.getCurrentHaveWordsLayoutCellXY(mLauncher)
        val supportLayout = UiConfig.getSupportLayout()
        val mIsOpenWordlessDesktop = WordlessDesktopHelper.isOpened

        if (isWordlessOnlyDevice) {
            // The first layout is appended once more as the wordless desktop entry
            val noWordLayout = if (supportLayout.size > 0) supportLayout else null
            if (noWordLayout != null) {
                // noWordLayout is the same list object as supportLayout, not a copy, so this add
                // lengthens the list the loop below walks: [A, B] becomes [A, B, A].
                supportLayout.add(noWordLayout.get(0))
            }
        }
        supportLayout.forEachIndexed { index, layout ->
            val toggleBarLayoutConfigItem = ToggleBarLayoutConfigItem()
            toggleBarLayoutConfigItem.mColumn = layout.first
            toggleBarLayoutConfigItem.mRow = layout.second.first
            toggleBarLayoutConfigItem.mRowForWordlessDesktop = layout.second.second

            // On these devices the last entry is selected when the wordless desktop is open and
            // entry 0 otherwise; with [A, B, A] and wordless open, index 2 is selected.
            if (isWordlessOnlyDevice && (index == supportLayout.size - 1 && mIsOpenWordlessDesktop || index == 0 && !mIsOpenWordlessDesktop)) {
                toggleBarLayoutConfigItem.mSelected = true
                setSelectedPosition(index)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("Togglebar", TAG, "initToggleBarLayoutConfigs, large display device ," +
                                "mSelectedPos = " + mSelectedPos + ", layout = [" + toggleBarLayoutConfigItem.mColumn +
                                "," + toggleBarLayoutConfigItem.realShowRow + "]")
                }
            }
            mLayoutConfigs.add(toggleBarLayoutConfigItem)
        }

        if (!isWordlessOnlyDevice) {
            // A saved position wins if it fits the list; otherwise the first item whose column and
            // shown rows equal the current grid is selected, and mSelectedPos stays as it was if
            // none match.
            if (mSelectedPos >= 0 && mSelectedPos < mLayoutConfigs.size) {
                mLayoutConfigs[mSelectedPos].mSelected = true
            } else {
                var index = 0
                var find = false
                for (layout in mLayoutConfigs) {
                    if (size[0] == layout.mColumn && size[1] == layout.realShowRow) {
                        layout.mSelected = true
                        setSelectedPosition(index)
                        find = true
                        break
                    }
                    (index++)
                }
                if (!find) {
                    LogUtils.i(TAG, "initToggleBarLayoutConfigs: can not find selected item for current layout[" + size[0] + "," + size[1] + "]")
                }
            }
        }

        // On a fresh dialog the switched-layout flag is reset and the current selection becomes
        // the reference; a carried-over state keeps its earlier reference.
        if (mSelectionStateInfo.mFirstConfigItemXY == null) {
            WordlessDesktopHelper.setSwitchedLayout(false)
            mFirstConfigItemXY = getSelectInfo()
        } else {
            mFirstConfigItemXY = mSelectionStateInfo.mFirstConfigItemXY
        }

        if (WordlessDesktopHelper.isSupportLayoutListChanges) {
            // The full list is copied before filtering, because updateLayoutConfigs rebuilds
            // mLayoutConfigs from mAllLayoutConfigs.
            mAllLayoutConfigs.addAll(mLayoutConfigs)
            updateLayoutConfigs(mIsOpenWordlessDesktop)
        }
    }

    fun getFirstConfigItemXY(): ToggleBarLayoutConfigItem? {
        return mFirstConfigItemXY
    }

    /**
     * Rebuilds the shown list for the given wordless state and reselects the item matching the
     * previous selection, which must be read before the list is cleared.
     */
    fun updateLayoutConfigs(isNoWord: Boolean) {
        if (mAllLayoutConfigs.isEmpty()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "updateLayoutConfigs : inoperable update, mAllLayoutConfigs.isEmpty()")
            }
            return
        }
        val selectConfigItem = getSelectInfo()
        mLayoutConfigs.clear()
        setSelectedPosition(-1)
        var ignoreCount = 0
        mAllLayoutConfigs.forEachIndexed { index, layout ->
            layout.mSelected = false
            // Wordless list: every layout is kept, so the full-list index is also the shown index.
            // A previous 4×7 selection moves the selection to the column-4 item with 7 shown rows;
            // otherwise the match is on column and shown rows.
            if (isNoWord) {
                if (mLastTimeSelectedConfigItemXY != null && mLastTimeSelectedConfigItemXY?.mColumn == 4
                    && mLastTimeSelectedConfigItemXY?.realShowRow == 7
                ) {
                    if (layout.mColumn == 4 && mLastTimeSelectedConfigItemXY?.realShowRow == layout.realShowRow) {
                        layout.mSelected = true
                        setSelectedPosition(index)
                    }
                } else if (selectConfigItem != null && selectConfigItem.mColumn == layout.mColumn
                    && selectConfigItem.realShowRow == layout.realShowRow
                ) {
                    layout.mSelected = true
                    setSelectedPosition(index)
                }
                // Coming back from a 4×7 pick when the dialog opened on 4×6 clears the
                // switched-layout flag.
                if (mFirstConfigItemXY?.mColumn == 4 && mFirstConfigItemXY?.realShowRow == 6
                    && mLastTimeSelectedConfigItemXY?.mColumn == 4 && mLastTimeSelectedConfigItemXY?.realShowRow == 7
                ) {
                    WordlessDesktopHelper.setSwitchedLayout(false)
                }
                mLayoutConfigs.add(layout)
            } else if (layout.mColumn == 4 && layout.mRowForWordlessDesktop == 7
                || BottomSearchCompat.needChangeLayoutRow(mLauncher) && BottomSearchUtils.isSearchSwitchOn(mLauncher)
                && layout.mColumn == 5 && layout.mRowForWordlessDesktop == 8
            ) {
                // The normal list drops column 4 with wordless row 7 and, when the bottom search
                // bar changes the row count and is on, column 5 with wordless row 8; ignoreCount
                // keeps later positions aligned with the shorter list.
                ignoreCount++
            } else {
                if (selectConfigItem != null && selectConfigItem.mColumn == layout.mColumn
                    && selectConfigItem.mRow == layout.mRow
                ) {
                    // At this point index minus ignoreCount equals the count already added; with
                    // full list [4×6, 4×7, 5×6] and 4×7 dropped, 5×6 lands at shown position 1.
                    // This branch matches on mRow, not on shown rows.
                    val selectedPos = Utilities.boundToRange(index - ignoreCount, 0, if (mLayoutConfigs.size > 0) mLayoutConfigs.size else 0)
                    setSelectedPosition(selectedPos)
                    layout.mSelected = true
                }
                mLayoutConfigs.add(layout)
            }
        }
        // Kept so the next call can restore a 4×7 choice after a round trip between lists.
        mLastTimeSelectedConfigItemXY = selectConfigItem
    }

    override fun onBindViewHolder(holder: LayoutVH, position: Int) {
        // With more than five layouts overall, holders are kept out of the recycled view pool.
        if (mAllLayoutConfigs.size > 5) {
            holder.setIsRecyclable(false)
        }
        holder.mImageView.let {
            val item = mLayoutConfigs[position]
            it.setColumnRow(item.mColumn, item.realShowRow)
            holder.mLlLayoutItem.setSelected(item.mSelected)
            // Binding a selected item also resyncs mSelectedPos to its position.
            if (item.mSelected) {
                setSelectedPosition(position)
            }
            // Above five items the first item gets the outer margin on its left and spacing on its
            // right, the last item the reverse, every other item spacing on both sides, and all
            // get a fixed width.
            if (getItemCount() > 5) {
                val layoutParams = holder.mLlLayoutItem.getLayoutParams() as ViewGroup.MarginLayoutParams
                if (position == 0) {
                    layoutParams.setMargins(
                        mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_margin), 0, mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_spacing), 0
                    )
                } else if (position == getItemCount() - 1) {
                    layoutParams.setMargins(
                        mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_spacing), 0, mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_margin), 0
                    )
                } else {
                    layoutParams.setMargins(
                        mLauncher.getResources().getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_spacing), 0, mLauncher.getResources()
                            .getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_spacing), 0
                    )
                }
                layoutParams.width = mLauncher.getResources().getDimensionPixelSize(R.dimen.togglebar_layout_dialog_item_width)
                holder.mLlLayoutItem.setLayoutParams(layoutParams)
            }
            // Wordless-only devices show an icon and title instead of a grid preview: position 0
            // is the standard desktop and every later position the wordless desktop.
            if (isWordlessOnlyDevice) {
                it.setVisibility(View.GONE)
                if (position == 0) {
                    holder.mIvLayoutItemIcon.setBackgroundResource(R.drawable.launcher_standard_desktop)
                    holder.mTitleTv.setText(mLauncher.getResources().getString(R.string.standard_desktop))
                } else {
                    holder.mIvLayoutItemIcon.setBackgroundResource(R.drawable.launcher_no_word_desktop)
                    holder.mTitleTv.setText(mLauncher.getResources().getString(R.string.no_word_desktop))
                }
            } else {
                holder.mIvLayoutItemIcon.setVisibility(View.GONE)
                // With exactly two fixed layouts the title is a plural string chosen by column
                // count; otherwise it reads like "4×6" using shown rows.
                if (mLayoutConfigs.size == 2 && !WordlessDesktopHelper.isSupportLayoutListChanges) {
                    holder.mTitleTv.setText(
                        mLauncher.getResources().getQuantityString(
                            R.plurals.toggle_bar_layout_dialog_rv_item_title, item.mColumn, Integer.valueOf(item.mColumn)
                        )
                    )
                } else {
                    holder.mTitleTv.setText("" + item.mColumn + "×" + item.realShowRow)
                }
            }
            // The listener captures the position from this bind, so a click acts on the item as it
            // was when bound.
            holder.itemView.setOnClickListener(View.OnClickListener setOnClickListener@{
                if ((mLauncher != null) && (mLauncher.isWorkspaceLoading())) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("Togglebar", TAG, "onClick isWorkspaceLocked position $position $it select $mSelectedPos")
                    }
                    return@setOnClickListener
                }

                // Clicking the already selected item, clicking after the destroy animation ran, or
                // clicking while itemClickable is false does nothing.
                if (position == mSelectedPos || mHaveDoneDestroyAnim || !itemClickable) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d("Togglebar", TAG, "onClick ignore position $position $it select $mSelectedPos")
                    }
                    return@setOnClickListener
                }
                // The previous selection is saved before anything changes, for updateLayoutConfigs
                // to use later.
                mLastTimeSelectedConfigItemXY = getSelectInfo()
                if (isWordlessOnlyDevice) {
                    // isNoWord is decided by comparing the bound title with the wordless-desktop
                    // string, so only positions after 0 pass true.
                    previewChange(
                        TextUtils.equals(
                            holder.mTitleTv.getText(),
                            mLauncher.getResources().getString(R.string.no_word_desktop)
                        ), item
                    )
                } else {
                    // Other devices flag the switch and run the grid preview task with column and
                    // shown rows.
                    LayoutSettingsHelper.setSIsSwitchingCurrentCellLayout(true)
                    LayoutSettingsHelper.PreviewGridChangedTask(
                        mLauncher,
                        item.mColumn,
                        item.realShowRow,
                        null
                    ).execute()
                }
                // Order matters: the old flag is cleared and updateViewSelectState runs while
                // mSelectedPos still holds the old index; only afterwards does it move to the
                // clicked position.
                if (mSelectedPos >= 0) {
                    mLayoutConfigs[mSelectedPos].mSelected = false
                }

                // Saved with mRow rather than the shown row count.
                WordlessDesktopHelper.saveCurrentHaveWordsLayoutCellXY(
                    mLayoutConfigs[position].mColumn,
                    mLayoutConfigs[position].mRow
                )

                mLayoutConfigs[position].mSelected = true
                updateViewSelectState(position, mSelectedPos, holder)
                holder.mLlLayoutItem.setSelected(true)
                setSelectedPosition(position)

                // Marked as switched when column or wordless row differs from the reference; with
                // no reference the ?. chain yields null, which never equals an Int, so it counts
                // as switched.
                WordlessDesktopHelper.setSwitchedLayout(mFirstConfigItemXY?.mColumn != mLayoutConfigs[position].mColumn
                        || mFirstConfigItemXY?.mRowForWordlessDesktop != mLayoutConfigs[position].mRowForWordlessDesktop)
            })
        }
    }

    /**
     * Holds one item's views; the grid preview and the icon are alternatives, and onBindViewHolder
     * hides one of them depending on the device type.
     */
    class LayoutVH(val view: View) : RecyclerView.ViewHolder(view) {
        val mImageView: ToggleBarLayoutItemPreview = view.findViewById(R.id.layout_item_icon)
        val mTitleTv: TextView = view.findViewById(R.id.tv_layout_preview_item)
        val mIvLayoutItemIcon: ImageView = view.findViewById(R.id.iv_layout_item_icon)
        val mLlLayoutItem: LinearLayout = view.findViewById(R.id.ll_layout_item)
    }

    /**
     * isWordlessOnlyDevice is computed once when the companion is initialized, so later changes in
     * the feature checks are not picked up.
     */
    companion object {
        private const val TAG = "ToggleBarDialogLayoutAdapter"

        const val SLIDE_NUM: Int = 5

        /**
         * Whether the device only offers the standard desktop and the wordless desktop as choices.
         */
        @JvmStatic
        val isWordlessOnlyDevice: Boolean =
            AppFeatureUtils.isTablet() || UiConfig.isWhiteSwan()
    }
}
