/*
 * Starts SplitToggleHelper with a fresh SplitScreenController before each test and drives the
 * helper's observers with real broadcasts. The main looper is idled after each broadcast so the
 * handlers run before the assertions. One test checks that a bad split-screen setting is rewritten
 * after a user switch. The other checks that an enterprise disable leaves the split state.
 */
package com.oplus.splitscreen.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.SplitToggleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The split screen helper's observers, registered as the shell's controller starts it. */
@RunWith(RobolectricTestRunner.class)
public class SplitScreenObserversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SplitScreenController controller;

    @Before
    public void initHelper() {
        // The helper is a singleton. Clearing sInstance by reflection makes init run again for
        // each test's new controller instead of keeping the one from an earlier test.
        ReflectionHelpers.setStaticField(SplitToggleHelper.class, "sInstance", null);
        controller = new SplitScreenController(app);
        SplitToggleHelper.getInstance().init(controller);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void userSwitchRewritesAnInvalidSplitScreenSettingForTheNewUser() {
        // The test treats 7 as an invalid value. After a user switch it must be rewritten to 1,
        // and split screen must then be reported as enabled.
        Settings.Secure.putInt(app.getContentResolver(), "allow_resizeable_screen", 7);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_SWITCHED));
        ShadowLooper.idleMainLooper();
        assertEquals(1,
                Settings.Secure.getInt(app.getContentResolver(), "allow_resizeable_screen", -1));
        assertTrue(SplitScreenObserver.getInstance().isSplitScreenEnabled());
    }

    @Test
    public void enterpriseDisableLeavesTheVisibleSplitScreen() {
        // Two stage-task changes, first true then false, set up the split state before the disable
        // broadcast. Exit type 100 is what the test expects afterwards.
        controller.getTransitionHandler().onStageTaskChanged(true, new ActivityManager.RunningTaskInfo());
        controller.getTransitionHandler().onStageTaskChanged(false, new ActivityManager.RunningTaskInfo());
        app.sendBroadcast(new Intent("enterprise.intent.action.DISABLE_SPLITSCREEN")
                .putExtra("disableStatus", true));
        ShadowLooper.idleMainLooper();
        assertEquals(100, SplitToggleHelper.getInstance().getExitType());
    }
}
