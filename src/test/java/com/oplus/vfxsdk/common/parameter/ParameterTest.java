/*
 * Checks ParameterFloat's animation against an IUpdate that records every reported change as a
 * key=value string. It covers animating part way, retargeting from the current value, the end
 * listener, and reset.
 */
package com.oplus.vfxsdk.common.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.LinearInterpolator;

import com.oplus.vfxsdk.common.ChannelData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterTest {

    @Test
    public void animatesFromTheCurrentValueReportsChangesAndResets() {
        List<String> updates = new ArrayList<>();
        IUpdate update = new IUpdate() {
            @Override
            public void updateValue(String key, Object value) {
                updates.add(key + "=" + value);
            }

            @Override
            public void updateValueIndex(ChannelData channelData, String key, Object value, int index) {
                updateValue(key, value);
            }
        };
        boolean[] ended = new boolean[1];
        // Starts at 0 with a linear interpolator; setting the play time to 50 is expected to land
        // exactly half way to 1.
        ParameterFloat alpha = new ParameterFloat(new Param<>("alpha", 0f, new LinearInterpolator(), 100, 0, "bezier"), update);
        alpha.setAnimEndListener(() -> {
            ended[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        alpha.animate(1f);
        alpha.getAnimator().setCurrentPlayTime(50);
        assertEquals(0.5f, alpha.getValue(), 1e-4f);
        // Retargets from the current 0.5 to 0.75. Ending the animator jumps to the target and
        // fires the end listener, which must return Unit because it is a Kotlin lambda.
        alpha.animate(0.75f).start();
        alpha.getAnimator().end();
        assertEquals(0.75f, alpha.getValue(), 1e-4f);
        assertTrue(ended[0]);
        // Returns to the initial 0, which must also be the last update reported.
        alpha.reset();
        assertEquals(0f, alpha.getValue(), 0f);
        assertEquals("alpha=0.0", updates.get(updates.size() - 1));
        assertTrue(updates.contains("alpha=0.5"));
    }
}
