/*
 * Shares one icon ZipFile among bound ResourceLoaders. bindResource records the loader and opens
 * the zip on first use, or reopens it when a size check throws. unBindResource closes the zip once
 * no loaders remain. Both methods synchronize on this provider, and finalize closes any file still
 * open.
 */
package com.oplus.fancyicon;

import android.content.Context;

import com.oplus.fancyicon.content.res.ResourceLoader;
import com.oplus.fancyicon.util.LogUtil;
import com.oplus.fancyicon.util.ResFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class IconZipFileProvider {
    private static final String LOG_TAG = "ZipFileProvider";
    /**
     * A list rather than a set, so a loader bound twice must be unbound twice before the zip
     * closes.
     */
    private List<ResourceLoader> mBindResourceLoaders = new ArrayList<>();
    private ZipFile mZipFile;

    private static void closeZipFileQuietly(ZipFile zipFile) {
        if (zipFile == null) {
            return;
        }

        try {
            zipFile.close();
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "close ZipFile failed: " + (e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    public synchronized ZipFile bindResource(ResourceLoader resourceLoader, Context context) {
        if (resourceLoader == null) {
            return null;
        }

        // The loader is recorded even if opening the zip then fails and null is returned.
        mBindResourceLoaders.add(resourceLoader);

        // 获取ZIP文件，如果已经存在且有效则复用
        if (mZipFile == null) {
            mZipFile = onGetIconZipFile(context);
        } else {
            // 检查ZIP文件是否仍然有效
            try {
                // 通过调用size()来验证文件是否仍然打开
                mZipFile.size();
            } catch (IllegalStateException e) {
                // 文件已关闭或无效，重新获取
                LogUtil.w(LOG_TAG, "bindResource: zip file closed, reopening");
                closeZipFileQuietly(mZipFile);
                mZipFile = null;
                mZipFile = onGetIconZipFile(context);
            }
        }

        return mZipFile;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (mZipFile != null) {
                closeZipFileQuietly(mZipFile);
                mZipFile = null;
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Not synchronized; returns null before the first bind and after the last unbind.
     */
    public ZipFile getZipFile() {
        return mZipFile;
    }

    /**
     * Returns null on failure after logging. The inner lock is reentrant when this is called from
     * bindResource.
     */
    public ZipFile onGetIconZipFile(Context context) {
        synchronized (this) {
            try {
                final ZipFile zipFile = ResFileUtil.getIconZipFile(context);
                if (zipFile == null) {
                    LogUtil.w(LOG_TAG, "Failed to get icon ZIP file, returning null");
                }
                return zipFile;
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, "Error getting icon ZIP file: " + e.getMessage());
                return null;
            }
        }
    }

    public synchronized void unBindResource(ResourceLoader resourceLoader) {
        if (resourceLoader == null) {
            return;
        }

        mBindResourceLoaders.remove(resourceLoader);
        // The zip is closed only when the last bound loader is removed.
        if (mBindResourceLoaders.size() == 0 && mZipFile != null) {
            closeZipFileQuietly(mZipFile);
            mZipFile = null;
        }
    }
}
