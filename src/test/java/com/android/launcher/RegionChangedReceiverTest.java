/*
 * Calls RegionChangedReceiver.onReceive directly with an intent of the given action, then reads
 * one system setting back. The setting is written as 1 first and read with -1 as the default, so 0
 * means the receiver cleared it, 1 means it was left alone, and -1 means it was removed.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegionChangedReceiverTest {
    private static final String KEY = "system_tokyo_search_ai_enable";

    private int afterReceiving(String action) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The setting is reset to 1 on every call, so the result depends only on this one
        // broadcast.
        Settings.System.putInt(resolver, KEY, 1);
        new RegionChangedReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        return Settings.System.getInt(resolver, KEY, -1);
    }

    @Test
    public void regionChangeTurnsSearchAiOff() {
        assertEquals(0, afterReceiving("android.settings.OPLUS_REGION_CHANGED"));
    }

    @Test
    public void otherBroadcastsLeaveTheSettingAlone() {
        assertEquals(1, afterReceiving(Intent.ACTION_LOCALE_CHANGED));
    }
}
