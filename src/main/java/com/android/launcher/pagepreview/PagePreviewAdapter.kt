/*
 * Drives the page preview strip, a RecyclerView whose items stand for workspace pages, and keeps
 * the workspace order in step when pages are dragged into a new order. It keeps two lists: a flat
 * list with one PagePreviewItem per page, and a paired list that getTwoPanelItems builds from
 * consecutive flat items. ErrorLogAndLayoutHelper.isTwoPanels decides which list sets the item
 * count, the holder type, the bound data and the meaning of every position. Taps and long presses
 * go through updateSelectedPos and updateViewSelectState, which move the selection flags and the
 * highlighted holders. A long press then starts an ItemTouchHelper drag, onItemMove reorders the
 * active list in place, and onDragEnd passes the new page order and selected index to the
 * workspace.
 */
package com.android.launcher.pagepreview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.ErrorLogAndLayoutHelper
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.VibrationUtils
import com.android.common.config.ConfigLogger
import com.android.launcher.Launcher
import com.android.launcher.togglebar.RvItemDecoration
import com.android.launcher.togglebar.adapter.AbstractToggleBarAdapter
import com.android.launcher.togglebar.views.TwoPanelPagepreviewItemContainer
import com.android.launcher3.CellLayout
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils

import java.util.Collections

import kotlin.math.ceil

/**
 * The constructor copies previewItems into the adapter's own ArrayList, so later changes to the
 * caller's list object do not reach the adapter, though the items themselves are shared.
 */
