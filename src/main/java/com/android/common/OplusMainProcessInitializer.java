/*
 * Runs the launcher main-process startup by extending the quickstep initializer's init with a
 * fixed sequence of setup calls on singletons and static helpers, all on the calling thread except
 * the ROM update setup. Logging is set up first, then the superclass init runs, then feature,
 * screen, multi-app, power-mode, provisioning, mode, workspace, tracking, prediction, fold-state,
 * low-power, widget and archive setup follow in source order. Any step that depends on an earlier
 * one relies on this order being kept.
 */
package com.android.common;

import android.content.Context;

import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.debug.TraceLog;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.observer.LowPowerObserver;
import com.android.common.rus.RomUpdateUtil;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FoldStateMonitor;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.PackageCompatUtils;
import com.android.launcher.DefaultWorkspaceHelper;
import com.android.launcher.download.DownloadAppsManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher3.aer.ProvisionManager;
import com.android.launcher3.pm.AppArchiveManager;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.util.NoteWidgetOfflineHelper;
import com.android.quickstep.QuickstepProcessInitializer;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.launchercommon.statistics.OplusTrackProxy;

public class OplusMainProcessInitializer extends QuickstepProcessInitializer {
    private static final String TAG = "OplusMainProcessInitializer";
    public OplusMainProcessInitializer(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        // Logging and the provider log controller are set up before the warning below and before
        // super.init, so that warning is written only after logging is initialized.
        LogUtils.init();
        ProviderLogController.INSTANCE.init(context);
        LogUtils.w(TAG, "init");
        super.init(context);
        PackageCompatUtils.initInstallStatus(context);
        AppFeatureUtils.init();
        // The returned config is discarded; the call is made only so the instance gets created or
        // loaded during startup.
        TaskbarSettingsConfig.get(context);
        FeatureOption.initFeature(context);
        ScreenInfo.initScreenData(context);
        MultiAppManager.getInstance().resetAddedMultiApp();
        // ROM update init runs on a pool thread, so init can return before it finishes and later
        // steps must not assume it is done.
        Executors.THREAD_POOL_EXECUTOR.submit(
                () -> RomUpdateUtil.getInstance(context).init());
        // Called only to create the download manager instance; the result is not kept.
        DownloadAppsManager.getInstance(context);
        // The observer is registered before the enable-activity setup on the same instance.
        SuperPowerModeManager.getInstance(context).registerSuperPowerModeObserver();
        SuperPowerModeManager.getInstance(context).initEnableActivity();
        ProvisionManager.getInstance().init(context);
        // Trace logs go to the application context's private files directory, not to a directory
        // derived from the context passed in.
        TraceLog.setDir(context.getApplicationContext().getFilesDir());
        LauncherModeManager.getInstance().init(context);
        DefaultWorkspaceHelper.getCustomizer(context).onApplicationCreated(context);
        OplusTrackProxy.init(context, true);
        PredictedAppManager.getInstance().init();

        // getInstance can return null here, and fold-helper init is then skipped, while the fold
        // state monitor below is always initialized.
        if (OplusFoldStateHelper.getInstance() != null) {
            OplusFoldStateHelper.getInstance().init(context);
        }
        FoldStateMonitor.getInstance(context).init();
        LowPowerObserver.register(context);
        NoteWidgetOfflineHelper.updateNoteAndCalendarWidget(context);

        AppArchiveManager.initArchiveManager(context);
    }
}
