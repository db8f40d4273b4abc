/*
 * Holds the fixed names, flags and filesystem paths used to find theme resources such as icon
 * packs, fancy icon folders, lock styles, wallpapers, widgets and fonts. Most paths are built
 * once, when the class loads, from the platform's region, carrier, product and company directories
 * plus the stable device density. They therefore reflect the device as it was at that moment. The
 * static block then checks which product icon folder exists on disk, picks the system icon path
 * that later code reads, and sets IS_OS16_OR_HIGHER to match.
 */
package com.oplus.fancyicon.content.res;

import android.os.OplusBaseEnvironment;
import android.util.DisplayMetrics;

import androidx.transition.TextConcat;

import com.oplus.fancyicon.util.Utils;

import helper.IconKeys;

import java.io.File;
import java.util.Locale;

public class ThemeConstants {
    public static final float DIM = 2.0f;
    public static final String CONFIG_ICON_MONO_RECTANGLE_NAME = "icons-monorectangle";
    public static final String CONFIG_SYSTEM_THEME_PATH = "/system/media/theme/default" + File.separator;
    /**
     * Resolved once when the class loads. The density segment comes from Utils.getDensityName for
     * DENSITY_DEVICE_STABLE, so a device whose name came back as, say, xxhdpi would get
     * <region>/media/theme/uxicons/xxhdpi/.
     */
    public static final String CONFIG_SYSTEM_THEME_PATH_R = (OplusBaseEnvironment.getMyRegionDirectory().getAbsolutePath() + "/media/theme/uxicons/" + Utils.getDensityName(DisplayMetrics.DENSITY_DEVICE_STABLE) + File.separator);
    public static final String CONFIG_SYSTEM_THEME_PATH_CARRIER = (OplusBaseEnvironment.getMyCarrierDirectory().getAbsolutePath() + "/media/theme/uxicons/" + Utils.getDensityName(DisplayMetrics.DENSITY_DEVICE_STABLE) + File.separator);
    public static final String CONFIG_SYSTEM_THEME_PATH_PRODUCT = (OplusBaseEnvironment.getMyProductDirectory().getAbsolutePath() + "/media/theme" + File.separator);
    /**
     * This value is produced by a method call rather than a literal, so it is not a compile-time
     * constant. The concatenated paths below that use it must stay declared after it, because
     * static fields are initialised in textual order.
     */
    public static final String CONFIG_THIRD_PARTY_THEME_PATH = IconKeys.normalize("/data/theme", File.separator);
    public static final String CUSTOM_THEME_PATH_SETTING = "custom_theme_path_setting";
    public static final long ICON_FLAG_MASK = 16;
    public static final String CONFIG_LOCKSTYLE_PATH_GUESTER = "lock/lockstyle";
    public static final String CONFIG_LOCKSTYLE_PATH = TextConcat.concat(CONFIG_THIRD_PARTY_THEME_PATH, CONFIG_LOCKSTYLE_PATH_GUESTER);
    public static final String CONFIG_ICONS_NAME = "icons";
    public static final String CONFIG_ICONS_NAME_CONJUNCTION = "-";
    public static final String CONFIG_ICONS_SYSTEM_PATH = TextConcat.concat(CONFIG_SYSTEM_THEME_PATH, CONFIG_ICONS_NAME);
    public static final String CONFIG_ICONS_THIRD_PARTY_PATH = TextConcat.concat(CONFIG_THIRD_PARTY_THEME_PATH, CONFIG_ICONS_NAME);
    public static final String CONFIG_ICONS_SYSTEM_PATH_PRODUCT = TextConcat.concat(CONFIG_SYSTEM_THEME_PATH_PRODUCT, CONFIG_ICONS_NAME);
    public static final String CONFIG_FANCYWALLPAPER_NAME = "fancywallpaper";
    public static final String CONFIG_FANCYWALLPAPER_DEFAULT_PATH = TextConcat.concat(CONFIG_THIRD_PARTY_THEME_PATH, CONFIG_FANCYWALLPAPER_NAME);
    public static final String CONFIG_FANCYWIDGET_DEFAULT_PATH = TextConcat.concat(CONFIG_THIRD_PARTY_THEME_PATH, "widget/");
    public static final String SYSTEM_TYPEFACE_PATH = IconKeys.normalize("/system/fonts", File.separator);
    public static final long CUSTOM_THEME_FLAG = 256;
    public static final String CONFIG_FANCY_ICON_SUBFOLDER = "fancy_icons/";
    public static final String CONFIG_LOCKSTYLE_SUBFOLDER = "advance/";
    public static final String CONFIG_LOCK_SCREEN_FILE = "lockscreen/lockstyle";
    public static final String CONFIG_LOCK_TEMP_PATH = TextConcat.concat(CONFIG_THIRD_PARTY_THEME_PATH, "lock/tmp/advance/");
    public static final String THEME_PATH_DENSITY_FORMAT = "%s";
    public static final String CONFIG_ICONS_DAYLIGHT_NAME = "icons-daylight";
    public static final String CONFIG_ICONS_METERIAL_NAME = "icons-meterial";
    public static final int CONFIG_ICONS_SHAPE_DEFAULT = 3;
    public static final int CONFIG_ICONS_SHAPE_METERIAL = 1;
    public static final int CONFIG_ICONS_SHAPE_PEBBLE = 4;
    public static final int CONFIG_ICONS_SHAPE_RECTANGLE = 2;
    /**
     * Taken from the company directory when the class loads, like the other platform-relative
     * paths above.
     */
    public static final String CUSTOM_THEME_PATH = (OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath() + "/media/theme/");
    public static final String CALENDAR_ICON = "ic_launcher_calender";
    public static final String CLOCK_ICON = "ic_launcher_clock";
    public static final String CALENDAR_LINE = "line.png";
    public static final String CLOCK_DAY_BG = "clock_day_bg.png";
    public static final String CLOCK_DAY_HOUR = "clock_day_hour.png";
    public static final String CLOCK_DAY_MINUTE = "clock_day_minute.png";
    /**
     * An absolute path with the hdpi density fixed in it. Whether it exists on disk is what the
     * static block uses to set IS_OS16_OR_HIGHER.
     */
    public static final String OS16_MY_PRODUCT_PATH = "/my_product/media/theme/uxicons/hdpi/";
    public static final String OS16_DENSITY = "hdpi";
    /**
     * Not final and overwritten by the static block. This false initialiser runs first, then the
     * block stores the value that callers actually see.
     */
    public static boolean IS_OS16_OR_HIGHER = false;
    /**
     * A format string with one %s slot for a density folder name; String.format in the static
     * block fills it.
     */
    public static String CONFIG_SYSTEM_THEME_PATH_S_DENSITY_FORMAT;
    public static String CONFIG_SYSTEM_THEME_PATH_S;
    public static final String CONFIG_ICONS_PEBBLE_NAME = "icons-pebble";
    public static final String CONFIG_ICONS_RECTANGLE_NAME = "icons-rectangle";
    public static final String CONFIG_ICON_MEOW_NAME = "icons-cat";
    public static final String CONFIG_ICON_DARK_RECTANGLE_NAME = "icons-darkrectangle";
    public static final String CONFIG_ICONNIGHTSHADOW_NAME = "icons-nightshadow";

