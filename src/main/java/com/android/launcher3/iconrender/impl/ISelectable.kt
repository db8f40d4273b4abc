/*
 * Describes a view that can take part in batch selection and exposes its select visuals, text
 * fade, dot hiding, bounds and drag source. The default methods read and write the tag and
 * selected state directly on the view from getOriginalView, so implementors only need to supply
 * that view for them. isSelectIconVisible reports false unless it is overridden.
 */
package com.android.launcher3.iconrender.impl

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import com.android.launcher3.DragSource

interface ISelectable<T: View> {
    /**
     * 应用选择状态
     */
    fun applySelectedState(fadeIn: Boolean, duration: Int, animate: Boolean)

    /**
     * 设置文字透明度
     */
    fun setSelectableTextAlpha(alpha: Float)


    fun getOriginalView(): T

    fun getDragSource(): DragSource?

    fun getViewBounds(outBounds: Rect?)

    fun hideDot(forceHideDot: Boolean, animated: Boolean)

    fun clearPressedBackground()

    fun reapplySelectState()

    fun resetPressAnimStateForLongClick()

    fun cancelTextAlphaAnimator()

    fun playTextAlphaAnimation(show: Boolean)

    fun setSelectedWithAnim(selected: Boolean)

    fun getSelectIcon(): Drawable?

    /** 选择图标是否可见 */
    fun isSelectIconVisible(): Boolean {
        return false
    }

    fun getTag(): Any? {
        return getOriginalView().tag;
    }

    fun isSelected(): Boolean {
        return getOriginalView().isSelected
    }

    fun setSelected(selected: Boolean) {
        getOriginalView().isSelected = selected
    }
}
