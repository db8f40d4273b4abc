/*
 * Decides whether a launcher item's app can be shared as a single APK file and, if so, returns its
 * package name with that file. One instance is created lazily through a holder class.
 * getSharablePackageAndApkFile returns null at the first failing check: feature off, missing
 * input, unknown package, system app, empty source path, split APK, or a missing file. A success
 * with a non-null title also stores the item's title, which getShareAppName reads back later.
 */
package com.android.launcher.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.activity.ValueWarnLog;

import com.android.common.config.FeatureOption;
import com.android.common.util.DebugLogHelper;
import com.android.launcher3.model.data.ItemInfo;
import com.oplus.basecommon.log.LogUtils;

import java.io.File;

public class ShareAppHelper {
    private static final String TAG = "ShareAppHelper";

    /**
     * 1 << 0: 表示 存在于系统镜像中的应用
     * 1 << 7: 表示 系统更新后，存在于系统镜像中的应用
     *
     * @see ApplicationInfo#FLAG_SYSTEM
     * @see ApplicationInfo#FLAG_UPDATED_SYSTEM_APP
     */
    private static final int MASK_SYSTEM_APP =
            ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
    /**
     * Only overwritten on success with a non-null title and never cleared, so it holds the last
     * sharable item's title.
     */
    private String mShareAppName;

    private ShareAppHelper() {
    }

    public static class ShareAppHelperHolder {
        /**
         * Created once, by class initialization, the first time getInstance touches the holder.
         */
        private static final ShareAppHelper INSTANCE = new ShareAppHelper();

        private ShareAppHelperHolder() {
        }

        public static ShareAppHelper getInstance() {
            return INSTANCE;
        }
    }

    public static ShareAppHelper getInstance() {
        return ShareAppHelperHolder.getInstance();
    }

    /**
     * 返回itemInfo对应的应用包信息，
     * 如果当前应用不支持分享则返回null，否则记录应用名称并返回包名及apk文件
     */
    public Pair<String, File> getSharablePackageAndApkFile(Context context, ItemInfo itemInfo) {
        if (!FeatureOption.INSTANCE.isSupportShareApk()) {
            return null;
        }

        if (context == null || itemInfo == null) {
            return null;
        }

        ComponentName componentName = itemInfo.getTargetComponent();
        if (componentName == null) {
            return null;
        }

        String packageName = componentName.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            // Flags 0 asks for basic info only; a missing package throws rather than returning
            // null.
            appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // After logging, appInfo stays null and the check below returns null.
            ValueWarnLog.warn("get app info failed: ", packageName, TAG);
        }

        if (appInfo == null) {
            return null;
        }

        // For example, an updated preinstalled app has FLAG_UPDATED_SYSTEM_APP set, so the masked
        // value is nonzero and it is rejected.
        if ((appInfo.flags & MASK_SYSTEM_APP) != 0) {
            return null;
        }

        if (TextUtils.isEmpty(appInfo.sourceDir)) {
            return null;
        }

        // Apps split over several APKs are refused, since only the base file would be returned.
        if (appInfo.splitSourceDirs != null && appInfo.splitSourceDirs.length > 0) {
            if (LogUtils.isLoggableInfo()) {
                DebugLogHelper.log("split apk not support share, itemInfo:", itemInfo, TAG);
            }
            return null;
        }

        File apkFile = new File(appInfo.sourceDir);
        // The path must exist and be a regular file, not a directory.
        if (!apkFile.exists() || !apkFile.isFile()) {
            return null;
        }

        CharSequence label = itemInfo.title;
        if (label != null) {
            setShareAppName(label.toString());
        }
        return new Pair<>(packageName, apkFile);
    }

    public String getShareAppName() {
        return mShareAppName;
    }

    public void setShareAppName(String shareAppName) {
        this.mShareAppName = shareAppName;
    }
}
