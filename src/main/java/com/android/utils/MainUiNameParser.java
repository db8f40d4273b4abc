/*
 * Holds the launcher's per-style layout tables and tuning flags, and answers icon, container,
 * widget and size lookups for the active style index. A singleton constructor first settles
 * mLauncherUiStyle. It takes it from the system setting, then a style file, then a default ini,
 * and writes the result back to the setting. It then reads the MainUiName.ini asset, using keys
 * suffixed with that index, into the public static flags. Every static getter then indexes its
 * per-style table by mLauncherUiStyle, and several also need the static mContext set by that
 * constructor. Pixel values are passed through calculateMatchResolution before they are returned.
 */
package com.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.cyrolor.SysBaseInterface;
import com.android.launcher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * All state is static, so the single instance matters only for running the constructor once;
 * callers use the static methods afterwards.
 */
public class MainUiNameParser {
	private static final String TAG = "MainUiNameParser";
	private static MainUiNameParser mUiNameParser = null;
	private static Context mContext = null;
	
	/**
	 * Widget tables per style: row i of a name table pairs with row i of the matching position
	 * table, and lookups match only on column 0. Style 0 has no widgets.
	 */
	private static final String[][] gWidgetPackName0 = new String[][]{};
	private static ArrayList<String[][]> gWidgetPackNameArrayList = new ArrayList<String[][]>(){{
		add(gWidgetPackName0);
	}};
	private static final int[][] gWidgetPos0 = new int[][]{};
	private static ArrayList<int[][]> gWidgetPosArrayList = new ArrayList<int[][]>(){{
		add(gWidgetPos0);
	}};
	
	/**
	 * Container view names for style 0, parallel by index to the four-int rows of gContainerPos0;
	 * both lists must have equal row counts or getContainerPosByName finds nothing.
	 */
	private static final String[] gContainerName0 = {"group00c", "toolbar"};
	private static ArrayList<String[]> gContainerNameArrayList = new ArrayList<String[]>(){{
		add(gContainerName0);
	}};
	private static final int[][] gContainerPos0 = {{0, 0, 0, 0}, {0, 0, 0, 0}};
	private static ArrayList<int[][]> gContainerPosArrayList = new ArrayList<int[][]>(){{
		add(gContainerPos0);
	}};
	/**
	 * Layout file name per style; getContainerViewFileName falls back to the same name when the
	 * index is out of range.
	 */
	private static final String[] gContainerViewFileArray = {"home_horizontal"};
		
	/**
	 * Style 0 does not add all-apps icons to the workspace; the start-screen entry is only read by
	 * getAllappsStartScreenToWorkspace.
	 */
	private static final boolean[] gAllappsAddToWorkspaceArray = {false};
	private static final int[] gAllappsWhichScreenStartArray = {0};	
		
	//hotseat
	private static final String[][] gHotseatName0 = {{"com.pve.naviguide", "com.pve.naviguide.NaviguideMainView"},
							{"com.nwd.all.app", "com.nwd.all.app.MainActivity"},
							{"com.cyrolor.stub.localradio", "com.cyrolor.stub.localradio.QtActivity"},
							{"com.cyrolor.stub.video", "com.cyrolor.stub.video.QtActivity"},
							{"com.cyrolor.stub.localmusic", "com.cyrolor.stub.localmusic.QtActivity"},
							{"com.autochips.bluetooth", "com.autochips.bluetooth.MainBluetoothActivity"}
						};
	/**
	 * Each g*NameArrayList holds one table per style index; rows are {package, class}, and only
	 * the class column (index 1) is used for icon matching.
	 */
	private static ArrayList<String[][]> gHotseatNameArrayList = new ArrayList<String[][]>(){{
		add(gHotseatName0);
	}};
	
	/**
	 * Rows parallel to gHotseatName0 by index: column 0 is what getIconResIdByClassName calls
	 * backid, then two drawable ids and a string id. The six rows must stay aligned with the six
	 * name rows.
	 */
	private static final int[][] gHotseatResId0 = {{0, R.drawable.ic_navigation_n, R.drawable.ic_navigation_d, R.string.navi},
							 				 {0, R.drawable.ic_apps_n,  R.drawable.ic_apps_d, R.string.allapp},
											 {0, R.drawable.ic_radio_n, R.drawable.ic_radio_d, R.string.radio},
											 {0, R.drawable.ic_video_n, R.drawable.ic_video_d, R.string.video},
											 {0, R.drawable.ic_music_n, R.drawable.ic_music_d, R.string.music},
											 {0, R.drawable.ic_bluetooth_n, R.drawable.ic_bluetooth_d, R.string.bt}
						 };
	private static ArrayList<int[][]> gHotseatResIdArrayList = new ArrayList<int[][]>(){{
		add(gHotseatResId0);
	}};
	// workspace
	private static final String[][] gWorkspaceName0 = {
			{"com.autochips.bluetooth", "com.autochips.bluetooth.MainBluetoothActivity"},
			{"com.cyrolor.stub.localradio", "com.cyrolor.stub.localradio.QtActivity"},
			{"com.android.settings", "com.android.settings.Settings"},
			{"com.cyrolor.stub.video", "com.cyrolor.stub.video.QtActivity"}
	};
	/**
	 * Workspace name/resource pair for style 0; four rows each, aligned by index like the hotseat
	 * tables.
	 */
	private static ArrayList<String[][]> gWorkspaceNameArrayList = new ArrayList<String[][]>() {
		{
			add(gWorkspaceName0);
		}
	};
	private static final int[][] gWorkspaceResId0 = {
			{0, R.drawable.lanya_di, R.drawable.lanya_di_d, R.string.phone},
			{0, R.drawable.radio_xyhotset_n, R.drawable.radio_xyhotset_d, R.string.radio},
			{0, R.drawable.shezhi_home_two_n, R.drawable.shezhi_home_two_d, R.string.carsetting},
			{0, R.drawable.shiping_home_two_n, R.drawable.shiping_home_two_d, R.string.video}
	};
	private static ArrayList<int[][]> gWorkspaceResIdArrayList = new ArrayList<int[][]>() {
		{
			add(gWorkspaceResId0);
		}
	};	
	
