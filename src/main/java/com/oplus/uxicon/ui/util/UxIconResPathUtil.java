/*
 * Works out once, in the static initializer, which system directories hold bundled icon themes and
 * which density folder to read. It probes the product, stock and region paths in that order and
 * sets MY_ICON_THEME_FILE_PATH and IS_OS16_PRODUCT, which getDensityName then reads. Partition
 * roots come from hidden Environment methods found by reflection, with fixed paths used when those
 * are absent or fail.
 */
package com.oplus.uxicon.ui.util;

import android.os.Environment;

import com.android.common.debug.DebugLogger;

import java.io.File;
import java.lang.reflect.Method;

public class UxIconResPathUtil {
    public static final String BASE_PRODUCT_DEFAULT_THEME_FILE_PATH;
    public static final String MY_CARRIER_DEFAULT_THEME_FILE_PATH;
    public static final String MY_CARRIER_FILE_PATH = "/my_carrier/media/theme/uxicons/";
    public static final String MY_CARRIER_ROOT_PATH = "/my_carrier";
    public static final String MY_COMMON_ICON_THEME_FILE_PATH;
    public static final String MY_COUNTRY_DEFAULT_THEME_FILE_PATH;
    public static final String MY_COUNTRY_ROOT_PATH = "/my_country";
    public static final String[] MY_SHORTCUT_ICON_PATHS;
    public static final String MY_STOCK_FILE_PATH = "/my_stock/media/theme/uxicons/";
    public static final String MY_PRODUCT_ROOT_PATH = "/my_product";
    public static final String MY_PRODUCT_FILE_PATH = "/my_product/media/theme/uxicons/";
    public static final String MY_REGION_FILE_PATH = "/my_region/media/theme/uxicons/";

    public static final String OS16_MY_PRODUCT_FILE_PATH = "/my_product/media/theme/uxicons/hdpi/";
    public static final String OS16_DENSITY_NAME = "hdpi";

    public static final String UX_DOWNLOAD_FILE_PATH = "/data/oplus/uxicons/";

    /**
     * Set only by the static block.
     */
    public static String MY_ICON_THEME_FILE_PATH;

    public static boolean IS_OS16_PRODUCT;

    static {
        // The hdpi subfolder is checked first. If it exists, the base path is still the product
        // folder without hdpi, and IS_OS16_PRODUCT makes every density resolve to hdpi.
        if (new File(OS16_MY_PRODUCT_FILE_PATH).exists()) {
            MY_ICON_THEME_FILE_PATH = MY_PRODUCT_FILE_PATH;
            IS_OS16_PRODUCT = true;
        } else if (new File(MY_PRODUCT_FILE_PATH).exists()) {
            MY_ICON_THEME_FILE_PATH = MY_PRODUCT_FILE_PATH;
            IS_OS16_PRODUCT = false;
        } else if (new File(MY_STOCK_FILE_PATH).exists()) {
            MY_ICON_THEME_FILE_PATH = MY_STOCK_FILE_PATH;
            IS_OS16_PRODUCT = false;
        } else {
            // Used without checking that it exists; the next statement covers the case where it is
            // missing.
            MY_ICON_THEME_FILE_PATH = MY_REGION_FILE_PATH;
            IS_OS16_PRODUCT = false;
        }

        // Only the region fallback can reach this check unverified; if it is absent, the carrier
        // path is used instead.
        MY_COMMON_ICON_THEME_FILE_PATH = !new File(MY_ICON_THEME_FILE_PATH).exists()
                ? MY_CARRIER_FILE_PATH : MY_ICON_THEME_FILE_PATH;

        // The helper methods read MY_*_ROOT_PATH, which are compile-time constants and so hold
        // their values before this block runs. With a root of /my_product this gives
        // /my_product/media/theme/default/.
        BASE_PRODUCT_DEFAULT_THEME_FILE_PATH = getMyProductDirectory() + "/media/theme/default/";

        MY_COUNTRY_DEFAULT_THEME_FILE_PATH = getMyCountryDirectory() + "/media/theme/uxicons/";

        MY_CARRIER_DEFAULT_THEME_FILE_PATH = getMyCarrierDirectory() + "/media/theme/uxicons/";

        MY_SHORTCUT_ICON_PATHS = new String[]{MY_PRODUCT_FILE_PATH, UX_DOWNLOAD_FILE_PATH};
    }

    /**
     * Density thresholds are exclusive: 560 gives xxxhdpi, 480 and 400 give xxhdpi, and 320 or
     * lower gives xhdpi. On the hdpi layout the density argument is ignored.
     */
    public static String getDensityName(int density) {
        if (IS_OS16_PRODUCT) {
            return OS16_DENSITY_NAME;
        }

        if (density > 480) {
            return "xxxhdpi";
        }
        if (density > 320) {
            return "xxhdpi";
        }
        return "xhdpi";
    }

    /**
     * Invokes a static Environment method, hence the null receiver. A missing method, a null
     * result or any thrown exception all fall back to the fixed carrier root.
     */
    public static String getMyCarrierDirectory() {
        try {
            Method method = Environment.class.getMethod("getMyCarrierDirectory");
            method.setAccessible(true);
            Object object = method.invoke(null);
            if (object != null) {
                return ((File) object).getAbsolutePath();
            }
            return MY_CARRIER_ROOT_PATH;
        } catch (Exception e) {
            DebugLogger.logException(e, new StringBuilder("getMyCarrierDirectory error"), "IconResPathUtils");
            return MY_CARRIER_ROOT_PATH;
        }
    }

    /**
     * Same lookup pattern as the carrier directory, with the fixed country root as fallback.
     */
    public static String getMyCountryDirectory() {
        try {
            Method method = Environment.class.getMethod("getMyCountryDirectory");
            method.setAccessible(true);
            Object object = method.invoke(null);
            if (object != null) {
                return ((File) object).getAbsolutePath();
            }
            return MY_COUNTRY_ROOT_PATH;
        } catch (Exception e) {
            DebugLogger.logException(e, new StringBuilder("getMyCountryDirectory error"), "IconResPathUtils");
            return MY_COUNTRY_ROOT_PATH;
        }
    }

    /**
     * Same lookup pattern, with the fixed product root as fallback; the static block appends the
     * default theme folder to the result.
     */
    public static String getMyProductDirectory() {
        try {
            Method method = Environment.class.getMethod("getMyProductDirectory");
            method.setAccessible(true);
            Object object = method.invoke(null);
            if (object != null) {
                return ((File) object).getAbsolutePath();
            }
            return MY_PRODUCT_ROOT_PATH;
        } catch (Exception e) {
            DebugLogger.logException(e, new StringBuilder("getMyProductDirectory error"), "IconResPathUtils");
            return MY_PRODUCT_ROOT_PATH;
        }
    }
}
