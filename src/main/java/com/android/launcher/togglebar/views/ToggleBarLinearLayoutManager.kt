/*
 * A horizontal, non-reversed linear layout manager whose horizontal-scroll check just defers to
 * LinearLayoutManager.
 */
package com.android.launcher.togglebar.views

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class ToggleBarLinearLayoutManager(context: Context?) :
    LinearLayoutManager(context, HORIZONTAL, false) {
    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally()
    }
}
