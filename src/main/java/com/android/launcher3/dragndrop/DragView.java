package com.android.launcher3.dragndrop;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.views.ActivityContext;

/** A view that follows the finger during a drag, showing a picture of the dragged item. */
public abstract class DragView<T extends Context & ActivityContext> extends FrameLayout {

    public static final int VIEW_ZOOM_DURATION = 150;

    protected final T mActivity;
    public View mOriginView;

    public DragView(T launcher, android.graphics.drawable.Drawable drawable, int registrationX,
            int registrationY, float initialScale, float scaleOnDrop, float finalScaleDps) {
        super(launcher);
        mActivity = launcher;
    }

    public DragView(T launcher, View content, int width, int height, int registrationX,
            int registrationY, float initialScale, float scaleOnDrop, float finalScaleDps) {
        super(launcher);
        mActivity = launcher;
    }

    /** Listener for the drag view's removal from its parent. */
    public interface DragViewListener {
        void onDragViewRemoved();
    }
}
