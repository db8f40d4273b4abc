/*
 * Keeps an ordered list of copied hotseat items in LiveData and rewrites it as drags enter, move
 * over, leave and drop. Each publication pairs the list with a CommandStruct that says whether
 * spring animation is used. Drag callbacks find a target slot by ranking the drag view's center X
 * among the sorted centers of the normal icon views. They then insert, move or remove a copied
 * ItemInfo and renumber every cellX to its list index. The list is rebuilt from the background
 * data model on bind, grid or fold changes, and from the live child views when an item drops into
 * a folder. initDragState queues four runnables, and onDragEnd runs them once in order and clears
 * them.
 */
package com.android.launcher3.hotseat

import android.content.Context
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.common.util.ScreenUtils
import com.android.launcher.batchdrag.BatchDragObject
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DropTarget.DragObject
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings
import com.android.launcher3.OplusHotseat
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.hotseat.expand.ExpandConfig
import com.android.launcher3.hotseat.expand.ExpandDataManager
import com.android.launcher3.hotseat.expand.ExpandUtils
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.android.launcher3.util.GridOccupancy
import com.oplus.basecommon.log.LogUtils as L
import kotlin.math.min

/**
 * The context is passed to Launcher.getLauncher, so it must resolve to a Launcher. The hotseat's
 * child container is captured once at construction and read by every method that walks child
 * views.
 */
