/*
 * Imports settings listed in a CSV file, whose path arrives in the intent, then reports per-item
 * results through broadcasts and a result CSV. Each request goes through onHandleIntent.
 * checkImport reads the CSV into mPreferenceHashMap, keeping only IDs that importItem recognises,
 * and checkImportOrder moves the home-key items to the end in a fixed order. Each entry is then
 * applied through the same importItem switch, which records a result code in importResultList,
 * where 0 means success. Items either copy a source file over a fixed destination file or write
 * values through SharedPreferences, HomekeyCustomManager or WallpaperManager.
 * broadcastImportReturn finally turns the result map into the result file and a success count.
 */
package com.android.launcher2.pref;

import android.app.IntentService;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.launcher2.customhomekey.HomekeyCustomManager;
import com.android.launcher2.customhomekey.HomekeyMode;
import com.android.launcher2.customhomekey.SystemHomeKeyIconSetting;
import com.android.launcher2.functionkey.FunctionKeyService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IntentService runs each intent on its single worker thread, one after another, so the two maps
 * are rebuilt at the start of every request and are never used by two requests at once.
 */
public class PrefImportService extends IntentService {
    private static final String TAG = "Launcher2:" + PrefImportService.class.getSimpleName();
    /**
     * Action of the progress broadcast sent right after the CSV is read; the three extras below go
     * with it.
     */
    private static final String INTENT_ACTION_IMPORT_ITEM_RES =
            "jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_ITEM_RES";
    private static final String INTENT_KEY_IMPORT_ITEM_RES_M_ID_LIST = "mIdList";
    private static final String INTENT_KEY_IMPORT_ITEM_RES_LIMIT_SECONDS = "limitSeconds";
    private static final String INTENT_KEY_IMPORT_ITEM_RES_TOTAL_NUM = "totalNum";
    /**
     * Sent as the limit-seconds extra of the progress broadcast; always 0 here.
     */
    private static final int LIMIT_SECONDS = 0;

    /**
     * Column positions in a parsed CSV line: the property ID is in column 0 and the value in
     * column 5, and the columns between are not read.
     */
    private static final int CSV_INDEX_PREFERENCE_ID = 0;
    private static final int CSV_INDEX_VALUE = 5;
    /**
     * Size of the copy buffer allocated on every importToFile call.
     */
    private static final int BUFFER_SIZE = 96 * 1024; // バッファサイズ96KB

    // インポート結果リスト プロパティID:結果コード を保持する
    private Map<Integer, Integer> importResultList;

    // Launcherインポートファイル Key=プロパティID, Value=プロパティ値
    private LinkedHashMap<String, String> mPreferenceHashMap = null;

