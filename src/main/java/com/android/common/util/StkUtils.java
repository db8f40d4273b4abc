/*
 * Helpers for the stk apps. getStkName can replace an activity's label with the value of a system
 * property named in its meta-data. loadStkComponentAliases lists the stk activities for the
 * current user and, for each recognized class name, records older flattened component names as
 * aliases through mapAppend, which grows each key's array and logs the result. isStkApp is a plain
 * package name check.
 */
package com.android.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.common.config.ErrorLogger;
import com.android.launcher.OplusLauncherAppsCompat;
import com.oplus.basecommon.log.LogUtils;

import java.util.HashMap;
import java.util.List;

public class StkUtils {
    public static final String ACTION_CHANGE_STK_LABLE = "oplus.intent.action.CHANGE_STK_LABLE";
    /**
     * Meta-data key whose value is the name of a system property, not the label itself.
     */
    private static final String META_DATA_KEY_STK_NAME = "stk_name_key";
    public static final String MTK_STK_PACKAGENAME = "com.mediatek.StkSelection";
    public static final String STK_MTK_COMPONTNAME_CLASSNAME1 = "com.android.stk.StkLauncherActivityI";
    public static final String STK_MTK_COMPONTNAME_CLASSNAME1_NEW = "com.android.stk.mtk.StkLauncherActivityI";
    public static final String STK_MTK_COMPONTNAME_CLASSNAME2 = "com.android.stk.StkLauncherActivityII";
    public static final String STK_MTK_COMPONTNAME_CLASSNAME2_NEW = "com.android.stk.mtk.StkLauncherActivityII";
    public static final String STK_PACKAGENAME = "com.android.stk";
    /**
     * Read from BrandComponentUtils, so it may be empty, and loadStkComponentAliases picks its
     * branch by whether this and the second such name are empty.
     */
    public static final String STK_QUALCOM_COMPONTNAME_CLASSNAME1 = BrandComponentUtils.getString(BrandComponentUtils.STKUTILS_STK_QUALCOM_COMPONTNAME_CLASSNAME1);
    public static final String STK_QUALCOM_COMPONTNAME_CLASSNAME1_NEW = "com.android.stk.OplusStkLauncherActivity1";
    public static final String STK_QUALCOM_COMPONTNAME_CLASSNAME2 = BrandComponentUtils.getString(BrandComponentUtils.STKUTILS_STK_QUALCOM_COMPONTNAME_CLASSNAME2);
    public static final String STK_QUALCOM_COMPONTNAME_CLASSNAME2_NEW = "com.android.stk.OplusStkLauncherActivity2";
    private static final String TAG = "StkUtils";

