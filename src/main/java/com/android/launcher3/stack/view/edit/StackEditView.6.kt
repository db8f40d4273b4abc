package com.android.launcher3.stack.view.edit

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.absoluteValue

open class StackEditView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {
    data class DragState(
        var index: Int,
        var item: StackItem,
        var dragView: View? = null,
        val originalScale: Float,
        val draggingScale: Float,
        val downX: Float,
        val downY: Float,
        var lastY: Float,
        val downTranslationX: Float,
        val downTranslationY: Float,
        var downPointerTranslationY: Float,
        var pointerTranslationY: Float,
        var accelerateStartTranslationY: Float,
        var accelerateEndTranslationY: Float,
        var maxAutoScrollTranslationY: Float,
        var isAutoScrollStarted: Boolean,
        var isAutoScrollingUp: Boolean,
        var isAutoScrollingDown: Boolean,
        var hasScrolledDown: Boolean,
        var hasScrolledUp: Boolean
        ) {
        val view: StackEditContainerView
            get() = item.view
    }

    enum class EditState {
        /**
         * isScrolling covers only SCROLLING_X and SCROLLING_Y, not SCROLLING_X_PHASE1 or
         * INTERCEPT_FROM_FLING.
         */
        NORMAL, SCROLLING_X, SCROLLING_X_PHASE1, SCROLLING_Y, DRAGGING, INTERCEPT_FROM_FLING;

        val isNormal: Boolean
            get() = this == NORMAL

        val isScrolling: Boolean
            get() = this == SCROLLING_X || this == SCROLLING_Y

        val isDragging: Boolean
            get() = this == DRAGGING
    }

    enum class LayoutState {
        STACK, FLAT
    }

    inner class Proxy {
        private fun getCenterLayerViewIndexWithLimit(block: () -> Int): Int {
            return when {
                // Past either scroll bound the center index is fixed to the end it overshot: 0
                // above the max, the last scrollable index below the min, so the block only runs
                // inside the bounds.
                mTotalOffset > mMaxOffset -> 0
                mTotalOffset < mMinOffset -> maxScrollItemCount
                else -> block()
            }
        }

        private val maxScrollItemCount: Int
            get() = when (mLayoutState) {
                // Both layouts scroll over every child, so the last reachable index is childCount
                // - 1; with no children this is -1.
                LayoutState.FLAT, LayoutState.STACK -> childCount - 1
            }

        private fun limitTotalOffset(allowOverScroll: Boolean = true) {
            var maxOffset = mMaxOffset
            var minOffset = mMinOffset
            if (mTotalOffset > maxOffset || mTotalOffset < minOffset) {
                // Damp the part beyond the scroll bounds instead of stopping hard
                var offset =
                    if (mTotalOffset > maxOffset) mTotalOffset - maxOffset else mTotalOffset - minOffset
                // The damped result depends only on the size of the overshoot; the sign is
                // restored below.
                offset = calculateDampingCurveResult(
                    1f,
                    mMaxOverscrollOffsetDelta,
                    offset.absoluteValue
                )
                // Pins the damped distance back onto the bound it crossed, keeping its side: past
                // the max it lands at maxOffset + offset, past the min at minOffset - offset.
                mTotalOffset =
                    Math.signum(mTotalOffset - (if (mTotalOffset > maxOffset) maxOffset else minOffset)) * offset + (if (mTotalOffset > maxOffset) maxOffset else minOffset)
            }
            // With overscroll allowed the final clamp uses the wider overscroll bounds, so the
            // damped overshoot stays visible; otherwise the offset is clamped hard to the scroll
            // bounds.
            if (allowOverScroll) {
                maxOffset = mMaxOverscrollOffset
            }
            if (allowOverScroll) {
                minOffset = mMinOverscrollOffset
            }
            if (mTotalOffset > maxOffset) {
                mTotalOffset = maxOffset
            }
            if (mTotalOffset < minOffset) {
                mTotalOffset = minOffset
            }
        }

        val items: MutableList<StackItem> = arrayListOf()
        var mNearestCenterLayerViewIndex = -1
        var mCenterLayerViewIndex = -1
        var mDrawingCenterIndexInStackState = -1
        var mDrawingCenterIndexInFlatState = -1
        var mLastLayerViewIndex = 0
        var mFirstLayerViewIndex = 0
        var mMaxOffset = 0f
        var mMinOffset = 0f
        var mMaxOverscrollOffset = 0f
        var mMinOverscrollOffset = 0f
        var mMaxOverscrollOffsetDelta = 0f
        var mTotalOffset = 0f
        var mProgress = 0f
        /**
         * A copy-on-write set, so deleting views can be added or removed while the set is being
         * iterated.
         */
        var mDeletingViews: CopyOnWriteArraySet<StackEditContainerView> = CopyOnWriteArraySet<StackEditContainerView>()

    }
}
