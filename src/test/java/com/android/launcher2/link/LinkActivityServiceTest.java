/*
 * Drives the link service directly with request intents that carry an EVENT code, and checks the
 * result broadcast it sends last. A start request with no SOURCE_INTENT is answered with RESULT 1
 * for the same ID. A full start request followed by an event-2 report with
 * CHANGE_OWNER_HOME_RESULT 0 is answered with 0 and starts the activity named in START_INTENT. The
 * second test relies on this order: the start request first, then the home change report.
 */
package com.android.launcher2.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.launcher2.OnLauncherApplication;

import java.util.List;

import org.junit.Test;

public class LinkActivityServiceTest extends OnLauncherApplication {

    @Test
    public void linkStartWithoutItsSourceIsRefusedWithResultOne() {
        Intent request = new Intent().putExtra("EVENT", 1).putExtra("ID", "9").putExtra("PACKAGE_NAME", "com.example.app")
                .putExtra("START_INTENT", new Intent(Intent.ACTION_VIEW));
        handle(LinkActivityService.class, request);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last recorded broadcast is checked, so any broadcasts sent earlier in the list
        // do not affect the result.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("jp.co.ricoh.advop.launcher.action.LINK_START_ACTIVITY_RESULT", result.getAction());
        assertEquals("9", result.getStringExtra("ID"));
        assertEquals(1, result.getIntExtra("RESULT", -1));
    }

    @Test
    public void linkedAppStartsWhenTheHomeChangedAndTheResultIsZero() {
        Intent start = new Intent().setComponent(new ComponentName("com.example.app", "com.example.app.Main"));
        Intent request = new Intent().putExtra("EVENT", 1).putExtra("ID", "7").putExtra("PACKAGE_NAME", "com.example.src")
                .putExtra("START_INTENT", start).putExtra("SOURCE_INTENT", new Intent(Intent.ACTION_MAIN));
        handle(LinkActivityService.class, request);
        // The home change result comes as a separate request, handled after the start request that
        // is still pending.
        handle(LinkActivityService.class, new Intent().putExtra("EVENT", 2).putExtra("CHANGE_OWNER_HOME_RESULT", 0));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("RESULT", -1));
        // getNextStartedActivity returns the earliest start not yet consumed, so this checks that
        // the first activity started carries the component from START_INTENT.
        assertEquals(start.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
