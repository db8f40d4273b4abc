/*
 * Runs a batch of start-up initialisation off the calling thread: initOnWorker submits one task to
 * the shared thread pool and returns at once. Inside the task the steps run in order with the
 * application context: privacy manager start, children-mode observer, simple-mode guide card
 * state, then the feature-gated steps, and last the search entry precomputation. An exception in
 * one step ends the task, so any later steps are skipped.
 */
package com.android.common.util;

import android.content.Context;

import com.android.common.LauncherApplication;
import com.android.common.config.DebugLog2;
import com.android.common.config.FeatureOption;
import com.android.launcher.LauncherSimpleModeHelper;
import com.android.launcher.folder.download.utils.StorePreAssetLoader;
import com.android.launcher.model.ChildrenModeManager;
import com.android.launcher.model.SatelliteStateManage;
import com.android.launcher.pageindicators.SearchIndicatorEntryHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.privacy.OplusPrivacyManager;

public class LaterInitHelper {
    private static final String TAG = "LaterInitHelper";

    /**
     * 在工作线程中执行延迟初始化
     */
    public static void initOnWorker() {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            Context context = LauncherApplication.getAppContext();
            OplusPrivacyManager.getInstance().start(context);
            ChildrenModeManager.getInstance(context).registerChildrenModeObserver();
            LauncherSimpleModeHelper.getInstance().initSimpleModeGuidCardState(context);
            // Folder content preload paths are set up only when that feature option is on.
            if (FeatureOption.getSIsSupportFolderContentRecommend()) {
                StorePreAssetLoader.getSInstance().initPreAssetPath(context);
            }
            boolean isDeviceSupportSatellite = FeatureOption.isSupportTTSatelliteDevice();
            if (LogUtils.isLoggableDebug()) {
                DebugLog2.logValue(" initOnWorker isDeviceSupportSatellite = ", TAG, isDeviceSupportSatellite);
            }
            // The satellite proxy is set up only on devices reported as supporting it; on other
            // devices this step is skipped.
            if (isDeviceSupportSatellite) {
                SatelliteStateManage.getInstance().initSatelliteProxy(context);
            }
            SearchIndicatorEntryHelper.precomputeSearchEntryCondition();
        });
    }
}
