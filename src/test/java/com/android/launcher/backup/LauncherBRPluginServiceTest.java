package com.android.launcher.backup;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherBRPluginServiceTest {

    @Test
    public void backupAppCanBind() {
        LauncherBRPluginService service = Robolectric.buildService(LauncherBRPluginService.class).create().get();
        assertNotNull(service.onBind(new Intent()));
    }
}
