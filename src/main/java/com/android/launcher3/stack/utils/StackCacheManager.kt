/*
 * Keeps one shared, per-group map from ItemInfo to its live item View, plus snapshot bookkeeping
 * for TitleCardView items, so that the same View objects move between a StackGroupView's carousel
 * containers and a StackEditView's containers instead of being rebuilt. The transfer helpers take
 * a view from the cache, or else create one with StackViewHelper. They then mark the card to keep
 * its resumed state, detach it from its old parent, adjust render flags and add it to the new
 * container, caching it if absent. When an edit view opens, throwaway copies of the group's
 * background, dots indicator and title are added to the container of the visible item; the static
 * mCenterContainerView remembers that container so clearAnimationView can remove them before the
 * next opening. removeItemViewCache reverses a transfer's bookkeeping: it releases the card, drops
 * its snapshot and cache entry, and can delete its database records.
 */
package com.android.launcher3.stack.utils

import android.os.Debug
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.children

import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.LauncherAppWidgetInfo
import com.android.launcher3.stack.view.IBaseChildView
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.IMultipleSizeView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.StackExternalAnimationHelper
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.StackItem
import com.android.launcher3.stack.view.StackViewAdapter
import com.android.launcher3.stack.view.edit.StackEditContainerView
import com.android.launcher3.stack.view.edit.StackEditView
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

import garsatia.appplugin.groupcard.widget.carousel.CarouselAdapter
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.CarouselItem
import garsatia.appplugin.groupcard.widget.carousel.CarouselItemContainerView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * One instance is reached through a StackGroupView's stackCacheManager property; the companion
 * helpers take that instance as a nullable argument and skip their cache steps when it is null.
 */
class StackCacheManager {
    /**
     * Read lazily through mDrawWithSnapshotCallback, so every TitleCardView that got the callback
     * sees later setDrawWithSnapshot changes without being updated one by one.
     */
    private var mDrawWithSnapshot = false
    /**
     * Keyed by ItemInfo; ConcurrentHashMap rejects null keys and values, which is why the lookups
     * below guard nullable ItemInfo with let before touching the map.
     */
    private var mItemViewsCache = ConcurrentHashMap<ItemInfo, View>()

    /**
     * 是否支持快照
     */
    private var mCanUseSnapshot = false
    /**
     * Holds the snapshot store addressed by keys from StackSnapshotHelper.generateSnapshotKey;
     * this class only adds, removes, switches or clears entries through it.
     */
    private val mSnapshotHelper = StackSnapshotHelper()
    /**
     * A single lambda instance is handed to every TitleCardView, and it returns the field's
     * current value at each call rather than a copy taken at creation.
     */
    private val mDrawWithSnapshotCallback = { mDrawWithSnapshot }

    /**
     * Returns the live map itself, so a caller that writes to it changes what every other cache
     * lookup sees.
     */
    fun getItemViewsCache(): ConcurrentHashMap<ItemInfo, View> {
        return mItemViewsCache
    }

    /**
     * First view wins: a later call with a different View for an ItemInfo already present leaves
     * the earlier View in the cache.
     */
    fun cacheItemViewIfNotExists(itemInfo: ItemInfo, itemView: View) {
        if (!mItemViewsCache.containsKey(itemInfo)) {
            mItemViewsCache[itemInfo] = itemView
        }
    }

    /**
     * 为TitleCardView预设缓存中的快照, 并在快照就绪时保存快照
     */
    fun cacheSnapshot(itemView: View?, itemInfo: ItemInfo?) {
        // When snapshots are not supported this is a no-op, and it does not touch the view's
        // callback or snapshot.
        if (!mCanUseSnapshot) {
            return
        }
        if (itemView !is TitleCardView) {
            return
        }
        // Acts only once per view: a view that already carries a draw callback is assumed to be
        // set up, so re-binding the same view does not register a second ready listener.
        if (itemView.getDrawWithSnapshotCallback() == null && itemInfo != null) {
            val key = StackSnapshotHelper.generateSnapshotKey(itemInfo)
            val snapshot = mSnapshotHelper.getSnapshot(key)
            itemView.setDrawWithSnapshotCallback(mDrawWithSnapshotCallback)
            // The stored snapshot for this key, possibly null if none was saved yet, is preset on
            // the view; the ready listener then writes each fresh snapshot back under the key the
            // view reports.
            itemView.presetSnapshot(snapshot, false)
            itemView.getSnapshotOnReady { snapshotKey, view ->
                mSnapshotHelper.saveSnapshot(snapshotKey, view)
            }
        }
    }

    fun clearSnapshot() {
        mSnapshotHelper.clearSnapshotCache()
    }

    fun dumpItemViewsCache() {
        // Debug aid: logs every key and value pair at debug level, in the map's iteration order.
        for (pair in mItemViewsCache) {
            LogUtils.d(TAG, "dumpItemViewsCache: key: " + pair.key + ", value: " + pair.value)
        }
    }

    fun getCachedItemView(itemInfo: ItemInfo?): View? {
        // Null itemInfo yields null instead of reaching the map.
        return itemInfo?.let { mItemViewsCache[it] }
    }

    fun removeCachedItemView(itemInfo: ItemInfo?) {
        // Null itemInfo is ignored; an absent key is a no-op for ConcurrentHashMap.remove.
        itemInfo?.let {
            mItemViewsCache.remove(itemInfo)
        }
    }

