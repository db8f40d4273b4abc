/*
 * Feeds a RecyclerView with saved arrangement history entries, each row showing a title, a
 * timestamp and a horizontal chain of preview bitmaps. At construction the adapter finds the
 * tallest preview bitmap so every preview area gets the same height. After each bind it posts a
 * pass that gives all rows the same height once every row is measured. Clicking a row asks the UI
 * controller to apply that entry, and only on success moves the selection, which is kept in
 * mSelectedPos and mirrored onto itemView.isSelected.
 */
package com.android.launcher.togglebar.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AppFeatureUtils
import com.android.launcher.togglebar.arrange.history.HistoryItemInfo
import com.android.launcher.togglebar.arrange.history.HistoryLayoutManager
import com.android.launcher.togglebar.controller.ToggleBarArrangeUIController
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * ToggleBar Arrange History tab 的 RecyclerView Adapter
 */
class ToggleBarArrangeHistoryAdapter(
    val mLauncher: Launcher,
    val mItems: MutableList<HistoryItemInfo>,
    val mToggleBarArrangeUIController: ToggleBarArrangeUIController
) : AbstractToggleBarAdapter<HistoryViewHolder>(mLauncher) {

    companion object {
        private const val TAG = "ToggleBarArrangeHistoryAdapter"
    }

    private val isTablet = AppFeatureUtils.isTablet()
    /**
     * Tablets get a fixed row width from resources; 0 means bindItemLayout leaves the width alone.
     */
    private val mTabletItemWidth = if (isTablet) {
        mLauncher.resources.getDimensionPixelSize(R.dimen.history_layout_item_width_tablet)
    } else 0

    /**
     * Last row height forced onto every row, kept so the equalizing pass stops once heights agree.
     */
    private var mMaxItemHeight = 0
    /**
     * Tallest preview bitmap height, computed once in init; 0 leaves the preview area at
     * WRAP_CONTENT.
     */
    private var mMaxPreviewHeight = 0
    /**
     * NO_POSITION (-1) means no row is selected.
     */
    private var mSelectedPos = RecyclerView.NO_POSITION

    /**
     * Runs before any bind so bindItemLayout already sees the preview height.
     */
    init {
        calculateMaxHeight()
    }

    override fun getItemCount(): Int = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(mLauncher)
            .inflate(R.layout.history_layout_item, parent, false)
        // disableForceDark
        view.isForceDarkAllowed = false
        return HistoryViewHolder(view)
    }

    override fun getSelectedPosition(): Int = mSelectedPos

    override fun isPageViewHolder(): Boolean = false

    @JvmOverloads
    fun resetSelectedPosition(reason: String = "") {
        val oldPos = mSelectedPos
        // Only a currently attached holder is updated here; rows bound later take their state from
        // updateSelectedState.
        mRecyclerView?.findViewHolderForAdapterPosition(mSelectedPos)?.itemView?.isSelected = false
        mSelectedPos = RecyclerView.NO_POSITION
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Arrange_Layout", TAG, "[Arrange_Position_Debug] history resetSelected from=$oldPos${if (reason.isNotEmpty()) " reason=$reason" else ""}")
        }
    }

    @JvmOverloads
    fun setSelectedPosition(position: Int, reason: String = "") {
        // Negative positions, NO_POSITION included, are ignored, so clearing goes through
        // resetSelectedPosition.
        if (position < 0) return
        val oldPos = mSelectedPos
        // 取消旧选中
        mRecyclerView?.findViewHolderForAdapterPosition(oldPos)?.itemView?.isSelected = false
        // 设置新选中
        mRecyclerView?.findViewHolderForAdapterPosition(position)?.itemView?.isSelected = true
        mSelectedPos = position
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Arrange_Layout", TAG, "[Arrange_Position_Debug] history setSelected $oldPos -> $position${if (reason.isNotEmpty()) " reason=$reason" else ""}")
        }
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        // The holder is marked non-recyclable, so RecyclerView does not reuse it for another
        // position while this flag stays set.
        holder.setIsRecyclable(false)
        val historyItem = mItems[position]

        bindItemLayout(holder)
        bindTitleAndTime(holder, historyItem)
        buildPreviewView(holder, historyItem.previewIcons)
        setupClickListener(holder, historyItem, position)
        updateSelectedState(holder, position)

        // post 后再统一所有项的高度
        holder.itemView.post { calculateAndApplyMaxItemHeight() }
    }

    private fun bindItemLayout(holder: HistoryViewHolder) {
        if (isTablet && mTabletItemWidth > 0) {
            val lp = holder.itemView.layoutParams
            if (lp.width != mTabletItemWidth) {
                lp.width = mTabletItemWidth
                holder.itemView.layoutParams = lp
            }
        }
        val previewLp = holder.previewLayout.layoutParams
        // With icons 120 px and 96 px tall, every preview area is 120 px high.
        previewLp.height = if (mMaxPreviewHeight > 0) mMaxPreviewHeight else ViewGroup.LayoutParams.WRAP_CONTENT
        holder.previewLayout.layoutParams = previewLp
    }

    private fun bindTitleAndTime(holder: HistoryViewHolder, historyItem: HistoryItemInfo) {
        // Falls back to the stored title when the localized lookup fails or gives null.
        holder.historyTitle.text = getCurrentLanguageTitle(historyItem.filePath) ?: historyItem.title
        holder.historyTime.text = formatHistoryTime(historyItem.time)
    }

    private fun buildPreviewView(holder: HistoryViewHolder, previewIcons: ArrayList<Bitmap>) {
        val context = holder.itemView.context
        val previewLayout = holder.previewLayout
        // Cleared first, because a rebind would otherwise append a second set of icons.
        previewLayout.removeAllViews()
        var prevIconLayout: ImageView? = null
        previewIcons.forEachIndexed { index, iconBitmap ->
            val prev = prevIconLayout
            val iconLayout = ImageView(context).apply {
                // Ids start at 1, so each icon has a distinct positive id that the next icon can
                // constrain against.
                id = index + 1
                setImageBitmap(iconBitmap)
            }
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToBottom = R.id.preview_layout
                topToTop = R.id.preview_layout
                // The first icon is centred in the parent. Each later icon starts at the previous
                // one's end, and the previous icon's end is moved onto it. With three icons this
                // gives: icon1 from parent to icon2, icon2 from icon1 to icon3, icon3 from icon2
                // to parent.
                if (prev == null) {
                    startToStart = R.id.preview_layout
                    endToEnd = R.id.preview_layout
                } else {
                    startToEnd = prev.id
                    endToEnd = R.id.preview_layout
                    marginStart = context.resources.getDimensionPixelSize(R.dimen.dp_12)
                    (prev.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        endToStart = iconLayout.id
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                    }
                }
            }
            iconLayout.layoutParams = layoutParams
            previewLayout.addView(iconLayout)
            prevIconLayout = iconLayout
        }
    }

    private fun formatHistoryTime(timeInMills: Long): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMills
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val itemYear = calendar.get(Calendar.YEAR)
        // Uses the default locale; a timestamp from the current year drops the year, and any other
        // year shows it.
        val fmt = if (itemYear == currentYear) "MM-dd HH:mm" else "yyyy-MM-dd HH:mm"
        return SimpleDateFormat(fmt).format(Date(timeInMills))
    }

    private fun getCurrentLanguageTitle(filePath: String): String? {
        try {
            // For "dir/12_x" the name is "12_x", the prefix "12" and the id 12. A missing or
            // non-numeric prefix throws, so the method returns null.
            val fileNameStart = filePath.indexOfLast { it == '/' }
            val fileName = if (fileNameStart > -1) filePath.substring(fileNameStart + 1) else filePath
            val splits = fileName.split("_")
            val resourceId = splits[0].toInt()
            return HistoryLayoutManager.getHistoryTitle(mLauncher, resourceId)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getCurrentLanguageTitle failed: $filePath", e)
        }
        return null
    }

    private fun setupClickListener(holder: HistoryViewHolder, historyItem: HistoryItemInfo, position: Int) {
        holder.itemView.setOnClickListener {
            // Clicks are dropped while the workspace scroll animation runs.
            if (TracePrintUtil.isWorkspaceAnimating(TracePrintUtil.Type.WORKSPACE_SCROLL.id)) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Arrange_Layout", TAG, "isWorkspaceAnimating app_history_arrange")
                }
                return@setOnClickListener
            }
            // The click is marked before the apply attempt, whether or not applying succeeds.
            mToggleBarArrangeUIController.markHistoryItemClicked()
            val applyHistory = mToggleBarArrangeUIController.applyForHistory(historyItem)
            if (applyHistory) {
                // position is the one captured when this row was bound.
                setSelectedPosition(position, "click_history_item_$position")
            }
        }
    }

    private fun updateSelectedState(holder: HistoryViewHolder, position: Int) {
        holder.itemView.isSelected = position == mSelectedPos
    }

    private fun calculateAndApplyMaxItemHeight() {
        val rv = mRecyclerView ?: return
        var maxHeight = 0
        var measuredCount = 0
        // Only attached holders with a nonzero height count toward the total.
        for (i in 0 until itemCount) {
            val vh = rv.findViewHolderForAdapterPosition(i)
            if (vh is HistoryViewHolder) {
                val h = vh.itemView.height
                if (h > 0) {
                    maxHeight = maxOf(maxHeight, h)
                    measuredCount++
                }
            }
        }
        // Heights change only when every row is measured; if any row is off-screen or not yet laid
        // out, nothing happens. With heights 200, 240 and 220, all three become 240. Comparing
        // with mMaxItemHeight stops the posted passes from setting the same height again.
        if (measuredCount == itemCount && maxHeight > 0 && maxHeight != mMaxItemHeight) {
            mMaxItemHeight = maxHeight
            for (i in 0 until itemCount) {
                val vh = rv.findViewHolderForAdapterPosition(i) ?: continue
                if (vh is HistoryViewHolder) {
                    vh.itemView.layoutParams?.let { lp ->
                        lp.height = mMaxItemHeight
                        vh.itemView.layoutParams = lp
                    }
                }
            }
        }
    }

    private fun calculateMaxHeight() {
        // Scans every bitmap of every entry in mItems.
        mItems.forEach { historyData ->
            historyData.previewIcons.forEach { bitmap ->
                if (bitmap.height > mMaxPreviewHeight) {
                    mMaxPreviewHeight = bitmap.height
                }
            }
        }
    }

}
