/*
 * Wraps a WidgetsListHeader as a RecyclerView item view, as a type separate from
 * WidgetsListHeaderHolder with the same field.
 */
package com.android.launcher3.widget.picker;

import androidx.recyclerview.widget.RecyclerView;

public final class WidgetsListSearchHeaderHolder extends RecyclerView.ViewHolder {
    final WidgetsListHeader mWidgetsListHeader;

    public WidgetsListSearchHeaderHolder(WidgetsListHeader widgetsListHeader) {
        super(widgetsListHeader);
        this.mWidgetsListHeader = widgetsListHeader;
    }
}
