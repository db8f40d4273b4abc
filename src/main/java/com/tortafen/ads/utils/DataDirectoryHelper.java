/*
 * Resolves and caches the folder that holds ad videos. getADPath builds it once from the app's
 * external files directory, or a fixed fallback path, plus AD_FOLDER. It creates the folder if it
 * is missing and keeps the path in a static field, so later calls, including those from
 * VideoAdStatus, reuse the same string.
 */
package com.tortafen.ads.utils;

import android.content.Context;

import java.io.File;

public class DataDirectoryHelper {
    public static String TAG = "DataDirectoryHelper";
    public static final String AD_FOLDER = "LocalKingAdsVideoCache";

    static String mRootPath = null;
    static String mADPath = null;
    static int index = 0;

    /**
     * 使用外部儲存的 App 目錄，取得失敗時改用 /mnt/sdcard/
     */
    public static String findSdCardPathContainEngineFolder(Context context) {

        try {
            // getExternalFilesDir returns null when external storage is unavailable. The resulting
            // exception is caught here, and the fixed path is used instead.
            mRootPath = context.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            mRootPath = "/mnt/sdcard/";
            e.printStackTrace();
        }

        return mRootPath;
    }

    public static boolean isADDirExist(Context context) {
        String AD_DATA_PATH = getADPath(context);
        File dbFilePath = new File(AD_DATA_PATH);
        boolean bDbPathExist = dbFilePath.exists();
        return bDbPathExist;
    }

    public static String getADPath(Context context) {
        // Built only on the first call. After that the context argument is ignored. mkdir creates
        // only the last folder level.
        if (mADPath == null) {
            mADPath = FileApi.connectFolder(findSdCardPathContainEngineFolder(context), AD_FOLDER);
            File filePath = new File(mADPath);
            if (!filePath.exists()) filePath.mkdir();
        }
        return mADPath;
    }

}
