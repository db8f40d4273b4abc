/*
 * Holds process-wide static runtime state: the application context, a storage context, the channel
 * mode and cached version strings. init stores the application context, derives the channel mode
 * from the package name, then chooses the storage context. Before init, context and storageContext
 * return null and channelMode returns STANDALONE.
 */
package com.oplus.drs.base;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.drs.base.util.AppUtils;
import com.oplus.drs.base.util.StorageContextUtils;

public class DrsRuntime {
    private static Context sContext;
    private static Context sStorageContext;
    private static ChannelMode sChannelMode = ChannelMode.STANDALONE;
    private static volatile String sAppVersionInfo;
    private static final Object sAppInfoLock = new Object();
    private static volatile String sSdkVersionName = "";

    public static ChannelMode channelMode() {
        return sChannelMode;
    }

    public static Context context() {
        return sContext;
    }

    /**
     * Double-checked locking computes the value once. An empty result is not cached, so the next
     * call retries.
     */
    public static String getAppVersionInfo(Context context) {
        if (!TextUtils.isEmpty(sAppVersionInfo)) {
            return sAppVersionInfo;
        }
        synchronized (sAppInfoLock) {
            if (TextUtils.isEmpty(sAppVersionInfo)) {
                sAppVersionInfo = AppUtils.getVersionInfo(context);
            }
            return sAppVersionInfo;
        }
    }

    public static String getSdkVersionName() {
        // In STANDALONE mode a name set through setSdkVersionName wins. Otherwise the version name
        // is read from the context on every call, and the stored name is used only when there is
        // no context.
        if (sChannelMode == ChannelMode.STANDALONE && !TextUtils.isEmpty(sSdkVersionName)) {
            return sSdkVersionName;
        }
        if (sContext != null) {
            return AppUtils.getVersionName(sContext);
        }
        return sSdkVersionName;
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext();
        resolveChannelMode(sContext);
        // This branch depends on resolveChannelMode having run just above. In STANDALONE mode the
        // storage context is the caller's context, not the application context.
        if (channelMode() == ChannelMode.DRS) {
            sStorageContext = StorageContextUtils.getStorageContext(context);
        } else {
            sStorageContext = context;
        }
    }

    private static void resolveChannelMode(Context context) {
        try {
            String packageName = context.getPackageName();
            if ("com.oplus.framework.network.drs".equals(packageName)) {
                sChannelMode = ChannelMode.DRS;
            } else {
                sChannelMode = ChannelMode.STANDALONE;
            }
        } catch (Throwable e) {
            sChannelMode = ChannelMode.STANDALONE;
        }
    }

    public static void setSdkVersionName(String versionName) {
        // Null or empty names are ignored and keep the previous value.
        if (!TextUtils.isEmpty(versionName)) {
            sSdkVersionName = versionName;
        }
    }

    public static Context storageContext() {
        return sStorageContext;
    }
}
