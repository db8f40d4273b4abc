/*
 * A touch list view that also reports each item click to an optional sub-menu listener before the
 * normal list click handling runs. The four constructors only forward to the base view.
 */
package com.android.launcher3.popup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView

import com.garberex.appcompat.poplist.COUITouchListView

class MoreFunctionCOUITouchListView : COUITouchListView{

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private var mOnSubMenuItemClickListener: AdapterView.OnItemClickListener? = null

    override fun performItemClick(view: View?, position: Int, id: Long): Boolean {
        // The listener receives null for the AdapterView argument, so it can use only the view,
        // position and id. It fires before super, whatever super later returns.
        mOnSubMenuItemClickListener?.onItemClick(null, view, position, id)
        return super.performItemClick(view, position, id)
    }

    fun setOnSubMenuItemClickListener(listener: AdapterView.OnItemClickListener?) {
        mOnSubMenuItemClickListener = listener
    }
}
