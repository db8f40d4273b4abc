/*
 * Holds the shared data behind the hotseat expand area and turns it into the short list of
 * packages that the area shows. There are three sources: recent-task packages gathered on a
 * background thread, app-connect entries pushed in through updateDockerAppConnectData, and
 * multi-recommend packages pushed in through updateMultiRecommendState. Every source ends in
 * assembleDockerExpandDataToShow, which picks a source, drops packages already in the normal
 * hotseat area and merges in app-connect. It then compares the result with
 * lastFinalShownExpandDataList and with the current expand items, and only on a difference passes
 * it to OplusHotseatExpandItemUpdateHelper. Two runnables posted on the UI helper handler debounce
 * refreshes, and enableUpdateExpandFlag, expandUpdatingFlag and finishedUpdateExpandFlag gate a
 * refresh and report its progress.
 */
package com.android.launcher3.hotseatexpand

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import android.os.UserHandle
import android.text.TextUtils

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.common.multiapp.MultiAppManager
import com.android.launcher.Launcher
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.wallpaper.LogAssertions
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.Utilities
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.Executors
import com.android.quickstep.RecentsModel
import com.android.quickstep.TouchInteractionService
import com.android.quickstep.util.GroupTask
import com.oplus.util.OplusExecutors

object OplusHotseatExpandDataManager {

    private const val TAG: String = "OplusHotseatExpandDataManager"
    /**
     * Used only when leaving split-screen minimize mode, to postpone the recent-task reload by 200
     * ms.
     */
    private const val EXPAND_UPDATING_DELAY_200: Long = 200
    const val EXPAND_UPDATING_DELAY_LONG: Long = 800 //800ms
    const val EXPAND_UPDATING_DELAY_SHORT: Long = 50 //50ms
    /**
     * onTaskStackChangedBackground defers the reload only when the launch animation ends between 1
     * and 599 ms from now; any other gap reloads at once.
     */
    private const val EXPAND_UPDATING_ON_TASK_STACK_CHANGE_MAX_DELAY: Long = 600 //600ms
    /**
     * Both refresh entry points return early until this is set to true, and it is not set in this
     * object.
     */
    var enableUpdateExpandFlag = false
    /**
     * True once the last assemble pass left no UI update pending; isFinishUpdateExpandItems
     * reports it to callers.
     */
    var finishedUpdateExpandFlag = false
    /**
     * A wall-clock time in milliseconds, compared against System.currentTimeMillis(), so it must
     * be set on the same clock.
     */
    var launchAppAnimationEndTime: Long = 0
    var launcherFinishBindFlag = false
    /**
     * Stays true from the dispatch of updateExpandItems until
     * assembleDockerExpandDataToShowRunnable or resetStateForUpdateExceptionReturn clears it.
     * While true, changed data is deferred rather than dispatched.
     */
    var expandUpdatingFlag = false
    /**
     * At most 10 launchable, deduplicated packages, in the reverse of the order RecentsModel
     * delivers them. Packages whose task user id is 999 carry a "_999" suffix.
     */
    var recentTaskList: ArrayList<String> = ArrayList()
    /**
     * Only the first entry is ever placed in the expand area; the rest serve lookups such as
     * findExpandItemByExpandType.
     */
    var appConnectList: ArrayList<String> = ArrayList()
    var appConnectDataItemMap: HashMap<String, OplusHotseatExtraDataItem> = HashMap()
    var multiRecommendAppList: ArrayList<String> = ArrayList()

    /**
     * Only key 3 is read here, by feedbackExpandClickEventIfNecessary; the entries are filled in
     * elsewhere.
     */
    val needFeedbackClickEventSourcePackageMap = HashMap<Int, String>()

    val expandSourceCallingPackageMap = HashMap<Int, String>()

