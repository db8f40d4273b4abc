/*
 * Resolves launcher settings in a fixed order: each value comes from ExtendConfigHelper when its
 * matching enable flag is set, and from the app resources otherwise. For a few settings a value
 * saved in SharedPreferences then overrides that default. The desktop screen count, default
 * screen, apps sort mode and wallpaper state live in the "launcher.preferences.almostnexus" file,
 * while the transition effect lives in a separate "translationEffect" file, so each getter and its
 * setter must use the same file and key. Every method is static, nothing is cached between calls,
 * and the three unread-count getters decode one shared bit mask.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.SharedPreferences;

public final class AlmostNexusSettingsHelper {

    //update desktop screen number
    public static int getDesktopScreens(Context context){
        // The ExtendConfigHelper count is used only when ExCfgScreensEnable is true, otherwise
        // R.integer.desktopscreens; either one is just the fallback for when setDesktopScreens has
        // never stored "desktopScreens".
        final int default_value = ExtendConfigHelper.ExCfgScreensEnable ? ExtendConfigHelper.exCfgScreensNum : context.getResources().getInteger(R.integer.desktopscreens);
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        int screens = sp.getInt("desktopScreens", default_value);
        return screens;
    }
    public static int getRemainScreens(Context context){
        // Unlike getDesktopScreens, no saved preference is consulted, so only the config flag or
        // resources can change this value.
        return ExtendConfigHelper.ExCfgRemainScreensEnable ? ExtendConfigHelper.exCfgRemainScreens : context.getResources().getInteger(R.integer.remainscreens);
    }

    public static int getDefaultSortMode(Context context){
        // The context argument is unused; with the flag off the default is 3, the same fallback
        // getAppsSortMode forces in ATT style.
        final int defMode = ExtendConfigHelper.ExCfgSortModeEnable ? ExtendConfigHelper.exCfgSortMode : 3;
        return defMode;
    }
    public static boolean getShowMenuInAllApp(Context context){
        // Same flag-then-resource choice as the other boolean getters here, recomputed on every
        // call.
        return ExtendConfigHelper.ExCfgexCfgShowMenuInAllAppViewEnable ? ExtendConfigHelper.exCfgShowMenuInAllAppView : context.getResources().getBoolean(R.bool.cfg_ShowMenuInAllAppView);
    }
    public static boolean getShowOriginalMenu(Context context){
        return ExtendConfigHelper.ExCfgexCfgOriginalMenuStyleEnable ? ExtendConfigHelper.exCfgexCfgOriginalMenuStyle : context.getResources().getBoolean(R.bool.cfg_OriginalMenuStyle);
    }
    public static boolean getShowATTMenu(Context context){
        return ExtendConfigHelper.ExCfgexCfgATTMenuStyleEnable ? ExtendConfigHelper.exCfgexCfgATTMenuStyle : context.getResources().getBoolean(R.bool.cfg_ATTMenuStyle);
    }
    public static boolean getShowPageNumberIndicator(Context context){
        return ExtendConfigHelper.ExCfgexCfgShowPageNumberIndicatorEnable ? ExtendConfigHelper.exCfgShowPageNumberIndicator : context.getResources().getBoolean(R.bool.cfg_ShowPageNumberIndicator);
    }
	public static boolean getIsCycleScreen(Context context){
	    // The config or resource value is only the fallback; a boolean stored under
	    // "key_screen_cycle" in the almostnexus file wins whenever present.
	    final boolean default_value = ExtendConfigHelper.ExCfgCycleEnable ? ExtendConfigHelper.exCfgCycle : context.getResources().getBoolean(R.bool.cfg_cycleScreen);
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        boolean isCycle = sp.getBoolean("key_screen_cycle", default_value);
		return isCycle;
	}
	public static  boolean IsDrawWallpaperSelf(Context context){
	    // From here through notNeedLockWallpaper, each getter resolves only the flag-or-resource
	    // value and never reads SharedPreferences, so no stored preference can change these
	    // results.
	    final boolean default_value = ExtendConfigHelper.ExCfgDrawWallpaperSeflEnable ? ExtendConfigHelper.exCfgDrawWallpaperSelf : context.getResources().getBoolean(R.bool.Cfg_DrawWallpaperSelf);
		return default_value; 
	}
	public static  boolean needManimenuTransitionAni(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgMainmenuTransitionAniEnable ? ExtendConfigHelper.exCfgMainmenuTransitionAni : context.getResources().getBoolean(R.bool.need_mainmenu_transition_ani);
		return default_value; 		
	}
	public static  boolean needManimenuEnterTransitionAni(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgMainmenuEnterTransitionAniEnable ? ExtendConfigHelper.exCfgMainmenuEnterTransitionAni : context.getResources().getBoolean(R.bool.need_mainmenu_enter_transition_ani);	
        return default_value;
	}
	public static  boolean enableWorkspaceTextDoubleLine(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgWorkspaceTextDoubleLineEnable ? ExtendConfigHelper.exCfgWorkspaceTextDoubleLine : context.getResources().getBoolean(R.bool.enable_workspace_text_double_line);
		return default_value; 				
	}
    public static  boolean needMainmenuWallpaper(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgMainmenuWallpaperEnable ? ExtendConfigHelper.exCfgMainmenuWallpaper : context.getResources().getBoolean(R.bool.cfg_needMainmenuWallpaper);
        return default_value;
    }
    public static  boolean  isMultiSimEnabled(Context context){
        // This flag and the QRD multi-SIM flag below are resolved independently; both can be true
        // at once.
        final boolean default_value = ExtendConfigHelper.ExCfgIsMultiSimEnabledEnable ? ExtendConfigHelper.exCfgIsMultiSimEnabled : context.getResources().getBoolean(R.bool.cfg_isMultiSimEnabledValue);
        return default_value;
    }
    public static  boolean  isQRDMultiSimEnabled(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgIsQRDMultiSimEnabledEnable ? ExtendConfigHelper.exCfgIsQRDMultiSimEnabled : context.getResources().getBoolean(R.bool.cfg_isQRDMultiSimEnabledValue);
        return default_value;
    }
    public static  boolean needWidgetCenterText(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgNeedWidgetCenterTextEnable ? ExtendConfigHelper.exCfgNeedWidgetCenterText : context.getResources().getBoolean(R.bool.need_widget_center_text);
        return default_value;
    }
    public static  boolean needHideDownLoaderAppIcon(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgHideDownLoaderAppIconHEnable ? ExtendConfigHelper.exCfgHideDownLoaderAppIcon : context.getResources().getBoolean(R.bool.hide_download_icon);
        return default_value;
    }
    public static  boolean needHideQuickSearchBar(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgHideQuickSearchBarEnable ? ExtendConfigHelper.exCfgHideQuickSearchBar : context.getResources().getBoolean(R.bool.hide_quick_search_bar);
        return default_value;
    }
    public static  boolean needStkAlwaysShow(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgStkAlwaysShowEnable ? ExtendConfigHelper.exCfgStkAlwaysShow : context.getResources().getBoolean(R.bool.stk_always_show);
        return default_value;
    }
    public static  boolean needSearchButtonText(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgNeedSearchButtonTextEnable ? ExtendConfigHelper.exCfgNeedSearchButtonText : context.getResources().getBoolean(R.bool.need_search_button_text);
        return default_value;
    }
    public static  boolean  IsTelecomControls(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgIsTelecomControlsEnable ? ExtendConfigHelper.exCfgIsTelecomControls : context.getResources().getBoolean(R.bool.cfg_isTelecomControls);
        return default_value;
    }
    public static  boolean  notNeedLockWallpaper(Context context){
        final boolean default_value = ExtendConfigHelper.ExCfgNotNeedLockWallpaperEnable ? ExtendConfigHelper.exCfgNotNeedLockWallpaper : context.getResources().getBoolean(R.bool.cfg_notNeedLockWallpaper);
        return default_value;
    }
    //set data
    public static  void setDesktopScreens(Context context,final int screens){
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sp.edit();
        editor.putInt("desktopScreens",screens);
        // commit() persists synchronously on the calling thread; its boolean success result is not
        // checked.
        editor.commit();

    }
    public static  int getDefaultScreen(Context context){
        // The guarded field is exCfgDefaulScreen under ExCfgDefaultScreenEnable; an int saved by
        // setDefaultScreen under "defaultScreen" overrides it. The index is not compared with
        // getDesktopScreens here.
        final int default_value = ExtendConfigHelper.ExCfgDefaultScreenEnable ? ExtendConfigHelper.exCfgDefaulScreen : context.getResources().getInteger(R.integer.defaultscreen);	
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        int def_screen = sp.getInt("defaultScreen",default_value);
        return   def_screen;
    }
	public static  void setDefaultScreen(Context context,final int screens) {
		// Writes the index that getDefaultScreen reads back; despite its name, the screens
		// parameter is that single index, not a count.
		SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sp.edit();
        editor.putInt("defaultScreen",screens);
        editor.commit();		
	}
	
	public static int getEffectType(Context context){
        final int default_value = ExtendConfigHelper.ExCfgEffectTypeEnable ? ExtendConfigHelper.exCfgEffectType : context.getResources().getInteger(R.integer.effect_type);	
        // Read from the separate "translationEffect" file rather than the almostnexus one;
        // setEffectType writes the same file and key, so the two must change together.
        SharedPreferences sp = context.getSharedPreferences("translationEffect", Context.MODE_PRIVATE);
        int def_screen = sp.getInt("effectType",default_value);
		return def_screen; 		
	}
	public static void setEffectType(Context context,final int type){
		SharedPreferences sp = context.getSharedPreferences("translationEffect", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sp.edit();
        editor.putInt("effectType",type);
        editor.commit();			
	}

    /**
     * Takes no context and has no resource fallback: this and getMainmenuIconTextsize return the
     * ExtendConfigHelper fields directly, so the size is meaningful only when this returns true.
     */
    public static boolean getMainmenuIconTextsizeEnable(){
        return ExtendConfigHelper.ExCfgMainmenuIconTextsizeEnable;
    }

    public static float getMainmenuIconTextsize(){
        return ExtendConfigHelper.exCfgMainmenuIconTextsize;
    }

    public static int getAppsSortMode(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        // A saved mode always wins; with nothing saved, the fallback comes from
        // getDefaultSortMode.
        int appsSortMode = sp.getInt("appssortmode", getDefaultSortMode(context));
        // In ATT style the key is read again with a fixed fallback of 3, so only the default
        // changes. With nothing saved, ExCfgSortModeEnable true and exCfgSortMode 1, ATT style
        // yields 3 while non-ATT yields 1; a saved 2 yields 2 either way.
        if(getMenuToolBarisATTStyle(context))
			appsSortMode = sp.getInt("appssortmode", 3);
		
	    return appsSortMode;
    }
    public static  void setAppsSortMode(Context context,int sortMode) {
        // Any int is stored as given, and it then overrides both fallbacks in getAppsSortMode.
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sp.edit();
        editor.putInt("appssortmode",sortMode);
        editor.commit();
    }    
	
    public static String getWallpaperState(Context context){
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        // Kept as a String rather than a boolean, defaulting to the text "false" when
        // setWallpaperState has never stored a value.
        String mWallpaperState = sp.getString("singleWallpaperState", "false");
        return mWallpaperState;
    }
    public static void setWallpaperState(Context context,String wallState) {
        // The string is stored as given; under the platform's SharedPreferences contract a null
        // value removes the key, so getWallpaperState returns "false" again.
        SharedPreferences sp = context.getSharedPreferences("launcher.preferences.almostnexus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sp.edit();
        editor.putString("singleWallpaperState", wallState);
        editor.commit();
    }
	public static boolean getMenuToolBarisATTStyle(Context context){
	    // Also decides the fallback in getAppsSortMode, so flipping this flag changes the sort
	    // mode returned when none is saved.
	    return ExtendConfigHelper.ExCfgexCfgMenuToolBarUseStyleEnable ? ExtendConfigHelper.exCfgMenuToolBarUseATTStyle : context.getResources().getBoolean(R.bool.cfg_MenuToolBarUseATTStyle);
	}
	
	 //enable/disable custom config menu item
	public static boolean getShowCustomConfig(Context context){
		return ExtendConfigHelper.ExCfgexCfgShowCustomConfigEnable ? ExtendConfigHelper.exCfgShowCustomConfig : context.getResources().getBoolean(R.bool.cfg_ShowCustomConfig);
	}

	//use customer config Page number indicator
	public static boolean getUsePageNumberIndicator(Context context){
		return ExtendConfigHelper.ExCfgexCfgUsePageNumberIndicatorEnable ? ExtendConfigHelper.exCfgUsePageNumberIndicator : context.getResources().getBoolean(R.bool.cfg_UsePageNumberIndicator);
	}

    //change app delete disable and apply att style when enable ATTMenuStyle
    public static boolean getAppDeleteDisableForATTStyle(Context context){
        return ExtendConfigHelper.ExCfgexCfgAppDeleteDisableForATTStyleEnable ? ExtendConfigHelper.exCfgAppDeleteDisableForATTStyle : context.getResources().getBoolean(R.bool.cfg_AppDeleteDisableForATTStyle);
    }

    public static int getShowUnreadCountOnIcon(Context context){
        // Returns the bit mask read by the three getters below: value 1 for email, 2 for phone, 4
        // for MMS. For example 6 enables phone and MMS but not email, and 0 disables all three.
        return ExtendConfigHelper.ExCfgexCfgAppShowUnreadCountOnIconEnable ? ExtendConfigHelper.exCfgShowUnreadCountOnIcon : context.getResources().getInteger(R.integer.cfg_ShowUnreadCountOnIcon);
    }

    public static boolean getShowUnreadCountOnIcon_Phone(Context context){
        // Each call resolves the whole mask again from config or resources before testing its bit.
        return (getShowUnreadCountOnIcon(context) & 2) != 0;
    }
    
    public static boolean getShowUnreadCountOnIcon_MMS(Context context){
        return (getShowUnreadCountOnIcon(context) & 4) != 0;
    }

    public static boolean getShowUnreadCountOnIcon_Email(Context context){
        // Email tests the lowest bit, value 1, even though it is listed after phone and MMS.
        return (getShowUnreadCountOnIcon(context) & 1) != 0;
    }
	
	public static boolean getShowAppMoveGrid(Context context){
		// Same flag-then-resource choice; no stored preference overrides it.
		return ExtendConfigHelper.ExCfgexCfgShowAppMoveGridEnable ? ExtendConfigHelper.exCfgShowAppMoveGrid : context.getResources().getBoolean(R.bool.cfg_ShowAppMoveGrid);
	}

	public static boolean getShowWidgetPreviewWithBlueRECT(Context context){
		return ExtendConfigHelper.ExCfgexCfgShowWidgetPreviewWithBlueRECTEnable ? ExtendConfigHelper.exCfgShowWidgetPreviewWithBlueRECT : context.getResources().getBoolean(R.bool.cfg_ShowWidgetPreviewWithBlueRECT);
	}

    //stk auto update name
    public static  boolean isStkAutoUpdateName(Context context){
        // Guarded by ExStkAutoUpdateNameEnable, which lacks the ExCfg prefix the other flags use;
        // it falls back to R.bool.stk_auto_update_name and never reads saved preferences.
        final boolean default_value = ExtendConfigHelper.ExStkAutoUpdateNameEnable ? ExtendConfigHelper.exStkAutoUpdateName : context.getResources().getBoolean(R.bool.stk_auto_update_name);
        return default_value;
    }

}
