/*
 * Holds shared keys and limits for the icon customization code: setting and preference key names,
 * the on and off values of the dark icon switch, a cap on how many icons are loaded, and how many
 * themes to show for each device form and mode.
 */
package com.oplus.uxicon.ui.util;

public class UxIconConstants {

    public static final String SETTING_KEY_FONT = "customize_uxicon_font";

    public static final String SETTING_SIMPLE_KEY_FONT = "customize_uxicon_font_simple";
    public static final String SP_KEY_IS_SIMPLE_MODE = "is_simple_mode_key";
    public static final String SP_KEY_IS_SHOW_ICON_SHAPE_LAYOUT = "is_show_icon_shape_layout";
    public static final String SP_KEY_IS_SHOW_APP_NAME_LAYOUT = "is_show_app_name_layout";

    public static final int DARK_ICON_OPEN = 1;
    public static final int DARK_ICON_CLOSE = 0;
    public static final String UPDATE_THEME_ICON_WHEN_OTA = "modify_theme_icon_flag_by_launcher";
    public static final int MAX_LOAD_COUNT = 100000;// 图标最大加载数量



    public static final int MAX_SHOW_THEME_SIZE_FOLD = 4;
    public static final int MAX_SHOW_THEME_SIZE_FOLD_IN_EDIT_MODE = 4;
    public static final int MAX_SHOW_THEME_SIZE_PAD = 4;
    public static final int MAX_SHOW_THEME_SIZE_PAD_IN_EDIT_MODE = 4;
    /**
     * Every show-size limit here is 4, whether or not in edit mode. The pad landscape value below
     * is 5.
     */
    public static final int MAX_SHOW_THEME_SIZE = 4;
    public static final int MAX_SHOW_THEME_SIZE_IN_EDIT_MODE = 4;


    public static final int MAX_SHOW_THEME_SIZE_PAD_LANDSCAPE = 5;

    public static final int ONE_PAGE_COUNT = 28;


    public static final String DEFAULT_SETTING_VALUE = "1,1";
}