    @JvmStatic
    fun onLaunchAppAnimationEnd() {
        val hasDelayRunnable = Executors.UI_HELPER_EXECUTOR.handler.hasCallbacks(updateRecentTaskRunnable)
        LogAssertions.logFlag(hasDelayRunnable, "onLaunchAppAnimationEnd,hasDelayRunnable:", "Hotseat_expand", TAG)
        if (hasDelayRunnable) {
            Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
            val context: Context = LauncherApplication.getAppContext()
            updateDockerRecentTaskData(context, false)
        }
    }

    @JvmStatic
    fun onTaskStackChangedBackground() {
        if (!FeatureOption.sIsSupportDockerExpandDevice) { // 不是停靠扩展设备
            return
        }
        // Example: an animation that ends 300 ms from now gives delayTime 300, so the reload is
        // posted 300 ms later. An end time already passed gives 0 or less, and a gap of 600 ms or
        // more also reloads immediately.
        val delayTime = launchAppAnimationEndTime - System.currentTimeMillis()
        LogUtils.d("Hotseat_expand", TAG, "onTaskStackChangedBackground,delayTime:$delayTime")
        if (delayTime in 1 until EXPAND_UPDATING_ON_TASK_STACK_CHANGE_MAX_DELAY){
            //动画还未结束，延迟到启动动画结束再执行updateDockerRecentTaskData
            updateRecentTaskDelay(delayTime)
        }else {
            //动画早就结束，移除延迟任务
            Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
            val context: Context = LauncherApplication.getAppContext()
            updateDockerRecentTaskData(context, false)
        }
    }

