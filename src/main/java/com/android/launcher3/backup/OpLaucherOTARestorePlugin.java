/*
 * Prepares a launcher restore by running the base preparation, loading the icon pack if it has not
 * been read, setting the slide-down type to 1, and clearing the icon cache and its database.
 * getFileDescriptor opens an existing file and returns its descriptor, or null for an empty path,
 * a missing file or an I/O error.
 */
package com.android.launcher3.backup;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.common.debug.LogUtils;
import com.android.launcher.backup.LauncherRestorePlugin;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.LauncherAppState;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class OpLaucherOTARestorePlugin extends LauncherRestorePlugin {
    private static final String TAG = "OpLaucherOTARestorePlugin";

    @Override
    public FileDescriptor getFileDescriptor(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.w(TAG, "getFileDescriptor, path is null");
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The stream stays open on success, because closing it would also close the returned
            // descriptor.
            return in.getFD();
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage());
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
            return null;
        }
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        // The bundle returned by the base class replaces the argument and is the one handed back.
        params = super.onPrepare(params);

        if (!mLauncherRestorePluginInjection.isReadIconpack()) {
            mLauncherRestorePluginInjection.initIconpack(mContext);
        }

        LauncherSettingsUtils.setSlideDownType(mContext, 1);
        LauncherAppState.getInstance(mContext).getIconCache().clearIconsCacheAndDb();

        return params;
    }
}
