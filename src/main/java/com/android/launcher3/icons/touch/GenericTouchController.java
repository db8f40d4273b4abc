/*
 * Adapts an ITouchProcessor into the controller chain. When the processor returns true, the chain
 * stops with a handled result; otherwise the event goes on to the next controller.
 */
package com.android.launcher3.icons.touch;

import android.view.MotionEvent;

import com.android.launcher3.BubbleTextView;

public class GenericTouchController extends AbstractIconTouchController {

    private ITouchProcessor mProcessor;

    public GenericTouchController(ITouchProcessor processor) {
        mProcessor = processor;
    }

    @Override
    public TouchEventResult handleOnTouchEvent(BubbleTextView btv, MotionEvent ev) {
        // With a null processor this controller only forwards events.
        if (mProcessor != null) {
            if (mProcessor.handleOnTouchEvent(btv, ev)) {
                return TouchEventResult.get(true);
            }
        }
        return next(btv, ev);
    }
}
