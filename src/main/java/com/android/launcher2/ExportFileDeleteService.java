/*
 * Deletes the five files ExportService writes into this app's private files directory, once per
 * handled intent; the intent's contents are ignored.
 */
package com.android.launcher2;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class ExportFileDeleteService extends IntentService {

    private static final String TAG = ExportFileDeleteService.class.getSimpleName();

    public ExportFileDeleteService() {
        super(ExportFileDeleteService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent");
        deleteExportFiles();
    }

    private void deleteExportFiles() {
        // deleteFile returns false for a missing file and that result is ignored, so files that
        // were never written are simply skipped.
        deleteFile("homeinfo0.dat");
        deleteFile("homeinfo1.dat");
        deleteFile("homeinfo2.dat");
        deleteFile("homeinfo3.dat");
        deleteFile("wallpaper.dat");
    }

}