    @JvmStatic
    fun updateDockerRecentTaskData(context: Context, forceUpdate: Boolean) {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {// 不是停靠扩展设备
            LogUtils.d("Hotseat_expand", TAG, "updateDockerRecentTaskData not support docker expand device,return")
            return
        }
        //扩展坞总开关关闭
        if (!OplusHotseatExpandSwitchManager.isSwitchOn()) {
            LogUtils.d("Hotseat_expand", TAG, "updateDockerRecentTaskData return,expand dock switch off")
            return
        }

        //移除尚未执行的延迟任务
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
        if (!enableUpdateExpandFlag) { //如果加载结束之后，才允许刷新扩展区域数据
            LogUtils.d("Hotseat_expand", TAG, "updateDockerRecentTaskData launcher is not finish bind,return")
            return
        }
        // The state error check is consulted only on forced updates; a non-forced call skips it.
        if (forceUpdate && OplusHotseatExpandUtils.expandStateErrorCheck(true)) {
            LogUtils.d("Hotseat_expand", TAG, "finishBind to updateDockerRecentTaskData dockExpandStateError return")
            return
        }

        if (!TouchInteractionService.isInitialized()){
            LogUtils.d("Hotseat_expand", TAG, "recent tasks service is not initialized")
            return
        }

        OplusExecutors.BACKGROUND_EXECUTOR.execute(object : Runnable {
            override fun run() {
                // Each run builds its own lists, and recentTaskList is replaced only at the end,
                // so a run never sees another run's partial results.
                var currentTaskPkgList: ArrayList<String> = ArrayList()
                var currentValidTaskPkgList: ArrayList<String> = ArrayList()
                LogUtils.d("Hotseat_expand", TAG, "start get recent task")
                (RecentsModel.INSTANCE.get(context)).forceReloadedTasks()
                (RecentsModel.INSTANCE.get(context)).getTasks { recentTask ->
                    LogUtils.d("Hotseat_expand", TAG, "recentTask.size:${recentTask?.size}")
                    // reverse() reorders the callback's list in place before packages are gathered
                    // from it.
                    recentTask?.reverse()
                    recentTask?.let {
                        gatherRecentPkgFormRecentTask(currentTaskPkgList, it)

                        for (pkg in currentTaskPkgList) {
                            // Visibility is always checked with the calling user's handle, even
                            // for "_999" packages.
                            if (!OplusAppFilter.newInstance(context)
                                    .shouldShowApp(pkg, Process.myUserHandle())
                            ) {
                                continue
                            }
                            var userHandle: UserHandle = Process.myUserHandle()

                            // A "_999" package is checked for encryption under
                            // MultiAppManager.USER_ID_MULTI_DEFAULT, using its real package name
                            // from getRealPkgName.
                            if (pkg.endsWith("_999")) {
                                userHandle = UserHandle(MultiAppManager.USER_ID_MULTI_DEFAULT)
                            }

                            //去除加密的app
                            if (DeepProtectedAppsManager.isPackageUserEncrypted(
                                    context,
                                    OplusHotseatExpandUtils.getRealPkgName(pkg),
                                    userHandle
                                )
                            ) {
                                LogUtils.d(
                                    "Hotseat_expand",
                                    TAG,
                                    "isAvailableRecentTaskPkg,pkg:$pkg is encrypted, won't show"
                                )
                                continue
                            }

                            // The two cache lists keep launch-intent results across runs, so a
                            // package is normally looked up once. "_999" packages are looked up
                            // again on every run, whatever the caches hold.
                            var launchIntentNotNullFlag = launchIntentPkgCacheList.contains(pkg)
                            //不在缓存中的APP以及多开的APP，重新获取launchIntent
                            if ((!launchIntentNotNullFlag && !noLaunchIntentPkgCacheList.contains(pkg)) || pkg.endsWith("_999")) {
                                val launchIntent = context.packageManager?.getLaunchIntentForPackage(
                                    OplusHotseatExpandUtils.getRealPkgName(
                                        pkg
                                    )
                                )
                                if (launchIntent != null) { //如果有launchIntent添加到缓存列表
                                    launchIntentPkgCacheList.add(pkg)
                                    launchIntentNotNullFlag = true
                                } else { //如果没有launchIntent添加到无launchIntent缓存列表
                                    noLaunchIntentPkgCacheList.add(pkg)
                                    launchIntentNotNullFlag = false
                                }
                                LogUtils.d(
                                    "Hotseat_expand",
                                    TAG,
                                    "get recent task launch intent:${pkg},intent:${launchIntent}"
                                )
                            }
                            LogUtils.d(
                                "Hotseat_expand",
                                TAG,
                                "get recent task pkg:::::$pkg,hasLaunchIntent:$launchIntentNotNullFlag"
                            )
                            if (launchIntentNotNullFlag) {
                                if (!currentValidTaskPkgList.contains(pkg)) {
                                    currentValidTaskPkgList.add(pkg)
                                }
                            }
                            // Stops at 10 valid packages, even when more tasks remain.
                            if (currentValidTaskPkgList.size >= 10) {
                                break
                            }
                        }
                    }
                    // Runs even when the callback delivers null, in which case recentTaskList
                    // becomes empty.
                    recentTaskList.clear()
                    recentTaskList.addAll(currentValidTaskPkgList)
                    // Type 1 marks recent tasks as the latest source, matching expandType 1 in
                    // findExpandItemByExpandType.
                    OplusHotseatExpandGuidHelper.showExpandGuidTipType = 1
                    assembleDockerExpandDataToShow(forceUpdate)
                }
            }
        })
    }

