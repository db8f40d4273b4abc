/*
 * Checks that launching the activity with the go-to-recents action from a caller it does not
 * recognise finishes it at once and sends no broadcast. In that case the action produces nothing
 * visible to other components.
 */
package com.oplus.quickstep.locksetting.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleActionsActivityTest {

    @Test
    public void callerThatIsNotTheAssistantGetsNothing() {
        Intent intent = new Intent(GoogleActionsActivity.GA_GOTORECENT_ACTION);
        GoogleActionsActivity activity =
                Robolectric.buildActivity(GoogleActionsActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
