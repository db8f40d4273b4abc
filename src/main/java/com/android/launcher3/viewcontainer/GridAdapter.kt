/*
 * Adapter that fills a RecyclerView grid from a ShortcutContainerInfo, showing real shortcut items
 * and placeholder cells whose icons, click handlers and descriptions depend on the container's
 * state. mShowItems is the shared display list: updateData rebuilds it in place from
 * mInfo.getContainerShowList, and notifyItemChange copies it first so DiffUtil can compare old and
 * new and send the changes to this adapter. Adds arrive through the pipe from a popup, and only
 * while EDITING; removes come from a cell's click listener. Both change mInfo, refresh the adapter
 * and then write to the launcher's model database. mClickAddOrRemovePosition, set by
 * handleActiveClick or a remove click, picks the slot the next add targets.
 */
package com.android.launcher3.viewcontainer

import android.content.Context
import android.content.pm.ShortcutInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.anim.IAppTransitionAnimaDelegateTarget
import com.android.launcher3.anim.IAppTransitionAnimaDelegateView
import com.android.launcher3.celllayout.CellInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.FeatureShortCutPipe
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.touch.ItemClickHandler
import com.android.launcher3.util.FeatureGroundUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

/**
 * mShowItems is the caller's list and is changed in place by updateData, so the caller and this
 * adapter always see the same rows.
 */
