/*
 * RecyclerView adapter for a carousel of stack items. It creates padded, full-size container views
 * and binds each StackItem by having StackCacheManager place that item's view into the container.
 * Registered listeners are told when a container is created and when it is bound. Inserts and
 * swaps edit mItemList directly and send either a targeted notification or a full data-set change.
 * initItems also refreshes the group view's snapshot cache and scrolls to the focus index, and a
 * stored block runs after each child layout pass.
 */
package com.android.launcher3.stack.view

import android.os.Debug
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.stack.utils.StackCacheManager
import com.android.launcher3.stack.utils.StackViewHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import java.util.Collections
import garsatia.appplugin.groupcard.widget.carousel.CarouselAdapter
import garsatia.appplugin.groupcard.widget.carousel.CarouselItem
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView

class StackViewAdapter(private val mStackGroupView: StackGroupView?) : CarouselAdapter() {
    companion object {
        private const val TAG = "STACK-StackViewAdapter"
    }

    /**
     * Only one block is kept, so a later setOnLayoutChildrenFinishEvent call replaces the earlier
     * one.
     */
    private var mOnLayoutChildrenFinishEvent: (() -> Unit)? = null
    private val mListeners = mutableListOf<ItemViewListener>()
    /**
     * A listener that is already registered is not added again, so each registration receives each
     * event once.
     */
    fun addListener(listener : ItemViewListener){
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
        }
    }

    fun removeListener(listener : ItemViewListener){
        mListeners.remove(listener)
    }

    fun setOnLayoutChildrenFinishEvent(block : () -> Unit){
        mOnLayoutChildrenFinishEvent = block
    }

    /**
     * A StackItem with non-null itemInfo gets its type from StackViewHelper, and the inner return
     * exits the method with it; any other item, or a null itemInfo, gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = mItemList[position] as CarouselItem
        return if (item is StackItem) {
            item.itemInfo?.let {
                return StackViewHelper.getViewType(it)
            }?: -1
        } else {
            -1
        }
    }

    override fun initItems(list: List<CarouselItem>, focusIndex: Int) {
        super.initItems(list, focusIndex)
        // The snapshot cache is updated from the list that super just stored, before any scroll
        // happens.
        mStackGroupView?.stackCacheManager?.updateSnapshots(items)
        // A focusIndex of -1 means no focus, so no scroll is made; any other value is passed
        // through as the target position.
        if (focusIndex != -1) {
            mStackGroupView?.scrollToTargetPosition(focusIndex)
        }
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(TAG, "initItems focusIndex:$focusIndex, itemCount:$itemCount")
        }
    }

    /**
     * The position goes straight to the list with no range check, so it must lie between 0 and the
     * current size inclusive.
     */
    fun insertItem(position: Int, data: CarouselItem, animate: Boolean = true) {
        mItemList.add(position, data)
        // With animate false, notifyDataSetChanged rebinds every item and skips item animations.
        if (animate) {
            notifyItemInserted(position)
        } else {
            notifyDataSetChanged()
        }
    }

    fun swapItems(fromPosition: Int, toPosition: Int, animate: Boolean = true) {
        // If either index is out of range, nothing happens; for example, with 3 items,
        // swapItems(0, 3) is a no-op.
        if (fromPosition in 0 until itemCount && toPosition in 0 until itemCount) {
            Collections.swap(mItemList, fromPosition, toPosition)
            if (animate) {
                notifyItemMoved(fromPosition, toPosition)
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Only a StackViewHolder showing a StackItem is bound; any other holder or item is left as it
     * is and triggers no listener call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StackViewHolder) {
            (getItem(position) as? StackItem)?.run {
                holder.onBind(this, mStackGroupView, position, currentPosition, itemCount)
                // Listeners are notified after the holder's onBind, so they see the container with
                // its content already placed.
                if (holder.containerView is CarouselItemContainerView) {
                    notifyItemViewBound(holder.containerView)
                }
            }
        }
    }

    private fun notifyItemViewBound(itemContainerView: CarouselItemContainerView) {
        for (listener in mListeners) {
            listener.onBind(itemContainerView)
        }
    }

    private fun notifyItemViewCreated(itemContainerView: CarouselItemContainerView) {
        for (listener in mListeners) {
            listener.onCreate(itemContainerView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val containerView = CarouselItemContainerView(context)
        // The same padding is used on all four sides, and it falls back to 0 when the group view
        // or its config is null.
        val bgPadding = mStackGroupView?.getStackViewConfig()?.bgPadding?: 0
        containerView.setPadding(bgPadding, bgPadding, bgPadding, bgPadding)
        containerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (LogUtilsConfig.DEBUG_STACK) {
            LogUtils.d(TAG, "onCreateViewHolder, viewType: $viewType, containerView: $containerView, callers: "
                    + "${Debug.getCallers(20)}")
        }
        // Listeners get the container before the holder wraps it and before any bind.
        notifyItemViewCreated(containerView)
        val holder = StackViewHolder(containerView, parent, viewType)
        return holder
    }

    /**
     * The base class runs first, and the stored block runs after it.
     */
    override fun onLayoutChildrenFinish() {
        super.onLayoutChildrenFinish()
        mOnLayoutChildrenFinishEvent?.invoke()
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (LogUtilsConfig.DEBUG_STACK) {
            val itemView = holder.itemView
            val tag = (itemView as? CarouselItemContainerView)?.itemView?.tag
            val itemCount = itemCount
            val childCount = (mStackGroupView?.recyclerView as? android.view.ViewGroup)?.childCount
            LogUtils.d(TAG, "onViewAttachedToWindow, itemView:$itemView-$tag, itemCount:$itemCount, childCount:$childCount, callers:${Debug.getCallers(10)}")
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (LogUtilsConfig.DEBUG_STACK) {
            val itemView = holder.itemView
            val tag = (itemView as? CarouselItemContainerView)?.itemView?.tag
            val itemCount = itemCount
            val childCount = (mStackGroupView?.recyclerView as? android.view.ViewGroup)?.childCount
            LogUtils.d(TAG, "onViewDetachedFromWindow, itemView: $itemView-$tag, itemCount:$itemCount, childCount:$childCount, callers: ${Debug.getCallers(10)}")
        }
    }

    override fun updateItemViewContent(itemView: View, position: Int) {
        // While the edit view is open, content is never refreshed.
        if (mStackGroupView?.getIsStackEditViewOpen()?: false) {//编辑模式禁止刷数据
            return
        }
        // The method goes on only when the view is a CarouselItemContainerView with no children,
        // so a container that already holds a view is left untouched.
        if (!(itemView is CarouselItemContainerView && itemView.childCount == 0)) {
            return
        }
        val item = getItem(position)
        if (item is StackItem) {
            val itemInfo = item.itemInfo
            StackCacheManager.transferItemViewOnBindViewHolder(mStackGroupView, itemInfo, itemView)
        }
    }

    class StackViewHolder(val containerView: View, private val viewParent: ViewGroup, private val viewType: Int) : RecyclerView.ViewHolder(containerView) {
        fun onBind(stackItem: StackItem, stackGroupView: StackGroupView?, pos: Int, currentPos: Int, itemCount: Int) {
            val itemInfo = stackItem.itemInfo
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "onBind, viewType: $viewType, pos: $pos, currentPos: $currentPos, itemInfo: $itemInfo")
            }
            if (containerView is CarouselItemContainerView) {
                StackCacheManager.transferItemViewOnBindViewHolder(stackGroupView, itemInfo, containerView)
                // The last argument is true only when stackGroupView is non-null and not
                // scrolling; a null group view makes it false.
                StackCacheManager.hideOtherItemView(containerView, pos, currentPos, itemCount, stackGroupView?.isScrolling() == false)
            }
        }
    }

    /**
     * Callbacks for each container: onCreate runs once in onCreateViewHolder, and onBind runs on
     * every successful bind.
     */
    interface ItemViewListener{
        /**
         * @param itemContainerView the child's container view
         */
        fun onBind(itemContainerView: CarouselItemContainerView)
        fun onCreate(itemContainerView : CarouselItemContainerView)
    }
}
