package com.android.launcher3.dragndrop;

import android.content.Context;
import android.view.MotionEvent;

import com.android.launcher3.DropTarget;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.views.ActivityContext;

/** Class for initiating a drag within a view or across multiple views. */
public abstract class DragController<T extends ActivityContext>
        implements DragDriver.EventListener, TouchController {

    public static final int ANIMATION_START_DISAPPEAR = 0;
    public static final int ANIMATION_END_DISAPPEAR = 0;

    protected final T mActivity;
    public DragDriver mDragDriver = null;
    public DropTarget.DragObject mDragObject;
    protected DragOptions mOptions;

    public DragController(T activity) {
        mActivity = activity;
    }

    /** Interface to receive notifications when a drag starts or stops. */
    public interface DragListener {
        /** A drag has begun. */
        void onDragStart(DropTarget.DragObject dragObject, DragOptions options);

        /** The drag has ended. */
        void onDragEnd();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
