/*
 * Stores user-chosen replacement icons under a fixed directory, as two files per component key: a
 * PNG of the drawable and a .cfg properties file naming the icon pack and drawable resource.
 * saveEditDrawableToDir writes the PNG and then the .cfg. iconEditedAndSupportMorph tests whether
 * the .cfg exists, and parseIconChooseResult reads it back into a Bundle. deleteEditDrawable
 * removes both files, and setFilePermission makes created files readable by all while keeping
 * write access with the owner.
 */
package com.oplus.uxicon.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * UX图标等文件类辅助
 */
public class UxFileUtils {
    /**
     * These two strings are the keys in the .cfg files and in the Bundle from
     * parseIconChooseResult, so changing either stops files already saved from being read.
     */
    public static final String CHOOSE_DRAWABLE_RES_NAME = "choose_drawable_res_name";
    public static final String CHOOSE_ICON_PACK_NAME = "chosse_icon_pack_name";
    private static final String TAG = "UxFileUtils";
    private static final int BITMAP_QUALITY = 100;
    /**
     * Edited icons are always rendered to a square of this many pixels, whatever the drawable's
     * own size.
     */
    private static final int DEFAULT_ICON_SIZE = 168;
    private static final String UX_CHOOSE_ICON_ROOT_PATH = "/data/oplus/uxicons/choose/";

    /**
     * Permissions are applied only when this call creates the directory; an existing directory is
     * left unchanged.
     */
    public static void checkChooseIconsRootPath() {
        File root = new File(UX_CHOOSE_ICON_ROOT_PATH);
        if (!root.exists()) {
            boolean createSuccess = root.mkdirs();
            if (createSuccess) {
                setFilePermission(root);
            }
        }
    }

    /**
     * A missing file is skipped and counts as success. The result is false only if an existing
     * file fails to delete, and the second file is still tried because &= doesn't short-circuit.
     */
    public static boolean deleteEditDrawable(String componentKey) {
        boolean deleteSuccess = true;
        for (File toDelete : Arrays.asList(getIconChooseCfgFile(componentKey),
                new File(UX_CHOOSE_ICON_ROOT_PATH, componentKey + ".png"))) {
            if (!toDelete.exists()) {
                Log.d(TAG, "delete file not exist.");
                continue;
            }
            deleteSuccess &= toDelete.delete();
        }
        return deleteSuccess;
    }

    public static File getEditedIconFile(String componentKey) {
        return new File(UX_CHOOSE_ICON_ROOT_PATH, componentKey + ".png");
    }

    public static File getIconChooseCfgFile(String componentKey) {
        return new File(UX_CHOOSE_ICON_ROOT_PATH, componentKey + ".cfg");
    }

    public static boolean iconEditedAndSupportMorph(String componentKey) {
        return getIconChooseCfgFile(componentKey).exists();
    }

    /**
     * Returns null when there is no .cfg or it can't be read; empty or absent properties are left
     * out, so the Bundle may be empty.
     */
    public static Bundle parseIconChooseResult(String componentKey) {
        File appIconConfigFile = getIconChooseCfgFile(componentKey);
        if (!appIconConfigFile.exists()) {
            return null;
        }
        Properties properties = new Properties();
        try (FileInputStream fileInputStream = new FileInputStream(appIconConfigFile)) {
            properties.load(fileInputStream);
            Bundle result = new Bundle();
            String chooseDrawableResName = properties.getProperty(CHOOSE_DRAWABLE_RES_NAME, "");
            String chooseIconPackPkg = properties.getProperty(CHOOSE_ICON_PACK_NAME, "");

            if (!chooseDrawableResName.isEmpty()) {
                result.putString(CHOOSE_DRAWABLE_RES_NAME, chooseDrawableResName);
            }

            if (!chooseIconPackPkg.isEmpty()) {
                result.putString(CHOOSE_ICON_PACK_NAME, chooseIconPackPkg);
            }
            return result;
        } catch (IOException e) {
            UxLogger.INSTANCE.log(TAG, "parseIconChooseResult failed!" + e);
            return null;
        }
    }