    /**
     * 将最近任务（分屏时为分屏推荐APP）汇总，过滤掉常驻区域已有的包名，最多取前3个，再加入app连接数据后刷新扩展区域
     * forceUpdate为false时，要显示的数据与上次相同则不刷新
     * 正在刷新时，数据有变化则延迟刷新
     */
    @JvmStatic
    fun assembleDockerExpandDataToShow(forceUpdate: Boolean) {

        if (!FeatureOption.sIsSupportDockerExpandDevice) { // 不是停靠扩展设备
            LogUtils.d(
                "Hotseat_expand", TAG, "assembleDockerExpandDataToShow return,not support docker expand device"
            )
            return
        }

        //扩展坞总开关关闭
        if (!OplusHotseatExpandSwitchManager.isSwitchOn()) {
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow return,expand dock switch off")
            return
        }

        // Any pending delayed assemble is cancelled because this pass replaces it.
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(assembleDockerExpandDataToShowRunnable)
        if (!enableUpdateExpandFlag) { //如果加载结束之后，不更新
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow launcher is not finish bind,return")
            return
        }
        // Returns without changing any flag when there is no LauncherAppState or no bound
        // launcher.
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = launcherAppState.model.launcher ?: return

        val finalToShowExpandPackages = ArrayList<String>()
        val totalSelectedExpandPkg = ArrayList<String>()
        val curNormalAreaPkg = OplusHotseatExpandUtils.getHotseatNormalItemPackages(
            launcher.hotseat.mShortcutsAndWidgets
        )
        LogUtils.d(
            "Hotseat_expand", TAG, "assembleDockerExpandDataToShow,curNormalAreaPkg.size:${curNormalAreaPkg.size}"
        )
        OplusHotseatExpandUtils.printHotseatExpandData(
            "assembleDockerExpandDataToShow,curNormalAreaPkg", curNormalAreaPkg
        )
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "assembleDockerExpandDataToShow,recentTaskList.size:${recentTaskList.size},multiRecommendAppList.size:${multiRecommendAppList.size},appConnectList.size:${appConnectList.size},isInSplitScreenMode():${launcher.isInSplitScreenMode()},launcher.isResumed:${launcher.isResumed},forceUpdate:$forceUpdate"
        )

        // Recommendations win only in split-screen mode with a resumed launcher. If the launcher
        // is not resumed, they are cleared, so later passes fall back to recent tasks until
        // updateMultiRecommendState refills them.
        if (multiRecommendAppList.isNotEmpty() && launcher.isInSplitScreenMode()) {
            //launcher在前台时显示分屏推荐APP
            if (launcher.isResumed) {
                totalSelectedExpandPkg.addAll(multiRecommendAppList)
            } else {
                //launcher在后台，清除分屏推荐列表，显示最近任务
                multiRecommendAppList.clear()
                totalSelectedExpandPkg.addAll(recentTaskList)
            }
        } else {
            totalSelectedExpandPkg.addAll(recentTaskList)
        }

        // Example: the candidates [A,B,C,D,E] with B in the normal area give [A,C,D]. The loop
        // stops once 3 are taken.
        var currentSize = 0
        for (i in totalSelectedExpandPkg.indices) {
            if (!curNormalAreaPkg.contains(totalSelectedExpandPkg[i])) {
                finalToShowExpandPackages.add(totalSelectedExpandPkg[i])
                currentSize++
            }
            if (currentSize == 3) break
        }

        // Only appConnectList[0] is merged. [A,C,D] plus X gives [A,C,X], and [A] plus X gives
        // [A,X], so the list never exceeds 3 entries.
        if (appConnectList.isNotEmpty()) {
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow,add appConnect")
            if (finalToShowExpandPackages.size == 3) {
                //最近任务显示满3个了,替换掉最后一个
                finalToShowExpandPackages[finalToShowExpandPackages.size - 1] = appConnectList[0]
            } else {
                finalToShowExpandPackages.add(appConnectList[0])
            }
        }

