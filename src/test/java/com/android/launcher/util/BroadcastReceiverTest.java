/*
 * Checks the project's own BroadcastReceiver wrapper, not the platform class. Registering with a
 * null context registers nothing, a second register adds no second delivery, and unregistering
 * before any register or twice in a row is harmless and stops delivery.
 */
package com.android.launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverTest {
    /**
     * Counts deliveries; the anonymous receiver adds one on every onReceive.
     */
    private int received;

    @Test
    public void registersOnceAndUnregistersOnlyWhenRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received++;
            }
        };
        // Unregistering before any register has to do nothing.
        receiver.unregisterReceiver();
        receiver.registerReceiver(null, new IntentFilter("a"));
        assertFalse(receiver.isRegistered());

        receiver.registerReceiver(app, new IntentFilter("a"));
        receiver.registerReceiver(app, new IntentFilter("a"));
        app.sendBroadcast(new Intent("a"));
        // Idling the main looper is what delivers the broadcast.
        shadowOf(app.getMainLooper()).idle();
        // One delivery, not two: the second register was ignored.
        assertEquals(1, received);

        receiver.unregisterReceiver();
        receiver.unregisterReceiver();
        app.sendBroadcast(new Intent("a"));
        shadowOf(app.getMainLooper()).idle();
        // Still one after two unregisters, so the broadcast no longer reaches the receiver.
        assertEquals(1, received);
    }
}