    static {
        // The format is rooted at the product directory's media/theme/uxicons folder whether or
        // not that folder exists, giving <product>/media/theme/uxicons/%s/.
        File myProductFolder = new File(OplusBaseEnvironment.getMyProductDirectory(), "/media/theme/uxicons/");
        if (new File(OplusBaseEnvironment.getMyProductDirectory(), "/media/theme/uxicons/").exists()) {
            CONFIG_SYSTEM_THEME_PATH_S_DENSITY_FORMAT = myProductFolder.getAbsolutePath() + File.separator + "%s" + File.separator;
        } else {
            CONFIG_SYSTEM_THEME_PATH_S_DENSITY_FORMAT = myProductFolder.getAbsolutePath() + File.separator + "%s" + File.separator;
        }
        // When the fixed hdpi folder exists, it is used as is with no density lookup. Otherwise
        // the format is filled with the stable density name, so a name of xhdpi gives
        // <product>/media/theme/uxicons/xhdpi/. Locale.US keeps the formatting independent of the
        // device locale.
        if (new File(OS16_MY_PRODUCT_PATH).exists()) {
            IS_OS16_OR_HIGHER = true;
            CONFIG_SYSTEM_THEME_PATH_S = OS16_MY_PRODUCT_PATH;
        } else {
            IS_OS16_OR_HIGHER = false;
            CONFIG_SYSTEM_THEME_PATH_S = String.format(Locale.US, CONFIG_SYSTEM_THEME_PATH_S_DENSITY_FORMAT, Utils.getDensityName(DisplayMetrics.DENSITY_DEVICE_STABLE));
        }
    }
}
