/*
 * Static helpers for the fancy icon engine, grouped by kind: system properties and theme flags,
 * icon file paths chosen by shape and density, DOM attribute and child lookup, one-off variable
 * reads and writes, display size and density, and package and feature checks. The only state held
 * here is sDefaultThemeIcon, which caches the icon-theme answer until resetDefaultThemeFlag clears
 * it. The parsing helpers return a caller-given default instead of throwing, and the lookups
 * return null or false on missing input.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.os.SystemProperties;
import android.os.UserHandle;

import com.android.common.util.ConfigurationWrapper;
import com.oplus.compat.content.res.ResourcesNative;
import com.oplus.fancyicon.content.res.ThemeConstants;
import com.oplus.fancyicon.data.IndexedNumberVariable;
import com.oplus.fancyicon.data.IndexedStringVariable;
import com.oplus.fancyicon.data.Variables;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;
import com.oplus.uxicon.ui.util.IconThemedUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Locale;

/**
 * Theme state and icon file paths of the fancy icon engine.
 */
public class Utils {
    /**
     * The user id is appended, so user 0 reads persist.sys.theme.flag.0.
     */
    private static final String THEME_FLAG_PROPERTY = "persist.sys.theme.flag.";
    private static final String FEATURE_PAC_MAN = "oplus.software.pac_man";
    /**
     * Null means not computed yet; the boxed type lets the cache tell that apart from false.
     */
    private static Boolean sDefaultThemeIcon;

