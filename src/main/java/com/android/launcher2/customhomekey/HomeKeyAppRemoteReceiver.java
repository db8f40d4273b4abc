/*
 * Answers two ordered-broadcast requests about the home key. The list request collects the apps
 * that can be assigned to the home key for the requested modes, together with the current
 * settings, serializes them as JSON into a timestamped file under the app's files directory, and
 * returns that file's path. The set request changes the enabled flag, mode, assigned app and
 * default-home permission through HomekeyCustomManager. It first records the current values so
 * that any failure can restore all four. Both requests report back only through the broadcast's
 * result extras: a result code, plus a file path for list requests.
 */
package com.android.launcher2.customhomekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The sender receives the codes only if it sends the broadcast as ordered, because they are
 * written into the result extras rather than sent in a new broadcast.
 */
public class HomeKeyAppRemoteReceiver extends BroadcastReceiver {
    private static final String TAG = "Launch:HKRemoteR"; // ログ用タグ
    private static final String KEY_RESULT = "result"; // 呼び出し元アプリのresultコードのキー
    private static final String KEY_FILE_PATH = "filepath"; // 呼び出し元アプリのfilepathのキー
    private static final String KEY_IS_ENABLE = "is_enable"; // 呼び出し元アプリの
                                                             // is_enableのキー
    private static final String KEY_APP_ID = "app_id"; // 呼び出し元アプリのapp_idのキー
    private static final String KEY_DEFAULT_HOME_PERMISSION = "default_home_permission"; // 呼び出し元アプリの
                                                                             // default_home_permissionのキー
    private static final String KEY_MODE = "mode"; // 呼び出し元アプリのmodeのキー
    /**
     * String.split treats this as a regular expression, and a comma has no special meaning there,
     * so it splits on each literal comma.
     */
    private static final String REGULAR_EXPRESSION_MODE = ","; // 呼び出し元アプリのKEY_MODE用の正規表現

    private static final int VALUE_SUCCESS = 0; // 返戻値(成功)
    private static final int VALUE_ERROR_GET_APPLIST = -1; // 返戻値(ホームキーAPP情報取得失敗)
    private static final int VALUE_ERROR_FILE_CREATION = -2; // 返戻値(ファイル作成失敗)
    private static final int VALUE_ERROR_STATE = -3; // 返戻値(状態不正)
    /**
     * These codes belong to the list request only; the set request reuses the same numbers with
     * other meanings, so -1 means a list failure on one action and an invalid app ID on the other.
     */
    private static final int VALUE_ERROR_GET_INVALID_QUERY_PARAM = -4; // 返戻値(クエリパラメータ不正)

    private static final String ACTION_GET_HOME_KEY_APP_LIST = "com.android.launcher.action.GET_HOME_KEY_APP_LIST"; // Broadcast受信要求文字列(対象アプリ一覧取得要求)
    private static final String ACTION_SET_HOME_KEY_APP = "com.android.launcher.action.SET_HOME_KEY_APP"; // Broadcast受信要求文字列(対象アプリ設定要求)

    private static final int VALUE_DEFAULT_HOME_PERMISSION_DISABLE = 0; // Configの値(default_home_permission無効)
    private static final int VALUE_DEFAULT_HOME_PERMISSION_ENABLE = 1; // Configの値(default_home_permission有効)
    /**
     * -1 is the getIntExtra default, so it means the caller sent no extra and the setting is left
     * untouched.
     */
    private static final int VALUE_DEFAULT_HOME_PERMISSION_NONE = -1; // デフォルト値(extraなし)
    private static final int VALUE_IS_ENABLE_DISABLE = 0; // Configの値(is_enable無効)
    private static final int VALUE_IS_ENABLE_ENABLE = 1; // Configの値(is_enable有効)
    /**
     * Any other integer that is not 1, for example 2, is treated as disable by the equality test
     * in receiveSetHomeKeyApp.
     */
    private static final int VALUE_IS_ENABLE_NONE = -1; // デフォルト値(extraなし)
    private static final int VALUE_ERROR_INVALID_ID = -1; // 返戻値(アプリID不正)
    private static final int VALUE_ERROR_OTHERS_SET_APP = -2; // 返戻値(その他エラー)
    private static final int VALUE_ERROR_SET_INVALID_QUERY_PARAM = -4; // 返戻値(クエリパラメータ不正)
    private static final int VALUE_ERROR_OTHERS_GET_LIST = -3; // 返戻値(その他エラー)

