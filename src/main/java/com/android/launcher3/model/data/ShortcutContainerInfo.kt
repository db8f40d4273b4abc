/*
 * Groups workspace items shown together in one container of up to 2x2 cells, keeping them in a
 * copy-on-write list. Items added through add or addAtIndex are tagged with this container's id
 * and the in-container option. An application item (type 0) also sets the container's intent.
 * getContainerShowList builds one adapter entry per visible slot, with the slot count taken from
 * the span area, matching items by rank or by list position. Placeholder colours come from a
 * cached cluster icon's background, or else from default colours. obtain builds a copy whose items
 * are obtained one by one.
 */
package com.android.launcher3.model.data

import android.graphics.drawable.AdaptiveIconDrawable
import android.os.Debug
import android.util.Pair
import com.android.common.util.CacheUtils
import com.android.common.util.CallerLogUtils
import com.android.launcher3.viewcontainer.ContainerAdapterInfo
import com.android.launcher3.viewcontainer.GridAdapter
import com.android.launcher3.viewcontainer.GridViewHolder
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.launcher3.viewcontainer.ShortcutContainer.ContainerState
import com.oplus.basecommon.log.LogUtils
import com.oplus.uxicon.ui.util.UxIconLoaderUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ShortcutContainerInfo() : CollectionInfo() {
    private val mItems: CopyOnWriteArrayList<WorkspaceItemInfo> = CopyOnWriteArrayList()
    private val mAdaptiveIconIconCache = ConcurrentHashMap<Int, AdaptiveIconDrawable>(CLUSTER_CACHE_SIZE)

    /**
     * Id of the item this container was built from: -1 after the no-arg constructor, and null when
     * the constructor is given a null base.
     */
    private var mOriginId: Int? = -1

    init {
        itemType = 225
    }

    /**
     * id and itemType are set after copyFrom so they override whatever it copied; the base's own
     * id is kept as the origin id.
     */
    constructor(baseInfo: ItemInfoWithIcon?) : this() {
        copyFrom(baseInfo)
        mOriginId = baseInfo?.id
        id = -1
        itemType = 225
        mIsNewUpdated = baseInfo != null && baseInfo.mIsNewUpdated
    }

    /**
     * The container id is written only once this container has an id other than -1. An application
     * item (type 0) becomes the source of the container's intent, so the last one added wins.
     */
    override fun add(item: WorkspaceItemInfo) {
        if (item.itemType == 0) {
            intent = item.intent
        }
        if (id != -1) {
            item.container = id
        }
        item.options = OPTION_LOCATED_IN_VIEW_CONTAINER
        mItems.add(item)
    }

    /**
     * Unlike add, this writes the container id even when it is -1 and leaves the intent alone;
     * index must be in 0..size, or the list throws.
     */
    fun addAtIndex(item: WorkspaceItemInfo, index: Int) {
        item.container = id
        item.options = OPTION_LOCATED_IN_VIEW_CONTAINER
        mItems.add(index, item)
    }

    fun containsItem(item: WorkspaceItemInfo): Boolean {
        return mItems.contains(item)
    }

    override fun dumpProperties(): String {
        return super.dumpProperties() + ", items = " + getItemsString()
    }

    override fun getAppContents(): CopyOnWriteArrayList<WorkspaceItemInfo> {
        return mItems
    }

    fun getApplicationItem(): WorkspaceItemInfo? {
        return mItems.firstOrNull { it.itemType == 0 }
    }

    /**
     * Property forms get distinct JVM names so their getters don't clash with the
     * getApplicationItem and getShortCutItems methods.
     */
    @get:JvmName("applicationItemOrNull")
    val applicationItem: WorkspaceItemInfo?
        get() = getApplicationItem()

    @get:JvmName("shortCutItemsOrNull")
    val shortCutItems: List<WorkspaceItemInfo>?
        get() = getShortCutItems()

    /**
     * Returns exactly getCurrShapeShowCount entries, and slots with no matching item become
     * placeholders; for example, a 2x1 container yields 3 entries.
     */
    fun getContainerShowList(state: ContainerState, canExistVacant: Boolean): ArrayList<ContainerAdapterInfo> {
        val count = getCurrShapeShowCount()
        val infoList = ArrayList<ContainerAdapterInfo>(count)
        for (i in 0 until count) {
            val adapterInfo = createAdapterInfo(state, i, canExistVacant)
            infoList.add(adapterInfo)
        }
        return infoList
    }

    override fun getContents(): CopyOnWriteArrayList<WorkspaceItemInfo> {
        return mItems
    }

    /**
     * Maps the span area to a slot count: area 4 (2x2) shows 4, area 2 (1x2 or 2x1) shows 3, and
     * any other area, such as 1x1, shows 1.
     */
    fun getCurrShapeShowCount(): Int {
        return when (getSpanY() * getSpanX()) {
            NUM_4 -> NUM_4
            NUM_2 -> NUM_3
            else -> NUM_1
        }
    }

    fun getItemsString(): String {
        val ss = StringBuilder()
        ss.append("[")
        mItems.forEachIndexed { index, itemInfo ->
            if (index > 0) ss.append(", ")
            ss.append("rank${itemInfo.rank} = $itemInfo")
        }
        ss.append("]")
        return ss.toString()
    }

    override fun getMaxSpanX() = NUM_2

    override fun getMaxSpanY() = NUM_2

    fun getOriginId() = mOriginId

    /**
     * Uses the shortcut colours derived from the background of the cluster icon cached for the
     * current spans, falling back to the default foreground and background pair; both pairs are
     * logged with the calling stack.
     */
    override fun getPlaceHolderColor(): Pair<Int, Int> {
        val loadClusterIconFromCache = loadClusterIconFromCache(getSpanX(), getSpanY())
        val defaultPair = Pair(CacheUtils.defaultFgColor, CacheUtils.defaultBgColor)
        val pair = if (loadClusterIconFromCache?.background != null) {
            UxIconLoaderUtil.getInstance().getShortcutColor(loadClusterIconFromCache.background)
        } else {
            null
        }
        val color = if (pair != null) {
            Pair(pair.first, pair.second)
        } else {
            defaultPair
        }
        // Appends the current callers to the message and logs it
        CallerLogUtils.logWithCallers(
            Debug.getCallers(5),
            TAG,
            StringBuilder("getPlaceHolderColor color = [").append(color.first).append(", ").append(color.second)
                .append("], defaultColor = [").append(defaultPair.first).append(", ").append(defaultPair.second)
                .append("], caller = ")
        )
        return color
    }

    /**
     * Returns null, not an empty list, when there are no items; otherwise returns the type 6 and
     * type 1 items, which may be an empty list.
     */
    fun getShortCutItems(): List<WorkspaceItemInfo>? {
        return if (!mItems.isNullOrEmpty()) {
            mItems.filter {
                it.itemType == 6 ||
                        it.itemType == 1
            }
        } else {
            null
        }
    }

    /**
     * Reads the items the container's grid adapter is showing and drops entries with no item;
     * returns empty when the adapter is not a GridAdapter.
     */
    fun getShowingList(shortcutContainer: ShortcutContainer): List<WorkspaceItemInfo> {
        val showItems = (shortcutContainer.contentView.adapter as? GridAdapter)?.showItems ?: return emptyList()
        return showItems.filter { it.workspaceItemInfo != null }.mapNotNull { it.workspaceItemInfo }
    }

    fun hasShortCut(): Boolean {
        return mItems.any {
            it.itemType == 6 ||
                    it.itemType == 1
        }
    }

    /**
     * Recomputes the pair only when it is unset or still equal to the defaults, so an icon-derived
     * colour sticks while the defaults are retried on later calls.
     */
    fun initContainerColorPair() {
        if (mContainerColorPair == null ||
            (mContainerColorPair?.first == CacheUtils.defaultFgColor && mContainerColorPair?.second == CacheUtils.defaultBgColor)
        ) {
            mContainerColorPair = getPlaceHolderColor()
        }
    }

    /**
     * The copy keeps the origin id, icon cache and new-updated flag, and its list holds each
     * item's own obtain() result instead of sharing this list.
     */
    override fun obtain(): ShortcutContainerInfo {
        val newInfo = ShortcutContainerInfo()
        newInfo.copyFrom(this)
        newInfo.mOriginId = mOriginId
        newInfo.copyIconCache(this, true)
        mItems.forEach {
            val obtain = it.obtain()
            newInfo.mItems.add(obtain)
        }
        newInfo.mIsNewUpdated = mIsNewUpdated
        return newInfo
    }

    fun remove(item: WorkspaceItemInfo) {
        mItems.remove(item)
    }

    /**
     * Zero or one item returns early; the sort is stable, so items with equal ranks keep their
     * relative order.
     */
    fun updateSortByRank() {
        if (mItems.size <= 1) return
        mItems.sortBy { it.rank }
    }

    companion object {
        const val TAG: String = "ShortcutContainerInfo"
        const val NUM_1 = 1
        const val NUM_2 = 2
        const val NUM_3 = 3
        const val NUM_4 = 4

        const val CLUSTER_CACHE_SIZE = 4
        /**
         * Options value written onto each item placed through add or addAtIndex.
         */
        const val OPTION_LOCATED_IN_VIEW_CONTAINER = 0xe1
        const val MIN_SPAN = NUM_1
    }

    /**
     * With vacancies allowed, slot index takes the item whose rank equals index, so gaps in the
     * ranks become placeholders; otherwise items fill slots in list order. For example, ranks 0
     * and 2 give item, placeholder, item with vacancies, and item, item, placeholder without them.
     */
    private fun createAdapterInfo(state: ContainerState, index: Int, canExistVacant: Boolean): ContainerAdapterInfo {
        val adapterInfo = ContainerAdapterInfo()
        adapterInfo.state = state
        adapterInfo.workspaceItemInfo = if (canExistVacant) {
            mItems.firstOrNull { it.rank == index }
        } else {
            mItems.getOrNull(index)
        }
        adapterInfo.viewType = if (adapterInfo.workspaceItemInfo != null) {
            GridViewHolder.ViewType.TYPE_ITEM
        } else {
            GridViewHolder.ViewType.TYPE_PLACE_HOLDER
        }
        // Runs for every slot, placeholders included, and logs a null rank for those.
        adapterInfo.workspaceItemInfo?.rank.let { rank ->
            LogUtils.d(TAG, "createAdapterInfo  index $index  rank $rank viewType ${adapterInfo.viewType} workspaceItemInfo ${adapterInfo.workspaceItemInfo}  ")
        }
        return adapterInfo
    }

}
