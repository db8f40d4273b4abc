/*
 * Responds to a package change broadcast for one package. It refreshes the launcher feature flags
 * and entry points that depend on particular system packages, then decides whether to queue a
 * model update task for that package. handlePackageChanged starts one coroutine on the main
 * thread. It first does metadata work on IO, then runs package-specific refreshes, then stops
 * early for hidden game packages. Otherwise it reads the package's enabled state from the launcher
 * database and branches on it. The private helpers each copy a static FeatureOption flag,
 * re-initialise it, and notify the page indicator or other parts only when the flag actually
 * changes.
 */
package com.android.launcher.receiver

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.UserHandle
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.LightOsCardFeatureUtil
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PackageCompatUtils
import com.android.common.util.PackageUtils
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.filter.GameAccelerationBoxHelper
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.utils.StorePreAssetLoader
import com.android.launcher.folder.recommend.FolderRecommendHelper
import com.android.launcher.operators.GeneralCustomizer
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher.touch.WorkspacePullDownDetectController
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherModel
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.allapps.search.SearchAccessGlobalEvent
import com.android.launcher3.model.OplusPackageUpdatedTask
import com.android.launcher3.uioverrides.touchcontrollers.StatusBarTouchController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.manager.domain.CardManager
import com.oplus.leftscreen.OverlayUtils
import com.oplus.quickstep.events.EventBus
import com.oplus.quickstep.phonemanagerentrance.PhoneManagerEntranceManger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @ClassName PackageUpdateReceiverUtil
 */
object PackageUpdateReceiverUtil {

    private const val TAG = "PackageUpdateReceiverUtil"

    /**
     * 处理package changed 广播的链接集合
     */
    @JvmStatic
    fun handlePackageChanged(
        context: Context,
        intent: Intent,
        userHandle: UserHandle,
        packageName: String,
        launcherModel: LauncherModel,
        isAppRestoring: Boolean
    ) {
        // A new scope is created on every call and is not tied to any lifecycle, so the function
        // returns at once. All later steps run asynchronously on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            // This IO block must finish before any of the package-specific checks below run,
            // because withContext suspends until it returns.
            withContext(Dispatchers.IO) {
                //初始化Global Search Mate data及Sink Mode Feature
                if (TextUtils.equals(BranchSearchHelper.getGlobalSearchPackageName(), packageName)) {
                    // The indicator callback is switched back to Main because it touches workspace
                    // views. The cast yields null when the indicator is missing or there is no
                    // launcher.
                    FeatureOption.initGlobalSearchSupportSinkMode(context)
                    //通知页面指示器状态改变
                    withContext(Dispatchers.Main) {
                        (launcherModel.launcher?.workspace?.pageIndicator as OplusPageIndicator?)
                            ?.onSearchEntryConditionValueChanged(true)
                    }
                }
                //安装/更新原子服务初始化原子服务相关的配置信息
                if (PackageUtils.isPackageInstalled(
                        context,
                        Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH
                    )
                ) {
                    // This runs for every changed package, not only the global search one,
                    // whenever the global search package is installed. The posted event lets
                    // subscribers refresh their search access state.
                    FeatureOption.initGlobalSearchMateData(context)
                    EventBus.getDefault().post(SearchAccessGlobalEvent("packageReplaced"))
                }
            }
            // 更新filemanager metaData
            if (TextUtils.equals(packageName, "com.oneplus.filemanager") ||
                TextUtils.equals(packageName, "com.coloros.filemanager")
            ) {
                FeatureOption.initFilemanagerMateData(context)
            }
            // 更新手机管家metadata
            PhoneManagerEntranceManger.updatePhoneManagerExistState()

            //search后台更新状态
            if (TextUtils.equals(packageName, BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX))) {
                FeatureOption.initBranchSearchFeature(context)
                // The branch search feature is re-initialised first so that the entry-state check
                // below reads the updated flags.
                reInitSearchEntryState(context, launcherModel)
            }
            //breeno后台更新状态
            if(TextUtils.equals(packageName,"com.heytap.speechassist")){
                // This helper notifies the indicator only when the breeno support flag changes
                // value.
                reInitBreenoEntryState(context,launcherModel)
            }

