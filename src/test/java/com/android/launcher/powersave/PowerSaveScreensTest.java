package com.android.launcher.powersave;

import static org.junit.Assert.assertNotNull;

import com.android.launcher.LauncherDataReceiversTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The super power save app picker, on the launcher's application without its process start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherDataReceiversTest.App.class)
public class PowerSaveScreensTest {
    @Test
    public void selectAppScreenShowsTheAppList() {
        SuperPowerSaveSelectAppActivity activity =
                Robolectric.buildActivity(SuperPowerSaveSelectAppActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.android.launcher.R.id.super_power_save_recycler_view));
    }
}