        //适配一下rtl的switch
        if (Utilities.isRtl(launcher.resources)) finalToShowExpandPackages.reverse()
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "assembleDockerExpandDataToShow,finalToShowExpandPackages.size:${finalToShowExpandPackages.size},expandUpdatingFlag:${expandUpdatingFlag}"
        )
        // The list is now in display order, reversed for RTL, and both comparisons below use that
        // order. A change of layout direction alone can therefore count as a change.
        OplusHotseatExpandUtils.printHotseatExpandData(
            "assembleDockerExpandDataToShow final to show", finalToShowExpandPackages
        )
        //如果不是强制刷新，判断实际是否发生变化，没有变化，直接return
        if (!forceUpdate && finalToShowExpandPackages == lastFinalShownExpandDataList) {
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow,expand data not real changed,return")
            // Counts as finished even though nothing is dispatched, so isFinishUpdateExpandItems
            // stops waiting.
            finishedUpdateExpandFlag = true
            return
        }

        //正在刷新时，数据有变化则延迟刷新，否则直接返回
        if (expandUpdatingFlag) {
            // A change during an update in flight is retried after EXPAND_UPDATING_DELAY_LONG (800
            // ms). The retry runnable clears expandUpdatingFlag first, so the same check does not
            // block the retry again.
            if (finalToShowExpandPackages != lastFinalShownExpandDataList) {
                LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow,expandUpdating,delay 500ms to update")
                updateExpandItemDelay(EXPAND_UPDATING_DELAY_LONG)
            } else {
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "assembleDockerExpandDataToShow,is expandUpdating,and expand data not real changed,return"
                )
                finishedUpdateExpandFlag = true
            }
            return
        }

        // The list is recorded before dispatch, so calls that arrive during the update compare
        // against the new target.
        lastFinalShownExpandDataList.clear()
        lastFinalShownExpandDataList.addAll(finalToShowExpandPackages)
        //是app连接指南时，也认为需要刷新
        val needUpdateExpandItemsUi = if (OplusHotseatExpandGuidHelper.showExpandGuidTipType == 2) {
            true
        } else {
            needUpdateExpandItem(finalToShowExpandPackages)
        }
        // When the UI already matches, the pass finishes at once. Otherwise expandUpdatingFlag
        // stays true until it is cleared, as noted on the field.
        finishedUpdateExpandFlag = !needUpdateExpandItemsUi
        expandUpdatingFlag = needUpdateExpandItemsUi
        LogAssertions.logFlag(needUpdateExpandItemsUi, "assembleDockerExpandDataToShow,needUpdate:", "Hotseat_expand", TAG)
        if (needUpdateExpandItemsUi) {
            OplusHotseatExpandItemUpdateHelper.updateExpandItems(
                launcher, finalToShowExpandPackages, false
            )
        }
    }

    /**
     * Rebuilds the packages of the current expand items in their order, adds "_999" for user 999
     * and skips items without a targetPackage. It then compares that list with the target, where
     * order counts: [A,B] and [B,A] differ.
     */
    @JvmStatic
    private fun needUpdateExpandItem(finalToShowExpandPackages: ArrayList<String>): Boolean {
        val curHotseatExpandItems = OplusHotseatExpandUtils.getCurrentHotseatExpandItem()
        val curExpandPkg = ArrayList<String>()
        for (hotseatExpandItem in curHotseatExpandItems) {
            hotseatExpandItem.targetPackage?.let {
                val userId = hotseatExpandItem.user.identifier
                LogUtils.d("Hotseat_expand", TAG, "needUpdateExpandItemUi old expand pkg:$it,userId:$userId")
                //多开空间的APP在包名后拼接_999，与数据源保持一致
                if (userId == 999) {
                    curExpandPkg.add(it + "_999")
                } else {
                    curExpandPkg.add(it)
                }
            }
        }
        return finalToShowExpandPackages != curExpandPkg
    }

    /**
     * First a cheap check against recentTaskList and multiRecommendAppList, then an exact match
     * against the current items with the suffix applied. appConnectList is not consulted, so a
     * package that appears only in appConnectList returns false here.
     */
    @JvmStatic
    private fun curExpandItemsContainThisPkg(clickPkg: String?): Boolean {
        if (clickPkg == null) return false
        if ((!recentTaskList.contains(clickPkg)) && (!multiRecommendAppList.contains(clickPkg))) {
            return false
        }

        val curHotseatExpandItems = OplusHotseatExpandUtils.getCurrentHotseatExpandItem()
        for (hotseatExpandItem in curHotseatExpandItems) {
            var pkg = hotseatExpandItem.targetPackage
            val userId = hotseatExpandItem.user.identifier
            // 多开空间的APP在包名后拼接_999
            if (userId == 999) {
                pkg += "_999"
            }
            if (pkg == clickPkg) {
                return true
            }
        }
        return false
    }

    /**
     * Null or empty packages are ignored. Otherwise, when forced or when the clicked package is
     * currently shown, a non-forced assemble is scheduled after the given delay.
     */
    @JvmStatic
    fun checkAndRemoveDuplicateItem(
        clickPkg: String?, checkAppConnectExpandFlag: Boolean, delay: Long
    ) {
        if (TextUtils.isEmpty(clickPkg)) return

        // 强制检查或当前扩展区域包含该包名时，延迟刷新扩展区域
        if (checkAppConnectExpandFlag || curExpandItemsContainThisPkg(clickPkg)) {
            LogUtils.d("Hotseat_expand", TAG, "checkAndRemoveDuplicateItem to update hotseat recent task")
            updateExpandItemDelay(delay)
        }
    }

    /**
     * The remove-then-post pattern debounces calls: several calls within the delay collapse into
     * one run, timed from the last call.
     */
    @JvmStatic
    fun updateExpandItemDelay(delay: Long) {
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(assembleDockerExpandDataToShowRunnable)
        Executors.UI_HELPER_EXECUTOR.handler.postDelayed(
            assembleDockerExpandDataToShowRunnable, delay
        )
    }

    /**
     * The last list dispatched for display. Clearing it makes any non-empty next list count as
     * changed; an empty next list still matches it.
     */
    var lastFinalShownExpandDataList: ArrayList<String> = ArrayList()
    /**
     * Nothing in this object removes entries from these two caches.
     */
    private var launchIntentPkgCacheList = ArrayList<String>()
    private var noLaunchIntentPkgCacheList = ArrayList<String>()

    /**
     * For each task, appends task1's package and, for a multi-task group, task2's package. Tasks
     * whose base intent has FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS are skipped, and user 999 adds
     * "_999". Duplicates are kept here; the caller removes them. Example: a split pair A/B under
     * user 0 adds [A,B].
     */
    @JvmStatic
    private fun gatherRecentPkgFormRecentTask(
        pkgList: ArrayList<String>, recentTask: List<GroupTask>
    ) {
        for (groupTask in recentTask) {
            // A non-zero AND result means the exclude flag is set, so task1 is skipped while task2
            // is still checked separately.
            val baseIntentFlag =
                groupTask.task1.key.baseIntent.flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            if (baseIntentFlag == 0) {
                groupTask.task1.packageName?.let {
                    if (groupTask.task1.key.userId == 999) {
                        pkgList.add(it + "_999")
                    } else {
                        pkgList.add(it)
                    }
                }
            }

            //分屏中的第二个任务也要加入
            if (groupTask.hasMultipleTasks()) {
                val key = groupTask.task2?.key
                key?.baseIntent?.let {
                    if (it.flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS == 0) {
                        groupTask.task2?.let { task ->
                            if (task.packageName != null) {
                                if (groupTask.task2?.key != null && ((groupTask.task2?.key?.userId == 999))) {
                                    task.packageName?.let {
                                        pkgList.add(it + "_999")
                                    }
                                } else {
                                    task.packageName?.let { pkg -> pkgList.add(pkg) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the app-connect list and map. Only when asked does it mark recent tasks as the
     * source and force an assemble, which drops the app-connect entry from the area.
     */
    @JvmStatic
    fun clearDockerAppConnectData(needUpdateUi: Boolean) {
        LogAssertions.logFlag(needUpdateUi, "clearDockerAppConnectData,needUpdateUi:", "Hotseat_expand", TAG)
        appConnectList.clear()
        appConnectDataItemMap.clear()
        if (needUpdateUi) {
            OplusHotseatExpandGuidHelper.showExpandGuidTipType = 1
            assembleDockerExpandDataToShow(true)
        }
    }

    /**
     * Copies the given packages and map entries into the shared collections; the item objects
     * themselves are shared with the caller, not copied. Type 2 makes assemble refresh the UI even
     * when the package list looks unchanged, and the assemble is forced.
     */
    @JvmStatic
    fun updateDockerAppConnectData(
        appConnectData: ArrayList<String>,
        map: HashMap<String, OplusHotseatExtraDataItem>,
    ) {
        LogUtils.d(
            "Hotseat_expand", TAG, "updateDockerAppConnectData appConnectData.size:${appConnectData.size}"
        )
        appConnectList.clear()
        appConnectList.addAll(appConnectData)

        appConnectDataItemMap.clear()
        appConnectDataItemMap.putAll(map)

        OplusHotseatExpandGuidHelper.showExpandGuidTipType = 2
        assembleDockerExpandDataToShow(true)
    }

    /**
     * Rebuilds the first app-connect entry's bitmap when its width differs from the current icon
     * size. A missing bitmap counts as different, because null never equals a size. If no bitmap
     * can be created, it stops. It then finds the current expand item with the same package name,
     * gives it the new BitmapInfo, and reapplies it to the view from getFirstExpandItem(2). It
     * stops after the first match.
     */
    @JvmStatic
    fun updateAppConnectExpandDataIfNeeded(launcher: Launcher) {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            LogUtils.d("Hotseat_expand", TAG, "updateAppConnectExpandDataIfNeeded not support docker expand device,return")
            return
        }
        if (appConnectList.isNotEmpty()) {
            val dataItem = appConnectDataItemMap[appConnectList[0]]
            //图标大小发生变化（或还没有图标）时重新生成bitmap
            if (dataItem?.bitmap?.width != launcher.deviceProfile.icon().iconSizePx) {
                LogUtils.d("Hotseat_expand", TAG, "iconsize changed need recreate bitmap")
                val pkg = appConnectList[0]
                val newBitmap = OplusHotseatExpandDataParser.createAppConnectBitmap(
                    launcher, pkg, dataItem?.iconUrl, dataItem?.subIconUrl,
                    launcher.deviceProfile.icon().iconSizePx
                ) ?: return
                dataItem?.bitmap = newBitmap
                for (expandItem in OplusHotseatExpandUtils.getCurrentHotseatExpandItem()) {
                    if (TextUtils.equals(appConnectList[0], expandItem.targetPackage)) {
                        val workspaceItemInfo = expandItem as WorkspaceItemInfo
                        workspaceItemInfo.bitmap = dataItem?.bitmap?.let { BitmapInfo.fromBitmap(it) }
                        val expandView = launcher.hotseat.getFirstExpandItem(2) as? OplusBubbleTextView ?: return
                        expandView.applyFromWorkspaceItem(workspaceItemInfo)
                        return
                    }
                }
            }
        }
    }

    /**
     * Reports true whenever the device lacks support or the switch is off, so callers never wait
     * on an area that cannot update.
     */
    @JvmStatic
    fun isFinishUpdateExpandItems(): Boolean {
        return if (FeatureOption.sIsSupportDockerExpandDevice && OplusHotseatExpandSwitchManager.isSwitchOn()){
           LogAssertions.logFlag(finishedUpdateExpandFlag,"isFinishUpdateExpandItems:", "Hotseat_expand", TAG)
           finishedUpdateExpandFlag
        }else{
            true
        }
    }

    /**
     * Puts the state back so the next assemble pass can proceed and can dispatch even an unchanged
     * non-empty list.
     */
    @JvmStatic
    fun resetStateForUpdateExceptionReturn() {
        finishedUpdateExpandFlag = true
        expandUpdatingFlag = false
        lastFinalShownExpandDataList.clear()
    }

    /**
     * Sends a broadcast only when the clicked package is in multiRecommendAppList and key 3 has a
     * source package. The lookup uses the raw targetPackage, without any "_999" suffix.
     */
    @JvmStatic
    fun feedbackExpandClickEventIfNecessary(clickItem: ItemInfo) {
        val clickPkg = clickItem.targetPackage
        LogUtils.d("Hotseat_expand", TAG, "feedbackExpandClickEventIfNecessary clickPkg:$clickPkg")
        clickPkg?.let {
            //目前只有分屏推荐需要反馈点击事件
            if (multiRecommendAppList.contains(it)) {
                needFeedbackClickEventSourcePackageMap[3]?.let { attributeSource ->
                    //广播通知点击事件
                    OplusHotseatExpandUtils.sendBroadCastFeedbackExpandItemClickEvent(
                        attributeSource, it
                    )
                }
            }
        }
    }

    /**
     * Replaces the recommendations, marks them as the latest source with type 3 and forces an
     * assemble. They are shown only in split-screen mode with a resumed launcher.
     */
    @JvmStatic
    fun updateMultiRecommendState(
        updateData: ArrayList<String>
    ) {
        multiRecommendAppList.clear()
        multiRecommendAppList.addAll(updateData)
        OplusHotseatExpandGuidHelper.showExpandGuidTipType = 3
        assembleDockerExpandDataToShow(true)
    }

    /**
     * Debounces reloads the same way updateExpandItemDelay debounces assembles.
     */
    @JvmStatic
    fun updateRecentTaskDelay(delay: Long) {
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
        Executors.UI_HELPER_EXECUTOR.handler.postDelayed(
            updateRecentTaskRunnable, delay
        )
    }

    /**
     * The posted reload is never forced, so it skips the forced-state error check.
     */
    val updateRecentTaskRunnable = Runnable {
        LogUtils.d("Hotseat_expand", TAG, "updateRecentTaskRunnable run")
        LauncherApplication.getAppContext().let { updateDockerRecentTaskData(it, false) }
    }

    /**
     * Type 0 searches all three lists, and types 1, 2 and 3 search recent, app-connect and
     * multi-recommend respectively. A null or empty package, or any other type, gives false.
     * Example: type 2 with a package found only in recentTaskList gives false.
     */
    @JvmStatic
    fun findExpandItemByExpandType(pkgName: String?, expandType: Int): Boolean {
        if (TextUtils.isEmpty(pkgName)) return false
        //判断是否存在这个包名
        return when (expandType) {
            0 -> (recentTaskList.contains(pkgName) || appConnectList.contains(pkgName) || multiRecommendAppList.contains(
                pkgName
            ))
            1 -> recentTaskList.contains(pkgName)
            2 -> appConnectList.contains(pkgName)
            3 -> multiRecommendAppList.contains(pkgName)
            else -> false
        }
    }

    /**
     * The flag is cleared before a non-forced assemble so that a deferred retry is not deferred
     * again by the update it waited for.
     */
    val assembleDockerExpandDataToShowRunnable = Runnable {
        LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShowRunnable run")
        //每次准备数据刷新时候，置flag为false
        expandUpdatingFlag = false
        assembleDockerExpandDataToShow(false)
    }

    /**
     * Does nothing unless multi-recommend is supported. Otherwise it drops the recommendations and
     * reloads recent tasks after 200 ms, so recent tasks refill the area.
     */
    @JvmStatic
    fun updateExpandItemsOnSplitScreenMinimizeModeExit() {
        if (!FeatureOption.sIsSupportDockerExpandShowMultiRecommendApp) return
        multiRecommendAppList.clear()
        LogUtils.d("Hotseat_expand", TAG, "updateExpandItemsOnSplitScreenModeExit")
        updateRecentTaskDelay(EXPAND_UPDATING_DELAY_200)
    }

    /**
     * Per-package app-connect data, stored in appConnectDataItemMap under the same key as
     * appConnectList. updateAppConnectExpandDataIfNeeded replaces its bitmap in place.
     */
    open class OplusHotseatExtraDataItem {
        var iconUrl: String = ""
        var subIconUrl: String = ""
        var clickIntentKey: String = ""
        var intent: Intent? = null
        var bitmap: Bitmap? = null
        var startType: String = ""
        /**
         * Lists every field except startType.
         */
        override fun toString(): String {
            return OplusHotseatExtraDataItem::class.java.toString() + "[" + "iconUrl:" + iconUrl + ", subIconUrl:" + subIconUrl + ", clickIntentKey:" + clickIntentKey + ", intent:" + intent + ", bitmap:" + bitmap + "]"
        }
    }

}
