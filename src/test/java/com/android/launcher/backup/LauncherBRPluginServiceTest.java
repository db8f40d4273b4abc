/*
 * Tests the launcher's backup plugin service end to end. It starts the launcher with the default
 * apps, binds the service through the application, and then calls the returned binder directly
 * with the backup and restore transaction codes, passing a folder path. Between the two calls it
 * moves every icon on the first page to another row and reloads the model. After the restore it
 * expects the same titles at the same cells as before the backup. homeIcons gives each state as a
 * sorted list of "title@x,y" strings, so the two states can be compared as plain lists.
 */
package com.android.launcher.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.launcher.Launcher;
import com.android.launcher.RunningLoopers;
import com.android.launcher.StartScreen;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.backup.sdk.component.BRPluginService;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@Config(application = com.android.common.LauncherApplication.class,
        shadows = StartScreen.ResolvingLauncherApps.class)
public class LauncherBRPluginServiceTest {

    @BeforeClass
    public static void activityContextsAndRealServices() {
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * After the class, this clears the properties and resets GlobalDI and the monitor aggregators
     * once for all the class's tests.
     */
    @AfterClass
    public static void clear() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
        com.oplus.card.di.GlobalDI.INSTANCE.destroy();
        ((List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.android.launcher.monitor.StabilityMonitorHandler.Companion.getINSTANCE(), "aggregators")).clear();
    }

    /**
     * Writes only the folder path into the request parcel and reads the whole reply as a Bundle,
     * unmarshalled with BRPluginService's class loader. Both parcels are recycled only after the
     * Bundle has been read out.
     */
    private static Bundle transact(IBinder backupApp, int code, File folder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeString(folder.getPath());
        // Flags 0 make this a two-way call, so reply is filled in by the time transact returns.
        backupApp.transact(code, data, reply, 0);
        // The reply is rewound to its start before it is read.
        reply.setDataPosition(0);
        Bundle result = reply.readBundle(BRPluginService.class.getClassLoader());
        data.recycle();
        reply.recycle();
        return result;
    }

    /**
     * Reads the first page's views on the main thread. The result is sorted, so that comparisons
     * don't depend on the order of the page's children.
     */
    private static List<String> homeIcons(Launcher launcher) {
        List<String> icons = new ArrayList<>();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            ShortcutAndWidgetContainer page = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
            for (int i = 0; i < page.getChildCount(); i++) {
                ItemInfo info = (ItemInfo) page.getChildAt(i).getTag();
                // An app titled Clock at cell 2,0, for example, gives "Clock@2,0".
                icons.add(info.title + "@" + info.cellX + "," + info.cellY);
            }
        });
        Collections.sort(icons);
        return icons;
    }

    private static void idle() {
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
    }

    @Test
    public void backupAppBacksUpTheHomeScreenAndRestoresIt() throws Exception {
        StartScreen.installDefaultWorkspaceApps();
        Context app = RuntimeEnvironment.getApplication();
        Launcher[] started = new Launcher[1];
        IBinder[] backupApp = new IBinder[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            started[0] = Robolectric.buildActivity(Launcher.class).setup().get();
            // BIND_AUTO_CREATE creates the service. The binder reaches backupApp only when the
            // connection callback runs, which is why idle() runs before the binder is used.
            app.bindService(new Intent().setClassName(app, LauncherBRPluginService.class.getName()), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    backupApp[0] = service;
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        });
        idle();
        List<String> home = homeIcons(started[0]);
        // The default layout puts four icons on the first page.
        assertEquals(4, home.size());
        // The backup app's calls come on a binder thread: here, the test's own
        File folder = new File(app.getCacheDir(), "backup");
        // The backup must report BR_RESULT 1 and write the layout file into the folder's Layout
        // directory.
        assertEquals(1, transact(backupApp[0], BRPluginService.TRANSACTION_BACKUP, folder).getInt(ProgressHelper.BR_RESULT));
        assertTrue(new File(folder, "Layout/launcher_layout.xml").isFile());
        // The icons move after the backup
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Launcher launcher = started[0];
            ShortcutAndWidgetContainer page = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getShortcutsAndWidgets();
            // Each child i is moved in the database to cell (i, 4) in its own container and
            // screen; the third child, for example, goes to 2,4.
            for (int i = 0; i < page.getChildCount(); i++) {
                ItemInfo info = (ItemInfo) page.getChildAt(i).getTag();
                launcher.getModelWriter().moveItemInDatabase(info, info.container, info.screenId, i, 4);
            }
            // forceReload makes the workspace rebuild from the moved rows, so the views show the
            // new cells.
            LauncherAppState.getInstance(launcher).getModel().forceReload();
        });
        idle();
        // The moves must have changed the list, or the restore below would prove nothing.
        assertNotEquals(home, homeIcons(started[0]));
        // Restores from the same folder the backup wrote.
        assertEquals(1, transact(backupApp[0], BRPluginService.TRANSACTION_RESTORE, folder).getInt(ProgressHelper.BR_RESULT));
        idle();
        // After the restore, the sorted list must equal the one taken before the backup.
        assertEquals(home, homeIcons(started[0]));
    }
}
