/*
 * Checks the function-key info round trip under Robolectric: a broadcast asking for key info
 * starts a service, and that service, run through the inherited handle helper, answers with a
 * broadcast built from saved preferences. sentAndStarted sends a broadcast, drains the main looper
 * and returns the service it started, while broadcasts filters the recorded broadcasts by action.
 * The test writes the preferences first, so the service reads them when it is handled.
 */
package com.android.launcher2.functionkey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.launcher2.OnLauncherApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FunctionKeyTest extends OnLauncherApplication {

    private Intent sentAndStarted(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The receiver runs on the main looper; without idling it no service has been started yet,
        // and the next call would return null.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService consumes the intent it returns, so a second call gives the next
        // started service or null.
        return shadowOf(app).getNextStartedService();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> out = new ArrayList<>();
        // Keeps every matching broadcast in send order; callers take the first, so an earlier
        // broadcast with the same action would be the one checked.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) out.add(i);
        }
        return out;
    }

    @Test
    public void keyInfoRequestIsAnsweredWithTheSavedNamesAndUninstalledAppsDisabled() {
        // apply updates the in-memory preferences at once and writes to disk later, so the service
        // already sees these values when it is handled below.
        app.getSharedPreferences("function_key", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true).putString("func0_text", "Copy").apply();
        Intent service = sentAndStarted(new Intent("com.android.launcher.action.GET_FUNCTION_KEY_INFO"));
        assertEquals(FunctionKeyService.class.getName(), service.getComponent().getClassName());
        // -1 as the default makes a missing event extra fail the check instead of matching by
        // chance.
        assertEquals(2, service.getIntExtra("event", -1));

        handle(FunctionKeyService.class, service);
        Intent info = broadcasts("com.android.launcher.action.FUNCTION_KEY_INFO").get(0);
        assertEquals("Copy", info.getStringArrayListExtra("name").get(0));
        assertEquals(Integer.valueOf(0), info.getIntegerArrayListExtra("setting").get(0));
        assertEquals(Integer.valueOf(1), info.getIntegerArrayListExtra("enable").get(0));
    }
}
