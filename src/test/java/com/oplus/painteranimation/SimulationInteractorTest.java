/*
 * Checks that tryPaintAnimation returns false, painting nothing, for both a single ValueAnimator
 * and an AnimatorSet when no painter is present under Robolectric.
 */
package com.oplus.painteranimation;

import static org.junit.Assert.assertFalse;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimulationInteractorTest {

    @Test
    public void withoutThePainterNothingIsPainted() {
        assertFalse(SimulationInteractor.tryPaintAnimation("scene", "alpha",
                ValueAnimator.ofFloat(0f, 1f)));
        assertFalse(SimulationInteractor.tryPaintAnimation("scene", "set", new AnimatorSet()));
    }
}
