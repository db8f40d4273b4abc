/*
 * A host view for a widget that is not ready yet. applyState asks for a new layout pass and then a
 * redraw, so the view shows its current state.
 */
package com.android.launcher3.widget;

import android.content.Context;

/** The host view of a widget that is still being installed or restored. */
public class PendingAppWidgetHostView extends LauncherAppWidgetHostView {

    public PendingAppWidgetHostView(Context context) {
        super(context);
    }

    /** Shows the current state of the pending widget: its info is read again and redrawn. */
    public void applyState() {
        requestLayout();
        invalidate();
    }
}
