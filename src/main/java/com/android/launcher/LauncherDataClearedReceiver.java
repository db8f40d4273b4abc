package com.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.filter.GameAccelerationBoxHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

/**
 * Listens for the data-cleared action and rebuilds three app filter lists from scratch. onReceive
 * hands the rebuild to the model executor, so the broadcast thread returns at once, while
 * initAppFilters runs the same steps on the caller's thread.
 */
public class LauncherDataClearedReceiver extends BroadcastReceiver {
    private static final String TAG = "LauncherDataClearedReceiver";
    public static final String OPLUS_LAUNCHER_DATA_CLEARED = "com.android.launcher.action.OPLUS_LAUNCHER_DATA_CLEARED";

    public static void initAppFilters(Context context) {
        initFilters(context);
    }

    /**
     * Loads, in this order, the limited start-up app list, the deep-protected app set and the game
     * space app list, each from its singleton manager.
     */
    private static void initFilters(Context context) {
        AppLimitedStartUpManager appLimitedStartUpManager = AppLimitedStartUpManager.getInstance(context);
        appLimitedStartUpManager.initLimitAppList();
        DeepProtectedAppsManager deepProtectedAppsManager = DeepProtectedAppsManager.getInstance(context);
        deepProtectedAppsManager.init();
        GameAccelerationBoxHelper gameAccelerationBoxHelper = GameAccelerationBoxHelper.getInstance(context);
        gameAccelerationBoxHelper.initGameSpaceAppList();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than OPLUS_LAUNCHER_DATA_CLEARED is logged and otherwise ignored.
        if (intent == null) {
            LogUtils.d(TAG, "onReceive, intent == null, return");
            return;
        }
        String action = intent.getAction();
        LogUtils.d(TAG, "onReceive -- action = " + action);
        if (OPLUS_LAUNCHER_DATA_CLEARED.equals(action)) {
            OplusExecutors.INSTANCE.getMODEL_EXECUTOR_HELPER().execute(() -> initFilters(context));
        }
    }
}
