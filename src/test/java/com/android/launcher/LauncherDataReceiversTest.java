/*
 * Robolectric tests that send the launcher's broadcasts and check the state its receivers leave
 * behind. Most tests clear a singleton's static instance through reflection, so that getInstance
 * builds it again with this test's application. They then send the broadcast and drain the
 * loopers, mostly twice, so that the receiver and any work it posts have both run before the
 * assertions. The cases cover the data-cleared reload of limited apps and of the hiding switch, a
 * provider query that fails, restore-start reaching both app state and model, and the shutdown
 * toast.
 */
package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.UserManager;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.LauncherApplication;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher3.LauncherAppState;
import com.oplus.app.OPlusAccessControlManager;
import com.oplus.basecommon.log.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The application under test is App, so the context is a LauncherApplication whose start-up never
 * runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherDataReceiversTest.App.class)
public class LauncherDataReceiversTest {
    /** The launcher's application, without its process start-up (its thread monitor loops the main looper). */
    public static class App extends LauncherApplication {
        /**
         * super is not called, so none of the base start-up happens; each test builds the
         * singletons it needs.
         */
        @Override
        public void onCreate() {
        }
    }

    /**
     * Robolectric gives each test a new application, so every singleton cleared below is rebuilt
     * against it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Tests call this twice after a broadcast so that work the receiver posts to a handler also
     * runs before the assertions.
     */
    private static void idleAll() {
        RunningLoopers.idle();
    }

    @Test
    public void dataClearedReloadsTheLimitedApps() {
        // Before unlock the list saved in the launcher's prefs is the one read.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
        // The manager keeps the application it was first made with: this test's one.
        ReflectionHelpers.setStaticField(AppLimitedStartUpManager.class, "sInstance", null);
        AppLimitedStartUpManager limited = AppLimitedStartUpManager.getInstance(app);
        // Letting the manager's first load finish before the pref is written means the later
        // assertion can only pass if the broadcast's reload read the pref.
        idleAll();
        // A commit, so the value is stored before the broadcast is handled.
        LauncherSharedPrefs.putStringCommit(app, "pref_local_limited_apps", "com.example.limited");
        app.sendBroadcast(new Intent(LauncherDataClearedReceiver.OPLUS_LAUNCHER_DATA_CLEARED));
        idleAll();
        idleAll();
        assertTrue(limited.isAppLimited("com.example.limited"));
    }

    @Test
    public void hidingTurnedOffAfterTheReloadIsFollowedWhateverTheLogLevel() {
        // A device whose system debug flag logs at info
        ReflectionHelpers.setStaticField(LogUtils.class, "logLevel", Log.INFO);
        ReflectionHelpers.setStaticField(DeepProtectedAppsManager.class, "sInstance", null);
        DeepProtectedAppsManager hidden = DeepProtectedAppsManager.getInstance(app);
        LifecycleOwner owner = () -> null;
        // The owner's getLifecycle returns null, so the manager's setup comes only from this
        // direct onCreate call.
        hidden.onCreate(owner);
        OPlusAccessControlManager access = OPlusAccessControlManager.getInstance();
        // Hiding is on before the broadcast, so the reload reads it as on.
        access.setAccessControlEnabled("type_hide", true, OPlusAccessControlManager.USER_CURRENT);
        app.sendBroadcast(new Intent(LauncherDataClearedReceiver.OPLUS_LAUNCHER_DATA_CLEARED));
        idleAll();
        idleAll();
        assertTrue(hidden.isHiddenSwitchOn());
        // The user turns app hiding off in the safe center
        access.setAccessControlEnabled("type_hide", false, OPlusAccessControlManager.USER_CURRENT);
        // Idling before onDestroy lets the change notification arrive while the manager is still
        // registered.
        idleAll();
        hidden.onDestroy(owner);
        idleAll();
        // The level is restored before the assertion, so a failing assertion does not leave later
        // tests logging at info.
        ReflectionHelpers.setStaticField(LogUtils.class, "logLevel", Log.WARN);
        assertFalse(hidden.isHiddenSwitchOn());
    }

    /** The safe center's limit provider, its process gone during the query. */
    public static class DeadSafeCenter extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { throw new IllegalStateException("provider died"); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void limitedAppsStayWhenTheSafeCenterQueryFails() {
        // Unlocked, so the manager asks the provider instead of reading the prefs.
        shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
        // Registered under the authority the limit manager queries, so its reload meets the
        // exception.
        Robolectric.setupContentProvider(DeadSafeCenter.class, "com.oplus.provider.SafeProvider");
        ReflectionHelpers.setStaticField(AppLimitedStartUpManager.class, "sInstance", null);
        AppLimitedStartUpManager limited = AppLimitedStartUpManager.getInstance(app);
        idleAll();
        LauncherSharedPrefs.putStringCommit(app, "pref_local_limited_apps", "com.example.limited");
        app.sendBroadcast(new Intent(LauncherDataClearedReceiver.OPLUS_LAUNCHER_DATA_CLEARED));
        idleAll();
        idleAll();
        // The list taken from the prefs survives the failed provider query.
        assertTrue(limited.isAppLimited("com.example.limited"));
    }

    @Test
    public void restoreStartMarksTheAppsAsRestoring() {
        // The app state registers the receiver as it is made (made again for this application).
        ReflectionHelpers.setField(LauncherAppState.INSTANCE, "mValue", null);
        LauncherAppState appState = LauncherAppState.getInstance(app);
        idleAll();
        // Sent with a permission, so only receivers holding it get the broadcast.
        app.sendBroadcast(new Intent("com.oplus.backuprestore.restore_app_start"), "oplus.permission.OPLUS_COMPONENT_SAFE");
        idleAll();
        assertTrue(appState.isAppRestoring());
        // The model hears it too
        app.sendBroadcast(new Intent("com.oplus.backuprestore.restore_app_start"));
        idleAll();
        assertTrue(appState.getModel().isAppRestoring());
    }

    @Test
    public void shutdownIsToastedInTheLauncherProcess() {
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idleAll();
        assertEquals("shutdown", ShadowToast.getTextOfLatestToast());
    }
}
