package com.android.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The import and export of the home settings through the machine's import/export service. */
@RunWith(RobolectricTestRunner.class)
public class ImpExpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle ordered(Intent intent, Bundle initial) {
        Bundle[] out = new Bundle[1];
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                out[0] = getResultExtras(true);
            }
        }, null, 0, null, initial);
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    @Test
    public void exportConfirmAddsTheHomeModuleAndStartsTheExport() {
        Bundle initial = new Bundle();
        initial.putIntegerArrayList("mIdList", new ArrayList<>());
        Bundle result = ordered(new Intent("jp.co.ricoh.advop.impexpservice.EXPORT_COMFIRM"), initial);
        assertEquals(Collections.singletonList(502), result.getIntegerArrayList("mIdList"));
        assertEquals(ExportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void importConfirmAnswersOnlyForTheHomeModule() {
        Bundle home = ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_COMFIRM").putExtra("mId", 502), new Bundle());
        assertEquals(1, home.getInt("isImport"));
        assertArrayEquals(new int[] {52001, 52002, 52003, 52004, 52005}, home.getIntArray("isFilePrefId"));
        Bundle other = ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_COMFIRM").putExtra("mId", 7), new Bundle());
        assertFalse(other.containsKey("isImport"));
    }

    @Test
    public void importItemStartsTheImportOnlyForTheHomeModule() {
        ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_ITEM").putExtra("mId", 7), null);
        assertNull(shadowOf(app).getNextStartedService());
        ordered(new Intent("jp.co.ricoh.advop.impexpservice.IMPORT_ITEM").putExtra("mId", 502), null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImportService.class.getName(), started.getComponent().getClassName());
        assertEquals(502, started.getIntExtra("mId", 0));
    }

    @Test
    public void importReportsAMissingFileAsFailedAndIgnoresUnevenItems() {
        String none = new File(app.getCacheDir(), "none").getPath();
        Intent uneven = new Intent(app, ImportService.class).putExtra("mId", 502)
                .putExtra("preferenceId", new int[] {52001, 52002}).putExtra("itemValue", new String[] {none});
        Robolectric.buildIntentService(ImportService.class, uneven).create().handleIntent();
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
        Intent intent = new Intent(app, ImportService.class).putExtra("mId", 502)
                .putExtra("preferenceId", new int[] {52001}).putExtra("itemValue", new String[] {none});
        Robolectric.buildIntentService(ImportService.class, intent).create().handleIntent();
        Intent reply = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("jp.co.ricoh.advop.impexpservice.IMPORT_RETURN", reply.getAction());
        assertArrayEquals(new int[] {0}, reply.getIntArrayExtra("result"));
    }

    @Test
    public void exportFilesAreDeleted() throws Exception {
        new FileOutputStream(new File(app.getFilesDir(), "homeinfo0.dat")).close();
        Robolectric.buildIntentService(ExportFileDeleteService.class, new Intent()).create().handleIntent();
        assertFalse(new File(app.getFilesDir(), "homeinfo0.dat").exists());
    }
}
