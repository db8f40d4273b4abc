/*
 * Keeps an ordered list of item view models for a group card stack. Static helpers move those
 * items' views into a stack edit view and build copies of the card's background, dot indicator and
 * title inside one edit container for an open or close animation. transferViewsToStackEditView
 * puts every cached item view into its own container and records the container at the card's focus
 * index. It then calls addAnimationViewToCenterContainer on that container, which adds the copies.
 * updateViewsInStackEditView adds views only for items with new ids, and each copy helper returns
 * its new view, or null when it skips.
 */
package com.android.launcher3.stack.utils

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.StackExternalAnimationHelper
import com.android.launcher3.stack.view.edit.BreenoStackEditView
import com.android.launcher3.stack.view.edit.StackEditContainerView
import com.android.launcher3.stack.view.edit.StackEditView
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic
import garsatia.app.groupcard.stack.ItemViewModel
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView
import garsatia.appplugin.groupcard.widget.carousel.DotsIndicator

class GroupCardStackCacheManager {
    /**
     * Order matters: positions in this list are the indexes that getFocusView and
     * transferViewsToStackEditView compare with the card's focus index.
     */
    val itemList = mutableListOf<ItemViewModel>()

    /**
     * With isClear true (the default) the list is replaced; with false the items are appended and
     * duplicates are kept. A null list leaves the list empty when clearing and unchanged
     * otherwise.
     */
    fun addAllItem(itemList: List<ItemViewModel>?, isClear: Boolean = true) {
        if (isClear) {
            clearItemList()
        }
        itemList?.forEach {
            addItem(it)
        }
    }

    fun addItem(item: ItemViewModel) {
        itemList.add(item)
    }

    fun clearItemList() {
        itemList.clear()
    }

    /**
     * Returns null past the end, for example index 3 when the list has three items, or when the
     * item at that index has no view.
     */
    fun getFocusView(focusIndex: Int): View? {
        return if (itemList.size > focusIndex) itemList[focusIndex].view else null
    }

    /**
     * Only the first element equal to item is removed; nothing happens if it is absent.
     */
    fun removeItem(item: ItemViewModel) {
        itemList.remove(item)
    }

    companion object {
        private const val TAG = "GroupStackCacheManager"

        @JvmStatic
        fun addAnimationViewToCenterContainer(stackGroupView: GroupCardView?, centerContainerView: StackEditContainerView, stack: Stack?, launcher: Launcher?, open: Boolean) {
            // Earlier animation views are cleared before the new container is stored. The copies
            // are added in the order background, indicator, title, so in the container's drawing
            // order the background sits beneath the other two.
            StackCacheManager.clearAnimationView()
            StackCacheManager.mCenterContainerView = centerContainerView
            addCopyBgViewToContainer(stackGroupView, centerContainerView, launcher, open)
            addCopyIndicatorViewToContainer(stackGroupView, centerContainerView, stack, open)
            addCopyTitleViewToContainer(stackGroupView, centerContainerView, stack, open)
        }

        @JvmStatic
        fun addCopyBgViewToContainer(stackGroupView: GroupCardView?, editContainerView: StackEditContainerView, launcher: Launcher?, open: Boolean): View? {
            // No background copy is made when the card has no background view or no items. A
            // single item also gets none unless the toggle bar state is active. Two or more items
            // always pass this check.
            val originBg = stackGroupView?.bgView ?: return null
            if (stackGroupView.mCacheManager.itemList.size < 1) return null
            if (stackGroupView.mCacheManager.itemList.size == 1 && !StackUtils.ToggleBar.isToggleBarState()) return null

            // Copy of the card background
            val copyBgView = CarouselBlurBackgroundView(originBg.context).apply {
                // Check if we need to add blur
                val shouldAddBlur = StackExternalAnimationHelper.isAPlusAnim ||
                        launcher?.isInState(LauncherState.TOGGLE_BAR) == true ||
                        launcher?.isInState(LauncherState.PAGE_PREVIEW) == true

                // The blur must exist only while the copy is attached to a window. It is created
                // on attach and removed through removeBlurView on detach.
                if (shouldAddBlur) {
                    val cardBgBlurManager = launcher?.cardBlurManager
                    tag = "OplusBlurBg"
                    // Already attached: the blur is created now. If the view is detached by the
                    // time creation returns, the blur is removed at once. Otherwise a one-shot
                    // detach listener removes it later.
                    if (this.isAttachedToWindow) {
                        // Add blur using the common blur manager
                        cardBgBlurManager?.createBlurForView(
                            this,
                            emptyMap(),
                            8
                        )
                        if (!this.isAttachedToWindow) {
                            cardBgBlurManager?.removeBlurView(this)
                        } else {
                            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                                override fun onViewAttachedToWindow(v: View) {
                                }

                                override fun onViewDetachedFromWindow(v: View) {
                                    this@apply.removeOnAttachStateChangeListener(this)
                                    cardBgBlurManager?.removeBlurView(this@apply)
                                }
                            })
                        }
                    } else {
                        // Not yet attached: this listener waits for the first attach and
                        // unregisters itself so it runs only once. It then follows the same
                        // create, check and remove-on-detach steps as the attached branch.
                        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                                this@apply.removeOnAttachStateChangeListener(this)
                                cardBgBlurManager?.createBlurForView(
                                    this@apply,
                                    emptyMap(),
                                    8
                                )
                                if (!this@apply.isAttachedToWindow) {
                                    cardBgBlurManager?.removeBlurView(this@apply)
                                } else {
                                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                                        override fun onViewAttachedToWindow(v: View) {
                                        }

                                        override fun onViewDetachedFromWindow(v: View) {
                                            this@apply.removeOnAttachStateChangeListener(this)
                                            cardBgBlurManager?.removeBlurView(this@apply)
                                        }
                                    })
                                }
                            }

