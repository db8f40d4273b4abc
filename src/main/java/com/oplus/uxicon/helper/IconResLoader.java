/*
 * Resolves named string and int array resources from the "oplus" resource package for common and
 * special icon styles (names, paths, prefixes and config ranges), and exports shared constants
 * such as file paths, index positions, sizes and keys. Each array getter follows one pattern: it
 * looks the name up with getIdentifier under type "array", returns the array when the identifier
 * is positive, and otherwise returns null, also logging at info level when the lookup throws.
 * Callers must therefore handle null from every getter. Two boolean checks report device features:
 * one through the package manager and one through AppFeatureProviderUtils.
 */
package com.oplus.uxicon.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;

public class IconResLoader {

    /**
     * Prefixes every log line so messages from this class can be told apart under the shared TAG.
     */
    private static final String CLASS_NAME = IconResLoader.class.getSimpleName();
    private static final String TAG = "UXDesign";
    /**
     * Resource names, not values: each is resolved at run time in the "oplus" package, so renaming
     * one here silently makes its getter return null.
     */
    private static final String COMMON_STYLE_NAME_ARRAY = "oplus_uxicon_common_style_name";
    private static final String COMMON_STYLE_PATH_ARRAY = "oplus_uxicon_common_style_path";
    /**
     * Alternate path array that getCommonStylePathArray(res, true) reads instead of the plain one.
     */
    private static final String COMMON_STYLE_PATH_ARRAY_EXP = "oplus_uxicon_common_style_path_exp";
    private static final String COMMON_STYLE_CONFIG_RANGE_ARRAY =
            "oplus_uxicon_common_style_config_range";
            
    // For special style icon
    private static final String SPECIAL_STYLE_NAME_ARRAY = "oplus_uxicon_special_style_name";
    private static final String SPECIAL_STYLE_PATH_ARRAY = "oplus_uxicon_special_style_path";
    private static final String SPECIAL_STYLE_CONFIG_RANGE_ARRAY =
            "oplus_uxicon_special_style_config_range";

    /**
     * Absolute directory strings exported for callers; no method in this class reads them.
     */
    public static final String BASE_SYSTEM_DEFAULT_THEME_FILE_PATH = "/system/media/theme/default/";
    public static final String BASE_PRODUCT_DEFAULT_THEME_FILE_PATH =
            "/oplus_product/media/theme/default/";
    public static final String BASE_UX_ICONS_FILE_PATH = "/data/oplus/uxicons/";
    public static final String DIALER_PREFIX = "dialer_";
    public static final String NIGHT_REC = "rec_night";

    private static final String COMMON_STYLE_PREFIX_ARRAY = "oplus_uxicon_common_style_prefix";
    // For special style icon
    private static final String SPECIAL_STYLE_PREFIX_ARRAY = "oplus_uxicon_special_style_prefix";
    private static final String SPECIAL_STYLE_THEME_FEATURE = "oplus.uxicons.special.icon.support";
    public static final int SDK_R = VERSION_CODES.R;
    public static final int THEME_RECTANGLE_POS = 0;
    public static final int THEME_MATERIAL_POS = 1;
    public static final int THEME_PEBBLE_POS = 2;
    public static final int THEME_CUSTOM_POS = 3;
    public static final int PREFIX_RECTANGLE_FG_POS = 0;
    public static final int PREFIX_RECTANGLE_BG_POS = 1;
    public static final int PREFIX_MATERIAL_POS = 2;
    public static final int PREFIX_PEBBLE_POS = 3;
    /**
     * Stored as 4800 and 5600.
     */
    public static final int DEFAULT_MATERIAL_FG_DP = 480 * 10;
    public static final int DEFAULT_FG_DP = 560 * 10;
    public static final float MATERIAL_FOREGROUND_SCALE = 1.25f;
    public static final float NIGHTSHADOW_FOREGROUND_SCALE = 0.75f;
    public static final String DEFAULT_BACKGROUND_COLOR = "#FFFBFBFB";
    public static final String COM_ANDROID_CONTACTS = "com.android.contacts";
    public static final String COM_HEYTAP_MATKET = "com.heytap.market";
    private static final String ID_REGION_FEATURE = "com.oplus.uxiconui.id_region_support";

    public static final int PIXEL_THRESHOLD = 6;
    public static final int PIXEL_SAMPLE = 4;
    public static final int PIXEL_ALPHA_THRESHOLD = 220;
    public static final int ICON_SIZE_THRESHOLD = 40;

    public static final int TRANSPARENT_ICON_FG_SIZE_DP = 34;
    public static final int MATERIAL_RADIUS = 8;
    public static final int MASK_SIZE = 150;
    public static final int RECTANGLE_THEME_POSITION = 0;
    public static final int MATERIAL_THEME_POSITION = 1;
    public static final int PEBBLE_THEME_POSITION = 2;

    public static final String KEY_HAS_PERMISSION = "key_has_permission";
    public static final String KEY_HAS_ENTER_UXICON = "key_has_enter_uxicon";
    public static final String KEY_NOT_ALERT = "key_not_alert";
    
