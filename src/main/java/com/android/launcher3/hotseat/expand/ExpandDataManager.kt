/*
 * Chooses the packages shown in the dock's expand area and schedules their refresh.
 * onTaskStackChangedBackground, onLaunchAppAnimationEnd and the delayed reload runnable lead to
 * updateDockerRecentTaskData, which reloads recent tasks on the background executor, filters them
 * into recentTaskList and then assembles. App-connect data and split-screen recommendations enter
 * through their own update methods, which assemble with force. Assembling picks at most three
 * packages, compares them with the last recorded list and the hotseat's items, and hands real
 * changes to ExpandItemUpdateHelper under expandUpdatingFlag and finishedUpdateExpandFlag. Pending
 * work is merged on the UI helper handler.
 */
package com.android.launcher3.hotseat.expand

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
import com.android.launcher3.hotseatexpand.OplusHotseatExpandDataManager
import com.android.launcher3.hotseatexpand.OplusHotseatExpandUtils
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.Executors
import com.android.quickstep.RecentsModel
import com.android.quickstep.TouchInteractionService
import com.android.quickstep.util.GroupTask
import com.oplus.util.OplusExecutors

object ExpandDataManager {

    private const val TAG: String = "ExpandDataManager"
    /**
     * Delay before the recent-task reload that updateExpandItemsOnSplitScreenMinimizeModeExit
     * schedules.
     */
    private const val EXPAND_UPDATING_DELAY_200: Long = 200
    /**
     * Retry delay used when assembleDockerExpandDataToShow finds an update in progress and the
     * data has changed.
     */
    const val EXPAND_UPDATING_DELAY_LONG: Long = 800 //800ms
    /**
     * Delay used by notifyExpandDataChange and removeExpandItem before a reassemble.
     */
    const val EXPAND_UPDATING_DELAY_SHORT: Long = 50 //50ms
    /**
     * Exclusive upper bound on how long onTaskStackChangedBackground postpones a reload to wait
     * for the launch animation.
     */
    private const val EXPAND_UPDATING_ON_TASK_STACK_CHANGE_MAX_DELAY: Long = 600 //600ms
    // The dock's expand data is the one the first commit's data manager keeps (its state checks
    // read it there).
    var enableUpdateExpandFlag by OplusHotseatExpandDataManager::enableUpdateExpandFlag
    /**
     * What isFinishUpdateExpandItems reports while the device supports the dock and its switch is
     * on.
     */
    var finishedUpdateExpandFlag by OplusHotseatExpandDataManager::finishedUpdateExpandFlag
    /**
     * An absolute System.currentTimeMillis() time; onTaskStackChangedBackground subtracts the
     * current time from it.
     */
    var launchAppAnimationEndTime by OplusHotseatExpandDataManager::launchAppAnimationEndTime
    var launcherFinishBindFlag by OplusHotseatExpandDataManager::launcherFinishBindFlag
    /**
     * True while an expand UI update is running; assembleDockerExpandDataToShow then defers
     * changed data instead of starting another update.
     */
    var expandUpdatingFlag by OplusHotseatExpandDataManager::expandUpdatingFlag
    /**
     * Filtered recent packages, each with "_999" appended when its task's user id is 999, in the
     * order updateDockerRecentTaskData builds them and never more than 10 after a reload.
     */
    var recentTaskList by OplusHotseatExpandDataManager::recentTaskList
    /**
     * Only the first entry is shown by the assemble; appConnectDataItemMap holds the data item for
     * each entry, including the bitmap that updateAppConnectExpandDataIfNeeded rebuilds.
     */
    var appConnectList by OplusHotseatExpandDataManager::appConnectList
    var appConnectDataItemMap by OplusHotseatExpandDataManager::appConnectDataItemMap
    /**
     * Split-screen recommendations; they replace recent tasks only while the launcher is in
     * split-screen mode and resumed.
     */
    var multiRecommendAppList by OplusHotseatExpandDataManager::multiRecommendAppList

    val needFeedbackClickEventSourcePackageMap by OplusHotseatExpandDataManager::needFeedbackClickEventSourcePackageMap

    val expandSourceCallingPackageMap by OplusHotseatExpandDataManager::expandSourceCallingPackageMap