    /**
     * 移除缓存中的快照, 并清除TitleCardView上的快照设置
     */
    fun removeSnapshot(itemView: View?, itemInfo: ItemInfo?) {
        // Unlike cacheSnapshot, this is not gated by mCanUseSnapshot, so teardown clears a
        // TitleCardView even when snapshots are not supported.
        if (itemView !is TitleCardView) {
            return
        }
        if (itemInfo != null) {
            val key = StackSnapshotHelper.generateSnapshotKey(itemInfo)
            // The cache entry is removed and the view's callback, preset snapshot and ready
            // listener are all cleared, so cacheSnapshot will fully set up this view again next
            // time.
            mSnapshotHelper.removeSnapshotCache(key)
            itemView.setDrawWithSnapshotCallback(null)
            itemView.presetSnapshot(null, true)
            itemView.getSnapshotOnReady(null)
        }
    }

    fun setDrawWithSnapshot(drawWithSnapshot: Boolean) {
        // Ignored when snapshots are unsupported, so mDrawWithSnapshot stays at its last value,
        // false unless set earlier.
        if (!mCanUseSnapshot) {
            return
        }
        this.mDrawWithSnapshot = drawWithSnapshot
    }

    fun setLayerTypeForCaches(layerType: Int) {
        // Applies the layer type to every cached item view; only LauncherCardView entries with a
        // smart view are affected.
        for (pair in mItemViewsCache) {
            setLayerTypeForSmartView(pair.value, layerType)
        }
    }

    /**
     * 按当前item列表切换快照缓存
     */
    fun updateSnapshots(items: List<CarouselItem>) {
        if (!mCanUseSnapshot) {
            return
        }
        // Only StackItem entries with a non-null itemInfo produce keys. For example, three items
        // where one is a different CarouselItem type and one has a null itemInfo give a single
        // key.
        val viewKeys = items.filterIsInstance<StackItem>()
            .mapNotNull { it.itemInfo }
            .map { StackSnapshotHelper.generateSnapshotKey(it) }
        // The helper receives the full key list for the current items at once, letting it keep
        // those entries and drop the others as it decides.
        mSnapshotHelper.switchSnapshotCache(viewKeys)
    }

