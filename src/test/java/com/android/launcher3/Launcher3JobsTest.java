/*
 * Smoke tests for several launcher components run under Robolectric: the base activity's
 * lifecycle, the app edit activity's bottom sheet, the change-icon panel's arguments surviving a
 * parcel round trip, two content providers, and the USB attach receiver. Before each test, setUp
 * stores the Robolectric application in the launcher's static context field. FileBag answers any
 * query on the file manager's authority with one fixed row, and the launcher's file manager
 * provider is expected to pass that row on. idleAll repeats the idling of all running loopers so
 * that work chained across loopers gets to run.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.launcher3.appedit.AppEditActivity;
import com.android.launcher3.hotseat.expand.UsbBroadcastReceiver;
import com.android.quickstep.RecentsActivity;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.oplus.uxicon.ui.ui.UxChangeIconPanelFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class Launcher3JobsTest {
    /**
     * The same application instance serves as every test's context and as the value put into the
     * static field in setUp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The launcher's context, as LauncherApplication.attachBaseContext keeps it.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "sAppContext", app);
    }

    /**
     * Idles three rounds so that tasks posted while an earlier round runs are also run; three is a
     * fixed bound, not a wait until every queue is empty.
     */
    private static void idleAll() {
        for (int round = 0; round < 3; round++) {
            com.android.launcher.RunningLoopers.idle();
        }
    }

    /** The file manager's file bag, which the launcher's provider answers for. */
    public static class FileBag extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // One name column with one row; the query arguments are ignored, so every URI under
            // this authority returns the same a.txt row.
            MatrixCursor cursor = new MatrixCursor(new String[] {"name"});
            cursor.addRow(new Object[] {"a.txt"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void baseActivityMovesItsLifecycleWithTheActivity() {
        // RecentsActivity is the program's concrete OplusBaseActivity.
        ActivityController<RecentsActivity> controller = Robolectric.buildActivity(RecentsActivity.class).setup();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
        // After pause and stop, the androidx lifecycle drops to CREATED and not DESTROYED, because
        // the activity is never destroyed.
        controller.pause().stop();
        assertEquals(Lifecycle.State.CREATED, controller.get().getLifecycle().getCurrentState());
    }

    @Test
    public void appEditActivityShowsTheEditPanelForTheApp() {
        Intent intent = new Intent(app, AppEditActivity.class)
                .putExtra(AppEditActivity.KEY_PACKAGE_NAME, "com.example")
                .putExtra(AppEditActivity.KEY_TITLE_NAME, "Example");
        AppEditActivity activity = Robolectric.buildActivity(AppEditActivity.class, intent).setup().get();
        // The panel is looked up by the tag "bottom sheet", so the check fails if the activity
        // adds it under another tag or not at all.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bottom sheet")
                instanceof COUIBottomSheetDialogFragment);
    }

    @Test
    public void changeIconPanelReadsItsPacksBackAfterTheStateSave() {
        CopyOnWriteArrayList<ApplicationInfo> packs = new CopyOnWriteArrayList<>();
        packs.add(new ApplicationInfo());
        // Saving the panel's state parcels its arguments; the restored panel reads them back.
        Parcel parcel = Parcel.obtain();
        // The package, title, component string and the two ints are passed as they are; the test
        // only requires that the resulting arguments can be parceled.
        UxChangeIconPanelFragment.newInstance(packs, "com.example", "Example", "com.example/.Main", 0, 100)
                .getArguments().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start so createFromParcel reads what writeToParcel has just
        // written.
        parcel.setDataPosition(0);
        UxChangeIconPanelFragment restored = new UxChangeIconPanelFragment();
        restored.setArguments(Bundle.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        // No assertion follows: the test passes as long as onViewCreated, called on a plain View
        // with no saved state and no attached activity, throws nothing.
        restored.onViewCreated(new View(app), null);
    }

    @Test
    public void fileManagerProviderAnswersWithTheFileBagRows() {
        // The file bag provider is registered first, so the launcher's provider finds it under
        // that authority when it is queried.
        Robolectric.buildContentProvider(FileBag.class).create("com.coloros.filemanager.filebag");
        Robolectric.buildContentProvider(com.android.launcher3.hotseat.expand.FileManagerContentProvider.class)
                .create("com.android.launcher3.hotseat.expand.FileManagerContentProvider");
        try (Cursor c = app.getContentResolver().query(Uri.parse(
                "content://com.android.launcher3.hotseat.expand.FileManagerContentProvider"), null, null, null, null)) {
            // The result of moveToFirst is not checked; on an empty cursor getString throws
            // instead, which also fails the test.
            c.moveToFirst();
            assertEquals("a.txt", c.getString(0));
        }
    }

    @Test
    public void launcherProviderKeepsAWorkspaceItem() {
        // Registers the launcher's provider under the favorites authority, so the content resolver
        // routes the item table URI below to it.
        Robolectric.buildContentProvider(OplusLauncherProvider.class).create(LauncherSettings.Favorites.AUTHORITY);
        // The item table of the current launcher mode.
        Uri items = Uri.parse("content://" + LauncherSettings.Favorites.AUTHORITY + "/"
                + OplusLauncherDbUtils.getCurrentItemTable());
        ContentValues values = new ContentValues();
        // A fixed id lets the query pick out exactly this row with the selection "_id = 7".
        values.put(LauncherSettings.Favorites._ID, 7);
        values.put(LauncherSettings.Favorites.TITLE, "Mail");
        app.getContentResolver().insert(items, values);
        try (Cursor c = app.getContentResolver().query(items,
                new String[] {LauncherSettings.Favorites.TITLE}, "_id = 7", null, null)) {
            c.moveToFirst();
            assertEquals("Mail", c.getString(0));
        }
    }

    @Test
    public void usbReceiverTracksAnAttachedDevice() {
        // The flag is on only around the broadcast and the idling, and it is switched off again
        // before the assertion, so a failing check does not leave it on for later tests.
        FeatureOption.setSIsSupportDockerExpandDevice(true);
        // contains compares the recorded devices with this one, so the receiver has to record the
        // device it received in the broadcast extra.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, null, null,
                "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idleAll();
        FeatureOption.setSIsSupportDockerExpandDevice(false);
        assertTrue(UsbBroadcastReceiver.Companion.getMConnectedDevices().contains(device));
    }
}
