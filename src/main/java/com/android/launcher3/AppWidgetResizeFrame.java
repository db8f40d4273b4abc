/*
 * A floating view of the resize-frame type that closes by detaching itself from its parent at
 * once, whatever the animate flag says. It also closes itself when a touch lands outside its
 * on-screen bounds.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;

/** The frame drawn around a widget while the user resizes it. */
public class AppWidgetResizeFrame extends AbstractFloatingView {

    public AppWidgetResizeFrame(Context context) {
        this(context, null);
    }

    public AppWidgetResizeFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppWidgetResizeFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void handleClose(boolean animate) {
        // The instanceof check also rejects a null parent, so closing a frame that is already
        // detached does nothing.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected boolean isOfType(int type) {
        // True for any mask with this bit set, such as TYPE_ALL or TYPE_HIDE_BACK_BUTTON.
        return (type & TYPE_WIDGET_RESIZE_FRAME) != 0;
    }

    /**
     * A popup container opened over the frame got the touch: a touch outside the frame closes
     * it (with the animation) so the popup shows alone; returns whether it closed.
     */
    public boolean handleCloseWithPopupContainer(android.view.MotionEvent ev) {
        // A null event or a closed frame never counts as handled.
        if (ev == null || !mIsOpen) {
            return false;
        }
        android.graphics.Rect bounds = new android.graphics.Rect();
        getGlobalVisibleRect(bounds);
        // Raw event coordinates are compared with the global visible rect; the int casts drop
        // fractions of a pixel.
        if (!bounds.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            close(true);
            return true;
        }
        return false;
    }
}
