/*
 * Gathers the launcher database, three shared-preference XML files and, when the wallpaper is not
 * a live one, the wallpaper image. Each is written as Base64 text into this app's private files,
 * and one broadcast describes them all. Each successful write appends an ExportData to
 * exportDataList, which onHandleIntent recreates first. At the end, prepareExportData splits the
 * list into the five parallel array fields that sendExportItemBroadcastIntent puts in the extras.
 * Work runs on the IntentService worker thread, one intent at a time, so the fields are not shared
 * between concurrent runs.
 */
package com.android.launcher2;

import android.app.IntentService;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;

import com.android.launcher.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportService extends IntentService {

    /**
     * 98304 bytes, a multiple of 3, so each full chunk encodes to exactly 131072 Base64 characters
     * with no padding.
     */
    private static final int BUFFER_SIZE = 1024 * 96;
    private static final String TAG = "Launcher2:" + ExportService.class.getSimpleName();
    private static final String INTENT_ACTION_EXPORT_ITEM = "jp.co.ricoh.advop.impexpservice.EXPORT_ITEM";
    /**
     * Parallel arrays filled by prepareExportData; index i in each array describes the same entry.
     */
    private int[] preferenceId = null;
    private int[] isBinary = null;
    private String[] itemName = null;
    private String[] itemValue = null;
    private int[] isFile = null;
    private List<ExportData> exportDataList = null;

    public ExportService() {
        super(ExportService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Export Start");
        // A fresh list per intent keeps entries from an earlier export out of this broadcast.
        exportDataList = new ArrayList<ExportData>();
        exportHomeInfo();

        if (checkWallpaperExport()) {
            exportWallpaper();
        }

        if (checkSendExportItemBroadcastIntent()) {
            sendExportItemBroadcastIntent();
        }
        Log.i(TAG, "Export End");
    }

    private void exportHomeInfo() {
        exportLauncherDb();
        exportDefSharedPref();
        exportPrgSharedPref();
        exportSdkSharedPref();
    }

    private void exportFromFile(String srcFilePath, int preferenceId, String itemName, String dstFileName) {
        byte[] inputBuffer = new byte[BUFFER_SIZE];
        File srcFile = new File(srcFilePath);
        BufferedOutputStream output = null;
        FileInputStream input = null;

        // A missing source adds no entry and creates no output file.
        if(!srcFile.exists()){
            Log.e(TAG, "exportFromFile " + srcFilePath + " is not exists.");
            return;
        }
        try {
            input = new FileInputStream(srcFile);
            output = new BufferedOutputStream(openFileOutput(dstFileName, Context.MODE_PRIVATE));
            int readSize = 0;
            // A read returns at most BUFFER_SIZE bytes; a shorter read is trimmed with copyOf so
            // that stale bytes from the previous chunk are not encoded. Example: a 100000-byte
            // file reads 98304 and then 1696 bytes.
            while ((readSize = input.read(inputBuffer)) !=  -1) {
                if (readSize == BUFFER_SIZE) {
                    byte[] encBuffer = Base64.encode(inputBuffer, Base64.NO_WRAP);
                    output.write(encBuffer);
                } else {
                    byte[] dstBuffer = Arrays.copyOf(inputBuffer, readSize);
                    byte[] encBuffer = Base64.encode(dstBuffer, Base64.NO_WRAP);
                    output.write(encBuffer);
                }
            }
            // The entry is recorded only after the whole file is copied; an IOException skips it.
            String exportDataFilePath = createLocalFilePath(dstFileName);
            setExportData(preferenceId, 1, itemName, exportDataFilePath, 1);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Export " + dstFileName + "Failed!");
        } finally {
            // Each stream is closed separately, so a failure while closing the input still lets
            // the output flush and close.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void exportLauncherDb() {
        // Each source has its own fixed id, item-name index and output file; indices 0 to 3 match
        // the homeinfo file numbers that ExportFileDeleteService removes.
        exportFromFile(ImpExpInfo.dataPath(this, "/data/data/com.android.launcher/databases/launcher.db"), 52001, createHomeInfoItemName(0), "homeinfo0.dat");
    }

    private void exportDefSharedPref() {
        exportFromFile(ImpExpInfo.dataPath(this, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/DefSharedPref.xml"), 52002, createHomeInfoItemName(1), "homeinfo1.dat");
    }

    private void exportPrgSharedPref() {
        exportFromFile(ImpExpInfo.dataPath(this, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/PrgSharedPref.xml"), 52003, createHomeInfoItemName(2), "homeinfo2.dat");
    }

    private void exportSdkSharedPref() {
        exportFromFile(ImpExpInfo.dataPath(this, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/SdkSharedPref.xml"), 52004, createHomeInfoItemName(3), "homeinfo3.dat");
    }

    /**
     * Builds "<home label>-<home label>-<index>" from the string resource; for example, index 2
     * ends in "-2".
     */
    private String createHomeInfoItemName(int index) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(R.string.all_apps_home_button_label));
        buffer.append("-");
        buffer.append(getString(R.string.all_apps_home_button_label));
        buffer.append("-");
        buffer.append(Integer.toString(index));
        return buffer.toString();
    }

    private void exportWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        BitmapDrawable wallpaperBitmapDrawable = (BitmapDrawable) wallpaperManager.getDrawable();
        Bitmap wallpaperBitmap = wallpaperBitmapDrawable.getBitmap();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String encodedWallPaper = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

        // The whole image is encoded in memory and written as one string, unlike the chunked copy
        // in exportFromFile.
        boolean result = writeFile("wallpaper.dat", encodedWallPaper);
        String exportDataFilePath = createLocalFilePath("wallpaper.dat");

        // Only a successful write adds the entry; the path is computed either way.
        if (result) {
            setExportData(52005, 1, createWallpaperItemName(), exportDataFilePath, 1);
        } else {
            Log.e(TAG, "Export Wallpaper Failed!");
        }
    }

    private String createWallpaperItemName() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(R.string.all_apps_home_button_label));
        buffer.append("-");
        buffer.append(getString(R.string.group_wallpapers));
        return buffer.toString();
    }

    /**
     * Writes with the platform default charset, which does not change the ASCII Base64 text.
     * Returns false only when an IOException is caught while opening or writing.
     */
    private boolean writeFile(String fileName, String data) {
        boolean result = true;
        FileOutputStream output = null;
        OutputStreamWriter writer = null;
        BufferedWriter bw = null;
        try {
            output = openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(output);
            bw = new BufferedWriter(writer);
            bw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            Log.e(TAG, "FileWrite failed! " + fileName);
        } finally {
            // Closing the BufferedWriter flushes it and closes the wrapped writer and file stream,
            // so only bw needs closing.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Points at the files directory where openFileOutput wrote fileName, and passes it through
     * ImpExpInfo.dataPath in the same way as the source paths.
     */
    private String createLocalFilePath(String fileName) {
        return ImpExpInfo.dataPath(this, "/data/data/" + getPackageName() + "/files/" + fileName);
    }

    private boolean checkWallpaperExport() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

        // getWallpaperInfo returns null when the current wallpaper is not a live wallpaper, which
        // is the only case in which a bitmap is exported.
        if (wallpaperInfo == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All callers pass 1 for both isBinary and isFile.
     */
    private void setExportData(int preferenceId, int isBinary, String itemName, String itemValue, int isFile) {
        ExportData exportData = new ExportData(preferenceId, itemName, itemValue, isBinary, isFile);
        exportDataList.add(exportData);

        Log.i(TAG, "create ExportData");
        Log.i(TAG, "preferenceId:" + preferenceId);
        Log.i(TAG, "isBinary:" + isBinary);
        Log.i(TAG, "itemName:" + itemName);
        Log.i(TAG, "itemValue:" + itemValue);
        Log.i(TAG, "isFile:" + isFile);
    }

    private boolean checkSendExportItemBroadcastIntent() {

        int itemCount = exportDataList.size();
        boolean result = false;

        if (itemCount > 0){
            Log.i(TAG, "checkSendExportItemBroadcastIntent TRUE");
            result = true;
        }else{
            Log.i(TAG, "checkSendExportItemBroadcastIntent FALSE");
            result = false;
        }
        return result;
    }

    /**
     * Must run before the array fields are read; sizing them from the list gives each array
     * exactly one slot per entry.
     */
    private void prepareExportData(){

        int itemCount = exportDataList.size();

        preferenceId = new int[itemCount];
        isBinary = new int[itemCount];
        itemName = new String[itemCount];
        itemValue = new String[itemCount];
        isFile = new int[itemCount];

        for(int count = 0; count < itemCount; count++){
            ExportData exportData = exportDataList.get(count);

            preferenceId[count] = exportData.getPreferenceId();
            isBinary[count] = exportData.getIsBinary();
            itemName[count] = exportData.getItemName();
            itemValue[count] = exportData.getItemValue();
            isFile[count] = exportData.getIsFile();
        }
    }

    private void sendExportItemBroadcastIntent(){
        prepareExportData();

        Intent exportItemIntent = new Intent();
        exportItemIntent.setAction(INTENT_ACTION_EXPORT_ITEM);
        // mId 502 matches the id that ExportConfirmBroadcastReceiver adds to the confirm result
        // list.
        exportItemIntent.putExtra("mId", 502);
        exportItemIntent.putExtra("preferenceId", preferenceId);
        exportItemIntent.putExtra("isBinary", isBinary);
        exportItemIntent.putExtra("itemName", itemName);
        exportItemIntent.putExtra("itemValue", itemValue);
        exportItemIntent.putExtra("isFile", isFile);

        sendBroadcast(exportItemIntent);
    }
}
