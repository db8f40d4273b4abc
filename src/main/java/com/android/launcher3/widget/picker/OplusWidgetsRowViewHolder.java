/*
 * A row holder that, besides the table found by the superclass, looks up the row's scrolling list
 * and section title and clears the title's accessibility delegate. A null view group leaves both
 * fields null.
 */
package com.android.launcher3.widget.picker;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.R;

public class OplusWidgetsRowViewHolder extends WidgetsRowViewHolder {
    public final RecyclerView recyclerView;
    public final BubbleTextView title;

    public OplusWidgetsRowViewHolder(ViewGroup viewGroup) {
        super(viewGroup);
        if (viewGroup == null) {
            this.recyclerView = null;
            this.title = null;
            return;
        }
        this.recyclerView = viewGroup.findViewById(R.id.widgets_scroll_container);
        this.title = viewGroup.findViewById(R.id.section);
        this.title.setAccessibilityDelegate(null);
    }
}
