/*
 * Adds horizontal edge padding to a history RecyclerView. With three or more items, the first and
 * last items get a dp_20 inset on their outer sides, mirrored in RTL.
 */
package com.android.launcher.togglebar.arrange.history

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.R
import com.android.launcher3.Utilities

class HistoryItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // RecyclerView.NO_POSITION (-1) matches neither first nor last, so such a view gets zero
        // offsets.
        val itemPosition = parent.getChildAdapterPosition(view)
        val totalCount = state.itemCount
        val spacing16dp = view.context.resources.getDimensionPixelSize(R.dimen.dp_20)

        val isRtl = Utilities.isRtl(parent.resources)

        // Example with 5 items in LTR: position 0 gets a left inset, position 4 gets a right
        // inset, and positions 1 to 3 get none. With 1 or 2 items, every item gets zero.
        if (totalCount >= 3) {
            val isFirst = itemPosition == 0
            val isLast = itemPosition == totalCount - 1
            // Zeroing first makes middle items end with no inset; top and bottom are never set
            // here.
            outRect.left = 0
            outRect.right = 0

            if (isFirst) {
                if (isRtl) {
                    outRect.right = spacing16dp
                } else {
                    outRect.left = spacing16dp
                }
            }

            if (isLast) {
                if (isRtl) {
                    outRect.left = spacing16dp
                } else {
                    outRect.right = spacing16dp
                }
            }

        } else {
            outRect.left = 0
            outRect.right = 0
        }
    }

}
