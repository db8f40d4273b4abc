/*
 * Adds two steps to the base launcher restore plugin: opening a file by path to get its
 * descriptor, and preparation run before a restore. Preparation loads the icon pack if needed,
 * sets the slide-down type and clears the icon cache.
 */
package com.android.launcher3.backup;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.common.debug.LogUtils;
import com.android.launcher.backup.backrestore.restore.LauncherRestorePlugin;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher3.LauncherAppState;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class OpLauncherOTARestorePlugin extends LauncherRestorePlugin {
    private static final String TAG = "BR-Launcher_" + OpLauncherOTARestorePlugin.class.getSimpleName();

    @Override
    public FileDescriptor getFileDescriptor(String path) {
        FileDescriptor fileDescriptor = null;
        // A null or empty path, a file that does not exist, and an IOException each give null.
        if (TextUtils.isEmpty(path)) {
            LogUtils.w(TAG, "getFileDescriptor, path is null");
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fileInputStream = null;
        // On success the stream is left open, because closing it would also close the descriptor
        // handed back.
        try {
            fileInputStream = new FileInputStream(file);
            fileDescriptor = fileInputStream.getFD();
        } catch (IOException e) {
           LogUtils.e(TAG, e.getMessage());
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException exception) {
                }
            }
        }
        return fileDescriptor;
    }

    @Override
    public void prepare(Bundle bundle) {
        // Base preparation runs first. The icon pack is initialised only if it was not read yet,
        // and the icon cache is then cleared together with its database.
        super.prepare(bundle);
        if (!mLauncherRestorePluginInjector.isReadIconpack()) {
            mLauncherRestorePluginInjector.initIconpack(mContext);
        }

        SlideDownTypeHelper.setSlideDownTypeWithCheck(mContext, 6);
        LauncherAppState.getInstance(mContext).getIconCache().clearIconsCacheAndDb();
    }

}
