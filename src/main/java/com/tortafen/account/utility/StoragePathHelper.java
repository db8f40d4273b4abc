package com.tortafen.account.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.tortafen.accountsystem.R;

import java.io.File;

public class StoragePathHelper {
    private static final String TAG = "StoragePathHelper";
    public static boolean DEBUG = false;

    /**
     * Cached on first use and never refreshed, so the array resource is read once per process.
     */
    static String[] mSdCardData = null;//保存外置，内置sdcard 路径
    static File[] mCompatExtDirs = null;

    /**
     * get internal and external sdcard path's list
     */
    public static String[] getSDCardList(Context ctx)
    {
        if (mSdCardData == null)
            mSdCardData = ctx.getResources().getStringArray(R.array.sdcard_path);
        return mSdCardData;
    }

    /**
     * mCompatExtDirs[0] is the primary app-specific external dir. If the lookup failed or returned
     * nothing, storageDir stays null and this method returns null.
     */
    public static String getCompatStorageDirPath(Context ctx) {
        File storageDir = null;
        createCompatExternalDirs(ctx);
        if (mCompatExtDirs != null && mCompatExtDirs.length > 0) {
            storageDir = mCompatExtDirs[0];
        }
        return storageDir == null ? null : storageDir.getAbsolutePath();
    }

    /**
     * The lookup runs only while the cache is null. If it throws, the cache stays null and the
     * next call tries again; a successful result is kept for the life of the process.
     */
    public static File[] createCompatExternalDirs(Context ctx) {
        if (mCompatExtDirs == null)
        {
            try {
                // An empty type string asks for the root of each app-specific external files dir,
                // one entry per storage volume.
                mCompatExtDirs = ContextCompat.getExternalFilesDirs(ctx, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCompatExtDirs;
    }

    // the second app-specific external files dir, if present, lies on the external sdcard
    public static File getExternalSdcardCompatDir(Context ctx) {
        createCompatExternalDirs(ctx);
        // Needs at least two entries; returns null when only primary storage exists or the lookup
        // failed.
        return (mCompatExtDirs != null && mCompatExtDirs.length >= 2) ? mCompatExtDirs[1] : null;
    }

}
