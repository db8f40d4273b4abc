/*
 * Answers a request broadcast for the apps shown as home screen icons by writing them to a JSON
 * file and handing back its path. onReceive dispatches the one known action to
 * receiveGetHomeScreenIconAppList, which gathers package names from launcher activities in
 * getPackageList, wraps each with its label and product id in HomeScreenIconAppList, serializes
 * that with Gson, and writes it through createAppListFile and encodeAppListToJSONData. Every
 * outcome ends in setAppListExtraValues, which puts a result code and a path, empty on error, into
 * the result extras of the broadcast.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.android.launcher2.utils.PackageUtil;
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
import java.util.Date;
import java.util.List;

public class HomeScreenRemoteReceiver extends BroadcastReceiver {
    private static final String TAG = "Launch:HSRemoteR";
    private static final String ACTION_GET_HOME_SCREEN_ICON_APP_LIST = "com.android.launcher.action.GET_HOME_SCREEN_ICON_APP_LIST";
    private static final String KEY_FILE_PATH = "filepath";
    private static final String KEY_RESULT = "result";
    private static final String SETTINGS_ROOT_PACKAGE_NAME = "jp.co.ricoh.advop.settingsroot";
    private static final String FOLDER_NAME = "applist";
    /**
     * Combined by getFileName with the time in FILE_NAME_DATE_FORMAT; two requests within the same
     * millisecond get the same name and the later write replaces the earlier file.
     */
    private static final String FILE_NAME_PREFIX = "HomeScreenIconAppList";
    // フォーマット：yyyyMMdd_HHmmssSSS
    private static final String FILE_NAME_DATE_FORMAT = "yyyyMMdd_HHmmssSSS";
    /**
     * Result codes placed under KEY_RESULT: 0 comes with a file path, every negative code with an
     * empty path.
     */
    private static final int VALUE_SUCCESS = 0;
    private static final int VALUE_ERROR_GET_APPLIST = -1;
    private static final int VALUE_ERROR_FILE_CREATION = -2;
    private static final int VALUE_ERROR_OTHERS_GET_LIST = -3;

    // 登録アプリを取得し保存するクラス
    public static class HomeScreenIconAppList {
        @SerializedName("homescreen-app")
        private App homescreen_app;
        public static class App {
            @SerializedName("app")
            List<AppVal> app;
            App(List<AppVal> funcList) {
                app = funcList;
            }
            public List<AppVal> getAppList() {
                return app;
            }
            public void setAppList(List<AppVal> valApp) {
                this.app = valApp;
            }
            public static class AppVal {
                @SerializedName("package")
                private String mPackage;
                @SerializedName("name")
                private String mName;
                @SerializedName("product-id")
                private String mProductId;
                public AppVal(String valPackage,
                              String valName,String valProductId) {
                    mPackage = valPackage;
                    mName = valName;
                    mProductId = valProductId;
                }
                public String getPackage() {
                    return mPackage;
                }
                public String getName() {
                    return mName;
                }
                public String getProductId() {
                    return mProductId;
                }
                /**
                 * setId writes mPackage, the value emitted under "package".
                 */
                public void setId(String valPackage) {
                    mPackage = valPackage;
                }
                public void setName(String valName) {
                    mName = valName;
                }
                public void setProductId(String valProductId) {
                    mProductId = valProductId;
                }
            }
        }
        public HomeScreenIconAppList(Context context,
                                     PackageManager pm, List<String> packageNameList) {
            List<App.AppVal> appList = new ArrayList<>();
            // The list may hold one package several times, once per launcher activity, and each
            // copy becomes its own entry; null names are skipped.
            for (String packageName : packageNameList) {
                if(null != packageName) {
                    String appl = getAppLabel(context, pm, packageName);
                    String productId = PackageUtil.getProductId(context, packageName, null);

                    appList.add(new App.AppVal(packageName, appl, productId));
                }
            }
            setApp(new App(appList));
        }
        public App getApp() {
            return homescreen_app;
        }
        public void setApp(App valApp) {
            this.homescreen_app = valApp;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive:" + action);
        if (ACTION_GET_HOME_SCREEN_ICON_APP_LIST.equals(action)) {
            receiveGetHomeScreenIconAppList(context, intent);
        } else {
            Log.e(TAG, "onReceive unknown action");
        }
    }

    // 登録アプリ情報の取得処理
    private void  receiveGetHomeScreenIconAppList(Context context, Intent intent) {
        // A list that is empty after filtering reports VALUE_ERROR_GET_APPLIST without creating a
        // file.
        List<String> packageNameList = getPackageList(context);
        if (packageNameList == null || packageNameList.isEmpty()) {
            setAppListExtraValues(context, "", VALUE_ERROR_GET_APPLIST);
        } else {

            Log.i(TAG, "receiveGetHomeScreenIconAppList" + " appInfoList size:" + packageNameList.size());

            PackageManager pm = context.getPackageManager();
            // アプリ情報を設定
            HomeScreenIconAppList appList = new HomeScreenIconAppList(context, pm, packageNameList);

            // Create json string and printout
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String jsonString = gson.toJson(appList);

            Log.i(TAG, "convertJson" + ":" + jsonString);

            if (jsonString == null) {
                setAppListExtraValues(context, "", VALUE_ERROR_OTHERS_GET_LIST);
            } else {
                // ファイル生成
                String filePath = createAppListFile(jsonString, context);
                if (filePath == null) {
                   setAppListExtraValues(context, "", VALUE_ERROR_FILE_CREATION);
                } else {
                   setAppListExtraValues(context, filePath, VALUE_SUCCESS);
                }
            }
        }
    }

    // 保存結果の設定
    private void setAppListExtraValues(Context context, String filePath, int result) {
        // The bundle, created if absent, returns to the sender as the ordered broadcast's result
        // once onReceive returns; no separate broadcast is sent.
        Bundle extras = getResultExtras(true);
        extras.putInt(KEY_RESULT, result);
        extras.putString(KEY_FILE_PATH, filePath);
        Log.i(TAG, "send GET_HOME_SCREEN_ICON_APP_LIST Broadcast" + extras.toString());
    }

    // 登録アプリ一覧情報の取得
    private List<String> getPackageList(Context context) {
        List<String> packageNameList = new ArrayList<String>();
        PackageManager pm = null;

        // Matches every activity with ACTION_MAIN and CATEGORY_LAUNCHER, the entries a launcher
        // shows as app icons.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        pm = context.getPackageManager();

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (resolveInfos == null) {
            Log.i(TAG, "getAndroidAppList resolveInfos is null");
        } else {
            for (ResolveInfo info : resolveInfos) {
                // Entries without an activity or package name are dropped rather than added as
                // nulls.
                if (info == null || info.activityInfo == null
                        || info.activityInfo.packageName == null) {
                    continue;
                }

                String packageName = info.activityInfo.packageName;

                // 機器設定のHomeScreenは対象外
                if (SETTINGS_ROOT_PACKAGE_NAME.equals(packageName)) {
                    continue;
                }

                packageNameList.add(packageName);
            }
        }

        return packageNameList;
    }

    // アプリ名を取得
    private static String getAppLabel(Context context, PackageManager pm, String packageName) {
        // Returns null when the package is null or not installed; the caller stores that null as
        // the app name.
        String label = null;
        if (packageName != null) {
            ApplicationInfo ainfo = null;
            try {
                ainfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Failed to retrieve ApplicationInfo of " + packageName, e);
            }

            if (ainfo != null) {
                label = ainfo.loadLabel(pm).toString();
            }
        }
        return label;
    }

    // 登録アプリ一覧ファイルを作成
    private String createAppListFile(String jsonString, Context context) {
        String filePath = null;

        // データフォルダのパスを取得
        String folderPath = context.getFilesDir().getAbsolutePath() + File.separator + FOLDER_NAME;
        File folder = new File(folderPath);

        // フォルダのパーミッションを設定
        folder.setReadable(true, false);
        folder.setWritable(true, true);
        folder.setExecutable(true, false);

        try {
            // フォルダの作成
            folder.mkdirs();
        } catch (SecurityException e) {
            Log.w(TAG, "", e);
            return filePath;
        }

        // ファイル名
        String fileName = getFileName(FILE_NAME_PREFIX);
        // ファイルパス
        filePath = folderPath + File.separator + fileName;

        File newFile = new File(filePath);

        // 書き込みに失敗した場合はパスを返さない
        if (!encodeAppListToJSONData(jsonString, newFile)) {
            filePath = null;
        }
        //ファイルが存在するのを確認
        if (filePath != null && newFile.exists() == true) {
            // 作成したファイルにRead/Write権限を設定
            newFile.setReadable(true, false);
            newFile.setWritable(true, true);
            newFile.setExecutable(true, false);
            newFile.getParentFile().setReadable(true, false);
            newFile.getParentFile().setWritable(true, true);
            newFile.getParentFile().setExecutable(true, false);
        }
        Log.i(TAG, "createAppListFile"
                + ", " + KEY_FILE_PATH + " :" + filePath);
        return filePath;
    }

    /**
     * Writes the JSON as UTF-8, truncating any file of the same name, and returns false if opening
     * or writing throws; closing in finally flushes the buffer, and an IOException there is only
     * logged, leaving the result true.
     */
    private boolean encodeAppListToJSONData(String jsonString, File writeFile) {
        BufferedWriter bw = null;
        boolean result = true;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(writeFile, false), "UTF-8"));
            bw.write(jsonString);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "", e);
            result = false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            Log.w(TAG, "", e);
            result = false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w(TAG, "", e);
                }
            }
        }
        return result;
    }

    // ファイル名を生成して返す。
    private String getFileName(String prefix) {
        // 現在時間
        Date date = new Date();
        // A new formatter per call, using the default locale and time zone, so the stamp follows
        // the device clock settings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FILE_NAME_DATE_FORMAT);
        String strDate = simpleDateFormat.format(date);

        // ファイル名（XXXXXyyyyMMdd_HHmmssSSS）
        String fileName = prefix + strDate;

        return fileName;
    }
}
