/*
 * Checks that the lock screen recents activity ends itself during setup: after create, start and
 * resume it already reports that it is finishing.
 */
package com.android.quickstep;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenRecentsActivityTest {

    @Test
    public void finishesAsSoonAsItIsCreated() {
        LockScreenRecentsActivity activity =
                Robolectric.buildActivity(LockScreenRecentsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
