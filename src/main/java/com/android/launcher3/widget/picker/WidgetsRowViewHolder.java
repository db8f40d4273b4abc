/*
 * The base holder for a picker row. It finds the table that hosts the row's widget cells and owns
 * its own map from widget item to preview bitmap. A null view leaves the table null while the map
 * is still created.
 */
package com.android.launcher3.widget.picker;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.R;
import com.android.launcher3.model.WidgetItem;

import java.util.HashMap;
import java.util.Map;

public class WidgetsRowViewHolder extends RecyclerView.ViewHolder {

    public final WidgetsListTableView tableContainer;
    public final Map<WidgetItem, Bitmap> previewCache = new HashMap<>();

    public WidgetsRowViewHolder(View view) {
        super(view);
        if (view == null) {
            this.tableContainer = null;
        } else {
            this.tableContainer = view.findViewById(R.id.widgets_table);
        }
    }

}
