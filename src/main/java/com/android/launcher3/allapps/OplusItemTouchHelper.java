/*
 * Extends the library's item touch helper only so that it takes a callback type with a release
 * hook. The hook's default body is empty, so subclasses override it only when they must react to
 * the drop.
 */
package com.android.launcher3.allapps;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Item touch helper of the all apps lists, driven by an {@link OplusItemTouchHelper.Callback}. */
public class OplusItemTouchHelper extends ItemTouchHelper {

    public OplusItemTouchHelper(Callback callback) {
        super(callback);
    }

    /** An item touch callback that is also told when the dragged item is let go. */
    public abstract static class Callback extends ItemTouchHelper.Callback {
        /** The dragged item was let go. */
        public void onViewReleased(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        }
    }
}
