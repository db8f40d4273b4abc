package com.android.launcher3.stack.view.edit

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ViewSpringAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.roundToInt
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView

open class StackEditView constructor(context: Context) : ViewGroup(context) {

    private var mDragDstView: CarouselBlurBackgroundView? = null

    var mLayerHeight = 0

    private var mOnChildSwapEvent: ((Int, Int) -> Unit)? = null

    // Keeps the stack's item list and offsets, tracks the visible window,
    // and lays out and animates the child views.
    inner class Proxy {

        var mProgress = 0F

        // the total offset to draw.
        var mTotalOffset = 0F

        // the nearest center layer views of [childCount] layers.
        private var mNearestCenterLayerViewIndex = -1

        // the center layer views of visible layers.
        var mCenterLayerViewIndex = -1

        private var mFirstLayerViewIndex = 0
        private var mLastLayerViewIndex = 0

        var mDrawingCenterIndexInStackState = -1
        var mDrawingCenterIndexInFlatState = -1

        private var mMaxOffset = 0F
        private var mMinOffset = 0F

        private var mMaxOverscrollOffsetDelta = 0F
        private var mMaxOverscrollOffset = 0F
        private var mMinOverscrollOffset = 0F

        /**
         * Copy-on-write set, so callers can iterate deletingViews while views are being added or
         * removed.
         */
        private var mDeletingViews = CopyOnWriteArraySet<StackEditContainerView>()

        private val items = mutableListOf<StackItem>()

        val maxOffset: Float
            get() = mMaxOffset

        val minOffset: Float
            get() = mMinOffset

        val allItems: List<StackItem>
            get() = items

        val childCount: Int
            get() = items.size

        /**
         * Returns the first match only when several items share an equal ItemInfo.
         */
        fun getItemByItemInfo(itemInfo: ItemInfo) = items.firstOrNull { it.itemInfo == itemInfo }

        fun getItemAt(index: Int) = items.getOrNull(index)

        fun removeAllItems() {
            items.clear()
            mProxy.onUpdateOffsets()
        }

        fun removeItem(item: StackItem?) {
            items.remove(item)
            mProxy.onUpdateOffsets()
        }

        /**
         * Out-of-range indices return null and leave the list and offsets unchanged.
         */
        fun removeItemAt(index: Int): StackItem? {
            if (index in 0 until items.size) {
                val item = items.removeAt(index)
                mProxy.onUpdateOffsets()
                return item
            }
            return null
        }

        fun indexOfItem(itemInfo: ItemInfo): Int {
            items.forEachIndexed { index, item ->
                if (item.itemInfo == itemInfo) {
                    return index
                }
            }
            return -1
        }

        /**
         * Reorders by removing the higher index first so the lower index still points at the same
         * item, then inserting the lower-index item back first so the second insert lands at the
         * right slot. Example with [A,B,C,D], swapTwoView(1,3): remove D then B gives [A,C],
         * insert D at 1 gives [A,D,C], insert B at 3 gives [A,D,C,B]. The listener always fires,
         * even when an index was out of range and nothing moved.
         */
        fun swapTwoView(srcIndex: Int, dstIndex: Int) {
            if (srcIndex < dstIndex) {
                val dstItem = removeItemAt(dstIndex)
                val srcItem = removeItemAt(srcIndex)
                if (dstItem != null) {
                    addItem(dstItem, srcIndex)
                }
                if (srcItem != null) {
                    addItem(srcItem, dstIndex)
                }
            } else {
                val srcItem = removeItemAt(srcIndex)
                val dstItem = removeItemAt(dstIndex)
                if (srcItem != null) {
                    addItem(srcItem, dstIndex)
                }
                if (dstItem != null) {
                    addItem(dstItem, srcIndex)
                }
            }
            mOnChildSwapEvent?.invoke(srcIndex, dstIndex)
        }

        fun onDeletingView(view: StackEditContainerView) {
            mDeletingViews.add(view)
        }

        fun onViewDeleted(view: StackEditContainerView) {
            mDeletingViews.remove(view)
        }

        val deletingViews: CopyOnWriteArraySet<StackEditContainerView>
            get() = mDeletingViews

        fun isDeletingViews(): Boolean {
            return mDeletingViews.isNotEmpty()
        }

        val progress: Float
            get() = mProgress

        val totalOffset: Float
            get() = mTotalOffset

        fun getProxyChildAt(index: Int) = items.getOrNull(index)?.view

        fun indexOfProxyChild(view: StackEditContainerView?): Int {
            items.forEachIndexed { index, item ->
                if (item.view == view) {
                    return index
                }
            }
            return -1
        }

        fun clearDeletingViews() {
            mDeletingViews.clear()
        }

        fun forEachVisibleView(block: (layer: Int, view: StackEditContainerView?) -> Unit) {
            for (index in mFirstLayerViewIndex..mLastLayerViewIndex) {
                block.invoke(getLayer(index), getProxyChildAt(index))
            }
        }

        /**
         * Visits the center and then the earlier layers going outward, then the later layers going
         * outward, so the views nearest the center are handled first.
         */
        fun forEachVisibleViewFromCenterToEdge(block: (layer: Int, view: StackEditContainerView?) -> Unit) {
            for (index in centerLayerViewIndex downTo mFirstLayerViewIndex) {
                block.invoke(getLayer(index), getProxyChildAt(index))
            }
            for (index in centerLayerViewIndex + 1..mLastLayerViewIndex) {
                block.invoke(getLayer(index), getProxyChildAt(index))
            }
        }

        /**
         * Counts as overscroll when the offset is exactly at a bound, not only past it.
         */
        fun isOverScroll(): Boolean {
            return mTotalOffset >= mMaxOffset || mTotalOffset <= mMinOffset
        }

        val firstLayerViewIndex: Int
            get() = mFirstLayerViewIndex

        val lastLayerViewIndex: Int
            get() = mLastLayerViewIndex

        /**
         * Layer is relative to the center. Negative values are before the center, 0 is the center,
         * and positive values are after it.
         */
        fun getLayer(index: Int, centerIndex: Int = centerLayerViewIndex): Int {
            return index - centerIndex
        }

        fun updateDrawingCenterLayerViewIndexInFlatState(index: Int = currentPosition) {
            mProxy.mDrawingCenterIndexInFlatState = index
        }

        val centerLayerViewIndex: Int
            get() = mCenterLayerViewIndex

        val nearestCenterLayerViewIndex: Int
            get() = mNearestCenterLayerViewIndex

        fun addItem(itemInfo: ItemInfo, view: StackEditContainerView) {
            items.add(StackItem(itemInfo, view))
            mProxy.onUpdateOffsets()
        }

        fun addItem(item: StackItem) {
            items.add(item)
            mProxy.onUpdateOffsets()
        }

        /**
         * The scroll range runs from 0 down to minus one layer height per scrollable item.
         * Overscroll may go 1.5 layers past either end. With mLayerHeight 100 and 4 scrollable
         * items, the range is [-400, 0] and the overscroll range is [-550, 150].
         */
        fun onUpdateOffsets() {
            mMaxOffset = 0F
            mMinOffset = -(mLayerHeight * getMaxScrollItemCount()).toFloat()

            mMaxOverscrollOffsetDelta = mLayerHeight.toFloat() * 1.5F
            mMaxOverscrollOffset = (mMaxOffset) + (mMaxOverscrollOffsetDelta)
            mMinOverscrollOffset = (mMinOffset) - (mMaxOverscrollOffsetDelta)
        }

        fun addItem(item: StackItem, index: Int) {
            items.add(index, item)
            mProxy.onUpdateOffsets()
        }

        fun onUpdateTotalOffset(
            allowOverScroll: Boolean,
            alignTotalOffset: Boolean,
            updateDrawingLayers: Boolean,
            block: Float.() -> Float
        ) {
            // A zero layer height would make the layer division meaningless, so the offset is left
            // untouched until the height is known.
            if (mLayerHeight == 0) {
                if (LogUtilsConfig.DEBUG_STACK) LogUtils.d("STACK-StackEditView", "alignTotalOffset: mLayerHeight is 0!") else Unit
                return
            }
            mTotalOffset = block(mTotalOffset)
            if (alignTotalOffset) {
                // Snaps the offset to a whole number of layers. With mLayerHeight 100, an offset
                // of -249 becomes -200 and -251 becomes -300.
                mTotalOffset = (mTotalOffset / mLayerHeight).roundToInt() * mLayerHeight.toFloat()
            }
            // Clamping runs before the visible window is recomputed, so the window is always
            // derived from the clamped offset.
            limitTotalOffset(allowOverScroll)
            updateVisibleWindow(updateDrawingLayers)
        }

        private fun updateVisibleWindow(updateDrawingLayers: Boolean) {
            if (mLayerHeight == 0 || height == 0) return
            // mProgress is the fraction of a layer scrolled past the current center layer. Inside
            // the bounds it is in [0, 1); beyond a bound it measures the overscroll in layers.
            // With mLayerHeight 100, an offset of -250 gives 0.5, and an offset of 30 past
            // mMaxOffset 0 gives -0.3.
            mProgress =
                when {
                    mTotalOffset > mMaxOffset -> -(mTotalOffset - mMaxOffset) / mLayerHeight
                    mTotalOffset < mMinOffset -> -(mTotalOffset - mMinOffset) / mLayerHeight
                    else -> -mTotalOffset % mLayerHeight / mLayerHeight
                }
            // the layer the current offset has scrolled into
            val newCenter = getCenterLayerViewIndexWithLimit { (-mTotalOffset / mLayerHeight).toInt() }
            val centerChanged = mCenterLayerViewIndex != newCenter
            if (centerChanged) mCenterLayerViewIndex = newCenter
            mFirstLayerViewIndex = mStackEditLayout.getFirstLayerViewIndex(mCenterLayerViewIndex)
            mLastLayerViewIndex = mStackEditLayout.getLastLayerViewIndex(mCenterLayerViewIndex, childCount)
            // the center layer, or the next one once more than half of it is scrolled past
            val newNearestCenter = getCenterLayerViewIndexWithLimit { mCenterLayerViewIndex + mProgress.roundToInt() }
            if (mNearestCenterLayerViewIndex != newNearestCenter) {
                // The first assignment after the -1 start value only records the index, so
                // setCurrentPosition is not called during initial setup.
                if (mNearestCenterLayerViewIndex != -1) setCurrentPosition(newNearestCenter)
                mNearestCenterLayerViewIndex = newNearestCenter
            }
            if (updateDrawingLayers) {
                mDrawingCenterIndexInStackState = mNearestCenterLayerViewIndex
            }
            // The listener is notified last, so it sees the new center, the first and last visible
            // indices, and the nearest center index already updated.
            if (centerChanged) onCenterLayerChanged(mCenterLayerViewIndex)
        }

        /**
         * Hides a view entirely while keeping its scale and translation at the target, so a later
         * fade-in starts from the correct geometry.
         */
        fun setInvisibleViewsInNormalState(index: Int, targetTranslationY: Float) {
            val child = getProxyChildAt(index)
            val layer = getLayer(index)
            if (child != null) {
                child.alpha = 0F
                child.setShadowAlpha(0F)
                child.setMaskAlpha(0F)
                val scale = mLayoutState.getScaleInNormalState(layer, 0F)
                child.scaleX = scale
                child.scaleY = scale
                child.translationY = targetTranslationY
            }
        }

        fun onLayoutChildrenInStackState(
            springType: ViewSpringAnimationHelper.SpringType,
            alphaSpringType: ViewSpringAnimationHelper.SpringType,
            isTranslation: Boolean,
            withAnim: Boolean
        ) {
            val helper = mAnimationHelper
            val view = this@StackEditView
            for (index in 0 until childCount) {
                val layer = getLayer(index)
                val child = getProxyChildAt(index)
                StackEditLayout.getTargetLayerAndProgress(layer, progress).let { (targetLayer, targetProgress) ->
                    if (child != null) {
                        // A view whose target layer falls in the layer scope is fully hidden. So
                        // is the view at the maximum layer while overscrolling.
                        val alpha = when {
                            mProxy.isOverScroll() && view.isEqualMaxLayer(targetLayer),
                            view.meetLayerScope(targetLayer) -> 0F
                            else -> mLayoutState.getAlphaInNormalState(targetLayer, targetProgress)
                        }
                        val shadowAlpha = mStackEditLayout.getShadowAlpha(targetLayer, targetProgress)
                        val maskAlpha = mStackEditLayout.getMaskAlpha(targetLayer, targetProgress)
                        val translationY = mStackEditLayout.getTranslationYInNormalState(targetLayer, targetProgress)
                        val scale = mStackEditLayout.getScaleInNormalState(targetLayer, targetProgress)
                        // Values are applied directly, without springs, when animation is off, or
                        // for in-scope layers during a translation.
                        if (view.meetLayerScope(targetLayer) && isTranslation || !withAnim) {
                            child.alpha = alpha
                            child.setShadowAlpha(shadowAlpha)
                            child.setMaskAlpha(maskAlpha)
                            child.scaleX = scale
                            child.scaleY = scale
                            child.translationX = 0F
                            child.translationY = translationY
                        } else {
                            helper.animateSpringAlphaTo(child, alpha, alphaSpringType)
                            helper.animateSpringShadowAlphaTo(child, shadowAlpha, alphaSpringType)
                            helper.animateSpringMaskAlphaTo(child, maskAlpha, alphaSpringType)
                            helper.animateSpringTranslationXTo(child, 0F, springType)
                            helper.animateSpringTranslationYTo(child, translationY, springType)
                            helper.animateSpringScaleTo(child, scale, springType)
                        }
                    }
                }
            }
        }

        fun onLayoutChildrenInFlatState(
            springType: ViewSpringAnimationHelper.SpringType,
            alphaSpringType: ViewSpringAnimationHelper.SpringType,
            isTranslation: Boolean
        ) {
            if (mLayerHeight == 0) return
            val helper = mAnimationHelper
            val view = this@StackEditView
            // The dragged slot shows mDragDstView at low alpha instead of the dragged item's own
            // view. If mDragDstView is null, that slot is skipped.
            val dragIndex = mDragState?.index
            for (index in 0 until childCount) {
                var child: View? = getProxyChildAt(index)
                val layer = getLayer(index)
                val scale = mStackEditLayout.mScaleInFlatState
                val translationY = getTranslationYInFlatStateForLayer(layer, progress)
                val alpha =
                    if (dragIndex != null && index == dragIndex) {
                        child = mDragDstView
                        0.1F
                    } else {
                        1F
                    }
                if (child != null) {
                    // A view at exactly zero alpha is given 1/256 first, so the alpha spring
                    // starts from a nonzero value.
                    if (child.alpha == 0F) {
                        child.alpha = 0.00390625F
                    }
                    if (child is StackEditContainerView) {
                        if (view.meetLayerScope(layer) && isTranslation) {
                            child.setShadowAlpha(0F)
                            child.setMaskAlpha(0F)
                        } else {
                            helper.animateSpringShadowAlphaTo(child, 0F, alphaSpringType)
                            helper.animateSpringMaskAlphaTo(child, 0F, alphaSpringType)
                        }
                    }

                    if (view.meetLayerScope(layer) && isTranslation) {
                        child.alpha = alpha
                        child.scaleX = scale
                        child.scaleY = scale
                        child.translationX = 0F
                        child.translationY = translationY
                    } else {
                        helper.animateSpringAlphaTo(child, alpha, alphaSpringType)
                        helper.animateSpringScaleTo(child, scale, springType)
                        helper.animateSpringTranslationXTo(child, 0F, springType)
                        // The trailing 0.01F is passed to the translation spring only in the flat
                        // state.
                        helper.animateSpringTranslationYTo(
                            child,
                            translationY,
                            springType,
                            0.01F
                        )
                    }
                }
            }
        }

    }

}
