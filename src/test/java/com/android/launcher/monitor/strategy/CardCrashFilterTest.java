/*
 * Runs GarsatiaErrCaughtStrategy on crashes whose only stack frame is in a card class. It expects
 * onHandle to return true five times, then false on the sixth crash, then true again once the
 * clock moves past the ten-second window.
 */
package com.android.launcher.monitor.strategy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The crash monitor's rule on card crashes: a few are caught, a burst of them crashes. */
@RunWith(RobolectricTestRunner.class)
public class CardCrashFilterTest {

    /**
     * The one frame points at a seedling card class, which is what makes the exception count as a
     * card crash.
     */
    private static RuntimeException cardCrash() {
        RuntimeException crash = new RuntimeException("card failed");
        crash.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("garsatia.app.seedling.SeedlingCardImpl", "load", null, 1)});
        return crash;
    }

    @Test
    public void theSixthCardCrashInTenSecondsIsLetThroughAndTheNextWindowCatchesAgain() {
        GarsatiaErrCaughtStrategy strategy = new GarsatiaErrCaughtStrategy();
        for (int crash = 0; crash < 5; crash++) {
            assertTrue(strategy.onHandle(Thread.currentThread(), cardCrash()));
        }
        assertFalse(strategy.onHandle(Thread.currentThread(), cardCrash()));
        // Moves Robolectric's SystemClock 11 s forward, past the window that held the six crashes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertTrue(strategy.onHandle(Thread.currentThread(), cardCrash()));
    }
}
