/*
 * Collects the integer codes and names shared by the launcher's settings import and export code.
 * Export result codes and import result codes are separate groups whose values overlap, so a code
 * has meaning only together with its direction. The nested classes pair each exported item with a
 * preference id, and file-backed items also with a source path on the device and an export file
 * name. Two static helpers build item names from string resources of the given Context.
 */
package com.android.launcher2.pref;

import android.content.Context;

import com.android.launcher.R;

public class ImpExpInfo {
    
    /******************************************************************************************
     * Parameters for Export
     ******************************************************************************************/
    /** Export : No Errors */
    public static final int EXP_SUCCESS              = 0;
    /** Export : Process cannot run due to other exports */
    public static final int EXP_BUSY                 = 1;
    /** Export : An export could not run through invalid format values being passed as parameters */
    public static final int EXP_INVALID_REQUEST      = 2;
    /** Export : Output directory does not exist / unable to create directory */
    public static final int EXP_INVALID_OUTPUT_DIR   = 4;
    /** Export : Insufficient free space of output hard disk */
    public static final int EXP_DISK_FULL            = 8;
    /** Export : System error */
    public static final int EXP_DEVICE_ERROR         = 9;
    /** Export : Error occurred during log output processing, etc. */
    public static final int EXP_LOG_ERROR            = 10;
    /** Unexported modules : Could not export part of the settings */
    public static final int EXP_PART_FAILED          = 20;
    /** Export : No permission */
    public static final int EXP_INVALID_KEY          = 22;
    
    /** 上記以外のエラーは 7:EXP_MODULE_ERROR */
    public static final int EXP_MODULE_ERROR         = 7;
    /**
     * Export code 21, listed apart from the commented codes; values within the export group stay
     * distinct, from 0 to 22 with gaps.
     */
    public static final int EXP_NVALID_FILE          = 21;
    
    /******************************************************************************************
     * Parameters for Import
     ******************************************************************************************/
    /** Import : No Errors */
    public static final int IMP_SUCCESS              = 0;
    /** Import : Invalid parameter */
    public static final int IMP_INVALID_VALUE        = 1;
    /** Import : No permission */
    public static final int IMP_PERMISSION_ERROR     = 2;
    /** Import : No File Exists */
    public static final int IMP_NOT_EXIST            = 3;
    /** Import : Process cannot run due to other exports */
    public static final int IMP_INTERLOCK_ERROR      = 4;
    /** Original : Other errors */
    public static final int IMP_OTHER_ERROR          = 5;
    
    /******************************************************************************************
     * Parameters for Both Import and Export
     ******************************************************************************************/
    public static final int PREFERENCE_ID     = 10200000;
    
    /**
     * Flag values of 0 and 1 for whether an item holds secret information; ExportData keeps such
     * flags as plain ints.
     */
    public static final int IS_SECRET_INFO_FALSE = 0;
    public static final int IS_SECRET_INFO_TRUE  = 1;
    
    public static final int IS_UNIQUE_INFO_FALSE = 0;
    public static final int IS_UNIQUE_INFO_TRUE  = 1;
    
    /**
     * The binary flag has three values, so it is an int and not a boolean: 0 for not binary, 1 for
     * binary and 2 for IS_BINARY_NOENC_TRUE.
     */
    public static final int IS_BINARY_FALSE = 0;
    public static final int IS_BINARY_TRUE  = 1;
    public static final int IS_BINARY_NOENC_TRUE  = 2;
    
    /******************************************************************************************
     * For Preference
     ******************************************************************************************/
    public static final String PREF_FUNCKEY     = "function_key";
    
    /**
     * Builds the name from the home button label twice with a dash between them, then a dash and
     * the decimal index; with label L and index 3 the result is L-L-3, and index -1 gives L-L--1.
     */
    public static String createHomeInfoItemName(Context context, int index) {
    	StringBuffer fileName = new StringBuffer();
    	fileName.append(context.getString(R.string.all_apps_home_button_label));
		fileName.append("-");
		fileName.append(context.getString(R.string.all_apps_home_button_label));
		fileName.append("-");
		fileName.append(Integer.toString(index));
		return fileName.toString();
    }
    
    /**
     * Joins the home button label and the wallpapers label with a single dash, for example L-W;
     * unlike createHomeInfoItemName it takes no index.
     */
    public static String createWallpaperItemName(Context context) {
    	StringBuffer fileName = new StringBuffer();
    	fileName.append(context.getString(R.string.all_apps_home_button_label));
		fileName.append("-");
		fileName.append(context.getString(R.string.group_wallpapers));
		return fileName.toString();
    }
    
    /******************************************************************************************
     * For Home
     ******************************************************************************************/
    /**
     * Home画面データ
     */
    public static class HomeInfo {
		// ファイル種別
		static class LauncherDb {
			// ファイル種別
			static final int HOME_INFO_INDEX = 0;
			/**
			 * INDEX repeats HOME_INFO_INDEX in every HomeInfo class, and both run from 0 to 4
			 * across the five classes. These nested classes and constants are package-private, so
			 * only code in this package can read them.
			 */
			static final int INDEX = 0;
			/**
			 * Equal to the outer PREFERENCE_ID; the HomeInfo ids run from 10200000 to 10200004,
			 * and the later classes continue the sequence up to 10200017.
			 */
			static final int PREFERENCE_ID = 10200000;
			static final String SRC_FILE_PATH = "/data/data/com.android.launcher/databases/launcher.db";
			/**
			 * LauncherDb is the only class here with two source paths, both under the launcher's
			 * databases directory, yet it names a single export file.
			 */
			static final String SRC_SHARED_FILE_PATH = "/data/data/com.android.launcher/databases/shared_db.db";
			static final String EXPORT_FILE_NAME = "homeinfo0.dat";
		}