    public static String getSystemProperty(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /**
     * def is returned when the property is unset.
     */
    public static boolean getBooleanSystemProperty(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static int getUserId() {
        return UserHandle.myUserId();
    }

    public static long getThemeFlag(int userId) {
        // An unset property gives 0, which reads as the default icon theme.
        return SystemProperties.getLong(THEME_FLAG_PROPERTY + userId, 0L);
    }

    /**
     * True while the icons come from no third-party theme; cached until resetDefaultThemeFlag.
     */
    public static boolean isDefaultThemeIcon() {
        if (sDefaultThemeIcon == null) {
            // Any bit of ICON_FLAG_MASK set in the user's theme flag means a theme supplies the
            // icons.
            sDefaultThemeIcon = (getThemeFlag(getUserId()) & ThemeConstants.ICON_FLAG_MASK) == 0;
        }
        return sDefaultThemeIcon;
    }

    public static void resetDefaultThemeFlag() {
        sDefaultThemeIcon = null;
    }

    public static boolean isPacMan(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_PAC_MAN);
    }

    public static String getDensityName(int density) {
        // Example: 560 dpi gives xxxhdpi, 480 and 440 give xxhdpi, and 320 or anything lower gives
        // xhdpi.
        if (density > 480) {
            return "xxxhdpi";
        }
        return density > 320 ? "xxhdpi" : "xhdpi";
    }

    public static String getDefaultIconFileFromProduct() {
        return ThemeConstants.CONFIG_ICONS_SYSTEM_PATH_PRODUCT;
    }

    public static String getThirdPartyThemeZipIconsPath() {
        return ThemeConstants.CONFIG_ICONS_THIRD_PARTY_PATH;
    }

    public static String getDefaultIconsFile(Context context) {
        return getDefaultIconsFile(context, ThemeConstants.CONFIG_ICONS_SHAPE_DEFAULT, null);
    }

    /**
     * The system icons file of a shape; a null density takes the device's own folder.
     */
    public static String getDefaultIconsFile(Context context, int shape, Integer targetDensity) {
        // Locale.US keeps the formatted path the same under every default locale.
        String folder = targetDensity == null ? ThemeConstants.CONFIG_SYSTEM_THEME_PATH_S
                : String.format(Locale.US, ThemeConstants.CONFIG_SYSTEM_THEME_PATH_S_DENSITY_FORMAT, getDensityName(targetDensity));
        switch (shape) {
            case ThemeConstants.CONFIG_ICONS_SHAPE_METERIAL:
                return folder + ThemeConstants.CONFIG_ICONS_METERIAL_NAME;
            case ThemeConstants.CONFIG_ICONS_SHAPE_RECTANGLE:
                return folder + ThemeConstants.CONFIG_ICONS_RECTANGLE_NAME;
            case ThemeConstants.CONFIG_ICONS_SHAPE_PEBBLE:
                return folder + ThemeConstants.CONFIG_ICONS_PEBBLE_NAME;
            // Any shape not listed above takes the plain icons file name.
            default:
                return folder + ThemeConstants.CONFIG_ICONS_NAME;
        }
    }

    /** Whole numbers without a fraction ("3"), others as Java prints them. */
    public static String doubleToString(double value) {
        // Example: 3.0 gives "3", -0.0 gives "0" and 2.5 gives "2.5"; infinities and NaN fail the
        // test and print as "Infinity" and "NaN".
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /** The first direct child element of e with the given tag, or null. */
    public static Element getChild(Element e, String name) {
        if (e == null) {
            return null;
        }
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only direct children are checked, matched on the exact node name; deeper descendants
            // are never returned.
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    public static int getAttrAsInt(Element e, String attr, int def) {
        try {
            // A missing attribute is the empty string, which fails to parse and yields def, as do
            // "1.5" and " 12".
            return Integer.parseInt(e.getAttribute(attr));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static long getAttrAsLong(Element e, String attr, long def) {
        try {
            // Same rule as getAttrAsInt: anything Long.parseLong rejects gives def.
            return Long.parseLong(e.getAttribute(attr));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static float getAttrAsFloat(Element e, String attr, float def) {
        try {
            // Float.parseFloat trims whitespace and accepts forms such as "1e3", so more strings
            // parse here than in the integer variants.
            return Float.parseFloat(e.getAttribute(attr));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public static String getVariableString(String name, Variables vars) {
        // A new indexed variable is built on every call, resolving the name afresh each time.
        return new IndexedStringVariable(name, vars).get();
    }

    public static void putVariableString(String name, Variables vars, String value) {
        new IndexedStringVariable(name, vars).set(value);
    }

    public static void putVariableNumber(String name, Variables vars, Double value) {
        new IndexedNumberVariable(name, vars).set(value);
    }

    /** "manifest.xml" with "zh_CN" gives "manifest_zh_CN.xml". */
    public static String addFileNameSuffix(String fileName, String suffix) {
        // The last dot splits the name from the extension, so "a.b.xml" with "x" gives
        // "a.b_x.xml", and a name without a dot gets the suffix at the end.
        int dot = fileName.lastIndexOf('.');
        if (dot == -1) {
            return fileName + "_" + suffix;
        }
        return fileName.substring(0, dot) + "_" + suffix + fileName.substring(dot);
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; runtime exceptions from close still propagate.
                closeable.close();
            } catch (java.io.IOException ignored) {
                // nothing to do
            }
        }
    }

    /** Width of the default display's window in pixels. */
    public static int getWindowWidth(Context context) {
        return getWindowMetrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return getWindowMetrics(context).heightPixels;
    }

    private static DisplayMetrics getWindowMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Real metrics cover the whole display, including the areas taken by system bars.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // Without a window service the resource metrics are used instead.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static boolean checkPackageExist(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Flags 0 asks for basic package info only; a failed lookup is the only negative
            // answer besides empty input.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The packed icon config the system configuration carries. */
    public static long getIconConfigFromSettings(Context context) {
        return ConfigurationWrapper.getUxIconConfig(context.getResources().getConfiguration());
    }

    /** The display's dpi as the device ships it, whatever display size the user picked. */
    public static int getDefaultDisplayDensity(Context context) {
        return DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    /** The two colours of the custom (theme 3) icon style: background, foreground. */
    public static int[] getCustomThemeColor(Context context) {
        // The packed configuration value is first unpacked against these resources, then turned
        // into colours.
        IconConfig config = IconConfigParser.parserConfig(context.getResources(), getIconConfigFromSettings(context));
        return IconThemedUtil.getColors(context, config);
    }

    /** The drawable inside the system icon shape. */
    public static Drawable getUxIconDrawable(Context context, ColorDrawable drawable) {
        // The colour becomes the background layer, and the foreground layer is null.
        return new AdaptiveIconDrawable(drawable, null);
    }

    public static int getIconShape(IconConfig config) {
        // Without a config the default shape is assumed.
        return config == null ? ThemeConstants.CONFIG_ICONS_SHAPE_DEFAULT : config.getIconShape();
    }

    /** The theme of these resources changed and was not yet taken up. */
    public static boolean isOplusThemeChange(Resources resources) {
        try {
            return ResourcesNative.getThemeChanged(resources);
        } catch (Exception e) {
            LogUtil.e("Utils", "isOplusThemeChange: " + e.getMessage());
            return false;
        }
    }

    /** No third-party theme is applied (theme flag bit 0x10 clear). */
    public static boolean isDefaultTheme(Resources resources) {
        // Read from the configuration's theme-changed flags, unlike isDefaultThemeIcon, which
        // reads the per-user property and caches the answer.
        return (ConfigurationWrapper.getThemeChangedFlags(resources.getConfiguration()) & 0x10L) == 0;
    }

    /** The density folder holding resolution-specific manifests. */
    public static String getResolutionSuffix(Context context) {
        // Uses the current densityDpi rather than the stable one; for example, 440 dpi gives the
        // xxhdpi folder.
        return getDensityName(context.getResources().getDisplayMetrics().densityDpi);
    }
}
