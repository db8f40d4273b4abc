package com.android.launcher.togglebar

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a toggle-bar list: [dividerSize] between neighbouring items and [paddingHorizontal]
 * before the first and after the last item, along the list's orientation.
 */
class RvItemDecoration(
    private val dividerSize: Int,
    private var paddingHorizontal: Int
) : RecyclerView.ItemDecoration() {

    fun updatePaddingHorizontal(padding: Int) {
        paddingHorizontal = padding
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val last = state.itemCount - 1
        val start = if (position == 0) paddingHorizontal else dividerSize
        val end = if (position == last) paddingHorizontal else 0
        val vertical = (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.VERTICAL
        val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        when {
            vertical -> outRect.set(0, start, 0, end)
            rtl -> outRect.set(end, 0, start, 0)
            else -> outRect.set(start, 0, end, 0)
        }
    }
}
