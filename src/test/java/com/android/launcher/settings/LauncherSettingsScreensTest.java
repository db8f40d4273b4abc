/*
 * Opens each launcher settings screen in Robolectric, clicks its rows or buttons, and checks the
 * value the launcher reads back: a shared preference, a system or secure setting, or the taskbar
 * config. The @Before step stands in for process start, so every test begins from the same static
 * state. open builds a screen, keeps it in the activity field that text and the button tests read,
 * and returns the preference fragment in its container. click opens a screen, clicks one
 * preference by key, and lets the main looper run 500 ms of posted work. One last test queries the
 * settings search index provider directly.
 */
package com.android.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.LauncherDataReceiversTest;
import com.android.launcher.RunningLoopers;
import com.android.launcher.bottomsearch.BottomSearchUtils;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.R;
import com.android.launcher3.hotseat.subscribe.SubscribeItemStateHelper;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Each settings screen starts, shows its preferences, and a click writes what the launcher reads;
 * the settings search index answers with the screens' rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screen most recently opened; text and the findViewById calls in the tests read from it.
     */
    private FragmentActivity activity;

    @Before
    public void startLauncherProcessState() {
        // What the launcher's application sets up when its process starts.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "sAppContext", app);
        LauncherModeManager.getInstance().init(app);
        // The switches' click throttle (a static last time) starts clear, whatever the test before
        com.oplus.basecommon.util.ClickUtils.reset();
    }

    private PreferenceFragmentCompat open(Class<? extends FragmentActivity> screen) {
        activity = Robolectric.buildActivity(screen).setup().get();
        // Every screen keeps its fragment in R.id.fragment_container; the cast lets callers look
        // up rows by key.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(Class<? extends FragmentActivity> screen, String key) {
        // performClick goes through the preference's own click path, the same one a tap uses.
        open(screen).findPreference(key).performClick();
        // Lets the work the click posts run, including delayed posts of up to 500 ms, before the
        // test reads the stored value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void settingsLockSwitchLocksTheLayout() {
        click(LauncherSettingsActivity.class, "launcher_locked");
        // A fresh application starts unlocked, so a single click is expected to leave the layout
        // locked.
        assertTrue(LauncherSettingsUtils.INSTANCE.isLauncherLayoutLocked(app));
    }

    @Test
    public void modeApplyWithTheCurrentModeGoesHome() {
        open(LauncherModeSettingActivity.class);
        // With no other mode picked, Apply only returns home: it starts an intent with the home
        // category and then finishes the screen.
        activity.findViewById(R.id.btn_apply).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(application = LauncherDataReceiversTest.App.class)
    public void modeChoiceOfTheDrawerIsSavedOnApply() throws Exception {
        // The switch stops the launcher's model: its state starts with this (launcher) application.
        ReflectionHelpers.setField(com.android.launcher3.LauncherAppState.INSTANCE, "mValue", null);
        open(LauncherModeSettingActivity.class);
        // Picks the drawer mode. Apply then asks for confirmation in a dialog, and that dialog's
        // positive button starts the switch.
        activity.findViewById(R.id.drawer_mode_layout).performClick();
        activity.findViewById(R.id.btn_apply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper before the polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // The switch moves the layout on a worker and the model's thread, then ends on the main one.
        for (int i = 0; i < 200 && LauncherModeManager.getInstance().isChangingMode(); i++) {
            // Polls at most 200 times, 10 ms apart, while the mode manager reports a change in
            // progress, idling every looper so that posts from the worker and the model thread
            // reach the main one.
            RunningLoopers.idle();
            Thread.sleep(10);
        }
        // A default of -1 means that if nothing was written, the assert fails instead of matching
        // by chance.
        assertEquals(LauncherMode.Drawer.getValue(), LauncherSharedPrefs.getLauncherPrefs(app).getInt("launcher_mode", -1));
    }

    /** Every switch of the settings and taskbar screens, and each choice of mode and speed, has its words. */
    @Test
    public void settingsRowsAndChoicesAreTitled() {
        for (Class<? extends FragmentActivity> screen : List.of(LauncherSettingsActivity.class, LauncherTaskbarSettingActivity.class)) {
            PreferenceGroup rows = open(screen).getPreferenceScreen();
            // Both screens are preference screens, so their rows are walked for switches.
            assertSwitchesTitled(rows);
        }
        open(LauncherModeSettingActivity.class);
        // The mode and speed screens show plain views, so their texts are compared with the
        // resources by view id.
        assertEquals(activity.getString(R.string.launcher_mode_drawer), text(R.id.launcher_mode_drawer));
        assertEquals(activity.getString(R.string.launcher_mode_standard), text(R.id.launcher_mode_standard));
        open(LauncherStartUpSpeedSettingActivity.class);
        assertEquals(activity.getResources().getStringArray(R.array.app_startup_anim_speed_settings)[0], text(R.id.tv_efficiency_speed));
        assertEquals(activity.getResources().getStringArray(R.array.app_startup_anim_speed_settings)[1], text(R.id.tv_comfortable_speed));
    }

    /** A screen made anew by a rotation shows its settings once: the restored fragment is not added again. */
    @Test
    public void recreatedSettingsScreensShowTheirSettingsOnce() {
        for (Class<? extends FragmentActivity> screen : List.of(LauncherSettingsActivity.class, LauncherModeSettingActivity.class,
                LauncherTaskbarSettingActivity.class, LauncherDockExpandSettingActivity.class,
                LauncherIconFallenSettingActivity.class, LauncherQsbSettingsActivity.class)) {
            // recreate() destroys the activity and rebuilds it from its saved state, as a rotation
            // does, so the fragment manager restores the fragment as well.
            activity = Robolectric.buildActivity(screen).setup().recreate().get();
            // Exactly one child means only the restored fragment's view is there; a screen that
            // added its fragment again in onCreate would show two. The failure message is the
            // screen's simple name.
            assertEquals(screen.getSimpleName(), 1, ((android.view.ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertSwitchesTitled(PreferenceGroup group) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference row = group.getPreference(i);
            // Groups are walked recursively, so switches nested inside categories are checked too;
            // a group then falls through the switch check below.
            if (row instanceof PreferenceGroup) assertSwitchesTitled((PreferenceGroup) row);
            // Hidden switches are skipped, and a failure message gives the row's key.
            if (row instanceof TwoStatePreference && row.isVisible()) assertTrue(row.getKey(), row.getTitle() != null && row.getTitle().length() > 0);
        }
    }

    @Test
    public void drawerModeSwitchAddsNewAppsToTheWorkspace() {
        // The default comes from the mode manager, so one click must give its opposite, and the
        // read falls back to that same default when nothing was written.
        boolean before = LauncherModeManager.isDefaultAddNewAppsToWorkspaceInDrawerMode();
        click(LauncherDrawerModeSettingsActivity.class, "add_app_to_launcher");
        assertEquals(!before, LauncherSharedPrefs.getBoolean(app, "is_add_app_to_workspace_for_drawer_mode", before));
    }

    @Test
    public void iconFallenSwitchTurnsTheGestureOn() {
        click(LauncherIconFallenSettingActivity.class, "key_launcher_icon_fallen_switch");
        // Defaults to false, so only a write of true passes.
        assertTrue(LauncherSharedPrefs.getBoolean(app, "sp_key_icon_fallen_switch", false));
    }

    @Test
    public void dockExpandSwitchFlipsTheExpandArea() {
        // Read before and after through the same config; any flip passes, whatever the state was
        // at the start.
        boolean before = TaskbarSettingsConfig.Companion.get(app).isTaskbarExpandAreaSettingEnable();
        click(LauncherDockExpandSettingActivity.class, "key_launcher_dock_expand_switch");
        assertNotEquals(before, TaskbarSettingsConfig.Companion.get(app).isTaskbarExpandAreaSettingEnable());
    }

    @Test
    public void qsbSwitchFlipsTheDockSearch() {
        // Like the taskbar switches, it passes on a flip in either direction.
        boolean before = BottomSearchUtils.isSearchSwitchOn(app);
        click(LauncherQsbSettingsActivity.class, "key_launcher_qsb_switch");
        assertNotEquals(before, BottomSearchUtils.isSearchSwitchOn(app));
    }

    @Test
    public void hotseatBackgroundSwitchTurnsTheDockBackgroundOn() {
        click(LauncherSettingHotseatBackgroundActivity.class, "key_docker_bg_switch");
        assertTrue(LauncherSharedPrefs.getBoolean(app, "key_docker_bg_switch", false));
    }

    @Test
    public void startUpSpeedComfortableRowWritesItsLevel() {
        open(LauncherStartUpSpeedSettingActivity.class);
        activity.findViewById(R.id.comfortable_speed_layout).performClick();
        // No idle is needed here: the comfortable row writes "1" to the secure setting during the
        // click itself.
        assertEquals("1", Settings.Secure.getString(app.getContentResolver(), "setting_app_startup_anim_speed"));
    }

    @Test
    public void taskbarSwitchFlipsTheTaskbar() {
        boolean before = TaskbarSettingsConfig.Companion.get(app).isTaskbarSettingEnable();
        click(LauncherTaskbarSettingActivity.class, "key_show_taskbar");
        assertNotEquals(before, TaskbarSettingsConfig.Companion.get(app).isTaskbarSettingEnable());
    }

    /** The taskbar screen opens with a side bar installed whose manifest has no meta-data. */
    @Test
    public void taskbarScreenOpensWithASideBarWithoutMetaData() {
        // An installed package with the side bar's name that has an ApplicationInfo but no
        // meta-data Bundle.
        PackageInfo sideBar = new PackageInfo();
        sideBar.packageName = "com.coloros.smartsidebar";
        sideBar.applicationInfo = new ApplicationInfo();
        sideBar.applicationInfo.packageName = sideBar.packageName;
        shadowOf(app.getPackageManager()).installPackage(sideBar);
        // The entries' states are read once a process, as at its start.
        ReflectionHelpers.setStaticField(SubscribeItemStateHelper.class, "sInstance", null);
        // The screen has to open at all with that package installed, and the taskbar row has to
        // stay visible.
        assertTrue(open(LauncherTaskbarSettingActivity.class).findPreference("key_show_taskbar").isVisible());
    }

    @Test
    public void tabletTaskbarRecentsSwitchFlipsTheExpandArea() {
        boolean before = TaskbarSettingsConfig.Companion.get(app).isTaskbarExpandAreaSettingEnable();
        // The tablet screen's switch uses the dock expand key and flips the same expand-area
        // setting.
        click(LauncherTabletTaskbarSettingActivity.class, "key_launcher_dock_expand_switch");
        assertNotEquals(before, TaskbarSettingsConfig.Companion.get(app).isTaskbarExpandAreaSettingEnable());
    }

    @Test
    public void searchIndexAnswersWithTheSettingsScreenRows() throws Exception {
        // The provider is created from the manifest's ProviderInfo, which registers its authority
        // with the content resolver.
        Robolectric.buildContentProvider(LauncherIndexablesProvider.class).create(app.getPackageManager()
                .getProviderInfo(new ComponentName(app, LauncherIndexablesProvider.class), 0));
        Cursor rows = app.getContentResolver().query(
                Uri.parse("content://com.android.launcher.indexables/settings/indexables_raw"), null, null, null, null);
        // Only the first row is checked: its key and the activity that a search hit opens.
        assertTrue(rows.moveToFirst());
        assertEquals("launcher_page", rows.getString(rows.getColumnIndex("key")));
        assertEquals(LauncherSettingsActivity.class.getName(), rows.getString(rows.getColumnIndex("intentTargetClass")));
        rows.close();
    }
}
