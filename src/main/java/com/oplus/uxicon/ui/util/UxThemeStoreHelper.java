/*
 * Finds which theme store package is installed, checks that it resolves the intents this app
 * sends, and opens its icon page. getPackage picks the store, and every resolution check accepts
 * only activities from that package. startMoreIconActivity chooses between the deep link
 * DP_MORE_ICON and the ACTION_MORE_ICON action. Before launching, it calls checkThemeStoreEnable,
 * which offers a dialog to re-enable a disabled store, and the dialog's confirm button then
 * launches through startThemeStoreActivity.
 */
package com.oplus.uxicon.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.uxicon.ui.R;

import java.util.List;

/**
 * 主题商店工具类
 */
public class UxThemeStoreHelper {

    public static final String TAG = "UxThemeStoreHelper";

    public static final String DP_MORE_ICON = "oaps://theme_individuation/classify?resType=19&callingPackage=com.oplus.uxdesign&enterId=100059";
    public static final String PACKAGE_HEYTAP = "com.heytap.themestore";
    public static final String PACKAGE_THEMESTORE_OVERSEA = "com.oplus.themestore";
    public static final String PACKAGE_THEMESTORE = "com.nearme.themestore";
    public static final String PACKAGE_THEMESPACE = "com.nearme.themespace";

    public static final String ACTION_THEME_STORE = "com.nearme.themespace.SET_THEME";
    public static final String ACTION_MORE_ICON = "com.oplus.themestore.action.icon";
    public static final String EXTRA_FROM_TAG = "extra_from_tag";
    public static final String EXTRA_FROM_VALUE = "extra_from_uxiconstyle";
    public static final String EXTRA_FROM_VALUE_UXDESIGN = "extra_from_uxdesign";

