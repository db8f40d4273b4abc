/*
 * Holds two shared values: the most recently cached array of remote animation targets and an
 * interrupt flag, both read and written through static accessors. getCatchTarget gives the first
 * target's task info from the cached array. setInterrupt logs the calling stack only when the flag
 * actually changes. The getPrintString overloads build compact text for targets and task info for
 * logs, each level delegating to the next: array, then target, then task info.
 */
package com.android.systemui.shared.system

import android.app.ActivityManager
import android.os.Debug
import android.view.RemoteAnimationTarget
import com.android.common.util.CallerLogUtils
import com.oplus.basecommon.log.LogUtils

object RunningTaskInfoExt {
    private const val TAG = "RunningTaskInfoExt"
    private var catchTarget: Array<RemoteAnimationTarget>? = null
    private var isInterrupt = false

    @JvmStatic
    fun getCatchTarget(): ActivityManager.RunningTaskInfo? {
        val targets = catchTarget
        // Returns null when the cache is null or empty. It also returns null when the first target
        // carries no taskInfo, and targets after the first are ignored.
        if (targets != null && targets.isNotEmpty()) {
            return targets[0].taskInfo
        }
        return null
    }

    @JvmStatic
    fun getCatchTargets(): Array<RemoteAnimationTarget>? = catchTarget

    @JvmStatic
    fun isInterrupt(): Boolean = isInterrupt

    @JvmStatic
    fun setCatchTarget(target: Array<RemoteAnimationTarget>?) {
        catchTarget = target
    }

    @JvmStatic
    fun setInterrupt(interrupt: Boolean) {
        // Setting the flag to the value it already holds returns early, so only real transitions
        // are logged.
        if (isInterrupt == interrupt) {
            return
        }
        if (LogUtils.isLoggableInfo()) {
            // Debug.getCallers(3) supplies a string naming up to three calling frames, so the log
            // shows who changed the flag.
            CallerLogUtils.log(
                Debug.getCallers(3),
                TAG,
                "setInterrupt: pre=" + isInterrupt + ", new=" + interrupt + ", caller="
            )
        }
        isInterrupt = interrupt
    }

    fun getPrintString(targets: Array<RemoteAnimationTarget>): String {
        val sb = StringBuilder()
        // Target strings are joined with no separator between them.
        for (t in targets) {
            sb.append(getPrintString(t))
        }
        return sb.toString()
    }

    fun getPrintString(target: RemoteAnimationTarget): String {
        val sb = StringBuilder()
        // Example output: taskId:5,taskInfo:[taskId:5,topActivity... with "taskInfo:null" in place
        // of the bracketed part when the target has no task info.
        sb.append("taskId:").append(target.taskId).append(",")
        val taskInfo = target.taskInfo
        sb.append(
            if (taskInfo == null) "taskInfo:null" else getPrintString(taskInfo)
        )
        return sb.toString()
    }

    fun getPrintString(taskInfo: ActivityManager.RunningTaskInfo): String {
        val sb = StringBuilder()
        sb.append("taskInfo:[")
        sb.append("taskId:").append(taskInfo.taskId).append(",")
        // The topActivity and baseActivity labels have no colon, so each value follows its label
        // directly.
        sb.append("topActivity").append(taskInfo.topActivity).append(",")
        sb.append("baseActivity").append(taskInfo.baseActivity)
        sb.append("]")
        return sb.toString()
    }
}
