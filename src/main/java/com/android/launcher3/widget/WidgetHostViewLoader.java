/*
 * A drag listener tied to one picker view. When a drag starts, it reads the view's pending widget
 * and computes the widget's size options for its span. It pushes those options to the framework
 * only if the view is a host view with a bound id. The options stay readable through
 * getWidgetOptions, and the listener removes itself from the drag controller when the drag ends.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetHostView;
import android.os.Bundle;
import android.view.View;

import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.widget.util.WidgetSizes;

/**
 * Prepares the widget dragged from the picker while the drag runs: its size options are
 * computed when the drag starts (so the drop binds at once); the loader removes itself when
 * the drag ends.
 */
public class WidgetHostViewLoader implements DragController.DragListener {

    final Launcher mLauncher;
    final View mView;
    private Bundle mWidgetOptions;

    public WidgetHostViewLoader(Launcher launcher, View view) {
        mLauncher = launcher;
        mView = view;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        Object tag = mView.getTag();
        // Drags of anything other than a pending widget, such as a shortcut, leave the options
        // untouched.
        if (!(tag instanceof PendingAddWidgetInfo)) {
            return;
        }
        PendingAddWidgetInfo info = (PendingAddWidgetInfo) tag;
        if (info.info != null && info.info.provider != null) {
            // A null device profile makes WidgetSizes look it up from the launcher context.
            mWidgetOptions = WidgetSizes.getWidgetSizeOptions(mLauncher, null,
                    info.info.provider, info.spanX, info.spanY);
        }
        // Only a host view already bound to an id above 0 is told its options; otherwise they are
        // only kept for getWidgetOptions.
        if (mView instanceof AppWidgetHostView && mWidgetOptions != null
                && ((AppWidgetHostView) mView).getAppWidgetId() > 0) {
            android.appwidget.AppWidgetManager.getInstance(mLauncher).updateAppWidgetOptions(
                    ((AppWidgetHostView) mView).getAppWidgetId(), mWidgetOptions);
        }
    }

    /** The size options computed for the dragged widget, or null before the drag starts. */
    public Bundle getWidgetOptions() {
        return mWidgetOptions;
    }

    @Override
    public void onDragEnd() {
        if (mLauncher.getDragController() != null) {
            // Because it removes itself, the listener serves a single drag; a later drag needs it
            // added again.
            mLauncher.getDragController().removeDragListener(this);
        }
    }
}
