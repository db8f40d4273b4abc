/*
 * Turns input during a drag into calls on an EventListener. The base class reads the window's
 * touch events, while SystemDragDriver ignores touches and reads platform drag events instead.
 * Each touch first goes to the optional secondary consumer, then becomes a move, end or cancel
 * callback according to its action. create picks the driver from the DragOptions, so the kind of
 * drag is fixed when the drag starts, and in create the listener is the drag controller itself.
 * Drivers keep no state of their own beyond SystemDragDriver's last position.
 */
package com.android.launcher3.dragndrop;

import android.view.DragEvent;
import android.view.MotionEvent;

import java.util.function.Consumer;

/** Base class for driving a drag/drop operation from touch or system drag events. */
public abstract class DragDriver {

    /**
     * Receives every callback; it is set once and never checked for null, so it must not be null.
     */
    protected final EventListener mEventListener;
    /**
     * Optional: when non-null it sees each touch before the driver acts on it, in both
     * onTouchEvent and onInterceptTouchEvent; SystemDragDriver skips it by overriding both.
     */
    protected final Consumer<MotionEvent> mSecondaryEventConsumer;

    /**
     * Callbacks carry coordinates exactly as the event reports them through getX and getY,
     * relative to the view that received the event.
     */
    public interface EventListener {
        void onDriverDragMove(float x, float y);

        /**
         * Sent only by SystemDragDriver, when the platform drag leaves this window.
         */
        void onDriverDragExitWindow();

        void onDriverDragEnd(float x, float y);

        /**
         * Sent for ACTION_CANCEL touches and, in SystemDragDriver, for every ACTION_DRAG_ENDED.
         */
        void onDriverDragCancel();

        /** Called on ACTION_UP before the final move and end callbacks. */
        default void onDriverDragEndPre(float x, float y) {
        }
    }

    public DragDriver(EventListener eventListener, Consumer<MotionEvent> sec) {
        mEventListener = eventListener;
        mSecondaryEventConsumer = sec;
    }

    /** Handles ending of the DragView animation. */
    public void onDragViewAnimationEnd() {
    }

    /** Handles a touch event during the drag. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSecondaryEventConsumer != null) {
            mSecondaryEventConsumer.accept(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            // ACTION_DOWN and any other action match no case and produce no callback, yet the
            // event is still reported as handled.
            case MotionEvent.ACTION_MOVE:
                mEventListener.onDriverDragMove(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                // On release the order is pre-end, then a last move to the release point, then
                // end, so the listener sees the final position before it ends the drag.
                mEventListener.onDriverDragEndPre(ev.getX(), ev.getY());
                mEventListener.onDriverDragMove(ev.getX(), ev.getY());
                mEventListener.onDriverDragEnd(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mEventListener.onDriverDragCancel();
                break;
        }
        return true;
    }

    /** Intercepts the touch events of the drag layer during the drag. */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSecondaryEventConsumer != null) {
            mSecondaryEventConsumer.accept(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            // While intercepting, a release ends the drag directly, with no pre-end hook and no
            // final move, unlike onTouchEvent.
            case MotionEvent.ACTION_UP:
                mEventListener.onDriverDragEnd(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mEventListener.onDriverDragCancel();
                break;
        }
        // Returns true for every action, including the ones that produce no callback.
        return true;
    }

    public boolean onDragEvent(DragEvent event) {
        // Touch-based drivers ignore platform drag events; only SystemDragDriver overrides this.
        return false;
    }

    /** Creates the driver of a drag: system drags follow drag events, others the touches. */
    public static DragDriver create(DragController<?> dragController, DragOptions options,
            Consumer<MotionEvent> sec) {
        // A simulated start point marks a drag that does not come from the touch stream. For an
        // accessible drag of that kind no driver is made, so callers must accept null. With no
        // options or no start point, the touch-based driver is built.
        if (options != null && options.simulatedDndStartPoint != null) {
            if (options.isAccessibleDrag) {
                return null;
            }
            return new SystemDragDriver(dragController, sec);
        }
        return new OplusDragDriver(dragController, sec);
    }

    /** Drag driven by system drag events. */
    public static class SystemDragDriver extends DragDriver {
        /**
         * Last reported drag position; it is updated on start, location and drop, and passed to
         * the end callback.
         */
        private float mLastX = 0;
        private float mLastY = 0;

        public SystemDragDriver(EventListener eventListener, Consumer<MotionEvent> sec) {
            super(eventListener, sec);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Touches are declined, so during a platform drag the position only ever comes from
            // onDragEvent.
            return false;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            final int action = event.getAction();
            switch (action) {
                // Returning true to ACTION_DRAG_STARTED is what makes the platform keep sending
                // this view the later events of the same drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mEventListener.onDriverDragMove(event.getX(), event.getY());
                    return true;
                case DragEvent.ACTION_DROP:
                    // A drop first moves to the drop point and then ends there; mLastX and mLastY
                    // equal the event's coordinates at that moment.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mEventListener.onDriverDragMove(event.getX(), event.getY());
                    mEventListener.onDriverDragEnd(mLastX, mLastY);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    mEventListener.onDriverDragExitWindow();
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The platform sends ACTION_DRAG_ENDED after every drag, including one that
                    // ended in a drop, so the listener also gets a cancel after onDriverDragEnd
                    // and has to handle that order.
                    mEventListener.onDriverDragCancel();
                    return true;
                default:
                    // Returning false tells the platform the event was not handled.
                    return false;
            }
        }
    }

    /** Drag driven by the touch events of the window. */
    public static class InternalDragDriver extends DragDriver {
        public InternalDragDriver(EventListener eventListener, Consumer<MotionEvent> sec) {
            super(eventListener, sec);
        }
    }
}
