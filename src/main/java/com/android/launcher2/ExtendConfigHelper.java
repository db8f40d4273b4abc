/*
 * Reads an optional XML settings file from a fixed system path and copies the recognised entries
 * into public static fields that other launcher code reads. Check looks for the file and, if it
 * has not been read yet, hands it to decodeXmlFileExtendCustom. That method walks the file with a
 * pull parser and matches each start tag's "name" attribute against a fixed set of keys. It parses
 * the element text as an integer or a boolean, depending on whether the tag is "integer" or
 * "bool". Each setting pairs a value field with an Enable flag that records whether the file
 * actually supplied it, and some integers must also pass a range check. All state is static, so
 * one successful read serves every caller for as long as the class stays loaded.
 */
package com.android.launcher2;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ExtendConfigHelper {
	/**
	 * Gates most logging, but the opening log in Check and the failure logs in the catch blocks
	 * print regardless. It is not final, so it can be switched at runtime.
	 */
	private static boolean DEBUG = true;
	private final static String TAG = "ExtendConfigHelper";
	/**
	 * decodeXmlFileExtendCustom sets this after every attempt, whether it succeeded or hit a
	 * caught exception, and Check skips parsing once it is true. It stays false when the file is
	 * missing, so a later Check looks for the file again.
	 */
	private static boolean isReadXML = false;
	/**
	 * Becomes true only after a Check whose parse returned true. Nothing in this class sets it
	 * back to false.
	 */
	public static boolean ExtendedCustomEnable = false;

	/**
	 * Integer settings start at -1 and keep that value when their key is absent. Readers should
	 * consult the matching Enable flag rather than test for -1, because some keys accept -1 or
	 * other out-of-range values from the file without enabling them.
	 */
	public static int exCfgRemainScreens = -1;
	public static int exCfgScreensNum = -1;
	public static int exCfgSortMode = -1;
	public static int exCfgDefaulScreen = -1;
	public static int exCfgInstallPage = -1;
	public static int exCfgStkInstallPage = -1;
	public static int exCfgEffectType = -1;
	public static int exCfgMainmenuIconTextsize = -1;
	/**
	 * Boolean settings keep these defaults when the file omits their key. Note that exCfgCycle and
	 * exCfgMainmenuEnterTransitionAni default to true, unlike the rest.
	 */
	public static boolean exCfgNotNeedLockSetting = false;
	public static boolean exCfgIsDual = false;
	public static boolean exCfgCycle = true;
	public static boolean exCfgMainmenuWallpaper = false;
	public static boolean exCfgNotNeedLockWallpaper = false;
	public static boolean exCfgIsMultiSimEnabled = false;
	public static boolean exCfgIsQRDMultiSimEnabled = false;
	public static boolean exCfgNeedWidgetCenterText = false;
	public static boolean exCfgHideDownLoaderAppIcon = false;
	public static boolean exCfgHideQuickSearchBar = false;
	public static boolean exCfgCheckUnicomApp = false;
	public static boolean exCfgStkAlwaysShow = false;
	public static boolean exCfgNeedSearchButtonText = false;
	public static boolean exCfgIsTelecomControls = false;
	public static boolean exCfgDrawWallpaperSelf = false;
	public static boolean exCfgMainmenuTransitionAni = false;
	public static boolean exCfgMainmenuEnterTransitionAni = true;
	public static boolean exCfgWorkspaceTextDoubleLine = false;
	
	public static boolean exCfgMenuToolBarUseATTStyle = false;
	public static boolean exCfgShowCustomConfig = false;
	public static boolean exCfgUsePageNumberIndicator = false;
	public static boolean exCfgShowPageNumberIndicator = false;
	public static boolean exCfgAppDeleteDisableForATTStyle = false;
	public static boolean exCfgexCfgOriginalMenuStyle = false;
	/**
	 * Read from an "integer" element with no range check, and defaults to 0 rather than -1.
	 */
	public static int exCfgShowUnreadCountOnIcon = 0;
	public static boolean exCfgShowAppMoveGrid = false;
	public static boolean exCfgShowWidgetPreviewWithBlueRECT = false;
	public static boolean exCfgShowMenuInAllAppView = false;
	public static boolean exCfgexCfgATTMenuStyle = false;
	
	
	/**
	 * One flag per setting, set to true when the file provided that setting, so a configured false
	 * or -1 can be told apart from an absent key. These flags are only ever set to true here, so a
	 * flag raised by one parse survives later parses.
	 */
	public static boolean ExCfgSortModeEnable=false;
	public static boolean ExCfgRemainScreensEnable=false;
	public static boolean ExCfgScreensEnable=false;
	public static boolean ExCfgDefaultScreenEnable=false;
	public static boolean ExCfgInstallPageEnable=false;
	public static boolean ExCfgStkInstallPageEnable=false;
	public static boolean ExCfgEffectTypeEnable=false;
	public static boolean ExCfgMainmenuIconTextsizeEnable=false;
	public static boolean ExCfgNotNeedLockSettingEnable=false;
	public static boolean ExCfgIsDualEnable=false;
	public static boolean ExCfgCycleEnable=false;
	public static boolean ExCfgMainmenuWallpaperEnable=false;
	public static boolean ExCfgNotNeedLockWallpaperEnable=false;
	public static boolean ExCfgIsMultiSimEnabledEnable=false;
	public static boolean ExCfgIsQRDMultiSimEnabledEnable=false;
	public static boolean ExCfgNeedWidgetCenterTextEnable=false;
	public static boolean ExCfgHideDownLoaderAppIconHEnable=false;
	public static boolean ExCfgHideQuickSearchBarEnable=false;
	public static boolean ExCfgCheckUnicomAppEnable=false;
	public static boolean ExCfgStkAlwaysShowEnable=false;
	public static boolean ExCfgNeedSearchButtonTextEnable=false;
	public static boolean ExCfgIsTelecomControlsEnable=false;
	public static boolean ExCfgDrawWallpaperSeflEnable=false;
	public static boolean ExCfgMainmenuTransitionAniEnable=false;
	public static boolean ExCfgMainmenuEnterTransitionAniEnable=false;
	public static boolean ExCfgWorkspaceTextDoubleLineEnable=false;

	public static boolean ExCfgexCfgMenuToolBarUseStyleEnable=false;
	public static boolean ExCfgexCfgShowCustomConfigEnable=false;
	public static boolean ExCfgexCfgUsePageNumberIndicatorEnable=false;
	public static boolean ExCfgexCfgShowPageNumberIndicatorEnable=false;
	public static boolean ExCfgexCfgAppDeleteDisableForATTStyleEnable=false;
	public static boolean ExCfgexCfgAppShowUnreadCountOnIconEnable=false;
	public static boolean ExCfgexCfgShowAppMoveGridEnable=false;
	public static boolean ExCfgexCfgShowWidgetPreviewWithBlueRECTEnable=false;
	public static boolean ExCfgexCfgShowMenuInAllAppViewEnable=false;
	public static boolean ExCfgexCfgOriginalMenuStyleEnable=false;
	public static boolean ExCfgexCfgATTMenuStyleEnable=false;
	
	/**
	 * Filled from the "config_stk_autoupdatename" key and follows the same value-plus-flag pattern
	 * as the settings above.
	 */
	public static boolean exStkAutoUpdateName=false;
	public static boolean ExStkAutoUpdateNameEnable=false;
	
	
	/**
	 * Entry point for loading the settings. The first log prints unconditionally and reports the
	 * state left by any earlier call.
	 */
	public static void Check(Context context) {
		Log.d(TAG,"CheckScreenExtendCustom() ExtendedCustomEnable =  "+ExtendedCustomEnable);

		File mConfigFile = new File("/system/etc/custom_config/app/Launcher/configMifavor.xml");

		// A missing file only logs and leaves isReadXML false, so every setting keeps its default
		// and the next call checks the path again.
		if(!mConfigFile.exists()) {
			if(DEBUG)Log.d(TAG, "file is not exist!");
		} else if(!isReadXML) {
			// A false result leaves ExtendedCustomEnable as it was, although fields assigned
			// before the failure keep their new values.
			if(decodeXmlFileExtendCustom(context, mConfigFile))
				ExtendedCustomEnable = true;
		}

	}

	/**
	 * Returns true only when the parser reaches END_DOCUMENT without one of the five caught
	 * exceptions. There is no rollback, so settings assigned before a failure stay assigned.
	 * Calling it directly bypasses the isReadXML guard, and each call overwrites the settings for
	 * every key present in the file.
	 */
	public static boolean decodeXmlFileExtendCustom(Context context, File file) {
		if(DEBUG)Log.d(TAG, "---decodeXmlFileExtendCustom()--");
		FileInputStream stream = null;
		boolean r = false;

		try {
			stream = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding tells the parser to work out the encoding from the XML declaration
			// itself.
			parser.setInput(stream, null);

			int type;
			// next() runs before the END_DOCUMENT test, so the loop exits right after that event
			// is returned. Only START_TAG events are examined; text, end tags and other events
			// pass through untouched.
			do {
				type = parser.next();
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// att_name is null for tags without a "name" attribute. Every comparison calls
					// equals on the literal, so a null simply matches no branch, and unknown keys
					// are skipped without any log.
					String att_name = parser.getAttributeValue(null, "name");

					// Example: <integer name="config_desktopScreens">5</integer> gives "5", so
					// exCfgScreensNum becomes 5 and, since 5 > 0, ExCfgScreensEnable turns true. A
					// value of 0 or below is stored but leaves the flag false. The same key under
					// any other tag only logs and changes nothing.
					if("config_desktopScreens".equals(att_name)) {
						if ("integer".equals(name)) {
							// nextText leaves the parser on this element's END_TAG, so the loop
							// resumes after it. Child tags inside the element make it throw
							// XmlPullParserException, which ends the whole parse with a false
							// result.
							String value = parser.nextText();
							// Integer.valueOf does not trim, so " 5" or "abc" throws
							// NumberFormatException. That exception is caught below and makes the
							// whole method return false.
							exCfgScreensNum = Integer.valueOf(value);
							if(exCfgScreensNum>0)
							 ExCfgScreensEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgScreensNum=   " + exCfgScreensNum);
					} else if("config_remainScreens".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							exCfgRemainScreens = Integer.valueOf(value);
							// Same rule as the screen count: only a positive value enables the
							// setting.
							if(exCfgRemainScreens>0)
							 ExCfgRemainScreensEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgRemainScreens=   " + exCfgRemainScreens);
					} else if ("config_defaultSortMode".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							exCfgSortMode = Integer.valueOf(value);
							// The threshold here is > -1, so 0 counts as set. For example, "0"
							// enables sort mode, while "-1" is stored but leaves the flag false.
							if(exCfgSortMode>-1)
								ExCfgSortModeEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgSortMode=   " + exCfgSortMode);

					} else if ("show_menu_in_all_app_view".equals(att_name)) {
						// Boolean branches cannot fail on their text. Boolean.valueOf yields true
						// only for "true" in any letter case, so "1", "yes" or " true" all give
						// false. The Enable flag is set either way.
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgShowMenuInAllAppView = Boolean.valueOf(value);
							ExCfgexCfgShowMenuInAllAppViewEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgShowMenuInAllAppView=   " + exCfgShowMenuInAllAppView);

					} else if ("show_original_menu_view".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgexCfgOriginalMenuStyle = Boolean.valueOf(value);
							ExCfgexCfgOriginalMenuStyleEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgexCfgOriginalMenuStyle=   " + exCfgexCfgOriginalMenuStyle);

					} else if ("show_ATT_menu_view".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgexCfgATTMenuStyle = Boolean.valueOf(value);
							ExCfgexCfgATTMenuStyleEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgexCfgATTMenuStyle=   " + exCfgexCfgATTMenuStyle);

					}else if ("show_page_number_indicator".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgShowPageNumberIndicator = Boolean.valueOf(value);
							ExCfgexCfgShowPageNumberIndicatorEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgShowPageNumberIndicator=   " + exCfgShowPageNumberIndicator);

					}else if ("config_defaultScreen".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							exCfgDefaulScreen = Integer.valueOf(value);
							// Zero counts as a valid screen here, so "0" enables the setting while
							// "-1" does not.
							if(exCfgDefaulScreen>=0)
							  ExCfgDefaultScreenEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgDefaulScreen=   " + exCfgDefaulScreen);
					} else if ("install_start_page".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							// No range check: any integer that parses, including a negative one,
							// is stored and enables the setting.
							exCfgInstallPage = Integer.valueOf(value);
							ExCfgInstallPageEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgInstallPage=   " + exCfgInstallPage);
					} else if ("stk_install_start_page".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							// Like install_start_page, any integer that parses enables the
							// setting.
							exCfgStkInstallPage = Integer.valueOf(value);
							ExCfgStkInstallPageEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgStkInstallPage=   " + exCfgStkInstallPage);

					} else if ("defalt_effect_type".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							exCfgEffectType = Integer.valueOf(value);
							// Zero is accepted; only negative values leave the flag false.
							if(exCfgEffectType>=0)
							 ExCfgEffectTypeEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "ExCfgEffectType=   " + exCfgEffectType);

					} else if ("mainmenu_icon_textsize".equals(att_name)) {
						if ("integer".equals(name)) {
							String value = parser.nextText();
							exCfgMainmenuIconTextsize = Integer.valueOf(value);
							// Only a positive size enables the setting, so "0" is stored but
							// ignored by the flag.
							if(exCfgMainmenuIconTextsize>0)
							    ExCfgMainmenuIconTextsizeEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMainmenuIconTextsize =   "
									+ exCfgMainmenuIconTextsize);

					} else if ("not_need_lock_setting".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgNotNeedLockSetting = Boolean.valueOf(value);
							ExCfgNotNeedLockSettingEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgNotNeedLockSetting=   "
									+ exCfgNotNeedLockSetting);
					} else if ("is_dual".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgIsDual = Boolean.valueOf(value);
							ExCfgIsDualEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgIsDual=   " + exCfgIsDual);
					}
					else if ("config_cycle_screen".equals(att_name)) {
					    // This setting defaults to true, so the file matters mainly for supplying
					    // "false", which turns cycling off and sets the flag.
					    if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgCycle = Boolean.valueOf(value);
							ExCfgCycleEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgCycle=   " + exCfgCycle);
	                } else if ("config_draw_wallpaper_self".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgDrawWallpaperSelf = Boolean.valueOf(value);
							ExCfgDrawWallpaperSeflEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgDrawWallpaerSelf=   " + exCfgDrawWallpaperSelf);
					} else if ("mainmenu_transition_animation".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgMainmenuTransitionAni = Boolean.valueOf(value);
							ExCfgMainmenuTransitionAniEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMainmenuTransitionAni=   " + exCfgMainmenuTransitionAni);
					}else if ("mainmenu_enter_transition_animation".equals(att_name)) {
						// Also defaults to true; a file value of anything other than "true" turns
						// it off.
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgMainmenuEnterTransitionAni = Boolean.valueOf(value);
							ExCfgMainmenuEnterTransitionAniEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMainmenuEnterTransitionAni=   " + exCfgMainmenuEnterTransitionAni);
	                } else if ("workspace_icon_text_double_line".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgWorkspaceTextDoubleLine = Boolean.valueOf(value);
							ExCfgWorkspaceTextDoubleLineEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgWorkspaceTextDoubleLine =   " + exCfgWorkspaceTextDoubleLine);
	                  }
                
					else if ("main_menu_wallpaper".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgMainmenuWallpaper = Boolean.valueOf(value);
							ExCfgMainmenuWallpaperEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMainmenuWallpaper=   " + exCfgMainmenuWallpaper);

					} else if ("not_need_lock_wallpaper".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgNotNeedLockWallpaper = Boolean.valueOf(value);
							ExCfgNotNeedLockWallpaperEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgNotNeedLockWallpaper=   "
									+ exCfgNotNeedLockWallpaper);

					} else if ("is_MultiSim_Enabled".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgIsMultiSimEnabled = Boolean.valueOf(value);
							ExCfgIsMultiSimEnabledEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgIsMultiSimEnabled=   "
									+ exCfgIsMultiSimEnabled);
					} else if ("is_QRD_MultiSim_Enabled"
							.equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgIsQRDMultiSimEnabled = Boolean
									.valueOf(value);
							ExCfgIsQRDMultiSimEnabledEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgIsQRDMultiSimEnabled=   "
									+ exCfgIsQRDMultiSimEnabled);
					} else if ("need_widget_center_text".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgNeedWidgetCenterText = Boolean.valueOf(value);
							ExCfgNeedWidgetCenterTextEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgNeedWidgetCenterText=   "
									+ exCfgNeedWidgetCenterText);
					} else if ("hide_downloader_app_icon"
							.equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgHideDownLoaderAppIcon = Boolean
									.valueOf(value);
							ExCfgHideDownLoaderAppIconHEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgHideDownLoaderAppIcon=   "
									+ exCfgHideDownLoaderAppIcon);
					} else if ("hide_quick_search_bar".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgHideQuickSearchBar = Boolean.valueOf(value);
							ExCfgHideQuickSearchBarEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgHideQuickSearchBar=   "
									+ exCfgHideQuickSearchBar);
					} else if ("check_unicom_app".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgCheckUnicomApp = Boolean.valueOf(value);
							ExCfgCheckUnicomAppEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgCheckUnicomApp=   "
									+ exCfgCheckUnicomApp);
					} else if ("stk_always_show".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgStkAlwaysShow = Boolean.valueOf(value);
							ExCfgStkAlwaysShowEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgStkAlwaysShow=   "
									+ exCfgStkAlwaysShow);
					} else if ("need_search_button_text".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgNeedSearchButtonText = Boolean.valueOf(value);
							ExCfgNeedSearchButtonTextEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgNeedSearchButtonText=   "
									+ exCfgNeedSearchButtonText);
					} else if ("is_telecom_controls".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgIsTelecomControls = Boolean.valueOf(value);
							ExCfgIsTelecomControlsEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgIsTelecomControls=   "
									+ exCfgIsTelecomControls);
					}else if ("menu_tool_bar_use_att_style".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgMenuToolBarUseATTStyle = Boolean.valueOf(value);
							ExCfgexCfgMenuToolBarUseStyleEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);
					} else if ("show_custom_config".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgShowCustomConfig = Boolean.valueOf(value);
							ExCfgexCfgShowCustomConfigEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);
					}else if ("use_page_number_indicator".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgUsePageNumberIndicator = Boolean.valueOf(value);
							ExCfgexCfgUsePageNumberIndicatorEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);
					}else if ("app_delete_disable_for_att_style".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgAppDeleteDisableForATTStyle = Boolean.valueOf(value);
							ExCfgexCfgAppDeleteDisableForATTStyleEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);
					}else if ("show_unread_count_on_icon".equals(att_name)) {
						// Unlike its neighbours, this key expects an "integer" element. A "bool"
						// element for it only logs and leaves the default 0.
						if ("integer".equals(name)) {
							String value = parser.nextText();
							exCfgShowUnreadCountOnIcon = Integer.valueOf(value);
							ExCfgexCfgAppShowUnreadCountOnIconEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);

					}else if ("show_app_move_grid".equals(att_name)) {
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgShowAppMoveGrid = Boolean.valueOf(value);
							ExCfgexCfgShowAppMoveGridEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);

					}else if ("config_stk_autoupdatename".equals(att_name)) {
						// Fills the separate exStkAutoUpdateName pair rather than an exCfg field.
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exStkAutoUpdateName = Boolean.valueOf(value);
							ExStkAutoUpdateNameEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exStkAutoUpdateName=   "
									+ exStkAutoUpdateName);

					} else if ("show_widget_preview_with_blue_rect".equals(att_name)) {
						// Last recognised key. Any name attribute not listed in this chain falls
						// through without effect.
						if ("bool".equals(name)) {
							String value = parser.nextText();
							exCfgShowWidgetPreviewWithBlueRECT = Boolean.valueOf(value);
							ExCfgexCfgShowWidgetPreviewWithBlueRECTEnable=true;
						} else {
							if (DEBUG)
								Log.e(TAG, "other tyle=" + name);
						}
						if (DEBUG)
							Log.d(TAG, "exCfgMenuToolBarUseATTStyle=   "
									+ exCfgMenuToolBarUseATTStyle);

					}



				}
			} while (type != XmlPullParser.END_DOCUMENT);
			// Reached only when the loop finishes normally. The five catch blocks below just log,
			// leave r false, and keep whatever was assigned so far. Any other unchecked exception
			// propagates to the caller before isReadXML is set, so Check would try again on its
			// next call.
			r = true;
		} catch (NullPointerException e) {
			Log.e(TAG, "failed parsing " + file, e);
		} catch (NumberFormatException e) {
			Log.e(TAG, "failed parsing " + file, e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "failed parsing " + file, e);
		} catch (IOException e) {
			Log.e(TAG, "failed parsing " + file, e);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "failed parsing " + file, e);
		}
		// stream stays null when opening the file threw, since that IOException is caught above. A
		// failure while closing is ignored because the result is already decided.
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		// Set after both success and caught failure, so Check will not reparse the same file in
		// this process.
		isReadXML = true;
		return r;
	}

}
