package com.android.launcher3.dragndrop;

import android.view.DragEvent;
import android.view.MotionEvent;

import java.util.function.Consumer;

/** Base class for driving a drag/drop operation from touch or system drag events. */
public abstract class DragDriver {

    protected final EventListener mEventListener;
    protected final Consumer<MotionEvent> mSecondaryEventConsumer;

    public interface EventListener {
        void onDriverDragMove(float x, float y);

        void onDriverDragExitWindow();

        void onDriverDragEnd(float x, float y);

        void onDriverDragCancel();
    }

    public DragDriver(EventListener eventListener, Consumer<MotionEvent> sec) {
        mEventListener = eventListener;
        mSecondaryEventConsumer = sec;
    }

    /** Handles ending of the DragView animation. */
    public void onDragViewAnimationEnd() {
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onDragEvent(DragEvent event) {
        return false;
    }

    /** Drag driven by system drag events. */
    public static class SystemDragDriver extends DragDriver {
        public SystemDragDriver(EventListener eventListener, Consumer<MotionEvent> sec) {
            super(eventListener, sec);
        }
    }

    /** Drag driven by the touch events of the window. */
    public static class InternalDragDriver extends DragDriver {
        public InternalDragDriver(EventListener eventListener, Consumer<MotionEvent> sec) {
            super(eventListener, sec);
        }
    }
}
