/*
 * A GridLayoutManager whose vertical scrolling can be switched off, while still deferring to the
 * parent class when enabled.
 */
package com.android.launcher.guide.side

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class LearningGesuresGridLayoutManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    private var mIsScrollEnabled: Boolean = true
    override fun canScrollVertically(): Boolean {
        return mIsScrollEnabled && super.canScrollVertically()
    }

    fun setScrollEnabled(flag: Boolean) {
        mIsScrollEnabled = flag
    }
}
