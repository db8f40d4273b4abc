/*
 * Default hit test for View implementers: the point is checked against the view's global visible
 * rect, and invisible views or non-Views answer false.
 */
package com.android.launcher3.stack.view;

import android.graphics.Rect;
import android.view.View;

public interface IVerticallyScrollableView {
    /**
     * 坐标(x,y)是否在本view的可见区域内
     *
     * @return true：在可见区域内
     */
    default boolean isTouchScrollView(View point, float x, float y, Rect rect) {
        if (this instanceof View view) {
            if (view.getVisibility() == View.VISIBLE) {
                view.getGlobalVisibleRect(rect);
                return rect.contains((int) x, (int) y);
            }
        }
        return false;
    }

}
