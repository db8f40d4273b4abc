/*
 * Feeds timestamped positions into OplusMotionPauseDetector and checks its paused state through
 * isPaused and, after listen(), through mChanges, which records each reported change. The cases
 * cover a sharp slowdown that pauses and needs two fast samples to resume, a reversal that does
 * not pause, and no new sample for 300 ms on the main looper, which pauses.
 */
package com.oplus.quickstep.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class OplusMotionPauseDetectorTest {
    private final List<Boolean> mChanges = new ArrayList<>();
    /**
     * The 300 ms that the timeout tests idle for matches the last argument.
     */
    private final OplusMotionPauseDetector mDetector =
            new OplusMotionPauseDetector(RuntimeEnvironment.getApplication(), 50, 300L);

    private void listen() {
        // The listener is a Kotlin function type seen from Java, so the lambda has to return
        // Unit.INSTANCE.
        mDetector.setOnMotionPauseListener(paused -> {
            mChanges.add(paused);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void rapidDecelerationPausesAndOnlyTwoFastSamplesResume() {
        listen();
        mDetector.addPosition(0f, 1000);
        mDetector.addPosition(100f, 1100);
        // Speed drops from 100 px per 100 ms to 10 px per 100 ms, a tenfold slowdown, which
        // pauses.
        mDetector.addPosition(110f, 1200);
        assertTrue(mDetector.isPaused());
        // The first of two 50 px steps per 100 ms leaves the detector paused; the second one ends
        // the pause.
        mDetector.addPosition(160f, 1300);
        assertTrue(mDetector.isPaused());
        mDetector.addPosition(210f, 1400);
        assertFalse(mDetector.isPaused());
        // after the first pause, slowing down alone no longer pauses
        mDetector.addPosition(220f, 1500);
        assertFalse(mDetector.isPaused());
        assertEquals(List.of(true, false), mChanges);
    }

    @Test
    public void reversingDirectionNeverStartsAPause() {
        mDetector.addPosition(200f, 1000);
        mDetector.addPosition(300f, 1100);
        // The last step goes back 1 px, against the earlier direction.
        mDetector.addPosition(299f, 1200);
        assertFalse(mDetector.isPaused());
    }

    @Test
    public void noNewSampleWithinTheTimeoutPauses() {
        listen();
        mDetector.addPosition(0f, 1000);
        mDetector.addPosition(100f, 1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertFalse(mDetector.isPaused());
        // 299 ms of idling is just short of the timeout; one more millisecond reaches 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(mDetector.isPaused());
        assertEquals(List.of(true), mChanges);
    }

    @Test
    public void aDragThatStopsWithNoFurtherSamplePausesAfterTheTimeout() {
        listen();
        mDetector.addPosition(0f, 1000);
        mDetector.addPosition(100f, 1100);
        // Steady steps of 100 px per 100 ms, so there is no slowdown to pause on before the
        // timeout.
        mDetector.addPosition(200f, 1200);
        assertFalse(mDetector.isPaused());
        // The finger holds still: no sample arrives any more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(mDetector.isPaused());
        assertEquals(List.of(true), mChanges);
    }
}
