/*
 * Abstract slide-in sheet that acts as click, long-click and drag source for widget cells. Every
 * handler here is an empty default (clicks ignored, long clicks left unconsumed, drop results
 * ignored), so subclasses override the ones they need.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.views.AbstractSlideInView;

/** Base class for the bottom sheets that show widgets (long press starts a widget drag). */
public abstract class BaseWidgetSheet extends AbstractSlideInView<Launcher>
        implements View.OnClickListener, View.OnLongClickListener, DragSource {

    public BaseWidgetSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        // False leaves the long click unconsumed unless a subclass overrides this.
        return false;
    }

    /** Called when the widgets were bound to the sheet. */
    public void onWidgetsBound() {
    }

    /** The horizontal margin of the content changed. */
    protected void onContentHorizontalMarginChanged(int contentHorizontalMarginInPx) {
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
    }
}
