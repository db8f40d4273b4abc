/*
 * Runs the super power save home and its app picker under Robolectric, on the launcher's test
 * application but without that application's process start-up. install registers a fake launcher
 * activity twice, once with the package manager shadow and once with the LauncherApps shadow, so
 * that both kinds of lookup find it. startPowerSaveHome then does four things: it installs the
 * contacts app, turns on the mode's system setting, and clears the singletons that hold on to an
 * application, and only then builds the home and idles the loopers until the model has loaded and
 * bound. The model reads installed apps only during that start, so any extra app has to be
 * installed before startPowerSaveHome is called.
 */
package com.android.launcher.powersave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher.LauncherDataReceiversTest;
import com.android.launcher.OplusLauncherAppsCompat;
import com.android.launcher.RunningLoopers;
import com.android.launcher.StartScreen;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.LauncherAppState;
import com.oplus.util.PackageCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** The super power save home and app picker, on the launcher's application without its process start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherDataReceiversTest.App.class, shadows = StartScreen.ResolvingLauncherApps.class)
public class PowerSaveScreensTest {
    /**
     * The current test's Robolectric application; every shadowed service and setting below is read
     * from it and written to it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** An app with a launcher activity is installed. */
    private void install(String packageName, String className) {
        // A bare ActivityInfo given to both registries below; its component name is made from
        // packageName and name.
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = className;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // A MAIN/LAUNCHER filter, so that launcher-intent queries against the package manager also
        // return the activity, not just lookups by component.
        IntentFilter launches = new IntentFilter(Intent.ACTION_MAIN);
        launches.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity.getComponentName(), launches);
        // LauncherApps keeps its own list. Its shadow is given a LauncherActivityInfo built
        // through the hidden constructor from the same ActivityInfo, marked as not loading with
        // progress 1, for the current user.
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                ReflectionHelpers.callConstructor(LauncherActivityInfo.class, ClassParameter.from(Context.class, app),
                        ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                                activity, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle()))));
    }

    /** The system turns the mode on and its home starts with the phone's contacts app (a default app of the mode). */
    private SuperPowerSaveModeLauncher startPowerSaveHome() {
        // Contacts is installed first so the home's default grid has an app to show; the first
        // test's expected published list depends on it.
        install("com.android.contacts", "com.android.contacts.DialtactsActivityAlias");
        // The process start reads the mode, and the launcher mode.
        LauncherModeManager.getInstance().init(app);
        // This is written before the activity is built, because the home reads it while it starts.
        Settings.System.putInt(app.getContentResolver(), "super_powersave_launcher_enter", 1);
        // The manager, the launcher state, the LauncherApps wrapper and the package cache keep the
        // application (its LauncherApps, its apps) they were first made with: this test's one.
        ReflectionHelpers.setStaticField(SuperPowerModeManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(OplusLauncherAppsCompat.class, "sInstance", null);
        ReflectionHelpers.callStaticMethod(PackageCacheUtils.class, "resetCache");
        ReflectionHelpers.setField(LauncherAppState.INSTANCE, "mValue", null);
        // As on a device: the activity has its own display context.
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            // setup() runs create, start, resume and the first layout, so the home that is
            // returned already has its views.
            return Robolectric.buildActivity(SuperPowerSaveModeLauncher.class).setup().get();
        } finally {
            // Cleared in finally, so later activities, the picker among them, get the default
            // context even if the start threw.
            System.clearProperty("robolectric.createActivityContexts");
            // The model loads on its thread and binds on the main one: one pass over the loopers
            // runs both only when the loader's comes first in Robolectric's set of loopers, whose
            // order changes with the loopers that earlier tests left running.
            for (int round = 0; round < 3; round++) {
                RunningLoopers.idle();
            }
        }
    }

    /** The home shows the mode's default apps; its picker offers the other apps (the two share the mode's model). */
    @Test
    public void powerSaveHomeShowsTheDefaultAppsAndItsPickerTheOthers() throws Exception {
        // Installed before the home starts, because the model reads apps only then. It is not one
        // of the mode's default apps, so it belongs in the picker and not on the grid.
        install("com.example.notes", "com.example.notes.Main");
        SuperPowerSaveModeLauncher home = startPowerSaveHome();
        // The grid shows the contacts app in its default cell, and the mode publishes its apps.
        assertEquals("[{\"packageName\":\"com.android.contacts\",\"user\":0}]",
                Settings.System.getString(app.getContentResolver(), "super_power_save_desktop_app_list"));
        // The home only records the intent it starts; below, the picker is built from that same
        // intent.
        home.startSelectAppActivity(0, 0);
        SuperPowerSaveSelectAppActivity picker = Robolectric.buildActivity(SuperPowerSaveSelectAppActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(com.android.launcher.R.id.super_power_save_recycler_view);
        // The suggestions load on a worker thread; the grid gets its adapter once they are in.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            RunningLoopers.idle();
            Thread.sleep(10);
        }
        // The notes app is offered; contacts, already on the home grid, is not.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** A finger held on a home app selects it for editing, and lifting the finger keeps it selected. */
    @Test
    public void longPressOnAHomeAppSelectsItAndTheLiftKeepsIt() throws Exception {
        SuperPowerSaveModeLauncher home = startPowerSaveHome();
        RecyclerView grid = home.findViewById(com.android.launcher3.R.id.super_power_save_apps_grid);
        // The last position whose view type is 0 is taken as the app cell to press.
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (grid.getAdapter().getItemViewType(i) == 0) position = i;
        }
        View app = grid.findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        // The location is in window coordinates because the events below go to the window's decor
        // view; the press lands in the centre of the cell.
        app.getLocationInWindow(at);
        float x = at[0] + app.getWidth() / 2f, y = at[1] + app.getHeight() / 2f;
        View window = home.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The down event and the up event share the same down time, so the views treat them as one
        // gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock 100 ms past the long-press timeout, so the long-press
        // callback posted on the down event runs before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long up = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the up event posted before the selection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is looked up again so that the check sees the item's current view after any
        // rebind the long press caused.
        assertTrue("the held app is selected", grid.findViewHolderForAdapterPosition(position).itemView.isSelected());
    }
}