	/**
	 * All-apps tables for style 0; resource rows set only column 1, leaving the second drawable
	 * and the string id 0.
	 */
	private static final String[][] gAllappsName0 = {{"com.cyrolor.stub.localmusic", "com.cyrolor.stub.localmusic.QtActivity"},
						{"com.autochips.bluetooth", "com.autochips.bluetooth.MainBluetoothActivity"},
						{"com.cyrolor.stub.localradio", "com.cyrolor.stub.localradio.QtActivity"},
						{"com.cyrolor.stub.video", "com.cyrolor.stub.video.QtActivity"},
						{"com.autochips.android.backcar", "com.autochips.android.backcar.AVInActivity"},
						{"com.android.browser", "com.android.browser.BrowserActivity"},
						};
	private static ArrayList<String[][]> gAllappsNameArrayList = new ArrayList<String[][]>(){{
		add(gAllappsName0);
	}};
	
	private static final int[][] gAllappsResId0 = {{0, R.drawable.stytle3_yinyue, 0, 0},
							 {0, R.drawable.stytle3_icon_bt,  0, 0},
							 {0, R.drawable.stytle3_shouyinji,  0, 0},
							 {0, R.drawable.stytle3_icon_video, 0, 0},
							 {0, R.drawable.stytle3_icon_aux, 0, 0},
							 {0, R.drawable.stytle3_icon_uc, 0, 0},
						 };
	private static ArrayList<int[][]> gAllappsResIdArrayList = new ArrayList<int[][]>(){{
		add(gAllappsResId0);
	}};
	//recent app
	private static final String[][] gToppackageName0 = {
			{"com.cyrolor.stub.localmusic", "com.cyrolor.stub.localmusic.QtActivity"},
			{"com.cyrolor.stub.localradio", "com.cyrolor.stub.localradio.QtActivity"},
			{"com.autochips.bluetooth", "com.autochips.bluetooth.MainBluetoothActivity"},		
			{"com.android.browser", "com.android.browser.BrowserActivity"},
			{"com.cyrolor.stub.video", "com.cyrolor.stub.video.QtActivity"},
			{"com.autochips.android.backcar", "com.autochips.android.backcar.AVInActivity"},
			};
	/**
	 * Returned whole by getToppackageName; nothing else in this class reads it.
	 */
	private static ArrayList<String[][]> gToppackageNameArrayList = new ArrayList<String[][]>(){{
		add(gToppackageName0);
	}};
	//other
	private static final int[] gDefWallPaperResIdArray = {R.drawable.wallpaper_0};
	/**
	 * Three entries per style, read by getIconDefaultBkResId as hotseat, workspace and all-apps in
	 * that order.
	 */
	private static final int[] gIconDefaultBkResIdArray0 = {0,0,R.drawable.stytle3_kong};
	private static ArrayList<int[]> gIconDefaultBkResIdArrayList = new ArrayList<int[]>(){{
		add(gIconDefaultBkResIdArray0);
	}};
	/**
	 * Text position string per style, handed out by the get*TextPos getters only when the matching
	 * icon direction is 1.
	 */
	private static ArrayList<String> gWorkspaceTextPosArrayList = new ArrayList<String>(){{
		add("");
	}};
	private static ArrayList<String> gHotSeatTextPosArrayList = new ArrayList<String>(){{
		add("");
	}};
	private static ArrayList<String> gAllappTextPosArrayList = new ArrayList<String>(){{
		add("");
	}};
	
	/**
	 * Per-style pixel values for the "real" icon geometry; a width or height of 0 or less makes
	 * its getter substitute 80 before scaling. X and Y values have no such fallback.
	 */
	private static final int[] gAllAppListIconRealWidthArray = {80};
	private static final int[] gAllAppListIconRealHeightArray = {80};
	private static final int[] gWorkspaceIconRealWidthArray = {0};
	private static final int[] gWorkspaceIconRealHeightArray = {0};
	private static final int[] gHotSeatIconRealWidthArray = {94};
	private static final int[] gHotSeatIconRealHeightArray = {94};
	private static final int[] gAllAppListIconRealXArray = {24};
	private static final int[] gAllAppListIconRealYArray = {24};
	private static final int[] gWorkspaceIconRealXArray = {0};
	private static final int[] gWorkspaceIconRealYArray = {0};
	private static final int[] gHotSeatIconRealXArray = {0};
	private static final int[] gHotSeatIconRealYArray = {0};
	private static final int[] gApplistTextVerticalArray = {0};
	/**
	 * Kept at -1 so calculateMatchResolution passes it through unscaled, letting callers see -1
	 * rather than a scaled pixel value.
	 */
	private static final int[] gApplistTextOffsetXArray = {-1};
	private static final int[] gApplistTextOffsetYArray = {-1};
	private static final int[] gWorkSpaceContainerOffsetXArray = {0}; 
	private static final int[] gWorkSpaceContainerOffsetYArray = {0}; 
	//new ui ,control feature begin
	public static int mLauncherUiStyle = 0; //default 0 mean gHotseatName0, 1 mean gHotseatName1,...
	/**
	 * These flags are overwritten by the constructor from MainUiName.ini; the initializers here
	 * are what remains if the asset cannot be opened or a key is absent.
	 */
	public static boolean mbLoopLauncherPage = false;
	public static int mPageScrollAnimStyle = 0;
	public static int mButtonEnableDropType = 0;
	public static boolean mbShowAllViewsSameTime = false;
	public static boolean mDisableAppsCustomizeAnim = false;
	public static boolean mbMeasureContainerLayout = true;
	public static boolean mbTransparentStatusBar = false;
	public static String[] mArrFilteringAllApps = null;
	//new ui ,control feature end
	
