/*
 * Builds the list of grid sizes (column by row) that the toggle bar shows as previews, and tracks
 * which one is selected. At construction it walks each column and row pair within device-dependent
 * bounds, keeps the pairs UiConfig supports and marks the one matching the current layout
 * settings. Binding draws each preview and wires a click that starts a PreviewGridChangedTask for
 * that size, moves the selected flag and refreshes the views. mSelectedPos is shared by init,
 * binding and clicks, and the selection getters read it.
 */
package com.android.launcher.togglebar.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher.R
import com.android.launcher.UiConfig
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.item.ToggleBarLayoutConfigItem
import com.android.launcher.togglebar.views.ToggleBarLayoutItemPreview
import com.oplus.basecommon.log.LogUtils

class ToggleBarLayoutAdapter(private val mLauncher: Launcher) :
    AbstractToggleBarAdapter<ToggleBarLayoutAdapter.LayoutVH>(mLauncher) {

    private var mLayoutInflater: LayoutInflater = LayoutInflater.from(mLauncher)

    /**
     * Items are ordered column-major, e.g. on a phone (columns 3..5, rows 5..6) the order is
     * (3,5), (3,6), (4,5) and so on, skipping unsupported pairs.
     */
    private var mLayoutConfigs: ArrayList<ToggleBarLayoutConfigItem> = ArrayList()

    /**
     * 当前选中项在集合的位置
     */
    private var mSelectedPos = -1

    init {
        // Runs after the property initializers above it, so mLayoutConfigs and mSelectedPos
        // already exist when the list is filled.
        initToggleBarLayoutConfigs()
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: LayoutVH, position: Int) {
        //先拿viewHolder的view,再拿到我们需要的view
        val previewView = holder.itemView as ToggleBarLayoutItemPreview
        val item = mLayoutConfigs[position]
        previewView.setColumnRow(item.mColumn, item.mRow)
        previewView.isSelected = item.mSelected
        if (item.mSelected) {
            // Rebinding re-syncs the selected index from the item's own flag.
            mSelectedPos = position
        }
        previewView.setOnClickListener {
            // Clicks on the already selected item, or after mHaveDoneDestroyAnim is set, only log
            // and change nothing.
            if (mSelectedPos != position && !mHaveDoneDestroyAnim) {
                LayoutSettingsHelper.setSIsSwitchingCurrentCellLayout(true)
                LayoutSettingsHelper.PreviewGridChangedTask(
                    mLauncher, item.mColumn,
                    item.mRow, null
                ).execute()
                // With no current selection (-1) there is no old flag to clear.
                if (mSelectedPos >= 0) {
                    mLayoutConfigs[mSelectedPos].mSelected = false
                }
                mLayoutConfigs[position].mSelected = true
                updateViewSelectState(position, mSelectedPos, holder)
                mSelectedPos = position
            } else {
                if (LogUtils.isLogOpen()) {
                    LogUtils.d(
                        "Togglebar",
                        TAG,
                        "onClick ignore position $position $it select $mSelectedPos"
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LayoutVH {
        return LayoutVH(
            mLayoutInflater.inflate(
                R.layout.item_prview_togglebar_layout,
                parent,
                false
            )
        )
    }

    /**
     * 初始化所有布局配置
     */
    private fun initToggleBarLayoutConfigs() {
        val layout = UiConfig.getCurrentLayoutSettings(mLauncher)
        // Both ranges are inclusive, taking each column from the lower to the upper bound.
        for (i in MIN_MAX_COLUMN[0]..MIN_MAX_COLUMN[1]) {
            for (j in MIN_MAX_ROW[0]..MIN_MAX_ROW[1]) {
                if (UiConfig.isSupportLayout(i, j)) {

                    val item = ToggleBarLayoutConfigItem().apply {
                        mRow = j
                        mColumn = i
                    }
                    if (layout[0] == i && layout[1] == j) {
                        item.mSelected = true
                        mSelectedPos = mLayoutConfigs.size
                        if (LogUtils.isLogOpen()) {
                            LogUtils.d(
                                "Togglebar", TAG,
                                "initToggleBarLayoutConfigs, " +
                                        "mSelectedPos = $mSelectedPos as [$i, $j]"
                            )
                        }
                    }
                    mLayoutConfigs.add(item)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mLayoutConfigs.size
    }

    public override fun isPageViewHolder(): Boolean {
        return false
    }

    class LayoutVH(var view: View) : RecyclerView.ViewHolder(view)

    fun getSelectInfo(): ToggleBarLayoutConfigItem? {
        /**
         * Stays -1 when the current layout matched none of the supported pairs.
         */
        return if (mSelectedPos == -1) {
            null
        } else mLayoutConfigs[mSelectedPos]
    }

    public override fun getSelectedPosition(): Int {
        return mSelectedPos
    }

    companion object {
        private const val TAG = "ToggleBarLayoutAdapter"

        /**
         * 默认最小最大列
         */
        private val MIN_MAX_COLUMN = if (AppFeatureUtils.isFoldScreen()) {
            // Fold screens are tested before tablets, so a device reporting both gets the fold
            // bounds.
            intArrayOf(4, 5)
        } else if (AppFeatureUtils.isTablet()) {
            intArrayOf(5, 6)
        } else {
            intArrayOf(3, 5)
        }

        /**
         * 默认最小最大行
         */
        private val MIN_MAX_ROW = if (AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) {
            intArrayOf(4, 5)
        } else {
            intArrayOf(5, 6)
        }

        /**
         * Returns the shared array itself, so a caller that writes to it changes the bounds later
         * adapters use.
         */
        fun getMinMaxColumn(): IntArray {
            return MIN_MAX_COLUMN
        }

        fun getMinMaxRow(): IntArray {
            return MIN_MAX_ROW
        }
    }
}
