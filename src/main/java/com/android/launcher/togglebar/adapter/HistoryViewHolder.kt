/*
 * Holds the preview container, title and time views of one history item, looked up once from the
 * item layout so binding code can reuse them.
 */
package com.android.launcher.togglebar.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.R

class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val previewLayout: ConstraintLayout = itemView.findViewById(R.id.preview_layout)
  val historyTitle: TextView = itemView.findViewById(R.id.history_title)
  val historyTime: TextView = itemView.findViewById(R.id.history_time)
}
