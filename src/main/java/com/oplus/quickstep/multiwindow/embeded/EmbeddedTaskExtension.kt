/*
 * Helpers for tasks that host, or sit inside, an embedded container. They check app locks on
 * embedded tasks, build a combined title, and read container flags and ids. Values in a task's
 * extra bundle are reached by reflection through getExtraBundleFiled. It caches the found Field in
 * oplusExtraBundleField and sets noExtraBundleField when the field does not exist, so later
 * callers return their defaults at once. Access-control detection instead reads extras from the
 * animation target's base intent.
 */
package com.oplus.quickstep.multiwindow.embeded

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.content.OplusIntent
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.utils.OplusRTLFormatUtils
import com.oplus.quickstep.utils.OplusTaskUtils
import java.lang.reflect.Field

private const val TAG = "EmbeddedTaskExtension"

const val EMBEDDED_CONTAINER_PKG = "com.oplus.exserviceui"

const val EMBEDDED_CONTAINER_PKG_14_1 = "com.oplus.pscanvas"

private const val BUNDLE_NAME = "mOplusExtraBundle"

private const val ACCESS_CONTROL_FROM_CONTAINER = "Access_Control_From_Container"

private const val EMBEDDED_CONTAINER_KEY = "embeddedContainerTaskId"

const val OPLUS_FLAG_CONTAINER_TASK = 0x00010000

private const val KEY_LAUNCH_TASK_CONTAINER = "androidx.activity.IsTaskContainer"
private const val KEY_LAUNCH_TASK_EMBEDDED = "androidx.activity.LaunchEmbedded"
private const val KEY_LAUNCH_CONTAINER_TASK_ID = "androidx.activity.LaunchContainerTaskId"

private var noExtraBundleField: Boolean = false
private var oplusExtraBundleField: Field? = null

/**
 * Returns true as soon as any embedded task's key reports its package as locked for its user. A
 * null receiver, null embeddedTasks or no locked task give false.
 */
fun Task?.hasLockedEmbeddedTask(lm: OplusLockManager): Boolean {
    return this?.embeddedTasks?.let {
        for (i in it) {
            val app = i.key?.let { task ->
                lm.isAppLocking(task.packageName, task.userId)
            }
            if (app == true) return true
        }
        false
    } ?: false
}

/**
 * A non-empty combination title from the customizer wins. Otherwise each embedded task's title is
 * refreshed, possibly replaced, and the titles are joined with a separator, each piece isolated
 * for right-to-left text.
 */
fun Task.getEmbeddedTitle(context: Context): String {
    var title = ""
    val titles = ArrayList<String>()
    val packages = Array(embeddedTasks.size) { "" }
    val userIds = IntArray(embeddedTasks.size)

    for (i in embeddedTasks.indices) {
        packages[i] = embeddedTasks[i].packageName
        userIds[i] = embeddedTasks[i].key.userId
    }
    val customizerTitle: CharSequence? =
        AppCustomizerManager.getInstance().getCombinationTitle(packages, userIds, context)
    if (!TextUtils.isEmpty(customizerTitle)) {
        return customizerTitle.toString()
    }

    for (task in embeddedTasks) {
        task.title = OplusTaskUtils.getTitle(context, task)
        val replaceTitle = OplusTaskUtils.replaceTitleIfNeeded(task, context)
        if (replaceTitle != null) {
            titles.add(replaceTitle)
        }
    }

    val taskNum = embeddedTasks.size
    // For two tasks with titles A and B, the first pass appends "A | " and the last appends "B",
    // giving "A | B".
    for ((index, value) in titles.withIndex()) {
        if (index == taskNum - 1) {
            title += OplusRTLFormatUtils.isolateSentence(value)
        } else {
            title += OplusRTLFormatUtils.isolateSentence(value) + " " +
                OplusRTLFormatUtils.isolateSentence("|") + " "
        }
    }
    return title
}

/**
 * Once the field is known to be missing, returns false without reflection. A null or non-Bundle
 * field value also gives false.
 */
fun isNormalEmbeddedTaskInfo(taskInfo: TaskInfo): Boolean {
    if (noExtraBundleField) {
        return false
    }
    return getExtraBundleFiled(taskInfo)?.let { field ->
        field.isAccessible = true
        return@let (field.get(taskInfo) as? Bundle?)?.getBoolean(KEY_LAUNCH_TASK_EMBEDDED) ?: false
    } ?: false
}

fun isNormalContainerTask(task: Task?): Boolean {
    val baseIntent = task?.key?.baseIntent ?: return false
    return OplusIntent.getOplusFlags(baseIntent) and OPLUS_FLAG_CONTAINER_TASK != 0
}

/**
 * Returns -1 when the field is missing or unreadable, or the bundle is null. A bundle without the
 * key gives getInt's default of 0.
 */
fun getEmbeddedTaskContainerId(embeddedTask: TaskInfo): Int {
    if (noExtraBundleField) {
        return -1
    }
    return getExtraBundleFiled(embeddedTask)?.let { field ->
        field.isAccessible = true
        return@let (field.get(embeddedTask) as? Bundle?)?.getInt(KEY_LAUNCH_CONTAINER_TASK_ID) ?: -1
    } ?: -1
}

/**
 * True only when the appearing task was launched with the access-control extra and its recorded
 * container id equals lastStartedTaskId. A missing id defaults to -1.
 */
fun isNormalContainerAccessControlAppear(target: RemoteAnimationTargetCompat, lastStartedTaskId: Int): Boolean {
    val intent = target.taskInfo?.baseIntent ?: return false
    if (!intent.getBooleanExtra(ACCESS_CONTROL_FROM_CONTAINER, false)) {
        return false
    }
    val containerTaskId = intent.getIntExtra(EMBEDDED_CONTAINER_KEY, -1)
    val isEqual = lastStartedTaskId == containerTaskId
    if (LogUtils.isLoggableDebug() && isEqual) {
        LogUtils.d(
            "",
            TAG,
            "isNormalContainerAccessControlAppear, containerTaskId=$containerTaskId, appearTaskId=${target.taskId}"
        )
    }
    return isEqual
}

// Looks up the extra bundle field by reflection once and caches it; remembers when the field does not exist.
private fun getExtraBundleFiled(taskInfo: TaskInfo?): Field? {
    try {
        if (oplusExtraBundleField == null) {
            // For RunningTaskInfo and RecentTaskInfo the field is looked up on their superclass;
            // for other types it is looked up on their own class.
            val taskClass = when (taskInfo) {
                is ActivityManager.RunningTaskInfo,
                is ActivityManager.RecentTaskInfo,
                -> taskInfo.javaClass.superclass

                // With nothing cached, a null taskInfo returns null and leaves noExtraBundleField
                // unchanged.
                null -> return null
                else -> taskInfo.javaClass
            }
            oplusExtraBundleField = taskClass.getField(BUNDLE_NAME)
        }
        return oplusExtraBundleField
    } catch (e: Throwable) {
        // Only NoSuchFieldException marks the field as permanently absent. Other failures return
        // null but allow a retry on the next call.
        noExtraBundleField = e is NoSuchFieldException
        return null
    }
}