    /**
     * Matches the DialogInterface.OnClickListener signature so it can be passed as a method
     * reference for the negative button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Returns false when no store package is found or the store is disabled. In the disabled case
     * it also shows the enable dialog, so callers stop here and the dialog continues the flow.
     */
    public static boolean checkThemeStoreEnable(Context context) {
        String target = getPackage(context);
        ApplicationInfo applicationInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(target, 512);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "checkThemeStoreEnable error: applicationInfo not exist.");
            return false;
        }
        boolean state = applicationInfo.enabled;
        if (!state) {
            // 应用被禁用时弹出启用提示
            Log.w(TAG, "checkThemeStoreEnable theme store not enabled.");
            showApplicationEnableDialog(context, applicationInfo.packageName, applicationInfo);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks candidates in a fixed order and returns the first one installed: PACKAGE_HEYTAP, then
     * PACKAGE_THEMESTORE_OVERSEA, PACKAGE_THEMESPACE, and PACKAGE_THEMESTORE. Returns null when
     * none exists.
     */
    public static String getPackage(Context context) {
        if (isPackageExist(context, PACKAGE_HEYTAP)) {
            return PACKAGE_HEYTAP;
        } else if (isPackageExist(context, PACKAGE_THEMESTORE_OVERSEA)) {
            return PACKAGE_THEMESTORE_OVERSEA;
        } else if (isPackageExist(context, PACKAGE_THEMESPACE)) {
            return PACKAGE_THEMESPACE;
        } else if (isPackageExist(context, PACKAGE_THEMESTORE)) {
            return PACKAGE_THEMESTORE;
        } else {
            return null;
        }
    }

    /**
     * A null or empty action gives false. Otherwise an implicit intent carrying just the action is
     * checked through the Intent overload.
     */
    public static boolean isIntentExist(Context context, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        Intent intent = new Intent(action);
        return isIntentExist(context, intent);
    }

    /**
     * Any NameNotFoundException is treated as "not installed".
     */
    public static boolean isPackageExist(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 256);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Requires, in order: a context, an installed store, the action resolving to that store, and a
     * launcher entry for the store.
     */
    public static boolean isShow(Context context, String action) {
        if (context == null) {
            return false;
        }
        String target = getPackage(context);
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        if (!isIntentExist(context, action)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(target);
        return intent != null;
    }

    /**
     * Does nothing if the context is an Activity that is finishing or destroyed, because the
     * dialog needs a live window.
     */
    public static void showApplicationEnableDialog(final Context context, final String packageName, ApplicationInfo applicationInfo) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        try {
            final PackageManager pm = context.getPackageManager();
            CharSequence label = applicationInfo.loadLabel(pm);
            COUIAlertDialogBuilder mAlert = new COUIAlertDialogBuilder(context);
            // Both the title and the message embed the app label loaded from applicationInfo.
            AlertDialog dialog = mAlert.setTitle(context.getString(R.string.dialog_app_cannot_open_title, label))
                    .setMessage(context.getString(R.string.dialog_app_enable_detail, label))
                    .setPositiveButton(R.string.app_enabled, (dialog1, which) -> {
                        try {
                            // DONT_KILL_APP enables the store in place. The launch below runs only
                            // if enabling succeeded.
                            pm.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        } catch (Exception e) {
                            Log.d(TAG, "setApplicationEnable: error:" + e.getMessage());
                            // If enabling fails, the store is not launched.
                            return;
                        }
                        // Always opens the ACTION_MORE_ICON page, even when the original caller
                        // was heading for the deep link.
                        startThemeStoreActivity(context, ACTION_MORE_ICON);

                    })
                    .setNegativeButton(R.string.app_enable_dialog_cancel, UxThemeStoreHelper::dismissDialog)
                    .show();
            // Set after show so that back presses and outside taps do not close the dialog; the
            // user must pick a button.
            dialog.setCancelable(false);
            final View view = dialog.findViewById(android.R.id.message);
            if (view instanceof TextView) {
                ((TextView) view).setGravity(Gravity.START | Gravity.CENTER);
            }
        } catch (WindowManager.BadTokenException e) {
            // Thrown when the context's window token is no longer valid. The dialog is then simply
            // not shown.
            Log.e(TAG, "setApplicationEnable: error:" + e.getMessage());
        }
    }

    public static void startMoreIconActivity(Context context) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(DP_MORE_ICON));
        // A non-Activity context has no task to start into, so the deep-link intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The deep link is used only on devices that are neither tablets nor counted by
        // isFoldDevicesExcludeDragon, and only if it resolves to the store. For example, on a
        // tablet this is false and the action path is taken.
        boolean jumpToNewPage = !UxScreenUtil.isPadDevices() &&
                !UxScreenUtil.isFoldDevicesExcludeDragon() &&
                UxThemeStoreHelper.isIntentExist(context, intent);
        Log.d(TAG, "startMoreIconActivity jumpToNewPage=" + jumpToNewPage);
        // When neither route resolves, nothing is launched and no enable dialog is shown.
        if (!jumpToNewPage && !UxThemeStoreHelper.isIntentExist(context, ACTION_MORE_ICON)) {
            Log.d(TAG, "startMoreIconActivity error: intent not exist.");
            return;
        }

        // Runs after the resolution checks. A disabled store ends the flow here, with the dialog
        // on screen.
        if (!UxThemeStoreHelper.checkThemeStoreEnable(context)) {
            return;
        }

        if (jumpToNewPage) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                Log.e(TAG, "startMoreIconActivity error: activity not found.");
            }
        } else {
            startThemeStoreActivity(context, ACTION_MORE_ICON);
        }
    }

    /**
     * Always adds FLAG_ACTIVITY_NEW_TASK, so any Context works. If getPackage finds no store, the
     * package is null and the intent stays implicit. This launch has no ActivityNotFoundException
     * handler, so such an exception propagates to the caller.
     */
    public static void startThemeStoreActivity(Context context, String actionId) {
        String target = getPackage(context);
        Intent intent = new Intent(actionId);
        intent.setPackage(target);
        intent.putExtra(EXTRA_FROM_TAG, EXTRA_FROM_VALUE);
        intent.putExtra("from", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True only if some activity that resolves the intent belongs to the package getPackage picks.
     * Returns false for a null intent, no store, or no matching activities.
     */
    public static boolean isIntentExist(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        String target = getPackage(context);
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 512);
        if (list == null || list.size() == 0) {
            return false;
        }
        for (ResolveInfo info : list) {
            if (info.activityInfo != null && TextUtils.equals(info.activityInfo.packageName, target)) {
                return true;
            }
        }
        return false;
    }
}