    companion object {
        private const val TAG = "STACK-StackCacheManager"
        /**
         * Process-wide, not per instance: it holds the one container that currently carries
         * animation copies, across all groups.
         */
        var mCenterContainerView: StackEditContainerView? = null

        /**
         * 获取StackEditView中所有的item容器View
         */
        @JvmStatic
        fun getAllContainerViews(stackEditView: StackEditView?): List<View>? {
            // Null when stackEditView is null; otherwise whatever list the edit view reports.
            return stackEditView?.getAllContainerViews()
        }

        /**
         * 获取分组中所有的item容器View
         */
        @JvmStatic
        fun getAllContainerViews(stackGroupView: StackGroupView?): MutableList<View?> {
            // The size comes from the adapter's item count, and a position whose target view is
            // null still adds a null entry. Callers therefore get one slot per adapter position
            // and must skip nulls; a null group gives an empty list.
            val itemContainerList = ArrayList<View?>()
            val size = stackGroupView?.recyclerView?.carouselAdapter?.itemCount ?: 0
            for (pos in 0 until size) {
                val itemContainerView: View? = stackGroupView?.getTargetViewInGroup(pos)
                itemContainerList.add(itemContainerView)
            }
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "getAllContainerViews itemContainerList:$itemContainerList")
            }
            return itemContainerList
        }

        /**
         * 获取分组中所有的item, 有容器View时取容器View, 否则取ItemInfo
         */
        @JvmStatic
        fun getAllStackGroupItems(stackGroupView: StackGroupView?): MutableList<Any> {
            // The size comes from mInfo.mContents, not the adapter, and the list mixes View and
            // ItemInfo entries. For example, with three contents where position 1 has no view, the
            // result is [View, ItemInfo, View].
            val itemList = ArrayList<Any>()
            val size = stackGroupView?.mInfo?.mContents?.size ?: 0
            for (pos in 0 until size) {
                val itemContainerView: View? = stackGroupView?.getTargetViewInGroup(pos)
                if (itemContainerView != null) {
                    itemList.add(itemContainerView)
                } else {
                    stackGroupView?.mInfo?.mContents?.get(pos)?.let {
                        itemList.add(it)
                    }
                }
            }
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "getAllStackGroupItems itemList:$itemList")
            }
            return itemList
        }

        @JvmStatic
        fun getAllValidItemViews(stackEditView: StackEditView?): MutableList<View> {
            // Containers that hold no item view are skipped, so the result can be shorter than the
            // container list; a null edit view gives an empty list.
            val allItemViews = mutableListOf<View>()
            val allContainerViews = getAllContainerViews(stackEditView)
            allContainerViews?.forEach { containerView ->
                StackUtils.Views.getItemView(containerView)?.let {
                    allItemViews.add(it)
                }
            }
            return allItemViews
        }

        @JvmStatic
        fun getAllValidItemViews(stackGroupView: StackGroupView?): MutableList<View> {
            val allItemViews = mutableListOf<View>()
            // Walks adapter items by index; the cached view is preferred, and the container at the
            // same index is only the fallback.
            val stackAdapter: CarouselAdapter? = stackGroupView?.recyclerView?.carouselAdapter
            stackAdapter?.items?.forEachIndexed { index, item ->
                var itemView: View? = null
                if (item is StackItem) {
                    // 优先从缓存中获取
                    item.itemInfo?.let {
                        itemView = stackGroupView?.stackCacheManager?.getCachedItemView(it)
                    }
                }
                // 如果缓存中没有，从container中获取
                if (itemView == null) itemView = StackUtils.Views.getItemView(stackGroupView?.getSafeTargetViewInGroup(index))
                // Items with no view from either source are left out, so indices in the result
                // need not match adapter positions.
                if (itemView != null) {
                    allItemViews.add(itemView!!)
                } else {
                    if (LogUtils.isLoggableVerbose()) LogUtils.i(TAG, "getAllValidItemViews failed, itemView is null! $item")
                }
            }
            return allItemViews
        }


        /**
         * 向中心容器添加用于动画的背景、指示器和标题栏
         *
         * @param open 是打开动画还是关闭动画
         */
        @JvmStatic
        fun addAnimationViewToCenterContainer(
            stackGroupView: StackGroupView?,
            centerContainerView: StackEditContainerView,
            stack: Stack?,
            launcher: Launcher?,
            open: Boolean) {
            // Clears copies left in any earlier center container first, then records the new one,
            // so at most one container holds animation copies at a time.
            clearAnimationView()
            mCenterContainerView = centerContainerView
            // 添加背景
            addCopyBgViewToContainer(stackGroupView, centerContainerView, launcher, open)
            // 添加指示器
            addCopyIndicatorViewToContainer(stackGroupView, centerContainerView, stack, launcher, open)
            // 添加标题栏
            addCopyTitleViewToContainer(stackGroupView, centerContainerView, stack, open)
        }


        /**
         * Builds a fresh background view sized like the group background when opening, or like the
         * edit container's item view when closing. It adds the view to the container and registers
         * it as BACKGROUND; it returns null when nothing is added.
         */
        @JvmStatic
        fun addCopyBgViewToContainer(
            stackGroupView: StackGroupView?,
            editContainerView: StackEditContainerView,
            launcher: Launcher?,
            open: Boolean): View? {
            stackGroupView?.bgView?.let {
                // A copy is needed when the background is not at its minimum rect, when there is
                // no launcher, or when the launcher is spring loaded; otherwise nothing is added.
                val isInSpringLoadedState = (launcher != null && launcher.isInState(LauncherState.SPRING_LOADED))
                if (!it.isCurrentEqualsMinRect() || launcher == null || isInSpringLoadedState) {
                    // copy背景时重新创建一个背景View
                    val contentsSize = stackGroupView.mInfo?.contentsSize ?: 0
                    // A background is made for two or more items, and for exactly one item only in
                    // toggle-bar state. For example, contentsSize 1 outside toggle bar gives null,
                    // and contentsSize 0 always gives null.
                    if (contentsSize >= 1
                        && (((stackGroupView.mInfo?.contentsSize ?: 0) != 1) || StackUtils.ToggleBar.isToggleBarState())) {
                        val context = it.context
                        val maskView = CarouselBlurBackgroundView(context)
                        // The blur path is taken for the external A+ animation or in TOGGLE_BAR or
                        // PAGE_PREVIEW states; every other case gets a solid color background.
                        if (StackExternalAnimationHelper.isAPlusAnim || (launcher != null && launcher.isInState(
                                LauncherState.TOGGLE_BAR)) || (launcher != null && launcher.isInState(LauncherState.PAGE_PREVIEW))) {
                            val cardBlurManager = launcher?.cardBlurManager
                            maskView.tag = "OplusBlurBg"
                            // Removes the blur once the mask leaves the window and unregisters
                            // itself, so a detached mask does not keep a blur entry in the card
                            // blur manager.
                            val maskOnAttachStateChangeListener: View.OnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
                                override fun onViewAttachedToWindow(attachedView: View) {
                                }

                                override fun onViewDetachedFromWindow(attachedView: View) {
                                    maskView.removeOnAttachStateChangeListener(this)
                                    cardBlurManager?.removeBlurView(maskView)
                                }
                            }
                            // Used when the mask is not yet attached: on first attach it
                            // unregisters itself and creates the blur. The blur is dropped again
                            // if the mask is already detached, or the detach cleanup is armed
                            // otherwise.
                            val onAttachStateChangeListener: View.OnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
                                override fun onViewAttachedToWindow(attachedView: View) {
                                    maskView.removeOnAttachStateChangeListener(this)
                                    cardBlurManager?.createBlurForView(maskView, mapOf(), 8)
                                    if (!maskView.isAttachedToWindow) {
                                        cardBlurManager?.removeBlurView(maskView)
                                    } else {
                                        maskView.addOnAttachStateChangeListener(maskOnAttachStateChangeListener)
                                    }
                                }

                                override fun onViewDetachedFromWindow(attachedView: View) {}
                            }
                            // A new view is normally not attached yet, so the else branch defers
                            // blur creation until attachment; the attached branch mirrors the
                            // listener's logic.
                            if (maskView.isAttachedToWindow) {
                                cardBlurManager?.createBlurForView(maskView, mapOf(), 8)
                                if (!maskView.isAttachedToWindow) {
                                    cardBlurManager?.removeBlurView(maskView)
                                } else {
                                    maskView.addOnAttachStateChangeListener(maskOnAttachStateChangeListener)
                                }
                            } else {
                                maskView.addOnAttachStateChangeListener(onAttachStateChangeListener)
                            }
                        } else {
                            maskView.setBackgroundColor(maskView.context.getColor(R.color.group_card_container_bg_color))
                        }

                        // The elvis applies only to the closing branch: with no item view in the
                        // edit container, a closing background gets width and height 0.
                        val itemViewWidth = if (open) it.measuredWidth else editContainerView.itemView?.measuredWidth ?: 0
                        val itemViewHeight = if (open) it.measuredHeight else editContainerView.itemView?.measuredHeight ?: 0
                        val layoutParams = FrameLayout.LayoutParams(itemViewWidth, itemViewHeight).apply {
                            gravity = Gravity.CENTER
                        }
                        maskView.layoutParams = layoutParams
                        if (editContainerView.indexOfChild(maskView) == -1) {
                            editContainerView.addView(maskView)
                            editContainerView.addViewToMap(StackEditContainerView.ViewType.BACKGROUND, maskView)
                            return maskView
                        }
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun addCopyIndicatorViewToContainer(
            stackGroupView: StackGroupView?,
            editContainerView: StackEditContainerView,
            stack: Stack?,
            launcher: Launcher?,
            open: Boolean): View? {
            // Returns null when the group has no indicator view; the copy is a new DotsIndicator
            // styled from the original.
            stackGroupView?.indicatorView?.let {

                val contentsSize = stackGroupView.mInfo?.contentsSize ?: 0
                // Dots are meaningless for zero or one item, so no indicator is copied.
                if (contentsSize <= 1) {
                    return null
                }
                // In NORMAL state an opening copy needs a shown, visible original, while a closing
                // copy is always added. In other states a hidden original is skipped unless spring
                // loaded. With a null launcher, neither check applies and the copy is added.
                if (launcher != null && launcher.isInState(LauncherState.NORMAL)) {
                    // 正常状态下打开时，指示器需要处于展示状态才添加
                    if (open && (!it.isShowing || (it.visibility != View.VISIBLE))) return null
                } else if ((!it.isShowing || (it.visibility != View.VISIBLE))
                    && launcher != null && !launcher.isInState(LauncherState.SPRING_LOADED)) {
                    // 其余状态下指示器未展示时不添加, SPRING_LOADED状态除外
                    return null
                }
                val context = it.context
                val indicatorView = DotsIndicator(context, null)
                val editView = stackGroupView.stack?.editView
                val position = editView?.currentPosition ?: 0
                // Current and target position are both set to the edit view's current position,
                // with the edit view's proxy count as the dot count; with no edit view this is 0
                // and 0.
                indicatorView.setPositionAndSize(position,
                    position,
                    editView?.proxyCount ?: 0,
                    false)
                indicatorView.setBrightAndDarkMode(it.isBright, it.isDarkMode)
                indicatorView.setIndicatorSize(it.indicatorSize)
                indicatorView.setShouldDisplayInside(it.shouldDisplayInside)

                val layoutWidth = it.measuredWidth
                val layoutHeight = it.measuredHeight
                // Gets the original's measured size. A pull-down opening outside toggle bar
                // centers it; any other case pins it to the end edge.
                val layoutParams = FrameLayout.LayoutParams(layoutWidth, layoutHeight).apply {
                    if (open && stack != null
                        && stack.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN)
                        && !StackUtils.ToggleBar.isToggleBarState()) {
                        gravity = Gravity.CENTER
                    } else {
                        // 设置为Gravity.END, 并沿用原指示器的marginEnd
                        val paddingStart = if (Utilities.isRtl(indicatorView.resources)) (it.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0 else 0
                        val paddingEnd = if (!Utilities.isRtl(indicatorView.resources)) (it.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0 else 0
                        setMargins(paddingStart, 0, paddingEnd, 0)
                        gravity = Gravity.END
                    }
                }

                indicatorView.layoutParams = layoutParams
                if (editContainerView.indexOfChild(indicatorView) == -1) {
                    editContainerView.addView(indicatorView)
                    editContainerView.addViewToMap(StackEditContainerView.ViewType.INDICATOR, indicatorView)
                    return indicatorView
                }
            }
            return null
        }

        @JvmStatic
        fun addCopyTitleViewToContainer(
            stackGroupView: StackGroupView?,
            editContainerView: StackEditContainerView,
            stack: Stack?,
            open: Boolean): View? {
            // Returns null when the group has no name view; otherwise builds a new
            // OplusBubbleTextView sized like the original.
            stackGroupView?.stackName?.let {
                // Stacks opened from a shortcut item get no title copy.
                if (stack != null && stack.isMatchForOpenType(Stack.OpenStackType.CLICK_SHORTCUT_ITEM)) {
                    // 捷径弹出不需要标题栏
                    return null
                }
                val context = it.context
                val newTitle = OplusBubbleTextView(context)
                val layoutWidth = it.measuredWidth
                val layoutHeight = it.measuredHeight
                // Keeps the original's bottom margin. A pull-down opening outside toggle bar
                // centers the title; other cases place it at the bottom center.
                val layoutParams = FrameLayout.LayoutParams(layoutWidth, layoutHeight).apply {
                    val params = it.getLayoutParams() as? ViewGroup.MarginLayoutParams
                    setMargins(0, 0, 0, params?.bottomMargin ?: 0)
                    if (open && stack != null
                        && stack.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN)
                        && !StackUtils.ToggleBar.isToggleBarState()) {
                        gravity = Gravity.CENTER
                    } else {
                        gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    }
                }
                newTitle.layoutParams = layoutParams
                // 设置阴影
                newTitle.mOPlusBtvExtV2.setTitleShadowEnable(true)
                // 禁止强制深色
                newTitle.isForceDarkAllowed = false

                if (editContainerView.indexOfChild(newTitle) == -1) {
                    editContainerView.addView(newTitle)
                    editContainerView.addViewToMap(StackEditContainerView.ViewType.TITLE, newTitle)
                    return newTitle
                }
            }
            return null
        }

        @JvmStatic
        fun addViewToStackEditView(
            stackGroupView: StackGroupView?,
            stackEditView: StackEditView,
            launcher: Launcher?,
            layoutParams: ViewGroup.LayoutParams,
            addItemView: View?,
            itemInfo: ItemInfo,
            onAdd: ((StackEditContainerView) -> Unit)? = null
        ) {
            // Source order: the caller's view, then the cached view for itemInfo, then a newly
            // created and bound view. A fresh container is made for the item in every case.
            var itemView = addItemView ?: stackGroupView?.stackCacheManager?.getCachedItemView(itemInfo)
            val editContainer = stackEditView.createContainer(itemInfo)
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "addViewToStackEditView, itemView: $itemView, parent: ${itemView?.parent}, editContainer: $editContainer")
            }
            if (itemView == null) {
                LogUtils.d(TAG, "addViewToStackEditView, failed to transfer, create a new item! itemInfo: ${itemInfo}")
                itemView = StackViewHelper.createAndBindView(
                    launcher,
                    itemInfo,
                    editContainer,
                    itemInfo.itemType
                )
            }
            itemView?.let {
                // The screenshot refresh and the keep-card mark run before the view leaves its old
                // parent, so a card with a smart view keeps its resumed state across the detach.
                LauncherCardUtil.refreshLauncherCardScreenShotForParentReplace(it, true)
                (it.parent as? ViewGroup)?.let { parentViewGroup ->
                    markKeepCard(it)
                    parentViewGroup.removeView(it)
                }
                // Inside the edit view the item drops outline clipping, except widget host views,
                // and overlapping rendering; transferItemViewOnBindViewHolder turns both back on
                // when the view returns to a group container.
                setupRenderForView(it, false)
                // The container is emptied first so it holds exactly this one item view.
                editContainer.removeAllViews()
                editContainer.addView(it, layoutParams)
                if (LogUtilsConfig.DEBUG_STACK) {
                    LogUtils.d(TAG, "addViewToStackEditView, the view has been transferred successfully! itemInfo: $itemInfo")
                }
                // Caches the view only if the item has no entry yet, so a view created here
                // becomes the reusable one for later transfers.
                stackGroupView?.stackCacheManager?.cacheItemViewIfNotExists(itemInfo, it)
                // hide title
                if (it is IBaseChildView) {
                    // addCopyTitleViewToContainer 只需要添加一个用于动画，因此把widgetTitle隐藏
                    it.hideOrShowItemTitle(true)
                }
                // restore the child view
                it.scaleX = 1f
                // Resets scale and alpha that an animation may have left on the view, so it shows
                // at full size and opacity in its new container.
                it.scaleY = 1f
                it.alpha = 1f
                (it as? IMultipleSizeView)?.switchStateDrawParam?.let { state ->
                    state.mUseLegacyFractionForBackground = false
                }
            } ?: run {
                LogUtils.e(TAG, "addViewToStackEditView: Failed to create a new item view!")
            }
            // Runs even when no item view could be created, so the caller still gets the new,
            // possibly empty, container.
            onAdd?.invoke(editContainer)
        }


        /**
         * 将分组中所有item的View转移到StackEditView中, 并为当前可见item的容器添加动画View
         */
        @JvmStatic
        fun transferViewsToStackEditView(
            stackGroupView: StackGroupView?,
            stackEditView: StackEditView?,
            launcher: Launcher?,
            layoutParams: ViewGroup.LayoutParams) {
            // Nothing is transferred when the edit view is null, and the group's views stay where
            // they are.
            if (stackEditView == null) {
                LogUtils.e(TAG, "transferViewsToStackEditView, StackEditView is null!")
                return
            }
            // toList copies the contents before iterating, so changes to mContents during the
            // transfers do not affect this loop; a null group gives an empty list.
            val itemInfos = stackGroupView?.mInfo?.mContents?.toList().orEmpty()
            // 获取当前的itemInfo
            val currentItemInfo = stackGroupView?.mInfo?.visibleItemInfoInGroup
            // Set by the onAdd callback to the container of the item currently visible in the
            // group; it stays null if that item is not in the contents.
            var anchorView: StackEditContainerView? = null

            itemInfos.forEach { itemInfo ->
                addViewToStackEditView(stackGroupView, stackEditView, launcher, layoutParams, null, itemInfo
                ) {
                    if (currentItemInfo == itemInfo) {
                        anchorView = it
                    }
                }
            }
            // Animation copies go only onto the visible item's container, as an opening animation;
            // if no such container was found, no copies are added.
            if (anchorView != null) {
                val stack = stackGroupView?.stack
                addAnimationViewToCenterContainer(stackGroupView, anchorView!!, stack, launcher, true)
            }
        }

        @JvmStatic
        private fun isCurrentPositionValid(position: Int, currentPosition: Int): Boolean {
            return true
        }

        /**
         * 根据位置是否有效, 缓存或移除item的快照
         */
        @JvmStatic
        fun cacheItemSnapshot(itemView: View?, itemInfo: ItemInfo?, stackCacheManager: StackCacheManager?, position: Int, currentPosition: Int) {
            // Picks between caching and removing the item's snapshot through
            // isCurrentPositionValid; a null manager makes both branches no-ops.
            if (isCurrentPositionValid(position, currentPosition)) {
                stackCacheManager?.cacheSnapshot(itemView, itemInfo)
            } else {
                stackCacheManager?.removeSnapshot(itemView, itemInfo)
            }
        }

        @JvmStatic
        fun clearAnimationView() {
            // Removes the copies registered on the recorded container and forgets it; with no
            // recorded container this does nothing.
            mCenterContainerView?.apply {
                this.removeAllViewFromMap()
                mCenterContainerView = null
            }
        }

        /**
         * 移除itemView的缓存, 包括缓存中的快照
         * unbindView 是否解绑卡片View
         * unsubscribe 是否取消订阅
         */
        @JvmStatic
        fun removeItemViewCache(containerView: View, stackCacheManager: StackCacheManager?, unbindView: Boolean = true, unsubscribe: Boolean = true, deleteFromDatabase: Boolean = true) {
            // Convenience form that leaves the ItemInfo to be read from the item view's tag only.
            removeItemViewCache(containerView, null, stackCacheManager, unbindView, unsubscribe, deleteFromDatabase)
        }

        @JvmStatic
        fun removeItemViewCache(containerView: View?, info: ItemInfo?, stackCacheManager: StackCacheManager?, unbindView: Boolean, unsubscribe: Boolean, deleteFromDatabase: Boolean) {
            // The item view inside the container gets render flags turned back on before release,
            // mirroring the transfer into a group container.
            val containerChild = StackUtils.Views.getItemView(containerView)
            setupRenderForView(containerChild, true)
            val tag = containerChild?.tag
            var itemInfo: ItemInfo? = null
            // 优先使用View上的tag
            if (tag is ItemInfo) {
                itemInfo = tag
            }
            if (itemInfo == null) {
                itemInfo = info
            }
            // Restores the item title that was hidden on transfer, except on widget host views.
            if (containerChild is IBaseChildView && containerChild !is CustomLauncherAppWidgetHostView) {
                containerChild.hideOrShowItemTitle(false)
            }
            // Clears the keep-resumed mark and applies the requested unbind and unsubscribe marks
            // before the cache entry goes away.
            markReleaseCard(containerChild, unbindView, unsubscribe)
            stackCacheManager?.removeSnapshot(containerChild, itemInfo)
            stackCacheManager?.removeCachedItemView(itemInfo)

            // Database cleanup: renamed card or widget entries are deleted through
            // OplusModelWriter when the writer is of that type, and app widget IDs through the
            // widget host. It is skipped when no launcher is found, but the widget host's blur
            // view is still removed.
            if (deleteFromDatabase) {
                val launcher = CommonUtils.getLauncher()
                if (launcher != null) {
                    (launcher.modelWriter as? com.android.launcher3.model.OplusModelWriter)?.deleteRenamedCardOrWidgetFromAppEdit(itemInfo, launcher)
                    if (itemInfo is LauncherAppWidgetInfo) {
                        launcher.modelWriter.deleteAppWidgetId(itemInfo, launcher.appWidgetHost)
                    }
                }
                if (containerChild is CustomLauncherAppWidgetHostView) {
                    containerChild.removeBlurView()
                }
            }
            var logMsg = ""
            // The long message, including a caller trace, is built only when it will be logged:
            // always as an error when the item view is missing, otherwise only with debug logging
            // on.
            if (containerChild == null || LogUtils.isLoggableDebug()) {
                logMsg = "removeItemViewCache: \n" +
                        "containerView:" + containerView + "\n" +
                        "containerChild:" + containerChild + "," +
                        "unbindView:" + unbindView + "," +
                        "unsubscribe:" + unsubscribe + "," +
                        "deleteFromDatabase:" + deleteFromDatabase + "\n" +
                        "caller:" + Debug.getCallers(10)
            }
            if (null == containerChild) {
                LogUtils.e(TAG, logMsg)
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, logMsg)
            }
        }

        @JvmStatic
        private fun setupRenderForView(childItem: View?, enableRender: Boolean) {
            // Outline clipping is toggled for every non-null view except widget host views, and
            // overlapping rendering for any non-null view.
            if (childItem !is CustomLauncherAppWidgetHostView && childItem != null) {
                childItem.setClipToOutline(enableRender)
            }
            childItem?.forceHasOverlappingRendering(enableRender)
        }

        @JvmStatic
        fun setLayerTypeForSmartView(view: View?, layerType: Int) {
            // Unwraps a container to its item view; only a LauncherCardView's smart view receives
            // the layer type, with a null paint.
            val itemView = StackUtils.Views.getItemView(view)
            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d("STACK-Stack", "setLayerTypeForSmartView: $layerType, $itemView, ${itemView?.tag}")
            }
            if (itemView is LauncherCardView) {
                itemView.getSmartView()?.apply {
                    this.setLayerType(layerType, null)
                }
            }
        }

        /**
         * 将缓存中的item View转移到容器中, 缓存中没有时创建新的View
         */
        @JvmStatic
        fun transferItemViewOnBindViewHolder(stackGroupView: StackGroupView?, itemInfo: ItemInfo?, containerView: CarouselItemContainerView) {
            val stackCacheManager = stackGroupView?.stackCacheManager

            if (LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "transferItemViewOnBindViewHolder: callers: ${Debug.getCallers(20)}")
            }
            if (itemInfo == null) {
                LogUtils.e(TAG, "transferItemViewOnBindViewHolder: itemInfo is null, return.")
                return
            }
            // A container already holding a view tagged with this exact ItemInfo is left as is,
            // avoiding a detach and re-attach on repeated binds.
            if (containerView.getItemView()?.getTag() == itemInfo) {
                LogUtils.w(TAG, "transferItemViewOnBindViewHolder: This container has the correct item view, no need to transfer, return.")
                return
            }
            var transferedView: View? = null
            LogUtils.i(TAG, "transferItemViewOnBindViewHolder: itemInfo: $itemInfo.")
            // 首先尝试从缓存获取可重用的Itemview
            transferedView = stackCacheManager?.getItemViewsCache()?.get(itemInfo)
            if (transferedView == null) {
                LogUtils.i(TAG, "transferItemViewOnBindViewHolder: Failed to get item view from cache, create a new item!")
                transferedView = StackViewHelper.createAndBindView(CommonUtils.getLauncher(), itemInfo, containerView, itemInfo.itemType)
            }
            // With no view at all, the item is dropped from the stack's info; post defers this
            // until after the current bind call has returned.
            if (transferedView == null) {
                LogUtils.e(TAG, "transferItemViewOnBindViewHolder: Failed to create a new item view! Remove it from stack!")
                stackGroupView?.post {
                    stackGroupView.stack?.info?.remove(itemInfo, true)
                }
                return
            }

            // The view is prepared before it moves: span alignment is forced for widgets and the
            // card screenshot is refreshed with false, unlike the true used when moving into the
            // edit view.
            StackViewHelper.setIsForceAlignSpanForWidget(transferedView, itemInfo, true)
            // 重置快照
            LauncherCardUtil.refreshLauncherCardScreenShotForParentReplace(transferedView, false)
            // The keep mark goes on before the removal, so a card with a smart view stays resumed
            // while detached.
            if (transferedView.parent != null) {
                markKeepCard(transferedView)
                (transferedView.parent as ViewGroup).removeView(transferedView)
            }
            setupRenderForView(transferedView, true)
            containerView.removeAllViews()
            // The item fills the container completely, replacing anything the container held.
            containerView.addView(transferedView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            LogUtils.i(TAG, "transferItemViewOnBindViewHolder: Transferred successfully!")
            // Caches the view if the item has none yet, so later binds and edit-view transfers
            // reuse it.
            stackCacheManager?.cacheItemViewIfNotExists(itemInfo, transferedView)
            // hide title
            if (transferedView is IBaseChildView) {
                // addCopyTitleViewToContainer 只需要添加一个用于动画，因此把widgetTitle隐藏
                transferedView.hideOrShowItemTitle(true)
            }
            // restore the child view
            transferedView.scaleX = 1f
            transferedView.scaleY = 1f
            transferedView.alpha = 1f
            // make sure the transferred view is visible
            transferedView.visibility = View.VISIBLE
            (transferedView as? CustomLauncherAppWidgetHostView)?.run {
                this.applySwitchStateForBackground(false, 0, false)
            }
            (transferedView as? IMultipleSizeView)?.switchStateDrawParam?.let { state ->
                state.mUseLegacyFractionForBackground = false
            }

            // Called last, once the view sits in its container with its visual state reset.
            stackGroupView?.performCardResumeIfNeed(itemInfo, transferedView)
        }

        /**
         * 设置分组中非可见item容器的显示状态
         */
        @JvmStatic
        fun setStackGroupChildrenVisibility(stackGroupView: StackGroupView?, show: Boolean) {
            // Positions here are child indices of the RecyclerView, not adapter positions, and the
            // visible container itself is never changed.
            if (stackGroupView == null) return
            val visibleContainer = stackGroupView.getVisibleViewInGroup() as? CarouselItemContainerView
            val recyclerView = stackGroupView.recyclerView as? android.view.ViewGroup ?: return
            // -1 when the visible container is null or not a direct child; hideOtherItemView then
            // works from that -1 target.
            val targetPosition = recyclerView.indexOfChild(visibleContainer)
            val itemCount = recyclerView.childCount
            recyclerView.children.forEachIndexed { pos, view ->
                if (view is CarouselItemContainerView && view != visibleContainer) {
                    // Showing keeps the visible container's direct neighbors, wrapping around, and
                    // hides the rest; hiding sets every other container to GONE.
                    if (show) {
                        hideOtherItemView(view, pos, targetPosition, itemCount, false)
                    } else {
                        view.visibility = View.GONE
                    }
                    if (LogUtilsConfig.DEBUG_STACK) {
                        LogUtils.d(TAG, "setStackGroupChildrenVisibility other view show:$show, pos:$pos, " +
                                "targetPosition:$targetPosition, itemCount:$itemCount, caller:${Debug.getCallers(15)}")
                    }
                }
            }
        }

        @JvmStatic
        fun clearItemViewCaches(
            groupView: IGroupView?,
            unbindView: Boolean,
            unsubscribe: Boolean
        ) {
            // Only a StackGroupView has the cache manager and containers this needs; other group
            // views are ignored.
            if (groupView !is StackGroupView) {
                return
            }
            val stackCacheManager = groupView.stackCacheManager
            // Null entries from getAllContainerViews are skipped; the unsubscribe flag is also
            // passed as the deleteFromDatabase argument.
            getAllContainerViews(groupView).forEach {
                it?.let { containerView ->
                    removeItemViewCache(containerView, stackCacheManager, unbindView, unsubscribe, unsubscribe)
                }
            }
            // After each container's entries are released, the whole snapshot store is cleared,
            // including keys with no container.
            stackCacheManager?.clearSnapshot()
        }

        @JvmStatic
        fun hideOtherItemView(
            stackAdapter: StackViewAdapter?,
            stackCacheManager: StackCacheManager?,
            targetPosition: Int,
            itemCount: Int,
            onlyShowTarget: Boolean
        ) {
            // Containers are found through each cached item view's parent, so items with no cached
            // view, or a view outside a CarouselItemContainerView, are skipped. pos is the adapter
            // index.
            stackAdapter?.items?.forEachIndexed { pos, item ->
                var containerView: View? = null
                if (item is StackItem) {
                    item.itemInfo?.let {
                        containerView = stackCacheManager?.getCachedItemView(it)
                    }
                }
                if (containerView?.parent is CarouselItemContainerView) {
                    hideOtherItemView(containerView?.parent as CarouselItemContainerView, pos, targetPosition, itemCount, onlyShowTarget)
                }
            }
        }

        /**
         * 只显示目标位置的容器, 或者目标位置及其前后相邻的容器, 其余隐藏
         */
        @JvmStatic
        fun hideOtherItemView(
            containerView: CarouselItemContainerView,
            pos: Int,
            targetPosition: Int,
            itemCount: Int,
            onlyShowTarget: Boolean = true
        ) {
            // With onlyShowTarget only the target shows; otherwise the target and its wrap-around
            // neighbors show. For example, itemCount 5 and target 0 show 0, 1 and 4. itemCount is
            // used as a modulus and must be positive in that mode.
            val needShow = (onlyShowTarget && pos == targetPosition)
                    || (!onlyShowTarget && (pos == targetPosition
                    || pos == (targetPosition + 1) % itemCount
                    || pos == (targetPosition - 1 + itemCount) % itemCount))
            // Every container is set either VISIBLE or GONE, never INVISIBLE, so hidden ones take
            // no layout space.
            if (needShow) {
                containerView.visibility = View.VISIBLE
            } else {
                containerView.visibility = View.GONE
            }
            if (needShow && LogUtilsConfig.DEBUG_STACK) {
                LogUtils.d(TAG, "hideOtherItemView needShow:$needShow, pos:$pos, targetPosition:$targetPosition, " +
                        "itemCount:$itemCount, onlyShowTarget:$onlyShowTarget, caller:${Debug.getCallers(15)}")
            }
        }

        /**
         * 卡片已有SmartView时, 标记其在detach时保持resumed状态
         */
        @JvmStatic
        fun markKeepCard(containerView: View?) {
            // Only cards that already have a smart view are marked, since there is no resumed
            // state to keep otherwise.
            val itemView = StackUtils.Views.getItemView(containerView)
            if (itemView is LauncherCardView) {
                if (itemView.hasSmartView()) {
                    itemView.markKeepResumedStateOnDetach(true)
                }
            }
        }

        /**
         * 更新smartView状态
         */
        @JvmStatic
        fun markReleaseCard(containerView: View?, unbindView: Boolean, unsubscribe: Boolean) {
            // Always clears the keep-resumed mark on a card, then adds the unbind and unsubscribe
            // marks only when asked; views that are not LauncherCardView are ignored.
            val itemView = StackUtils.Views.getItemView(containerView)
            if (itemView is LauncherCardView) {
                itemView.markKeepResumedStateOnDetach(false)

                if (unbindView) {
                    markUnbindCard(itemView, true)
                }
                if (unsubscribe) {
                    itemView.markUnsubscribedOnDetach()
                }
            }
        }

        /**
         * 标记卡片是否需要解绑View.
         * @param unbind 是否解绑.
         */
        @JvmStatic
        fun markUnbindCard(containerView: View?, unbind: Boolean) {
            // Asking to unbind always sets the mark; clearing it is applied only to cards that
            // have a smart view.
            val itemView = StackUtils.Views.getItemView(containerView)
            if (itemView is LauncherCardView) {
                if (unbind) {
                    itemView.markUnbindViewMark(unbind)

                } else if (itemView.hasSmartView()) {
                    itemView.markUnbindViewMark(unbind)
                }
            }
        }
    }
}
