/*
 * Checks whether an installed package is enabled, re-enables it through the package manager, and
 * builds a themed alert dialog that asks the user to enable a disabled target app. getGrantDialog
 * looks the package up with disabled packages included and fills the title and message with the
 * target's label and the caller's label. Its positive button calls enableTargetApp before the
 * caller's accept callback, and the dismiss listener runs the caller's dismiss callback. The
 * methods keep no state between calls.
 */
package com.android.launcher3.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.launcher3.R;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.basecommon.log.LogUtils;

public class OplusMBAStartActivityHelper
{
    private static final String TAG = "OplusMBAStartActivityHelper";

    /**
     * Returns true only when the package is found and its enabled flag is set, so a disabled app
     * gives false rather than an exception. MATCH_DISABLED_COMPONENTS is what lets disabled
     * packages be found at all. A null context skips the lookup and gives false, and an unknown
     * package is logged and also gives false.
     */
    public static boolean checkAppAvailable(Context context, String packageName) {
        boolean flag = false;
        try {
            ApplicationInfo applicationInfo =
                    context != null
                            ? context.getPackageManager()
                                    .getApplicationInfo(
                                            packageName,
                                            PackageManager.MATCH_DISABLED_COMPONENTS)
                            : null;
            if (applicationInfo != null) flag = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.toFile(TAG, "checkAppAvailable failed!", e);
        }
        return flag;
    }

    /**
     * Returns false without touching the package manager when the context is null or the package
     * name is null or empty. Any exception from the enable call is logged and also yields false,
     * so true means only that the call returned normally.
     */
    public static boolean enableTargetApp(Context context, String targetPkg) {
        boolean flag = false;
        if (context != null && !TextUtils.isEmpty(targetPkg)) {
            try {
                LogUtils.toFile(TAG, "enableTargetApp: " + targetPkg);
                context.getPackageManager()
                        .setApplicationEnabledSetting(
                                targetPkg, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                flag = true;
            } catch (Exception e) {
                LogUtils.toFile(TAG, "enableTargetApp failed, pkg:" + targetPkg, e);
            }
        }
        return flag;
    }

    /**
     * Convenience overload that always builds a non-cancelable dialog.
     */
    public static Dialog getGrantDialog(
            Activity activity, String pkg, Runnable onAcceptRunnable, Runnable onDismissRunnable) {
        return getGrantDialog(activity, pkg, false, onAcceptRunnable, onDismissRunnable);
    }

    public static Dialog getGrantDialog(
            Activity activity,
            String pkg,
            boolean cancelable,
            Runnable onAcceptRunnable,
            Runnable onDismissRunnable) {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo targetAppl;
        try {
            targetAppl = packageManager.getApplicationInfo(pkg, PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.toFile(TAG, "checkAppAvailable failed!", e);
            targetAppl = null;
        }
        // Returns null instead of a dialog when the package cannot be found, so callers must check
        // the result before showing it.
        if (targetAppl == null) return null;
        CharSequence targetApplicationLabel = packageManager.getApplicationLabel(targetAppl);
        CharSequence currentApplicationLabel = packageManager.getApplicationLabel(activity.getApplicationInfo());
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(activity, R.style.Theme_COUI_Dialog_Alert);
        builder.setTitle(activity.getString(R.string.dialog_app_forbidden_title, targetApplicationLabel))
                .setCancelable(cancelable)
                .setMessage(activity.getString(R.string.dialog_app_forbidden_detail, targetApplicationLabel, currentApplicationLabel))
                .setPositiveButton(activity.getString(R.string.sim_enabled), (dialog, which) -> {
                    // The result of enableTargetApp is ignored, so onAcceptRunnable runs even when
                    // enabling failed.
                    enableTargetApp(activity, pkg);
                    LogUtils.toFile(TAG, "Accept clicked,enable pkg:" + pkg);
                    if (onAcceptRunnable != null) {
                        onAcceptRunnable.run();
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel_action), (dialog, which) -> {
                    LogUtils.toFile(TAG, "Cancel clicked,enable pkg:" + pkg);
                    // Dismissing here also fires the dismiss listener below, so onDismissRunnable
                    // runs on cancel as well.
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> {
                    LogUtils.toFile(TAG, "Dialog dismiss, pkg:" + pkg);
                    if (onDismissRunnable != null) {
                        onDismissRunnable.run();
                    }
                });
        // create() only builds the dialog, and the caller must show it.
        return builder.create();
    }
}
