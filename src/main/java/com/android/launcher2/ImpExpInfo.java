/*
 * Holds the constants shared by the home screen import and export receivers: extra keys, 1/0
 * flags, module id 502, and for each of five items a preference id, item index, export file name
 * and, for four of them, a source path. dataPath turns such a source path into a path under this
 * device's data directories.
 */
package com.android.launcher2;

import android.content.Context;

import java.io.File;

/**
 * HOME画面のインポート・エクスポート処理を定義するクラス
 *
 */
public class ImpExpInfo {
    
    // 以下定数値の設定 
	static final String KEY_MODULE_ID = "mId";
    static final String KEY_PREFERENCE_ID = "preferenceId";
    static final String KEY_ITEM_NAME = "itemName";
    static final String KEY_ITEM_VALUE = "itemValue";
    static final String KEY_IS_BINARY = "isBinary";
    static final String KEY_IS_FILE = "isFile";
    
    static final int IS_BINARY_TRUE = 1;
    static final int IS_BINARY_FALSE = 0;
    static final int IS_FILE_TRUE = 1;
    static final int IS_FILE_FALSE = 0;
    
    static final int MODULE_ID = 502;
    static final int PREFERENCE_ID = 52001;
    
    /**
     * Five items, matching indexes 0 to 3 in HomeInfo and 4 for Wallpaper.
     */
    static final int ITEM_COUNT = 5;

    /**
     * A package's data file, named by its device path "/data/data/<package>/...", in this
     * device's data directories: this app's own data directory and the ones beside it.
     */
    static String dataPath(Context context, String devicePath) {
        // Drops the first 11 characters without checking they are "/data/data/"; a shorter string
        // throws StringIndexOutOfBoundsException. If this package is com.android.launcher, the
        // launcher.db path becomes <dataDir>/databases/launcher.db, while a path of another
        // package resolves to <parent of dataDir>/<package>/...
        String path = devicePath.substring("/data/data/".length());
        String own = context.getPackageName() + "/";
        return path.startsWith(own) ? new File(context.getDataDir(), path.substring(own.length())).getPath()
                : new File(context.getDataDir().getParentFile(), path).getPath();
    }
    
    static class Wallpaper {
        static final int PREFERENCE_ID = 52005;
        static final int INDEX = 4;
        static final String EXPORT_FILE_NAME = "wallpaper.dat";
    }
    
    static class HomeInfo {
	    static class LauncherDb {
	        static final String SRC_FILE_PATH = "/data/data/com.android.launcher/databases/launcher.db";
	        /**
	         * Same value as ImpExpInfo.PREFERENCE_ID.
	         */
	        static final int PREFERENCE_ID = 52001;
	        static final int HOME_INFO_INDEX = 0;
	        static final int INDEX = 0;
	        /**
	         * Evaluates to "homeinfo0.dat"; the other HomeInfo entries give homeinfo1.dat to
	         * homeinfo3.dat from their HOME_INFO_INDEX.
	         */
	        static final String EXPORT_FILE_NAME = "homeinfo" + HOME_INFO_INDEX + ".dat";
	    }
	    
	    static class DefSharedPref {
	        static final String SRC_FILE_PATH = "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/DefSharedPref.xml";
	        static final int PREFERENCE_ID = 52002;
	        static final int HOME_INFO_INDEX = 1;
	        static final int INDEX = 1;
	        static final String EXPORT_FILE_NAME = "homeinfo" + HOME_INFO_INDEX + ".dat";
	    }
	    
	    static class PrgSharedPref {
	        static final String SRC_FILE_PATH = "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/PrgSharedPref.xml";
	        static final int PREFERENCE_ID = 52003;
	        static final int HOME_INFO_INDEX = 2;
	        static final int INDEX = 2;
	        static final String EXPORT_FILE_NAME = "homeinfo" + HOME_INFO_INDEX + ".dat";
	    }
	    
	    static class SdkSharedPref {
	        static final String SRC_FILE_PATH = "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/SdkSharedPref.xml";
	        static final int PREFERENCE_ID = 52004;
	        static final int HOME_INFO_INDEX = 3;
	        static final int INDEX = 3;
	        static final String EXPORT_FILE_NAME = "homeinfo" + HOME_INFO_INDEX + ".dat";
	    }
    }
}