    /**
     * Exact, case-sensitive match; a value such as "all,normal" goes through the comma split
     * instead.
     */
    private static final String QUERY_PARAM_ALL_MODE = "all"; // クエリパラメータAll(対象モード全指定)
    private static final int VALUE_MODE_NONE = -1; // Configの値(mode無効)

    // 以下、ファイル出力用
    private static final String FOLDER_NAME = "applist"; // ファイルを格納しているフォルダ名称
    /**
     * The file name is the prefix, eight date digits, an underscore and nine time digits down to
     * the millisecond, so two requests in the same millisecond get the same name.
     */
    private static final String FILE_NAME_DATE_FORMAT = "yyyyMMdd_HHmmssSSS"; // ファイルの作成日時のフォーマット。"yyyyMMdd_HHmmssSSS"＝＞年月日_時分秒ミリ秒
    private static final String FILE_NAME_PREFIX = "HomeKeyAppList_"; // ファイル名のPrefix

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive:"+action);

        // Any other action falls through both tests, so no result extras are written.
        if(ACTION_GET_HOME_KEY_APP_LIST.equals(action)){
            receiveGetHomeKeyAppList(context, intent);
        }
        else if(ACTION_SET_HOME_KEY_APP.equals(action)){
            receiveSetHomeKeyApp(context, intent);
        }
    }

    private void receiveGetHomeKeyAppList(Context context, Intent intent){
        //---------------------------------------------
        // リクエストパラメータのモード取得
        //---------------------------------------------
        List<HomekeyMode> targetModes = getTargetModes(intent);
        // A null list means the mode extra named an unknown mode; the caller gets -4 and an empty
        // path, and no list is built.
        if(targetModes == null) {
            Log.e(TAG, "rcvGetHKApp fail: invalid param");
            setAppListExtraValues(context, "", VALUE_ERROR_GET_INVALID_QUERY_PARAM);
        }else {
            //---------------------------------------------
            // 割り当て可能アプリ一覧の取得
            //---------------------------------------------
            List<HomeKeyAppInfo> normalModeList = null;
            // An empty list means no mode extra was sent, and that case still gets the normal-mode
            // list, so older callers keep receiving the same content.
            if(targetModes.isEmpty() || targetModes.contains(HomekeyMode.NORMAL)) {
                normalModeList = HomekeyUtil.getAllocatableAppList(context, HomekeyMode.NORMAL);
                // An empty list counts as a failure, the same as null, and the method returns
                // before any settings are read or any file is written.
                if (normalModeList == null || normalModeList.isEmpty()) {
                    Log.e(TAG, "rcvGetHKApp fail: cannnot get normal list");
                    setAppListExtraValues(context, "", VALUE_ERROR_GET_APPLIST);
                    return;
                }
            }

            List<HomeKeyAppInfo> uiChangeModeList = null;
            // The UI-change list is fetched only when that mode is named explicitly or through
            // "all"; otherwise it stays null and is left out of the JSON.
            if(targetModes.contains(HomekeyMode.UI_CHANGE)) {
                uiChangeModeList = HomekeyUtil.getAllocatableAppList(context, HomekeyMode.UI_CHANGE);
                if (uiChangeModeList == null || uiChangeModeList.isEmpty()) {
                    Log.e(TAG, "rcvGetHKApp fail: cannnot get ui_change list");
                    setAppListExtraValues(context, "", VALUE_ERROR_GET_APPLIST);
                    return;
                }
            }

            //---------------------------------------------
            // 既存設定値の取得
            //---------------------------------------------
            HomekeyCustomManager homekeyMng = HomekeyCustomManager.getInstance();
            boolean isEnabled = homekeyMng.isEnabled(context);
            String homeKeyAppId = homekeyMng.getAllocatedAppFuncId(context);
            boolean isDefaultHomeTransitionEnabled = homekeyMng.isDefaultHomeTransitionEnabled(context);
            String mode = homekeyMng.getMode(context).getStringId();
            // When no mode was requested, mode becomes null, and Gson leaves null fields out by
            // default, so the JSON has no "mode" key.
            if(targetModes.isEmpty()){
                mode = null;
            }

            //---------------------------------------------
            // 取得日時点のホームキーApp情報取得
            //---------------------------------------------
            PackageManager pm = context.getPackageManager();
            HomeKeyAppList appList = new HomeKeyAppList(context, pm, normalModeList, uiChangeModeList, isEnabled,
                    homeKeyAppId, isDefaultHomeTransitionEnabled, mode);

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String jsonString = gson.toJson(appList);
            Log.i(TAG, "convertJson:" + jsonString);

            if(jsonString == null){
                setAppListExtraValues(context, "", VALUE_ERROR_STATE);
            }else{
                // A null path from the writer covers a failed directory creation and a failed
                // write alike; both map to -2.
                String filePath = createAppListFile(jsonString, context);
                if (filePath == null) {
                    setAppListExtraValues(context, "", VALUE_ERROR_FILE_CREATION);
                } else {
                    setAppListExtraValues(context, filePath, VALUE_SUCCESS);
                }
            }
        }
    }

    private List<HomekeyMode> getTargetModes(Intent intent){
        List<HomekeyMode> targetModes = null;
        String req = intent.getStringExtra(KEY_MODE);
        // A missing extra gives an empty list, which callers read as "nothing requested", not as
        // an error.
        if(req == null){
            Log.i(TAG, "getMode: not requested");
            targetModes = new ArrayList();
        }else if(QUERY_PARAM_ALL_MODE.equals(req)){
            Log.i(TAG, "getMode: all");
            HomekeyMode[] allModes = HomekeyMode.values();
            // Arrays.asList gives a fixed-size list; it is only read afterwards, so it needs no
            // copy.
            targetModes = Arrays.asList(allModes);
        }else {
            String[] requestListStr = req.split(REGULAR_EXPRESSION_MODE);
            // split drops trailing empty strings, so a value made only of commas, such as ",,",
            // yields zero tokens and is treated like a missing extra.
            if(requestListStr.length == 0){
                Log.i(TAG, "getMode: req is empty");
                targetModes = new ArrayList();
            }else{
                targetModes = new ArrayList<HomekeyMode>();
                for(String requestStr :requestListStr){
                    HomekeyMode targetMode = HomekeyMode.convertIdToHomekeyMode(requestStr);
                    // One unknown token rejects the whole request: for "normal,foo" the loop adds
                    // NORMAL, then stops and returns null.
                    if(targetMode == null){
                        Log.e(TAG, "getMode: invalid param");
                        targetModes = null;
                        break;
                    }else{
                        Log.i(TAG, "targetMode: " + targetMode);
                        targetModes.add(targetMode);
                    }
                }
            }
        }
        // Duplicate tokens are kept as they are; callers only use contains and isEmpty, so
        // duplicates change nothing.
        return targetModes;
    }
    /** アプリ一覧取得.リクエストのコールバックデータを呼び出し元アプリに送信.*/
    private void setAppListExtraValues(Context context, String filePath, int result){
        // Passing true makes getResultExtras create an empty Bundle when none exists, so the puts
        // below always have a target.
        Bundle extras = getResultExtras(true);
        extras.putInt(KEY_RESULT, result);
        extras.putString(KEY_FILE_PATH, filePath);
        Log.i(TAG, "send GET_HOME_KEY_APP_LIST Broadcast" + extras.toString());
    }

    /** アプリ設定.設定値を変更し、呼び出し元アプリへコールバックを返す.*/
    private void receiveSetHomeKeyApp(Context context, Intent intent) {
        int result = VALUE_SUCCESS;
        HomekeyCustomManager homekeyMng = HomekeyCustomManager.getInstance();
        // All four current values are read before anything is written, so that rollback can
        // restore the state from before the request.
        boolean curSettingEnable = homekeyMng.isEnabled(context); // 既存設定(有効or無効) 
        HomeKeyAppInfo curSettingApp = new HomeKeyAppInfo( // 既存設定(アプリ情報) 
                homekeyMng.getAllocatedApp(context, HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE)
                .getIntent()); 
        boolean curSettingPermission = homekeyMng.isDefaultHomeTransitionEnabled(context);
        HomekeyMode curSettingMode = homekeyMng.getMode(context);

        // 設定値(有効or無効、アプリID、default homeアプリ遷移禁止無効or有効、モード)の取得
        int isEnable = intent.getIntExtra(KEY_IS_ENABLE, VALUE_IS_ENABLE_NONE);
        String appId = intent.getStringExtra(KEY_APP_ID);
        int hasPermission = intent.getIntExtra(KEY_DEFAULT_HOME_PERMISSION, VALUE_DEFAULT_HOME_PERMISSION_NONE);
        String modeVal = intent.getStringExtra(KEY_MODE);
        Log.i(TAG, "receiveSetHomeKeyApp is_enable:" + isEnable + " app_id:" + appId + " default_home_permission:"
                + hasPermission + " mode:" + modeVal);
        // 設定値(有効or無効)の設定
        if (isEnable != VALUE_IS_ENABLE_NONE) {
            homekeyMng.setEnabled(context, (isEnable == VALUE_IS_ENABLE_ENABLE));
        }

        // モードの設定
        HomekeyMode mode = HomekeyMode.NORMAL;
        if(modeVal != null) {
            mode = HomekeyMode.convertIdToHomekeyMode(modeVal);
            // The enabled flag may already have been changed above, so rollback is required here,
            // not just an error return.
            if(mode == null){
                Log.e(TAG, "invalid modeVal");
                result = VALUE_ERROR_SET_INVALID_QUERY_PARAM;
                setHomeKeyAppExtraValues(context, result);
                rollback(context, curSettingEnable, curSettingMode, curSettingApp, curSettingPermission);
                return;
            }
        }
        // The mode is stored before the app is checked so that the allocatable list below is built
        // for the new mode; if that check fails, rollback restores the old mode.
        homekeyMng.setMode(context, mode);

        // アプリID設定
        List<HomeKeyAppInfo> appInfoList = HomekeyUtil.getAllocatableAppList(context, mode); // 存在確認用
        if (appInfoList == null || appInfoList.isEmpty()) {
            result = VALUE_ERROR_OTHERS_SET_APP;
            setHomeKeyAppExtraValues(context, result);
            rollback(context, curSettingEnable, curSettingMode, curSettingApp, curSettingPermission);
            return;
        }
        Log.i(TAG, "receiveSetHomeKeyApp appInfoList size:" + appInfoList.size());
        // Without an app_id the assigned app is left as it was, even if the mode changed.
        if (appId != null) {
            PackageManager pm = context.getPackageManager();
            String appLabel = getAppLabel(context, pm, appId, appInfoList);
            // A null label means no entry's intent URI matched the ID, or the matching entry had
            // no label; both count as an invalid ID.
            if(appLabel == null){
                result = VALUE_ERROR_INVALID_ID;
                setHomeKeyAppExtraValues(context, result);
                rollback(context, curSettingEnable, curSettingMode, curSettingApp, curSettingPermission);
                return;
            }
            HomekeyCustomManager.AllocatedAppSettingResult packageExistResult = homekeyMng.setAllocatedApp(context, appId);
            // Of the manager's failure results, only ERROR_CUSTOM_LAUNCHER_EXISTS maps to -3;
            // every other non-success result maps to -1.
            if (packageExistResult != HomekeyCustomManager.AllocatedAppSettingResult.SUCCESS) {
                if(packageExistResult == HomekeyCustomManager.AllocatedAppSettingResult.ERROR_CUSTOM_LAUNCHER_EXISTS){
                    result = VALUE_ERROR_OTHERS_GET_LIST;
                }else{
                    result = VALUE_ERROR_INVALID_ID;
                }
                setHomeKeyAppExtraValues(context, result);
                rollback(context, curSettingEnable, curSettingMode, curSettingApp, curSettingPermission);
                return;
            }
        }

        // default_home_permission有効or無効の設定
        if (hasPermission != VALUE_DEFAULT_HOME_PERMISSION_NONE) {
            homekeyMng.setDefaultHomeTransitionEnabled(context, (hasPermission == VALUE_DEFAULT_HOME_PERMISSION_ENABLE));
        }

        // The permission change is the last step and has no failure path, so nothing after it
        // needs rollback.
        setHomeKeyAppExtraValues(context, VALUE_SUCCESS);
    }

    /**
     * Writes all four saved values back, including ones the request never reached, so the stored
     * state ends up exactly as it was before the request.
     */
    private void rollback(Context context, boolean enable, HomekeyMode mode,
                          HomeKeyAppInfo info, boolean hasPermission){
        Log.i(TAG, "rollback");
        HomekeyCustomManager homekeyMng = HomekeyCustomManager.getInstance();
        homekeyMng.setEnabled(context, enable);
        homekeyMng.setMode(context, mode);
        // The saved app is restored through its intent URI in toUri(0) form, the same form that
        // getAppLabel compares against app IDs.
        homekeyMng.setAllocatedApp(context, info.getIntent().toUri(0));
        homekeyMng.setDefaultHomeTransitionEnabled(context, hasPermission);

    }
    /** アプリ設定.設定値を呼び出し元アプリにコールバック. */
    private void setHomeKeyAppExtraValues(Context context, int result) {
        Bundle extras = getResultExtras(true);
        extras.putInt(KEY_RESULT, result);
        Log.i(TAG, "send SET_HOME_KEY_APP Broadcast" + extras.toString());
    }

    /** アプリ一覧からアプリ名(ラベル)を取得. */
    private String getAppLabel(Context context, PackageManager pm, String appId, List<HomeKeyAppInfo> appInfoList) {
        // A linear search: it compares the requested ID with each entry's toUri(0) string, skips
        // null entries, and returns the label of the first match.
        String ret = null;
        if (appId != null) {
            // appInfoList内のappIdがリクエストのappIdと一致する場合、ラベルをセット
            for (HomeKeyAppInfo appInfo : appInfoList) {
                if(appInfo == null){
                    continue;
                }

                Log.i(TAG, "getAppLabel, appInfo.getIntent():" + appInfo.getIntent().toUri(0));
                if (appId.equals(appInfo.getIntent().toUri(0))) {
                    ret = appInfo.getLabel(context, pm);
                    break;
                }
            }
            Log.i(TAG, "getAppLabel, Lable:" + ret);
        }

        return ret;
    }

    /** アプリ一覧情報を出力ファイルへ書き出し. */
    private String createAppListFile(String jsonString, Context context) {
        // アプリ一覧情報を出力ファイルへ書き出し
        BufferedWriter bw = null;
        String filePath = null;

        // Internal storage private to this app; the path is absolute so that the caller can open
        // the file directly.
        String hddPath = context.getFilesDir().getAbsolutePath();
        String folderPath = hddPath + File.separator + FOLDER_NAME;
        File createFile = new File(folderPath);
        // These permission calls run before mkdirs, so on first use the folder may not exist yet;
        // they are repeated on the parent after the file is written.
        createFile.setReadable(true, false);
        createFile.setWritable(true, true);
        createFile.setExecutable(true, false);
        try {
            // mkdirs also returns false when the folder already exists, so its result is ignored;
            // a real failure shows up later as a FileNotFoundException.
            createFile.mkdirs();
        } catch (SecurityException e) {
            Log.w(TAG, "", e);
            return filePath;
        } // SecurityException以外でエラーはない

        // Every call creates a new timestamped file in the same folder; earlier files stay there.
        String fileName = getFileName(FILE_NAME_PREFIX);
        filePath = folderPath+ File.separator+ fileName;
        File listFile = new File(filePath);

        try {
            // Append is false, so a file with the same name is overwritten; UTF-8 keeps non-ASCII
            // labels intact.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listFile, false), "UTF-8"));
            bw.write(jsonString);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "", e);
            filePath = null;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            filePath = null;
        } catch (IOException e) {
            Log.w(TAG, "", e);
            filePath = null;
        } finally {
            // close also flushes the buffered text; a failure here is only logged, and the path is
            // still returned.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w(TAG, "", e);
                }
            }
        }

        if (filePath != null) {
            File firmwareFile = new File(filePath);
            // The file is made readable by all users, writable only by the owner, and its folder
            // gets execute for all so that other apps can reach the file by path.
            if (firmwareFile.exists()) {
                firmwareFile.setReadable(true, false);
                firmwareFile.setWritable(true, true);
                firmwareFile.setExecutable(true, false);
                firmwareFile.getParentFile().setReadable(true, false);
                firmwareFile.getParentFile().setWritable(true, true);
                firmwareFile.getParentFile().setExecutable(true, false);
            }
        }

        Log.i(TAG, "createAppListFile, filepath :" + filePath);
        return filePath;
    }

    private String getFileName(String prefix)
    {
        Date date = new Date();
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_NAME_DATE_FORMAT);
        String strDate = simpleDateFormat.format(date);
        String fileName = prefix + strDate;
        return fileName;
    }
    /** JSON出力用クラス. パッケージごとのグループ. */
    public static class HomeKeyAppList {
        /**
         * Gson serializes the fields directly under these annotated names; the getters and setters
         * below are not used for the JSON.
         */
        @SerializedName("func-homekey")
        private Func func_homekey;
        @SerializedName("enable-assignment")
        private boolean enable_assignment;
        @SerializedName("homekey-func-id")
        private String homekey_func_id;
        @SerializedName("permit-default-home-before-login")
        private boolean permit_default_home_before_login;
        /**
         * Stays null when the UI-change list was not requested, so Gson leaves this key out.
         */
        @SerializedName("func-homekey-ui-change-mode")
        private Func func_homekey_ui_change_mode;
        @SerializedName("mode")
        private String mode;

        /**
         * A null list leaves its Func field null; null entries inside a list are skipped, so the
         * JSON array can be shorter than the list.
         */
        public HomeKeyAppList(Context context, PackageManager pm,
        List<HomeKeyAppInfo> normalModeList, List<HomeKeyAppInfo> uiChangeModeList, boolean isEnable,
                String homeKeyAppId, boolean hasPermission, String mode) {
            if(normalModeList != null) {
                List<Func.FuncVal> normalModeFuncVals = new ArrayList<Func.FuncVal>();
                for(HomeKeyAppInfo appInfo :normalModeList){
                    if(appInfo != null) {
                        // Normal-mode entries have no product ID, so Gson drops the "product-id"
                        // key for them.
                        normalModeFuncVals.add(
                                new Func.FuncVal(
                                        appInfo.getIntent().toUri(0),
                                        appInfo.getLabel(context, pm),
                                        null ));
                    }
                }
                setNormalModeFunc(new Func(normalModeFuncVals));
            }

            if(uiChangeModeList != null) {
                List<Func.FuncVal> uiChangeModeFuncVals = new ArrayList<Func.FuncVal>();
                for(HomeKeyAppInfo appInfo : uiChangeModeList){
                    if(appInfo != null) {

                        // Only UI-change entries carry a product ID, read from the app info.
                        uiChangeModeFuncVals.add(
                                new Func.FuncVal(
                                        appInfo.getIntent().toUri(0),
                                        appInfo.getLabel(context, pm),
                                        appInfo.getProductId(context) ));
                    }
                }
                setUiChangeModeFunc(new Func(uiChangeModeFuncVals));
            }

            setHomeKeyFuncEnable(isEnable);
            setHomeKeyFuncId(homeKeyAppId);
            setDefaultHomePermission(hasPermission);
            setMode(mode);
        }

        public Func getNormalModeFunc() {
            return func_homekey;
        }

        public void setNormalModeFunc(Func valFunc) {
            this.func_homekey = valFunc;
        }

        public boolean getHomeKeyFuncEnable() {
            return this.enable_assignment;
        }

        public void setHomeKeyFuncEnable(boolean isEnable) {
            this.enable_assignment = isEnable;
        }

        public String getHomeKeyFuncId() {
            return this.homekey_func_id;
        }

        public void setHomeKeyFuncId(String homeKeyAppId){
            this.homekey_func_id = homeKeyAppId;
        }

        public boolean getDefaultHomePermission(){
            return this.permit_default_home_before_login;
        }

        public void setDefaultHomePermission(boolean hasPermission){
            this.permit_default_home_before_login = hasPermission;
        }

        public String getMode() {
            return this.mode;
        }

        public void setMode(String mode){
            this.mode = mode;
        }

        public Func getUiChangeModeFunc() {
            return func_homekey_ui_change_mode;
        }

        public void setUiChangeModeFunc(Func valFunc) {
            this.func_homekey_ui_change_mode = valFunc;
        }

        /** JSON出力用クラス. グループごとのid,nameセット. */
        public static class Func {
            /**
             * Without an annotation this field is written under its own name, so each group
             * serializes as {"func":[...]}.
             */
            List<FuncVal> func;

            Func(List<FuncVal> funcList) {
                func = funcList;
            }

            public List<FuncVal> getFuncList() {
                return func;
            }

            public void setFuncList(List<FuncVal> valFunc) {
                this.func = valFunc;
            }

            public static class FuncVal {
                @SerializedName("id")
                private String id;
                @SerializedName("name")
                private String name;
                @SerializedName("product-id")
                private String product_id;


                /**
                 * Any argument may be null; Gson leaves null fields out of that entry's object.
                 */
                public FuncVal(String valId, String valName, String valProductId) {
                    this.id = valId;
                    this.name = valName;
                    this.product_id = valProductId;
                }

                public String getId() {
                    return this.id;
                }

                public String getName() {
                    return this.name;
                }

                public String getProductId() {
                    return this.product_id;
                }

                public void setId(String valId) {
                    this.id = valId;
                }

                public void setName(String valName) {
                    this.name = valName;
                }

                public void setProductId(String valProductId) {
                    this.product_id = valProductId;
                }
            }
        }
    }
}
