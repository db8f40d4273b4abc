/*
 * Tests two broadcast receivers by calling onReceive directly with the application and a system
 * intent, then checking what they post on the default EventBus. The test object registers itself
 * before each test and unregisters after, and its two @Subscribe methods append each event to
 * events in the order it arrives, so events.get(0) is the first one posted.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.launcher.event.Event;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GameLauncherReceiversTest {
    /**
     * Holds both event types in one list, so a test can see which event came first.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Event.shutDownBroadCast event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(Event.systemCompleteEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void shutdownIsToastedAndAnnounced() {
        new ShutdownReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SHUTDOWN));
        // The shutdown receiver also shows a toast, and its text must be "shutdown".
        assertEquals("shutdown", ShadowToast.getTextOfLatestToast());
        assertTrue(((Event.shutDownBroadCast) events.get(0)).isShutDown());
    }

    @Test
    public void bootCompletionIsAnnounced() {
        new SystemStateReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(events.get(0) instanceof Event.systemCompleteEvent);
    }
}
