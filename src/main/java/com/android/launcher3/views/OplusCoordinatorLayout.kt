/*
 * Forwards window insets only to its widget_full_sheet child, which it looks up after inflation.
 * It applies no insets itself, and insets are dropped if they arrive before onFinishInflate or if
 * no such child exists.
 */
package com.android.launcher3.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.launcher3.Insettable
import com.android.launcher3.R

class OplusCoordinatorLayout : CoordinatorLayout, Insettable {
    private var mWidgetsFullSheet: OplusWidgetsFullSheet? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)
    override fun onFinishInflate() {
        super.onFinishInflate()
        mWidgetsFullSheet = findViewById(R.id.widget_full_sheet)
    }

    override fun setInsets(insets: Rect) {
        mWidgetsFullSheet?.setInsets(insets)
    }
}
