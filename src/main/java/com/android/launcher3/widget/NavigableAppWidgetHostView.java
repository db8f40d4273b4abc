/*
 * A widget host view that the drag layer treats as a draggable widget: it reports the widget type
 * and gives its own measured box as its drag bounds. The widget's content is its first child,
 * which callers reach through getWidgetChild.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.dragndrop.DraggableView;

/** Widget host view that lets the keyboard move the focus into the widget's children. */
public abstract class NavigableAppWidgetHostView extends BaseLauncherAppWidgetHostView
        implements DraggableView {

    public NavigableAppWidgetHostView(Context context) {
        super(context);
    }

    /** The view the widget draws into (the first child), or null. */
    public View getWidgetChild() {
        // Null while the host has no children yet.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public int getDescendantFocusability() {
        return super.getDescendantFocusability();
    }

    @Override
    public int getViewType() {
        return DRAGGABLE_WIDGET;
    }

    /** The widget's measured box, relative to the view. */
    @Override
    public void getWorkspaceVisualDragBounds(Rect bounds) {
        // Before the first measure both sizes are 0, so the bounds are empty.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
