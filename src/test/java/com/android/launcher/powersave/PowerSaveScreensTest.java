package com.android.launcher.powersave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.provider.Settings;

import com.android.launcher.LauncherDataReceiversTest;
import com.android.launcher.RunningLoopers;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.LauncherAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The super power save home and app picker, on the launcher's application without its process start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherDataReceiversTest.App.class)
public class PowerSaveScreensTest {
    @Test
    public void selectAppScreenShowsTheAppList() {
        SuperPowerSaveSelectAppActivity activity =
                Robolectric.buildActivity(SuperPowerSaveSelectAppActivity.class).setup().get();
        assertNotNull(activity.findViewById(com.android.launcher.R.id.super_power_save_recycler_view));
    }

    @Test
    public void powerSaveHomeShowsTheDefaultApps() {
        Context app = RuntimeEnvironment.getApplication();
        // The phone's contacts app (a default app of the mode) is installed.
        ActivityInfo contacts = new ActivityInfo();
        contacts.packageName = "com.android.contacts";
        contacts.name = "com.android.contacts.DialtactsActivityAlias";
        contacts.applicationInfo = new ApplicationInfo();
        contacts.applicationInfo.packageName = contacts.packageName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(contacts);
        IntentFilter launches = new IntentFilter(Intent.ACTION_MAIN);
        launches.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(contacts.getComponentName(), launches);
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                ReflectionHelpers.callConstructor(LauncherActivityInfo.class, ClassParameter.from(Context.class, app),
                        ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                                contacts, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle()))));
        // The system turns the mode on; the process start reads it, and the launcher mode.
        LauncherModeManager.getInstance().init(app);
        Settings.System.putInt(app.getContentResolver(), "super_powersave_launcher_enter", 1);
        // The manager and the launcher state keep the application they were first made with: this test's one.
        ReflectionHelpers.setStaticField(SuperPowerModeManager.class, "sInstance", null);
        ReflectionHelpers.setField(LauncherAppState.INSTANCE, "mValue", null);
        // As on a device: the activity has its own display context.
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            Robolectric.buildActivity(SuperPowerSaveModeLauncher.class).setup();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
        RunningLoopers.idle();
        // The grid shows the contacts app in its default cell, and the mode publishes its apps.
        assertEquals("[{\"packageName\":\"com.android.contacts\",\"user\":0}]",
                Settings.System.getString(app.getContentResolver(), "super_power_save_desktop_app_list"));
    }
}
