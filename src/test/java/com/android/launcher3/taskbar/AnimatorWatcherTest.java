/*
 * Checks that the animator watcher, attached to an animator as a listener, reports that it is
 * animating between start and end, and passes each event on to its own listeners. Registering the
 * same listener twice still produces one start call and one end call. The listener already sees
 * isAnimating true while handling the start.
 */
package com.android.launcher3.taskbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnimatorWatcherTest {

    @Test
    public void tracksAnAnimationAndNotifiesEachListenerOnce() {
        AnimatorWatcher watcher = new AnimatorWatcher();
        int[] starts = new int[1];
        int[] ends = new int[1];
        boolean[] animatingAtStart = new boolean[1];
        AnimatorWatcher.Listener listener = new AnimatorWatcher.Listener() {
            @Override
            public void onAnimationStart() {
                starts[0]++;
                animatingAtStart[0] = watcher.isAnimating();
            }

            @Override
            public void onAnimationEnd() {
                ends[0]++;
            }
        };
        watcher.addListener(listener);
        // A second registration of the same object; the counts of 1 checked below show that it is
        // not notified twice.
        watcher.addListener(listener);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(100);
        animator.addListener(watcher);
        // With no start delay, start notifies the start listeners synchronously, so the watcher
        // reports animating right away.
        animator.start();
        assertTrue(watcher.isAnimating());
        // Advancing the main looper by 200 ms runs the 100 ms animation past its end.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(watcher.isAnimating());
        assertEquals(1, starts[0]);
        assertEquals(1, ends[0]);
        assertTrue(animatingAtStart[0]);
    }
}