    /**
     * Acts only when a delayed reload is queued; otherwise the call does nothing beyond logging.
     */
    @JvmStatic
    fun onLaunchAppAnimationEnd() {
        // A pending delayed reload means a task-stack change was waiting for this animation. It is
        // cancelled and run now instead of waiting out its delay.
        val hasDelayRunnable = Executors.UI_HELPER_EXECUTOR.handler.hasCallbacks(updateRecentTaskRunnable)
        LogAssertions.logFlag(hasDelayRunnable, "onLaunchAppAnimationEnd,hasDelayRunnable:", "Hotseat_expand", TAG)
        if (hasDelayRunnable) {
            Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
            val context: Context = LauncherApplication.getAppContext()
            // Non-forced, so a result equal to the last recorded list only marks the update
            // finished.
            updateDockerRecentTaskData(context, false)
        }
    }

    @JvmStatic
    fun onTaskStackChangedBackground() {
        if (!FeatureOption.sIsSupportDockerExpandDevice) { // 不是停靠扩展设备
            return
        }
        // delayTime is positive only while the launch animation end time is still ahead. A value
        // in 1..599 ms postpones the reload until then. For example, an end 250 ms from now posts
        // updateRecentTaskRunnable with a 250 ms delay. Zero, negative, or 600 ms and more reloads
        // right away.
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

    /**
     * Checks run in this order, and any failure returns with nothing reloaded: device support,
     * dock switch, finished bind, forced-state error, recents service. The pending delayed reload
     * is cancelled after the switch check and before the bind check. An unsupported device or a
     * switched-off dock therefore leaves it queued, while an unfinished bind drops it. forceUpdate
     * is handed on to assembleDockerExpandDataToShow.
     */
    @JvmStatic
    @JvmOverloads
    fun updateDockerRecentTaskData(context: Context, forceUpdate: Boolean, fromSwitch: Boolean = false) {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {// 不是停靠扩展设备
            LogUtils.d("Hotseat_expand", TAG, "updateDockerRecentTaskData not support docker expand device,return")
            return
        }
        //扩展坞总开关关闭
        if (!ExpandSwitchHelper.isSwitchOn()) {
            LogUtils.d("Hotseat_expand", TAG, "updateDockerRecentTaskData return,expand dock switch off")
            return
        }

        //移除尚未执行的延迟任务
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
        if (!enableUpdateExpandFlag) { //如果加载结束之后，才允许刷新扩展区域数据
            LogUtils.d("Hotseat_expand", TAG, "updateDockerRecentTaskData launcher is not finish bind,return")
            return
        }
        // A forced update is abandoned when expandStateErrorCheck(true) reports an error state.
        if (forceUpdate && ExpandUtils.expandStateErrorCheck(true)) {
            LogUtils.d("Hotseat_expand", TAG, "finishBind to updateDockerRecentTaskData dockExpandStateError return")
            return
        }

        // Without the recents service initialised, no reload starts and recentTaskList keeps its
        // old content.
        if (!TouchInteractionService.isInitialized()){
            LogUtils.d("Hotseat_expand", TAG, "recent tasks service is not initialized")
            return
        }

        // The reload runs on the background executor. recentTaskList is replaced only inside the
        // getTasks callback.
        OplusExecutors.BACKGROUND_EXECUTOR.execute(object : Runnable {
            override fun run() {
                // Locals of this run; the getTasks callback fills them and then copies the result
                // into the shared recentTaskList.
                var currentTaskPkgList: ArrayList<String> = ArrayList()
                var currentValidTaskPkgList: ArrayList<String> = ArrayList()
                LogUtils.d("Hotseat_expand", TAG, "start get recent task")
                (RecentsModel.INSTANCE.get(context)).forceReloadedTasks()
                (RecentsModel.INSTANCE.get(context)).getTasks { recentTask ->
                    LogUtils.d("Hotseat_expand", TAG, "recentTask.size:${recentTask?.size}")
                    // The list is reversed in place. The loop below then reads tasks in the
                    // opposite order to getTasks, and the cap of 10 keeps the first ten of that
                    // reversed order.
                    recentTask?.reverse()
                    recentTask?.let {
                        // Appends one suffixed key per included task, so the same package can
                        // appear several times in currentTaskPkgList.
                        gatherRecentPkgFormRecentTask(currentTaskPkgList, it)

                        for (pkg in currentTaskPkgList) {
                            // Packages the app filter hides for the current user are dropped
                            // before the encryption and launch-intent checks.
                            if (!OplusAppFilter.newInstance(context)
                                    .shouldShowApp(pkg, Process.myUserHandle())
                            ) {
                                continue
                            }
                            // The current user is the default; only a "_999" key switches it
                            // below.
                            var userHandle: UserHandle = Process.myUserHandle()

                            // A "_999" suffix marks a task of user 999. The encryption check and
                            // the launch-intent lookup use the name without the suffix, and this
                            // user handle for the check.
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

                            // Packages already found in either cache skip the package manager
                            // query. "_999" packages are always queried again.
                            var launchIntentNotNullFlag = launchIntentPkgCacheList.contains(pkg)
                            //不在缓存中的APP以及多开的APP，重新获取launchIntent
                            if ((!launchIntentNotNullFlag && !noLaunchIntentPkgCacheList.contains(pkg)) || pkg.endsWith("_999")) {
                                // Unlike this lookup, the caches record the key with its suffix,
                                // so "pkg" and "pkg_999" are cached apart.
                                val launchIntent = context.packageManager?.getLaunchIntentForPackage(
                                    OplusHotseatExpandUtils.getRealPkgName(
                                        pkg
                                    )
                                )
                                if (launchIntent != null) { //如果有launchIntent添加到缓存列表
                                    // isValidTaskPackageAndUpdateLaunchIntentList adds to these
                                    // same lists, but with the suffix stripped.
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
                            // Only packages with a launch intent enter the result, and only they
                            // count toward the cap below; e.g. keys [a, b, a] with intents for all
                            // give [a, b].
                            if (launchIntentNotNullFlag) {
                                if (!currentValidTaskPkgList.contains(pkg)) {
                                    currentValidTaskPkgList.add(pkg)
                                }
                            }
                            // At most 10 distinct packages with a launch intent are kept.
                            // Duplicates from gatherRecentPkgFormRecentTask are dropped by the
                            // contains check.
                            if (currentValidTaskPkgList.size >= 10) {
                                break
                            }
                        }
                    }
                    // When getTasks delivers null, recentTaskList ends up empty.
                    recentTaskList.clear()
                    // The shared list is cleared and refilled in place rather than replaced, so
                    // every holder of the list object sees the new content.
                    recentTaskList.addAll(currentValidTaskPkgList)
                    // 1 matches expandType 1 in findExpandItemByExpandType (recent tasks). 2 is
                    // app connect and 3 is split-screen recommend.
                    ExpandGuidHelper.showExpandGuidTipType = 1
                    // forceUpdate from the caller is handed on, so a non-forced reload with an
                    // unchanged result stops at the equality check there.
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
    @JvmOverloads
    fun assembleDockerExpandDataToShow(forceUpdate: Boolean, fromSwitch: Boolean = false) {

        if (!FeatureOption.sIsSupportDockerExpandDevice) { // 不是停靠扩展设备
            LogUtils.d(
                "Hotseat_expand", TAG, "assembleDockerExpandDataToShow return,not support docker expand device"
            )
            return
        }

        //扩展坞总开关关闭
        if (!ExpandSwitchHelper.isSwitchOn()) {
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow return,expand dock switch off")
            return
        }

        // A queued delayed assemble is dropped because this call recomputes from the same shared
        // lists.
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(assembleDockerExpandDataToShowRunnable)
        if (!enableUpdateExpandFlag) { //如果加载结束之后，不更新
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow launcher is not finish bind,return")
            return
        }
        // Without app state or a launcher, the call returns before either flag is touched.
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = launcherAppState.model.launcher ?: return

        // finalToShowExpandPackages is the result; totalSelectedExpandPkg is the ordered pool it
        // is picked from.
        val finalToShowExpandPackages = ArrayList<String>()
        val totalSelectedExpandPkg = ArrayList<String>()
        // Packages already in the normal hotseat area, so recent or recommended packages already
        // there are skipped below.
        val curNormalAreaPkg = com.android.launcher3.hotseatexpand.OplusHotseatExpandUtils.getHotseatNormalItemPackages(
            launcher.hotseat.mShortcutsAndWidgets
        )
        LogUtils.d(
            "Hotseat_expand", TAG, "assembleDockerExpandDataToShow,curNormalAreaPkg.size:${curNormalAreaPkg.size}"
        )
        ExpandUtils.printExpandData(
            "assembleDockerExpandDataToShow,curNormalAreaPkg", curNormalAreaPkg
        )
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "assembleDockerExpandDataToShow,recentTaskList.size:${recentTaskList.size},multiRecommendAppList.size:${multiRecommendAppList.size},appConnectList.size:${appConnectList.size},isInSplitScreenMode:${launcher.isInSplitScreenMode()},launcher.isResumed:${launcher.isResumed},forceUpdate:$forceUpdate"
        )

        // Split-screen recommendations are used only while the launcher is resumed. Otherwise the
        // list is cleared, so later calls show recent tasks until updateMultiRecommendState fills
        // it again.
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

        // Takes the first three packages not already in the normal hotseat area. For example,
        // [a,b,c,d,e] with b in the normal area gives [a,c,d].
        var currentSize = 0
        // If fewer than three qualify, all of them are kept; e.g. [a, b] with b in the normal area
        // gives [a].
        for (i in totalSelectedExpandPkg.indices) {
            if (!curNormalAreaPkg.contains(totalSelectedExpandPkg[i])) {
                finalToShowExpandPackages.add(totalSelectedExpandPkg[i])
                currentSize++
            }
            if (currentSize == 3) break
        }

        // Only appConnectList[0] is shown. It replaces the third slot when full, so [a,c,d] with x
        // gives [a,c,x], and [a] with x gives [a,x].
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
        // From here the list is in display order (reversed for RTL), and it is compared and stored
        // in that order.
        LogUtils.d(
            "Hotseat_expand",
            TAG,
            "assembleDockerExpandDataToShow,finalToShowExpandPackages.size:${finalToShowExpandPackages.size},expandUpdatingFlag:${expandUpdatingFlag}"
        )
        ExpandUtils.printExpandData(
            "assembleDockerExpandDataToShow final to show", finalToShowExpandPackages
        )
        //如果不是强制刷新，判断实际是否发生变化，没有变化，直接return
        if (!forceUpdate && finalToShowExpandPackages == lastFinalShownExpandDataList) {
            // Only a non-forced call with an unchanged list stops here. A forced call goes on even
            // with identical data.
            LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow,expand data not real changed,return")
            // Marks the work finished so isFinishUpdateExpandItems stops reporting a pending
            // update.
            finishedUpdateExpandFlag = true
            return
        }

        //正在刷新时，数据有变化则延迟刷新，否则直接返回
        if (expandUpdatingFlag) {
            // While an update is in progress, a changed list is retried after
            // EXPAND_UPDATING_DELAY_LONG (800 ms). The runnable clears expandUpdatingFlag before
            // assembling again.
            if (finalToShowExpandPackages != lastFinalShownExpandDataList) {
                LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShow,expandUpdating,delay 500ms to update")
                updateExpandItemDelay(EXPAND_UPDATING_DELAY_LONG)
            } else {
                LogUtils.d(
                    "Hotseat_expand",
                    TAG,
                    "assembleDockerExpandDataToShow,is expandUpdating,and expand data not real changed,return"
                )
                // Same finished state as the non-forced early return above, reached here even by a
                // forced call with unchanged data.
                finishedUpdateExpandFlag = true
            }
            return
        }

        // The list is recorded before the UI update. needUpdateExpandItem compares against the
        // items actually in the hotseat, not against this list.
        lastFinalShownExpandDataList.clear()
        lastFinalShownExpandDataList.addAll(finalToShowExpandPackages)
        //是app连接指南时，也认为需要刷新
        val needUpdateExpandItemsUi = if (ExpandGuidHelper.showExpandGuidTipType == 2) {
            true
        } else {
            needUpdateExpandItem(finalToShowExpandPackages)
        }
        // finishedUpdateExpandFlag and expandUpdatingFlag are opposites here. In this file
        // expandUpdatingFlag is cleared only by assembleDockerExpandDataToShowRunnable and
        // resetStateForUpdateExceptionReturn.
        finishedUpdateExpandFlag = !needUpdateExpandItemsUi
        expandUpdatingFlag = needUpdateExpandItemsUi
        LogAssertions.logFlag(needUpdateExpandItemsUi, "assembleDockerExpandDataToShow,needUpdate:", "Hotseat_expand", TAG)
        // Only a real change reaches ExpandItemUpdateHelper, and the list it gets is already in
        // display order; otherwise the update is finished here and nothing is redrawn.
        if (needUpdateExpandItemsUi) {
            ExpandItemUpdateHelper.updateExpandItems(
                launcher, finalToShowExpandPackages, false
            )
        }
    }

    /**
     * True when the packages to show differ, in order or content, from the hotseat's current
     * expand items; items without a target package are left out of the comparison.
     */
    @JvmStatic
    private fun needUpdateExpandItem(finalToShowExpandPackages: ArrayList<String>): Boolean {
        // The current items are rebuilt with the same "_999" suffix as the data source. The list
        // comparison is ordered, so [a,b] and [b,a] count as a change.
        val curHotseatExpandItems = ExpandUtils.getCurrentExpandItem()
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
        // E.g. [a, b_999] against items a of another user and b of user 999 gives equal lists, so
        // false.
        return finalToShowExpandPackages != curExpandPkg
    }

    /**
     * True only when clickPkg is in the recent or recommend data and also matches, in its "_999"
     * form, a current hotseat expand item.
     */
    @JvmStatic
    private fun curExpandItemsContainThisPkg(clickPkg: String?): Boolean {
        // Only recent-task and split-screen recommend packages can match. App-connect packages
        // return false before the hotseat items are scanned.
        if (clickPkg == null) return false
        if ((!recentTaskList.contains(clickPkg)) && (!multiRecommendAppList.contains(clickPkg))) {
            return false
        }

        val curHotseatExpandItems = ExpandUtils.getCurrentExpandItem()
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
     * Schedules a reassemble after delay when the clicked package is shown, or whenever
     * checkAppConnectExpandFlag is set. Nothing is removed here; the later assemble recomputes the
     * list.
     */
    @JvmStatic
    fun checkAndRemoveDuplicateItem(
        clickPkg: String?, checkAppConnectExpandFlag: Boolean, delay: Long
    ) {
        // A null or empty package returns first, even when checkAppConnectExpandFlag is set.
        if (TextUtils.isEmpty(clickPkg)) return

        // 强制检查或当前扩展区域包含该包名时，延迟刷新扩展区域
        if (checkAppConnectExpandFlag || curExpandItemsContainThisPkg(clickPkg)) {
            LogUtils.d("Hotseat_expand", TAG, "checkAndRemoveDuplicateItem to update hotseat recent task")
            updateExpandItemDelay(delay)
        }
    }

    /**
     * E.g. a call with 800 ms followed 100 ms later by one with 50 ms gives a single run 150 ms
     * after the first call.
     */
    @JvmStatic
    fun updateExpandItemDelay(delay: Long) {
        // Removing before posting collapses repeated calls into one run, delay after the last
        // call.
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(assembleDockerExpandDataToShowRunnable)
        Executors.UI_HELPER_EXECUTOR.handler.postDelayed(
            assembleDockerExpandDataToShowRunnable, delay
        )
    }

    /**
     * The list last recorded as shown, in display order; assemble compares new data with it, and a
     * layout-direction change clears it.
     */
    var lastFinalShownExpandDataList by OplusHotseatExpandDataManager::lastFinalShownExpandDataList
    /**
     * Packages known to have a launch intent. Entries are only ever added and onDestroy keeps
     * them, so a cached answer is reused for the object's lifetime.
     */
    private var launchIntentPkgCacheList = ArrayList<String>()
    /**
     * Packages known to have no launch intent, kept the same way.
     */
    private var noLaunchIntentPkgCacheList = ArrayList<String>()

    /**
     * Appends to pkgList without clearing it, adding a split pair's first task and then its
     * second, and records every group in groupTaskMap.
     */
    @JvmStatic
    private fun gatherRecentPkgFormRecentTask(
        pkgList: ArrayList<String>, recentTask: List<GroupTask>
    ) {
        // Tasks whose base intent carries FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS are skipped.
        // Duplicates are kept here and filtered later.
        for (groupTask in recentTask) {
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

            // Every group is recorded here, excluded ones too; a repeated key is overwritten, and
            // older keys stay until onDestroy clears the map.
            groupTask.task1.packageName?.let { groupTaskMap[it] = groupTask }
            //分屏中的第二个任务也要加入
            if (groupTask.hasMultipleTasks()) {
                val first = groupTask.task1.packageName
                val second = groupTask.task2?.packageName
                if (first != null && second != null) {
                    // E.g. packages a and b give the key "a|b", the same form that
                    // shouldFilterOutCombinationItem splits on.
                    groupTaskMap["$first|$second"] = groupTask
                }
                val key = groupTask.task2?.key
                key?.baseIntent?.let {
                    // The second task follows the same exclusion and user-999 rules as the first.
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
     * Clears app-connect data; without needUpdateUi the shown items stay as they are until another
     * assemble runs.
     */
    @JvmStatic
    fun clearDockerAppConnectData(needUpdateUi: Boolean) {
        LogAssertions.logFlag(needUpdateUi, "clearDockerAppConnectData,needUpdateUi:", "Hotseat_expand", TAG)
        appConnectList.clear()
        appConnectDataItemMap.clear()
        // A forced assemble is needed because the shown data may equal the last list minus the
        // app-connect entry.
        if (needUpdateUi) {
            // Type 1 stops the assemble from forcing a UI update, which type 2 would.
            ExpandGuidHelper.showExpandGuidTipType = 1
            assembleDockerExpandDataToShow(true)
        }
    }

    /**
     * Replaces the app-connect data wholesale; the forced assemble that follows shows only the
     * first entry of appConnectData.
     */
    @JvmStatic
    fun updateDockerAppConnectData(
        appConnectData: ArrayList<String>,
        map: HashMap<String, OplusHotseatExtraDataItem>,
    ) {
        LogUtils.d(
            "Hotseat_expand", TAG, "updateDockerAppConnectData appConnectData.size:${appConnectData.size}"
        )
        // Cleared and refilled in place, so the delegated list object keeps its identity.
        appConnectList.clear()
        appConnectList.addAll(appConnectData)

        appConnectDataItemMap.clear()
        appConnectDataItemMap.putAll(map)

        // Guide type 2 makes assembleDockerExpandDataToShow treat the UI as needing an update even
        // when items look unchanged.
        ExpandGuidHelper.showExpandGuidTipType = 2
        assembleDockerExpandDataToShow(true)
    }

    /**
     * Rebuilds the shown app-connect icon when its stored bitmap width differs from the current
     * icon size, then refreshes the matching expand view with it.
     */
    @JvmStatic
    fun updateAppConnectExpandDataIfNeeded(launcher: Launcher) {
        if (!FeatureOption.sIsSupportDockerExpandDevice) {
            LogUtils.d("Hotseat_expand", TAG, "updateAppConnectExpandDataIfNeeded not support docker expand device,return")
            return
        }
        // With no app-connect data there is nothing to rebuild.
        if (appConnectList.isNotEmpty()) {
            val dataItem = appConnectDataItemMap[appConnectList[0]]
            //图标大小发生变化（或还没有图标）时重新生成bitmap
            if (dataItem?.bitmap?.width != launcher.deviceProfile.icon().iconSizePx) {
                LogUtils.d("Hotseat_expand", TAG, "iconsize changed need recreate bitmap")
                val pkg = appConnectList[0]
                val newBitmap = ExpandDataParser.createAppConnectBitmap(
                    launcher, pkg, dataItem?.iconUrl, dataItem?.subIconUrl,
                    launcher.deviceProfile.icon().iconSizePx
                ) ?: return
                dataItem?.bitmap = newBitmap
                // Matched by the raw target package against the first app-connect key.
                for (expandItem in ExpandUtils.getCurrentExpandItem()) {
                    if (TextUtils.equals(appConnectList[0], expandItem.targetPackage)) {
                        val workspaceItemInfo = expandItem as WorkspaceItemInfo
                        workspaceItemInfo.bitmap = dataItem?.bitmap?.let { BitmapInfo.fromBitmap(it) }
                        // If the view found is not a bubble text view, the refresh ends with only
                        // the item info updated.
                        val expandView = launcher.hotseat.getFirstExpandItem(2) as? OplusBubbleTextView ?: return
                        expandView.applyFromWorkspaceItem(workspaceItemInfo)
                        // Only the first expand item matching the package is refreshed.
                        return
                    }
                }
            }
        }
    }

    @JvmStatic
    fun isFinishUpdateExpandItems(): Boolean {
        // An unsupported device or a switched-off dock reports finished, so callers never wait on
        // it.
        return if (FeatureOption.sIsSupportDockerExpandDevice && ExpandSwitchHelper.isSwitchOn()){
           LogAssertions.logFlag(finishedUpdateExpandFlag,"isFinishUpdateExpandItems:", "Hotseat_expand", TAG)
           finishedUpdateExpandFlag
        }else{
            true
        }
    }

    @JvmStatic
    fun resetStateForUpdateExceptionReturn() =
        OplusHotseatExpandDataManager.resetStateForUpdateExceptionReturn()

    @JvmStatic
    fun feedbackExpandClickEventIfNecessary(clickItem: ItemInfo) =
        OplusHotseatExpandDataManager.feedbackExpandClickEventIfNecessary(clickItem)

    @JvmStatic
    fun updateMultiRecommendState(
        updateData: ArrayList<String>
    ) {
        // Replaced in place; the forced assemble below reads it at once.
        multiRecommendAppList.clear()
        multiRecommendAppList.addAll(updateData)
        // assembleDockerExpandDataToShow forces a UI update only for type 2, so with type 3 the
        // comparison with the hotseat still decides.
        ExpandGuidHelper.showExpandGuidTipType = 3
        // Forced so the new recommendations replace the shown list even when the old data matched.
        assembleDockerExpandDataToShow(true)
    }

    /**
     * Merges calls like updateExpandItemDelay does, but for the recent-task reload, which
     * onLaunchAppAnimationEnd may run early and updateDockerRecentTaskData cancels.
     */
    @JvmStatic
    fun updateRecentTaskDelay(delay: Long) {
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
        Executors.UI_HELPER_EXECUTOR.handler.postDelayed(
            updateRecentTaskRunnable, delay
        )
    }

    /**
     * Runs a non-forced reload, so an unchanged result only sets finishedUpdateExpandFlag.
     */
    val updateRecentTaskRunnable = Runnable {
        LogUtils.d("Hotseat_expand", TAG, "updateRecentTaskRunnable run")
        LauncherApplication.getAppContext().let { updateDockerRecentTaskData(it, false) }
    }

    @JvmStatic
    fun findExpandItemByExpandType(pkgName: String?, expandType: Int): Boolean =
        OplusHotseatExpandDataManager.findExpandItemByExpandType(pkgName, expandType)

    /**
     * Used for every delayed or retried assemble; because it is one shared instance,
     * removeCallbacks can cancel any pending run.
     */
    val assembleDockerExpandDataToShowRunnable = Runnable {
        LogUtils.d("Hotseat_expand", TAG, "assembleDockerExpandDataToShowRunnable run")
        //每次准备数据刷新时候，置flag为false
        expandUpdatingFlag = false
        // Non-forced, so the retry returns early if the data still matches what was last recorded.
        assembleDockerExpandDataToShow(false)
    }

    @JvmStatic
    fun updateExpandItemsOnSplitScreenMinimizeModeExit() {
        // Devices without split-screen recommendation support change nothing here, pending reloads
        // included.
        if (!FeatureOption.sIsSupportDockerExpandShowMultiRecommendApp) return
        // Recommendations are cleared right away. Recent tasks are reloaded 200 ms later through
        // updateRecentTaskDelay, which replaces any pending reload.
        multiRecommendAppList.clear()
        LogUtils.d("Hotseat_expand", TAG, "updateExpandItemsOnSplitScreenModeExit")
        updateRecentTaskDelay(EXPAND_UPDATING_DELAY_200)
    }


    /** The recent tasks by package (and by "pkg1|pkg2" for split pairs), from the last gather. */
    private val groupTaskMap = HashMap<String, GroupTask>()

    /** Whether the launcher is binding its items at the moment. */
    @JvmStatic
    var launcherOnBinding = false

    /** Layout direction the expand items follow (ltr or rtl). */
    @JvmStatic
    var layoutDirection = android.view.View.LAYOUT_DIRECTION_LTR
        private set

    /**
     * Sets the direction without clearing the shown list, unlike checkAndClearLastExpandItems.
     */
    @JvmStatic
    fun initLayoutDirection(direction: Int) {
        layoutDirection = direction
    }

    /** A change of layout direction drops the expand items shown for the old one. */
    @JvmStatic
    fun checkAndClearLastExpandItems(newConfig: android.content.res.Configuration) {
        val direction = newConfig.layoutDirection
        if (direction != layoutDirection) {
            layoutDirection = direction
            // The shown list was ordered for the old direction, so clearing it makes the next
            // assemble see a change.
            lastFinalShownExpandDataList.clear()
        }
    }

    /** Runs the pending update of the expand items now, if one waits. */
    @JvmStatic
    fun checkPendingUpdateRunnable() {
        val handler = Executors.UI_HELPER_EXECUTOR.handler
        if (handler.hasCallbacks(assembleDockerExpandDataToShowRunnable)) {
            handler.removeCallbacks(assembleDockerExpandDataToShowRunnable)
            // Runs synchronously on the caller's thread, not the handler's, and clears
            // expandUpdatingFlag first like a delayed run.
            assembleDockerExpandDataToShowRunnable.run()
        }
    }

    /**
     * Cancels both delayed runnables and forgets the gathered tasks; the launch-intent caches, the
     * shown list and the delegated state are kept.
     */
    @JvmStatic
    fun onDestroy() {
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(assembleDockerExpandDataToShowRunnable)
        Executors.UI_HELPER_EXECUTOR.handler.removeCallbacks(updateRecentTaskRunnable)
        groupTaskMap.clear()
    }

    /** The package without the user suffix ("pkg_999" gives "pkg"); empty for no package. */
    @JvmStatic
    fun trimIDOut(pkg: String?): String = pkg?.replace(Regex("_\\d+$"), "") ?: ""

    /** Whether the removed packages are among the expand items shown (they must update). */
    @JvmStatic
    fun forceUpdateWhenPackageUninstall(packages: List<String>, context: Context): Boolean =
        packages.any { pkg -> lastFinalShownExpandDataList.any { trimIDOut(it) == pkg } }

    /** The recent task of the package (or split pair), from the last gathered tasks. */
    @JvmStatic
    fun getGroupTaskByPkgNames(pkgNames: String?): GroupTask? = pkgNames?.let { groupTaskMap[it] }

    /** Position of the package among the expand items shown, or -1. */
    @JvmStatic
    fun getIndexFromPkg(pkg: String?): Int = lastFinalShownExpandDataList.indexOf(pkg)

    /** How many expand items the dock may show. */
    @JvmStatic
    fun getMaxExpandItemsSize(): Int = ExpandConfig.getExpandItemMaxCount()

    /** Whether one of the apps of the task is no longer installed. */
    @JvmStatic
    fun groupTaskContainUninstallApp(groupTask: GroupTask, context: Context): Boolean {
        val pm = context.packageManager
        val pkgs = listOfNotNull(groupTask.task1.packageName, groupTask.task2?.packageName)
        // Null package names are dropped first; a package that is installed but has no launch
        // intent also counts.
        return pkgs.any { pm.getLaunchIntentForPackage(it) == null }
    }

    /** Whether the task is a pocket studio (small window pair) task. */
    @JvmStatic
    fun isPocketStudioTask(groupTask: GroupTask?): Boolean =
        groupTask != null && !groupTask.hasMultipleTasks() &&
            com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal.hasEmbeddedTask(groupTask.task1)

    /** Whether the expand item package matches the app connect package. */
    @JvmStatic
    fun isAppConnectPackageMatched(targetPackage: String?, appConnectPackage: String?): Boolean =
        !targetPackage.isNullOrEmpty() && trimIDOut(targetPackage) == trimIDOut(appConnectPackage)

    /** Whether the task package can be launched (remembering the result); false for none. */
    @JvmStatic
    fun isValidTaskPackageAndUpdateLaunchIntentList(
        pkg: String, context: Context, validTaskPkgList: List<String>
    ): Boolean {
        // A package already in validTaskPkgList returns false, so a caller building that list
        // never adds it twice.
        if (validTaskPkgList.contains(pkg)) return false
        // A trailing underscore-and-digits suffix is stripped before any lookup; e.g. "pkg_999" is
        // checked as "pkg", while "a_b" stays as it is.
        val realPkg = trimIDOut(pkg) ?: return false
        if (launchIntentPkgCacheList.contains(realPkg)) return true
        if (noLaunchIntentPkgCacheList.contains(realPkg)) return false
        val hasIntent = context.packageManager.getLaunchIntentForPackage(realPkg) != null
        // Stores the stripped name, so "pkg" and "pkg_999" share one cache entry here.
        if (hasIntent) launchIntentPkgCacheList.add(realPkg) else noLaunchIntentPkgCacheList.add(realPkg)
        return hasIntent
    }

    /** The expand packages changed: the shown items are assembled again. */
    @JvmStatic
    fun notifyExpandDataChange(model: com.android.launcher3.LauncherModel?, updatePackageList: List<String>) {
        // Schedules a non-forced reassemble after EXPAND_UPDATING_DELAY_SHORT, merged with any
        // pending one.
        updateExpandItemDelay(EXPAND_UPDATING_DELAY_SHORT)
    }

    /** Removes the expand item of the package and type (a file manager volume); true if removed. */
    @JvmStatic
    fun removeExpandItem(pkg: String?, expandType: Int, volumeType: Int): Boolean {
        // Returns false unless findExpandItemByExpandType finds the package as an item of that
        // expand type.
        if (pkg == null || !findExpandItemByExpandType(pkg, expandType)) return false
        // Taking it out of the recorded list makes the next assemble see a change, so that
        // assemble does not return early.
        val removed = lastFinalShownExpandDataList.remove(pkg)
        // When nothing was removed, nothing is scheduled and false is returned.
        if (removed) updateExpandItemDelay(EXPAND_UPDATING_DELAY_SHORT)
        return removed
    }

    /** Whether a combination (split pair) item repeats an item already shown. */
    @JvmStatic
    fun shouldFilterOutCombinationItem(key: String): Boolean {
        val parts = key.split("|")
        // True only for a key with "|" that appears more than once in the shown list; e.g. ["a|b",
        // "a|b"] gives true for "a|b", while a single "a|b" or a plain "a" gives false.
        return parts.size > 1 && lastFinalShownExpandDataList.count { it == key } > 1
    }

    /** The animator state that blocks an update of the expand items (none by default). */
    @JvmStatic
    fun getCurrentConflictAnimatorState(launcher: Launcher?): String? =
        if (launcher?.workspace?.isPageInTransition == true) "pageTransition" else null

    /** An app-connect entry, with the package that supplied it and a file item's icon and device. */
    class OplusHotseatExtraDataItem : OplusHotseatExpandDataManager.OplusHotseatExtraDataItem() {
        /** The package that supplied this item. */
        var callPackage: String = ""
        /** For a file item, its icon before theming. */
        var oldBitmap: Bitmap? = null
        /** For a file item, the label of the device it came from. */
        var deviceName: String? = null
    }

}
