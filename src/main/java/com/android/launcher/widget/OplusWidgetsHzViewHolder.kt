/*
 * Holds one item of the horizontal widget list and the WidgetCell looked up by id in its view.
 */
package com.android.launcher.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.R
import com.android.launcher3.widget.WidgetCell

class OplusWidgetsHzViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val widgetCell = itemView.findViewById<WidgetCell>(R.id.widget_cell_id)
}
