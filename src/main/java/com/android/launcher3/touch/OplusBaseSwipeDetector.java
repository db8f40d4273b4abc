/*
 * Pins the swipe detector's maximum velocity at 6000. The value is assigned after super returns,
 * so it replaces any value the base constructor set.
 */
package com.android.launcher3.touch;

import android.content.Context;
import android.view.ViewConfiguration;

public abstract class OplusBaseSwipeDetector extends com.android.launcher3.touch.BaseSwipeDetector {
    private static final int MAX_VELOCITY = 6000;

    public OplusBaseSwipeDetector(Context context, ViewConfiguration config, boolean setTempLog) {
        super(context, config, setTempLog);
        mMaxVelocity = MAX_VELOCITY;
    }
}