	public static int mHotseatIconDirection = 1;
	/**
	 * A direction of 1 lets the matching get*TextPos getter return the per-style text position
	 * string; any other value makes it skip the table.
	 */
	public static int mWorkspaceIconDirection = 1;
	public static int mAllappsIconDirection = 1;
	public static int mWorkspaceIconGridStrict = 0;
	public static int mWorkspaceIconGridStrictYOffset = 0;
	public static int mHotseatIconOffsetEnable = 0;
	public static int mWorkspaceIconOffsetEnable = 0;
	public static int mAllappsIconOffsetEnable = 0;
	/**
	 * Opaque flag stored and returned by setCreateDragTartFlag/getCreateDragTartFlag; nothing else
	 * here reads it.
	 */
	private static int dragCreateViewFlag = -1;
	public static int mWorkspaceInitPageId = -1;
	/**
	 * When 1, a workspace icon found through the hotseat or all-apps fallback gets its column 0
	 * replaced by the workspace table's first backid.
	 */
	private static int mBackAutoCoverEnable = 0;
	public static int mSetDefaultWallPaperEnable = 0;
	public static int mWorkspaceIconTrashCanOffset = 0;
	public static int mWorkspaceContainerOffsetXEnable = 0;
	public static int mDisableSearchHotsaetIcon = 0; //if it is 1, workspace icons are not looked up in the hotseat list
	
	/**
	 * Picks which name/resource table pair getIconResIdByClassName searches first, and which
	 * fallbacks apply.
	 */
	public enum EIconType{
		HOTSEAT,WORKSPACE,ALLAPPS
	}
	
