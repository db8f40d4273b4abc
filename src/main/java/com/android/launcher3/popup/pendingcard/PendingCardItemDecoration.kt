/*
 * Sets the vertical gaps between pending cards according to the container's inner vertical
 * alignment state. The first and middle items get a fixed gap below them. The last item gets a
 * bottom offset chosen from the span size of the last data feed, and the first may also get a top
 * offset that shifts the stack down. No offsets are applied when the minimum and original maximum
 * card heights match.
 */
package com.android.launcher3.popup.pendingcard

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.R

class PendingCardItemDecoration(
    val context: Context,
    val cardViewContainer: PendingCardContainer
): RecyclerView.ItemDecoration() {
    private val verticalSpaceHeight = context.resources.getDimensionPixelSize(R.dimen.pending_card_space_between_item)
    /**
     * Half the height difference between four-span and two-span cards, truncated; for sizes 300
     * and 140 it is 80.
     */
    private val verticalSpaceCompensate: Int = ((context.resources.getDimensionPixelSize(R.dimen.pending_card_size_FOUR_SPAN) - context.resources.getDimensionPixelSize(R.dimen.pending_card_size_TWO_SPAN)) / 2f).toInt()
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // RecyclerView passes a zeroed rect, so this early return leaves every item without
        // offsets.
        if (cardViewContainer.minCardSize.y == cardViewContainer.originMaxCardSize.y) {
            return
        }
        // Every child must be a PendingCardView and the adapter a PendingCardAdapter, or these
        // casts throw.
        val item = view as PendingCardView
        val adapter = parent.adapter!!
        val dataFeeds = (adapter as PendingCardAdapter).data
        when(cardViewContainer.innerAlignStateVertical) {
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_TOP -> {
                // A child with no adapter position gets -1 and falls to the middle-item branch.
                val pos = parent.getChildAdapterPosition(view)
                // The first-item check comes first, so a single-item list never reaches the
                // itemCount - 2 index below.
                if (pos == 0) {
                    outRect.bottom = verticalSpaceHeight
                } else if (pos == parent.adapter!!.itemCount - 1) {
                    //当Sum下方没有pending卡或者Pending卡下方没有Sum时，调整item间距，使最后一张卡与容器底部对齐
                    val lastItemSpanSize = if (item.mType == 3) {
                        // For a last item of type 3 the span size is taken from the feed just
                        // before it.
                        dataFeeds[parent.adapter!!.itemCount - 2].size
                    } else {
                        dataFeeds[parent.adapter!!.itemCount - 1].size
                    }
                    // With a compensation of 80, a span size of 3 gives no bottom offset, while 2
                    // gives 160.
                    if (lastItemSpanSize > 2) {
                        //底部有两张以上的pending卡（包括sum卡）紧挨着，存在叠加定位显示时，不压缩items间距
                        outRect.bottom = 0
                    } else {
                        //底部只有一张pending卡存在且前面不存在叠加定位显示时，需要压缩items间距
                        outRect.bottom = verticalSpaceCompensate * 2
                    }
                } else {
                    outRect.bottom = verticalSpaceHeight
                }
            }

            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_BOTTOM -> {
                val pos = parent.getChildAdapterPosition(view)
                if (pos == 0) {
                    outRect.bottom = verticalSpaceHeight
                    // Twice the compensation above the first item pushes the whole stack toward
                    // the bottom.
                    outRect.top = verticalSpaceCompensate * 2
                } else if (pos == parent.adapter!!.itemCount - 1) {
                    outRect.bottom = 0
                } else {
                    outRect.bottom = verticalSpaceHeight
                }
            }

            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_CENTER -> {
                val pos = parent.getChildAdapterPosition(view)
                if (pos == 0) {
                    outRect.bottom = verticalSpaceHeight
                    // Center alignment puts one compensation above the first item and at most one
                    // below the last, where top and bottom alignment put two on a single side.
                    outRect.top = verticalSpaceCompensate
                } else if (pos == parent.adapter!!.itemCount - 1) {
                    //当Sum下方没有pending卡或者Pending卡下方没有Sum时，调整item间距，使最后一张卡与容器底部对齐
                    val lastItemSpanSize = if (item.mType == 3) {
                        dataFeeds[parent.adapter!!.itemCount - 2].size
                    } else {
                        dataFeeds[parent.adapter!!.itemCount - 1].size
                    }
                    if (lastItemSpanSize > 2) {
                        //底部有两张以上的pending卡（包括sum卡）紧挨着，存在叠加定位显示时，不压缩items间距
                        outRect.bottom = 0
                    } else {
                        //底部只有一张pending卡存在且前面不存在叠加定位显示时，需要压缩items间距
                        outRect.bottom = verticalSpaceCompensate
                    }
                } else {
                    outRect.bottom = verticalSpaceHeight
                }
            }

            // No alignment leaves all offsets at zero.
            PendingCardContainer.InnerVerticalAlignState.ALIGN_VERTICAL_NONE -> {}
        }
    }
}
