/*
 * Base of a chain of controllers that each look at a BubbleTextView touch event. A controller
 * either returns a TouchEventResult itself or calls next() to pass the event to the controller
 * linked by setNext.
 */
package com.android.launcher3.icons.touch;

import android.view.MotionEvent;

import com.android.launcher3.BubbleTextView;

public abstract class AbstractIconTouchController {

    private static final String TAG = "IconTouchController";

    private AbstractIconTouchController mNextController;

    public void setNext(AbstractIconTouchController next) {
        mNextController = next;
    }

    public TouchEventResult next(BubbleTextView btv, MotionEvent ev) {
        if (mNextController != null) {
            return mNextController.handleOnTouchEvent(btv, ev);
        }
        // The end of the chain reports the shared result as not handled, and leaves its intercept
        // flag as it was.
        return TouchEventResult.get(false);
    }

    public abstract TouchEventResult handleOnTouchEvent(BubbleTextView btv, MotionEvent ev);
}