		static class DefSharedPref {
			// ファイル種別
			static final int HOME_INFO_INDEX = 1;
			static final int INDEX = 1;
			static final int PREFERENCE_ID = 10200001;
			/**
			 * This source path and the next two lie in another application's shared_prefs
			 * directory rather than in the launcher's own.
			 */
			static final String SRC_FILE_PATH = "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/DefSharedPref.xml";
			static final String EXPORT_FILE_NAME = "homeinfo1.dat";
		}

		static class PrgSharedPref {
			// ファイル種別
			static final int HOME_INFO_INDEX = 2;
			static final int INDEX = 2;
			static final int PREFERENCE_ID = 10200002;
			static final String SRC_FILE_PATH = "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/PrgSharedPref.xml";
			static final String EXPORT_FILE_NAME = "homeinfo2.dat";
		}

		static class SdkSharedPref {
			// ファイル種別
			static final int HOME_INFO_INDEX = 3;
			static final int INDEX = 3;
			static final int PREFERENCE_ID = 10200003;
			static final String SRC_FILE_PATH = "/data/data/jp.co.ricoh.advop.legacyappmanager/shared_prefs/SdkSharedPref.xml";
			static final String EXPORT_FILE_NAME = "homeinfo3.dat";
		}

		static class PriAppSharedPref {
			// ファイル種別
			static final int HOME_INFO_INDEX = 4;
			static final int INDEX = 4; 
			static final int PREFERENCE_ID = 10200004;
			/**
			 * Back under the launcher's own shared_prefs directory, like the function key files.
			 */
			static final String SRC_FILE_PATH = "/data/data/com.android.launcher/shared_prefs/PriorityActivitySetting.xml";
			static final String EXPORT_FILE_NAME = "homeinfo4.dat";
		}
	}
    
    
    /**
     * Home画面ユーザ設定壁紙
     */
    public static class Wallpaper {
		// ファイル種別
		static final int PREFERENCE_ID = 10200005;
		/**
		 * Index 5 follows directly after the HomeInfo indices 0 to 4; Wallpaper gives no source
		 * path, only an export file name.
		 */
		static final int INDEX = 5;
		// 出力パス
		static final String EXPORT_FILE_NAME = "wallpaper.dat";
	}
    
    /**
     * ショートカットキー表示設定
     */
    public static class FunctionKeyAllInfo {
       /**
        * Only an id, with no file path, unlike the numbered function key classes.
        */
       static final int PREFERENCE_ID_ENABLED = 10200006;
    }
    
    /**
     * ショートカットキー設定
     * FunctionKeyInfo1
     */
    public static class FunctionKeyInfo1 {
        // ファイル種別
        static final int PREFERENCE_ID_URI = 10200007;
        /**
         * Two ids, one for a URI and one for text, share the single source file and the single
         * export file below.
         */
        static final int PREFERENCE_ID_TEXT = 10200008;
        // 入力パス
        static final String SRC_FILE_PATH = "/data/data/com.android.launcher/shared_prefs/function_key_app1.xml";
        // 出力パス
        static final String EXPORT_FILE_NAME = "funckeyinfo1.dat";
    }
    
    /**
     * ショートカットキー設定
     * FunctionKeyInfo2
     */
    public static class FunctionKeyInfo2 {
        // ファイル種別
        static final int PREFERENCE_ID_URI = 10200009;
        /**
         * Same layout as FunctionKeyInfo1, with the next pair of ids and files numbered 2.
         */
        static final int PREFERENCE_ID_TEXT = 10200010;
        // 入力パス
        static final String SRC_FILE_PATH = "/data/data/com.android.launcher/shared_prefs/function_key_app2.xml";
        // 出力パス
        static final String EXPORT_FILE_NAME = "funckeyinfo2.dat";
    }
    
    /**
     * ショートカットキー設定
     * FunctionKeyInfo3
     */
    public static class FunctionKeyInfo3 {
        // ファイル種別
        static final int PREFERENCE_ID_URI = 10200011;
        /**
         * Same layout again with files numbered 3; ids 10200011 and 10200012 end the function key
         * range.
         */
        static final int PREFERENCE_ID_TEXT = 10200012;
        // 入力パス
        static final String SRC_FILE_PATH = "/data/data/com.android.launcher/shared_prefs/function_key_app3.xml";
        // 出力パス
        static final String EXPORT_FILE_NAME = "funckeyinfo3.dat";
    }
    

    /**
     * ショートカットキーHOME設定
     */
    public static class HomeKeyInfo {
    	// ファイル種別
    	static final int PREFERENCE_ID_ENABLED = 10200013;
    	/**
    	 * HomeKeyInfo holds ids only, from 10200013 to 10200017, with no source or export file.
    	 */
    	static final int PREFERENCE_ID_INTENT = 10200014;
    	static final int PREFERENCE_ID_PERMISSION = 10200015;
    	static final int PREFERENCE_ID_MODE = 10200016;
    	// ショートカットキーHOMEアイコン
    	static final int PREFERENCE_ID_SYSTEM_HOME_KEY_ICON_SETTING = 10200017;
    }
}
