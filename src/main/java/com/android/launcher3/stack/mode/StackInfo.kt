/*
 * Holds a launcher stack: an item that keeps an ordered list of child ItemInfo entries, shows one
 * of them at a time and reports each change to its registered IGroupListener objects. Additions go
 * through add, which routes lists, other stacks and single items to addInner. addInner places,
 * ranks and records each item; listeners then hear of the added items and of the overall change.
 * Removals, swaps and replacements change the same copy-on-write list before notifying. The
 * inherited options int is shared state: its low 16 bits hold the saved shown position, the bits
 * above hold option flags, and both are written to the database.
 */
package com.android.launcher3.stack.mode

import android.os.Debug
import android.os.Process
import android.view.View

import com.android.launcher3.Utilities
import com.android.launcher3.model.ModelWriter
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.stack.view.LauncherStack
import com.android.launcher3.stack.view.StackExternalAnimationHelper
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditView
import com.android.launcher3.util.ContentWriter
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

/**
 * 堆叠信息
 */
class StackInfo : ItemInfo(), IGroupInfo {

    /**
     * Children in display order; a shallow copy shares this very list, while obtain fills a fresh
     * one.
     */
    var mContents: CopyOnWriteArrayList<ItemInfo> = CopyOnWriteArrayList()

    override fun getContents(): List<ItemInfo> = mContents

    private val mListeners = ArrayList<IGroupListener>()

    override fun getListeners(): MutableList<IGroupListener> = mListeners

    // 在Stack中的flag，低16位用于保存当前显示item的位置，更高的位用作选项标记
    @get:JvmName("getStackOptions") var options: Int
        get() = (this as ItemInfo).options
        set(value) { (this as ItemInfo).options = value }

    /** The intent of the stack's row (restored with a layout); null when it has none. */
    private var mIntent: android.content.Intent? = null

    override fun setIntent(intent: android.content.Intent?) {
        mIntent = intent
    }

    override fun getIntent(): android.content.Intent? = mIntent

    private var minWidth = -1
    private var minHeight = -1

    /**
     * -1 means no position has been chosen yet; currentPosition then falls back to the last item.
     */
    internal var mCurrentPosition: Int = -1

    // 当前的堆叠类型，取第一个元素的类型
    var stackType = StackEditView.StackType.TYPE_NONE
        private set

    var mIsOnTmpCreate = false

    /**
     * True only while replaceItem runs its add and remove, so listeners called in between can tell
     * a replacement from a plain add or remove.
     */
    var mIsReplacingItem = false

    /**
     * The copy gets its own listener list but the same contents list, so adding to or removing
     * from either stack changes both.
     */
    override fun makeShallowCopy() = StackInfo().apply {
        copyFrom(this@StackInfo)
        mContents = this@StackInfo.mContents
    }

    init {
        itemType = 105
        container = -100
        setSpanXY(1, 1)
        rank = 0
        user = Process.myUserHandle()
    }

    /**
     * Deep copy: fields are copied one by one, and each child is copied and added without change
     * notifications. Because the copy takes this stack's id, a copied child whose container still
     * equals that id counts as internal in addInner and is appended, which keeps the order; any
     * other child is inserted at index 0.
     */
    override fun obtain(): StackInfo {
        val obtain = StackInfo()
        obtain.id = id
        obtain.title = title
        obtain.itemType = itemType
        obtain.container = container
        obtain.screenId = screenId
        obtain.setCellAndSpanAndAnother(this)
        obtain.minWidth = minWidth
        obtain.minHeight = minHeight
        obtain.minSpanX = minSpanX
        obtain.minSpanY = minSpanY
        obtain.rank = rank
        obtain.user = user
        obtain.mCurrentPosition = mCurrentPosition
        if (mContents.isNotEmpty()) {
            LogUtils.d(TAG, "obtain: contents = $mContents, rank = $rank")
            mContents.forEach {
                if (it is WorkspaceItemInfo) {
                    obtain.add(it.obtains(), false)
                } else {
                    obtain.add(it.obtain(), false)
                }
            }
        }
        return obtain
    }

    /**
     * 保存位置
     */
    fun savePosition(position: Int, modelWriter: ModelWriter?) {
        // oldOptions is taken before the position bits are cleared, so the database write depends
        // only on the net change. Example: options 0x10003 and position 5 give 0x10000, then
        // 0x10005, which differs and is saved; saving 3 again leaves 0x10003 and writes nothing.
        // The position must fit in the low 16 bits, since wider values would set flag bits.
        val oldOptions = options
        // clear the stored position bits first
        filterOption()
        setOption(position, true, modelWriter, oldOptions)
    }

    /**
     * Writes to the database only when a writer is given and the option bits actually changed.
     */
    override fun setOption(option: Int, enabled: Boolean, modelWriter: ModelWriter?) {
        setOption(option, enabled, modelWriter, options)
    }