class HotseatSpringCenterLayoutViewModel(
    context: Context?,
    hotseat: OplusHotseat
) : ViewModel() {

    private val mLauncher: Launcher = Launcher.getLauncher(context)
    private val mHotseat: OplusHotseat = hotseat
    private val mShortcutsAndWidgets: ShortcutAndWidgetContainer = mHotseat.mShortcutsAndWidgets
    /**
     * Most mutators take the current list out of this LiveData, change it in place and set it
     * again wrapped in a new Pair. Observers therefore receive the same MutableList instance each
     * time, and any reference they keep also sees later edits.
     */
    private val _viewPositions = MutableLiveData<Pair<MutableList<ItemInfo>, CommandStruct>>()
    val viewPositions: LiveData<Pair<MutableList<ItemInfo>, CommandStruct>>
        get() = _viewPositions

    companion object {
        const val TAG = "HotseatSpringCenterLayoutViewModel"

        /**
         * Captures the text between a leading "digits_" prefix and a trailing "/digits" suffix.
         * For example, "12_com.example.app/3" yields "com.example.app".
         */
        private val SPLIT_SCREEN_PKG_REGEX = "^\\d+_(.+)/\\d+$".toRegex()

        @JvmStatic
        fun extractWithSplitScreenRegex(originalText: String?): String? {
            if (originalText.isNullOrEmpty()) return null
            return SPLIT_SCREEN_PKG_REGEX.find(originalText)?.groupValues?.getOrNull(1)
        }

        @JvmStatic
        fun comparePkgNamesForPoketStudio(
            trimOut: Boolean,
            pkgName: String,
            itemPkgName: String
        ): Boolean {
            return if (trimOut) {
                extractWithSplitScreenRegex(pkgName) ==
                        extractWithSplitScreenRegex(itemPkgName)
            } else {
                pkgName == itemPkgName
            }
        }

        @JvmStatic
        fun ItemInfo.equal(
            itemInfo: ItemInfo,
            trimOut: Boolean = false,
            isSeamlessDropToHotseat: Boolean = false
        ): Boolean {
            val isSameTaskInfo = if (
                this is WorkspaceItemInfo
                && itemInfo is WorkspaceItemInfo
                && this.itemType == 202
                && itemInfo.itemType == 202
            ) {
                this.mIsMultipleTasks == itemInfo.mIsMultipleTasks &&
                        this.mIsPocketStudioVersion == itemInfo.mIsPocketStudioVersion &&
                        comparePkgNamesForPoketStudio(
                            trimOut,
                            this.mPkgNamesForExpandItem,
                            itemInfo.mPkgNamesForExpandItem
                        )
            } else {
                true
            }

            val isSimilarIntent = if (isSeamlessDropToHotseat) {
                // xor requires exactly one of the two items to have container -105. If both or
                // neither have it, the seamless match fails before the package checks run.
                val isNotContainer = (this.container == -105) xor
                        (itemInfo.container == -105)
                isNotContainer && ShortcutAnimationHelper.mPackageSupportAddShortcut.contains(this.targetPackage) &&
                        this.targetPackage == itemInfo.targetPackage
            } else {
                // Outside the seamless case, the items must share the same targetComponent.
                this.targetComponent == itemInfo.targetComponent
            }

            return isSameTaskInfo && isSimilarIntent &&
                    this.id == itemInfo.id && this.user?.identifier == itemInfo.user?.identifier &&
                    this.itemType == itemInfo.itemType
        }

        @JvmStatic
        fun List<ItemInfo>.toDebugString(): String {
            // Builds a log line of package/type and cellX for each entry; it is used only in
            // diagnostics when the list and the child views disagree.
            var tmpStr = "List: "
            this.forEach {
                tmpStr += " ${it.getPackageAndType()} -> ${it.cellX}, "
            }
            return tmpStr
        }

        @JvmStatic
        fun List<ItemInfo>.getDividerItemCount(): Int {
            return this.count { it.isDividerItem() }
        }

        @JvmStatic
        fun List<ItemInfo>.getNormalItems(): List<ItemInfo> {
            return this.filter { it.isNormalItem() }
        }
    }

    //抽屉区所有图标
    private val hotseatAllItems = arrayListOf<ItemInfo>()

    //订阅区图标
    private val subscribeAreaItems = arrayListOf<ItemInfo>()

    //普通区图标
    private val normalItems = arrayListOf<ItemInfo>()

    //展开区图标
    private val expandAreaItems = arrayListOf<ItemInfo>()

    //全局model
    private val bgDataModel = mLauncher.model?.mBgDataModel

    /**
     * Reused buffer. getVisualCenter writes the drag center into it, and mapPointFromDropLayout
     * then converts it in place to hotseat coordinates.
     */
    private var mDragViewVisualCenter = FloatArray(2)
    private val mHotseatViewPositionController = HotseatViewPositionController()
    /**
     * Filled by registForDragEnd and drained by runDragEndCallback. It runs in insertion order, so
     * the list is reconciled before the database write.
     */
    private val onDragEndCallback: MutableList<Runnable> = mutableListOf()

    private val updateDbRunnable = Runnable {
        checkHotseatItemDataAndUpdateDB()
    }

    private val updateShadowUnderIconRunnable = Runnable {
        reApplyShadowUnderIconRunnable()
    }

    /**
     * Only on devices with docker expand screen support; the expand item refresh is delayed by 450
     * ms.
     */
    private val updateExpandIconRunnable = Runnable {
        if (ScreenUtils.isSupportDockerExpandScreen()) {
            ExpandDataManager.updateExpandItemDelay(450L)
        }
    }

    /**
     * Runs first at drag end. If the published list size differs from the number of child views,
     * the list is rebuilt from the data model and published without spring. Otherwise the same
     * list is republished with spring enabled.
     */
    private val finishAllAnimationRunnable = Runnable {
        val pairItemInfoPair = _viewPositions.value
        val livedata = pairItemInfoPair?.first
        if (pairItemInfoPair == null || livedata == null) {
            L.toFile(TAG, "onDragDnd Error: _viewPositions.value?.first? is null")
        } else {
            if (livedata.size != mShortcutsAndWidgets.childCount) {
                val childList = getCopedCurrentBgHotseatIcon()
                L.toFile(
                    "Hotseat",
                    TAG,
                    "onDragEnd Error: childCount=${mShortcutsAndWidgets.childCount}" +
                            " != livedataSize=${livedata.size}," +
                            "childList:${childList.toDebugString()}, livedata:${livedata.toDebugString()}"
                )
                _viewPositions.value = Pair(
                    childList,
                    CommandStruct(
                        useSpringAnim = false
                    )
                )
            } else {
                _viewPositions.value = Pair(
                    livedata,
                    CommandStruct(
                        useSpringAnim = true
                    )
                )
            }
        }
    }

    /**
     * 参与图标挤压计算的图标view
     */
    private fun getListFromHotseatView(): MutableList<ItemInfo> {
        // Copies come from the child views' tags in child order, not cellX order, so callers that
        // need slot order sort the result. Every child must carry an ItemInfo tag, or the cast
        // throws.
        if (mShortcutsAndWidgets.childCount == 0) {
            if (L.isLoggableInfo()) L.i("Hotseat", TAG, "getListFromHotseatView childCount is 0")
            return mutableListOf()
        }
        val list = mutableListOf<ItemInfo>()
        for (index in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(index)
            val item = child.tag as ItemInfo
            list.add(getCopyedItemInfo(item))
        }
        return list
    }

    //数量
    private fun List<ItemInfo>.getSubscribeAndDividerItemCount(): Int {
        // updateItemsForFoldScreen uses this count to decide whether a reload is needed on a fold
        // change.
        return this.count {
            it.isSubscribeItem() || it.isSubscribeDividerItem()
        }
    }

    private fun getCellCenterX(layoutParams: CellLayoutLayoutParams): Float {
        // An animXToHotseat of 0 means no cached position has been set, so the center is derived
        // from the layout x plus hotseat padding. Example: paddingLeft 20, x 100, cellWidth 80
        // gives 20 + 100 + 40 = 160.
        val animXToHotseat = layoutParams.animXToHotseat
        return if (animXToHotseat == 0) {
            mHotseat.paddingLeft.toFloat() + layoutParams.x + mHotseat.cellWidth / 2
        } else {
            animXToHotseat.toFloat() + mHotseat.cellWidth / 2
        }
    }

    /**
     * 获取dragview的targetCell坐标 和 targetCell下是否为Folder节点
     */
    private fun getTargetCellXAndCanMergeFolder(d: DragObject): Pair<Int, Boolean> {
        // Target slot: the drag center is added to the sorted icon centers, and its index is
        // offset by the subscribe count. Example: centers 100, 200, 300, drag center 250 and
        // subscribeCount 1 give sorted 100, 200, 250, 300, index 2 and slot 3. canMergeFolder
        // takes its value from the last view in left-to-right order whose center is within
        // maxDistance.
        val maxDistance = mHotseat.getMaxDistanceForFolderCreation(null, null, null)
        val dragViewCenterX = getDragViewVisualCenterX(d)
        val views = mHotseat.uiNormalChildViews
        val list = mutableListOf<Float>()
        val subscribeCount = mHotseat.uiSubscribeCount
        var canMergeFolder = false
        views.sortWith(ExpandUtils.ViewCellXPositionComparator())
        views.forEach { view ->
            (view.layoutParams as? CellLayoutLayoutParams)?.run {
                val cellCenter = getCellCenterX(this)
                list.add(cellCenter)
                if (((cellCenter + maxDistance >= dragViewCenterX) &&
                            (cellCenter - maxDistance <= dragViewCenterX))
                ) {
                    // A dragged folder can merge only onto a FlexibleFolderIcon; any other drag
                    // can merge onto any icon in range.
                    canMergeFolder = !((d.dragInfo is FolderInfo) && (view !is FlexibleFolderIcon))
                    val oplusDragView = d.dragView as? OplusDragView
                    // A drag view flagged for seamless drop never offers a folder merge, even when
                    // over an icon.
                    if (oplusDragView?.isNeedSeamlessDrop == true) canMergeFolder = false
                }
            }
        }
        list.add(dragViewCenterX)
        list.sort()
        val targetCellX = list.indexOf(dragViewCenterX) + subscribeCount
        if (L.isLoggableDebug()) L.d(
            "Hotseat",
            TAG,
            "getTargetCellXAndCanMergeFolder : list = $list, dragViewCenterX = $dragViewCenterX, targetCellX:$targetCellX, canMergeFold:$canMergeFolder, subscribeAndDividerCount = $subscribeCount"
        )
        return Pair(targetCellX, canMergeFolder)
    }

    //中间普通区里拖动进入
    private fun handleDragEnter(d: DragObject) {
        // While the hotseat is not moving and a folder merge is possible, the list is left alone
        // so the icon under the drag keeps its slot for folder creation.
        val (targetCellX, canMergeFolder) = getTargetCellXAndCanMergeFolder(d)
        if (canMergeFolder && !mHotseat.isMoving) {
            return
        }
        handleHotseatItemDragIn(d, targetCellX)
    }

    private fun handleDragInit(d: DragObject) {
        // Snapshots each child's current on-screen x as animXToHotseat before any reorder, so
        // getCellCenterX measures against where icons are drawn now rather than their layout
        // slots.
        for (index in 0 until mHotseat.mShortcutsAndWidgets.childCount) {
            val view = mHotseat.mShortcutsAndWidgets.getChildAt(index)
            (view?.layoutParams as? CellLayoutLayoutParams)?.run {
                animX = this.x
                setAnimXToHotseat((view.x + mHotseat.paddingLeft).toInt())
            }
        }
        // A drag from elsewhere is inserted at once at its computed slot. A drag that started in
        // the hotseat only republishes the list without spring, since the item is already in it.
        if (d.dragInfo.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            val (targetCellX, canMergeFolder) = getTargetCellXAndCanMergeFolder(d)
            if (canMergeFolder && !mHotseat.isMoving) {
                return
            }
            handleHotseatItemDragIn(d, targetCellX)
        } else {
            handleHotseatItemDragInit(d)
        }
    }

    private fun handleDragOver(d: DragObject): Boolean {
        // Returns false when the drag is held for a folder merge and true after the list has been
        // updated.
        val (targetCellX, canMergeFolder) = getTargetCellXAndCanMergeFolder(d)
        if (canMergeFolder && !mHotseat.isMoving) {
            L.d(
                "Hotseat",
                TAG,
                "onDragOver canMergeFolder"
            )
            return false
        }
        handleHotseatItemDragIn(d, targetCellX)
        return true
    }

    fun dragCancelAndForceGoBack(d: DragObject) {
        // An item from outside the hotseat is removed. A hotseat item is put back at the slot
        // under the drag view.
        if (d.dragInfo.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            handleDragExit(d)
        } else {
            handleHotseatItemDragIn(d, getTargetCellXAndCanMergeFolder(d).first)
        }
    }

    private fun handleDragExit(d: DragObject) {
        // Spring animation for the dragged item is cleared before removal so it does not keep
        // animating a view that is leaving.
        d.dragInfo?.run {
            mHotseat.clearSpringAnimation(this)
        }
        // The group-create preview background is cleared only when the dragged item is currently
        // in the list.
        if (_viewPositions.value?.first?.any { it.equal(d.dragInfo) } == true) {
            mLauncher.workspace?.clearGroupCreatePreviewBg()
        }
        handleHotseatItemDragOut(d)
    }

    private fun handleHotseatBatchDragIn(d: BatchDragObject, targetCellX: Int) {
        val livedata = _viewPositions.value?.first
        // At full normal capacity, the batch is accepted only if the primary dragged item is
        // already in the list (isGotLive becomes false). That case moves items rather than adding
        // them.
        if (livedata != null && getNormalItemCount(livedata) == ExpandConfig.hotseatNormalItemMaxCount) {
            var isGotLive = true
            livedata.forEach {
                if (it.equal(d.dragInfo)) {
                    isGotLive = false
                    return@forEach
                }
            }
            if (isGotLive) return
        }
        val dragInfo = d.dragInfo
        val batchView = ArrayList<ItemInfo>()
        // Each batch view's tag must be a DragObject. Inserting at index 0 each time reverses the
        // batch view order.
        d.batchDragViewList.forEach { view ->
            (view.tag as DragObject).dragInfo.let {
                batchView.add(0, it)
            }
        }
        // The primary item is removed first so that re-adding it through the batch does not leave
        // a duplicate.
        livedata?.removeIf { it.equal(dragInfo) }
        handleHotseatBatchDragInInner(batchView, targetCellX)
    }

    //拖曳新增进入
    private fun handleHotseatBatchDragInInner(
        list: ArrayList<ItemInfo>,
        targetCellX: Int,
        useDragAnim: Boolean = true
    ) {
        _viewPositions.value?.run {
            val livedata = this.first
            list.forEachIndexed { index, item ->
                val newTargetCellX = (targetCellX + index).coerceIn(0, livedata.size)
                val tmpItem = ItemInfo()
                tmpItem.copyFrom(item)
                tmpItem.cellX = newTargetCellX
                livedata.add(newTargetCellX, tmpItem)
                if (L.isLoggableDebug()) L.d(
                    "Hotseat",
                    TAG,
                    "handleHotseatItemDragIn updateCellX for index=$newTargetCellX, targetCellX=$targetCellX"
                )
            }

            livedata.forEachIndexed { index, itemInfo ->
                itemInfo.cellX = index
            }
            _viewPositions.value = Pair(livedata, CommandStruct(useSpringAnim = useDragAnim))
        }
    }

    //拖曳新增进入
    private fun handleHotseatItemDragIn(
        d: DragObject,
        targetCellX: Int
    ) {
        val livedata = _viewPositions.value?.first
        // Same full-capacity guard as the batch path: at the normal item maximum, only an item
        // already in the list may move.
        if (livedata != null && getNormalItemCount(livedata) == ExpandConfig.hotseatNormalItemMaxCount) {
            var isGotLive = true
            livedata.forEach {
                if (it.equal(d.dragInfo)) {
                    isGotLive = false
                    return@forEach
                }
            }
            if (isGotLive) return
        }
        val list = d.dragInfo
        handleHotseatItemDragInInner(list, targetCellX)
    }


    private fun handleHotseatItemDragInInner(
        item: ItemInfo,
        targetCellX: Int,
        useDragAnim: Boolean = true
    ) {
        _viewPositions.value?.run {
            val livedata = this.first
            // cellX equals the list index after each renumbering. An item already sitting at the
            // target therefore needs no republish, which avoids restarting spring animations on
            // every drag-over event.
            val inHotseatIndex = livedata.indexOfFirst { it.equal(item) }
            if (inHotseatIndex != -1) {
                //列表中已经存在且位置未变，不需要再排列
                if (livedata[inHotseatIndex].cellX == targetCellX) return
            }
            livedata.removeIf { it.equal(item) }
            // Removal happens before clamping, so a move can target the new end. Example: with
            // list A, B, C and A dragged to 2, removal gives B, C, 2 is clamped to 0..2, and the
            // result is B, C, A. A target above the size appends.
            val newTargetCellX = targetCellX.coerceIn(0, livedata.size)
            // A fresh plain ItemInfo is stored rather than the drag's own object, so renumbering
            // cellX never touches the dragged item's model data.
            val tmpItem = ItemInfo()
            tmpItem.copyFrom(item)
            tmpItem.cellX = newTargetCellX
            livedata.add(newTargetCellX, tmpItem)
            if (L.isLoggableDebug()) L.d(
                "Hotseat",
                TAG,
                "handleHotseatItemDragIn updateCellX for index=$newTargetCellX, targetCellX=$targetCellX"
            )
            commitHotseatList(livedata, useDragAnim)
        }
    }

    private fun handleHotseatItemDragInit(d: DragObject) {
        _viewPositions.value?.run {
            val livedata = this.first
            _viewPositions.value = Pair(livedata, CommandStruct(useSpringAnim = false))
        }
    }

    private fun handleHotseatItemDragOut(d: DragObject) {
        d.dragInfo?.run {
            removeItemFromList(this)
        }
    }

    /**
     * drag图标信息转移
     */
    private fun removeItemFromList(item: ItemInfo) {
        // Every entry that matches by equal is removed. The rest are sorted with the cellX
        // comparator, renumbered from 0 and published with the default CommandStruct.
        _viewPositions.value?.run {
            val livedata = this.first
            livedata.removeAll { it.equal(item) }
            livedata.sortWith(ExpandUtils.CellXPositionComparator())
            livedata.forEachIndexed { index, itemInfo ->
                itemInfo.cellX = index
            }
            _viewPositions.value = Pair(livedata, CommandStruct())
        }
    }

    private fun commitHotseatList(newList: MutableList<ItemInfo>, useDragAnim: Boolean) {
        // The divider is fixed before renumbering so that the cellX values follow the corrected
        // order.
        rectifyExpandDividerBeforeExpandIconsIfNeeded(newList)
        newList.forEachIndexed { index, itemInfo ->
            itemInfo.cellX = index
        }
        _viewPositions.value = Pair(newList, CommandStruct(useSpringAnim = useDragAnim))
    }

    /**
     * 确保ExpandDivider位于展开区图标之前
     */
    private fun rectifyExpandDividerBeforeExpandIconsIfNeeded(newList: MutableList<ItemInfo>) {
        // Does nothing when there is no expand divider or no expand items.
        val expandDivider = newList.firstOrNull { it.isExpandDividerItem() } ?: return
        val expandItems = newList.filter { it.isExpandItem() }
        if (expandItems.isEmpty()) return

        val currentDividerIndex = newList.indexOf(expandDivider)
        val firstExpandItemIndex = newList.indices.filter { newList[it].isExpandItem() }
            .firstOrNull() ?: return
        // When the divider sits after the first expand item, the divider and all expand items move
        // to the end in their current relative order. Example: N1, E1, D, N2, E2 becomes N1, N2,
        // D, E1, E2.
        if (currentDividerIndex > firstExpandItemIndex) {
            newList.remove(expandDivider)
            newList.removeAll(expandItems)
            newList.add(expandDivider)
            newList.addAll(expandItems)
        }
    }


    /**
     * 拖曳过程中需要得后续操作
     */

    private fun registForDragEnd() {
        onDragEndCallback.add(finishAllAnimationRunnable)
        onDragEndCallback.add(updateDbRunnable)
        onDragEndCallback.add(updateExpandIconRunnable)
        onDragEndCallback.add(updateShadowUnderIconRunnable)
    }

    private fun runDragEndCallback() {
        // Runs the runnables in order, then clears the list so the next drag starts with nothing
        // queued.
        if (onDragEndCallback.isNotEmpty()) {
            onDragEndCallback.forEach { runnable -> runnable.run() }
            onDragEndCallback.clear()
        }
    }


    fun checkHotseatItemDataAndUpdateDB() {
        // Skipped when there are no children or the workspace is still loading. Only normal-area
        // items are written: expand, expand divider, subscribe and subscribe divider children are
        // excluded. Items are passed in child order under the hotseat container with 0 as the
        // third argument.
        if (mShortcutsAndWidgets.childCount == 0 || mLauncher.isWorkspaceLoading) return
        val checkedChildList = ArrayList<ItemInfo>()
        for (index in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(index)
            val item = child.tag as ItemInfo
            if (!item.isExpandItem() && !item.isExpandDividerItem() &&
                !item.isSubscribeItem() && !item.isSubscribeDividerItem()
            ) {
                checkedChildList.add(item)
            }
        }
        if (L.isLoggableDebug()) L.d(
            "Hotseat", TAG,
            "checkHotseatItemDataAndUpdateDB = $checkedChildList"
        )
        mLauncher.modelWriter.moveItemsInDatabase(
            checkedChildList,
            LauncherSettings.Favorites.CONTAINER_HOTSEAT, 0
        )
    }

    fun onDrop(d: DragObject) {
        // A mismatch between the list size and the child count is only logged here; the list is
        // reconciled later by finishAllAnimationRunnable at drag end.
        _viewPositions.value?.run {
            val livedata = this.first
            if (livedata.size != mShortcutsAndWidgets.childCount) {
                val childList = getCopedCurrentBgHotseatIcon()
                val childSize = mShortcutsAndWidgets.childCount
                val livedataSize = livedata.size
                L.toFile(
                    "Hotseat",
                    TAG,
                    "onDrop Error: childCount=$childSize != livedataSize=$livedataSize," +
                            "childList:${childList.toDebugString()}, livedata:${livedata.toDebugString()}"
                )
            }
        } ?: run {
            L.toFile(TAG, "onDragDnd Error: _viewPositions.value?.first? is null")
        }
        // A batch drop uses the batch insertion path with the same folder-merge guard. A
        // single-item drop goes through the normal enter handling.
        if (d is BatchDragObject) {
            val (targetCellX, canMergeFolder) = getTargetCellXAndCanMergeFolder(d)
            if (canMergeFolder && !mHotseat.isMoving) {
                return
            }
            handleHotseatBatchDragIn(d, targetCellX)
        } else {
            handleDragEnter(d)
        }
    }

    fun onDropCompleted(d: DragObject, success: Boolean) {
        // A failed drop removes the item from the list; a successful one leaves the list as it is.
        if (!success) {
            handleDragExit(d)
        }
    }


    fun onDragEnter(d: DragObject) {
        L.d("Hotseat", TAG, "onDragEnter")
        handleDragEnter(d)
    }

    fun onDragOver(d: DragObject): Boolean {
        L.d("Hotseat", TAG, "onDragOver")
        // Items that are not normal items are rejected before any slot is computed, so subscribe,
        // divider and expand items never reorder the list.
        if (!d.dragInfo.isNormalItem()) {
            L.d(
                "Hotseat",
                TAG,
                "onDragOver cellX=${d.dragInfo.cellX} not draggable"
            )
            return false
        }
        return handleDragOver(d)
    }

    fun onDragExit(d: DragObject) {
        // A completed drag keeps its slot. Only an unfinished exit removes the item from the list.
        if (d.dragComplete) {
            L.d("Hotseat", TAG, "onDragExit dragComplete")
        } else {
            L.d("Hotseat", TAG, "onDragExit ${d.dragInfo}")
            handleDragExit(d)
        }
    }

    fun onDragEnd() {
        L.d("Hotseat", TAG, "onDragEnd")
        runDragEndCallback()
    }


    fun initDragState(d: DragObject) {
        // With no application context, the layout is treated as unlocked.
        val launcherLayoutLocked =
            LauncherApplication.getAppContext()?.let { LauncherSettingsUtils.isLauncherLayoutLocked(it) } ?: false
        // Only normal items in an unlocked layout snapshot positions and queue end-of-drag work.
        // Any other drag leaves onDragEnd with nothing to run unless earlier work was still
        // queued.
        if (d.dragInfo.isNormalItem() && !launcherLayoutLocked) {
            if (L.isLoggableDebug()) L.d(
                "Hotseat",
                TAG,
                "initDragState cellX=${d.dragInfo.cellX}"
            )
            handleDragInit(d)
            registForDragEnd()
        } else {
            if (L.isLoggableDebug()) L.d(
                "Hotseat",
                TAG,
                "initDragState cellX=${d.dragInfo.cellX} not draggable DragObject, isLayoutLocked=${launcherLayoutLocked}"
            )
        }
    }

    fun onNoCellFound(d: DragObject) {
        // Same split as dragCancelAndForceGoBack. An outside item is removed, and a hotseat item
        // is reinserted at the slot under the drag view.
        if (d.dragInfo.container != LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            handleDragExit(d)
        } else {
            handleDragEnter(d)
        }
    }

    fun onRemoveFolderCreateIcon(folderIcon: FlexibleFolderIcon?, child: View?) {
        _viewPositions.value?.run {
            val livedata = this.first
            val mHoloSeatFolderIconInfo = folderIcon?.info ?: return
            // Without a child view, the folder entry is removed and the list is then republished
            // again with spring. Otherwise, each entry matching the folder is replaced by a copy
            // of the child's item that keeps the folder's cellX.
            if (child == null) {
                removeItemFromList(mHoloSeatFolderIconInfo)
                _viewPositions.value = Pair(livedata, CommandStruct(useSpringAnim = true))
            } else {
                val dragItem = child.tag as? ItemInfo ?: return
                livedata.forEachIndexed { index, item ->
                    if (mHoloSeatFolderIconInfo.equal(item)) {
                        livedata[index] =
                            ItemInfo().also {
                                it.copyFrom(dragItem)
                                it.cellX = mHoloSeatFolderIconInfo.cellX
                            }
                    }
                }
                _viewPositions.value = Pair(livedata, CommandStruct(useSpringAnim = false))
            }
        }
    }

    fun onRemoveIconCreateFolder(child: View?, folderIcon: FlexibleFolderIcon?) {
        _viewPositions.value?.run {
            val livedata = this.first
            livedata.forEachIndexed { index, item ->
                if (item.getPackageAndType() == (child?.tag as? ItemInfo)?.getPackageAndType()) {
                    if (folderIcon != null && folderIcon.info != null) {
                        livedata[index] =
                            ItemInfo().also { it.copyFrom(folderIcon.info) }
                    }
                }
            }
            _viewPositions.value = Pair(livedata, CommandStruct(useSpringAnim = false))
        }
    }

    fun onReturnToHotseatToPreventShuffling(d: DragObject) {
        // Applies only to items whose container is the hotseat; other drags are ignored.
        if (d.dragInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            handleDragEnter(d)
        }
    }

    fun onRemoveItem(itemInfo: ItemInfo?) {
        itemInfo?.run {
            removeItemFromList(this)
        }
    }

    fun onAddItem(itemInfo: ItemInfo?, targetCellX: Int?) {
        itemInfo?.let { item ->
            handleHotseatItemDragInInner(item, targetCellX ?: item.cellX)
        }
    }

    fun onDroppedToFolder(child: View) {
        // The list is rebuilt from the child views rather than the published list, then sorted,
        // stripped of the dropped item and renumbered. Nothing is published when the child's tag
        // is not an ItemInfo.
        mHotseat.clearAnimation()
        val childCopyList = getListFromHotseatView()
        childCopyList.sortWith(ExpandUtils.CellXPositionComparator())
        (child.tag as? ItemInfo)?.let { item ->
            childCopyList.removeAll { it.equal(item) }
            childCopyList.forEachIndexed { index, itemInfo ->
                itemInfo.cellX = index
            }
            _viewPositions.value = Pair(childCopyList, CommandStruct())
        }
    }

    fun onDroppedToFolder(childItemInfo: ItemInfo, folderIcon: FolderIcon) {
        mHotseat.clearAnimation()
        // Same rebuild as the View overload. It also clears the folder preview's drawing delegate
        // and matches the removed item directly.
        folderIcon.previewBackground.clearDrawingDelegate()
        val childCopyList = getListFromHotseatView()
        childCopyList.sortWith(ExpandUtils.CellXPositionComparator())
        childCopyList.removeAll { it.equal(childItemInfo) }
        childCopyList.forEachIndexed { index, itemInfo ->
            itemInfo.cellX = index
        }
        _viewPositions.value = Pair(childCopyList, CommandStruct())
    }

    fun onDokcerItemChang(itemInfo: ItemInfo?) {
        // All spring animations are finished before the list is reloaded from the data model,
        // sorted and numbered 0..n-1.
        mHotseat.endAndClearAllSpringAnimations()
        initListAndSortCellX()
    }

    fun onSubscribeItemChange(itemInfo: ItemInfo?) {
        mHotseat.endAndClearAllSpringAnimations()
        initListAndSortCellX()
    }

    fun onIdpChangeWhenBinding(from: String) {
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "onIdpChangeWhenBinding from: $from")
        // Takes the current child views in child order, with no sorting or renumbering, and
        // publishes them without spring.
        mHotseat.endAndClearAllSpringAnimations()
        val childCopyList = getListFromHotseatView()
        _viewPositions.value = Pair(childCopyList, CommandStruct(useSpringAnim = false))
    }

    fun onIdpChange(from: String) {
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "onIdpChange from: $from")
        // Ends spring animations, then reloads from the data model without sorting.
        mHotseat.endAndClearAllSpringAnimations()
        initList()
    }

    fun onLauncherItemsFinishBinding() {
    }

    fun onUpdateItemInfoId(itemInfo: ItemInfo, isSeamlessDropToHotseat: Boolean = false) {
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "onUpdateItemInfoId $itemInfo")
        // Two replacement passes use one mutated copy. The first searches with id -1 and passes
        // the seamless flag. The second also sets itemType 101 and uses the default flag. The copy
        // keeps both changes for the second call.
        val oldItem = ItemInfo()
        oldItem.copyFrom(itemInfo)
        oldItem.id = -1
        replaceItem(oldItem, itemInfo, isSeamlessDropToHotseat)
        oldItem.itemType = 101
        replaceItem(oldItem, itemInfo)
    }

    /**
     * 当绑定完成，需要将创建好的ShortcutsAndWidgets的tag item 加入维护的elements
     */
    fun onHotSeatFinishBinding() {
        // Caches animX from the layout x and animXToHotseat as x plus padding, unlike
        // handleDragInit, which uses the view's drawn x. The list is then reloaded from the data
        // model rather than from these children's tags.
        for (index in 0 until mHotseat.mShortcutsAndWidgets.childCount) {
            val view = mHotseat.mShortcutsAndWidgets.getChildAt(index)
            (view?.layoutParams as? CellLayoutLayoutParams)?.run {
                val x = this.x
                animX = x
                setAnimXToHotseat(x + mHotseat.paddingLeft)
            }
        }
        initList()
    }

    fun onHotSeatFinishRebind() {
        // Same position seeding and reload as onHotSeatFinishBinding.
        for (index in 0 until mHotseat.mShortcutsAndWidgets.childCount) {
            val view = mHotseat.mShortcutsAndWidgets.getChildAt(index)
            (view?.layoutParams as? CellLayoutLayoutParams)?.run {
                val x = this.x
                animX = x
                setAnimXToHotseat(x + mHotseat.paddingLeft)
            }
        }
        initList()
    }

    fun initList(withAnim: Boolean = false) {
        // Publishes the model-derived order as returned, with no extra sort or renumbering.
        val copedCurrentBgHotseatIcon = getCopedCurrentBgHotseatIcon()
        _viewPositions.value =
            Pair(copedCurrentBgHotseatIcon, CommandStruct(useSpringAnim = withAnim))
    }

    fun initListFromBind(withAnim: Boolean = false) {
        val copedCurrentBgHotseatIcon = getCopedCurrentBgHotseatIcon()
        val sortCopedBgHotseatIcon =
            copedCurrentBgHotseatIcon.also { it.sortWith(ExpandUtils.CellXPositionComparator()) }
        // After sorting, each item's cellX is taken from the hotseat's order mapping of its
        // screenId rather than from its list index.
        for (index in 0 until sortCopedBgHotseatIcon.size) {
            sortCopedBgHotseatIcon[index].cellX = mHotseat.getCellXFromOrder(
                sortCopedBgHotseatIcon[index].screenId
            )
        }
        _viewPositions.value = Pair(sortCopedBgHotseatIcon, CommandStruct(useSpringAnim = withAnim))
    }

    fun initListAndSortCellX() {
        val copedCurrentBgHotseatIcon = getCopedCurrentBgHotseatIcon()
        val sortCopedBgHotseatIcon =
            copedCurrentBgHotseatIcon.also { it.sortWith(ExpandUtils.CellXPositionComparator()) }
        // Sorts, then numbers the items 0..n-1, so any gaps in the model's cellX values close up.
        for (index in 0 until sortCopedBgHotseatIcon.size) {
            sortCopedBgHotseatIcon[index].cellX = index
        }
        _viewPositions.value = Pair(sortCopedBgHotseatIcon, CommandStruct(useSpringAnim = false))
    }

    fun isRegionVacant(x: Int, y: Int): Boolean {
        val targetCellx = getTargetCellx(x)
        // Returns true when at least one listed item already has the cellX computed from x. y is
        // not used, and the result is false when no list has been published.
        return viewPositions.value?.first?.count { it.cellX == targetCellx }
            ?.let {
                return it > 0
            } ?: false
    }

    fun hasSubscribeDividerView(): Boolean {
        // True only when the published list holds at least one subscribe divider item.
        return viewPositions.value?.first?.count { it.isSubscribeDividerItem() }?.let {
            return it > 0
        } ?: false
    }

    fun getChildAt(cellX: Int, cellY: Int): View? {
        // cellY other than 0 is only logged, and the lookup continues. Only normal child views are
        // searched.
        if (cellY != 0) L.e("Hotseat", "Error: getChildAt cellY != 0")
        return mHotseat.uiNormalChildViews.also {
            it.sortWith(ExpandUtils.ViewCellXPositionComparator())
        }.firstOrNull {
            (it.layoutParams as? CellLayoutLayoutParams)?.cellX == cellX
        }
    }

    fun getDragViewVisualCenterX(d: DragObject?): Float {
        // A null drag maps to 0. Otherwise the center is mapped from the workspace into hotseat
        // coordinates and shifted by the hotseat's own x.
        if (d == null) return 0f
        mDragViewVisualCenter = d.getVisualCenter(mDragViewVisualCenter)
        mHotseat.mapPointFromDropLayout(
            mLauncher.workspace,
            mHotseat,
            mDragViewVisualCenter,
            mLauncher.workspace?.tempXY
        )
        val x = mDragViewVisualCenter[0]
        return mHotseat.x + x
    }

    fun getNormalItemCount(list: List<ItemInfo>): Int {
        return list.count { it.isNormalItem() }
    }

    fun performReorder(
        d: DragObject?,
        pixelX: Int,
        mode: Int
    ): IntArray {
        // The result is a cellX, cellY pair. cellY is always 0, and -1, -1 signals that no slot is
        // available.
        val dragItem = d?.dragInfo
        if (d is BatchDragObject) {
            val batchDragCount = d.dragViewCount
            // For a batch in mode 4, the normal icons already in the hotseat plus the batch count
            // must fit the maximum. Example: a maximum of 5 with 3 present and a batch of 3 gives
            // 6 and rejects the batch.
            if (mode == 4) {
                val currentCount = HotseatItemUtils.getNormalItemCount(mHotseat)
                if (currentCount + batchDragCount > ExpandConfig.hotseatNormalItemMaxCount) {
                    return intArrayOf(-1, -1)
                }
            }
        }
        val livedata = _viewPositions.value?.first ?: return intArrayOf(-1, -1)
        when (mode) {
            2 -> {
                // Mode 2 returns the current cellX of the normal item matching the drag by package
                // and type. With no match, it falls through to the pixel-based slot.
                livedata.getNormalItems().forEach { item ->
                    if (item.getPackageAndType() == dragItem?.getPackageAndType()) {
                        return intArrayOf(item.cellX, 0)
                    }
                }
            }

            4 -> {
                // Mode 4 at full capacity allows only an item already in the list, which gets the
                // pixel-based slot; any other item is rejected.
                if (getNormalItemCount(livedata) >= ExpandConfig.hotseatNormalItemMaxCount) {
                    dragItem?.let {
                        if (livedata.any { item -> it.equal(item) }) {
                            return intArrayOf(getTargetCellx(pixelX), 0)
                        }
                    }
                    return intArrayOf(-1, -1)
                }
            }
        }
        val targetCellx = getTargetCellx(pixelX)
        return intArrayOf(targetCellx, 0)
    }

    fun getNearestCellX(pixelX: Float): Int {
        // Returns the cellX of the first view, left to right, whose center is strictly within
        // maxDistance of pixelX. If none is that close, the same center-ranking rule as
        // getTargetCellx applies.
        val maxDistance = mHotseat.getMaxDistanceForFolderCreation(null, null, null)
        val views = mHotseat.uiNormalChildViews
        val xArray = FloatArray(views.size)
        val list = mutableListOf<Float>()
        val subscribeCount = mHotseat.uiSubscribeCount
        views.sortWith(ExpandUtils.ViewCellXPositionComparator())

        views.forEachIndexed { index, view ->
            val cellX = view.layoutParams as? CellLayoutLayoutParams
            cellX?.let {
                xArray[index] = getCellCenterX(it)
                list.add(xArray[index])
                val distance = Math.abs(xArray[index] - pixelX)
                if (distance < maxDistance) return cellX.cellX
            }
        }
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "getDragViewVisualCenterX: $pixelX")
        list.add(pixelX)
        list.sort()
        val cellX = list.indexOf(pixelX) + subscribeCount
        return cellX
    }

    fun getTargetCellx(pixelX: Number): Int {
        // Ranking only, with no folder test. Example: centers 100 and 200, touch 150 and
        // subscribeCount 0 give sorted 100, 150, 200 and slot 1. A touch left of every center gets
        // slot subscribeCount.
        val touch = pixelX.toFloat()
        val views = mHotseat.uiNormalChildViews
        val list = mutableListOf<Float>()
        val subscribeCount = mHotseat.uiSubscribeCount
        views.sortWith(ExpandUtils.ViewCellXPositionComparator())

        views.forEach { view ->
            val cellX = view.layoutParams as? CellLayoutLayoutParams
            cellX?.let {
                list.add(getCellCenterX(it))
            }
        }
        list.add(touch)
        list.sort()
        val cellX = list.indexOf(touch) + subscribeCount
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "getDragViewVisualCenterX: getTargetCellx ${cellX}")
        return cellX
    }

    fun getDistance(dragViewCenterX: Float, dragViewCenterY: Float): Float {
        // Returns the smallest horizontal distance from the point to any normal icon center. The Y
        // argument is not used, and with no views the result stays Float.MAX_VALUE.
        val views = mHotseat.uiNormalChildViews
        val xArray = FloatArray(views.size)
        views.sortWith(ExpandUtils.ViewCellXPositionComparator())

        views.forEachIndexed { index, view ->
            val cellX = view.layoutParams as? CellLayoutLayoutParams
            cellX?.let {
                xArray[index] = getCellCenterX(it)
            }
        }

        var minDistance = Float.MAX_VALUE
        for (index in xArray.indices) {
            val distance = Math.min(minDistance, Math.abs(xArray[index] - dragViewCenterX))
            minDistance = distance
        }
        if (L.isLoggableDebug()) L.d(
            "Hotseat",
            TAG,
            "getDragViewVisualCenterX: ${dragViewCenterX}, minDistance = $minDistance"
        )
        return minDistance
    }

    fun addViewToCellLayout(
        child: View,
        index: Int,
        childId: Int,
        params: CellLayoutLayoutParams?,
        markCells: Boolean
    ) {
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "ui addViewToCellLayout : $child")
        (child.layoutParams as? CellLayoutLayoutParams)?.run {
            val x = this.x
            if (x != 0) {
                animX = x
                setAnimXToHotseat(
                    mHotseat.paddingLeft + x
                )
            }
        }

    }

    fun removeView(view: View?) {
        if (L.isLoggableDebug()) L.d("Hotseat", TAG, "ui removeView : $view")
        // A text icon leaving the hotseat is reset to the device profile's icon size and its icon
        // is reapplied. Spring animation for its item is then cleared.
        if (view is BubbleTextView) {
            view.mIconSize = mLauncher.deviceProfile.icon().iconSizePx
            view.setIcon(view.icon)
        }
        (view?.tag as? ItemInfo)?.run {
            mHotseat.clearSpringAnimation(this)
        }
    }

    private fun getCopyedItemInfo(item: ItemInfo): ItemInfo {
        // Expand items are copied as WorkspaceItemInfo, so the WorkspaceItemInfo check in equal
        // can still apply to them. Every other item becomes a plain ItemInfo, so that branch never
        // applies to it.
        return if (item.isExpandItem()) {
            WorkspaceItemInfo().also { it.copyFrom(item) }
        } else {
            ItemInfo().also { it.copyFrom(item) }
        }
    }

    fun getCopedCurrentBgHotseatIcon(): MutableList<ItemInfo> {
        // The four item lists are refilled in place from the data model. A null model returns an
        // empty list.
        bgDataModel?.run {
            HotseatItemUtils.getHotseatItems(
                this,
                hotseatAllItems,
                subscribeAreaItems,
                normalItems,
                expandAreaItems
            )
            val bounds = mLauncher.resources.configuration.windowConfiguration.bounds
            // This flag is true only when expand is supported and the display is not folded or the
            // device is a tablet. When false, only normal items are returned; when true,
            // subscribe, normal and expand items are concatenated in that order.
            val isFoldScreenFoldedByDisplay =
                !(OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(bounds) && !AppFeatureUtils.isTablet()
                        || !FeatureOption.sIsSupportDockerExpandDevice)
            if (L.isLoggableInfo()) L.toFile("Hotseat", TAG,
                "getCopedCurrentBgHotseatIcon " +
                        "isFoldScreenFoldedByDisplay = $isFoldScreenFoldedByDisplay, bounds = $bounds")

            // 调整normal的顺序
            HotseatItemUtils.rectifyNormalItems(
                subscribeAreaItems.size,
                normalItems,
                isFoldScreenFoldedByDisplay
            )
            // 调整expand的顺序
            HotseatItemUtils.rectifyExpandItems(
                expandAreaItems,
                subscribeAreaItems + normalItems,
                isFoldScreenFoldedByDisplay
            )

            val allItems: List<ItemInfo>
            if (!isFoldScreenFoldedByDisplay) {
                allItems = normalItems
            } else {
                allItems = subscribeAreaItems + normalItems + expandAreaItems
            }
            // The result is made of copies, so list edits never change model items. It is also
            // handed to updateGridSize.
            val copy = allItems.map { item ->
                getCopyedItemInfo(item)
            }.toMutableList()
            updateGridSize(copy)
            return copy
        } ?: return mutableListOf()
    }

    fun updateGridSize(list: List<ItemInfo>): Boolean {
        val countX = mLauncher.deviceProfile.config().inv.numShownHotseatIcons
        // The grid is rebuilt only when the shown icon count is nonzero and differs from the
        // hotseat's current countX; the method returns true in that case.
        if (mHotseat.countX != countX && countX != 0) {
            L.d(
                "HotseatSpringCenterLayoutViewModel",
                "updateGridSize - mHotseat.getCountX(): ${mHotseat.countX} " +
                        "countX: $countX"
            )
            val occupiedCells = GridOccupancy(countX, 1)
            val occupied = GridOccupancy(countX, 1)
            list.forEach { child ->
                val cellY = min(child.cellY, mHotseat.countY - 1)
                occupiedCells.markCells(
                    child.cellX,
                    cellY,
                    child.spanX, child.spanY, true
                )
                occupied.markCells(child.cellX, cellY, child.spanX, child.spanY, true)
            }
            printGridOccupancy(occupiedCells)
            mHotseat.updateGridSizeWithoutRequestLayout(countX, 1, occupiedCells, occupied)
            return true
        }
        return false
    }

    fun reApplyShadowUnderIconRunnable() {
        // Skipped when there are no children or the workspace is loading. Each text icon reapplies
        // its shadow state from its own tag, and every child must carry an ItemInfo tag.
        if (mShortcutsAndWidgets.childCount == 0 || mLauncher.isWorkspaceLoading) return
        val checkedChildList = mutableListOf<ItemInfo>()
        for (index in 0 until mShortcutsAndWidgets.childCount) {
            val child = mShortcutsAndWidgets.getChildAt(index)
            val item = child.tag as ItemInfo
            if (child is BubbleTextView) {
                child.applyShadowUnderIconState(item)
            }
        }
        if (L.isLoggableDebug()) L.d(
            "Hotseat", TAG,
            "checkHotseatItemDataAndUpdateDB = $checkedChildList"
        )
    }

    /**
     * expand 处理
     */
    @JvmOverloads
    fun replaceExpandItems(
        toBeReplaces: ArrayList<android.util.Pair<ItemInfo, ItemInfo>>,
        toBeAdd: ArrayList<ItemInfo>,
        needAnim: Boolean = true
    ) {
        // Replacements are applied before additions. When no list has been published, the
        // controller receives null and nothing is republished.
        val livedata = this._viewPositions.value?.first
        mHotseatViewPositionController.replaceExpandItems(
            livedata,
            toBeReplaces
        )
        mHotseatViewPositionController.addExpandItems(livedata, toBeAdd)
        if (L.isLoggableDebug()) L.d(
            "Hotseat",
            TAG,
            "replaceItem $toBeReplaces"
        )
        // Spring animation is cleared for each replaced old item. The list is then sorted and
        // renumbered so the new entries take consecutive slots.
        toBeReplaces.forEach {
            mHotseat.clearSpringAnimation(it.first)
        }
        livedata?.sortWith(ExpandUtils.CellXPositionComparator())
        livedata?.forEachIndexed { index, itemInfo ->
            itemInfo.cellX = index
        }
        livedata?.let {
            this._viewPositions.value = Pair(it, CommandStruct(useSpringAnim = needAnim))
        }

    }

    fun deleteExpandItems(toBeDelete: ArrayList<ItemInfo>, needAnim: Boolean) {
        val livedata = this._viewPositions.value?.first
        if (L.isLoggableDebug()) L.d(
            "Hotseat",
            TAG,
            "deleteExpandItems $toBeDelete"
        )
        toBeDelete.forEach {
            // For each request, the last entry with the same package and type is removed.
            // indexOfLast yields -1 when nothing matches and null when there is no list, and both
            // cases skip removal. Spring animation is cleared for every requested item, even one
            // that was not found.
            val deleteIndex = livedata?.indexOfLast { ess ->
                ess.getPackageAndType() == it.getPackageAndType()
            }
            if (deleteIndex != -1) {
                deleteIndex?.let {
                    livedata?.removeAt(it)
                }
            }
            mHotseat.clearSpringAnimation(it)
        }

        // The list is renumbered without sorting, so the remaining entries keep their relative
        // order.
        livedata?.forEachIndexed { index, itemInfo ->
            itemInfo.cellX = index
        }
        livedata?.let {
            this._viewPositions.value = Pair(it, CommandStruct(useSpringAnim = needAnim))
        }

    }

    @JvmOverloads
    fun deleteExpandItem(toBeDeleteItem: ItemInfo, needAnim: Boolean = true) {
        val livedata = this._viewPositions.value?.first
        if (L.isLoggableDebug()) L.d(
            "Hotseat",
            TAG,
            "deleteExpandItems $toBeDeleteItem"
        )
        // Single-item form of deleteExpandItems. It does not clear spring animation for the
        // deleted item.
        val deleteIndex = livedata?.indexOfLast { ess ->
            ess.getPackageAndType() == toBeDeleteItem.getPackageAndType()
        }
        if (deleteIndex != -1) {
            deleteIndex?.let {
                livedata?.removeAt(it)
            }
        }

        livedata?.forEachIndexed { index, itemInfo ->
            itemInfo.cellX = index
        }
        livedata?.let {
            this._viewPositions.value = Pair(it, CommandStruct(useSpringAnim = needAnim))
        }

    }

    fun replaceItem(
        oldItem: ItemInfo,
        newItem: ItemInfo,
        isSeamlessDropToHotseat: Boolean = false
    ) {
        val livedata = this._viewPositions.value?.first
        // Replacement is delegated to the position controller. The list is then republished with
        // the default CommandStruct, and only when a list exists.
        mHotseatViewPositionController.replaceItem(
            livedata,
            oldItem,
            newItem,
            isSeamlessDropToHotseat
        )
        if (L.isLoggableDebug()) L.d(
            "Hotseat",
            TAG,
            "replaceItem oldItem: $oldItem, newItem: $newItem, isSeamlessDropToHotseat: $isSeamlessDropToHotseat"
        )
        livedata?.let {
            this._viewPositions.value = Pair(it, CommandStruct())
        }
    }

    fun updateItemsForFoldScreen() {
        val livedata = this.viewPositions.value?.first
        livedata?.let {
            val bounds = mLauncher.resources.configuration.windowConfiguration.bounds
            // This uses the raw display fold state, unlike the combined flag in
            // getCopedCurrentBgHotseatIcon. A reload happens only when the display is folded and
            // the list holds subscribe items or subscribe dividers.
            val isFoldScreenFoldedByDisplay =
                OplusFoldStateHelper.isFoldScreenFoldedFromDisplay(bounds)
            val needDivider = livedata.getSubscribeAndDividerItemCount() > 0
            if (L.isLoggableInfo()) L.toFile("Hotseat", TAG, "updateItemsForFoldScreen " +
                    "isFoldScreenFoldedByDisplay = $isFoldScreenFoldedByDisplay, bounds = $bounds")
            if (isFoldScreenFoldedByDisplay && needDivider) {
                initList()
            }
        }
    }

    fun printGridOccupancy(occupied: GridOccupancy) {
        // Logs only at debug level and does not change the grid.
        if (L.isLoggableDebug()) L.d("HotseatSpringCenterLayoutViewModel", "occupied: $occupied")
    }


    public override fun onCleared() {
        super.onCleared()
    }
}
