/*
 * COTA customizer that, guarded by a shared-pref flag, empties the launcher database and reloads
 * the model once a layout package is available. resetDatabaseAndReload checks the flag and then
 * schedules the reset on the worker thread after 1000 ms. The reset infers the layout package and
 * stops if there is none. Otherwise it asks the provider to create an empty database, forces a
 * model reload, marks the drawer data for first load and sets the flag so later calls skip.
 * isLauncherLayoutAdded lets callers check whether newly added apps include that layout package.
 */
package com.android.launcher.operators;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.android.common.config.DebugLog2;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.basecommon.log.LogUtils;

import java.util.List;

/**
 * COTA通用版
 */
public class GeneralCotaCustomizer extends GeneralCustomizer {

    public static final Customizer INSTANCE = new GeneralCotaCustomizer();
    private static final String TAG = "GeneralCotaCustomizer";

    /**
     * Delay in milliseconds before the scheduled reset runs on the worker thread.
     */
    private static final long COTA_RESET_LAYOUT_DELAY = 1000;

    /**
     * Runs the reset at once on the calling thread and skips the have-reset flag check that
     * resetDatabaseAndReload makes.
     */
    public static void resetDatabaseAndReloadNow(Context context, OplusLauncherModel launcherModel) {
        doResetDatabaseAndReload(context, launcherModel);
    }

    private static final String HAVE_RESET_LAUNCHER_KEY = "have_reset_launcher";

    private static boolean hasResetLauncher(Context context) {
        boolean haveResetLauncher = LauncherSharedPrefs.getBoolean(context, HAVE_RESET_LAUNCHER_KEY, false);
        DebugLog2.logBoolean("hasResetLauncher: ", TAG, haveResetLauncher);
        return haveResetLauncher;
    }

    /**
     * 检查新增应用中是否包含桌面布局包
     */
    public static boolean isLauncherLayoutAdded(Context context, List<AppInfo> data) {
        AppInfo appInfo;
        // A null or empty list gives false before any layout lookup is done.
        if(data == null || data.isEmpty()){
            return false;
        }

        // Inference runs before the getter on every check. An empty result means no layout
        // package, and the method then gives false.
        CustomLayoutHelper.getInstance().inferLauncherLayoutPackage(context);
        String  launcherLayoutPackage = CustomLayoutHelper.getInstance().getLauncherLayoutPackage();
        if (TextUtils.isEmpty(launcherLayoutPackage)) {
            return false;
        }
        for (int i = 0; i < data.size(); i++) {
            appInfo = data.get(i);
            // Matches on package only, so any app whose component belongs to the layout package
            // counts. Entries with no component are skipped.
            if(appInfo.componentName!=null && launcherLayoutPackage.equals(appInfo.componentName.getPackageName())){
                return true;
            }
        }
        return false;
    }


    private static void doResetDatabaseAndReload(Context context, LauncherModel launcherModel) {

        CustomLayoutHelper.getInstance().inferLauncherLayoutPackage(context);
        String  launcherLayoutPackage = CustomLayoutHelper.getInstance().getLauncherLayoutPackage();
        // Returns without setting the flag, so a later resetDatabaseAndReload call can try again
        // once the layout package appears.
        if (TextUtils.isEmpty(launcherLayoutPackage)) {
            LogUtils.d(TAG, "resetDatabaseAndReload layout plugin not ready");
            return;
        }

        // The database is emptied before forceReload, so the reload sees the emptied database.
        LauncherSettings.Settings.call(context.getContentResolver(), "create_empty_db");
        launcherModel.forceReload();
        LauncherSharedPrefs.setFirstLoadDrawerLauncherDataFlag(context, true);
        // The flag is set only at the end of the full reset path, never when the layout package is
        // missing.
        setHasResetLauncherFlag(context);
    }

    private static void setHasResetLauncherFlag(Context context) {
        LogUtils.d(TAG, "setHasResetLauncherFlag.");
        LauncherSharedPrefs.putBoolean(context, HAVE_RESET_LAUNCHER_KEY, true);
    }

    /**
     * 重置数据
     */
    public void resetDatabaseAndReload(Context context) {
        // Once the flag is set, later calls do nothing.
        if (hasResetLauncher(context)) {
            return;
        }
        LogUtils.d(TAG, "resetDatabaseAndReload");
        final OplusLauncherModel launcherModel = LauncherAppState.getInstance(context).getModel();
        // The flag is checked only when scheduling, so calls made within the 1000 ms delay each
        // schedule their own reset.
        final Runnable r = () -> resetDatabaseAndReloadNow(context, launcherModel);
        LauncherModel.runOnWorkerThreadDelayed(r, COTA_RESET_LAYOUT_DELAY);
    }
}