    private fun setOption(option: Int, enabled: Boolean, modelWriter: ModelWriter?, oldOptions: Int) {
        options = if (enabled) {
            options or option
        } else {
            options and option.inv()
        }
        if (modelWriter != null && oldOptions != options) {
            modelWriter.updateItemInDatabase(this@StackInfo, false)
        }
    }

    /**
     * True when any bit of option is set, so a multi-bit mask such as FLAG_ALL matches if one of
     * its flags is on.
     */
    override fun hasOption(option: Int): Boolean {
        return (options and option) != 0
    }

    /**
     * Always clamped to a valid index of the contents. With 4 items, an unset -1 gives 3 and a
     * stored 7 also gives 3; with no items the result is 0. The setter ignores negative or
     * unchanged values and notifies listeners otherwise.
     */
    var currentPosition: Int
        get() = if (mCurrentPosition == -1) {
            Utilities.boundToRange(contentsSize - 1, 0, contentsSize - 1)
        } else {
            Utilities.boundToRange(mCurrentPosition, 0, contentsSize - 1)
        }
        set(position) {
            if (position >= 0 && mCurrentPosition != position) {
                mCurrentPosition = position
                notifyPositionChanged(position)
            }
        }

    /**
     * Raw stored value: -1 when unset and possibly past the end, unlike currentPosition.
     */
    val originalCurrentPosition: Int
        get() = mCurrentPosition

    val maxCount: Int
        get() = if (StackExternalAnimationHelper.isBAnim) {
            MAX_COUNT_SIZE_B_LEVEL_ANIM
        } else {
            MAX_COUNT_SIZE
        }

    /**
     * Removes and returns the child only when exactly one remains, resetting its rank; with any
     * other count it returns null. No listener is notified.
     */
    fun removeLast(): ItemInfo? {
        if (contentsSize == 1) {
            val itemInfo = mContents.removeAt(0)
            StackUtils.Views.resetRank(itemInfo)
            return itemInfo
        }
        return null
    }

    /**
     * Returns the items found at both indexes. If either index is outside the contents, nothing is
     * swapped or notified and the missing side is null. Listeners hear of the swap only when
     * notifyItemsChanged is true.
     */
    fun swap(
        srcPosition: Int,
        dstPosition: Int,
        animate: Boolean,
        notifyItemsChanged: Boolean
    ): Pair<ItemInfo?, ItemInfo?> {
        val srcView = mContents.getOrNull(srcPosition)
        val dstView = mContents.getOrNull(dstPosition)
        if (srcView == null || dstView == null) return Pair(srcView, dstView)
        mContents[srcPosition] = dstView
        mContents[dstPosition] = srcView
        if (notifyItemsChanged) {
            notifyItemSwapped(srcPosition, dstPosition, srcView, dstView, animate)
            notifyItemsChanged(animate)
        }
        return Pair(srcView, dstView)
    }

    /**
     * -1 when the item is null or is not in this stack.
     */
    fun getTargetIndex(itemInfo: ItemInfo?): Int {
        return mContents.indexOf(itemInfo)
    }

    fun getTargetItemInfo(position: Int): ItemInfo? {
        if (position >= 0 && position < contentsSize) {
            return mContents[position]
        }
        return null
    }

    override fun getVisibleItemInfoInGroup(): ItemInfo? = getTargetItemInfo(currentPosition)

    fun findStackGroupView(): StackGroupView? {
        // First listener that is a StackGroupView, or null.
        return listeners.find { it is StackGroupView } as StackGroupView?
    }

