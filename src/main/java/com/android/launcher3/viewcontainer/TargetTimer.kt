/*
 * Mutable record pairing an optional view holder with a start time.
 */
package com.android.launcher3.viewcontainer

import androidx.recyclerview.widget.RecyclerView

data class TargetTimer(var viewHolder: RecyclerView.ViewHolder?, var startTime: Long)
