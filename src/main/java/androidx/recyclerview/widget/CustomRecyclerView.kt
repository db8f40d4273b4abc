/*
 * Changes how a RecyclerView shifts ViewHolder positions when an item moves: only the holders at
 * the two end positions trade places, while holders between them keep their positions. Attached
 * children are updated first, then the recycler's cached views, and then a layout is requested.
 */
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet

open class CustomRecyclerView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun offsetPositionRecordsForMove(from: Int, to: Int) {
        val h = mChildHelper.unfilteredChildCount
        val min = kotlin.math.min(from, to)
        val max = kotlin.math.max(from, to)

        for (i in 0 until h) {
            // The unfiltered count and lookup also cover children that the child helper currently
            // hides.
            val viewHolder = getChildViewHolderInt(mChildHelper.getUnfilteredChildAt(i))
            viewHolder?.let { holder ->
                val position = holder.mPosition
                if (position >= min && position <= max) {
                    // Example: a move from 2 to 5 sends the holder at 2 to 5 (+3) and the holder
                    // at 5 to 2 (-3), while holders at 3 and 4 stay put.
                    when (holder.mPosition) {
                        from -> holder.offsetPosition(to - from, false)
                        to -> holder.offsetPosition(from - to, false)
                    }
                    // Set for any holder in the range, including those whose position did not
                    // change.
                    mState.mStructureChanged = true
                }
            }
        }
        offsetRecyclerPositionRecordsForMove(from, to)
        requestLayout()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Marks the first layout as done as soon as the view is attached, whether or not a layout
        // pass has run.
        mFirstLayoutComplete = true
    }

    /**
     * Applies the same end-swap to the Recycler's cached views, which are not attached children
     * and so are missed by the child loop.
     */
    private fun offsetRecyclerPositionRecordsForMove(from: Int, to: Int) {
        val min = kotlin.math.min(from, to)
        val max = kotlin.math.max(from, to)
        val size = mRecycler.mCachedViews.size

        for (i in 0 until size) {
            val viewHolder = mRecycler.mCachedViews[i]
            viewHolder?.let { holder ->
                val position = holder.mPosition
                if (position >= min && position <= max) {
                    when (holder.mPosition) {
                        from -> holder.offsetPosition(to - from, false)
                        to -> holder.offsetPosition(from - to, false)
                    }
                    mState.mStructureChanged = true
                }
            }
        }
    }
}