    public PrefImportService() {
        // The name given to IntentService is used for its worker thread.
        super(PrefImportService.class.getSimpleName());

        Log.i(TAG, "PrefImportService()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "onHandleIntent()");

        // メンバ変数の初期化
        mPreferenceHashMap = new LinkedHashMap<String, String>();

        // checkImport must run first because it fills the map that checkImportOrder then reorders
        // in place.
        checkImport(intent);
        checkImportOrder(mPreferenceHashMap);

        Log.i(TAG, "Import Start");
        // Results are kept per numeric property ID; as a HashMap it does not keep the import
        // order, so the result CSV lines come out in no fixed order.
        importResultList = new HashMap<Integer, Integer>();
        // Runs once before any item is applied, whichever items the file contains.
        AppWidgetHost.deleteAllHosts();

        // インポートする各プロパティ項目毎に処理を実行する
        for (Map.Entry<String, String> entry : mPreferenceHashMap.entrySet()) {
            // Entries are applied in the map's insertion order, which is CSV order with the
            // home-key items moved last; importItem records each result itself.
            importItem(entry.getKey(), entry.getValue());
        }

        // インポート完了通知
        broadcastImportReturn();

        Log.i(TAG, "Import End");
    }

    //---------------------------インポート準備処理ここから-------------------------
    private void checkImport(final Intent intent) {
        // Reads the CSV named by the filePath extra line by line and splits each line with
        // PrefUtil.getCsvLineList. A line is kept only if isAvailableItem accepts its ID. A
        // repeated ID overwrites the earlier value but keeps the earlier position in the
        // LinkedHashMap.
        Log.i(TAG, "checkImportItem");

        // Read from CSV
        final String filePath = intent.getStringExtra("filePath");
        Log.i(TAG, "filePath=" + filePath);

        BufferedReader bufferedReader = null;
        try {
            File importFile = new File(filePath);
            // With no file the method returns before the progress broadcast, so the map stays
            // empty and only the home-key mode default added later is imported.
            if (importFile.exists() == false) {
                Log.w(TAG, "file is not found." + filePath);
                return;
            }

            bufferedReader = new BufferedReader(new FileReader(filePath));

            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                List<String> preferenceList = null;
                preferenceList = PrefUtil.getCsvLineList(readLine);
                // isAvailableItem runs the importItem switch in check-only mode, so lines with
                // non-numeric or unknown IDs are dropped here and are never counted.
                if (true == isAvailableItem(preferenceList.get(CSV_INDEX_PREFERENCE_ID))) {
                    mPreferenceHashMap.put(preferenceList.get(CSV_INDEX_PREFERENCE_ID),
                            preferenceList.get(CSV_INDEX_VALUE));
                }
            }
        } catch(IOException e) {
            // A read error stops reading but keeps the lines already stored, and the progress
            // broadcast below is still sent.
            Log.w(TAG, "", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        final Intent resIntent = new Intent(INTENT_ACTION_IMPORT_ITEM_RES);
        resIntent.putExtra(INTENT_KEY_IMPORT_ITEM_RES_M_ID_LIST, "M_Launchar");
        resIntent.putExtra(INTENT_KEY_IMPORT_ITEM_RES_LIMIT_SECONDS, LIMIT_SECONDS);
        // The count is taken before checkImportOrder runs, so it covers only IDs that came from
        // the file.
        resIntent.putExtra(INTENT_KEY_IMPORT_ITEM_RES_TOTAL_NUM, mPreferenceHashMap.size());
        sendBroadcast(resIntent);
    }

    // インポートする項目で、ホームキー機能設定に関連する項目は項目の順番に気を付けて設定する
    private void checkImportOrder(LinkedHashMap<String, String> preferenceHashMap) {

        // インポートファイルからホームキー機能設定に関する項目を取り除く。
        String itemHomekeyApp = preferenceHashMap.remove(String.valueOf(10200014));
        // The four home-key items are removed and re-added so they end up last in the
        // LinkedHashMap, in the order mode, allocated app, permission, icon setting, whatever
        // their CSV order. Example: a file with 10200014 and then 10200005 becomes 10200005,
        // 10200016, 10200014.
        String itemHomekeyMode = preferenceHashMap.remove(String.valueOf(10200016));
        String itemHomekeyPermission = preferenceHashMap.remove(String.valueOf(10200015));
        String itemSystemHomeKeyIconSetting = preferenceHashMap.remove(String.valueOf(10200017));

        // もしインポートファイルにホームキーモードが存在しないとき
        // ModeをNORMALに設定しておく
        if (itemHomekeyMode == null) {
            // Mode is always re-added, so every import sets a home-key mode; with no entry in the
            // file it becomes NORMAL.
            itemHomekeyMode = HomekeyMode.NORMAL.getStringId();
        }

        preferenceHashMap.put(String.valueOf(10200016), itemHomekeyMode);
        // The other three are re-added only when the file had them, so settings missing from the
        // file are left as they are.
        if (itemHomekeyApp != null) {
            preferenceHashMap.put(String.valueOf(10200014), itemHomekeyApp);
        }
        if (itemHomekeyPermission != null) {
            preferenceHashMap.put(String.valueOf(10200015), itemHomekeyPermission);
        }
        if (itemSystemHomeKeyIconSetting != null) {
            preferenceHashMap.put(String.valueOf(10200017), itemSystemHomeKeyIconSetting);
        }
    }
    //---------------------------インポート準備処理ここまで---------------------------

    /**
     * 処理完了を通知
     */
    private void broadcastImportReturn() {
        Log.i(TAG, "broadcastImportReturn()");

        // インポート結果をCSVファイルに出力
        final String RESULT_FILE_NAME = "import_result.csv";
        final Intent intent = new Intent("jp.co.ricoh.advop.impexpservice.controllerneed.IMPORT_RETURN");

        // The result file is written before the broadcast, so the path the broadcast carries
        // already names the finished file.
        createResultCsvFile();
        intent.putExtra("mId", "M_Launchar");
        // The path is built by hand from the package name and must match where openFileOutput
        // writes import_result.csv.
        intent.putExtra("resultFilePath",
                createLocalFilePath(RESULT_FILE_NAME));

        // 正常にインポートできた項目数をカウント
        int successCnt = 0;
        // Only items applied with the import flag have entries here. Example: codes 0, 1 and 5
        // give a successCount of 1.
        for (Map.Entry<Integer, Integer> entry : importResultList.entrySet()) {
            if (entry.getValue() == 0) {
                successCnt++;
            }
        }
        intent.putExtra("successCount", successCnt);
        sendBroadcast(intent);
    }

    /**
     * インポート結果をCSVファイルに出力
     */
    private void createResultCsvFile() {
        Log.i(TAG, "createResultCsvFile()");
        PrintWriter printWriter = null;
        try {
            // openFileOutput with MODE_PRIVATE replaces the result file left by any earlier
            // request.
            printWriter = new PrintWriter(openFileOutput(
                    "import_result.csv", MODE_PRIVATE));

            for (Map.Entry<Integer, Integer> entry : importResultList.entrySet()) {
                // プロパティID(英数字)、結果コード(数字)、プロパティ名称(日本語/英数字混在)は、
                // それぞれダブルクォートで囲み、カンマ区切り行とする。
                String itemName;
                // The wallpaper ID gets its own item name; every other ID is named from its offset
                // from ImpExpInfo.PREFERENCE_ID.
                if (entry.getKey()
                        .equals(10200005)) {
                    // 壁紙インポート失敗の場合
                    itemName =
                            ImpExpInfo.createWallpaperItemName(getApplicationContext());
                } else {
                    itemName =
                            ImpExpInfo.createHomeInfoItemName(getApplicationContext(), entry.getKey() - ImpExpInfo.PREFERENCE_ID);
                }
                // Only items with a non-zero code are written, so a fully successful import leaves
                // an empty file. Each line holds the ID, the code and the name, each in double
                // quotes.
                if (!entry.getValue().equals(0)) {
                    printWriter.println("\"" + entry.getKey() + "\","
                            + "\"" + entry.getValue() + "\","
                            + "\"" + itemName + "\"");
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "", e);
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    /**
     * ローカルファイルパスを作成する
     * @param targetFileName ファイル名
     * @return ローカルファイルパス
     */
    private String createLocalFilePath(final String targetFileName) {
        return "/data/data/" + getPackageName() + "/files/" + targetFileName;
    }


    //---------------------------以下共通処理---------------------------
    /**
     * インポート結果コードを設定します。
     * @param preferenceId プロパティID
     * @param result 結果コード
     */
    private void setImportResult(final Integer preferenceId, final int result) {
        Log.i(TAG, "setImportResult: id[" + preferenceId + "], res[" + result + "]");
        // One code per ID; a later call for the same ID replaces the earlier code.
        importResultList.put(preferenceId, result);
    }

    //---------------------------インポートここから---------------------------
    // インポート準備時にこの項目をインポートすることが可能かチェックする
    private boolean isAvailableItem(final String preferenceIdStr) {
        // With importFlag false every known case does nothing and returns true, so a new property
        // needs only a new case to be both accepted at read time and imported.
        return importItem(preferenceIdStr, null, false);
    }

    // インポート処理を行う
    private void importItem(final String preferenceIdStr, final String itemValue) {
        importItem(preferenceIdStr, itemValue, true);
    }

    /**
     * Dispatches one property ID. With importFlag false it only reports whether the ID is handled:
     * non-numeric or unknown IDs give false, and known IDs give true with no side effects. With
     * importFlag true the matching case applies itemValue and records a code through
     * setImportResult.
     */
    private boolean importItem(
            final String preferenceIdStr, final String itemValue, final boolean importFlag) {
        Log.d(TAG, "importItem : preferenceId[" + preferenceIdStr + "], itemValue[" + itemValue + "]");

        // プロパティIDをintに変換
        int preferenceId;
        try {
            preferenceId = Integer.parseInt(preferenceIdStr);
        } catch (NumberFormatException e) {
            Log.w(TAG, "preferenceId error.", e);
            return false;
        }

        // Set by the function key 1 to 3 items so that sendPreferenceChange runs after them; the
        // all-enable item does not set it.
        boolean funcEnabledChanged = false;

        switch (preferenceId) {
            // Legacy Launcherファイル
            case 10200000:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/com.android.launcher/databases/launcher.db"));

                    // shared_db.db is deleted and the ImportDb flag is set whatever code the
                    // launcher.db copy returned.
                    final File sharedDbFile =
                            new File("/data/data/com.android.launcher/databases/shared_db.db");
                    if (sharedDbFile.exists()) {
                        // shared_db.dbを削除
                        sharedDbFile.delete();
                        Log.i(TAG, "delete shared_db.db");
                    }
                    // DBのインポートが実行されたかわかるようにフラグを作る
                    final SharedPreferences pref = getSharedPreferences("ImportDb", MODE_PRIVATE);
                    final SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isImportDb", true);
                    editor.commit();
                }
                break;

            // 従来アプリ動作情報ファイル(DefSharedPref)
            case 10200001:
                // This case and the other file items work the same way: the file named by
                // itemValue is copied over a fixed path in a data directory.
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/DefSharedPref.xml"));
                }
                break;

            // 従来アプリ動作情報ファイル(PrgSharedPref)
            case 10200002:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/PrgSharedPref.xml"));
                }
                break;

            // 従来アプリ動作情報ファイル(SdkSharedPref)
            case 10200003:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/SdkSharedPref.xml"));
                }
                break;

            // 優先画面ファイル
            case 10200004:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/com.android.launcher/shared_prefs/PriorityActivitySetting.xml"));
                }
                break;

            // 壁紙画像ファイル
            case 10200005:
                // Here itemValue is an image path that is decoded and set as the wallpaper rather
                // than copied.
                if (importFlag) {
                    setImportResult(preferenceId, importWallpaper(itemValue));
                }
                break;

            // ファンクションキー全体設定
            case 10200006:
                if (importFlag) {
                    setImportResult(preferenceId, importFuncKeyAllEnable(itemValue));
                }
                break;

            // ファンクションキー１機能設定プリファレンス
            case 10200007:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/com.android.launcher/shared_prefs/function_key_app1.xml"));
                    // Set even when the copy failed, so the function key service is notified after
                    // every function key item.
                    funcEnabledChanged = true;
                }
                break;

            // ファンクションキー１機能設定テキストプロパティ
            case 10200008:
                if (importFlag) {
                    setImportResult(preferenceId, importFuncKeyText(1, itemValue));
                    funcEnabledChanged = true;
                }
                break;

            // ファンクションキー２機能設定プリファレンス
            case 10200009:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/com.android.launcher/shared_prefs/function_key_app2.xml"));
                    funcEnabledChanged = true;
                }
                break;

