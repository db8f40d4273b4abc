package com.android.launcher2.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.launcher2.LauncherApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class LinkActivityServiceTest {

    @Test
    public void linkStartWithoutItsSourceIsRefusedWithResultOne() {
        Intent request = new Intent().putExtra("EVENT", 1).putExtra("ID", "9").putExtra("PACKAGE_NAME", "com.example.app")
                .putExtra("START_INTENT", new Intent(Intent.ACTION_VIEW));
        Robolectric.buildIntentService(LinkActivityService.class, request).create().get().onHandleIntent(request);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("jp.co.ricoh.advop.launcher.action.LINK_START_ACTIVITY_RESULT", result.getAction());
        assertEquals("9", result.getStringExtra("ID"));
        assertEquals(1, result.getIntExtra("RESULT", -1));
    }
}