    public static final String FILE_SEPARATOR = "/";
    public static final String PNG_REG = ".png";
    /**
     * Every lookup uses this pair, so arrays come from the "oplus" resource package rather than
     * from the package that owns the passed Resources.
     */
    private static final String IDENTIFIER_TYPE = "array";
    private static final String IDENTIFIER_PACKAGE_OPLUS = "oplus";
    // Tuxicon system res pos of ADS
    public static final int OS15_THEME_RECTANGLE_CONFIG_POS = 0;
    public static final int OS15_THEME_MATERIAL_CONFIG_POS = 1;
    public static final int OS15_THEME_PEBBLE_CONFIG_POS = 2;
    public static final int OS15_THEME_DAYLIGHT_CONFIG_POS = 3;
    public static final int OS15_THEME_NIGHTSHADOW_CONFIG_POS = 4;
    public static final int OS15_THEME_CUSTOM_CONFIG_POS = 5;
    public static final int OS15_THEME_MEOW_CONFIG_POS = 6;
    // Tuxicon default and daylight style path pos of ADS
    public static final int OS15_THEME_MATERIAL_PATH_POS = 1;
    public static final int OS15_THEME_PEBBLE_PATH_POS = 2;
    public static final int OS15_THEME_DAYLIGHT_PATH_POS = 3;
    public static final int OS15_THEME_NIGHTSHADOW_PATH_POS = 4;

    // Tuxicon rectangle style path pos of ADS
    public static final int OS15_THEME_RECTANGLE_PATH_POS = 0;
    public static final int OS15_THEME_CUSTOM_PATH_POS = 0;

    /**
     * getIdentifier returns 0 when no array with this name exists, so the positive check turns a
     * missing resource into null instead of a NotFoundException; any exception thrown is caught,
     * logged and also yields null.
     */
    public static int[] getCommonStyleConfigRangeArray(Resources res) {
        try {
            int identifier = res.getIdentifier(COMMON_STYLE_CONFIG_RANGE_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getIntArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getCommonStyleConfigRangeArray error:"
                    + exception.getMessage());
        }
        return null;
    }

    /**
     * Same lookup contract as the config range getter, but reads a string array; null means
     * missing or failed.
     */
    public static String[] getCommonStyleNameArray(Resources res) {
        try {
            int identifier = res.getIdentifier(COMMON_STYLE_NAME_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getStringArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getCommonStyleNameArray error:" + exception.getMessage());
        }
        return null;
    }

    /**
     * Reads the plain path array by passing useExp as false.
     */
    public static String[] getCommonStylePathArray(Resources res) {
        return getCommonStylePathArray(res, false);
    }

    /**
     * Null when the prefix array is absent or the lookup throws.
     */
    public static String[] getCommonStylePrefixArray(Resources res) {
        try {
            int identifier = res.getIdentifier(COMMON_STYLE_PREFIX_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getStringArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getCommonStylePathArray error:" + exception.getMessage());
        }
        return null;
    }

    /**
     * The only place the resource package is fixed; every getter here calls it.
     */
    private static String getOplusResPkg() {
        return IDENTIFIER_PACKAGE_OPLUS;
    }

    // For special style icon
    public static int[] getSpecialStyleConfigRangeArray(Resources res) {
        try {
            int identifier = res.getIdentifier(SPECIAL_STYLE_CONFIG_RANGE_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getIntArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getSpecialStyleConfigRangeArray error:"
                    + exception.getMessage());
        }
        return null;
    }
    
    /**
     * Null when the special name array is absent or the lookup throws.
     */
    public static String[] getSpecialStyleNameArray(Resources res) {
        try {
            int identifier = res.getIdentifier(SPECIAL_STYLE_NAME_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getStringArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getSpecialStyleNameArray error:" + exception.getMessage());
        }
        return null;
    }

    /**
     * Null when the special path array is absent or the lookup throws.
     */
    public static String[] getSpecialStylePathArray(Resources res) {
        try {
            int identifier = res.getIdentifier(SPECIAL_STYLE_PATH_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getStringArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getSpecialStylePathArray error:" + exception.getMessage());
        }
        return null;
    }
    
    /**
     * Null when the special prefix array is absent or the lookup throws.
     */
    public static String[] getSpecialStylePrefixArray(Resources res) {
        try {
            int identifier = res.getIdentifier(SPECIAL_STYLE_PREFIX_ARRAY, IDENTIFIER_TYPE,
                    getOplusResPkg());
            if (identifier > 0) {
                return res.getStringArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getCommonStylePathArray error:" + exception.getMessage());
        }
        return null;
    }

    /**
     * Passes false as the default to AppFeatureProviderUtils.getBoolean; unlike
     * hasSpecialStyleThemeFeature, context is dereferenced without a null check.
     */
    public static boolean hasIDSpecialSupportFeature(Context context) {
        return AppFeatureProviderUtils.getBoolean(context.getContentResolver(),
                ID_REGION_FEATURE,false);
    }

    // For os15 ads
    public static String[] getCommonStylePathArray(Resources res, boolean useExp) {
        String pathArray = COMMON_STYLE_PATH_ARRAY;
        if (useExp) {
            pathArray = COMMON_STYLE_PATH_ARRAY_EXP;
        }
        try {
            int identifier = res.getIdentifier(pathArray, IDENTIFIER_TYPE, getOplusResPkg());
            if (identifier > 0) {
                return res.getStringArray(identifier);
            }
        } catch (Exception exception) {
            Log.i(TAG, CLASS_NAME + ": getCommonStylePathArray error:" + exception.getMessage());
        }
        return null;
    }
    
    /**
     * A null context returns false without querying; otherwise the answer comes from
     * PackageManager.hasSystemFeature.
     */
    public static boolean hasSpecialStyleThemeFeature(Context context) {
        boolean hasFeature = false;
        if (context == null) {
            return false;
        }
        hasFeature = context.getPackageManager().hasSystemFeature(
                SPECIAL_STYLE_THEME_FEATURE);
        return hasFeature;
    }

}
