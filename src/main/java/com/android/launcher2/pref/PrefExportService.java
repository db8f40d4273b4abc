/*
 * Collects launcher settings into an in-memory list of ExportData records. It then writes them as
 * two CSV files in the app's private files directory and announces those files by broadcast.
 * onHandleIntent reads the request extras and runs the exporters in a fixed order: home info
 * (database, preference XML copies, wallpaper), then function key text and app files, then home
 * key settings. Each exporter appends to exportDataList, either directly or through setExportData.
 * File-based items are copied into private files, and their record holds the copy's absolute path.
 * The CSV files are built only after every exporter has run, and the broadcast comes last so the
 * receiver finds both files complete.
 */
package com.android.launcher2.pref;

import android.app.IntentService;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.customhomekey.HomekeyCustomManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class PrefExportService extends IntentService {

    private static final String TAG = "Launcher2:" + PrefExportService.class.getSimpleName();

    /**
     * Records are kept in insertion order, and both CSV files are written from this list, so the
     * order in which exporters run is the order of the rows.
     */
    private List<ExportData> exportDataList = null;

    /**
     * Copy buffer for exportFromFile: 96 * 1024 = 98304 bytes per read.
     */
    private static final int BUFFER_SIZE = 96 * 1024;

    public PrefExportService() {
        super(PrefExportService.class.getSimpleName());
        exportDataList = new ArrayList<ExportData>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Pref Export Start");

        // A missing extra defaults to -1, which matches no branch below. With no exportTarget
        // nothing is collected, both CSV files are written empty, and the broadcast is still sent.
        int exportTarget = intent.getIntExtra("exportTarget", -1);
        // The extra key is spelled isNeedSercretInfo, the same spelling PrefImportReceiver reads
        // and forwards.
        boolean isSecret = intent.getBooleanExtra("isNeedSercretInfo", false);
        boolean isUnique = intent.getBooleanExtra("isNeedUniqueInfo", false);
        int target = intent.getIntExtra("target", -1);
        int lang = intent.getIntExtra("lang", -1);

        // Home info needs exportTarget 1 and target 1 or 3; target 2 skips it entirely.
        if (exportTarget == 0x01) {
            // export home info
            if (target == 0x01 || target == 0x03) {
                // target is everything or installed application
                exportHomeInfo(intent);
            }
        }

        // Function key items require exportTarget 1 and home key items require exportTarget 2, so
        // one request yields one set or the other, never both.
        exportFunctionKeyInfo(exportTarget, target, isSecret, isUnique);

        exportHomeKeyInfo(getApplicationContext(), exportTarget, target);

        // Must follow every exporter, because the files are built from the finished list.
        createCsvFile();

        // Lists only records with a non-zero result, such as failed copies recorded with 9.
        createResultFile();

        // Last step, so the receiver of the broadcast gets paths to two files that are already
        // written and closed.
        sendExportItemBroadcastIntent();

        Log.i(TAG, "Pref Export End");
        return;
    }

    /**
     * export home info.
     */
    private void exportHomeInfo(Intent intent) {
        // The database runs first, so its record (10200000) comes ahead of the preference copies
        // (10200001 to 10200004) in the CSV.
        exportLauncherDb();

        exportDefSharedPref();
        exportPrgSharedPref();
        exportSdkSharedPref();
        exportPriAppSharedPref();

        // Wallpaper takes the intent because the binary flag depends on its majorVersion extra.
        exportWallpaper(intent);
    }

    /**
     * export function key info.
     *
     * @param exportTarget
     *            export target
     * @param target
     *            target
     * @param isSecret
     *            is contains secret info
     * @param isUnique
     *            is contains unique info
     */
    private void exportFunctionKeyInfo(int exportTarget, int target, boolean isSecret, boolean isUnique) {
        // export function key info.
        if (exportTarget == 0x01) {
            // Target 1 interleaves text and app file per key, then adds the enable flag. Target 2
            // exports text and the enable flag only. Target 3 exports the app files only. Any
            // other target adds nothing.
            if (target == 0x01) {
                // target is everything.

                // function key1 text.
                exportFunctionKeyText(1);
                // function key1 select app.
                exportFunctionKeyAppInfo(1);

                // function key2 text.
                exportFunctionKeyText(2);
                // function key2 select app.
                exportFunctionKeyAppInfo(2);

                // function key3 text.
                exportFunctionKeyText(3);
                // function key3 select app.
                exportFunctionKeyAppInfo(3);

                // all function key enable.
                exportFunctionKeyAllEnable();
            } else if (target == 0x02) {
                // target is function key.

                // function key1 text.
                exportFunctionKeyText(1);
                // function key2 text.
                exportFunctionKeyText(2);
                // function key3 text.
                exportFunctionKeyText(3);

                // all function key enable.
                exportFunctionKeyAllEnable();
            } else if (target == 0x03) {
                // target is installed application.

                // function key1 installed application.
                exportFunctionKeyAppInfo(1);
                // function key2 installed application.
                exportFunctionKeyAppInfo(2);
                // function key3 installed application.
                exportFunctionKeyAppInfo(3);
            }
        }
    }

    /**
     * export function key enable.
     */
    private void exportFunctionKeyAllEnable() {
        // Recorded as a text item with isBinary, secret, unique and result all 0, so it never
        // appears in the result file.
        int exportItemNameResId = R.string.funckeyenable;
        String key = "enabled";
        int exportId = 10200006;

        String itemName = getString(exportItemNameResId);
        SharedPreferences pref = getSharedPreferences("function_key", Context.MODE_PRIVATE);
        // The value is "true" or "false"; an absent key gives "false".
        boolean enable = pref.getBoolean(key, false);
        String itemValue = String.valueOf(enable);

        // The constructor order is (id, name, value, isBinary, secret, unique, result), as
        // setExportData also shows.
        ExportData exportData = new ExportData(exportId, itemName, itemValue, 0, 0, 0, 0);
        exportDataList.add(exportData);
    }

    /**
     * export function key text.
     * 
     * @param id
     *            function key id(1-3)
     */
    private void exportFunctionKeyText(int id) {
        Log.i(TAG, "exportFunctionKeyText:" + id);

        int exportItemNameResId = 0;
        String key = null;
        int exportId = 0;
        // Key ids 1 to 3 map to the zero-based keys func0_text to func2_text and to ids 10200008,
        // 10200010 and 10200012. These sit between the app-file ids 10200007, 10200009 and
        // 10200011.
        if (id == 1) {
            exportItemNameResId = R.string.functionkey1;
            key = "func0_text";
            exportId = 10200008;
        } else if (id == 2) {
            exportItemNameResId = R.string.functionkey2;
            key = "func1_text";
            exportId = 10200010;
        } else if (id == 3) {
            exportItemNameResId = R.string.functionkey3;
            key = "func2_text";
            exportId = 10200012;
        } else {
            // id is not 1-3.
            return;
        }

        // For example, the key 1 label, a hyphen, then the text label.
        String itemName = getString(exportItemNameResId) + "-" + getString(R.string.funckey_text);
        SharedPreferences pref = getSharedPreferences("function_key", Context.MODE_PRIVATE);
        // An absent key yields an empty string, which is still recorded with result 0.
        String itemValue = pref.getString(key, "");

        ExportData exportData = new ExportData(exportId, itemName, itemValue, 0, 0, 0, 0);
        exportDataList.add(exportData);
    }

    /**
     * export home key setting information.
     * 
     * @param context Context
     * @param exportTarget Export target
     * @param target Export data
     */
    private void exportHomeKeyInfo(Context context, int exportTarget, int target) {
        // export home key info.
        if (exportTarget == 2
                && (target == 1
                    || target == 3)) {
            // Five items are read from the HomekeyCustomManager singleton with consecutive ids
            // 10200013 to 10200017. All are recorded as text items with result 0 through the
            // three-argument setExportData.
            HomekeyCustomManager customManager = HomekeyCustomManager.getInstance();

            int exportId;
            String itemName;
            String itemValue;

            exportId = 10200013;
            itemName = getString(R.string.home_key_enable);
            itemValue = String.valueOf(customManager.isEnabled(context));
            setExportData(exportId, itemName, itemValue);

            exportId = 10200014;
            itemName = getString(R.string.home_key_app);
            // The allocated app's intent is serialized with toUri(0), so the value is a single
            // string.
            itemValue = String.valueOf(customManager
                    .getAllocatedApp(context, HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE)
                    .getIntent().toUri(0));
            setExportData(exportId, itemName, itemValue);

            exportId = 10200015;
            itemName = getString(R.string.home_key_restriction);
            itemValue = String.valueOf(customManager.isDefaultHomeTransitionEnabled(context));
            setExportData(exportId, itemName, itemValue);

            exportId = 10200016;
            itemName = getString(R.string.home_key_mode);
            // Mode and icon setting are exported by their getStringId values rather than by
            // display labels.
            itemValue = customManager.getMode(context).getStringId();
            setExportData(exportId, itemName, itemValue);

            exportId = 10200017;
            itemName = getString(R.string.system_home_key_icon_setting);
            itemValue = customManager.getSystemHomeKeyIconSetting(context).getStringId();
            setExportData(exportId, itemName, itemValue);
        }
    }

    /**
     * export function key select application information.
     * 
     * @param id
     *            function key id(1-3)
     */
    private void exportFunctionKeyAppInfo(int id) {
        Log.i(TAG, "exportFunctionKeyAppInfo:" + id);

        int exportItemNameResId = 0;
        String appInfoFilePath = null;
        String appInfoExportFileName = null;
        int exportId = 0;
        // Each key has its own preference XML. It is copied whole to funckeyinfoN.dat, and the
        // record carries the copy's path.
        if (id == 1) {
            exportItemNameResId = R.string.functionkey1;
            appInfoFilePath = "/data/data/com.android.launcher/shared_prefs/function_key_app1.xml";
            appInfoExportFileName = "funckeyinfo1.dat";
            exportId = 10200007;
        } else if (id == 2) {
            exportItemNameResId = R.string.functionkey2;
            appInfoFilePath = "/data/data/com.android.launcher/shared_prefs/function_key_app2.xml";
            appInfoExportFileName = "funckeyinfo2.dat";
            exportId = 10200009;
        } else if (id == 3) {
            exportItemNameResId = R.string.functionkey3;
            appInfoFilePath = "/data/data/com.android.launcher/shared_prefs/function_key_app3.xml";
            appInfoExportFileName = "funckeyinfo3.dat";
            exportId = 10200011;
        } else {
            // id is not 1-3.
            return;
        }

        String exportItemName = getString(exportItemNameResId) + "-"
                + getString(R.string.funckey_select);

        // export file.
        exportFromFile(appInfoFilePath, exportId, exportItemName, appInfoExportFileName);
    }

    /**
     * Export Launcher DB
     */
    private void exportLauncherDb() {
        Log.i(TAG, "exportLauncherDb()");
        // The cast requires the running Application to be a LauncherApplication.
        LauncherApplication app = ((LauncherApplication) this.getApplication());
        boolean isUserLogin = app.getModel().isUserLogin();
        boolean isUserCustomize = LauncherModel.getUserCustomizeSettings(this);
        boolean exportResult = false;
        Log.i(TAG, "isUserCustomize=" + isUserCustomize + ",isUserLogin=" + isUserLogin);

        // The shared database is tried only when customize and login are both true. It uses the
        // non-recording overload, so a failure leaves no record and control falls through to the
        // fallback.
        if (isUserCustomize && isUserLogin) {
        	exportResult = exportFromFile(false, "/data/data/com.android.launcher/databases/shared_db.db", 10200000,
        			ImpExpInfo.createHomeInfoItemName(getApplicationContext(), 0),
        			"homeinfo0.dat");
        	Log.i(TAG, "exportlauncherDb:shared=" + exportResult);
        }

        // Fallback copies launcher.db under the same id and destination name, and records any
        // failure. openFileOutput truncates, so a partial homeinfo0.dat from a failed shared copy
        // is replaced.
        if (!exportResult) {
            exportFromFile("/data/data/com.android.launcher/databases/launcher.db", 10200000,
                    ImpExpInfo.createHomeInfoItemName(getApplicationContext(), 0),
                    "homeinfo0.dat");
        	Log.i(TAG, "exportlauncherDb:now");
        }
    }

    /**
     * Export DefSharedPref.xml
     */
    private void exportDefSharedPref() {
        Log.i(TAG, "exportDefSharedPref()");
        // Copies a preference file from another package's data directory; if it is absent, a
        // result-9 record is added.
        exportFromFile("/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/DefSharedPref.xml", 10200001,
                ImpExpInfo.createHomeInfoItemName(getApplicationContext(), 1),
                "homeinfo1.dat");
    }

    /**
     * Export PrgSharedPref.xml
     */
    private void exportPrgSharedPref() {
        Log.i(TAG, "exportPrgSharedPref()");
        exportFromFile("/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/PrgSharedPref.xml", 10200002,
                ImpExpInfo.createHomeInfoItemName(getApplicationContext(), 2),
                "homeinfo2.dat");
    }

    /**
     * Export SdkSharedPref.xml
     */
    private void exportSdkSharedPref() {
        Log.i(TAG, "exportSdkSharedPref()");
        exportFromFile("/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/SdkSharedPref.xml", 10200003,
                ImpExpInfo.createHomeInfoItemName(getApplicationContext(), 3),
                "homeinfo3.dat");
    }

    /**
     * Export PriorityActivitySetting.xml
     */
    private void exportPriAppSharedPref() {
        Log.i(TAG, "exportPriAppSharedPref()");
        exportFromFile("/data/data/com.android.launcher/shared_prefs/PriorityActivitySetting.xml", 10200004,
                ImpExpInfo.createHomeInfoItemName(getApplicationContext(), 4),
                "homeinfo4.dat");
    }

    /**
     * Export wallpaper.
     */
    private void exportWallpaper(Intent intent) {
        Log.i(TAG, "exportWallpaper()");

        // With a live wallpaper this returns without any record, so item 10200005 is absent from
        // both CSV files.
        if (!checkWallpaperExport()) {
            // a live wallpaper is set.
            return;
        }

        // binary flag depends on the requester's major version.
        int isBinary;
        // For example, majorVersion 2 or 3 gives 2, while a missing extra or 1 gives 1. The flag
        // only goes into the record.
        if (intent.getIntExtra("majorVersion", 0) >= 2) {
            isBinary = 2;
        } else {
            isBinary = 1;
        }
        FileOutputStream fos = null;
        try {
            // create output stream for export wallpaper binary.
            fos = openFileOutput("wallpaper.dat", Context.MODE_PRIVATE);

            String exportStringBase64 = null;

            LauncherApplication app = ((LauncherApplication) this.getApplication());
            boolean isUserLogin = app.getModel().isUserLogin();
            boolean isUserCustomize = LauncherModel.getUserCustomizeSettings(this);
            Log.i(TAG, "isUserCustomize=" + isUserCustomize + ",isUserLogin=" + isUserLogin);
            // Same login and customize condition as exportLauncherDb, so a user's stored wallpaper
            // is used only where that user's database would be.
            if (isUserLogin && isUserCustomize) {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(
                        "wallpaper", Context.MODE_PRIVATE);
                exportStringBase64 = pref.getString("wallpaper", null);
            }

            if (exportStringBase64 != null) {
                // wallpaper stored for the logged-in user.
            	Log.i(TAG, "exportWallpaper:shared");
                // The stored value is Base64 without line wraps; the decoded bytes are written as
                // they are.
                byte[] exportBytes = Base64.decode(exportStringBase64, Base64.NO_WRAP);
                fos.write(exportBytes);
            } else {
                // Rechecked on this path. The return still passes through finally, which closes
                // fos, and no record is added.
                if (!checkWallpaperExport()) {
                    // a live wallpaper is set.
                	Log.i(TAG, "checkWallpaperExport=false. return.");
                    return;
                }

                // current system wallpaper.
            	Log.i(TAG, "exportWallpaper:now");
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                // The cast assumes a static wallpaper comes back as a BitmapDrawable. PNG is
                // lossless, so the quality value of 100 has no effect on the output.
                BitmapDrawable wallpaperDrawable = (BitmapDrawable) wpm.getDrawable();
                Bitmap wallpaperBitmap = wallpaperDrawable.getBitmap();
                wallpaperBitmap.compress(Bitmap.CompressFormat.PNG,
                        100, fos);
            }

            // set export data.
            String itemValue = createLocalFilePath("wallpaper.dat");
            // Success record: id 10200005, the computed binary flag, the path of wallpaper.dat,
            // and result 0.
            setExportData(10200005, isBinary,
                    ImpExpInfo.createWallpaperItemName(getApplicationContext()),
                    itemValue,
                    0, 0, 0);
        } catch (IOException e) {
            // On an IOException the record gets an empty value and result 9, so it appears in
            // export_result.csv.
            Log.w(TAG, "", e);

            // set export data.
            setExportData(10200005, isBinary,
                    ImpExpInfo.createWallpaperItemName(getApplicationContext()),
                    "", 0, 0,
                    9);
        } finally {
            // close output stream.
            if (fos != null) {
                // A close failure is ignored because the record has already been added.
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
        }
    }

    /**
     * Export from file.
     * 
     * @param srcFilePath
     *            source file.
     * @param exportId
     *            export id
     * @param itemName
     *            export item name
     * @param dstFileName
     *            destination file name.
     */
    private void exportFromFile(String srcFilePath, int exportId, String itemName,
            String dstFileName) {
        // Overload that always records failures; used by every caller except the shared-database
        // attempt.
        exportFromFile(true, srcFilePath, exportId, itemName, dstFileName);
    }

    /**
     * Export from file.
     * 
     * @param setResultForFail
     *            whether to record a failed result.
     * @param srcFilePath
     *            source file.
     * @param exportId
     *            export id
     * @param itemName
     *            export item name
     * @param dstFileName
     *            destination file name.
     * @return true; OK / false:NG
     */
    private boolean exportFromFile(boolean setResultForFail, String srcFilePath, int exportId, String itemName,
            String dstFileName) {
        boolean result = false;
        byte buffer[] = new byte[BUFFER_SIZE];
        File srcFile = new File(srcFilePath);

        // check src file exists.
        if (!srcFile.exists()) {
            // Missing source: with setResultForFail a record with an empty value and result 9 is
            // added, otherwise nothing is added. Both cases return false without creating the
            // destination file.
            Log.e(TAG, "exportFromFile " + srcFilePath + " is not exists. setResultForFail=" + setResultForFail);

            if(setResultForFail) {
            	// set export data.
            	setExportData(exportId, 1, itemName, "", 0,
            			0, 9);
            }
            return false;
        }
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        try {
            fis = new FileInputStream(srcFile);

            // MODE_PRIVATE truncates an existing file of that name, so two copies to the same name
            // leave only the later one.
            bos = new BufferedOutputStream(openFileOutput(dstFileName,
                    Context.MODE_PRIVATE));

            // Reads up to BUFFER_SIZE bytes per pass until read returns -1. An empty source yields
            // an empty copy and still counts as success.
            while(true) {
                int readSize = fis.read(buffer);
                if (readSize == -1) {
                    break;
                }

                bos.write(buffer, 0, readSize);
            }

            // set export data.
            String itemValue = createLocalFilePath(dstFileName);
            // The record is added before the streams close in finally. A close failure afterwards
            // only prints a stack trace, and result stays true.
            setExportData(exportId, 1, itemName, itemValue,
                    0, 0, 0);
            result = true;
        } catch (IOException e) {
            Log.e(TAG, "Export " + dstFileName + "Failed! setResultForFail=" + setResultForFail, e);
            // set export data.
            if(setResultForFail) {
            	setExportData(exportId, 1, itemName, "", 0,
            			0, 9);
            }

            result = false;
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Create local file path.
     * 
     * @param fileName
     *            file name.
     * @return file path.
     */
    private String createLocalFilePath(String fileName) {
        // This string is the path placed in records and in the broadcast, for example
        // "/data/data/" + package + "/files/wallpaper.dat".
        return "/data/data/" + getPackageName() + "/files/" + fileName;
    }

    /**
     * Check whether the wallpaper can be exported.
     * 
     * @return true :static wallpaper / false :live wallpaper
     */
    private boolean checkWallpaperExport() {
    	Log.i(TAG, "checkWallpaperExport()");

        WallpaperManager wpm = WallpaperManager.getInstance(this);
        WallpaperInfo wallpaperInfo = wpm.getWallpaperInfo();
        if (wallpaperInfo == null) {
            // static wallpaper.
            return true;
        } else {
            // live wallpaper.
            return false;
        }
    }

    /**
     * Set Export data.
     * 
     * @param preferenceId
     *            preference id.
     * @param isBinary
     *            binary flag.
     * @param itemName
     *            item name.
     * @param itemValue
     *            item value.
     * @param isSecretInfo
     *            is secret information.
     * @param isUniqueInfo
     *            is unique information.
     * @param result
     *            result.
     */
    private void setExportData(int preferenceId, int isBinary, String itemName, String itemValue,
            int isSecretInfo, int isUniqueInfo, int result) {
        // ExportData takes the value before isBinary, unlike the parameter order of this method.
        ExportData exportData = new ExportData(preferenceId, itemName, itemValue, isBinary,
                isSecretInfo, isUniqueInfo, result);

        exportDataList.add(exportData);
    }

    /**
     * Set Export data.
     * 
     * @param preferenceId
     *            preference id.
     * @param itemName
     *            item name.
     * @param itemValue
     *            item value.
     */
    private void setExportData(int preferenceId, String itemName, String itemValue) {
        // Defaults to a text item that is neither secret nor unique, with result 0.
        setExportData(preferenceId, 0, itemName, itemValue,
                0, 0, 0);
    }

    /**
     * Create Csv file.
     */
    private void createCsvFile() {
        Log.i(TAG, "createCsvFile()");
        try {
            // PrintWriter swallows write errors, so only opening the file can reach the catch
            // below.
            OutputStream os = openFileOutput("export_pref.csv",
                    Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(os);

            for (ExportData data : exportDataList) {
                // Six quoted fields per row: id, secret, unique, binary, name, value. Example:
                // "10200006","0","0","0",<name>,"true". Name and value are inserted as they are.
                String str = "\"" + String.valueOf(data.getPreferenceId())
                        + "\",\"" + String.valueOf(data.getIsSecretInfo())
                        + "\",\"" + String.valueOf(data.getIsUniqueInfo())
                        + "\",\"" + String.valueOf(data.getIsBinary())
                        + "\",\"" + data.getItemName() + "\",\""
                        + data.getItemValue() + "\"";
                pw.println(str);
            }

            // Closing flushes the buffered rows; without it the file could be left short.
            pw.close();
        } catch (IOException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Create result file.
     */
    private void createResultFile() {
        Log.i(TAG, "createResultFile()");
        try {
            OutputStream os = openFileOutput("export_result.csv",
                    Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(os);

            for (ExportData data : exportDataList) {
                if (data.getResult() != 0) {
                    // Example row for a failed wallpaper: "10200005","9",<wallpaper item name>.
                    String str = "\"" + String.valueOf(data.getPreferenceId())
                            + "\",\"" + String.valueOf(data.getResult())
                            + "\",\"" + data.getItemName() + "\"";
                    pw.println(str);
                }
            }

            pw.close();
        } catch (IOException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Send EXPORT_ITEM broadcast intent.
     */
    private void sendExportItemBroadcastIntent() {
        Log.i(TAG, "sendExportItemBroadcastIntent()");
        Intent exportItemIntent = new Intent();
        exportItemIntent
                .setAction("jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_ITEM");
        // Module id; the same value PrefImportReceiver adds to mIdList during pre-confirm.
        exportItemIntent.putExtra("mId", "M_Launchar");
        exportItemIntent.putExtra("filePath", createLocalFilePath("export_pref.csv"));
        exportItemIntent.putExtra("resultFilePath", createLocalFilePath("export_result.csv"));
        sendBroadcast(exportItemIntent);
    }
}