            // ファンクションキー２機能設定テキストプロパティ
            case 10200010:
                if (importFlag) {
                    setImportResult(preferenceId, importFuncKeyText(2, itemValue));
                    funcEnabledChanged = true;
                }
                break;


            // ファンクションキー３機能設定プリファレンス
            case 10200011:
                if (importFlag) {
                    setImportResult(preferenceId, importToFile(
                            itemValue, "/data/data/com.android.launcher/shared_prefs/function_key_app3.xml"));
                    funcEnabledChanged = true;
                }
                break;

            // ファンクションキー３機能設定テキストプロパティ
            case 10200012:
                if (importFlag) {
                    setImportResult(preferenceId, importFuncKeyText(3, itemValue));
                    funcEnabledChanged = true;
                }
                break;
            // ホームキー有効設定
            case 10200013:
                if (importFlag) {
                    //ホームキー設定インポート
                    Log.i(TAG, "Import Home key enabled");
                    int result = 0;
                    // Only the exact strings true and false pass; for example TRUE gives code 1
                    // even though Boolean.valueOf would read it as true.
                    if (isBooleanString(itemValue)) {
                        Boolean enabled = Boolean.valueOf(itemValue);
                        HomekeyCustomManager.getInstance().setEnabled(getApplicationContext(), enabled);
                    } else {
                        result = 1;
                        Log.e(TAG, itemValue + " is not boolean");
                    }
                    setImportResult(preferenceId, result);
                }
                break;
            case 10200014:
                if (importFlag) {
                    //ホームキー設定インポート
                    Log.i(TAG, "Import Home key Intent");
                    int result = 0;
                    // The manager result maps to codes: SUCCESS gives 0, ERROR_INVALID_PARAM gives
                    // 1 and any other result gives 5.
                    HomekeyCustomManager.AllocatedAppSettingResult settingResult =
                            HomekeyCustomManager.getInstance().setAllocatedApp(getApplicationContext(), itemValue);
                    if (settingResult != HomekeyCustomManager.AllocatedAppSettingResult.SUCCESS) {
                        if (settingResult == HomekeyCustomManager.AllocatedAppSettingResult.ERROR_INVALID_PARAM) {
                            result = 1;
                        } else {
                            result = 5;
                        }
                        Log.e(TAG, itemValue + " error:" + result);
                    }
                    setImportResult(preferenceId, result);
                }
                break;
            case 10200015:
                if (importFlag) {
                    //ホームキー設定インポート
                    Log.i(TAG, "Import Home key permission");
                    int result = 0;
                    if (isBooleanString(itemValue)) {
                        Boolean permission =  Boolean.valueOf(itemValue);
                        HomekeyCustomManager.getInstance().setDefaultHomeTransitionEnabled(getApplicationContext(), permission);
                    } else {
                        result = 1;
                        Log.e(TAG, itemValue + " is not boolean");
                    }
                    setImportResult(preferenceId, result);
                }
                break;
            case 10200016:
                if (importFlag) {
                    Log.i(TAG, "Import Home key Mode");
                    int result = 0;
                    // An unrecognised mode ID falls back to NORMAL, so this item always records 0.
                    HomekeyMode mode = HomekeyMode.convertIdToHomekeyMode(itemValue);
                    if (mode == null) {
                        mode = HomekeyMode.NORMAL;
                    }

                    HomekeyCustomManager.getInstance().setMode(getApplicationContext(), mode);
                    setImportResult(preferenceId, result);
                }
                break;
            case 10200017:
                if (importFlag) {
                    Log.i(TAG, "Import System home key icon setting");
                    int result = 0;
                    // Same fallback as the mode item: an unrecognised ID becomes NORMAL and the
                    // code is always 0.
                    SystemHomeKeyIconSetting setting = SystemHomeKeyIconSetting.convertIdToSystemHomeKeyIconSetting(itemValue);
                    if (setting == null) {
                        setting = SystemHomeKeyIconSetting.NORMAL;
                    }

                    HomekeyCustomManager.getInstance().setSystemHomeKeyIconSetting(getApplicationContext(),setting);
                    setImportResult(preferenceId, result);
                }
                break;