	/**
	 * The style must be resolved before the properties are read, because every key gets
	 * mLauncherUiStyle appended. For style 0, for example, the loop flag is read from
	 * "LauncherPageEnableLoop0". Any exception, such as a missing asset, is only logged. Fields
	 * assigned before the failure keep their new values and the rest keep their initializers.
	 */
	private MainUiNameParser(Context context) {
		mContext = context; 
		initLauncherUiStyle();
		
		try{
            Properties properties = new Properties();
            InputStream in = context.getAssets().open("MainUiName.ini");
			properties.load(in);
			
			mbLoopLauncherPage = getProperty(properties, "LauncherPageEnableLoop"+mLauncherUiStyle, "0").equals("1");
			Log.d(TAG, "Launcher.bLoopLauncherPage=" + mbLoopLauncherPage);
			// stringToInt returns 0 for text that does not parse, not the default passed to
			// getProperty. For example, "abc" for workspaceinitpageid gives 0 rather than -1.
			mPageScrollAnimStyle = stringToInt(getProperty(properties, "PageScrollAnimStyle"+mLauncherUiStyle, "0"));
			mButtonEnableDropType = stringToInt(getProperty(properties, "ButtonEnableDropType"+mLauncherUiStyle, "0"));
			mbShowAllViewsSameTime = getProperty(properties, "ShowAllViewsAtSameTime"+ mLauncherUiStyle, "0").equals("1");
			mWorkspaceInitPageId = stringToInt(getProperty(properties, "workspaceinitpageid" + mLauncherUiStyle , "-1"));
			
			mDisableAppsCustomizeAnim = getProperty(properties, "DisableAppsCustomizeAnim"+mLauncherUiStyle, "0").equals("1");
			mbMeasureContainerLayout = getProperty(properties, "RemeasureContainerLayout"+mLauncherUiStyle, "1").equals("1");
			mbTransparentStatusBar = getProperty(properties, "TransparentStatusBar"+mLauncherUiStyle, "0").equals("1");
			// Passing an empty default leaves mArrFilteringAllApps null when the key is missing,
			// so isNeedFilteredInAllApps filters nothing.
			initArrFilteringAllApps(getProperty(properties, "FilterAppsInAllAppsPage"+mLauncherUiStyle, ""));
			
			mHotseatIconDirection = stringToInt(getProperty(properties, "hotseaticon_direction" + mLauncherUiStyle, "1"));
			mWorkspaceIconDirection = stringToInt(getProperty(properties, "workspaceicon_direction" + mLauncherUiStyle, "1"));
			mAllappsIconDirection = stringToInt(getProperty(properties, "allappsicon_direction" + mLauncherUiStyle, "1"));
		    mWorkspaceIconGridStrict = stringToInt(getProperty(properties, "workspaceicon_gridstrict" + mLauncherUiStyle , "0"));
			mWorkspaceIconGridStrictYOffset = stringToInt(getProperty(properties, "workspaceicon_gridstrictyoffset" + mLauncherUiStyle , "0"));
			mHotseatIconOffsetEnable = stringToInt(getProperty(properties, "hotseaticon_offsetenable" + mLauncherUiStyle , "0"));
			mWorkspaceIconOffsetEnable = stringToInt(getProperty(properties, "workspaceicon_offsetenable" + mLauncherUiStyle , "0"));
			mAllappsIconOffsetEnable = stringToInt(getProperty(properties, "allappsicon_offsetenable" + mLauncherUiStyle , "0"));
			mBackAutoCoverEnable = stringToInt(getProperty(properties, "backautocoverenable" + mLauncherUiStyle , "0"));
			mSetDefaultWallPaperEnable = stringToInt(getProperty(properties, "setdefaultwallPaperenable" + mLauncherUiStyle , "0"));
			mWorkspaceIconTrashCanOffset = stringToInt(getProperty(properties, "workspaceicontrashcanoffset" + mLauncherUiStyle , "0"));
			mWorkspaceContainerOffsetXEnable = stringToInt(getProperty(properties, "workspacecontaineroffsetxenable" + mLauncherUiStyle , "0"));
			mDisableSearchHotsaetIcon = stringToInt(getProperty(properties, "DisableSearchHotsaetIcon" + mLauncherUiStyle , "0"));
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Creates the singleton only on the first call; the first context is kept in the static
	 * mContext and later contexts are ignored. This must run before the static getters that
	 * dereference mContext, such as the dimension getters.
	 */
	public static void InitUiNameParer(Context context){
		if (mUiNameParser==null) {
			mUiNameParser = new MainUiNameParser(context);
		}
	}
	
	/**
	 * Same lazy creation as InitUiNameParer, but also returns the instance.
	 */
	public static MainUiNameParser getUiNameParer(Context context){
		if (mUiNameParser==null) {
			mUiNameParser = new MainUiNameParser(context);
		}
		return mUiNameParser;
	}
	
	/**
	 * Precedence is the setting "laucnher_style", then the style file, then the default ini. The
	 * two fallbacks are consulted only when the setting is null or empty. A value outside "one" to
	 * "five" becomes style 0.
	 */
	private void initLauncherUiStyle() {
			String readSettingsUiStyle = Utils.getStringFromSettings(mContext.getContentResolver(), "laucnher_style");
			Log.d(TAG, "readSettingsUiStyle: "+readSettingsUiStyle);
			String strStyle = readSettingsUiStyle;

			// default setting and file
			if (strStyle == null || strStyle.isEmpty()) {
				String readFileUiStyle = readLauncherStyleFile();
				Log.d(TAG, "readFileUiStyle: "+readFileUiStyle);
				if (readFileUiStyle == null || readFileUiStyle.isEmpty()) {
					strStyle = readDefaultLauncherStyle();
				} else {
					strStyle = readFileUiStyle;
				}
			}

			if ("one".equals(strStyle)) {
				mLauncherUiStyle = 0;
			} else if ("two".equals(strStyle)) {
				mLauncherUiStyle = 1;
			} else if ("three".equals(strStyle)) {
				mLauncherUiStyle = 2;
			} else if ("four".equals(strStyle)) {
				mLauncherUiStyle = 3;
			} else if ("five".equals(strStyle)) {
				mLauncherUiStyle = 4;
			} else {
				mLauncherUiStyle = 0;
				strStyle = "one";
			}
			// Clamps the index to the number of per-style entries. With one wallpaper entry, "two"
			// maps to 1, and 1 >= 1 resets it to 0 and "one". This clamp is what keeps the
			// unchecked array indexing in the size getters in range.
			if (gDefWallPaperResIdArray != null && mLauncherUiStyle >= gDefWallPaperResIdArray.length) {
				mLauncherUiStyle = 0;
				strStyle = "one";
			}

			// Writes back only when the result differs from what the setting held. On a first run
			// with an empty setting, the resolved style is persisted, and so is a replaced invalid
			// or clamped value.
			if (!strStyle.equals(readSettingsUiStyle)) {
				Utils.writeDataToSettings(mContext.getContentResolver(),
						"laucnher_style", strStyle);
			}
	}
	
	/**
	 * Forces the setting from the style file, or the default ini, and normalizes unknown values to
	 * "one". It does not change mLauncherUiStyle or reload the properties. The new value is only
	 * used the next time initLauncherUiStyle runs, which also applies the range clamp. This needs
	 * mContext to be set already.
	 */
	public static void changeLauncherUiStyle() {
			String readFileUiStyle = readLauncherStyleFile();
			Log.d(TAG, "change.LauncherUiStyle="+readFileUiStyle);
			if (readFileUiStyle == null || readFileUiStyle.isEmpty()) {
				readFileUiStyle = readDefaultLauncherStyle();
			}
			if (!"one".equals(readFileUiStyle) && !"two".equals(readFileUiStyle) && !"three".equals(readFileUiStyle) && !"four".equals(readFileUiStyle) && !"five".equals(readFileUiStyle)) {
				readFileUiStyle = "one";
			} 
			Utils.writeDataToSettings(mContext.getContentResolver(), "laucnher_style", readFileUiStyle);
	}
	
	/**
	 * Returns null when the file is absent or reading fails. Lines are joined with spaces and
	 * trimmed, so "two\n" yields "two", while "two\nthree" yields "two three", which matches no
	 * style and ends up as "one".
	 */
	private static String readLauncherStyleFile() {
		String retStyle = null;
		try {
			File fUiStyle  = new File("/mnt/sdcard/launcher_style");
			if (fUiStyle!=null && fUiStyle.exists()) {
				 BufferedReader  br = new BufferedReader(new FileReader(fUiStyle));
				 StringBuffer sb = new StringBuffer();
				 String temp = br.readLine();
				 while (temp != null) {
					 sb.append(temp+" ");
					 temp = br.readLine();
				 }
				br.close();
				retStyle = sb.toString().trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStyle;
    }
	
	
	/**
	 * Returns null when the ini cannot be loaded or lacks the default_laucnher_style key; callers
	 * then fall through to style "one".
	 */
	private static String readDefaultLauncherStyle() {
		String defaultStyle = null;
		Properties p = new Properties();
		try {
			FileInputStream fis = new FileInputStream("/system/glaconfig/glaAppConfig.ini");
			p.load(fis);
			if (p.containsKey("default_laucnher_style")) {
				defaultStyle = p.getProperty("default_laucnher_style");
				Log.d(TAG, "launcher defaultStyle=" + defaultStyle);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return defaultStyle;
	}

	/**
	 * A missing key or one holding only whitespace yields defaultValue; otherwise the value is
	 * returned trimmed.
	 */
	private String getProperty(Properties properties, String name, String defaultValue)
	{
		try {
			String value = properties.getProperty(name);
			if(value == null || value.trim().equals(""))
				return defaultValue;
			return value.trim();
		}catch(Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}	
	
	/**
	 * Any parse failure is logged and yields 0.
	 */
	private int stringToInt(String string) {
		int intVal = 0;
		try {
			intVal = Integer.parseInt(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intVal;
	}
	
	/**
	 * Splits on commas without trimming, so "a, b" gives the entries "a" and " b", and the second
	 * never matches a package name.
	 */
	private void initArrFilteringAllApps(String value) {
		if (!TextUtils.isEmpty(value)) {
			mArrFilteringAllApps = value.split(",");
		}
	}
	
	/**
	 * An entry matches if it equals either the package or the class name exactly. packageName must
	 * be non-null whenever a filter list exists, because equals is called on it.
	 */
	public static boolean isNeedFilteredInAllApps(String packageName, String className) {
		if (mArrFilteringAllApps != null) {
			for (int i = 0; i < mArrFilteringAllApps.length; i++) {
				if (packageName.equals(mArrFilteringAllApps[i]) || className.equals(mArrFilteringAllApps[i])) {
					return true;
				}
			}
		}
		return false;
	}
	
	 /**
	  * Looks the name up in the com.android.launcher package; 0 means not found. A null mContext
	  * throws inside the try and also yields 0.
	  */
	 public static int getResIDbyName(String name, String type) {
		   int resId = 0;
		   try {
		    Resources res = mContext.getResources();
		    resId = res.getIdentifier(name, type, "com.android.launcher");
		   } catch(Exception e) {
		         e.printStackTrace();
		   }
		   return resId;
	 }

	 /**
	  * Null when the style index has no table; otherwise the shared array itself is returned.
	  */
	 public static String[][] getToppackageName() {
		 return (gToppackageNameArrayList != null && mLauncherUiStyle < gToppackageNameArrayList.size()) ? gToppackageNameArrayList.get(mLauncherUiStyle) : (String[][])null;
	 }

	 public static int getDefWallPaperResId() {
		 return (gDefWallPaperResIdArray != null && mLauncherUiStyle < gDefWallPaperResIdArray.length) ? gDefWallPaperResIdArray[mLauncherUiStyle] : 0;
	 }

	 /**
	  * The enum picks the column: hotseat 0, workspace 1, all apps 2. For style 0 only all-apps
	  * gets a nonzero drawable. Arrays shorter than three entries give 0.
	  */
	 public static int getIconDefaultBkResId(EIconType iconType) {
		 int defaultId = 0;
		 if (gIconDefaultBkResIdArrayList!=null && mLauncherUiStyle<gIconDefaultBkResIdArrayList.size()) {
			 int[] iconBkResIdArr = gIconDefaultBkResIdArrayList.get(mLauncherUiStyle);
			 if (iconBkResIdArr != null && iconBkResIdArr.length >= 3) 
				 defaultId = (iconType==EIconType.HOTSEAT) ? iconBkResIdArr[0] : (iconType==EIconType.WORKSPACE) ? iconBkResIdArr[1]:iconBkResIdArr[2];
		 }
		 return defaultId;
	 }
	
	/**
	 * Matches column 0 (the package) and returns that row's position array. It returns null when
	 * the tables differ in length or nothing matches, which is always the case for style 0's empty
	 * tables.
	 */
	public static int[] getWidgetPosByPkgName(String packageName) {
		String[][] widgetName = (String[][])null;
		int[][] widgetPos = (int[][])null;
		int[] ret = null;
		if (gWidgetPackNameArrayList!=null && mLauncherUiStyle<gWidgetPackNameArrayList.size()) {
			widgetName = gWidgetPackNameArrayList.get(mLauncherUiStyle);
			widgetPos = gWidgetPosArrayList.get(mLauncherUiStyle);
		}
		if (widgetName==null || widgetPos==null || widgetName.length!=widgetPos.length) return ret;
		for (int i=0; i<widgetName.length; i++) {
			if (widgetName[i][0].equals(packageName)) {
				ret = widgetPos[i];
				break;
			}
		}	
		return ret;
	}
	
	public static boolean isExistWidget() {
		if (gWidgetPackNameArrayList!=null && mLauncherUiStyle<gWidgetPackNameArrayList.size()) {
			String[][] widgetName = gWidgetPackNameArrayList.get(mLauncherUiStyle);
			if (widgetName!=null && widgetName.length > 0) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * True when the current style lists any container names; style 0 lists two.
	 */
	public static boolean isExistContainer() {
		if (gContainerNameArrayList!=null && mLauncherUiStyle<gContainerNameArrayList.size()) {
			String[] containerName = gContainerNameArrayList.get(mLauncherUiStyle);
			if (containerName!=null && containerName.length > 0) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Exact, case-sensitive match against the current style's container names. An empty or null
	 * name returns false.
	 */
	public static boolean isContainerView(String name) {
		boolean ret = false;
		if (gContainerNameArrayList!=null && mLauncherUiStyle<gContainerNameArrayList.size()) {
			String[] containerName = gContainerNameArrayList.get(mLauncherUiStyle);
			if (TextUtils.isEmpty(name) || containerName==null) {
				return ret;
			}
			for (int i=0; i<containerName.length; i++) {
				if (name.equals(containerName[i])) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the row of gContainerPos0 with the same index as the matching name, for example
	 * "toolbar" gives the second row. Null is returned for no match, a null name, or misaligned
	 * tables.
	 */
	public static int[] getContainerPosByName(String name) {
		String[] containerName = (String[])null;
		int[][] containerPos = (int[][])null;
		int[] ret = null;
		if (gContainerNameArrayList!=null && mLauncherUiStyle<gContainerNameArrayList.size()) {
			containerName = gContainerNameArrayList.get(mLauncherUiStyle);
			containerPos = gContainerPosArrayList.get(mLauncherUiStyle);
		}
		if (containerName==null || containerPos==null || containerName.length!=containerPos.length) return ret;
		for (int i=0; i<containerName.length; i++) {
			if (containerName[i].equals(name)) {
				ret = containerPos[i];
				break;
			}
		}		
		return ret;
	}
	
	public static String getContainerViewFileName() {
		return (gContainerViewFileArray != null && mLauncherUiStyle < gContainerViewFileArray.length) ? gContainerViewFileArray[mLauncherUiStyle] : "home_horizontal"; 
	}
	
	/**
	 * Matches className against column 1 of the type's own table and returns that table's four-int
	 * row, or null if every search misses. Workspace misses fall back to the hotseat table, unless
	 * mDisableSearchHotsaetIcon is nonzero or mButtonEnableDropType is 1, and then to all apps.
	 * Hotseat misses fall back to workspace and then all apps. All-apps lookups have no fallback.
	 * The returned row is the shared static array, not a copy.
	 */
	public static int[] getIconResIdByClassName(String className, EIconType iconType) {
		String[][] iconName = (String[][])null;
		int[][] iconResId = (int[][])null;
		if (iconType==EIconType.HOTSEAT) {
			if (gHotseatNameArrayList!=null && mLauncherUiStyle<gHotseatNameArrayList.size()) {
				iconName = gHotseatNameArrayList.get(mLauncherUiStyle);
				iconResId = gHotseatResIdArrayList.get(mLauncherUiStyle);
			}
		}else if (iconType==EIconType.WORKSPACE) {
			if (gWorkspaceNameArrayList!=null && mLauncherUiStyle<gWorkspaceNameArrayList.size()) {
				iconName = gWorkspaceNameArrayList.get(mLauncherUiStyle);
				iconResId = gWorkspaceResIdArrayList.get(mLauncherUiStyle);
			}
		}else {
			if (gAllappsNameArrayList!=null && mLauncherUiStyle<gAllappsNameArrayList.size()) {
				iconName = gAllappsNameArrayList.get(mLauncherUiStyle);
				iconResId = gAllappsResIdArrayList.get(mLauncherUiStyle);
			}
		}
		if (iconName!=null && iconResId!=null && iconName.length==iconResId.length) {
			for (int i=0; i<iconName.length; i++) {
				if (iconName[i][1].equals(className)) {
					return iconResId[i];
				}
			}
		}
		
		// Example: for a workspace lookup of "com.android.browser.BrowserActivity", the workspace
		// and hotseat tables miss, and the all-apps row 5 {0, stytle3_icon_uc, 0, 0} is returned.
		if (iconType==EIconType.WORKSPACE) {
			// backid comes from the first row of the table just searched, before iconResId is
			// reassigned below; for style 0 workspace that is 0.
			int backid = 0; 
			if (iconResId!=null) {
				if (iconResId.length>0) backid = iconResId[0][0];
			}			
			//find iconinfo from hotseatapp list
			if (mDisableSearchHotsaetIcon == 0 && mButtonEnableDropType != 1 ) {
				if (gHotseatNameArrayList!=null && mLauncherUiStyle<gHotseatNameArrayList.size()) {
					iconName = gHotseatNameArrayList.get(mLauncherUiStyle);
					iconResId = gHotseatResIdArrayList.get(mLauncherUiStyle);
				}
				if ( iconName!=null && iconResId!=null && iconName.length==iconResId.length) {
					for (int i=0; i<iconName.length; i++) {
						if (iconName[i][1].equals(className)) {
							// This assignment writes into the static table row, so the replaced
							// column 0 stays in place for every later lookup of that row.
							if (mBackAutoCoverEnable==1) iconResId[i][0] = backid;
							return iconResId[i];
						}
					}
				}
			}
			//find iconinfo from allapp list
			if (gAllappsNameArrayList!=null && mLauncherUiStyle<gAllappsNameArrayList.size()) {
				iconName = gAllappsNameArrayList.get(mLauncherUiStyle);
				iconResId = gAllappsResIdArrayList.get(mLauncherUiStyle);
			}
			if ( iconName!=null && iconResId!=null && iconName.length==iconResId.length) {
				for (int i=0; i<iconName.length; i++) {
					if (iconName[i][1].equals(className)) {
						if (mBackAutoCoverEnable==1) iconResId[i][0] = backid;
						return iconResId[i];
					}
				}
			}			
		}
		if (iconType==EIconType.HOTSEAT) {
			// At this point iconResId still holds the hotseat table, so backid is its first row's
			// column 0.
			int backid = 0; 
			if (iconResId!=null) {
				if (iconResId.length>0) backid = iconResId[0][0];
			}
			//find iconinfo from workspaceapp list
			if (gWorkspaceNameArrayList!=null && mLauncherUiStyle<gWorkspaceNameArrayList.size()) {
				iconName = gWorkspaceNameArrayList.get(mLauncherUiStyle);
				iconResId = gWorkspaceResIdArrayList.get(mLauncherUiStyle);
			}
			if ( iconName!=null && iconResId!=null && iconName.length==iconResId.length) {
				for (int i=0; i<iconName.length; i++) {
					if (iconName[i][1].equals(className)) {
						// Unlike the workspace branch, this overwrite does not depend on
						// mBackAutoCoverEnable and always replaces column 0 of the shared row.
						iconResId[i][0] = backid;
						return iconResId[i];
					}
				}
			}
			//find iconinfo from allapp list
			if (gAllappsNameArrayList!=null && mLauncherUiStyle<gAllappsNameArrayList.size()) {
				iconName = gAllappsNameArrayList.get(mLauncherUiStyle);
				iconResId = gAllappsResIdArrayList.get(mLauncherUiStyle);
			}
			if ( iconName!=null && iconResId!=null && iconName.length==iconResId.length) {
				for (int i=0; i<iconName.length; i++) {
					if (iconName[i][1].equals(className)) {
						iconResId[i][0] = backid;
						return iconResId[i];
					}
				}
			}
		}
		
		return null;
	}
		
	/**
	 * For style > 0 a dimen named with the style suffix, for example "hotseat_icon_width2",
	 * replaces the base dimen when it exists. getDimension's float is truncated to int before
	 * scaling on the horizontal axis.
	 */
	public static int getHotseatIconWidth() {
		int nWidth = R.dimen.hotseat_icon_width; 
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName("hotseat_icon_width"+mLauncherUiStyle, "dimen");
			if (nTmp>0) nWidth = nTmp;
		}
		nWidth = calculateMatchResolution(0, (int)mContext.getResources().getDimension(nWidth));
		return nWidth;
	}
	
	/**
	 * Same lookup as the width getter but with "hotseat_icon_height", scaled on the vertical axis
	 * (direction 1).
	 */
	public static int getHotseatIconHeight() {
		int nHeight = R.dimen.hotseat_icon_height; 
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName("hotseat_icon_height"+mLauncherUiStyle, "dimen");
			if (nTmp>0) nHeight = nTmp;
		}
		nHeight = calculateMatchResolution(1, (int)mContext.getResources().getDimension(nHeight));
		return nHeight;
	}
	
	/**
	 * Same suffix lookup with "workspace_icon_width", scaled horizontally.
	 */
	public static int getWorkspaceIconWidth() {
		int nWidth = R.dimen.workspace_icon_width;
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName("workspace_icon_width"+mLauncherUiStyle, "dimen");
			if (nTmp>0) nWidth = nTmp;
		}
		nWidth = calculateMatchResolution(0, (int)mContext.getResources().getDimension(nWidth));
		return nWidth;
	}
	
	/**
	 * Same suffix lookup with "workspace_icon_height", scaled vertically.
	 */
	public static int getWorkspaceIconHeight() {
		int nHeight = R.dimen.workspace_icon_height;
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName("workspace_icon_height"+mLauncherUiStyle, "dimen");
			if (nTmp>0) nHeight = nTmp;
		}
		nHeight = calculateMatchResolution(1, (int)mContext.getResources().getDimension(nHeight));
		return nHeight;
	}
	
	/**
	 * Same suffix lookup with "apps_customize_icon_width", scaled horizontally and logged.
	 */
	public static int getAppscustomizeIconWidth() {
		int nWidth = R.dimen.apps_customize_icon_width;
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName("apps_customize_icon_width"+mLauncherUiStyle, "dimen");
			if (nTmp>0) nWidth = nTmp;
		}		
		nWidth = calculateMatchResolution(0, (int)mContext.getResources().getDimension(nWidth));
		Log.d(TAG, "appscustomizeIconWidth = " + nWidth);
		return nWidth;
	}

	/**
	 * Same suffix lookup with "apps_customize_icon_height", scaled vertically and logged.
	 */
	public static int getAppscustomizeIconHeight() {
		int nHeight = R.dimen.apps_customize_icon_height;
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName("apps_customize_icon_height"+mLauncherUiStyle, "dimen");
			if (nTmp>0) nHeight = nTmp;
		}		
		nHeight = calculateMatchResolution(1, (int)mContext.getResources().getDimension(nHeight));
		Log.d(TAG, "appscustomizeIconHeight = " + nHeight);
		return nHeight;
	}	
	
	/**
	 * Indexes the array directly, relying on the constructor's clamp to keep the style in range.
	 * Style 0 holds 80, so 80 is scaled horizontally.
	 */
	public static int getAppscustomizeRealIconWidth() {
		int nWidth = 80;
		if (gAllAppListIconRealWidthArray[mLauncherUiStyle] <= 0) {
			nWidth = calculateMatchResolution(0, nWidth);
		} else {
			nWidth = calculateMatchResolution(0, gAllAppListIconRealWidthArray[mLauncherUiStyle]);	
			Log.d(TAG, "getAppscustomizeRealIconWidth = " + nWidth);
		}
		return nWidth;
	}
	
	public static int getAppscustomizeRealIconHeight() {
		int nHeight = 80;
		if (gAllAppListIconRealHeightArray[mLauncherUiStyle] <= 0) {
			nHeight = calculateMatchResolution(1, nHeight);
		} else {
			nHeight = calculateMatchResolution(1, gAllAppListIconRealHeightArray[mLauncherUiStyle]);	
			Log.d(TAG, "getAppscustomizeRealIconHeight = " + nHeight);
		}
		return nHeight;
	}
	
	/**
	 * There is no fallback for X and Y: the table value, 24 for style 0, is scaled as is.
	 */
	public static int getAppscustomizeRealIconX() {
		int nx = gAllAppListIconRealXArray[mLauncherUiStyle];
		nx = calculateMatchResolution(0, nx);
		Log.d(TAG, "getAppscustomizeRealIconX = " + nx);
		return nx;
	}
	
	public static int getAppscustomizeRealIconY() {
		int ny = gAllAppListIconRealYArray[mLauncherUiStyle];
		ny = calculateMatchResolution(1, ny);
		Log.d(TAG, "getAppscustomizeRealIconY = " + ny);
		return ny;
	}	
	
	/**
	 * Style 0 stores 0 here, so the value 80 is substituted and then scaled horizontally.
	 */
	public static int getWorkspaceRealIconWidth() {
		int nWidth = 80;
		if (gWorkspaceIconRealWidthArray[mLauncherUiStyle] <= 0) {
			nWidth = calculateMatchResolution(0, nWidth);
		} else {
			nWidth = calculateMatchResolution(0, gWorkspaceIconRealWidthArray[mLauncherUiStyle]);	
			Log.d(TAG, "getWorkspaceRealIconWidth = " + nWidth);
		}
		return nWidth;
	}
	
	public static int getWorkspaceRealIconHeight() {
		int nHeight = 80;
		if (gWorkspaceIconRealHeightArray[mLauncherUiStyle] <= 0) {
			nHeight = calculateMatchResolution(1, nHeight);
		} else {
			nHeight = calculateMatchResolution(1, gWorkspaceIconRealHeightArray[mLauncherUiStyle]);	
			Log.d(TAG, "getWorkspaceRealIconHeight = " + nHeight);
		}
		return nHeight;
	}
	
	/**
	 * The table value for style 0 is 0, and it is still passed through calculateMatchResolution.
	 */
	public static int getWorkspaceRealIconX() {
		int nx = gWorkspaceIconRealXArray[mLauncherUiStyle];
		nx = calculateMatchResolution(0, nx);
		Log.d(TAG, "getWorkspaceRealIconX = " + nx);
		return nx;
	}
	
	public static int getWorkspaceRealIconY() {
		int ny = gWorkspaceIconRealYArray[mLauncherUiStyle];
		ny = calculateMatchResolution(1, ny);
		Log.d(TAG, "getWorkspaceRealIconY = " + ny);
		return ny;
	}

	/**
	 * Style 0 stores 94, which is scaled directly; only a value of 0 or less would fall back to
	 * 80.
	 */
	public static int getHotseatRealIconWidth() {
		int nWidth = 80;
		if (gHotSeatIconRealWidthArray[mLauncherUiStyle] <= 0) {
			nWidth = calculateMatchResolution(0, nWidth);
		} else {
			nWidth = calculateMatchResolution(0, gHotSeatIconRealWidthArray[mLauncherUiStyle]);	
			Log.d(TAG, "getHotSeatRealIconWidth = " + nWidth);
		}
		return nWidth;
	}
	
	public static int getHotseatRealIconHeight() {
		int nHeight = 80;
		if (gHotSeatIconRealHeightArray[mLauncherUiStyle] <= 0) {
			nHeight = calculateMatchResolution(1, nHeight);
		} else {
			nHeight = calculateMatchResolution(1, gHotSeatIconRealHeightArray[mLauncherUiStyle]);	
			Log.d(TAG, "getHotSeatRealIconHeight = " + nHeight);
		}
		return nHeight;
	}
	
	public static int getHotseatRealIconX() {
		int nx = gHotSeatIconRealXArray[mLauncherUiStyle];
		nx = calculateMatchResolution(0, nx);
		Log.d(TAG, "getHotSeatRealIconX = " + nx);
		return nx;
	}
	
	public static int getHotseatRealIconY() {
		int ny = gHotSeatIconRealYArray[mLauncherUiStyle];
		ny = calculateMatchResolution(1, ny);
		Log.d(TAG, "getHotSeatRealIconY = " + ny);
		return ny;
	}
	
	/**
	 * With the style-0 value -1, calculateMatchResolution returns -1 unchanged, so callers receive
	 * -1 rather than a pixel offset.
	 */
	public static int getAllappTextVerticalOffsetX() {
		int x = gApplistTextOffsetXArray[mLauncherUiStyle];
		x = calculateMatchResolution(0, x);
		return x;
	}
	
	public static int getAllappTextVerticalOffsetY() {
		int y = gApplistTextOffsetYArray[mLauncherUiStyle];
		y = calculateMatchResolution(1, y);
		return y;
	}	
	
	/**
	 * Offsets read from the style table and scaled horizontally here and vertically in the Y
	 * getter; style 0 stores 0.
	 */
	public static int getWorkSpaceContainerOffsetX() {
		int x = gWorkSpaceContainerOffsetXArray[mLauncherUiStyle];
		x = calculateMatchResolution(0, x);
		return x;
	}
	
	public static int getWorkSpaceContainerOffsetY() {
		int y = gWorkSpaceContainerOffsetYArray[mLauncherUiStyle];
		y = calculateMatchResolution(1, y);
		return y;
	}	
	
	/** Looks up name + current style index first; falls back to defResID,
	 * and if that is 0, to the plain name.
	*/
	public static int getResIDByLauncherUiStyle(int defResID, String name, String type) {
		int resID = defResID; 
		if (mLauncherUiStyle>0) {
			int nTmp = getResIDbyName(name+mLauncherUiStyle, type);
			if (nTmp>0) resID = nTmp;
		}
		if (resID==0) resID = getResIDbyName(name, type);
		return resID;
	}			
	
	/** input direction ( 0 mean horizontal, 1 mean vertical), xy (pixel)
	 * output xy(pixel) scaled to the current resolution; -1 is returned unchanged
	 */	
	public static int calculateMatchResolution(int direction, int xy) {
		int value = xy;
		if (xy!=-1) {
			final RelativeLayout.LayoutParams fontSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (direction==0) {
				SysBaseInterface.getInstance().calculateLayout(fontSize, new Rect(0,0,xy,0));
				value = fontSize.width;
			}
			else{
				SysBaseInterface.getInstance().calculateLayout(fontSize, new Rect(0,0,0,xy));
				value = fontSize.height;
			}
		}
		return value;
	}
	
	/**
	 * False for style 0, and also whenever the index has no entry.
	 */
	public static boolean isAllappsAddToWorkspace() {
		return (gAllappsAddToWorkspaceArray != null && mLauncherUiStyle < gAllappsAddToWorkspaceArray.length) ? gAllappsAddToWorkspaceArray[mLauncherUiStyle] : false;
	}
	
	/**
	 * Returns 0 for style 0; only an out-of-range index yields 1.
	 */
	public static int getAllappsStartScreenToWorkspace() {
		return (gAllappsWhichScreenStartArray != null && mLauncherUiStyle < gAllappsWhichScreenStartArray.length) ? gAllappsWhichScreenStartArray[mLauncherUiStyle] : 1; 
	}

	/**
	 * Returns the shared workspace name table, row-aligned with getWorkspaceResIdArray's result.
	 */
	public static String[][] getWorkspaceNameArray() {
		return (gWorkspaceNameArrayList != null && mLauncherUiStyle < gWorkspaceNameArrayList.size()) ? gWorkspaceNameArrayList.get(mLauncherUiStyle) : (String[][])null;
	}
	
	public static int[][] getWorkspaceResIdArray() {
		return (gWorkspaceResIdArrayList != null && mLauncherUiStyle < gWorkspaceResIdArrayList.size()) ? gWorkspaceResIdArrayList.get(mLauncherUiStyle) : (int[][])null;
	}
	
	/**
	 * The list is indexed without a bounds check; with any direction other than 1, the list is not
	 * read.
	 */
	public static String getWorkspaceTextPos() {
		return (mWorkspaceIconDirection == 1) ? gWorkspaceTextPosArrayList.get(mLauncherUiStyle) : "";
	}
	
	public static String getHotSeatTextPos() {
		return (mHotseatIconDirection == 1) ? gHotSeatTextPosArrayList.get(mLauncherUiStyle) : "";
	}
	
	public static String getAllappTextPos() {
		return (mAllappsIconDirection == 1) ? gAllappTextPosArrayList.get(mLauncherUiStyle) : "";
	}
	
	/**
	 * Stores a value in the static field read back by getCreateDragTartFlag; the field starts at
	 * -1.
	 */
	public static void setCreateDragTartFlag(int Flag) {
		dragCreateViewFlag = Flag;
	}
	
	public static int getCreateDragTartFlag() {
		return dragCreateViewFlag;
	}	
		
}
