/*
 * Drives import and export through ordered broadcasts and by running the services' intent handling
 * directly. ordered sends an ordered broadcast with a starting result Bundle and returns the
 * extras the app's receivers leave behind. lastSent reads the most recent broadcast the app sent,
 * which is how the services reply. The export tests check that confirming adds the module and
 * starts ExportService, which writes the files and offers them. The import tests cover the
 * module-id filter, missing, uneven and truncated items, and the write into a sibling app's
 * shared_prefs.
 */
package com.android.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** The import and export of the home settings through the machine's import/export service. */
public class ImpExpTest extends OnLauncherApplication {

    private Bundle ordered(Intent intent, Bundle initial) {
        // A one-element array, so the anonymous receiver can hand the extras out.
        Bundle[] out = new Bundle[1];
        // The final receiver runs after every matching receiver; with a null scheduler it runs on
        // the main looper, which is why the looper is idled before reading.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // getResultExtras(true) returns an empty Bundle instead of null when no receiver
                // set one.
                out[0] = getResultExtras(true);
            }
        }, null, 0, null, initial);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    private Intent lastSent() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast in the shadow's list is the newest.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void exportConfirmAddsTheHomeModuleAndStartsTheExport() {
        Bundle initial = new Bundle();
        // The receiver appends its id to this list, so the list has to exist and start empty; the
        // result is then [502].
        initial.putIntegerArrayList("mIdList", new ArrayList<>());
        Bundle result = ordered(new Intent("jp.co.ricoh.advop.impexpservice.EXPORT_COMFIRM"), initial);
        assertEquals(Collections.singletonList(502), result.getIntegerArrayList("mIdList"));
        assertEquals(ExportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void importConfirmAnswersOnlyForTheHomeModule() {
        // 502 is the id the home module answers to; 7 is some other module.
        Bundle home = ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_COMFIRM").putExtra("mId", 502), new Bundle());
        assertEquals(1, home.getInt("isImport"));
        assertArrayEquals(new int[] {52001, 52002, 52003, 52004, 52005}, home.getIntArray("isFilePrefId"));
        Bundle other = ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_COMFIRM").putExtra("mId", 7), new Bundle());
        // When another module asks, the extras come back without isImport.
        assertFalse(other.containsKey("isImport"));
    }

    @Test
    public void importItemStartsTheImportOnlyForTheHomeModule() {
        ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_ITEM").putExtra("mId", 7), null);
        // No service starts for another module's id.
        assertNull(shadowOf(app).getNextStartedService());
        ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_ITEM").putExtra("mId", 502), null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImportService.class.getName(), started.getComponent().getClassName());
        // The started service carries the same module id.
        assertEquals(502, started.getIntExtra("mId", 0));
    }

    @Test
    public void importReportsAMissingFileAsFailedAndIgnoresUnevenItems() {
        String none = new File(app.getCacheDir(), "none").getPath();
        // Two ids but only one value; with lengths that differ, the service sends no reply.
        Intent uneven = new Intent(app, ImportService.class).putExtra("mId", 502)
                .putExtra("preferenceId", new int[] {52001, 52002}).putExtra("itemValue", new String[] {none});
        // The broadcast count is taken before the run so any reply would show as an increase.
        int sent = shadowOf(app).getBroadcastIntents().size();
        handle(ImportService.class, uneven);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
        Intent intent = new Intent(app, ImportService.class).putExtra("mId", 502)
                .putExtra("preferenceId", new int[] {52001}).putExtra("itemValue", new String[] {none});
        // The lengths match but the file is missing, so the reply puts 0 in that item's slot.
        handle(ImportService.class, intent);
        Intent reply = lastSent();
        assertEquals("jp.co.ricoh.advop.impexpservice.IMPORT_RETURN", reply.getAction());
        // There is one result per item; 0 means failed, as 1 means written in the test below.
        assertArrayEquals(new int[] {0}, reply.getIntArrayExtra("result"));
    }

    @Test
    public void exportFilesAreDeleted() throws Exception {
        new FileOutputStream(new File(app.getFilesDir(), "homeinfo0.dat")).close();
        // Runs the delete service on an empty intent; an export file in the files directory must
        // be gone afterwards.
        handle(ExportFileDeleteService.class, new Intent());
        assertFalse(new File(app.getFilesDir(), "homeinfo0.dat").exists());
    }

    @Test
    public void importWritesTheItemIntoTheLegacyAppManagersPreferences() throws Exception {
        // the legacy app manager's data stands beside this app's
        File prefs = new File(app.getDataDir().getParentFile(), "jp.co.ricoh.advop.legacyappmanager/shared_prefs");
        prefs.mkdirs();
        File item = new File(app.getCacheDir(), "homeinfo2.dat");
        // The item file holds the preferences XML Base64-encoded with no line breaks; the service
        // decodes it into PrgSharedPref.xml.
        Files.write(item.toPath(), Base64.encode("<map />".getBytes("UTF-8"), Base64.NO_WRAP));
        Intent intent = new Intent(app, ImportService.class).putExtra("mId", 502)
                .putExtra("preferenceId", new int[] {52003}).putExtra("itemValue", new String[] {item.getPath()});
        handle(ImportService.class, intent);
        assertArrayEquals(new int[] {1}, lastSent().getIntArrayExtra("result"));
        // The decoded bytes land exactly as they were before encoding.
        assertEquals("<map />", new String(Files.readAllBytes(new File(prefs, "PrgSharedPref.xml").toPath()), "UTF-8"));
    }

    @Test
    public void importReportsATruncatedItemAsFailed() throws Exception {
        new File(app.getDataDir().getParentFile(), "jp.co.ricoh.advop.legacyappmanager/shared_prefs").mkdirs();
        File item = new File(app.getCacheDir(), "homeinfo2.dat");
        // the item's Base64 cut off after five characters, as a copy broken off leaves it
        Files.write(item.toPath(), Base64.encodeToString("<map />".getBytes("UTF-8"), Base64.NO_WRAP).substring(0, 5).getBytes("UTF-8"));
        Intent intent = new Intent(app, ImportService.class).putExtra("mId", 502)
                .putExtra("preferenceId", new int[] {52003}).putExtra("itemValue", new String[] {item.getPath()});
        handle(ImportService.class, intent);
        // The cut-off text fails to decode or to write, so the reply marks the item 0.
        assertArrayEquals(new int[] {0}, lastSent().getIntArrayExtra("result"));
    }

    /** The wallpaper manager gives the wallpaper it was set as a drawable, as a device's does. */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Returns the bitmap last set as the system wallpaper, as a drawable, so the export
            // has a wallpaper to save.
            return new BitmapDrawable(null, getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void exportWritesTheHomeDatabaseAndTheWallpaperToFilesAndOffersThem() throws Exception {
        File db = app.getDatabasePath("launcher.db");
        db.getParentFile().mkdirs();
        // launcher.db holds four known bytes, so the exported file can be decoded and compared
        // with them.
        Files.write(db.toPath(), "home".getBytes("UTF-8"));
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        handle(ExportService.class, new Intent());
        Intent offered = lastSent();
        assertEquals("jp.co.ricoh.advop.impexpservice.EXPORT_ITEM", offered.getAction());
        // Only two items are offered, the database first, so the first entry of itemValue is the
        // database file.
        assertArrayEquals(new int[] {52001, 52005}, offered.getIntArrayExtra("preferenceId"));
        byte[] file = Files.readAllBytes(new File(offered.getStringArrayExtra("itemValue")[0]).toPath());
        // The file holds the database bytes Base64-encoded with no line breaks.
        assertEquals("home", new String(Base64.decode(file, Base64.NO_WRAP), "UTF-8"));
    }
}
