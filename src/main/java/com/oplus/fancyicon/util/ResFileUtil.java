/*
 * Locates and opens icon ZIP archives for the current theme. getIconZipFile picks a path from the
 * theme flags, the custom theme setting and the default-theme checks. It then opens that path with
 * getZipFileFromPath, which returns null rather than an unusable archive. The chosen path also
 * sets a static material-style flag that isIconMeterialStyle reports until the next getIconZipFile
 * call.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.fancyicon.content.res.ThemeConstants;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ResFileUtil {
    private static final String LOG_TAG = "ResFileUtil";
    private static boolean isIconMeterial = false;

    /**
     * Returns the first path, in argument order, that exists on disk, or null when none exists or
     * none is given.
     */
    public static String getAvailablePath(String... paths) {
        for (String path : paths) {
            File f = new File(path);
            if (f.exists()) {
                return path;
            }
        }
        return null;
    }

    public static ZipFile getDefaultIconZipFile(Context ctx, int orientation, Integer targetDensity) {
        String defaultIconFile = Utils.getDefaultIconsFile(ctx, orientation, targetDensity);
        LogUtil.v(LOG_TAG, "getDefaultIconZipFile: " + defaultIconFile + ", shape:" + orientation + ", targetDensity:" + targetDensity);
        return getZipFileFromPath(defaultIconFile);
    }

    public static ZipFile getIconZipFile(Context ctx) {
        ZipFile iconZipFile = null;
        long bootFlag = Utils.getThemeFlag(Utils.getUserId());
        String iconFilePath;
        // The custom theme branch needs both the 0x100 and 0x10 bits set in the current user's
        // theme flag.
        if ((bootFlag & 0x100L) != 0L && (bootFlag & 0x10L) != 0L) {
            // Icons come from the custom theme folder stored in the system settings
            String customThemePath = Settings.System.getString(ctx.getContentResolver(), "custom_theme_path_setting");
            if (TextUtils.isEmpty(customThemePath)) {
                // An empty setting goes to the fixed custom theme folder under ThemeConstants.
                iconFilePath = ThemeConstants.CUSTOM_THEME_PATH + "icons";
            } else {
                // A separator is added only when the setting lacks a trailing one; for example,
                // "a/b" and "a/b/" both become "a/b/icons".
                iconFilePath = customThemePath + (!customThemePath.endsWith(File.separator) ? File.separator + "icons" : "icons");
            }
            // With the default theme icon, a custom folder that has no icons file falls back to
            // the regular icons path.
            if (Utils.isDefaultThemeIcon() && !new File(iconFilePath).exists()) {
                iconFilePath = getIconsPath(ctx);
            }
        } else if (Utils.isDefaultThemeIcon() && Utils.isPacMan(ctx)) {
            iconFilePath = Utils.getDefaultIconFileFromProduct();
        } else {
            iconFilePath = getIconsPath(ctx);
        }
        // The flag is rewritten on each call and shared by all callers, so it describes the most
        // recent path chosen.
        if (iconFilePath.contains("icons-meterial")) {
            isIconMeterial = true;
        } else {
            isIconMeterial = false;
        }
        LogUtil.i(LOG_TAG, "getIconZipFile: " + iconFilePath);
        iconZipFile = getZipFileFromPath(iconFilePath);
        // If the third-party theme archive cannot be opened, the system config icons archive is
        // tried instead, and the material flag is cleared.
        if (iconZipFile == null && iconFilePath.equals(Utils.getThirdPartyThemeZipIconsPath())) {
            iconZipFile = getZipFileFromPath(ThemeConstants.CONFIG_ICONS_SYSTEM_PATH);
            isIconMeterial = false;
        }
        return iconZipFile;
    }

    public static String getIconsPath(Context ctx) {
        if (Utils.isDefaultThemeIcon()) {
            return Utils.getDefaultIconsFile(ctx);
        }
        return Utils.getThirdPartyThemeZipIconsPath();
    }

    /**
     * Opens the first existing path as a ZipFile and returns it only when the file is non-empty,
     * readable and holds at least one entry. Every failure is logged and gives null. A returned
     * archive is open, and closing it is the caller's job.
     */
    public static ZipFile getZipFileFromPath(String... paths) {
        String zipPath = null;
        ZipFile zf = null;
        try {
            zipPath = getAvailablePath(paths);
            LogUtil.v(LOG_TAG, "path = " + zipPath);
            if (zipPath == null) {
                return null;
            }
            File zipFile = new File(zipPath);
            // This repeats the existence check in getAvailablePath, so a file removed between the
            // two checks is reported here as missing.
            if (zipFile.exists()) {
                if (zipFile.canRead()) {
                    if (zipFile.length() == 0) {
                        LogUtil.w(LOG_TAG, "File is empty: " + zipPath);
                        return null;
                    }
                    zf = new ZipFile(zipPath);
                    if (zf.size() != 0) {
                        return zf;
                    }
                    LogUtil.w(LOG_TAG, "ZIP file is empty: " + zipPath);
                } else {
                    LogUtil.w(LOG_TAG, "File cannot be read: " + zipPath);
                    return null;
                }
            } else {
                LogUtil.w(LOG_TAG, "File does not exist: " + zipPath);
                return null;
            }
        } catch (ZipException e6) {
            LogUtil.e(LOG_TAG, "ZIP file is corrupted or invalid: " + zipPath + ", error: " + e6.getMessage());
            Log.e(LOG_TAG, "ZIP file is corrupted or invalid: " + zipPath, e6);
            return null;
        } catch (IOException e7) {
            LogUtil.e(LOG_TAG, "IO error opening ZIP file: " + zipPath + ", error: " + e7.getMessage());
            Log.e(LOG_TAG, "IO error opening ZIP file: " + zipPath, e7);
            return null;
        } catch (Exception e8) {
            LogUtil.e(LOG_TAG, "Unexpected exception at getZipFile: " + zipPath + ", error: " + e8.getMessage());
            Log.e(LOG_TAG, "Unexpected exception at getZipFile: " + zipPath, e8);
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception e) {
                }
            }
            return null;
        }
        // An archive without entries is closed and not handed out
        try {
            zf.close();
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isIconMeterialStyle() {
        return isIconMeterial;
    }
}
