/*
 * Turns touch events for one pointer into drag listener callbacks. Moves are forwarded directly. A
 * release runs a pre-end hook, a last move at the release point, and then the end callback, in
 * that order. A cancel is dropped when the listener is a DragController driven by a
 * SystemDragDriver.
 */
package com.android.launcher3.dragndrop;

import android.view.MotionEvent;

import java.util.function.Consumer;

public class OplusDragDriver extends DragDriver {

    public interface BaseEventListener {
        public void onDriverDragEndPre(float x, float y);
    }

    public OplusDragDriver(DragDriver.EventListener eventListener,
                              Consumer<MotionEvent> onTouchListener) {
        super(eventListener, onTouchListener);
    }

    public boolean onTouchEvent(MotionEvent event, int pointerId) {
        if (event == null) {
            return false;
        }

        float dragX = 0, dragY = 0;
        int action = event.getAction();
        // If the pointer is not in this event, findPointerIndex gives -1 and getX throws, so the
        // coordinates stay at 0.
        int pointerIndex = event.findPointerIndex(pointerId);

        try {
            dragX = event.getX(pointerIndex);
            dragY = event.getY(pointerIndex);
        } catch (IllegalArgumentException e) {
            dragX = 0;
        }

        // This uses getAction rather than the masked action, so secondary-pointer actions carrying
        // index bits match no case.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mEventListener.onDriverDragMove(dragX, dragY);
                break;

            case MotionEvent.ACTION_UP:
                mEventListener.onDriverDragEndPre(dragX, dragY);

                // The final move at the release point updates the drag position before the end
                // callback runs.
                mEventListener.onDriverDragMove(dragX, dragY);
                mEventListener.onDriverDragEnd(dragX, dragY);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Run the callback only if it is not system drag, since there is a special
                // event received for system drag
                if (mEventListener instanceof DragController
                        && (((DragController) mEventListener).mDragDriver instanceof SystemDragDriver)) {
                    return true;
                }

                mEventListener.onDriverDragCancel();
                break;
        }

        // Any non-null event counts as consumed, including actions that no case handles.
        return true;
    }
}
