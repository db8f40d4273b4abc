/*
 * Static helpers for launcher windows and items: switching a window's home and menu key handling
 * through the window manager wrapper, null-tolerant whitespace trimming, a type check, and
 * deciding whether the batch-selection uninstall button is enabled. The key-state helpers read the
 * current state first and write only when it differs, setting the window's own attributes back
 * after a write. Exceptions from the wrapper are caught and logged rather than thrown.
 */
package com.android.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Debug;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.common.rus.CanAddIconToLauncherManager;
import com.android.launcher.Launcher;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.oplus.basecommon.log.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenericUtils {
    private static final String TAG = "GenericUtils";

    /**
     * True when any one of three checks passes: the item can be uninstalled, its icon can be
     * deleted, or its target package is one allowed to add icons to the launcher.
     */
    private static boolean isUninstallable(Launcher launcher, ItemInfoWithIcon info) {
        return PackageUtils.isCanUninstall(info, launcher) || PackageUtils.isCanDeleteIcon(info)
                || CanAddIconToLauncherManager.getInstance().isCanAddIconToLauncherPkg(info.
                getTargetPackage());
    }

    public static void enableWindowHomeMenuKey(Activity activity, boolean enable) {
        if (activity == null) {
            LogUtils.i(TAG, "enableWindowHomeMenuKey: activity is null");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            LogUtils.i(TAG, "enableWindowHomeMenuKey: window is null");
            return;
        }
        // Passing true maps to state 0 and false to state 1; ignoreHomeMenuKey always uses 1, the
        // same as passing false here.
        int flag = enable ? 0 : 1;
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            if (WindowManagerWrapper.getHomeAndMenuKeyState(window) != flag) {
                WindowManagerWrapper.setHomeAndMenuKeyState(window, flag);
                window.setAttributes(params);
            }
        } catch (Exception e) {
            ExceptionLogger.logError("enableWindowHomeMenuKey e: ", TAG, e);
        }
    }

    /**
     * Sets state 1 on the dialog's window through setHomeAndMenuKeyStateFlag, which also writes a
     * file log with the caller chain; a null dialog or window is only logged.
     */
    public static void ignoreHomeMenuKey(Dialog dialog) {
        if (dialog == null) {
            LogUtils.i(TAG, "ignoreHomeMenuKey dialog is null!");
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            LogUtils.d(TAG, "enableWindowHomeMenuKey: window is null");
            return;
        }
        int flag = 1;
        WindowManager.LayoutParams params = window.getAttributes();
        GenericUtils.setHomeAndMenuKeyStateFlag(window, params, flag);
    }

    public static boolean isInstanceof(Object o, Class<?> cls) {
        // Returns false when o is null; a null cls throws NullPointerException.
        return cls.isInstance(o);
    }

    /**
     * Sets the home and menu key state flag of the window when it differs from the
     * current one.
     *
     * @param window the window been set.
     * @param params LayoutParams of the window.
     * @param flag   the home key handling flag.
     */
    public static void setHomeAndMenuKeyStateFlag(Window window,
            WindowManager.LayoutParams params, int flag) {
        try {
            // Every call is logged to file with the old and new state and up to seven callers,
            // even when nothing changed; exceptions are logged to file rather than rethrown.
            int oldFlag = WindowManagerWrapper.getHomeAndMenuKeyState(window);
            if (oldFlag != flag) {
                if (window != null) {
                    WindowManagerWrapper.setHomeAndMenuKeyState(window, flag);
                    window.setAttributes(params);
                } else {
                    WindowManagerWrapper.setHomeAndMenuKeyState(window, flag);
                }
            }
            LogUtils.toFile(TAG, "setHomeAndMenuKeyStateFlag oldFlag = " + oldFlag + " flag = "
                    + flag + " window = " + window + " params = " + params
                    + " \nCall = " + Debug.getCallers(7));
        } catch (Exception e) {
            LogUtils.toFile(TAG, "setHomeAndMenuKeyStateFlag setHomeAndMenuKeyState e: "
                    + e);
        }
    }

    /**
     * Matches a leading run of whitespace or space-separator characters, or a trailing run; inner
     * characters never match, so replacing with an empty string leaves the middle untouched.
     */
    private static final Pattern sTrimPattern =
            Pattern.compile("(^[\\s|\\p{javaSpaceChar}]*)|([\\s|\\p{javaSpaceChar}]*$)");

    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        // Just strip any sequence of whitespace or java space characters from the beginning and end
        Matcher m = sTrimPattern.matcher(s);
        return m.replaceAll("");
    }

    /**
     * Enables the button when at least one selected view's tag is an item with an icon that passes
     * isUninstallable; the stream stops at the first match, and an empty selection, or one with
     * only other item types, gives false.
     */
    public static boolean isEnableUninstallButton(final Launcher launcher) {
        // Without the launcher or its batch drag manager there is no selection to inspect, so the
        // button stays disabled and an error is logged.
        if (launcher == null || launcher.getBatchDragViewManager() == null) {
            LogUtils.e(TAG, "isEnableUninstallButton: false, launcher is null or "
                    + "batchDragViewManager is null!");
            return false;
        }
        // 查找是否包含可删除或卸载的应用
        return launcher.getBatchDragViewManager().getSelectedViewList().stream().map(
                v -> ((View) v).getTag()).filter(
                        baseItemInfo -> baseItemInfo instanceof ItemInfoWithIcon).map(baseItemInfo ->
                        (ItemInfoWithIcon) baseItemInfo).anyMatch(itemInfoWithIcon ->
                        GenericUtils.isUninstallable(launcher, itemInfoWithIcon));
    }
}