    /**
     * Returns false without writing anything if the pack or resource name is empty. Otherwise the
     * result reflects the .cfg write, so the PNG may already be on disk when false comes back from
     * a failed config save.
     */
    public static boolean saveEditDrawableToDir(Drawable oldDrawable, String componentKey, String chooseIconPackPkg,
            String chooseDrawableResName) {
        if (TextUtils.isEmpty(chooseIconPackPkg) || TextUtils.isEmpty(chooseDrawableResName)) {
            UxLogger.INSTANCE.log(TAG, "saveEditDrawableToDir params are empty. Pkg:" + chooseIconPackPkg + " resName:"
                    + chooseDrawableResName);
            return false;
        }
        File toSaveFile = new File(UX_CHOOSE_ICON_ROOT_PATH, componentKey + ".png");
        // Draws a new instance made from the constant state, so setBounds doesn't change the
        // caller's drawable.
        Drawable toSaveDrawable = oldDrawable.getConstantState().newDrawable();
        int iconSize = DEFAULT_ICON_SIZE;
        Bitmap drawableBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawableBitmap);
        toSaveDrawable.setBounds(0, 0, iconSize, iconSize);
        toSaveDrawable.draw(canvas);
        try {
            FileOutputStream fos = new FileOutputStream(toSaveFile);
            drawableBitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_QUALITY, fos);
            fos.flush();
            fos.close();
            setFilePermission(toSaveFile);
            boolean configSaved = saveIconChooseResult(componentKey, chooseIconPackPkg, chooseDrawableResName);
            Log.d(TAG, "success save to " + toSaveFile + ", configSaved:" + configSaved + ", chooseIconPackPkg:"
                    + chooseIconPackPkg + ", chooseDrawableResName:" + chooseDrawableResName);
            return configSaved;
        } catch (IOException e) {
            Log.e(TAG, "fail to save cause: " + e);
        }
        return false;
    }

    /**
     * Creates the root directory if it is missing, without applying setFilePermission to it, and
     * overwrites any earlier .cfg for the key.
     */
    private static boolean saveIconChooseResult(String componentKey, String chooseIconPackPkg,
            String chooseDrawableResName) {
        File allChoosePath = new File(UX_CHOOSE_ICON_ROOT_PATH);
        if (!allChoosePath.exists()) {
            if (!allChoosePath.mkdirs()) {
                UxLogger.INSTANCE.log(TAG, "saveIconChooseResult choose folder create failed.");
                return false;
            }
        }
        if (TextUtils.isEmpty(chooseIconPackPkg) || TextUtils.isEmpty(chooseDrawableResName)) {
            UxLogger.INSTANCE.log(TAG, "saveIconChooseResult pkg or resName is empty.");
            return false;
        }
        File appIconConfigFile = getIconChooseCfgFile(componentKey);
        Properties properties = new Properties();
        properties.setProperty(CHOOSE_ICON_PACK_NAME, chooseIconPackPkg);
        properties.setProperty(CHOOSE_DRAWABLE_RES_NAME, chooseDrawableResName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(appIconConfigFile)) {
            properties.store(fileOutputStream, "Icon Configuration");
            setFilePermission(appIconConfigFile);
        } catch (IOException e) {
            UxLogger.INSTANCE.log(TAG, "saveIconChooseResult failed!" + e);
            return false;
        }
        return true;
    }

    /**
     * Directories get execute permission for everyone and files lose it, and everyone may read.
     * Write is removed for all and then granted to the owner alone, giving 755 for directories and
     * 644 for files. A missing file is ignored.
     */
    public static void setFilePermission(File file) {
        if (file.exists()) {
            boolean isDirectory = file.isDirectory();
            file.setExecutable(isDirectory, false);
            file.setReadable(true, false);
            file.setWritable(false, false);
            file.setWritable(true, true);
            Log.d(TAG, "setFilePermission, file: " + file + ", mode" + (isDirectory ? "755" : "644"));
        }
    }
}