class PagePreviewAdapter(
    launcher: Launcher,
    previewItems: ArrayList<PagePreviewItem>,
    pageListView: PagePreviewListView,
    rvItemDecoration: RvItemDecoration,
) : AbstractToggleBarAdapter<RecyclerView.ViewHolder>(launcher) {

    companion object{
        private const val TAG = "PagePreviewAdapter"
        /**
         * Marks "no selection". checkIndex rejects this value and anything below it, so -1 can be
         * passed safely to the index-guarded paths.
         */
        private const val INVALID_POSITION = -1
        /**
         * When the device profile reports at least this many rows, the phone layout uses the
         * 9Columns dimension and integer set; below it, the regular set is used.
         */
        private const val MAXROWS = 8

        /**
         * Resolves the launcher through the activity tracker instead of the constructor argument,
         * so it yields null when no activity has been created.
         */
        fun getLauncher(): Launcher? =
            com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
    }

    /**
     * One entry per workspace page, in display order, with each item's own index kept equal to its
     * list position by updatePreviewItemIndex. In two-panel mode updateTwoPanelItemIndex rebuilds
     * this list from the pairs after a move.
     */
    var mPagePreviewItems = ArrayList<PagePreviewItem>()
    /**
     * Derived from mPagePreviewItems two at a time, so it must be rebuilt with getTwoPanelItems
     * whenever the flat list changes; only setData and init do so here.
     */
    private val mTwoPanelPagePreviewItems = ArrayList<TwoPanelPagePreviewItem>()
    /**
     * Index into whichever list is active: a page index in single-panel mode, a pair index in
     * two-panel mode. onBindViewHolder, updateSelectedPos, onDragEnd and setData all rewrite it.
     */
    var mSelectedPos = INVALID_POSITION
    private lateinit var preViewItemAnimator: PreViewItemAnimator
    /**
     * CellLayouts of the page or pair being dragged, recorded at long press. onDragEnd only asks
     * the workspace to reorder when this is non-null.
     */
    private var moveCellLayoutArray: List<CellLayout>? = null

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(launcher)
    private val mLauncher: Launcher = launcher
    /**
     * Makes the first bind, when batch-dragged views exist on a fold screen, skip the no-animation
     * correction. Once cleared it stays false for this adapter instance.
     */
    private var mIsFirstEnterPreview = true
    var previewListView = pageListView
    private val itemDecoration = rvItemDecoration
    private lateinit var itemTouchHelper : ItemTouchHelper
    lateinit var dragSortItemTouchHelper: DragSortItemTouchHelper
    /**
     * The order matters: the selection is read from the workspace's current page first, the flat
     * list must be filled before getTwoPanelItems pairs it, and the touch helper needs
     * previewListView, which is assigned in the property initializers above.
     */
    init {
        mSelectedPos = getSelectedPosition()
        mPagePreviewItems.addAll(previewItems)
        getTwoPanelItems()
        initSimpleItemTouchCallback()
    }

    /**
     * 旧索引可能已越界
     */
    private fun clampSelectedPosAfterDataChange(): Int {
        // Pulls a stale selection back into range after the data is replaced. For example,
        // selection 5 with 3 new items becomes 2; an empty list gives -1. In two-panel mode the
        // range is the pair count, because getItemCount is used.
        if (mSelectedPos == INVALID_POSITION) return INVALID_POSITION
        val itemCount = getItemCount()
        if (itemCount <= 0) return INVALID_POSITION
        return mSelectedPos.coerceIn(0, itemCount - 1)
    }

    /**
     * The touch-helper callback is shared: the same DragSortItemTouchHelper drives both the
     * ItemTouchHelper and the item animator, and the click paths later query it through
     * performClickEventSafely.
     */
    private fun initSimpleItemTouchCallback() {
        dragSortItemTouchHelper = DragSortItemTouchHelper(this, mLauncher)
        preViewItemAnimator = PreViewItemAnimator(dragSortItemTouchHelper)
        itemTouchHelper = ItemTouchHelper(dragSortItemTouchHelper)
        itemTouchHelper.attachToRecyclerView(previewListView)
        previewListView.itemAnimator = preViewItemAnimator
    }

    override fun isPageViewHolder(): Boolean {
        return false
    }

    /**
     * viewType is ignored, and the layout is chosen in a fixed priority: two-panel first, then
     * tablet, then expanded fold screen, then the phone layout. Only the phone layout passes
     * per-cell sizes into the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            val view = mLayoutInflater.inflate(R.layout.page_preview_item_two_panel, parent, false)
            TwoPanelPagePreviewVH(view)
        } else {
            if (AppFeatureUtils.isTablet()) {
                val view = mLayoutInflater.inflate(R.layout.page_preview_item_tablet, parent, false)
                PagePreviewVH(view)
            } else if (ScreenUtils.isFoldScreenExpanded()) {
                val view =
                    mLayoutInflater.inflate(R.layout.page_preview_item_foldscreen, parent, false)
                PagePreviewVH(view)
            } else {
                // Null when the launcher, its profile, its config or numRows is unavailable; true
                // when numRows is 8 or more, for example 9 rows, and false for 5 rows.
                val require9Columns = getLauncher()
                    ?.getDeviceProfile()
                    ?.mConfig
                    ?.numRows
                    ?.let { rows ->
                        rows >= MAXROWS
                    }
                // 无法取得行数时，各尺寸均为 0
                val cellWidth = when (require9Columns) {
                    // Even when the row check succeeds, these lookups can still give null if
                    // getLauncher() returns null at this point. That is why the holder constructor
                    // takes nullable Ints.
                    true -> getLauncher()?.getResources()?.getDimensionPixelSize(R.dimen.preview_item_cell_width_9Columns)
                    false -> getLauncher()?.getResources()?.getDimensionPixelSize(R.dimen.preview_item_cell_width)
                    null -> 0
                }
                val cellRadius = when (require9Columns) {
                    true -> getLauncher()?.getResources()?.getDimensionPixelSize(R.dimen.preview_item_cell_radius_9Columns)
                    false -> getLauncher()?.getResources()?.getDimensionPixelSize(R.dimen.preview_item_cell_radius)
                    null -> 0
                }
                val widgetRadius = when (require9Columns) {
                    true -> getLauncher()?.getResources()?.getDimensionPixelSize(R.dimen.preview_item_widget_radius_9Columns)
                    false -> getLauncher()?.getResources()?.getDimensionPixelSize(R.dimen.preview_item_widget_radius)
                    null -> 0
                }
                val cellMinGap = when (require9Columns) {
                    // The gap is read as a plain resource integer, not as a pixel dimension like
                    // the three values above.
                    true -> getLauncher()?.getResources()?.getInteger(R.integer.page_preview_cell_min_gap_9rows)
                    false -> getLauncher()?.getResources()?.getInteger(R.integer.page_preview_cell_min_gap)
                    null -> 0
                }
                val view = mLayoutInflater.inflate(R.layout.page_preview_item, parent, false)
                PagePreviewVH(view, cellWidth, cellRadius, widgetRadius, cellMinGap)
            }
        }
        return viewHolder
    }

    /**
     * Centres the strip when all items fit on screen. Total width is itemCount × (item width + 2 ×
     * divider), using the dimensions for the current device kind. For example, 3 items of 200px
     * with a 10px divider give 660px; on a 1080px screen each side gets (1080 − 660) / 2 = 210px.
     * In two-panel mode itemCount counts pairs.
     */
    fun changePadding() {
        val previewDeviceProfile = mLauncher.resources
        val viewWidth: Int
        // The fold-screen check runs before the tablet check, so a device for which both are true
        // takes the fold-screen widths.
        if (AppFeatureUtils.isFoldScreen()) {
            if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
                viewWidth = itemCount * (previewDeviceProfile
                    .getDimensionPixelSize(R.dimen.page_preview_item_width_two_panel)
                        + previewDeviceProfile
                    .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider_two_panel)
                        * 2)
            } else {
                viewWidth = itemCount * (previewDeviceProfile
                    .getDimensionPixelSize(R.dimen.page_preview_item_width)
                        + previewDeviceProfile
                    .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider_foldscreen)
                        * 2)
            }
        } else if (AppFeatureUtils.isTablet()) {
            viewWidth = itemCount * (mLauncher.resources
                .getDimensionPixelSize(R.dimen.page_preview_item_width_tablet)
                    + previewDeviceProfile
                .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider_foldscreen)
                    * 2)
        } else {
            viewWidth = itemCount * (previewDeviceProfile
                .getDimensionPixelSize(R.dimen.page_preview_item_width)
                    + previewDeviceProfile
                .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_divider)
                    * 2)
        }
        LogUtils.d(
            TAG,
            " viewWidth :$viewWidth widthPx:${mLauncher.deviceProfile.config().widthPx} "
        )
        // Only a strip narrower than the screen gets centring padding. An equal or wider one falls
        // back to the fixed horizontal padding and scrolls.
        if (viewWidth < mLauncher.deviceProfile.config().widthPx) {
            val padding =
                (mLauncher.deviceProfile.config().widthPx - viewWidth) / 2
            itemDecoration.updatePaddingHorizontal(padding)
        }else{
            itemDecoration.updatePaddingHorizontal(
                previewDeviceProfile
                .getDimensionPixelSize(R.dimen.launcher_page_preview_list_item_padding_horizontal))
        }

    }

    /**
     * Highlights the clicked holder and clears the previously selected one. When a holder is not
     * on screen, it falls back to notifyItemChanged, so the next bind applies the item's own
     * selected flag. Requires the adapter to be attached, since mRecyclerView is dereferenced with
     * !!.
     */
    override fun updateViewSelectState(
        clickPos: Int,
        lastSelectPos: Int,
        clickedHolder: RecyclerView.ViewHolder?
    ) {
        if (ErrorLogAndLayoutHelper.isTwoPanels(
                mLauncher
            )
            && clickedHolder is TwoPanelPagePreviewVH
        ) {
            // In two-panel mode an out-of-range click returns before the previous holder is
            // cleared, so the old highlight stays.
            if (!checkIndex(clickPos)) {
                LogUtils.e(
                    TAG,
                    "updateViewSelectState invalid clickPos=$clickPos twoPanelSize=${mTwoPanelPagePreviewItems.size}"
                )
                return
            }
            // A pair that holds only one page (the trailing page when the count is odd) is drawn
            // with the stroke on its child instead of on the container.
            if (mTwoPanelPagePreviewItems[clickPos].getPagePreviewItems().size == 1) {
                clickedHolder.setTwoPanelVhSelected(true, true)
            } else {
                clickedHolder.setTwoPanelVhSelected(true, false)
            }
        } else {
            clickedHolder?.itemView?.isSelected = true
        }
        // With no holder, the clicked position is rebound from data, which updateSelectedPos has
        // already flagged.
        if (clickedHolder == null && checkIndex(clickPos)) {
            notifyItemChanged(clickPos)
        }
        val lastSelectPosViewHolder =
            mRecyclerView!!.findViewHolderForLayoutPosition(lastSelectPos)
        if (lastSelectPosViewHolder != null) {
            if (ErrorLogAndLayoutHelper.isTwoPanels(
                    mLauncher
                )
                && lastSelectPosViewHolder
                        is TwoPanelPagePreviewVH
            ) {
                lastSelectPosViewHolder.setTwoPanelVhSelected(false, false)
            } else {
                lastSelectPosViewHolder.itemView.isSelected = false
            }
        } else {
            // The previous position is rebound only if it is still in range. It can fall out of
            // range after the data shrinks.
            if (checkIndex(lastSelectPos)) {
                notifyItemChanged(lastSelectPos)
            } else {
                LogUtils.e(
                    TAG,
                    "updateViewSelectState skip notifyItemChanged lastSelectPos=$lastSelectPos itemCount=${getItemCount()}"
                )
            }
        }
    }

    /**
     * Called for each step of a drag. The item moves from source to target by adjacent swaps
     * rather than a plain two-element swap, which keeps the list in step with notifyItemMoved. In
     * two-panel mode a move onto a pair without two pages is refused and returns false with no
     * notification or vibration.
     */
    fun onItemMove(viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // 自己交换集合内的内容，然后调用notifyItemMoved
        val sourcePosition: Int = viewHolder.getBindingAdapterPosition()
        val targetPosition: Int = target.getBindingAdapterPosition()
        if (viewHolder is PagePreviewVH) {
            swapDataList(sourcePosition, targetPosition, mPagePreviewItems)
            // 切换之后，需要重新设置 PagePreviewItem中的index。
            updatePreviewItemIndex()
        } else if (viewHolder is TwoPanelPagePreviewVH) {
            if (mTwoPanelPagePreviewItems[targetPosition].getPagePreviewItems().size != 2) {
                return false
            }
            swapDataList(sourcePosition, targetPosition, mTwoPanelPagePreviewItems)
            // Besides reindexing the pairs, this rebuilds the flat list from the new pair order,
            // so both lists agree before onDragEnd reads them.
            updateTwoPanelItemIndex()
        }
        VibrationUtils.vibrate(mLauncher, 1, 50L)
        notifyItemMoved(sourcePosition, targetPosition)
        return true
    }

    /**
     * Commits a finished drag. The selected item travelled with the swaps, so its new position is
     * found by scanning for the selected flag; if none is flagged, the selection becomes -1. The
     * CellLayouts are then collected in the new display order, with pairs flattened in two-panel
     * mode, and passed to the workspace with the old and new selected index.
     */
    fun onDragEnd(holder: RecyclerView.ViewHolder) {
        val oldPageIndex = mSelectedPos
        var newPagedIndex = INVALID_POSITION
        var index = 0
        val cellTargetMap = ArrayList<CellLayout>()
        if (holder is PagePreviewVH) {
            for (item in mPagePreviewItems) {
                if (item.isSelected()) {
                    newPagedIndex = index
                    break
                }
                index++
            }
            if (newPagedIndex != mSelectedPos) {
                mSelectedPos = newPagedIndex
                ConfigLogger.logValue("onDragEnd newPageIndex = ", newPagedIndex, "PREVIEW_SORT", TAG)
            }
            for (item in mPagePreviewItems) {
                cellTargetMap.add(item.getLayout())
            }
        } else if (holder is TwoPanelPagePreviewVH) {
            for (item in mTwoPanelPagePreviewItems) {
                if (item.isSelected()) {
                    newPagedIndex = index
                    break
                }
                index++
            }
            if (newPagedIndex != mSelectedPos) {
                mSelectedPos = newPagedIndex
                ConfigLogger.logValue("onDragEnd mSelectedPos = ", newPagedIndex, "PREVIEW_SORT", TAG)
            }
            val list = ArrayList<PagePreviewItem>()
            for (item in mTwoPanelPagePreviewItems) {
                list.addAll(item.getPagePreviewItems())
            }
            for (item in list) {
                cellTargetMap.add(item.getLayout())
            }
        }
        // Nothing is reordered on the workspace unless a long press recorded the dragged layouts.
        moveCellLayoutArray?.let {
            mLauncher.getWorkspace().dragPreViewToSortCell(
                cellTargetMap,
                it,
                oldPageIndex,
                mSelectedPos
            )
        }
    }

    /**
     * Pairs pages (0,1), (2,3) and so on; an odd count leaves a last pair with one page. Because i
     * is always even, ceil(i / 2.0) equals i / 2. For example, 5 pages give pairs 0, 1 and 2,
     * where pair 2 holds only page 4. A pair counts as selected if either of its pages is.
     */
    fun getTwoPanelItems() {
        mTwoPanelPagePreviewItems.clear()
        for (i in 0 until mPagePreviewItems.size step 2) {
            val tempList = ArrayList<PagePreviewItem>()
            tempList.add(mPagePreviewItems[i])
            if (i + 1 < mPagePreviewItems.size) {
                tempList.add(mPagePreviewItems[i + 1])
            }
            val twoPanelPreviewItem = TwoPanelPagePreviewItem(
                tempList,
                ceil(i / 2.0).toInt()
            )
            if (tempList.size == 1) {
                twoPanelPreviewItem.setSelected(mPagePreviewItems[i].isSelected())
            } else if (tempList.size == 2) {
                twoPanelPreviewItem.setSelected(
                    mPagePreviewItems[i].isSelected() || mPagePreviewItems[i + 1]
                        .isSelected()
                )
            }
            mTwoPanelPagePreviewItems.add(twoPanelPreviewItem)
        }
    }

    /**
     * Keeps every item's stored index equal to its list position after a reorder, and writes only
     * the ones that changed.
     */
    private fun updatePreviewItemIndex() {
        for (i in 0 until mPagePreviewItems.size) {
            if (mPagePreviewItems[i].getIndex() != i) {
                mPagePreviewItems[i].setmIndex(i)
            }
        }
    }

    /**
     * Every position handed out by RecyclerView is therefore a page index in single-panel mode and
     * a pair index in two-panel mode.
     */
    override fun getItemCount(): Int {
        return if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            mTwoPanelPagePreviewItems.size
        } else {
            mPagePreviewItems.size
        }
    }

    /**
     * Flattens the pairs back into the page list in pair order, then reindexes both levels. For
     * example, pairs [(2,3),(0,1)] give pages 2,3,0,1, which are then renumbered 0 to 3.
     */
    private fun updateTwoPanelItemIndex() {
        mPagePreviewItems.clear()
        for (i in 0 until mTwoPanelPagePreviewItems.size) {
            mPagePreviewItems.addAll(
                mTwoPanelPagePreviewItems[i].getPagePreviewItems()
            )
            if (mTwoPanelPagePreviewItems[i].getIndex() != i) {
                mTwoPanelPagePreviewItems[i].setmIndex(i)
            }
        }
        updatePreviewItemIndex()
    }

    /**
     * Moves the selection to draggingPos in both the data flags and the views, and stores
     * draggingPos in the field last. The local copy declared below shadows the field, so the
     * corrections made before that point never touch the field itself.
     */
    fun updateSelectedPos(
        draggingPos: Int,
        clickedViewHolder: RecyclerView.ViewHolder?
    ) {
        // 以数据中实际选中的位置修正上次选中的位置
        var mSelectedPos = mSelectedPos
        // The position the data flags actually mark as selected, or -1 if none is flagged. It is
        // searched in the list that matches the current mode.
        var selectedPos = INVALID_POSITION
        var i = 0
        if (ErrorLogAndLayoutHelper.isTwoPanels(
                mLauncher
            )
        ) {
            for (item in mTwoPanelPagePreviewItems) {
                if (item.isSelected()) {
                    selectedPos = i
                    break
                }
                i++
            }
        } else {
            for (item in mPagePreviewItems) {
                if (item.isSelected()) {
                    selectedPos = i
                    break
                }
                i++
            }
        }
        // The data flag wins when the stored value equals the new position or disagrees with the
        // data. If the data has no selection, or already marks draggingPos, the method returns
        // with nothing changed. For example, stored 2, data 3, click 4 clears 3 and selects 4.
        if (mSelectedPos == draggingPos || selectedPos != mSelectedPos) {
            if (selectedPos < 0 || selectedPos == draggingPos) {
                return
            }
            mSelectedPos = selectedPos
        }
        if (checkIndex(mSelectedPos)) {
            if (ErrorLogAndLayoutHelper.isTwoPanels(
                    mLauncher
                )
            ) {
                mTwoPanelPagePreviewItems[mSelectedPos].setSelected(false)
            } else {
                mPagePreviewItems[mSelectedPos].setSelected(false)
            }
        }
        if (checkIndex(draggingPos)) {
            if (ErrorLogAndLayoutHelper.isTwoPanels(
                    mLauncher
                )
            ) {
                mTwoPanelPagePreviewItems[draggingPos].setSelected(true)
            } else {
                mPagePreviewItems[draggingPos].setSelected(true)
            }
        }
        // With no holder supplied, the holder at draggingPos is looked up; it may be null when off
        // screen, which updateViewSelectState handles by rebinding.
        updateViewSelectState(
            draggingPos,
            mSelectedPos,
            clickedViewHolder ?: mRecyclerView!!.findViewHolderForLayoutPosition(draggingPos)
        )
        this.mSelectedPos = draggingPos
    }

    /**
     * Acts only when the tapped page is not already selected, or when the workspace is still
     * changing pages. Re-tapping the current page while the workspace is settled does nothing.
     */
    private fun runSingleItemClick(
        holder: RecyclerView.ViewHolder,
        previewListAdapter: PagePreviewAdapter,
        pagePreviewItemView: PagePreviewItemView
    ) {
        val subPosition = (holder as PagePreviewVH).bindingAdapterPosition
        if (mSelectedPos != subPosition
            || mLauncher.getWorkspace().isPageInTransition()
        ) {
            updateSelectedPos(subPosition, holder)
            previewListAdapter.mItemClickListener
                ?.onItemClick(pagePreviewItemView, subPosition)
        }
    }

    /**
     * Ignored unless the item view reports an ongoing touch. Otherwise it selects the page like a
     * tap, records that page's CellLayout as the drag payload and starts the drag on this holder.
     */
    private fun runSingleItemLongClick(
        pagePreviewItemView: PagePreviewItemView,
        holder: RecyclerView.ViewHolder,
        previewListAdapter: PagePreviewAdapter
    ) {
        if (!pagePreviewItemView.isIsTouching()) {
            return
        }
        val subPosition =
            (holder as PagePreviewVH).bindingAdapterPosition
        if (mSelectedPos != subPosition
            || mLauncher.getWorkspace().isPageInTransition()
        ) {
            updateSelectedPos(subPosition, holder)
            previewListAdapter.mItemClickListener
                ?.onItemClick(pagePreviewItemView, subPosition)
        }
        moveCellLayoutArray = listOf(
            pagePreviewItemView.getCellLayout()
        )
        itemTouchHelper.startDrag(holder)
    }

    /**
     * Selects the pair, then notifies the click listener once per child view, both times with the
     * pair position. The right child is notified only when the pair holds two pages.
     */
    private fun runTwoPanelClick(
        holder: RecyclerView.ViewHolder,
        previewListAdapter: PagePreviewAdapter,
        pagePreviewItemViewLeft: PagePreviewItemView?,
        twoPanelPreviewItem: TwoPanelPagePreviewItem,
        pagePreviewItemViewRight: PagePreviewItemView?
    ) {
        val subPosition =
                (holder as TwoPanelPagePreviewVH).bindingAdapterPosition
        if (mSelectedPos != subPosition
            || mLauncher.getWorkspace().isPageInTransition()
        ) {
            updateSelectedPos(subPosition, holder)
            if (pagePreviewItemViewLeft != null) {
                previewListAdapter.mItemClickListener
                    ?.onItemClick(pagePreviewItemViewLeft, subPosition)
            }
            if (twoPanelPreviewItem.getPagePreviewItems().size ==
                2 && pagePreviewItemViewRight != null
            ) {
                previewListAdapter.mItemClickListener
                    ?.onItemClick(pagePreviewItemViewRight, subPosition)
            }
        }
    }

    /**
     * Only a pair holding two pages can start a drag, so the trailing single-page pair ignores
     * long presses. The touching check returns early only when the pressed view is a
     * TwoPanelPagepreviewItemContainer.
     */
    private fun runTwoPanelLongClick(
        view: View,
        twoPanelPreviewItem: TwoPanelPagePreviewItem,
        holder: RecyclerView.ViewHolder,
        previewListAdapter: PagePreviewAdapter,
        pagePreviewItemViewLeft: PagePreviewItemView?,
        pagePreviewItemViewRight: PagePreviewItemView?
    ) {
        if (view is TwoPanelPagepreviewItemContainer
            && !view.isTouching()
        ) {
            return
        }
        if (twoPanelPreviewItem.getPagePreviewItems()
                .size == 2
        ) {
            val subPosition =
                (holder as TwoPanelPagePreviewVH).bindingAdapterPosition
            if (mSelectedPos != subPosition
                || mLauncher.getWorkspace().isPageInTransition()
            ) {
                updateSelectedPos(subPosition, holder)
                if (pagePreviewItemViewLeft != null) {
                    previewListAdapter.mItemClickListener
                        ?.onItemClick(pagePreviewItemViewLeft, subPosition)
                }
                if (pagePreviewItemViewRight != null) {
                    previewListAdapter.mItemClickListener
                        ?.onItemClick(pagePreviewItemViewRight, subPosition)
                }
            }
            // Both pages' layouts become the drag payload, so the workspace moves the two pages
            // together.
            moveCellLayoutArray = twoPanelPreviewItem.getPagePreviewItems().map {
                it.getLayout()
            }
            itemTouchHelper.startDrag(holder)
        }
    }

    /**
     * The secondary constructor casts the item view to PagePreviewItemView, so the phone layout's
     * root must be that type. It forwards the sizes unchanged, nulls included.
     */
    class PagePreviewVH constructor(view: View) : RecyclerView.ViewHolder(view) {

        constructor(
            view: View,
            cellWidth: Int?,
            cellRadius: Int?,
            widgetRadius: Int?,
            cellMinGap: Int?
        ) : this(view) {
            (itemView as PagePreviewItemView).run {
                setPagePreviewItemCellWidth(cellWidth)
                setPagePreviewItemCellRadius(cellRadius)
                setPagePreviewItemWidgetRadius(widgetRadius)
                setPagemMinGap(cellMinGap)
            }
        }

        /**
         * Sets the selection without animation, for holders that are rebound with a different
         * selection state.
         */
        fun correctPreviewVhSelected(selected: Boolean) {
            val pagePreviewItemView = itemView as PagePreviewItemView
            pagePreviewItemView.forceSetSelectedWithNoAnimWhenVHRecycled(selected)
        }

    }

    /**
     * The three views are looked up by id once, and each stays null if the inflated layout lacks
     * it.
     */
    class TwoPanelPagePreviewVH constructor(var view: View) : RecyclerView.ViewHolder(view) {
        var mTwoPanelPreviewParent: TwoPanelPagepreviewItemContainer? = null
        var mTwoPanelView1: PagePreviewItemView? = null
        var mTwoPanelView2: PagePreviewItemView? = null

        init {
            mTwoPanelView1 = view.findViewById(R.id.page_preview_item1)
            mTwoPanelView2 = view.findViewById(R.id.page_preview_item2)
            mTwoPanelPreviewParent = view.findViewById(R.id.two_panel_preview_parent)
        }

        /**
         * Unlike setTwoPanelVhSelected, this no-animation path sets the container's selection
         * directly and touches only the left child.
         */
        fun correctTwoPanelVhSelected(selected: Boolean, childStroke: Boolean) {
            mTwoPanelPreviewParent?.forceSetSelectedWithNoAnimWhenVHRecycled(selected)
            mTwoPanelView1?.setTwoPanelSelectedAndStroke(selected, childStroke)
        }

        fun setTwoPanelVhSelected(selected: Boolean, childStroke: Boolean) {
            // The container is highlighted only when the stroke is not drawn on the child, so a
            // single-page pair shows its selection on the left child. The right child is updated
            // only while visible and never gets the stroke.
            mTwoPanelPreviewParent?.setSelected(selected && !childStroke)
            mTwoPanelView1?.setTwoPanelSelectedAndStroke(selected, childStroke)
            if (mTwoPanelView2?.getVisibility() == View.VISIBLE) {
                mTwoPanelView2?.setTwoPanelSelectedAndStroke(selected, false)
            }
        }
    }

    /**
     * The pairs are rebuilt before clamping, and before padding, because getItemCount, which both
     * rely on, reads the pairs in two-panel mode.
     */
    fun setData(datas: ArrayList<PagePreviewItem>) {
        mPagePreviewItems.clear()
        mPagePreviewItems.addAll(datas)
        getTwoPanelItems()
        mSelectedPos=clampSelectedPosAfterDataChange()
        changePadding()
        notifyDataSetChanged()
    }

    /**
     * Drops the listener and all data and clears the selection, leaving an empty strip until
     * setData is called.
     */
    fun recycle() {
        mItemClickListener = null
        mPagePreviewItems.clear()
        mTwoPanelPagePreviewItems.clear()
        mSelectedPos =  INVALID_POSITION
        notifyDataSetChanged()
    }

    fun cleanPool(){
        mRecyclerView?.removeAllViews()
        mRecyclerView?.recycledViewPool?.clear()
    }

    /**
     * In two-panel mode the workspace page is turned into a pair index by integer division. For
     * example, page 5 with 2 panels gives pair 2.
     */
    override fun getSelectedPosition(): Int {
        val position = mLauncher.getWorkspace().getCurrentPage()
        return if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            position / mLauncher.getWorkspace().getPanelCount()
        } else {
            position
        }
    }

    /**
     * True only for 0 ≤ index < size of the list that the current mode uses.
     */
    fun checkIndex(index: Int): Boolean {
        if (index <= INVALID_POSITION) {
            return false
        }
        return if (ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)) {
            index < mTwoPanelPagePreviewItems.size
        } else {
            index < mPagePreviewItems.size
        }
    }

    /**
     * Binding is skipped when the holder type does not match the current mode or the position is
     * out of range, so a holder created for the other mode is left untouched. Binding a selected
     * item also writes mSelectedPos, so binds keep the stored selection in step with the data
     * flags.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val isTwoPanelMode = ErrorLogAndLayoutHelper.isTwoPanels(mLauncher)
        if (holder is PagePreviewVH) {
            if (isTwoPanelMode) {
                LogUtils.w(TAG, "onBindViewHolder: PagePreviewVH under two-panel mode, skip bind")
                return
            }
            if (position < 0 || position >= mPagePreviewItems.size) {
                LogUtils.e(TAG, "onBindViewHolder PagePreviewVH position=$position " +
                        "size=${mPagePreviewItems.size}, itemCount=${itemCount}"
                )
                return
            }
            val pagePreviewItem: PagePreviewItem = mPagePreviewItems.get(
                position
            )
            val selected = pagePreviewItem.isSelected()
            updateHolderBindInfoWhenWHRecycled(holder, selected, true)
            val pagePreviewVH = holder
            val pagePreviewItemView: PagePreviewItemView = pagePreviewVH.itemView as PagePreviewItemView
            pagePreviewItemView.setPagePreviewItem(pagePreviewItem)
            pagePreviewItemView.setSelected(selected)
            if (selected) {
                mSelectedPos = position
            } else {
                pagePreviewVH.correctPreviewVhSelected(false)
            }
            // The listeners are set again on every bind so that they capture this holder and the
            // item just bound. The holder's current bindingAdapterPosition is read at click time,
            // not the bind-time position.
            pagePreviewItemView.setOnClickListener {
                DragSortItemTouchHelper.performClickEventSafely(
                    mLauncher,
                    dragSortItemTouchHelper
                ) {
                    runSingleItemClick(holder, this@PagePreviewAdapter, pagePreviewItemView)
                }
            }
            pagePreviewVH.itemView.setOnLongClickListener {
                DragSortItemTouchHelper.performClickEventSafely(
                    mLauncher,
                    dragSortItemTouchHelper
                ) {
                    runSingleItemLongClick(pagePreviewItemView, holder, this@PagePreviewAdapter)
                }
                // Returning false means the long press is not reported as consumed to the
                // framework.
                false
            }
        } else if (holder is TwoPanelPagePreviewVH) {
            if (!isTwoPanelMode) {
                LogUtils.w(TAG, "onBindViewHolder: TwoPanelPagePreviewVH under single-panel mode, skip bind")
                return
            }
            if (position < 0 || position >= mTwoPanelPagePreviewItems.size) {
                LogUtils.e(TAG, "onBindViewHolder TwoPanelPagePreviewVH position=$position " +
                        "size=${mTwoPanelPagePreviewItems.size}, itemCount=${itemCount}"
                )
                return
            }
            val twoPanelPreviewItem: TwoPanelPagePreviewItem = mTwoPanelPagePreviewItems.get(
                position
            )
            val selected = twoPanelPreviewItem.isSelected()
            // The stroke is drawn on the child only for a selected single-page pair, matching what
            // updateViewSelectState does for clicks.
            val childStroke = twoPanelPreviewItem.getPagePreviewItems()
                .size == 1 && selected
            updateHolderBindInfoWhenWHRecycled(holder, selected, childStroke)
            val twoPanelPagePreviewVH = holder
            val pagePreviewItemViewLeft: PagePreviewItemView? = twoPanelPagePreviewVH.mTwoPanelView1
            val pagePreviewItemViewRight: PagePreviewItemView? = twoPanelPagePreviewVH.mTwoPanelView2
            pagePreviewItemViewLeft?.setPagePreviewItem(
                twoPanelPreviewItem
                    .getPagePreviewItems().get(0)
            )
            if (twoPanelPreviewItem.getPagePreviewItems().size == 1) {
                // INVISIBLE rather than GONE, so the single-page pair keeps the same footprint as
                // the full pairs.
                pagePreviewItemViewRight?.setVisibility(View.INVISIBLE)
            } else if (twoPanelPreviewItem.getPagePreviewItems().size == 2) {
                pagePreviewItemViewRight?.setPagePreviewItem(
                    twoPanelPreviewItem.getPagePreviewItems().get(1)
                )
                pagePreviewItemViewRight?.setVisibility(View.VISIBLE)
            }
            twoPanelPagePreviewVH.setTwoPanelVhSelected(selected, childStroke)
            if (selected) {
                mSelectedPos = position
            }
            twoPanelPagePreviewVH.mTwoPanelPreviewParent?.setOnClickListener {
                DragSortItemTouchHelper.performClickEventSafely(
                    mLauncher,
                    dragSortItemTouchHelper
                ) {
                    runTwoPanelClick(
                        holder,
                        this@PagePreviewAdapter,
                        pagePreviewItemViewLeft,
                        twoPanelPreviewItem,
                        pagePreviewItemViewRight
                    )
                }
            }
            twoPanelPagePreviewVH.mTwoPanelPreviewParent?.setOnLongClickListener { clickedView ->
                DragSortItemTouchHelper.performClickEventSafely(
                    mLauncher,
                    dragSortItemTouchHelper
                ) {
                    runTwoPanelLongClick(
                        clickedView,
                        twoPanelPreviewItem,
                        holder,
                        this@PagePreviewAdapter,
                        pagePreviewItemViewLeft,
                        pagePreviewItemViewRight
                    )
                }
                false
            }
        }
    }
    /**
     * Runs only on fold screens while batch-dragged views exist. The first such bind after
     * construction only clears the flag; every later one forces the holder's selection without
     * animation.
     */
    private fun updateHolderBindInfoWhenWHRecycled(holder: RecyclerView.ViewHolder, selected: Boolean, childStroke: Boolean) {
        // 折叠屏上有批量拖拽的视图时，非首次进入预览需无动画地修正复用 holder 的选中状态
        if (AppFeatureUtils.isFoldScreen()) {
            if (mLauncher.getBatchDragViewManager().getSelectedViewCount() > 0) {
                if (mIsFirstEnterPreview) {
                    mIsFirstEnterPreview = false
                } else {
                    if (holder is PagePreviewVH) {
                        holder.correctPreviewVhSelected(selected)
                    } else if (holder is TwoPanelPagePreviewVH) {
                        holder.correctTwoPanelVhSelected(selected, childStroke)
                    }
                }
            }
        }
    }

    /**
     * If a drag is still active when this is called, the current order is committed to the
     * workspace through onDragEnd.
     */
    fun cancelDragPreViewIfNeed() {
        if (dragSortItemTouchHelper.isDragging) {
            val dragViewHolder: RecyclerView.ViewHolder? =
                dragSortItemTouchHelper.dragViewHolder
            if (dragViewHolder != null) {
                onDragEnd(dragViewHolder)
            }
        }
    }

    /**
     * Padding is recomputed on attach, since the item count and mode are known by then.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        changePadding()
    }

    /**
     * Moves the element at start to end by adjacent swaps, shifting everything in between by one.
     * For example, [A,B,C,D] from 0 to 2 gives [B,C,A,D], and from 3 to 1 gives [A,D,B,C]; equal
     * positions leave the list unchanged. The list passed in must be mutable for Collections.swap.
     */
    private fun <T> swapDataList(start: Int, end: Int, data: List<T>) {
        if (start < end) {
            for (i in start until end) {
                Collections.swap(data, i, i + 1)
            }
        } else {
            var i = start
            while (i > end) {
                Collections.swap(data, i, i - 1)
                --i
            }
        }
    }

}