            default:
                // Unknown IDs skip both the result map and the function key notification.
                return false;
        }

        // Runs once per function key item, so an import with all six such items notifies the
        // service six times.
        if (funcEnabledChanged) {
            // ファンクションキーの設定変更通知
            sendPreferenceChange();
        }

        return true;
    }

    /**
     * ファイルを指定したパスにインポートする。
     * @param sourceFilePath インポート元ファイルパス
     * @param destFilePath インポート先ファイルパス
     * @return 結果コード
     */
    private int importToFile(final String sourceFilePath, final String destFilePath) {
        Log.i(TAG, "importToFile:" + sourceFilePath);
        // Starts at 5 and becomes 0 only after the whole source has been copied, so a missing
        // source or a read or write error returns 5.
        int retValue = 5;

        final byte[] buffer = new byte[BUFFER_SIZE];

        final File sourceFile = new File(sourceFilePath);
        if (sourceFile.exists() == false) {
            Log.e(TAG, "importToFile " + sourceFilePath + " is not exists.");
        } else {
            // コピー
            FileInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(sourceFile);
                // FileOutputStream truncates an existing destination, so the file is replaced
                // rather than appended to.
                outputStream = new BufferedOutputStream(
                        new FileOutputStream(destFilePath));
                int size;
                while ((size = inputStream.read(buffer)) != -1) {
                    // コピー先ファイルに保存
                    outputStream.write(buffer, 0, size);
                }
                // 正常終了(0)
                retValue = 0;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Import " + sourceFile.getName() + "Failed!");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Closing the buffered stream also writes out its last buffered bytes.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retValue;
    }

    /**
     * 壁紙インポート処理
     *
     * @param wallpaperDataFilePath 画像ファイルパス
     * @return 結果コード
     */
    private int importWallpaper(final String wallpaperDataFilePath) {
        Log.i(TAG, "importWallpaper()");
        int retValue = 5;

        // decodeFile returns null for a missing or undecodable file, which leaves code 5.
        final Bitmap wallpaperBitmap = BitmapFactory.decodeFile(wallpaperDataFilePath);
        if (wallpaperBitmap == null) {
            Log.e(TAG, "Import Wallpaper Failed! WallpaperBitmap is null.");
        } else {
            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            try {
                wallpaperManager.setBitmap(wallpaperBitmap);
                // The wallpaper SharedPreferences file is deleted only after setBitmap returned
                // without throwing.
                final File prefsFile = getApplicationContext().getSharedPrefsFile("wallpaper");
                if (prefsFile.exists()) {
                    // 壁紙の設定値削除
                    Log.i(TAG, "delete wallpaper.xml");
                    prefsFile.delete();
                }
                retValue = 0;
            } catch (IOException e) {
                Log.e(TAG, "Import Wallpaper Failed! Set Bitmap failed!", e);
            }
        }
        return retValue;
    }

    private boolean isBooleanString(String s) {
        // Case-sensitive exact match against the strings true and false.
        return s.equals(Boolean.toString(true)) || s.equals(Boolean.toString(false));
    }

    private int importFuncKeyAllEnable(String itemValue) {
        int retValue = 0;
        Log.i(TAG, "importFuncKeyAllEnable");

        // A non-boolean string gives code 1 and leaves the stored flag unchanged; otherwise the
        // enabled key of the function_key preferences is written and the code is 0.
        if (isBooleanString(itemValue) == false) {
            retValue = 1;
        } else {
            // ファンクションキー全体設定
            Boolean bEnable = Boolean.valueOf(itemValue);
            final String ENABLE_KEY = "enabled";
            SharedPreferences funckey_preferences;
            funckey_preferences = getSharedPreferences("function_key", MODE_PRIVATE);
            SharedPreferences.Editor funckeyeditor = funckey_preferences.edit();
            funckeyeditor.putBoolean(ENABLE_KEY, bEnable);
            funckeyeditor.commit();
        }
        return retValue;
    }

    private int importFuncKeyText(int index, String itemValue) {
        int retValue = 5;

        final int PREF_TEXT_MAX = 64;
        final String FUNC0_TEXT_KEY = "func0_text";
        final String FUNC1_TEXT_KEY = "func1_text";
        final String FUNC2_TEXT_KEY = "func2_text";

        Log.i(TAG, "importFuncKeyText" + index);

        // Text of up to 64 characters is accepted; for example 64 characters are stored, while 65
        // give code 1 and nothing is written.
        if (itemValue.length() > PREF_TEXT_MAX) {
            // テキスト長さ64以下
            retValue = 1;
        } else {
            String itemKey;
            // Key numbers start at 0, so key 1 writes func0_text, key 2 writes func1_text and key
            // 3 writes func2_text; any other index returns 5.
            if (index == 1) {
                itemKey = FUNC0_TEXT_KEY;
            } else if (index == 2) {
                itemKey = FUNC1_TEXT_KEY;
            } else if (index == 3) {
                itemKey = FUNC2_TEXT_KEY;
            } else {
                return 5;
            }

            SharedPreferences funckey_preferences;
            funckey_preferences = getSharedPreferences("function_key", MODE_PRIVATE);
            SharedPreferences.Editor funckeyeditor = funckey_preferences.edit();
            funckeyeditor.putString(itemKey, itemValue);
            funckeyeditor.commit();

            retValue = 0;
        }
        return retValue;
    }

    /**
     * 設定変更通知
     */
    private void sendPreferenceChange() {
        // Writes a pref_changed marker into the same function_key preferences the import items
        // write, and commits it before the service is started.
        final SharedPreferences prefFunckey = getSharedPreferences("function_key", MODE_PRIVATE);
        final SharedPreferences.Editor editFunckey = prefFunckey.edit();
        String pref_changedKey = "pref_changed";
        String pref_changedValue = "changed";
        editFunckey.putString(pref_changedKey, pref_changedValue);
        editFunckey.commit();
        Log.i(TAG, "notify FuncKey Settings changed");

        // ファンクションキーServiceに通知
        int event = 11;
        // The event value goes to FunctionKeyService as an extra named event.
        final Intent intent = new Intent(this, FunctionKeyService.class);
        intent.putExtra("event", event);
        startService(intent);
    }

    //---------------------------インポートここまで---------------------------
}
