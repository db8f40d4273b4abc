/*
 * Checks a spring animation that moves a FloatValueHolder toward a target, with frames driven by
 * hand on a fake clock that advances 16 ms per frame. The shared mAnim is a stiff, non-bouncy
 * spring over mHolder. listenEnd copies the end callback's canceled flag and final value into
 * mEnd, and update listeners record the largest value seen. Each test starts the spring, runs some
 * frames, then retargets, skips, cancels or clamps it, and checks the settled value and the end
 * report.
 */
package com.android.quickstep.util.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpringAnimationTest {
    /**
     * The holder starts at 0, so every animateToFinalPosition on mAnim begins its first run from
     * 0.
     */
    private final FloatValueHolder mHolder = new FloatValueHolder(0f);
    private final SpringAnimation mAnim = new SpringAnimation(mHolder)
            .setSpring(new SpringForce().setStiffness(1500f)
                    .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY));
    /**
     * Index 0 holds canceled as 1 or 0 and index 1 holds the end value; both stay NaN until the
     * end listener fires, so a missing callback fails the exact assertEquals checks.
     */
    private final float[] mEnd = {Float.NaN, Float.NaN};

    /**
     * Shared by every runFrames call, so frame times keep rising across calls within one test.
     */
    private long mTime = 1000;

    // drives frames every 16ms by hand, so the test does not hang on the looper's frame clock
    private void runFrames(SpringAnimation anim, long ms) {
        // The loop also stops once the animation is no longer running, so a long budget on a
        // settled spring costs nothing; 50 ms from 1000 runs frames at 1000, 1016, 1032 and 1048,
        // which is four frames.
        for (long end = mTime + ms; mTime < end && anim.isRunning(); mTime += 16) {
            anim.doAnimationFrame(mTime);
        }
    }

    private void runFrames(long ms) {
        runFrames(mAnim, ms);
    }

    private void listenEnd() {
        mAnim.addEndListener((animation, canceled, value, velocity) -> {
            mEnd[0] = canceled ? 1f : 0f;
            mEnd[1] = value;
        });
    }

    @Test
    public void settlesExactlyOnTargetWithoutOvershootAndRetargetsWhileRunning() {
        listenEnd();
        float[] max = {0f};
        // With no-bounce damping and the target lowered from 100 to 50, the value must never pass
        // 100.
        mAnim.addUpdateListener((animation, value, velocity) -> max[0] = Math.max(max[0], value));
        mAnim.animateToFinalPosition(100f);
        runFrames(50);
        assertTrue(mAnim.isRunning());
        // After the first four frames the value lies strictly between start and target, so the
        // retarget below really happens mid-flight.
        assertTrue(mHolder.getValue() > 0f && mHolder.getValue() < 100f);
        // Retargeting a running spring must not end it, so the single end report carries 50 and
        // canceled false.
        mAnim.animateToFinalPosition(50f);
        runFrames(2000);
        assertFalse(mAnim.isRunning());
        assertEquals(0f, mEnd[0], 0f);
        assertEquals(50f, mEnd[1], 0f);
        assertEquals(50f, mHolder.getValue(), 0f);
        assertTrue(max[0] <= 100f);
    }

    @Test
    public void skipToEndJumpsToTargetAndCancelReportsCanceled() {
        listenEnd();
        mAnim.animateToFinalPosition(100f);
        runFrames(20);
        // skipToEnd finishes on a later frame, so frames run again before the value and end report
        // are checked.
        mAnim.skipToEnd();
        runFrames(20);
        assertEquals(100f, mHolder.getValue(), 0f);
        assertEquals(0f, mEnd[0], 0f);

        mAnim.animateToFinalPosition(0f);
        runFrames(20);
        // cancel ends the animation at once with canceled true, leaving the value part way down
        // from 100 toward 0.
        mAnim.cancel();
        assertFalse(mAnim.isRunning());
        assertEquals(1f, mEnd[0], 0f);
        assertTrue(mHolder.getValue() > 0f);
    }

    @Test
    public void springStepKeepsValueWithinBoundsAndUnderdampedOvershoots() {
        SpringForce bouncy = new SpringForce(1f).setStiffness(200f)
                .setDampingRatio(SpringForce.DAMPING_RATIO_HIGH_BOUNCY);
        // One 160 ms step from value 0 at rest toward final position 1; high-bounce damping
        // carries the value past 1.
        DynamicAnimation.MassState state = bouncy.updateValues(0, 0, 160);
        assertTrue(state.mValue > 1f);
        FloatValueHolder holder = new FloatValueHolder(0f);
        // The same bouncy spring with maxValue 1 clamps every frame, so the recorded peak is
        // exactly 1 and the overshoot never shows.
        SpringAnimation clamped = new SpringAnimation(holder, 1f).setMaxValue(1f)
                .setMinimumVisibleChange(0.001f);
        clamped.getSpring().setStiffness(200f).setDampingRatio(SpringForce.DAMPING_RATIO_HIGH_BOUNCY);
        clamped.start();
        float[] max = {0f};
        clamped.addUpdateListener((animation, value, velocity) -> max[0] = Math.max(max[0], value));
        runFrames(clamped, 5000);
        assertEquals(1f, max[0], 0f);
        assertEquals(1f, holder.getValue(), 0f);
    }
}
