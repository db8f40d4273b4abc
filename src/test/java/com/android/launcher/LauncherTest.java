/*
 * Starts the real Launcher activity under the launcher's own application, with the looper set-up
 * that StartScreen uses. The test thread works on views only through runOnMainSync, and
 * RunningLoopers drains the other loopers between steps. The test installs the default workspace's
 * apps, builds the activity, and idles so the model loads and binds. It then checks the hotseat
 * and first page, the NORMAL state, an icon click, back, and a grid re-apply that rebinds the
 * items, and finally a user-unlock broadcast. Class set-up switches on activity contexts and real
 * service binding before Robolectric starts; class teardown clears them together with the
 * process-wide singletons.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** The home activity, on the launcher's own application and looper set-up as StartScreen runs it. */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = StartScreen.ResolvingLauncherApps.class)
public class LauncherTest {

    @BeforeClass
    public static void activityContextsAndRealServices() {
        // These are set in @BeforeClass, before Robolectric builds the application for this class;
        // StartScreen sets the same two in its static block.
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void clear() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
        // The application's start registers the monitors once a process: the next class starts anew.
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }

    @Test
    public void homeScreenBindsTheDefaultWorkspaceAndBackKeepsIt() throws Exception {
        // The launcher's state starts with this application, as in a new process
        org.robolectric.util.ReflectionHelpers.setField(
                com.android.launcher3.LauncherAppState.INSTANCE, "mValue", null);
        // Installs one app for each uri entry of default_workspace, so the hotseat and first page
        // have apps to bind.
        StartScreen.installDefaultWorkspaceApps();
        // One-element arrays let the lambdas that run on the main thread hand their values back to
        // the test thread.
        Launcher[] started = new Launcher[1];
        android.view.View[] firstIcon = new android.view.View[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> started[0] = Robolectric.buildActivity(Launcher.class).setup().get());
        // Five rounds are used because the model's loading thread posts binding work to the main
        // looper, and that work can post further work.
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Launcher launcher = started[0];
            // Four icons are expected both in the hotseat and on the first workspace page, from
            // the apps installed above.
            assertEquals(4, launcher.getHotseat().getShortcutsAndWidgets().getChildCount());
            com.android.launcher3.CellLayout page =
                    (com.android.launcher3.CellLayout) launcher.getWorkspace().getChildAt(0);
            assertEquals(4, page.getShortcutsAndWidgets().getChildCount());
            // Going home shows the hotseat again while no folder is open
            launcher.getHotseat().setVisibility(android.view.View.INVISIBLE);
            // false skips the animation, so the hotseat's visibility has already changed when it
            // is read below.
            launcher.getStateManager().goToState(com.android.launcher3.LauncherState.NORMAL, false);
            assertEquals(android.view.View.VISIBLE, launcher.getHotseat().getVisibility());
            // A click on a home icon starts its app
            android.view.View icon = page.getShortcutsAndWidgets().getChildAt(0);
            icon.performClick();
            // The click must start exactly the component in the icon's ItemInfo intent, read back
            // from the shadow's next started activity.
            assertEquals(((com.android.launcher3.model.data.ItemInfo) icon.getTag()).getIntent().getComponent(),
                    shadowOf(launcher).getNextStartedActivity().getComponent());
            launcher.onBackPressed();
            // Back on the home screen must not finish the launcher.
            assertFalse(launcher.isFinishing());
            // The grid applied again (as after a font change): the launcher binds its items again
            com.android.launcher3.LauncherAppState.getIDP(launcher).setCurrentGridManual(launcher);
            // Keeps the old icon view so the rebinding can be detected by identity after the
            // loopers run.
            firstIcon[0] = icon;
        });
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            com.android.launcher3.CellLayout page =
                    (com.android.launcher3.CellLayout) started[0].getWorkspace().getChildAt(0);
            assertEquals(4, page.getShortcutsAndWidgets().getChildCount());
            // The page still shows four icons, but the first one is a new view object, which
            // proves the items were bound again rather than kept.
            assertNotSame(firstIcon[0], page.getShortcutsAndWidgets().getChildAt(0));
            // The user's storage unlocks: the model makes the browser overlay's client
            started[0].sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_USER_UNLOCKED));
        });
        // One idle round lets the user-unlock broadcast reach its receiver before the client is
        // checked.
        RunningLoopers.idle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> org.junit.Assert.assertNotNull(
                ((browserlauncher.BrowserLauncherCycleCallbacks) started[0].getBrowserOverlayManager()).getClient()));
    }
}
