/*
 * Static lookups about installed and running packages: an app's icon for a given user, the first
 * launcher activity of a package, and whether a package under a given user is among the top apps
 * reported by OplusActivityManager. Failed lookups, empty results and remote errors come back as
 * null or false instead of being thrown.
 */
package com.oplus.zoom.ui.common;

import android.app.OplusActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class UiUtil {
    public static Drawable getAppDrawable(Context context, String packageName, int userId) {
        PackageManager pkgManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            UiLogUtils.d("getApplicationInfo by userId = " + userId);
            // MATCH_DISABLED_COMPONENTS makes disabled apps findable too.
            applicationInfo = pkgManager.getApplicationInfoAsUser(packageName, PackageManager.MATCH_DISABLED_COMPONENTS, userId);
        } catch (PackageManager.NameNotFoundException e) {
            // The package message becomes the log sub-tag and the exception text becomes the body;
            // callers get null and must handle a missing icon.
            UiLogUtils.w("ApplicationInfo cannot be found for pkg:" + packageName, e.getMessage());
            return null;
        }
        Drawable drawable = pkgManager.getApplicationIcon(applicationInfo);
        return drawable;
    }

    public static ResolveInfo getResolveInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            UiLogUtils.d("getResolveInfo failed, packageName is null");
            return null;
        }
        // A main launcher intent limited to the package; when the package has several launcher
        // activities, the first one the package manager lists is returned.
        Intent monkeyIntent = new Intent(Intent.ACTION_MAIN, null);
        monkeyIntent.setPackage(packageName);
        monkeyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        monkeyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(monkeyIntent, 0);
        if (infoList == null || infoList.size() <= 0) {
            UiLogUtils.d(" getResolveInfo failed, packageName = " + packageName);
            return null;
        }
        return infoList.get(0);
    }

    public static boolean isPackageShowOnFront(OplusActivityManager ams, String packageName, int userId) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Starts empty so that a RemoteException falls through to the empty check below and yields
        // false.
        List<OplusAppInfo> appSwitchInfos = new ArrayList();
        try {
            appSwitchInfos = ams.getAllTopAppInfos();
        } catch (RemoteException ex) {
            ex.printStackTrace();
            UiLogUtils.e(" getAllTopAppInfos failed.. ", ex);
        }
        if (appSwitchInfos == null || appSwitchInfos.size() == 0) {
            UiLogUtils.w(" getAllTopAppInfos failed, appInfos is null");
            return false;
        }
        for (int index = 0; index < appSwitchInfos.size(); index++) {
            OplusAppInfo appSwitchInfoItem = appSwitchInfos.get(index);
            if (!(appSwitchInfoItem == null || appSwitchInfoItem.appInfo == null)) {
                String appPkgName = appSwitchInfoItem.appInfo.packageName;
                int usedUserId;
                try {
                    // The user comes from the uid; for example, uid 1010123 gives user 10. If this
                    // throws, the requested userId is used, so only the package name decides the
                    // match.
                    usedUserId = UserHandle.getUserId(appSwitchInfoItem.appInfo.uid);
                } catch (Exception e) {
                    usedUserId = userId;
                    UiLogUtils.e("getUserId failed : UnSupportedApiVersionException", e);
                }
                // Package names are compared ignoring case, and the first match ends the scan.
                if (packageName.equalsIgnoreCase(appPkgName) && userId == usedUserId) {
                    return true;
                }
            }
        }
        return false;
    }
}
