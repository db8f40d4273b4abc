/*
 * Callback used by GenericTouchController; by default it declines every event, so the chain
 * continues.
 */
package com.android.launcher3.icons.touch;

import android.view.MotionEvent;

import com.android.launcher3.BubbleTextView;

public interface ITouchProcessor {

    default boolean handleOnTouchEvent(BubbleTextView btv, MotionEvent ev) {
        return false;
    }
}