class GridAdapter(
    private val context: Context,
    private val gridRecyclerView: GridRecyclerView,
    private val shortcutContainer: ShortcutContainer,
    private val mInfo: ShortcutContainerInfo,
    private val mShowItems: ArrayList<ContainerAdapterInfo>
) : RecyclerView.Adapter<GridViewHolder>(), FeatureShortCutPipe {

    /**
     * The two reason strings are matched with TextUtils.equals in updateData; any other reason,
     * including null, counts as a plain refresh rather than an item add or remove.
     */
    companion object {
        const val TAG = "GridAdapter"
        const val DEFAULT_POSITION = -1
        const val UPDATE_ADAPTER_REASON_ADD = "operation_add"
        const val UPDATE_ADAPTER_REASON_REMOVE = "operation_remove"
    }

    // 点击加减号的位置
    private var mClickAddOrRemovePosition = DEFAULT_POSITION

    /**
     * Only slot 0 is set here. sendClickEventToPopupContainer reads slot 1 and does nothing while
     * it is null.
     */
    private val pipe = arrayOfNulls<FeatureShortCutPipe>(2).apply { // 0-GridAdapter  1-PopupContainerWithArrow
        this[0] = this@GridAdapter
    }

    init {
        // The container gets this same array object, not a copy, so a value later stored in slot 1
        // through it is seen by this adapter.
        shortcutContainer.setPipe(pipe)
    }

    /**
     * Returns the live list, so callers see every later rebuild.
     */
    val showItems
        get() = mShowItems


    /**
     * Adds a popup-chosen shortcut to the container at the last clicked slot. It checks for
     * duplicates, persists the container, resolves the slot, changes mInfo, refreshes the grid and
     * then writes the item to the database.
     */
    private fun addShortcutInContainer(workspaceItemInfo: WorkspaceItemInfo?) {
        // May be null; the database writes below use safe calls and are skipped then.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (workspaceItemInfo == null) return
        // An item already in the container is ignored, so the same shortcut cannot be added twice.
        if (mInfo.contents.contains(workspaceItemInfo)) {
            LogUtils.d(TAG,"addShortcutInContainer has contains")
            return
        }
        // ShortcutContainer 和APP空闲，保证能往db正确写入
        updateSCAndAPPToDb(launcher)
        // A value of 0 or below is rejected. -1 means no slot was clicked, and 0 is the first
        // cell, which bindItemView treats as the widget cell.
        val mClickAddPosition = mClickAddOrRemovePosition
        if(mClickAddPosition <= 0) {
            LogUtils.d(TAG,"addShortcutInContainer error: mClickAddOrRemovePosition = $mClickAddOrRemovePosition")
            return
        }
        LogUtils.d(TAG,"addShortcutInContainer mShowItems[mClickAddPosition].workspaceItemInfo " +
                "${mShowItems[mClickAddPosition].workspaceItemInfo} ")
        // If the clicked slot is occupied, the first row without a workspace item is used instead.
        // Example: rows [app, A, B, empty, empty] with a click at 1 give initIndex 3, so the item
        // is inserted at index 3 with rank 3.
        if (mShowItems[mClickAddPosition].workspaceItemInfo != null) {
            val it = mShowItems.iterator()
            var index = 0
            var initIndex = DEFAULT_POSITION
            while (it.hasNext()) {
                val next = it.next()
                if (next.workspaceItemInfo == null) {
                    initIndex = index
                    break
                }
                index++
            }
            workspaceItemInfo.rank = initIndex
            // When no row is empty, the add stops here and mInfo is left unchanged.
            if (initIndex == DEFAULT_POSITION) {
                return
            }
            mInfo.addAtIndex(workspaceItemInfo, initIndex)
        } else {
            // The clicked slot is empty, so the item takes that slot's position as its rank.
            workspaceItemInfo.rank = mClickAddPosition
            mInfo.add(workspaceItemInfo)
        }
        // Adapter
        gridRecyclerView.safeRun {
            // The ADD reason makes updateData count this as an item update, so rows may stay
            // vacant and ranks are refreshed when the span changed.
            notifyItemChange(UPDATE_ADAPTER_REASON_ADD)
        }

        // Icon
        workspaceItemInfo.mUpdateShortcutIcon = true

        // 数据库
        launcher?.modelWriter?.addItemToDatabase(workspaceItemInfo, workspaceItemInfo.container,
                mInfo.screenId, -1, -1)
    }

    /**
     * Binds a cell that holds a real item. It sets the cell's color pair, makes it clickable, then
     * applies the item and its remove state.
     */
    private fun bindItemView(itemView: OplusBubbleTextView, newContainerAdapterInfo: ContainerAdapterInfo, position: Int) {
        val defaultColor = FeatureGroundUtil.getDefaultColor(context)
        // Position 0 gets a null color pair. Other cells use the container's pair, or the default
        // pair when the container has none.
        val containerColorCache = if (position == 0) {
            // 第一个位置永远是Widget，不需要猜色
            null
        } else {
            // 按照容器猜色
            mInfo.containerColorPair ?: defaultColor
        }
        val integer = mInfo.containerColorPair?.first
        val integer2 = mInfo.containerColorPair?.second
        val first = defaultColor.first
        val second = defaultColor.second
        LogUtils.i(TAG,"bindItemView newContainerAdapterInfo :$newContainerAdapterInfo,containerColorPair = [$integer, " +
            "$integer2], defaultColor = [$first, $second]")


        // Marks the view as a container cell before the color pair and item are applied to it.
        itemView.setIsInShortcutContainerItem(true)
        itemView.setContainerColorPairItem(containerColorCache)

        itemView.isClickable = true

        // The remove-state change is animated only while the container is ACTIVE or EDITING.
        applyWorkspaceItemAndRemoveState(
            itemView,
            newContainerAdapterInfo,
            shortcutContainer.instate(ShortcutContainer.ContainerState.ACTIVE) ||
                    shortcutContainer.instate(ShortcutContainer.ContainerState.EDITING)
        )
    }

    /**
     * Binds an empty slot. Its click action follows the row's own state, while its description
     * follows the container's state.
     */
    private fun bindPlaceholderView(
        itemView: OplusBubbleTextView,
        newContainerAdapterInfo: ContainerAdapterInfo,
        position: Int
    ) {
        LogUtils.d(TAG, "bindPlaceholderView newContainerAdapterInfo $newContainerAdapterInfo")
        // Only an ACTIVE placeholder reacts to taps. It passes its bind position so
        // handleActiveClick can fall back to it when the view is not yet in the RecyclerView.
        if (newContainerAdapterInfo.state === ShortcutContainer.ContainerState.ACTIVE) {
            itemView.setIsInShortcutContainerItem(true)
            itemView.setOnClickListener { handleActiveClick(itemView, position) }
        } else {
            // Clears any listener left from an earlier bind of this recycled view.
            itemView.setOnClickListener(null)
        }
        val drawable = createAnimateDrawable(newContainerAdapterInfo, itemView, position)
        setPlaceHolderContentDescription(itemView)
        itemView.setRemoveButtonVisible(false)
        // Placeholders never show a remove button, so the remove-state animation is set without
        // animating.
        itemView.mOPlusBtvExtV2.setRemoveStateAnim(true, false)
        itemView.setIcon(drawable)
    }

    /**
     * Picks the icon for a row from its view type and state. It returns null only for a null row
     * or a state that no branch lists.
     */
    private fun createAnimateDrawable(
        item: ContainerAdapterInfo?,
        itemView: OplusBubbleTextView,
        position: Int
    ): Drawable? {
        if (item == null) return null
        when (item.viewType) {
            GridViewHolder.ViewType.TYPE_PLACE_HOLDER -> {
                when (item.state) {
                    // create state
                    ShortcutContainer.ContainerState.NORMAL, ShortcutContainer.ContainerState.REPLACE -> {
                        // While the container is being created, empty slots draw nothing visible.
                        return ColorDrawable(Color.TRANSPARENT)
                    }

                    ShortcutContainer.ContainerState.ACTIVE -> {
                        // In ACTIVE an empty slot shows an add icon tinted with the container's
                        // color pair, sized to the view's icon size.
                        return FeatureGroundUtil.createAddIconDrawable(
                            context,
                            mInfo.containerColorPair,
                            itemView.iconSize
                        )
                    }

                    ShortcutContainer.ContainerState.EDITING, ShortcutContainer.ContainerState.DRAGGING -> {
                        return FeatureGroundUtil.createHolderDrawable(
                            context,
                            itemView.iconSize,
                            mInfo.containerColorPair
                        )
                    }
                }
            }
            GridViewHolder.ViewType.TYPE_ITEM -> {
                val workspaceItemInfo = item.workspaceItemInfo
                val itemDrawable = FeatureGroundUtil.createItemDrawable(
                    context,
                    workspaceItemInfo,
                    mInfo.containerColorPair,
                    itemView.iconSize
                )
                // Falls back to the view's own icon for the item when no themed drawable could be
                // built, and always at position 0.
                return if (itemDrawable == null || position == 0) {
                    itemView.getIconDrawable(workspaceItemInfo)
                } else {
                    itemDrawable
                }
            }
        }
        // Reached when a placeholder's state matches none of the branches above.
        return null
    }

    /**
     * Removes an item. The order matters: mInfo first, so the rebuilt list no longer has the item;
     * then the adapter refresh; then the popup notice; then the database delete.
     */
    private fun removeShortcutInContainer(workspaceItemInfo: WorkspaceItemInfo) {
        LogUtils.d(TAG, "removeShortcutInContainer workspaceItemInfo $workspaceItemInfo")
        // Items not in the container are ignored, so no refresh or database delete happens.
        if (!mInfo.containsItem(workspaceItemInfo)) {
            LogUtils.i(TAG, "removeShortcutInContainer: !mInfo.containsItem")
            return
        }
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        // Place
        mInfo.remove(workspaceItemInfo)


        // Adapter
        gridRecyclerView.safeRun { notifyItemChange(UPDATE_ADAPTER_REASON_REMOVE) }

        // widgetContainer
        sendClickEventToPopupContainer(workspaceItemInfo.shortcutInfo)

        // 数据库
        launcher?.modelWriter?.deleteItemFromDatabase(workspaceItemInfo, "shortcutContainer remove item!!!")
    }

    /**
     * Passes the removed shortcut to whatever sits in pipe slot 1; this does nothing when the slot
     * is empty.
     */
    private fun sendClickEventToPopupContainer(info: ShortcutInfo?) {
        pipe[1]?.clickEventFormFeatureShortcut(info)
    }

    /**
     * States not listed keep whatever description the view already had.
     */
    private fun setPlaceHolderContentDescription(itemView: OplusBubbleTextView) {
        when (shortcutContainer.state) {
            ShortcutContainer.ContainerState.NORMAL, ShortcutContainer.ContainerState.REPLACE -> {
                val applicationItem = mInfo.applicationItem
                itemView.contentDescription = applicationItem?.title
            }
            ShortcutContainer.ContainerState.ACTIVE -> {
                itemView.contentDescription = context.getString(R.string.shortcut_container_placeholder_active_description)
            }
            ShortcutContainer.ContainerState.EDITING, ShortcutContainer.ContainerState.DRAGGING -> {
                itemView.contentDescription = context.getString(R.string.shortcut_container_placeholder_edit_description)
            }
            else -> {}
        }
    }

    /**
     * Called with gridRecyclerView on attach and with null on detach, so the transition delegate
     * is only set while the cell is on screen.
     */
    private fun setupAppTransitionAnimDelegate(
        target: View,
        shortcutContainer: ShortcutContainer?,
        proxyView: View?
    ) {
        // When the delegate runs, it returns the proxy view only for items whose itemType is 0,
        // and only if the proxy is attached and the container has info. Otherwise it returns null.
        if (target is IAppTransitionAnimaDelegateTarget) {
            if (proxyView == null || shortcutContainer == null) {
                target.setAppTransitionDelegateView(null)
                return
            }
            target.setAppTransitionDelegateView(object : IAppTransitionAnimaDelegateView {
                override fun onCreateAppTransitionDelegateView(originView: View): View? {
                    val info = originView.tag
                    val itemInfo = info as? WorkspaceItemInfo
                    if (itemInfo != null && itemInfo.itemType == 0) {
                        if (!proxyView.isAttachedToWindow) {
                            LogUtils.e(TAG,  "ProxyView not attach to window!$proxyView")
                            return null
                        }
                        val shortcutContainerInfo = shortcutContainer.shortcutContainerInfo
                        if (shortcutContainerInfo == null) {
                            LogUtils.e(TAG, "shortcutContainerInfo not found@$shortcutContainer")
                            return null
                        }
                        // The tag is a copy given the container's span, so the cell's own item
                        // keeps its span.
                        val copy: ItemInfo = WorkspaceItemInfo(itemInfo)
                        copy.setSpanXY(shortcutContainerInfo.spanX,shortcutContainerInfo.spanY)
                        proxyView.tag = copy
                        LogUtils.i(TAG, "CreateAppTransitionDelegateView:$proxyView, itemInfo:${proxyView.tag}")
                        return proxyView
                    }
                    return null
                }
            })
        }
    }

    /**
     * Sizes a cell as a square: icon size plus padding on each side. Example: icon 48 and padding
     * 6 give 60 x 60, with the icon inset by 6 on every edge.
     */
    private fun setupItemViewLayout(itemView: View) {
        val iconView = itemView.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) return
        // Without a launcher or a size config the method returns early, and the cell keeps its
        // inflated layout.
        val mWidgetSizeConfig = launcher.deviceProfile.mWidgetSizeConfig ?: return
        val previewIconSize = mWidgetSizeConfig.getPreviewIconSize(
            launcher, shortcutContainer.cellWidth,
            shortcutContainer.cellHeight, mInfo.spanX,
            mInfo.spanY, true, false
        ).toInt()
        val previewIconPadding = mWidgetSizeConfig.getPreviewIconPadding(
            itemView.context, shortcutContainer.cellWidth,
            shortcutContainer.cellHeight, mInfo.spanX,
            mInfo.spanY, true, false
        )
        val wh = previewIconSize + previewIconPadding * 2
        itemView.layoutParams = FrameLayout.LayoutParams(wh, wh)
        iconView.setPadding(
            previewIconPadding, previewIconPadding,
            previewIconPadding, previewIconPadding
        )
        val bigContainerRemoveIconScale = mWidgetSizeConfig.getBigContainerRemoveIconScale(
            mInfo.spanX, mInfo.spanY,
            true
        )

        iconView.setIconSize(previewIconSize)
        iconView.setIconScale(bigContainerRemoveIconScale)
        iconView.compoundDrawablePadding = 0
        iconView.setHideBadge(true)
    }

    /**
     * Sets each item's rank to its current row in mShowItems, so ranks follow the shown order.
     * Example: an item shown at row 4 gets rank 4. Rows whose item is not in mInfo.contents are
     * skipped.
     */
    private fun updateItemRank() {
        val infoList = mInfo.contents
        val map = infoList.associateBy { it }
        val size = mShowItems.size
        for (position in 0 until size) {
            val containerAdapterInfo = mShowItems[position]
            if (containerAdapterInfo.viewType == GridViewHolder.ViewType.TYPE_ITEM) {
                val info = map[containerAdapterInfo.workspaceItemInfo] ?: continue
                LogUtils.d("ShortcutContainer","updateItemRank info  $info  position $position")
                info.rank = position
            }
        }
    }

    /**
     * Applies an item to a cell and sets its remove state and click action for the container's
     * current state. A null row leaves the view untouched.
     */
    fun applyWorkspaceItemAndRemoveState(
        itemView: OplusBubbleTextView,
        containerAdapterInfo: ContainerAdapterInfo?,
        needAnimate: Boolean
    ) {
        if (containerAdapterInfo == null) return
        itemView.applyFromWorkspaceItem(containerAdapterInfo.workspaceItemInfo, false, true)
        // Fancy icons are paused and then resumed after the item is applied.
        if (itemView.icon is IconFancyDrawable) {
            (itemView.icon as IconFancyDrawable).onPause()
            (itemView.icon as IconFancyDrawable).onResume()
        }
        LogUtils.d(TAG,"applyWorkspaceItemAndRemoveState containerAdapterInfo $containerAdapterInfo")
        val workspaceIm = containerAdapterInfo.workspaceItemInfo
        // Items whose itemType is 1 show the remove state while EDITING or ACTIVE, and a tap
        // removes them.
        if (workspaceIm != null && workspaceIm.itemType == 1 &&
            (shortcutContainer.instate(ShortcutContainer.ContainerState.EDITING) ||
                    shortcutContainer.instate(ShortcutContainer.ContainerState.ACTIVE))
        ) {
            itemView.mOPlusBtvExtV2.setRemoveStateAnim(true, needAnimate)
            itemView.setOnClickListener {
                val frameLayout =
                    itemView.parent as? FrameLayout ?: return@setOnClickListener
                // Reads the row from the cell's frame in the RecyclerView at tap time; it uses 0
                // when the frame's parent is not a RecyclerView.
                val position =
                    (frameLayout.parent as? RecyclerView)?.getChildAdapterPosition(frameLayout)
                        ?: 0
                mClickAddOrRemovePosition = position
                LogUtils.d(TAG,"removeShortcutInContainer itemView $itemView mClickAddPosition $position")
                val itemInfo = containerAdapterInfo.workspaceItemInfo
                if (itemInfo != null) {
                    removeShortcutInContainer(itemInfo)
                }
            }
        } else if (workspaceIm != null && workspaceIm.itemType == 1 &&
            (shortcutContainer.instate(ShortcutContainer.ContainerState.NORMAL) ||
                    shortcutContainer.instate(ShortcutContainer.ContainerState.DRAGGING))
        ) {
            // In NORMAL or DRAGGING the remove state is turned off and taps go to the shared item
            // click handler.
            itemView.mOPlusBtvExtV2.setRemoveStateAnim(false, needAnimate)
            itemView.setOnClickListener(ItemClickHandler.INSTANCE)
        } else {
            // Any other item type or state hides the remove button and opens the item on tap.
            itemView.setRemoveButtonVisible(false)
            itemView.setOnClickListener(ItemClickHandler.INSTANCE)
        }
    }

    /**
     * 拖拽栏操作->ShortcutContainer展示
     *
     * @param info 添加的信息
     */
    override fun clickEventFromPopupContainer(info: WorkspaceItemInfo?) {
        // Entry point for pipe slot 0. Adds are accepted only while the container is EDITING and
        // are dropped otherwise.
        LogUtils.d(TAG,"clickEventFromPopupContainer info$info")
        if (shortcutContainer.state == ShortcutContainer.ContainerState.EDITING) {
            addShortcutInContainer(info)
        } else {
            LogUtils.d(TAG,"clickEventFromPopupContainer  addShortcutInContainer not in EDITING return")
        }
    }

    override fun getItemCount() = mShowItems.size

    /**
     * Every row uses one holder type. Placeholder and item rows differ only in how
     * onBindViewHolder binds them, based on item.viewType.
     */
    override fun getItemViewType(position: Int) = 0

    /**
     * 处理 点击事件
     */
    fun handleActiveClick(itemView: OplusBubbleTextView, position: Int = DEFAULT_POSITION) {
        // Ignored while already EDITING, with no launcher, or while the floating view found by
        // getAnyView is an ItemResizeFrame that is mid-resize.
        if (shortcutContainer.state == ShortcutContainer.ContainerState.EDITING) {
            LogUtils.d(TAG,"handleActiveClick: shortcutContainer.getState() = ${shortcutContainer.state}")
            return
        }
        val launcher = shortcutContainer.launcher ?: return
        // 当ItemResizeFrame 正在动画的时候，不响应点击事件
        var itemResizeFrame: ItemResizeFrame? = null
        val topView =
            AbstractFloatingView.getAnyView<AbstractFloatingView>(launcher, 33554432)
        if (topView is ItemResizeFrame) {
            itemResizeFrame = topView
            if (itemResizeFrame.isResizeAniming) {
                LogUtils.i(TAG,"handleActiveClick: ItemResizeFrame isResizeAniming!!!")
                return
            }
        }

        val frameLayout =
            itemView.parent as? FrameLayout ?: return
        val recyclerView = frameLayout.parent as? RecyclerView
        val offset = recyclerView?.getChildAdapterPosition(frameLayout) ?: -1
        // The slot is resolved in this order: the cell's adapter position when it is in the
        // RecyclerView; otherwise the position passed in; otherwise the first row without an item,
        // or -1 if none. Example: a detached view, no passed position and rows [app, A, empty]
        // give 2.
        var boundedPosition = if (offset < 0) {
            if (position == DEFAULT_POSITION) {
                val it = mShowItems.iterator()
                var pos = 0
                var idx = DEFAULT_POSITION
                while (it.hasNext()) {
                    val next = it.next()
                    if (next.workspaceItemInfo == null) {
                        idx = pos
                        break
                    }
                    pos++
                }
                idx
            } else {
                position
            }
        } else {
            offset
        }

        // Stored so that a later addShortcutInContainer targets this slot.
        mClickAddOrRemovePosition = boundedPosition


        val topPopup =
            AbstractFloatingView.getAnyView(launcher, 2) as? OplusPopupContainerWithArrow
        if (topPopup != null) {
            topPopup.setChangeToContainerEdit(true)
        }
        // The container switches to EDITING before the top floating view is closed.
        shortcutContainer.animateState(ShortcutContainer.ContainerState.EDITING, true, true, null)
        topView?.close(true)
        val dragLayer = launcher.dragLayer
        val dragView = dragLayer.findViewById<View>(R.id.desktop_drag_view)
        LogUtils.d(TAG,"handleActiveClick mClickAddPosition $mClickAddOrRemovePosition dragView $dragView")
        // With no drag view in the drag layer, a workspace drag of this container is started.
        // Otherwise the resize frame's stroke is pointed at the existing drag view and the popup
        // is shown for the container.
        if (dragView == null) {
            launcher.workspace.run {
                // 使得pickup icon 能够在popupmenu中出现
                startDrag(
                    CellInfo(shortcutContainer, mInfo),
                    launcher.defaultWorkspaceDragOptions
                )
            }
        } else {
            itemResizeFrame?.let {
                // update hostView
                it.strokeManager?.updateHostView(dragView)
            }
            // 弹出菜单
            OplusPopupContainerWithArrow.showForIcon(shortcutContainer)
        }
    }

    /**
     * 列表数据刷新
     *
     * @param changeReason RefreshReason
     */
    fun notifyItemChange(changeReason: String) {
        // The copy must be taken before updateData, which rebuilds mShowItems in place. Without
        // it, old and new would be the same list and no change would be sent.
        val oldItems = ArrayList(mShowItems)
        updateData(changeReason)
        // The callback takes (old, new), so the snapshot is the old list and mShowItems the new
        // list. areItemsTheSame always returns true, so every position pairs with the same
        // position and the result is only change events plus inserts or removes at the tail.
        val diffResult = DiffUtil.calculateDiff(ContentDiffCallback(oldItems, mShowItems))
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * 重置点击add/Remove的位移
     *
     */
    fun resetClickAddOrRemovePosition() {
        // Returns the adapter to the "no slot clicked" state, which canExistVacant in updateData
        // checks.
        mClickAddOrRemovePosition = DEFAULT_POSITION
    }

    /**
     * 列表数据更新
     *
     * @param changeReason RefreshReason
     */
    fun updateData(changeReason: String?) {
        // Works out whether vacant slots may stay in the rebuilt list, refreshes ranks if needed,
        // then rebuilds the rows for the current state.
        val state = shortcutContainer.state
        val initShapeArea = shortcutContainer.initShapeArea
        val reasonIsUpdateItem = TextUtils.equals(
            changeReason,
            UPDATE_ADAPTER_REASON_ADD
        ) || TextUtils.equals(changeReason, UPDATE_ADAPTER_REASON_REMOVE)
        // Example: an initial area of (2, 2) with spans now 4 x 2 gives sizeChange true. A missing
        // initial area also counts as a change.
        val sizeChange =
            initShapeArea == null || mInfo.spanX != initShapeArea.first || mInfo.spanY != initShapeArea.second
        // False only when the size changed, the reason is not an add or remove, and no slot is
        // pending.
        val canExistVacant = !sizeChange || reasonIsUpdateItem || mClickAddOrRemovePosition != DEFAULT_POSITION
        // Ranks are taken from the old rows before the rebuild, and only when the size changed
        // from a known initial area.
        if (reasonIsUpdateItem || state == ShortcutContainer.ContainerState.EDITING) {
            // 更新item 所在位置，如果存在拖拽插入。这里可以更换为少量的delete/add Adapter函数
            if (sizeChange) {
                if (initShapeArea != null) {
                    updateItemRank()
                }
            }
        }
        LogUtils.d(TAG,"notifyItemChange canExistVacant $canExistVacant state $state spanX ${mInfo.spanX}  spanY " +
                "${mInfo.spanY}  + initShapeArea?.first " +
                "${initShapeArea?.first}   initShapeArea.second ${initShapeArea?.second} " +
                "changeReason $changeReason")
        updateData(state, canExistVacant)
    }

    /**
     * 列表数据更新
     *
     * @param state ContainerState
     * @param canExistVacant Boolean
     */
    fun updateData(state: ShortcutContainer.ContainerState, canExistVacant: Boolean) {
        // The list is cleared and refilled rather than replaced, so every holder of the reference
        // sees the new rows.
        val showListForState = mInfo.getContainerShowList(state, canExistVacant)
        mShowItems.clear()
        mShowItems.addAll(showListForState)
    }

    /**
     * 更新数据源
     *
     * @param launcher Launcher
     */
    fun updateSCAndAPPToDb(launcher: Launcher?) {
        // Runs only while the container has no database id. It adds the container at its desktop
        // cell, then moves its application item into the container with cell -1 and minimum span.
        if (mInfo.id == ItemInfo.NO_ID) {
            launcher?.modelWriter?.addItemToDatabase(
                mInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, mInfo.screenId,
                mInfo.cellX, mInfo.cellY
            )

            // 更新appItem在DB为initCell 避免addShortcutInContainer 删除时，第一次添加操作 mInfo为空
            val applicationItem = mInfo.applicationItem
            if (applicationItem != null) {
                applicationItem.setCellAndSpanAndAnother(
                    -1, -1,
                    applicationItem.minSpanX, applicationItem.minSpanY,
                    -1, -1
                )
                // Reads mInfo.id after the add call above, so that call must come first.
                applicationItem.container = mInfo.id
                launcher?.modelWriter?.updateItemInDatabase(applicationItem)
            }
        } else {
            LogUtils.d(TAG,"updateSCAndAPPToDb: mInfo.id = ${mInfo}.id")
        }
    }

    /**
     * Layout and the container link are set on every bind, because holders are recycled across
     * rows and states.
     */
    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        val itemView = holder.itemView
        val itemView1 = holder.itemView.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
        itemView1.setShortcutContainer(shortcutContainer)
        setupItemViewLayout(itemView)
        val item = mShowItems[position]
        holder.setInfo(item)
        val viewType = item.viewType
        val workspaceItemInfo = item.workspaceItemInfo
        val title = workspaceItemInfo?.title
        val holderCode = holder.hashCode()
        LogUtils.d(
            TAG,
            "onBindViewHolder item  viewType= $viewType workspaceItem title =" +
                    "$title  position= $position itemView= $itemView, holder = ${holderCode}"
        )
        when (item.viewType) {
            GridViewHolder.ViewType.TYPE_PLACE_HOLDER -> {
                // Placeholders clear the tag, so the transition delegate, which reads the tag,
                // returns null for them.
                itemView1.tag = null
                bindPlaceholderView(itemView1, item, position)
            }
            GridViewHolder.ViewType.TYPE_ITEM -> {
                bindItemView(itemView1, item, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_container_item, parent, false)
        return GridViewHolder(itemView)
    }

    /**
     * Gives the icon a transition delegate that uses the grid as its proxy while attached.
     */
    override fun onViewAttachedToWindow(holder: GridViewHolder) {
        super.onViewAttachedToWindow(holder)
        val iconView = holder.itemView.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
        setupAppTransitionAnimDelegate(iconView, shortcutContainer, gridRecyclerView)
    }

    override fun onViewDetachedFromWindow(holder: GridViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Resets the holder and drops the delegate so a detached cell holds no proxy.
        holder.reset()
        val iconView = holder.itemView.findViewById<OplusBubbleTextView>(R.id.shortcutIcon)
        setupAppTransitionAnimDelegate(iconView, shortcutContainer, null)
    }

    /**
     * With areItemsTheSame always true, DiffUtil pairs rows by position, so this callback only
     * decides which positions rebind.
     */
    class ContentDiffCallback(
        private val mOldList: List<ContainerAdapterInfo>,
        private val mNewList: List<ContainerAdapterInfo>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return mOldList.size
        }

        override fun getNewListSize(): Int {
            return mNewList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Row 0 is never rebound by a diff.
            if (oldItemPosition == newItemPosition && oldItemPosition == 0) {
                return true
            }
            val oldData = mOldList[oldItemPosition]
            val newData = mNewList[newItemPosition]
            // Two item rows count as unchanged when they hold equal workspace items, whatever
            // their states.
            val sameCase = (oldData.viewType == GridViewHolder.ViewType.TYPE_ITEM) && (newData.viewType == GridViewHolder.ViewType.TYPE_ITEM)
            if (sameCase) {
                return oldData.workspaceItemInfo == newData.workspaceItemInfo
            }

            // A change between DRAGGING and EDITING counts as unchanged, so a dragged cell is not
            // rebound back to its starting slot.
            if ((newData.state === ShortcutContainer.ContainerState.DRAGGING) || (oldData.state === ShortcutContainer.ContainerState.DRAGGING)) {
                if ((newData.state === ShortcutContainer.ContainerState.EDITING) || (oldData.state === ShortcutContainer.ContainerState.EDITING)) {
                    // 编辑过程中如果添加了item，会刷新数据让holder 将pao图像转化为图标，但是拖拽情况下，将会在刷新时候回到初始位置，
                    // 拖拽下不不允许锁定位置，故不刷新
                    return true
                }
            }
            // Otherwise a row is unchanged only when its type, workspace item and state all match.
            return (
                    oldData.viewType == newData.viewType &&
                            oldData.workspaceItemInfo == newData.workspaceItemInfo &&
                            oldData.state == newData.state)
        }
    }
}