    /**
     * The new view is inserted at the old item's index as if dropped in, so it takes the old
     * item's rank and pushes the old item one place right; the old item is then removed. Nothing
     * happens when oldItemInfo is not a child.
     */
    fun replaceItem(oldItemInfo: ItemInfo, newView: View, animate: Boolean, notifyItemsChange: Boolean) {
        val replacePosition = contents.indexOf(oldItemInfo)
        if (replacePosition < 0) return
        mIsReplacingItem = true
        add(newView, replacePosition, replacePosition, animate, notifyItemsChange, true)
        remove(oldItemInfo, false, true)
        mIsReplacingItem = false
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "replace item: replacePosition = $replacePosition oldItemInfo = $oldItemInfo caller = " +
                        Debug.getCallers(5)
            )
        }
    }

    override fun remove(item: ItemInfo, animate: Boolean) {
        remove(item, animate, true)
    }

    /**
     * Resets the item's rank before it leaves the list.
     */
    fun remove(item: ItemInfo, animate: Boolean, notifyItemsChange: Boolean) {
        StackUtils.Views.resetRank(item)
        remove(listOf(item), animate, notifyItemsChange)
    }

    fun remove(items: List<ItemInfo>, animate: Boolean, notifyItemsChange: Boolean) {
        if (items.isEmpty()) {
            LogUtils.i(TAG, "remove, items is empty, return!")
            return
        }
        // Removes using a copy of items, so a list backed by the contents can be passed; if
        // nothing matched, listeners are not told.
        if (!mContents.removeAll(items.toList())) return

        if (notifyItemsChange) {
            notifyItemRemoved(items, animate)
            notifyItemsChanged(animate)
        }
    }

    /**
     * @param isFromDrop true：从其他地方拖拽item过来
     * 　　　　　　　　　false：内部items顺序改变
     */
    fun add(
        itemOrList: Any,
        addPosition: Int,
        focusPosition: Int? = null,
        animate: Boolean,
        notifyItemsChange: Boolean = true,
        isFromDrop: Boolean = false
    ) {
        // Both positions are clamped to 0..contentsSize, taken before any insertion, so every item
        // in one call uses the same index.
        val position = Utilities.boundToRange(addPosition, 0, contentsSize)

        val targetFocusPosition = if (focusPosition != null) {
            Utilities.boundToRange(focusPosition, 0, contentsSize)
        } else {
            position
        }
        val validItemList = mutableListOf<Any>()

        // Each item that is not treated as reordering goes in at the same index, so later items
        // land in front of earlier ones. Example: adding [A, B] at 0 to an empty stack inserts A,
        // then B before it, giving contents [B, A]; validItemList is built the same way, so it
        // matches that order.
        if (itemOrList is List<*>) {
            itemOrList.forEach {
                addInner(it, position, validItemList, isFromDrop)
            }
        } else if (itemOrList is StackInfo || itemOrList is StackGroupView) {
            StackUtils.Views.getStackReverseContents(itemOrList).forEach {
                addInner(it, position, validItemList, isFromDrop)
            }
        } else {
            addInner(itemOrList, position, validItemList, isFromDrop)
        }
        // When every source is rejected, no listener is notified and stackType stays unchanged.
        if (validItemList.isEmpty()) {
            LogUtils.i(TAG, "add, validItemList is empty, return!")
            return
        }

        notifyItemAdded(position, targetFocusPosition, validItemList, animate)

        if (notifyItemsChange) {
            notifyItemsChanged(animate)
        }

        // The type is set from the first child only once and is not changed by later adds or
        // removes.
        if (stackType == StackEditView.StackType.TYPE_NONE && mContents.isNotEmpty()) {
            stackType = StackUtils.Views.getItemType(mContents.first())
        }

    }

    /**
     * src 可能是ItemInfo也可能是View
     * @param isFromDrop true：从其他地方拖拽item过来
     * 　　　　　　　　　false：内部items顺序改变
     */
    private fun addInner(src: Any?, addPosition: Int, validItemList: MutableList<Any>, isFromDrop: Boolean = false) {
        // Sources from which no ItemInfo can be got are skipped silently.
        val newItemInfo = CommonUtils.getItemInfo(src) ?: return

        // An item whose container is this stack and that was not dropped in from elsewhere is
        // treated as reordering. It is appended at the end and listed last; any other item joins
        // the stack (its container, place and rank in it) at addPosition and is listed first.
        val isFromDb = newItemInfo.container == this.id
        val isInternalOperation = isFromDb && !isFromDrop

        val position = if (isInternalOperation) {
            src?.let { validItemList.add(validItemList.size, it) }
            mContents.size
        } else {
            src?.let { validItemList.add(0, it) }
            // Must run before the insert below, since it reads and shifts the ranks of the
            // children still at and after addPosition.
            updateContentInfo(addPosition, newItemInfo)
            addPosition
        }
        newItemInfo.mIsStackItem = true

        mContents.add(position, newItemInfo)

        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(
                TAG,
                "---addInner isFromDb:$isFromDb, isFromDrop:$isFromDrop, position:" +
                        "$position, itemInfo:$newItemInfo, allInfo:$mContents"
            )
        }
    }

    fun addValidItemViews(itemInfoList: List<ItemInfo>) {
        if (itemInfoList.isEmpty()) return

        // The work is queued on the idle events of the last LauncherStack listener; with no such
        // listener the items are never added.
        val listener = mListeners.filterIsInstance<LauncherStack>().lastOrNull()
        listener?.addOnIdleEvents {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "addValidItemViews, itemInfoList: $itemInfoList")
            }
            itemInfoList.forEach { itemInfo ->
                itemInfo.id = ItemInfo.NO_ID
            }
            // Appended at the end with the focus on mCurrentPosition; an unset -1 is clamped to 0
            // by add.
            add(itemInfoList, contentsSize, mCurrentPosition, false, true)
        }
    }

    fun removeInvalidItemViews(itemInfoList: List<ItemInfo>) {
        if (itemInfoList.isEmpty()) return

        // Removal waits for the idle events of the last LauncherStack listener and is animated;
        // with no such listener nothing is removed.
        val listener = mListeners.filterIsInstance<LauncherStack>().lastOrNull()
        listener?.addOnIdleEvents {
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "removeInvalidItemViews, itemInfoList: $itemInfoList")
            }
            remove(itemInfoList, true, true)
        }
    }

    /**
     * Moves the item into this stack (container set to its id, screen 0, cells -1) and gives it a
     * rank. Inside the list it takes the rank of the child at addPosition, and that child and all
     * after it move up by one: ranks [0, 1, 2] with addPosition 1 give the new item 1 and the
     * others [0, 2, 3]. At the end of a non-empty list it gets the last rank plus one; an empty
     * list asks StackUtils.Views.updateItemRank.
     */
    private fun updateContentInfo(addPosition: Int, newItemInfo: ItemInfo) {
        newItemInfo.container = id
        newItemInfo.screenId = 0
        newItemInfo.setCellXYAndAnother(-1, -1, -1, -1)

        val contentsSize = contentsSize

        if (addPosition >= 0 && addPosition < contentsSize) {
            for (i in addPosition until contentsSize) {
                if (i == addPosition) {
                    newItemInfo.rank = mContents[i].rank
                }
                mContents[i].rank++
            }
        } else if (addPosition == contentsSize && contentsSize > 0) {
            newItemInfo.rank = mContents[contentsSize - 1].rank + 1
        } else {
            newItemInfo.rank = StackUtils.Views.updateItemRank(addPosition + 1)
        }
    }

    override fun add(
        item: ItemInfo,
        animate: Boolean,
        notifyItemsChange: Boolean
    ) {
        // Inserts at the front with the focus on it; a child of this stack that was not dropped in
        // is still appended by addInner.
        add(item, 0, null, animate, notifyItemsChange, false)
    }

    override fun dumpProperties(): String {
        return super.dumpProperties().run {
            "$this contents.size=${mContents.size}"
        }
    }

    /**
     * With a null writer even the inherited fields are not written. The options value carries both
     * the saved position and the flag bits.
     */
    override fun onAddToDatabase(contentWriter: ContentWriter?) {
        if (contentWriter == null) {
            LogUtils.d(TAG, "onAddToDatabase, writer == null, return")
            return
        }
        super.onAddToDatabase(contentWriter)
        contentWriter.put("title", title)
            .put("options", options)
    }

    private fun filterOption() {
        // Clears the low 16 position bits and keeps every flag bit.
        options = options and 0x0000ffff.inv()
    }

    /**
     * Clears the FLAG_ALL bits and returns what is left as the position, or -1 when any other bit
     * above the low 16 remains. Example: 0x30005 gives 5; 0x80005 gives -1.
     */
    fun filterPosition(): Int {
        val filterPos = options and 0x70000.inv()
        return if (filterPos >= 65536) {
            -1
        } else filterPos
    }

    companion object {

        private const val TAG = "STACK-StackInfo"
        /**
         * 选项标记的起始位，低16位用于保存位置
         */
        const val FLAG_OPTION_BASE = 0x10000

        /**
         * Largest value the position bits can hold.
         */
        const val FLAG_POSITION_MAX = 0x0000ffff

        private const val FLAG_OPTION_A = FLAG_OPTION_BASE * 2

        private const val FLAG_OPTION_B = FLAG_OPTION_BASE * 4

        /** FLAG_ALL is 0x10000 | 0x20000 | 0x40000 = 0x70000. */
        const val FLAG_ALL = (FLAG_OPTION_BASE or FLAG_OPTION_A or FLAG_OPTION_B)

        private const val MAX_COUNT_SIZE = 10

        private const val MAX_COUNT_SIZE_B_LEVEL_ANIM = 3

        /**
         * Same limit as the instance maxCount, for callers without a StackInfo.
         */
        @JvmStatic
        val maxStackCount: Int
            get() = if (StackExternalAnimationHelper.isBAnim) {
                MAX_COUNT_SIZE_B_LEVEL_ANIM
            } else {
                MAX_COUNT_SIZE
            }

        /**
         * Removes the given listeners from info on creation and adds them back on close, so
         * wrapping work in a use block keeps changes made inside it from reaching those listeners.
         * A null info makes both steps no-ops.
         */
        class SuppressStackInfoChanges(
            private val info: StackInfo?,
            private vararg val listenersToSuppress: IGroupListener
        ) : AutoCloseable {
            init {
                info?.let { stackInfo ->
                    listenersToSuppress.forEach { listener -> stackInfo.removeListener(listener) }
                }
            }

            override fun close() {
                info?.run {
                    for (listener in listenersToSuppress) {
                        addListener(listener)
                    }
                }
            }
        }
    }
}
