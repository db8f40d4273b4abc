/*
 * Checks the two ways NotificationActivity finishes itself: any touch-down, or the third window
 * focus change. The activity is only created, not resumed, so each test drives these callbacks
 * directly.
 */
package com.android.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private NotificationActivity start() {
        return Robolectric.buildActivity(NotificationActivity.class).create().get();
    }

    @Test
    public void touchClosesTheScreen() {
        NotificationActivity activity = start();
        long now = SystemClock.uptimeMillis();
        // A single-pointer ACTION_DOWN at (1, 1) with no meta state is enough; no up event is
        // sent.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesOnTheThirdFocusChange() {
        NotificationActivity activity = start();
        // Focus true and then false leave the activity open; the third change, true again,
        // finishes it.
        activity.onWindowFocusChanged(true);
        activity.onWindowFocusChanged(false);
        assertFalse(activity.isFinishing());
        activity.onWindowFocusChanged(true);
        assertTrue(activity.isFinishing());
    }
}