    /**
     * Returns orignLabel whenever the activity info, context, meta-data, property name or property
     * value is missing or empty, and also on NameNotFoundException. The direct-boot flags let the
     * activity resolve in either storage state.
     */
    public static String getStkName(Context context, LauncherActivityInfo launcherActivityInfo, String orignLabel) {
        ActivityInfo ainfo;
        String label;
        String name = orignLabel;
        LogUtils.d(TAG, "getStkName: LauncherActivityInfo: " + (launcherActivityInfo != null ? launcherActivityInfo.getComponentName() : "null."));
        if (launcherActivityInfo != null) {
            try {
                if (context != null) {
                    ainfo = context.getPackageManager().getActivityInfo(launcherActivityInfo.getComponentName(), PackageManager.GET_META_DATA | PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
                } else {
                    ainfo = null;
                }
                BaseBundle metaData = ainfo != null ? ainfo.metaData : null;
                if (metaData != null) {
                    String prop = metaData.getString(META_DATA_KEY_STK_NAME);
                    LogUtils.i(TAG, "getStkName: stkNameProp: " + prop);
                    if (!TextUtils.isEmpty(prop)) {
                        // An unset property comes back empty, which keeps the previous name.
                        String propLabel = SystemProperties.get(prop);
                        if (TextUtils.isEmpty(propLabel)) {
                            label = name;
                        } else {
                            label = propLabel;
                        }
                        name = label;
                    }
                } else {
                    LogUtils.i(TAG, "getStkName: No metaData.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                ErrorLogger.logError("getStkName: Exception: ", e, TAG);
            }
        }
        return name;
    }

    public static boolean isStkApp(String packageName) {
        return "com.android.stk".equals(packageName) || "com.mediatek.StkSelection".equals(packageName);
    }

    /**
     * Fills the caller's map in place, keyed by LauncherActivityInfo. Every alias is built with
     * package com.android.stk, even when the activities came from the fallback package.
     */
    public static void loadStkComponentAliases(Context context, HashMap<LauncherActivityInfo, String[]> stkComponentAlias) {
        UserHandle user = Process.myUserHandle();
        OplusLauncherAppsCompat launcherApps = OplusLauncherAppsCompat.getInstance(context);
        List<LauncherActivityInfo> infos = launcherApps.getActivityList("com.android.stk", user);
        if (infos.isEmpty()) {
            // Falls back to the second package through a different lookup method on the same
            // compat wrapper.
            infos = launcherApps.getLauncherAppsActivityList(MTK_STK_PACKAGENAME, user);
        }
        if (infos.isEmpty()) {
            LogUtils.d(TAG, "loadStkComponentAliases no stk component found, return");
            return;
        }
        // There are three branch sets, chosen by which BrandComponentUtils names are non-empty.
        // For instance, when the first is non-empty and the activity class equals its _NEW
        // counterpart, it gets two aliases: the brand name and the other family's first _NEW name.
        for (LauncherActivityInfo info : infos) {
            if (!TextUtils.isEmpty(STK_QUALCOM_COMPONTNAME_CLASSNAME1)) {
                if (STK_QUALCOM_COMPONTNAME_CLASSNAME1_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_QUALCOM_COMPONTNAME_CLASSNAME1).flattenToString());
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME1_NEW).flattenToString());
                } else if (!TextUtils.isEmpty(STK_QUALCOM_COMPONTNAME_CLASSNAME2) && STK_QUALCOM_COMPONTNAME_CLASSNAME2_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_QUALCOM_COMPONTNAME_CLASSNAME2).flattenToString());
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME2_NEW).flattenToString());
                } else if (STK_MTK_COMPONTNAME_CLASSNAME1_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME1).flattenToString());
                } else if (STK_MTK_COMPONTNAME_CLASSNAME2_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME2).flattenToString());
                }
            } else if (!TextUtils.isEmpty(STK_QUALCOM_COMPONTNAME_CLASSNAME2)) {
                if (STK_QUALCOM_COMPONTNAME_CLASSNAME2_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_QUALCOM_COMPONTNAME_CLASSNAME2).flattenToString());
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME2_NEW).flattenToString());
                } else if (STK_MTK_COMPONTNAME_CLASSNAME1_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME1).flattenToString());
                } else if (STK_MTK_COMPONTNAME_CLASSNAME2_NEW.equals(info.getComponentName().getClassName())) {
                    mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME2).flattenToString());
                }
            } else if (STK_MTK_COMPONTNAME_CLASSNAME1_NEW.equals(info.getComponentName().getClassName())) {
                mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME1).flattenToString());
            } else if (STK_MTK_COMPONTNAME_CLASSNAME2_NEW.equals(info.getComponentName().getClassName())) {
                mapAppend(stkComponentAlias, info, new ComponentName("com.android.stk", STK_MTK_COMPONTNAME_CLASSNAME2).flattenToString());
            }
        }
    }

    /**
     * Stores a one-element array on first use; otherwise it replaces the entry with the array
     * returned by LauncherUtil.arrayAppend. Duplicate values are not filtered.
     */
    private static void mapAppend(HashMap<LauncherActivityInfo, String[]> stkComponentAlias, LauncherActivityInfo key, String value) {
        String[] origin = stkComponentAlias.get(key);
        if (origin == null) {
            stkComponentAlias.put(key, new String[]{value});
        } else {
            stkComponentAlias.put(key, LauncherUtil.arrayAppend(origin, value));
        }
        // The log lists the prior aliases, then the new one. For example, an existing ["a"] plus
        // value "b" logs "...[Alias][a][b]".
        StringBuilder sb = new StringBuilder("add stk component [New]");
        sb.append(key.getComponentName().flattenToString());
        sb.append(" [Alias]");
        if (origin != null) {
            for (String originItem : origin) {
                sb.append("[");
                sb.append(originItem);
                sb.append("]");
            }
        }
        sb.append("[");
        sb.append(value);
        sb.append("]");
        LogUtils.d("LaunchComponentAliasVerifier", sb.toString());
    }
}
