/*
 * Starts HomeActivity under Robolectric and clicks its buttons by position. The first child of the
 * content view is taken as the button row. Its second button opens the system settings, and its
 * first starts nothing when the home server app is not installed, as in this test environment.
 */
package de.ralbetra.giralauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private ViewGroup buttons(HomeActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void settingsButtonOpensSettings() {
        HomeActivity activity = start();
        buttons(activity).getChildAt(1).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void homeServerButtonDoesNothingWithoutThatApp() {
        HomeActivity activity = start();
        buttons(activity).getChildAt(0).performClick();
        // getNextStartedActivity is null, so the click neither started an activity nor threw.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
