/*
 * Turns a pair of running tasks into a pinned launcher shortcut that opens both apps. The public
 * addSplitScreenCombination orders the two tasks, resolves each to a package through
 * getPackageName, records the pair with StackDividerStatisticUtils, and rejects a pair of the same
 * package and user. It then calls the private overload, which gathers labels, builds a combined
 * bitmap through a builder class loaded by name, and fetches launch intents. It requests the pin
 * only when all five of these values are non-null. Failures are logged and reported as false.
 */
package com.oplus.splitscreen.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.PersistableBundle;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.splitscreen.OplusSplitScreenManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SplitScreenCombinationIconUtil {
    private static final String TAG = "SplitScreenCombinationIconUtil";
    /**
     * Source of the package manager, the shortcut service and the icon builder's constructor
     * argument.
     */
    private Context mContext;

    public SplitScreenCombinationIconUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the package is not installed; a null icon is still passed to the icon
     * builder.
     */
    private Drawable getApplicationIcon(String packageName) {
        Drawable appIcon = null;
        try {
            PackageManager packageManager = this.mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            appIcon = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * For userId 999 the label is the multi-app manager's alias for the package; for any other
     * user it is the installed app label. A missing package gives null, which later prevents the
     * shortcut.
     */
    private String getApplicationName(String packageName, int userId) {
        String appName;
        try {
            if (userId == 999) {
                appName = OplusMultiAppManager.getInstance().getMultiAppAlias(packageName);
            } else {
                appName = this.mContext.getPackageManager()
                        .getApplicationLabel(this.mContext.getPackageManager()
                                .getApplicationInfo(packageName, 0)).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appName = null;
        }
        return appName;
    }

    /**
     * Picks the package that stands for a task. The top activity's package is the default. The
     * base activity's package is used instead when the top package has no launch intent and the
     * base is settings, or when the top package is the permission controller. If the split-screen
     * state for the launch intent is not 1001, the base activity's package is returned whatever
     * was picked above. For example, with top A (launchable) and base B, state 1001 gives A and
     * any other state gives B.
     */
    public static String getPackageName(Context context, ActivityManager.RunningTaskInfo
            runningTaskInfo) {
        PackageManager packageManager = context.getPackageManager();
        // A missing package manager gives null instead of an exception.
        if (packageManager == null) {
            LogUtil.debugW(TAG, " getPackageName; Some parameters are null, return!");
            return null;
        }
        String topPackage = runningTaskInfo.topActivityInfo.packageName;
        String pkgName;
        Intent launchIntent = packageManager.getLaunchIntentForPackage(topPackage);
        if ((launchIntent == null && "com.android.settings"
                .equals(runningTaskInfo.baseActivity.getPackageName()))
                || "com.android.permissioncontroller".equals(topPackage)) {
            pkgName = runningTaskInfo.baseActivity.getPackageName();
        } else {
            pkgName = topPackage;
        }
        if (OplusSplitScreenManager.getInstance().getSplitScreenState(launchIntent)
                != 1001) {
            return runningTaskInfo.baseActivity.getPackageName();
        } else {
            return pkgName;
        }
    }

    public boolean addSplitScreenCombination(ActivityManager.RunningTaskInfo topRunningTaskInfo,
                                             ActivityManager.RunningTaskInfo secondRunningTaskInfo, int position) {
        ActivityManager.RunningTaskInfo topTask;
        ActivityManager.RunningTaskInfo secondTask;
        // Position 1 swaps the tasks, so the second task's app comes first in the label, id and
        // intents; any other value keeps the given order.
        if (position != 1) {
            topTask = topRunningTaskInfo;
            secondTask = secondRunningTaskInfo;
        } else {
            topTask = secondRunningTaskInfo;
            secondTask = topRunningTaskInfo;
        }
        boolean result = false;
        try {
            String packageName1 = getPackageName(mContext, topTask);
            String packageName2 = getPackageName(mContext, secondTask);
            // Recorded before the same-app check, so rejected pairs are recorded too.
            StackDividerStatisticUtils.getSplitScreenMenuOperationInfo()
                    .setSaveSplitCombination(packageName1, packageName2);
            int userId1 = topTask.userId;
            int userId2 = secondTask.userId;
            // Only an identical package and user is refused; the same package under users 0 and 10
            // goes on to the shortcut.
            if (packageName1 != null && packageName1.equals(packageName2) && userId1 == userId2) {
                LogUtil.debugW(TAG, " can't add same app as split pair");
                return false;
            }
            // Exceptions from either lookup or from the recording step are caught below and give
            // false.
            result =  addSplitScreenCombination(packageName1, userId1,
                            packageName2, userId2);
        } catch (Exception e) {
            LogUtil.debugE(TAG, " addSplitScreenCombination exception!");
            e.printStackTrace();
        }
        return result;
    }

    private boolean addSplitScreenCombination(String packageName1, int userId1, String packageName2,
                                              int userId2) {
        boolean addSuccess = false;
        String appName1 = getApplicationName(packageName1, userId1);
        String appName2 = getApplicationName(packageName2, userId2);
        Bitmap combinationIcon = null;
        try {
            // The builder class is located by name at runtime and its makeIcon(Drawable, String,
            // Drawable, String) is invoked; if the class or method is absent, combinationIcon
            // stays null and no shortcut is requested.
            String builderClassName = "com.oplus.util.PairTaskIconBuilder";
            Class<?> pairTaskIcon = Class.forName(builderClassName);
            Constructor<?> action = pairTaskIcon.getConstructor(Context.class);
            Object iconBuilder = action.newInstance(mContext);
            Method method = pairTaskIcon.getMethod("makeIcon", Drawable.class,
                    String.class, Drawable.class, String.class);
            combinationIcon =
                    (Bitmap) method.invoke(iconBuilder, getApplicationIcon(packageName1),
                            packageName1, getApplicationIcon(packageName2), packageName2);
        } catch (Exception e) {
            LogUtil.debugE(TAG, "An exception occurred at make split screen combination icon.");
            e.printStackTrace();
        }
        // Null when a package has no launcher entry, which also blocks the shortcut below.
        Intent intent1 = mContext.getPackageManager()
                .getLaunchIntentForPackage(packageName1);
        Intent intent2 = mContext.getPackageManager()
                .getLaunchIntentForPackage(packageName2);
        if (appName1 != null && appName2 != null && combinationIcon != null && intent1 != null && intent2 != null) {
            // Example: labels "Maps" and "Notes" for packages a.b and c.d give the label
            // "Maps|Notes" and the id "a.b|c.d"; the id uses only package names in pair order.
            String combinationName = appName1 + "|" + appName2;
            String combinationId = packageName1 + "|" + packageName2;
            Icon icon = Icon.createWithBitmap(combinationIcon);
            ShortcutInfo.Builder configuration =
                    new ShortcutInfo.Builder(mContext, combinationId);
            configuration.setIcon(icon);
            configuration.setShortLabel(combinationName);
            // Both launch intents are attached in pair order.
            Intent[] intentArr = new Intent[2];
            intentArr[0] = intent1;
            intentArr[1] = intent2;
            configuration.setIntents(intentArr);
            // Extras record each package and user id alongside two flags that mark the shortcut as
            // a combination and skip confirmation.
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putBoolean("SKIP_CONFIRM", true);
            persistableBundle.putBoolean("isSplitScreenCombination", true);
            persistableBundle.putString("pkgName1", packageName1);
            persistableBundle.putString("pkgName2", packageName2);
            persistableBundle.putInt("userId1", userId1);
            persistableBundle.putInt("userId2", userId2);
            configuration.setExtras(persistableBundle);
            ShortcutManager shortcutManager = (ShortcutManager) mContext
                    .getSystemService(
                            Context.SHORTCUT_SERVICE);
            // No result callback is supplied, so only the boolean from the request is returned.
            addSuccess = shortcutManager
                    .requestPinShortcut(configuration.build(), null);
        } else {
            LogUtil.debugW(TAG, " addSplitScreenCombination; Some parameters are null, return!");
        }
        return addSuccess;
    }
}
