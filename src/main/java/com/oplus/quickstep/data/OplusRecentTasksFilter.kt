/*
 * Decides which recent-task entries are hidden from the recents list and caches some of the hidden
 * ones. filterTaskInfo works on raw GroupedTaskInfo: it passes split pairs to filterSplitTaskInfo
 * and tests single tasks against a fixed chain of rules, returning true at the first rule that
 * matches. filterTask works on built GroupTask objects: it records every group in the shared
 * taskListWithOutFilter and, on a folded fold screen, moves qualifying pocket studio embedded
 * groups into embeddedCacheTaskList. Both public filters lock on the instance, and clear empties
 * both lists.
 */
package com.oplus.quickstep.data

import android.content.ComponentName
import android.content.res.OplusBaseConfiguration
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.DebugLogger
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.quickstep.util.GroupTask
import com.android.systemui.shared.recents.model.Task
import com.android.wm.shell.shared.GroupedTaskInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.multiwindow.pocketstudio.PocketStudioLocal
import com.oplus.quickstep.privacy.OplusPrivacyManager
import com.oplus.util.OplusTypeCastingHelper
import java.lang.reflect.Method

class OplusRecentTasksFilter {

    private val TAG = "OplusRecentTasksFilter"

    private val SECONDARY_DISPLAY = 1

    private val ACTIONS_ACTIVITY = "com.oplus.quickstep.locksetting.ui.GoogleActionsActivity"

    private val SECONDARY_HOME_PKG = "com.oplus.secondaryhome"

    private val METHOD_GET_SCENARIO = "getScenario"

    /**
     * 折叠屏折叠态下，支持 pocket studio 时 embedded task 数量的上限
     */
    private val FOLDED_FOLD_SCREEN_ALLOW_MAX_EMBEDDED_TASK_NUM = 2

    /**
     * Gets only the groups that filterTask hid for having embedded tasks; nothing here removes
     * entries except clear.
     */
    public val embeddedCacheTaskList: MutableList<GroupTask> = mutableListOf()

    /**
     * Looks up a no-argument method declared directly on classObj, so inherited methods are not
     * found, and makes it accessible; any reflection failure is logged and turned into null so the
     * caller simply skips the call.
     */
    private fun getMethod(classObj: Class<*>, methodName: String): Method? {
        return runCatching {
            classObj.getDeclaredMethod(methodName)?.apply {
                isAccessible = true
            }
        }.onFailure {
            DebugLogger.log("getMethod exception: ", it.message, TAG)
        }.getOrNull()
    }

    /**
     * Only displayId 1 or -1 can match: 1 satisfies both conditions by itself, while -1 also needs
     * pkg to be SECONDARY_HOME_PKG; e.g. (SECONDARY_HOME_PKG, -1, false) gives true, (any pkg, 0,
     * false) gives false, and isLabApp true always gives false.
     */
    private fun isSecondaryDisplayTask(
        pkg: String?,
        displayId: Int,
        isLabApp: Boolean
    ): Boolean {
        val isFilterPropValue = displayId == 1 || displayId == -1
        val isSpecialApp = displayId == SECONDARY_DISPLAY || pkg == SECONDARY_HOME_PKG
        return isFilterPropValue && isSpecialApp && !isLabApp
    }

    /**
     * True only when displayId is -1, isLabApp is false and the special list helper reports the
     * component as force-excluded for the secondary display; a null component gives false.
     */
    private fun isForceFilterTask(
        displayId: Int,
        isLabApp: Boolean,
        componentName: ComponentName?
    ): Boolean {
        return componentName?.let { componentName ->
            val forceExcludedTaskList = displayId == -1 && !isLabApp
            forceExcludedTaskList && (OplusSpecialListHelper.getInstance()
                .isForceExcludedSecondaryTaskByComponent(componentName))
        } ?: false
    }

    /**
     * taskListWithOutFilter lives in the companion object, so this also empties it for every other
     * instance.
     */
    fun clear() {
        embeddedCacheTaskList.clear()
        taskListWithOutFilter.clear()
    }

    /**
     * Returns true when the group should be hidden from recents; such groups are added to
     * embeddedCacheTaskList. Each group is first appended to taskListWithOutFilter, whatever the
     * result.
     */
    fun filterTask(groupTask: GroupTask): Boolean {
        synchronized(this) {
            taskListWithOutFilter.add(groupTask)
            // 本类已经在 synchronized 了，后续的 filter 能确保串行
            if (groupTask.hasMultipleTasks() || !ScreenUtils.isFoldScreenFolded()) {
                // Split groups, and any group when the fold screen is not folded, are never
                // filtered here.
                return false
            }
            val task1 = groupTask.task1
            if (PocketStudioLocal.hasEmbeddedTask(task1)) {
                // Keeps the task when its embedded marker is unset and its component is not the
                // pocket studio one.
                if (!task1.hasEmbedded && !PocketStudioLocal.sameComponent(task1.key?.component)) {
                    return false
                }
                // With full-device pocket studio support up to two embedded tasks stay visible;
                // e.g. three embedded tasks fall through and the group is cached and hidden.
                if (PocketStudioLocal.isFullDeviceSupportPS() &&
                    groupTask.task1.embeddedTasks.size <= FOLDED_FOLD_SCREEN_ALLOW_MAX_EMBEDDED_TASK_NUM
                ) {
                    return false
                }
                embeddedCacheTaskList.add(groupTask)
                LogUtils.i(
                    "", TAG, "filterTask(), embedded: " +
                            "${groupTask.task1.key?.packageName}#" +
                            "${groupTask.task1.key?.id}#" +
                            "${groupTask.task1.key?.userId}"
                )
                return true
            }
        }
        return false
    }