            //更新global Search， 目前只涉及新热区和桌面指示器是否显示
            if (TextUtils.equals(packageName, BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_GLOBAL_SEARCH))) {
                // The global search package shares the same entry-state refresh as the quick
                // search box.
                reInitSearchEntryState(context, launcherModel)
            }
            // 更新应用商店相关状态
            if (TextUtils.equals(packageName, BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_OPLUS_MARKET))) {
                withContext(Dispatchers.IO) {
                    // The folder recommend refresh runs on IO and the coroutine waits for it
                    // before the assistant checks below.
                    reInitFolderContentRecommendState(context, launcherModel)
                }
            }
            //更新语音助手相关的Feature
            if (TextUtils.equals(
                    packageName,
                    BrandComponentUtils.getString(BrandComponentUtils.CONSTANTS_PACKAGE_ASSIST_PACKAGE)
                )
            ) {
                FeatureOption.initAssistantFeatures(context)
            }
            // This only runs while isInitLightOsCardFeature is still true. Once the card feature
            // has been initialised without lite card metadata support, the flag is cleared, so
            // later changes to this package skip this block.
            if (TextUtils.equals(packageName, "com.coloros.assistantscreen") &&
                LightOsCardFeatureUtil.isInitLightOsCardFeature
            ) {
                // The work is launched in a separate Default scope and is not awaited. It runs
                // concurrently with the rest of this coroutine.
                CoroutineScope(Dispatchers.Default).launch {
                    LightOsCardFeatureUtil.initSupportLightOsCardMateData(context)
                    if (!LightOsCardFeatureUtil.sIsSupportLiteCardMetaData) {
                        FeatureOption.initCardFeature(context)
                        LightOsCardFeatureUtil.isInitLightOsCardFeature = false
                    }
                }
            }
            // 更新上拉功能支持状态
            if (FeatureOption.isRLMExpDevice && TextUtils.equals(
                    packageName,
                    BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_HEYTAP_BROWSER)
                )
            ) {
                // The pull-up feature is refreshed only on RLMExp devices and only for the browser
                // package.
                FeatureOption.initSupportPullUpFeature(context)
            }

            // 如果是全局搜索，则更新搜索重复启动支持状态
            if (TextUtils.equals(packageName, Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH)) {
                FeatureOption.updateSearchRepeatStartSupport()
            }
            if (TextUtils.equals(packageName, PackageCompatUtils.getMarketPackage())) {
                FeatureOption.updateDomesticMarketSupportRecommendOnTablet()
            }
            if (TextUtils.equals(packageName, "com.coloros.assistantscreen") || TextUtils.equals(
                    packageName, Constants.Packages.CONSTANTS_PACKAGE_QUICK_SEARCH
                )
            ) {
                // 重新初始化下拉弹窗
                Executors.THREAD_POOL_EXECUTOR.execute {
                    // This runs on the thread pool. getInstanceNoCreate returns null when the app
                    // state does not yet exist, in which case nothing is re-initialised.
                    LauncherAppState.getInstanceNoCreate()?.model?.launcher?.pullDownDetectController
                        ?.initPullDownDialog()
                    val activeControllers =
                        LauncherAppState.getInstanceNoCreate()?.model?.launcher?.dragLayer?.activeControllers
                    if (activeControllers != null) {
                        // Only the first StatusBarTouchController found among the active
                        // controllers is re-initialised, because the loop breaks after it.
                        for (controller in activeControllers) {
                            if (controller is StatusBarTouchController) {
                                controller.initPullDownDialog()
                                break
                            }
                        }
                    }
                }
            }
            // 隐藏的游戏应用不做后续处理
            if (GameAccelerationBoxHelper.getInstance(context)
                    .isGamePackageHide(packageName)
            ) {
                // Hidden game packages still receive all the refreshes above, but they skip the
                // state lookup, the shelf and overlay handling, and the model update task.
                return@launch
            }
            // 查询package appState
            val appState = withContext(Dispatchers.IO) {
                // The enabled setting comes from the launcher's own database helper rather than
                // directly from the PackageManager.
                OplusLauncherDbUtils.getApplicationEnabledSetting(context, packageName)
            }
            LogUtils.i(TAG, "package changed, name = $packageName, appState = $appState")
            // The ai assistant indicator refresh happens only for ACTION_PACKAGE_CHANGED, not for
            // other actions routed here.
            if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, intent.action)) {
                when (packageName) {
                    "com.oplus.aiassistant" -> {
                        //通知页面指示器状态改变
                        (launcherModel.launcher?.workspace?.pageIndicator as OplusPageIndicator?)
                            ?.onSearchEntryConditionValueChanged()
                    }
                }
            }
            //feature-shelfAssistant 起停微件栏
            resolveShelfAppState(appState, packageName, launcherModel)
            //复活浮窗状态
            OverlayUtils.resolveHiAssistantState(appState, packageName, launcherModel)

            // packageTask starts at 2, which queues a type 2 task at the end for enabled and
            // default states. Only the disabled branch can set it to 0.
            val downloadAppsManager =
                DownloadAppsManager.getInstance(context)
            // 需要提交的 OplusPackageUpdatedTask 操作类型，0 表示不提交
            var packageTask = 2
            // Example: a package disabled while a restore is in progress (isAppRestoring true)
            // gets packageTask 0, so no task is queued. If the same package is disabled by some
            // other process while a backup process name is recorded, packageTask stays 2. For the
            // market package, a type 4 task is also queued first.
            if (appState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                // The caller pid defaults to -1 when the extra is absent. That pid is then
                // resolved to a process name and compared against the backup/restore process name.
                val callPid = intent.getIntExtra("android.intent.action.TRIGGER_PACKAGE", -1)
                val callProcessName = PackageUpdateReceiver.getProcessNameByPid(context, callPid)
                LogUtils.d(
                    TAG,
                    "package changed, callPid = " + callPid + ", callProcessName = " + callProcessName
                            + "; isAppRestoring = " + isAppRestoring
                )
                //备份还原和设置/settingstore有先后顺序，需要处理特殊情况
                if (!TextUtils.isEmpty(PackageUpdateReceiver.BACKUPRETORE_PROCESSNAME)
                    && PackageUpdateReceiver.BACKUPRETORE_PROCESSNAME != callProcessName
                    && !isAppRestoring
                ) {
                    // When the market package is disabled outside a restore, download progress
                    // support is turned off and a type 4 task is queued ahead of the type 2 task
                    // at the end.
                    if (PackageCompatUtils.getMarketPackage() == packageName) {
                        downloadAppsManager.setIsSupportDownloadProgress(false)
                        launcherModel.enqueueModelUpdateTask(
                            OplusPackageUpdatedTask(
                                4,
                                userHandle, packageName
                            )
                        )
                    }
                } else {
                    // A disabled state that comes from the restore process, or arrives while
                    // restoring, queues no update task. The same happens when no backup process
                    // name is recorded.
                    packageTask = 0
                }
                // This is called for every disabled package; the helper itself filters for the
                // search packages.
                handleDisableGlobalSearch(packageName, context)
            } else {
                if (appState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    // The replace-icon target is read from the customizer. When it matches this
                    // package, the package has returned to its default state.
                    val info = GeneralCustomizer.getReplaceIconFeatureInfo(
                        context,
                        "target",
                        "pkgname"
                    )
                    if (!TextUtils.isEmpty(packageName) &&
                        !TextUtils.isEmpty(info) && info == packageName
                    ) {
                        LogUtils.d(TAG, "enable app packageName = $packageName")
                        //向消息队列enqueue resetDatabaseAndReload的消息
                        GeneralCustomizer.INSTANCE.resetDatabaseAndReload(
                            context,
                            launcherModel,
                            packageName
                        )
                        // Returning here skips both the download progress update and the final
                        // task, leaving the reload to rebuild the model.
                        return@launch
                    }
                }
                if (PackageCompatUtils.getMarketPackage() == packageName) {
                    // When the market is not disabled, download progress support is turned back
                    // on, mirroring the false set in the disabled branch.
                    downloadAppsManager.setIsSupportDownloadProgress(true)
                }
            }
            // A single task is queued per call unless the disabled-during-restore case set
            // packageTask to 0.
            if (packageTask != 0) {
                launcherModel.enqueueModelUpdateTask(
                    OplusPackageUpdatedTask(
                        packageTask,
                        userHandle, packageName
                    )
                )
            }
        }
    }

    /*reInit SlideDown搜索是否支持以及状态*/
    @JvmStatic
    private fun handleDisableGlobalSearch(name: String, context: Context) {
        // Only the quick search box and global search packages can clear the slide-down
        // preference. Other disabled packages leave it alone.
        if (TextUtils.equals(
                name,
                BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_QUICK_SEARCH_BOX)
            ) || TextUtils.equals(
                name,
                BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_GLOBAL_SEARCH)
            )
        ) {
            // 当前是揉和Search
            if (SlideDownTypeHelper.getSlideDownTypeWithCheck(context) == 5) {
                // The stored slide-down type is removed rather than overwritten, so the preference
                // no longer holds a value. apply writes it asynchronously.
                LogUtils.d(TAG, "removing default global search type.")
                LauncherSharedPrefs.getLauncherPrefs(context).edit()
                    .remove("launcher_slide_down_type").apply()
            }
        }
    }

    /**
     *  更新应用商店相关的状态
     *  1. 则取消当前的应用商店的 workspace 上的图标
     *  2. 根据状态设置值
     * */
    @JvmStatic
    private fun reInitFolderContentRecommendState(
        context: Context,
        launcherModel: LauncherModel
    ) {
        // The flag is copied before re-initialisation so the code below can tell whether this
        // package change flipped it.
        val lastFolderContentRecommendSupport =
            FeatureOption.sIsSupportFolderContentRecommend
        FeatureOption.initSupportFolderContentRecommendFeature(context)
        if (FeatureOption.sIsSupportFolderContentRecommend) {
            // The pre-asset path is re-initialised on every call while the feature is supported,
            // even if support did not change.
            StorePreAssetLoader.sInstance.initPreAssetPath(context)
            if (FeatureOption.isRLMExpDevice) {
                FolderRecommendHelper.marketVersionUpdate()
            }
        }
        // Example: if support goes from true to false, the model is told the market was
        // uninstalled and the recommend setting becomes 0. If it goes from false to true, the
        // setting becomes 1. If it is unchanged, nothing is notified.
        if (lastFolderContentRecommendSupport != FeatureOption.sIsSupportFolderContentRecommend) {
            val launcher = launcherModel.launcher

            LogUtils.d(
                "PackageUpdateReceiverUtil",
                "reInitFolderContentRecommendState, try to notify, ${launcher != null}"
            )
            if (!FeatureOption.sIsSupportFolderContentRecommend) {
                // The model is taken from the application-wide LauncherAppState rather than from
                // the launcherModel argument.
                LauncherAppState.getInstance(
                    LauncherApplication.getAppContext()
                ).model.onMarketUninstall()
                FolderRecommendUtils.setAppStoreContentRecommend(
                        context,
                        0
                    )
                } else {
                    FolderRecommendUtils.setAppStoreContentRecommend(
                        context, 1
                    )
                }
            }
        }

    /**
     * 刷新search entry状态
     */
    @JvmStatic
    private fun reInitSearchEntryState(
        context: Context,
        launcherModel: LauncherModel
    ) {
        //globalSearch开关被点亮
        val lastSearchEntryState = FeatureOption.sIsSupportSearchEntry
        // The flag is re-read here, and the indicator is only notified when this call changes its
        // value.
        FeatureOption.initSupportSearchEntryFeature(context)
        //如果开关的状态发生改变
        if (lastSearchEntryState != FeatureOption.sIsSupportSearchEntry) {
            val launcher: Launcher? = launcherModel.launcher
            //通知页面指示器状态改变
            LogUtils.d(
                "PackageUpdateReceiverUtil",
                "reInitSearchEntryState, try to notify, ${launcher != null}"
            )
            // With no launcher, the flag is still updated, but the indicator entry is not told
            // about the change here.
            if (launcher != null) {
                launcher.workspace.pageIndicator
                    .indicatorEntry.changeSupportState()
            }
        }
    }

    /**
     * 更新breeno后台状态
     */
    @JvmStatic
    private fun reInitBreenoEntryState(
        context: Context,lancherModel: LauncherModel
    ) {
        //breeno被点亮
        val lastBreenoEntryState = FeatureOption.sIsSupportBreenoEntry
        // The flag is copied before re-init so that only an actual change triggers the indicator
        // and compat updates.
        FeatureOption.initSupportBreenoEntryFeature(context)
        //如果开关的状态发生改变
        if (lastBreenoEntryState != FeatureOption.sIsSupportBreenoEntry) {
            val launcher: Launcher? = lancherModel.launcher
            //通知页面指示器状态改变
            LogUtils.d(
                "PackageUpdateReceiverUtil",
                "reInitBreenoEntryState, try to notify, ${launcher != null}"
            )
            // Safe calls skip the indicator refresh when the workspace or the OplusPageIndicator
            // is missing.
            if (launcher != null) {
                (launcher.workspace?.pageIndicator as OplusPageIndicator?)
                    ?.indicatorEntry?.changeSupportState()
            }
            // The bottom search compat strategy is recomputed only when breeno support actually
            // flipped.
            BottomSearchDecoupleFeature.updateCompatStrategy()
        }
    }

    /**
     * 起停微件栏
     */
    @JvmStatic
    private fun resolveShelfAppState(
        appState: Int,
        packageName: String,
        lancherModel: LauncherModel
    ) {
        // Only the assistant screen package controls the shelf, so every other package returns
        // immediately.
        if ("com.coloros.assistantscreen" != packageName) {
            return
        }
        // The shelf enable state is derived from the database app state read by the caller, not
        // queried again here.
        val shelEnable = PackageUtils.isApplicationEnabled(appState)
        LogUtils.toFile(
            "PackageUpdateReceiverUtil",
            "resolveShelfAppState, packageName = " +
                    packageName + ", shelEnable = " + shelEnable
        )
        // The pull-down controller is updated only when the shelf is supported and a launcher
        // exists. The card manager update below does not depend on either.
        if (FeatureOption.sIsShelfSupport) {
            val launcher = lancherModel.launcher
            LogUtils.d(
                "PackageUpdateReceiverUtil",
                "getLauncher  = ${ launcher != null }"
            )
            if (launcher != null) {
                val detectController: WorkspacePullDownDetectController? =
                    launcher.pullDownDetectController
                FeatureOption.updateSupportShelfAssistant()
                detectController?.setShelAppEnableState(shelEnable)
            }
        }
        // The card manager is told about the shelf state unless LightOS has cards disabled.
        if (!AppFeatureUtils.isLightOSDisableCard()) {
            CardManager.getInstance().setAppShelfEnable(shelEnable)
        }
    }
}
