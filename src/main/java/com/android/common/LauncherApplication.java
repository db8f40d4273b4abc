/*
 * Launcher process Application. It builds a density-adjusted base context, runs a long chain of
 * feature-gated setup in onCreate, and passes each configuration change on to display, taskbar,
 * launcher-activity, model, overlay and recents components. It keeps a static application context
 * and a weak reference to a recents orientation state for other code to read. Each change is
 * diffed against mOldConfig, the last configuration seen. That diff bitmask decides which
 * reactions run. onCreate seeds mOldConfig, and onAppConfigChange overwrites it as its final step.
 */
package com.android.common;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Trace;
import android.provider.Settings;
import android.util.Log;


import com.airbnb.lottie.LottieCompositionFactory;
import com.android.common.config.ContextFetcher;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ConfigCacheWrapper;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.DisplayDensityUtils;
import com.android.common.util.DisplayUtils;
import com.android.common.util.FoldStateMonitor;
import com.android.common.util.LaterInitHelper;
import com.android.common.util.LauncherUtil;
import com.android.common.util.LightOsCardFeatureUtil;
import com.android.common.util.OplusFoldStateHelper;
import com.android.common.util.ScreenUtils;
import com.android.common.util.TemporaryCacheHelper;
import com.android.common.util.UxConfigUtils;
import com.android.common.util.UxUtils;
import com.android.internal.os.BinderInternal;
import com.android.keyguardservice.ScreenLockState;
import com.android.launcher.UiConfig;
import com.android.launcher.effect.EffectSetting;
import com.android.launcher.folder.recommend.RFolderRecommendInject;
import com.android.launcher.layout.LayoutUtilsManager;
import com.android.launcher.model.SatelliteStateManage;
import com.android.launcher.monitor.StabilityMonitorHandler;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.settings.LauncherTabletTaskbarSettingActivity;
import com.android.launcher.settings.LauncherTaskbarSettingActivity;
import com.android.launcher.startup.StartUpHandler;
import com.android.launcher3.AiEngineFastStart;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.OperatorFontCustomization;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.allapps.AllAppsLoaderHelper;
import com.android.launcher3.allapps.branch.BranchManagerInjector;
import com.android.launcher3.allapps.branch.BranchUtils;
import com.android.launcher3.card.CardPermissionManager;
import com.android.launcher3.card.seed.SeedCardClient;
import com.android.launcher3.dot.SmallAppUtils;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.hotseat.subscribe.SubscribeItemHelper;
import com.android.launcher3.shortcuts.NoBadgeShortcutHelper;
import com.android.launcher3.taskbar.OplusTaskbarManager;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.NoteWidgetOfflineHelper;
import com.android.quickstep.TaskViewUtils;
import com.android.quickstep.util.RecentsOrientedState;
import com.garberex.appcompat.darkmode.COUIDarkModeHelper;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.card.di.DI;
import com.oplus.card.garsatia.application.GarsatiaCardInitHelper;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.dispatch.WorkDispatch;
import com.oplus.ext.core.ExtLoader;
import com.oplus.launcher.overlay.RROverlayManager;
import com.oplus.posteffect.Blur;
import com.oplus.quickstep.applock.OplusLockManager;
import com.oplus.quickstep.memory.TaskbarConfigConsumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public class LauncherApplication extends com.android.launcher2.LauncherApplication {
    private static final String TAG = "LauncherApplication";

    /**
     * Applied through BinderInternal.setMaxThreads in onCreate only when the binder-pool-expand
     * feature is on.
     */
    private static final int BINDER_MAX_THREAD = 31;

    /**
     * Holds the previous configuration for diffing. It is null until onCreate copies the resources
     * configuration. After that, onAppConfigChange updates it in place on every change.
     */
    private Configuration mOldConfig;
    /**
     * Set twice in attachBaseContext: first to the raw base context, then to this application.
     * getAppConfig dereferences it, so calling that before attachBaseContext throws a
     * NullPointerException.
     */
    private static Context sAppContext;
    /**
     * The weak reference does not keep the orientation state alive. getOrientationState returns
     * null if it was never set or has been collected.
     */
    private static WeakReference<RecentsOrientedState> sOrientationState;

    static {
        // Runs once when the class loads, before any lifecycle method of this application.
        WorkDispatch.init();
    }

    /**
     * The static entry points forward to private instance methods. onCreate posts this one to the
     * UI helper executor.
     */
    public static void checkSuperPowerMode(LauncherApplication app) {
        app.checkSuperPowerModeInternal();
    }

    public static void initBranchManager(LauncherApplication app) {
        app.initBranchManagerInternal();
    }

    public static void notifyTaskbarConfigChange(Configuration config, OplusTaskbarManager tbManager) {
        notifyTaskbarConfigChangeInternal(config, tbManager);
    }

    public static Configuration getAppConfig() {
        return sAppContext.getResources().getConfiguration();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static RecentsOrientedState getOrientationState() {
        return sOrientationState != null ? sOrientationState.get() : null;
    }

    /**
     * Runs only for coverage build types. It loads the coverage class by name, makes its
     * initService(Context) method accessible and invokes it with the application context. Each
     * reflection failure is only logged at debug level, so startup carries on.
     */
    private void initCoverageService(){
        if (LauncherUtil.isCoverageBuildType()){
            try {
                LogUtils.d(TAG, "initService start");
                Class<?> callbackService = Class.forName("com.oplus.autotest.coverageLib.CoverageService");
                Method method = callbackService.getDeclaredMethod("initService", Context.class);
                method.setAccessible(true);
                method.invoke(callbackService, getApplicationContext());
                LogUtils.d(TAG, "initService done");
            } catch (NoSuchMethodException | ClassNotFoundException e) {
                LogUtils.d(TAG, "initService exception caught : " + e.getMessage());
            } catch (InvocationTargetException e) {
                LogUtils.d(TAG, "InvocationTargetException: " + e);
            } catch (IllegalAccessException e) {
                LogUtils.d(TAG, "IllegalAccessException: " + e);
            }
        }
    }

    private static void notifyTaskbarConfigChangeInternal(Configuration config, OplusTaskbarManager tbManager) {
        tbManager.onLauncherConfigChange(config, "onAppConfigChange");
    }

    private void checkSuperPowerModeInternal() {
        SuperPowerModeManager.getInstance(this).checkedException(this);
    }

    private void initBranchManagerInternal() {
        BranchManagerInjector.INSTANCE.initBranchManager(this);
    }

    /**
     * Handles every application configuration change. Global caches and the taskbar are updated
     * first. Launcher-activity reactions follow, then locale, model and overlay handling, and
     * mOldConfig is updated last so this diff compares against the previous change.
     */
    private void onAppConfigChange(Configuration newConfig) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onConfigurationChanged:newConfig=" +
                    FunctionsKt.getPrintInfo(newConfig));
        }
        ScreenUtils.setCurrentDisplayRotation(newConfig.windowConfiguration.getDisplayRotation());
        ConfigCacheWrapper.startConfigCache();
        // TaskbarUtils.getTaskbarManager may return null. Optional then skips the consumer instead
        // of throwing.
        Optional.ofNullable(TaskbarUtils.getTaskbarManager()).ifPresent(new TaskbarConfigConsumer(newConfig,1));
        ExpandDataManager.checkAndClearLastExpandItems(newConfig);

        // The density fix and the device-profile update run only when ContextFetcher reports that
        // the application configuration really changed.
        boolean isAppConfigChanged = ContextFetcher.getInstance().onAppConfigChange(newConfig);
        if (isAppConfigChanged) {
            DisplayDensityUtils.fixDensityForContext(this);
            DisplayUtils.updateIdpIfNeeded(false);
        }
        UxConfigUtils.onAppConfigurationChanged(newConfig, this);


        if (AppFeatureUtils.isFoldScreen() || AppFeatureUtils.isTablet()) {
            OplusFoldStateHelper.Companion.setMFolderConfigurationChange(true);
        }
        // On the first call, mOldConfig is null and diff stays 0, so none of the diff-bit checks
        // below see a changed bit.
        int diff = 0;
        if (mOldConfig != null) {
            diff = mOldConfig.diff(newConfig);
        }
        Launcher testedLauncherInstance = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        // instanceof is false for null, so all activity-specific blocks are skipped when no
        // launcher activity has been created yet.
        boolean hasLoadingDrawerInstance = testedLauncherInstance instanceof com.android.launcher.Launcher;
        if (hasLoadingDrawerInstance) {
            com.android.launcher.Launcher launcherInstance = (com.android.launcher.Launcher) testedLauncherInstance;
            if (launcherInstance.getIntegrationUIManager() != null
                    && mOldConfig != null) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "onConfigurationChanged, diff = " + Configuration.configurationDiffToString(diff)
                            + ", mOldConfig= " + FunctionsKt.getPrintInfo(mOldConfig));
                }
                // A density or font-scale change closes the flexible task view without animation
                // and clears the Lottie composition cache. For example, changing display size sets
                // CONFIG_DENSITY in diff and takes this branch. Without either bit, large-display
                // devices pass the new configuration to the integration UI manager instead.
                if ((diff & ActivityInfo.CONFIG_DENSITY) != 0
                        || (diff & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
                    // 大小字体或者density发生变化的时候，需要关闭灵动任务视图
                    LogUtils.i(TAG, "onConfigurationChanged, density or fontScale changed, close flexible "
                            + "task view");
                    launcherInstance.getIntegrationUIManager().closeTaskViewWithoutAnim();
                    LottieCompositionFactory.clearCache(this);
                } else if (ScreenUtils.hasLargeDisplayFeatures()) {
                    launcherInstance.getIntegrationUIManager().onConfigurationChanged(newConfig);
                }

            }
        }

        if (hasLoadingDrawerInstance) {
            com.android.launcher.Launcher launcherInstance = (com.android.launcher.Launcher) testedLauncherInstance;
            boolean isUiModeChange = (diff & ActivityInfo.CONFIG_UI_MODE) != 0;
            ScreenLockState curState = launcherInstance.getCurScreenLockState();
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onConfigurationChanged, isUiModeChange = " + isUiModeChange
                        + " ,curLockState =" + curState);
            }
            // Sets the flag only when the UI-mode bit changed, for example on a dark-mode switch,
            // and the current lock state is handled with value 1. curState is dereferenced without
            // a null check.
            if (isUiModeChange && curState.isHandled() && curState.getLockState() == 1) {
                launcherInstance.setIsShowScreenWithoutUnLockAnim(true);
            }
        }

        if (mOldConfig != null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onConfigurationChanged, diff = " + Configuration.configurationDiffToString(diff));
            }
            // Orientation changes are recorded on ScreenRotationHelper through
            // setRotationChangedOnStop.
            if (ScreenUtils.isOrientationChange(diff)) {
                ScreenRotationHelper.getInstance().setRotationChangedOnStop(true);
            }
            if (ScreenUtils.hasLargeDisplayFeatures() && hasLoadingDrawerInstance) {
                com.android.launcher.Launcher launcherInstance = (com.android.launcher.Launcher) testedLauncherInstance;
                if (launcherInstance != null) {
                    OplusHotseat hotseat = launcherInstance.getHotseat();
                    // On large-display devices, the hotseat is told about device-profile-related
                    // changes only when a hotseat exists and the diff contains one.
                    if (hotseat != null && ScreenUtils.containIdpChange(diff)) {
                        hotseat.onIdpChange("onAppConfigChange");
                    }
                }
            }
            // A locale change resets the carrier two-line setting and lets the all-apps loader
            // react. Both run only when an older configuration exists to diff against.
            if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
                LogUtils.i(TAG, "Locale changed, reset carrier two line setting");
                OperatorFontCustomization.resetCarrierTwoLineSettingToPublic(false);
                AllAppsLoaderHelper.getInstance().onLocaleChanged();
            }
        }
        final LauncherModel model = LauncherAppState.getInstance(this).getModel();
        if (model != null) {
            // Called before mOldConfig is overwritten, so the model receives the previous
            // configuration. On a first call, that is null.
            model.handleAppConfigChange(mOldConfig, newConfig);
        }
        if (UxConfigUtils.isOverlayChanged(diff)) {
            RROverlayManager.INSTANCE.startCheckAvailable();
        }
        TaskViewUtils.onAppConfigChange(newConfig);
        // setTo reuses the existing object after the first change. A copy is made only when no
        // older configuration exists, so later changes to newConfig do not leak into it.
        if (mOldConfig != null) {
            mOldConfig.setTo(newConfig);
        } else {
            mOldConfig = new Configuration(newConfig);
        }
    }

    private static void setAppContext(Context appContext) {
        sAppContext = appContext;
    }

    /**
     * Each call replaces the previous reference.
     */
    public static void setOrientationState(RecentsOrientedState orientationState) {
        sOrientationState = new WeakReference<>(orientationState);
    }

    /**
     * The raw base context is stored before the super call, so getAppContext works during
     * attachment. The application is then attached to a configuration context whose densityDpi is
     * forced to the default display density, so application resources use that density.
     * sAppContext is switched to this once the application context is ready.
     */
    @Override
    public void attachBaseContext(Context base) {
        setAppContext(base);
        Configuration configuration = new Configuration();

        int defaultDensity = DisplayDensityUtils.getDefaultDisplayDensity(base);
        DisplayDensityLogger.logDefaultDensity(defaultDensity, "attachBaseContext defaultDisplayDensity:", TAG);
        configuration.densityDpi = defaultDensity;
        super.attachBaseContext(base.createConfigurationContext(configuration));
        setAppContext(this);
        com.android.launcher.BaseApplication.attach(this);

        BranchUtils.removeBlockedProviders();
        // Resources and their internals are checked before logging, because getPrintInfo reads
        // from this context.
        if (getResources() != null && getResources().getImpl() != null &&
                getResources().getConfiguration() != null) {
            LogUtils.d(TAG, "LauncherApplication attachBaseContext " + FunctionsKt.getPrintInfo(this));
        }
        StartUpHandler.Companion.getINSTANCE().builds().onStart(this);
        TemporaryCacheHelper.INSTANCE.startTemporaryCache();

        // ExtLoader receives the original base context, not the density-adjusted one.
        ExtLoader.init(base);
    }

    public Configuration getOldConfig() {
        return mOldConfig;
    }

    /**
     * The framework update runs first, then the application handling inside a trace section.
     * Elapsed wall-clock time is logged before the trace section ends.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        long start = System.currentTimeMillis();
        super.onConfigurationChanged(newConfig);
        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                "LauncherApp#configChange");
        onAppConfigChange(newConfig);
        LogUtils.d(TAG,"onFoldStateChange#LauncherApp#configChange cost :" +
                (System.currentTimeMillis() - start));
        LogUtils.printContextLocal(this, "LauncherApplication onConfigurationChanged");
        if (getResources() != null && getResources().getImpl() != null &&
                getResources().getConfiguration() != null) {
            LogUtils.d(TAG, "LauncherApplication onConfigurationChanged " + FunctionsKt.getPrintInfo(this));
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Main-process setup. It runs after super.onCreate and the main-process initializer, and most
     * later steps depend on feature flags.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        new OplusMainProcessInitializer(this).init(this);

        //Save the default display's rotation for current process
        int rotation = getSystemService(android.hardware.display.DisplayManager.class).getDisplay(android.view.Display.DEFAULT_DISPLAY).getRotation();
        // The default display's current rotation seeds both ScreenUtils and ScreenRotationHelper
        // before any configuration change arrives.
        ScreenUtils.setCurrentDisplayRotation(rotation);
        ScreenRotationHelper.getInstance().setRotation(rotation);

        // mOldConfig is seeded here, so the first onAppConfigChange after creation computes a real
        // diff instead of 0.
        mOldConfig = new Configuration(getResources().getConfiguration());

        // The super power mode check runs on the UI helper executor, off this call.
        OplusExecutors.getUI_HELPER_EXECUTOR().execute(() -> checkSuperPowerMode(this));

        if (FeatureOption.isRLMDevice
                && AppFeatureUtils.INSTANCE.isSupportAiEngine()) {
            AiEngineFastStart aiEngineFastStart = AiEngineFastStart.getInstance(getAppContext());
            aiEngineFastStart.startWatching();
        }
        LayoutUtilsManager.initLayoutArrangementType(this);

        // Set layoutDirection for expand item.
        ExpandDataManager.initLayoutDirection(getResources().getConfiguration().getLayoutDirection());

        RROverlayManager.init(this);

        RROverlayManager.INSTANCE.initOverlayState();

        LaterInitHelper.initOnWorker();
        LauncherBooster.getCpu().setUxImFlag();
        LauncherBooster.getCpu().setUx(true, android.os.Process.myPid());
        // The binder thread limit is raised only on devices with binder pool expansion enabled.
        if (AppFeatureUtils.INSTANCE.isBinderPoolExpand()) {
            BinderInternal.setMaxThreads(BINDER_MAX_THREAD);
        }
        if (FeatureOption.isRLMDevice) {
            // The branch manager is initialised on the background thread pool, and only on RLM
            // devices.
            Executors.THREAD_POOL_EXECUTOR.execute(() -> initBranchManager(this));
        }
        if (FeatureOption.isExp) {
            RFolderRecommendInject.INSTANCE.init(this);
        }
        EffectSetting.initLauncherEffect(this);
        LauncherAssetManager.getInstance(this);

        COUIDarkModeHelper.c().a(this);
        // Card dependency loading and card initialisation are skipped entirely when light-OS cards
        // are disabled.
        if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard()) {
            DI.INSTANCE.load();
            GarsatiaCardInitHelper.init(this);
        }
        if (FeatureOption.isSupportCard()) {
            // initialize card permission manager
            CardPermissionManager.getInstance().initPermissionState(this);
        }
        if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard() &&
                !AppFeatureUtils.INSTANCE.isSeedlingContainerCardDisabled()) {
            SeedCardClient.INSTANCE.setup(this);
        }

        if (FeatureOption.sIsSupportDynamicDeepShortcut) {
            NoBadgeShortcutHelper.INSTANCE.initHeytapMarketShortcut();
        }
        SmallAppUtils.INSTANCE.get(this).registerObserverOnUIThread();
        // With taskbar support, the tablet or phone taskbar settings activity is enabled depending
        // on device type. Fold devices without taskbar support explicitly disable the phone
        // settings activity by passing false.
        if (FeatureOption.getSIsSupportTaskBar()) {
            if (AppFeatureUtils.isTablet()) {
                ComponentName cn = new ComponentName("com.android.launcher",
                        LauncherTabletTaskbarSettingActivity.class.getName());
                TaskbarUtils.enableTaskbarSettingActivity(getApplicationContext(), cn, true);
            } else {
                ComponentName cn = new ComponentName("com.android.launcher",
                        LauncherTaskbarSettingActivity.class.getName());
                TaskbarUtils.enableTaskbarSettingActivity(getApplicationContext(), cn, true);
            }
        } else if (AppFeatureUtils.isFoldScreen()) {
            ComponentName cn = new ComponentName("com.android.launcher",
                    LauncherTaskbarSettingActivity.class.getName());
            TaskbarUtils.enableTaskbarSettingActivity(getApplicationContext(), cn, false);
        }

        initCoverageService();

        OplusLockManager.initAsync();

        // The card group SDK starts only when cards are enabled and the device either is not the
        // SuzukiO configuration or reports at least 8 GB of memory.
        if (!AppFeatureUtils.INSTANCE.isLightOSDisableCard()
                && (!UiConfig.isSuzukiO() ||
                    LightOsCardFeatureUtil.has8GMemoryOrMore())) {
            CardManager.getInstance().initCardGroupSDK();
        }
        StabilityMonitorHandler.Companion.getINSTANCE().builds().onStart(this);
        // The system setting defaults to 0 when absent, so blur is initialised only when it is
        // explicitly 1.
        if (Settings.System.getInt(getApplicationContext().getContentResolver(),
                "system_material_blur_enable", 0) == 1) {
            Blur.initBlur(this);
        }
        SubscribeItemHelper.checkIfForceEnableSubscribeItem(this);
        NoteWidgetOfflineHelper.Companion.getInstance().register(this);
        UxUtils.reportHeapKeyThreadInExp();
        LogUtils.printContextLocal(this, "LauncherApplication onCreate");
    }

    /**
     * Releases what the application registered: the fold monitor, feature utilities, satellite
     * callback, AI engine watcher and note-widget registration. It then clears the all-apps
     * loader.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        FoldStateMonitor.getInstance(this).destroy();
        AppFeatureUtils.destroy();
        if (FeatureOption.isSupportTTSatelliteDevice()) {
            SatelliteStateManage.getInstance().unregisterSatelliteCallback();
        }
        if (FeatureOption.isRLMDevice
                && AppFeatureUtils.INSTANCE.isSupportAiEngine()) {
            AiEngineFastStart aiEngineFastStart = AiEngineFastStart.getInstance(getAppContext());
            aiEngineFastStart.stopWatching();
        }
        NoteWidgetOfflineHelper.Companion.getInstance().unregister(this);

        AllAppsLoaderHelper.getInstance().clear();
    }

    /**
     * Only logs the trim level inside a trace section. No caches are released here beyond what
     * super.onTrimMemory does.
     */
    @Override
    public void onTrimMemory(int level) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW,
                "LauncherApplication#onTrimMemory(" + level + ")");
        super.onTrimMemory(level);
        Log.i(TAG, "LauncherApplication#onTrimMemory, level=" + level);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

}