    /**
     * Returns true to drop the task. index and count give the entry's position in the list, so
     * index == count - 1 means the last entry; the checks run in order and the first match wins.
     */
    fun filterTaskInfo(
        index: Int,
        count: Int,
        groupTaskInfo: GroupedTaskInfo,
        quickStartupList: ArrayList<String>?
    ): Boolean {
        synchronized(this) {
            // A split pair is decided only by the cleaned-task rule in filterSplitTaskInfo; none
            // of the single-task rules below apply to it.
            if (groupTaskInfo.taskInfo2 != null) {
                return filterSplitTaskInfo(groupTaskInfo)
            }
            val taskKey = Task.TaskKey(groupTaskInfo.taskInfo1)
            val realActivity = groupTaskInfo.taskInfo1.realActivity
            if (realActivity != null && ACTIONS_ACTIVITY == realActivity.className) {
                LogUtils.i("", TAG, "filter(), actions: $taskKey")
                return true
            }
            val packageName = taskKey.packageName
            val taskComponent = taskKey.topComponent

            // Falls back to the base intent's component when baseActivity is null; the later
            // exclusion checks use this value.
            val baseComponent: ComponentName? = groupTaskInfo.taskInfo1.baseActivity
                ?: groupTaskInfo.taskInfo1.baseIntent?.component

            val specialListHelper = OplusSpecialListHelper.getInstance()
            if (specialListHelper.isForceExcludedTaskByBaseComponent(
                    baseComponent
                )
            ) {
                LogUtils.i(
                    "", TAG, "filter(), force exclude " +
                            "$packageName, because the task should not show"
                )
                return true
            }

            // The search box integration exclusion is checked only when FeatureOption.isExp is set
            // and the feature is supported.
            if (FeatureOption.isExp) {
                if (AppFeatureUtils.isSupportSearchBoxIntegration() &&
                    OplusSpecialListHelper.getInstance()
                        .isForceExcludedTaskByIntegration(baseComponent)
                ) {
                    LogUtils.i(
                        "", TAG, "filter(), force exclude " +
                                "${baseComponent} for ForceExcludedTaskByIntegration"
                    )
                    return true
                }
            }

            // A quick search box task survives only as the last entry; e.g. with count 5, index 4
            // is kept and index 2 is dropped.
            if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(
                    packageName, taskComponent
                ) && index != count - 1
            ) {
                return true
            }

            val notHasPlaceholder =
                OplusSpecialListHelper.getInstance().isNotAddStubTaskViewComponent(taskComponent)
            if (notHasPlaceholder) {
                LogUtils.i(
                    "",
                    TAG,
                    "filter(), force exclude $taskComponent for NotAddStubTaskViewComponent"
                )
                return true
            }

            // This list check is applied to the last entry only, with missing class names passed
            // as empty strings.
            if (index == count - 1 &&
                OplusSpecialListHelper.getInstance().isForceExcludedTask(
                    packageName,
                    taskKey.topComponent?.className ?: "",
                    baseComponent?.className ?: ""
                )
            ) {
                LogUtils.i("", TAG, "filter(), force exclude: $taskKey, shouldFilter:true")
                return true
            }

            if (OplusPrivacyManager.getInstance().isHiddenPkg(packageName, taskKey.userId)) {
                LogUtils.i("", TAG, "filter(), hidden: ${taskKey.id}")
                return true
            }

            // 快捷启动应用即使被清理也不过滤
            var isQuickStartup = quickStartupList?.contains(taskKey.packageName) ?: false
            // A cleaned task is dropped unless it is in the quick startup list or its windowing
            // mode is 100.
            if (OplusSpecialListHelper.getInstance().isCleanedTask(taskKey.id) &&
                !isQuickStartup && taskKey.windowingMode != 100
            ) {
                LogUtils.i("", TAG, "filter(), cleaned: ${taskKey.id}")
                return true
            }

            if (CustomizeRestrictionManager.isCustomizeIconBannedInRecentTask(
                    packageName
                )
            ) {
                LogUtils.i("", TAG, "filter(), company customize: ${taskKey.id}")
                return true
            }

            // For a pocket studio container, no bound child task removes it, and one hidden child
            // is enough to drop the whole container.
            if (groupTaskInfo.taskInfo2 == null &&
                PocketStudioLocal.hasEmbeddedTask(taskKey.baseIntent)
            ) {
                val boundTasks = MultiWindowManager.getSplitScreenInfoProvider()
                    .getSplitScreenChildAppTaskInfoList(taskKey.id)
                if (boundTasks.isEmpty()) {
                    LogUtils.i("", TAG, "filter(), remove ps container: ${taskKey.id}")
                    return true
                }
                var shouldFilter = false
                for (ti in boundTasks) {
                    val pkg =
                        ti.baseIntent.component?.packageName ?: ti.baseIntent.`package`
                    if (OplusPrivacyManager.getInstance().isHiddenPkg(pkg, ti.userId)) {
                        shouldFilter = true
                        LogUtils.i("", TAG, "filter(), child hidden: ${taskKey.id}")
                        break
                    }
                }
                if (shouldFilter) {
                    return true
                }
            }


            // On flip devices the display id and a scenario value decide secondary-display
            // filtering; a scenario equal to 3 is passed to both helpers as isLabApp.
            if (AppFeatureUtils.isFlipDevice()) {
                val pkg = taskKey.packageName
                val displayId = groupTaskInfo.taskInfo1.displayId
                if (LogUtils.isLoggableDebug() && displayId != 0) {
                    LogUtils.d("", TAG, "filterTaskInfo: pkg=$pkg, display=$displayId")
                }
                val configuration = groupTaskInfo.taskInfo1.configuration
                // The scenario is read by reflection through the extra configuration; if the cast,
                // the field or the method is missing, scenario stays null and isLabApp is false.
                val baseConfiguration = OplusTypeCastingHelper.typeCasting(
                    OplusBaseConfiguration::class.java,
                    configuration
                )
                val extraConfiguration = baseConfiguration?.oplusExtraConfiguration
                val getScenarioMethod = extraConfiguration?.let {
                    getMethod(
                        it.javaClass,
                        METHOD_GET_SCENARIO
                    )
                }
                var scenario: Any? = null
                if (extraConfiguration != null && getScenarioMethod != null) {
                    scenario = getScenarioMethod.invoke(
                        extraConfiguration,
                        *arrayOfNulls(0)
                    )
                }
                LogUtils.d("", TAG, "filter(), scenario: $scenario")
                // Must run before isForceFilterTask: a task on display 1 is dropped here without
                // consulting the special list.
                if (isSecondaryDisplayTask(pkg, displayId, scenario == 3)) {
                    LogUtils.i("", TAG, "filter(), the task $pkg is in secondary display")
                    return true
                }
                // Computed the same way as the baseComponent near the top of this method.
                val baseComponent = groupTaskInfo.taskInfo1.baseActivity
                    ?: groupTaskInfo.taskInfo1.baseIntent?.component
                if (isForceFilterTask(displayId, scenario == 3, baseComponent)) {
                    LogUtils.i(
                        "",
                        TAG,
                        "filter(), the task ${baseComponent?.flattenToShortString()} is in secondary display"
                    )
                    return true
                }
            }

            return false
        }
    }

    /**
     * Drops a split pair only when both sides are cleaned; e.g. task1 cleaned and task2 not gives
     * false, both cleaned gives true, and a cleaned task1 alone is only logged.
     */
    private fun filterSplitTaskInfo(groupTaskInfo: GroupedTaskInfo): Boolean {
        var shouldFilter = false
        val specialListHelper = OplusSpecialListHelper.getInstance()
        val taskKey1 = Task.TaskKey(groupTaskInfo.taskInfo1)
        val taskKey2 =
            groupTaskInfo.taskInfo2?.let { taskInfo2 -> Task.TaskKey(taskInfo2) }
        val taskKey1IsCleanedTask = specialListHelper.isCleanedTask(taskKey1.id)
        if (taskKey1IsCleanedTask) {
            LogUtils.d(
                "",
                TAG,
                "split filter(), cleaned: " +
                        "taskKey1 = ${taskKey1.id} ${taskKey1.packageName} "
            )
        }
        taskKey2?.let { taskKey2 ->
            val taskKey2IsCleanedTask = specialListHelper.isCleanedTask(taskKey2.id)
            if (taskKey2IsCleanedTask) {
                LogUtils.d(
                    "",
                    TAG,
                    "split filter(), cleaned: " +
                            "taskKey2 = ${taskKey2.id} ${taskKey2.packageName} " +
                            "taskKey1IsCleanedTask = $taskKey1IsCleanedTask"
                )
                // 仅当分屏两侧任务都被清理时才过滤
                shouldFilter = taskKey1IsCleanedTask
            }
        }
        return shouldFilter
    }

    companion object {
        /**
         * Shared by all instances through the companion object; filterTask appends under the
         * instance lock and clear empties it.
         */
        var taskListWithOutFilter: ArrayList<GroupTask> = ArrayList()
    }
}