                            override fun onViewDetachedFromWindow(v: View) {
                            }
                        })
                    }
                } else {
                    // Use original background color when no special animation is running
                    setBackgroundColor(stackGroupView.context.getColor(R.color.group_card_container_bg_color))
                }
            }

            // When opening, the copy takes the original card background's measured size. When
            // closing, it takes the measured size of the container's itemView, or 0 if that is
            // null. Either way it is centred in the container.
            val bgViewWidth = if (open) {
                originBg.measuredWidth
            } else {
                editContainerView.itemView?.measuredWidth ?: 0
            }

            val bgViewHeight = if (open) {
                originBg.measuredHeight
            } else {
                editContainerView.itemView?.measuredHeight ?: 0
            }

            val layoutParams = FrameLayout.LayoutParams(bgViewWidth, bgViewHeight)
                .apply {
                    gravity = Gravity.CENTER
                }

            copyBgView.layoutParams = layoutParams

            if (editContainerView.indexOfChild(copyBgView) == -1) {
                editContainerView.addView(copyBgView)
                // The copy is registered under the BACKGROUND type in the container's map, next to
                // the INDICATOR and TITLE entries the other helpers add.
                editContainerView.addViewToMap(StackEditContainerView.ViewType.BACKGROUND, copyBgView)
                return copyBgView
            }
            return null
        }

        @JvmStatic
        fun addCopyIndicatorViewToContainer(stackGroupView: GroupCardView?, editContainerView: StackEditContainerView, stack: Stack?, open: Boolean): View? {
            val originIndicator = stackGroupView?.indicatorView ?: return null
            // An indicator copy needs at least two items; with zero or one this returns null.
            if (stackGroupView.mCacheManager.itemList.size <= 1) return null
            val copyIndicator = DotsIndicator(stackGroupView.context, null).apply {
                val stackEditView = stackGroupView.stack?.editView
                // The dot position is set from the stack edit view's current position and the dot
                // count from its proxy count. Each falls back to 0 when the stack or edit view is
                // missing.
                setPositionAndSize(
                    stackEditView?.currentPosition ?: 0,
                    stackEditView?.currentPosition ?: 0,
                    stackEditView?.proxyCount ?: 0,
                    false
                )
                setBrightAndDarkMode(false, false)
                setIndicatorSize(StackIndicatorHelper.getIndicatorWidth())
                setShouldDisplayInside(false)
            }
            val indicatorViewWidth = originIndicator.measuredWidth
            val indicatorViewHeight = originIndicator.measuredHeight
            val layoutParams = FrameLayout.LayoutParams(indicatorViewWidth, indicatorViewHeight)
                .apply {
                    // The indicator is centred only when opening by pull-down outside the toggle
                    // bar state. Otherwise it is anchored to the end edge.
                    if (open && stack?.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) == true && !StackUtils.ToggleBar.isToggleBarState()) {
                        gravity = Gravity.CENTER
                    } else {
                        // The negative end margin equals the indicator's start margin plus its
                        // width, pushing the dots past the container's end edge. For example, 8
                        // plus 4 gives −12. In right-to-left layouts the same amount goes on the
                        // left margin instead.
                        val indicatorTotalMarg = StackIndicatorHelper.getIndicatorMarginStart() + StackIndicatorHelper.getIndicatorWidth()
                        setMargins(if (Utilities.isRtl(copyIndicator.resources)) -indicatorTotalMarg else 0,
                            0,
                            if(Utilities.isRtl(copyIndicator.resources)) 0 else -indicatorTotalMarg,
                            0)
                        gravity = Gravity.END
                    }
                }
            copyIndicator.layoutParams = layoutParams

            if (editContainerView.indexOfChild(copyIndicator) == -1) {
                editContainerView.addView(copyIndicator)
                editContainerView.addViewToMap(StackEditContainerView.ViewType.INDICATOR, copyIndicator)
                return copyIndicator
            }
            return null
        }

        @JvmStatic
        fun addCopyTitleViewToContainer(stackGroupView: GroupCardView?, editContainerView: StackEditContainerView, stack: Stack?, open: Boolean): View? {
            val originTitle = stackGroupView?.stackName ?: return null

            // No title copy is made when the stack was opened by clicking a shortcut item.
            if (stack?.isMatchForOpenType(Stack.OpenStackType.CLICK_SHORTCUT_ITEM) == true) return null

            val copyTitle = OplusBubbleTextView(originTitle.context)

            val layoutParams = FrameLayout.LayoutParams(originTitle.measuredWidth, originTitle.measuredHeight).apply {
                // The original title's bottom margin is reused, or 0 if its layout params carry no
                // margins. Gravity follows the same pull-down rule as the indicator, otherwise
                // bottom and horizontally centred.
                setMargins(0, 0, 0, (originTitle.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                if (open && stack?.isMatchForOpenType(Stack.OpenStackType.PULL_DOWN) == true && !StackUtils.ToggleBar.isToggleBarState()) {
                    gravity = Gravity.CENTER
                } else {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
            }
            copyTitle.apply {
                setLayoutParams(layoutParams)
                // The copy gets a title shadow, and force dark is turned off for it.
                mOPlusBtvExtV2.setTitleShadowEnable(true)
                setForceDarkAllowed(false)
            }


            if (editContainerView.indexOfChild(copyTitle) == -1) {
                editContainerView.addView(copyTitle)
                editContainerView.addViewToMap(StackEditContainerView.ViewType.TITLE, copyTitle)
                return copyTitle
            }

            return null
        }

        @JvmStatic
        fun addViewToStackEditView(
            stackEditView: StackEditView,
            layoutParams: ViewGroup.LayoutParams,
            itemInfo: ItemViewModel,
            onAdd: ((prepareView: StackEditContainerView) -> Unit)? = null
        ) {
            // Nothing happens, and onAdd is not called, when the item has no view. Otherwise the
            // view is first removed from its current parent, because an Android view can have only
            // one parent and addView throws if it already has one.
            itemInfo.view?.let { view ->
                (view.parent as? ViewGroup)?.run { removeView(view) }
                val container = stackEditView.createContainer(itemInfo)
                // The container is emptied so it holds only this item's view.
                container.removeAllViews()
                container.addView(view, layoutParams)
                // Scale and alpha are reset to 1 on the item view itself, clearing earlier
                // animation state. onAdd runs afterwards and receives the container, not the view.
                view.scaleX = 1f
                view.scaleY = 1f
                view.alpha = 1f
                onAdd?.invoke(container)
            }
        }

        @JvmStatic
        fun removeItemViewCache(itemViewModel: ItemViewModel, stackCacheManager: GroupCardStackCacheManager?) {
            // Does nothing when the cache manager is null.
            stackCacheManager?.removeItem(itemViewModel)
        }

        fun transferViewsToStackEditView(groupCardView: GroupCardView?, stackEditView: StackEditView?, launcher: Launcher?, layoutParams: ViewGroup.LayoutParams) {
            if (stackEditView == null) {
                LogUtils.e(TAG, "transferViewsToStackEditView, StackEditView is null!")
                return
            }

            var targetContainer: StackEditContainerView? = null
            // The onAdd callback captures the container whose item index equals the card's focus
            // index. If no index matches, or the focused item has no view, targetContainer stays
            // null and no copies are built.
            groupCardView?.mCacheManager?.itemList?.forEachIndexed { index, item ->
                addViewToStackEditView(stackEditView, layoutParams, item) {
                    if (groupCardView.focusIndex == index) {
                        targetContainer = it
                    }
                }
            }
            targetContainer?.let {
                // open = true makes the copies take the original card's measured sizes and allows
                // the pull-down centring.
                addAnimationViewToCenterContainer(groupCardView, it, groupCardView?.stack, launcher, open = true)
            }
        }

        fun updateViewsInStackEditView(
            stackEditView: StackEditView?,
            oldList: List<ItemViewModel>,
            newList: List<ItemViewModel>,
            layoutParams: ViewGroup.LayoutParams
        ) {
            if(stackEditView == null) {
                LogUtils.e(TAG, "updateViewsInStackEditView, StackEditView is null!")
                return
            }
            // Items are matched by id. Only ids missing from oldList get a view, and items found
            // only in oldList are not touched here.
            val oldItemIds = oldList.map { it.id }.toSet()
            // Containers for new items start with zero alpha and zero scale. The proxy list is
            // then updated with the whole new list, but only when the edit view is a
            // BreenoStackEditView.
            newList.filter { !oldItemIds.contains(it.id) }
                .forEach { item ->
                    addViewToStackEditView(stackEditView, layoutParams, item, onAdd = {
                        it.alpha = 0f
                        it.scaleX = 0f
                        it.scaleY = 0f
                    })
                }
            (stackEditView as? BreenoStackEditView)?.updateNewListForProxy(newList)
        }
    }
}
