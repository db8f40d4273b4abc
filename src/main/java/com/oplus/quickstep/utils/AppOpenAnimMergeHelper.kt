/*
 * Keeps the targets of an app's open or close animation so that a recents transition started by a
 * gesture can take over those same surfaces instead of creating new ones.
 * gestureTriggerRecentsAnim records the callbacks, and onRecentsAnimStart confirms that the same
 * callbacks started. continueByRecentsIfNeeded then reuses or rebuilds targets by taskId,
 * reparents their leashes under the transition root, reverses the modes of reused ones and starts
 * the recents animation. The open and close target fields are shared across these calls, and
 * consumed targets are released on the main executor.
 */
package com.oplus.quickstep.utils

import android.app.WindowConfiguration.ACTIVITY_TYPE_HOME
import android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD
import android.graphics.Rect
import android.util.ArrayMap
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.TransitionInfo
import com.android.launcher3.anim.light.Utils
import com.android.quickstep.RecentsAnimationCallbacks
import com.android.quickstep.RemoteAnimationTargets
import com.android.systemui.shared.system.RecentsAnimationControllerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.recents.IRecentsAnimationController
import com.android.wm.shell.shared.TransitionUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.systemui.shared.system.TransitionInfoCompat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 处理打开动画合并的帮助类
 */
class AppOpenAnimMergeHelper : DefaultAppOpenAnimMergeHelper() {
    companion object {
        private const val TAG = "AppOpenAnimMergeHelper"
    }

    /**
     * Targets of the latest open animation. They are set by setAppOpenRemoteTargets, may be
     * replaced by reversed close targets in continueByRecentsIfNeeded, and are cleared when
     * released or consumed.
     */
    private var mAppOpenTargets: RemoteAnimationTargets? = null
    /**
     * Targets of the latest close animation. They are cleared whenever new open targets are set,
     * so they are only used when set after the open ones.
     */
    private var mAppCloseTargets: RemoteAnimationTargets? = null
    /**
     * Callbacks recorded by gestureTriggerRecentsAnim. Non-null means a recents merge was
     * requested, and continueByRecentsIfNeeded returns false while it is null.
     */
    private var mRecentsCallback: RecentsAnimationCallbacks? = null
    /**
     * True only after onRecentsAnimStart sees the same callbacks that were recorded; a new gesture
     * request resets it to false.
     */
    private val mRecentsAnimForOpenMergeStarted = AtomicBoolean(false)

    /**
     * 重建参数
     */
    private fun reCreateTargets(
        info: TransitionInfo,
        source: RemoteAnimationTargets?,
        optimized: MutableSet<Int> /* Out */,
        t: SurfaceControl.Transaction,
        clientProxy: IBlockAnimClient?,
        rootLeash: SurfaceControl,
    ): Array<RemoteAnimationTargetCompat> {
        // Reused targets are added first and newly wrapped ones after, so this list does not
        // follow the transition order until it is reordered at the end.
        val result: MutableList<RemoteAnimationTargetCompat> = mutableListOf()

        // Keyed by taskId, so with duplicate taskIds the last target wins. A null source gives an
        // empty map, and every change is then wrapped anew.
        val sourceTargetMap = source?.allApps?.associateBy { it.taskId } ?: emptyMap()

        val candidateChanges = info.changes.filterNot { it.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER) }
        val candidateTaskIds = candidateChanges.mapNotNull { it.taskInfo?.taskId }.toSet()
        LogUtils.i(TAG, "Try to reuse targets by taskId. existingTaskIds=${sourceTargetMap.keys}, newTransitionTaskIds=${candidateTaskIds}")

        // Example: previous tasks {5, 7} and new tasks {7, 9}; only task 5's leash is detached
        // here.
        source?.allApps?.forEach {
            if (it.taskId !in candidateTaskIds) {
                // 未复用的 Task 的 Leash 从层级中移除
                t.reparent((it.appLeashForClientOpt ?: it.leash), null)
                LogUtils.i(TAG, "Reparent unreused target to null, taskId=${it.taskId}")
            }
        }

        // 按 taskId 复用已有的 target，其余的记录下来重新创建
        val leftTaskIds = mutableListOf<Int>()
        info.changes.forEach { change ->
            if (change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                return@forEach
            }
            val taskId = change.taskInfo?.taskId ?: -1
            val target = if (taskId != -1) sourceTargetMap[taskId] else null
            // A previous target is reused only while its task leash is valid. Its taskId goes into
            // optimized, which the caller uses both to reverse its mode and to keep it alive on
            // release.
            if (target?.taskLeash?.isValid == true) {
                t.reparent((target.appLeashForClientOpt ?: target.leash), rootLeash)
                optimized.add(target.taskId)

                // 已存在，复用原有的参数
                result.add(target)
                LogUtils.i(TAG,"Reuse existing target for taskId=${taskId}")
            } else {
                // A change without taskInfo is recorded as -1, so it still triggers wrapping
                // below, although it never matches in the final ordering.
                leftTaskIds.add(taskId)
            }
        }

        if (leftTaskIds.isNotEmpty()) {
            // 如果全部复用则不需要新创建 Target
            val leashMap = ArrayMap<SurfaceControl, SurfaceControl>()
            val cInfo = TransitionInfoCompat(info)
            // The wrapper gets the reused taskIds together with the transition, so wrapping knows
            // which tasks already have targets.
            cInfo.reusedTaskIds.addAll(optimized)

            result.addAll(
                RemoteAnimationTargetCompat.wrap(
                    RemoteAnimationTargetCompat.wrapApps(cInfo, t, leashMap),
                    false,
                    clientProxy != null,
                    t,
                )
            )
        }
        LogUtils.i(TAG,"Targets after optimization: total=${result.size}, reused=${optimized.size}")

        // 按 changes 的顺序排列 target
        val targetMap = result.associateBy { it.taskId }
        val list = ArrayList<RemoteAnimationTargetCompat>()
        // Walks the changes again so the result follows the transition's change order. Wallpapers,
        // changes without a taskId and tasks without a target are dropped; for example, changes
        // [B, wallpaper, A] give [B, A].
        info.changes.forEach { change ->
            if (change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
                return@forEach
            }
            val taskId = change.taskInfo?.taskId ?: -1
            val target = if (taskId != -1) targetMap[taskId] else null
            if (target != null) {
                list.add(target)
            }
        }

        return list.toTypedArray()
    }

    /**
     * Both conditions are needed, because the flag alone could belong to an earlier gesture's
     * callbacks.
     */
    override fun checkIfRecentsAnimStarted(recentsAnimationCallbacks: RecentsAnimationCallbacks?): Boolean {
        return mRecentsAnimForOpenMergeStarted.get() &&
                mRecentsCallback == recentsAnimationCallbacks
    }

    /**
     * Resets the gesture state and also drops any pending open targets.
     */
    override fun cleanUpRecentsAnim() {
        LogUtils.i(TAG, "cleanUpRecentsAnim")
        mRecentsCallback = null
        mRecentsAnimForOpenMergeStarted.set(false)
        releaseOpenRemoteTargets()
    }

    override fun gestureTriggerRecentsAnim(recentsAnimationCallbacks: RecentsAnimationCallbacks) {
        LogUtils.i(TAG, "gestureTriggerRecentsAnim")
        // Just record request, not started recents open animation yet
        mRecentsAnimForOpenMergeStarted.set(false)
        mRecentsCallback = recentsAnimationCallbacks
    }

    override fun isRecentsMergeOpenRemote(): Boolean {
        return mRecentsCallback != null
    }

    /**
     * A start from different callbacks means the recorded request is stale, so the whole merge
     * state is cleared instead.
     */
    override fun onRecentsAnimStart(recentsAnimationCallbacks: RecentsAnimationCallbacks?) {
        val callbacksEqual = mRecentsCallback == recentsAnimationCallbacks
        LogUtils.i(TAG, "onRecentsAnimStart, equal = $callbacksEqual")
        if (callbacksEqual) {
            mRecentsAnimForOpenMergeStarted.set(true)
        } else {
            cleanUpRecentsAnim()
        }
    }

    override fun releaseOpenRemoteTargets() {
        if (mAppOpenTargets == null) {
            return
        }
        LogUtils.i(TAG, "Try releaseOpenRemoteTargets. ")
        // The field is cleared at once, so later calls cannot reuse targets whose release is
        // already queued on the main executor.
        val targets = mAppOpenTargets
        mAppOpenTargets = null
        Executors.MAIN_EXECUTOR.execute {
            targets?.release()
        }
    }

    override fun setAppCloseRemoteTargets(targets: RemoteAnimationTargets?) {
        LogUtils.i(TAG, "setAppCloseRemoteTargets, targets = ${Utils.getRemoteTargetsString(targets)}")
        mAppCloseTargets = targets
    }

    override fun setAppOpenRemoteTargets(targets: RemoteAnimationTargets?) {
        LogUtils.i(TAG, "setAppOpenRemoteTargets, targets = ${Utils.getRemoteTargetsString(targets)}")
        mAppOpenTargets = targets
        // New open targets make any stored close targets obsolete.
        mAppCloseTargets = null
    }

    /**
     * 反转Target的模式
     */
    private fun reverseTargetMode(target: RemoteAnimationTargetCompat): Int {
        // Maps OPENING or CHANGING to CLOSING, or to CHANGING for targets launched to a flexible
        // state, and maps CLOSING to OPENING. Other modes stay as they are.
        return when (target.mode) {
            RemoteAnimationTarget.MODE_OPENING, RemoteAnimationTarget.MODE_CHANGING -> if (target.launchToFlexibleState) {
                RemoteAnimationTarget.MODE_CHANGING
            } else {
                RemoteAnimationTarget.MODE_CLOSING
            }
            RemoteAnimationTarget.MODE_CLOSING -> RemoteAnimationTarget.MODE_OPENING
            else -> target.mode
        }
    }

    private fun reverseTargetMode(target: RemoteAnimationTargetCompat, optimized: Set<Int>): RemoteAnimationTargetCompat {
        // Valid panoramic apps and targets not reused from the previous animation keep their mode.
        // Only a reused target gets the reversal, as a copied target.
        if (target.panoramicAppInfo.isValidPanoramicApp) {
            return target
        }
        if (target.taskId !in optimized) {
            return target
        }
        val newMode = when (target.mode) {
            RemoteAnimationTarget.MODE_OPENING, RemoteAnimationTarget.MODE_CHANGING -> if (target.launchToFlexibleState) {
                RemoteAnimationTarget.MODE_CHANGING
            } else {
                RemoteAnimationTarget.MODE_CLOSING
            }
            RemoteAnimationTarget.MODE_CLOSING -> RemoteAnimationTarget.MODE_OPENING
            else -> target.mode
        }
        return RemoteAnimationTargetCompat(target, newMode)
    }

    /**
     * 打开动画合并的关键方法
     * @param info 当前的 Transition
     * @param t 当前的 Transaction
     * @param breakParam 动画结束时的参数
     * @param recentsController 动画控制器
     */
    override fun continueByRecentsIfNeeded(
        info: TransitionInfo,
        t: SurfaceControl.Transaction,
        breakParam: RemoteAnimationTargetCompat.BreakParam?,
        recentsController: IRecentsAnimationController?
    ): Boolean {
        val requestNotled = recentsController == null
        val callbackNull = mRecentsCallback == null
        LogUtils.i(TAG,
            "continueByRecentsIfNeeded, nullRc=$requestNotled, nullCallback=${callbackNull}, openTargets:${Utils.getRemoteTargetsString(mAppOpenTargets?.allApps)}, closeTargets:${Utils.getRemoteTargetsString(mAppCloseTargets?.allApps)}"
        )
        // Returns false without touching t or the stored targets.
        if (requestNotled || callbackNull) {
            // 没有 controller 或回调时不进入合并逻辑
            return false
        }
        // Whether the runner has a client proxy decides how any rebuilt targets are wrapped.
        val recentsRunner = mRecentsCallback?.recentsRunner
        val clientProxy = recentsRunner?.clientAnimProxy
        LogUtils.i(TAG, "ClientAnim = ${clientProxy != null}")

        // try reverse to open anim params to close anim, and close anim has break param
        val closeTargets = mAppCloseTargets
        var finalBreakParam: RemoteAnimationTargetCompat.BreakParam? = breakParam // 充当的出参
        // While a reverse-to-open animation runs, its close targets become the open targets with
        // reversed modes, and its break param replaces the one passed in.
        if (closeTargets != null && OplusAnimManager.isReverseToOpenAnimRunning()) {
            LogUtils.i(TAG, "onRemoteAnimationMerged, open targets is reassigned to close targets")
            // 将关闭动画的目标作为新的打开动画目标
            finalBreakParam = OplusAnimManager.getReverseToOpenBreakParam()

            // 翻转 mode，构建副本
            val reversedTargets = closeTargets.allApps.map { target ->
                val newMode = reverseTargetMode(target)
                RemoteAnimationTargetCompat(target, newMode)
            }
            mAppOpenTargets = RemoteAnimationTargets(
                reversedTargets.toTypedArray(),
                closeTargets.wallpapers,
                closeTargets.nonApps,
                closeTargets.targetMode
            )

            mAppCloseTargets = null
        }

        // All targets are reparented under the root of the first change.
        val rootLeash = info.getRoot(TransitionUtil.rootIndexFor(info.changes[0], info)).leash
        // Base layer for z-ordering: target i gets layer - i, so earlier targets sit above later
        // ones. Example: 4 changes give layers 12, 11, 10 and 9.
        val layer = info.changes.size * 3

        val optimized = mutableSetOf<Int>()

        // The launcher is left out of both counts, so its presence alone does not force a rebuild.
        // Example: open set [home, A, B] counts 2, and new non-wallpaper changes [A, B, home] also
        // count 2, so the existing targets are kept.
        val hasLauncherInOpenSet = mAppOpenTargets?.allApps?.any { it != null && it.activityType == ACTIVITY_TYPE_HOME } == true
        val openAppTargetSize =
            mAppOpenTargets?.let { if (hasLauncherInOpenSet) it.allApps.size - 1 else it.allApps.size } ?: 0
        val hasLauncherInNewTransition = info.changes.any { it != null && it.taskInfo?.activityType == ACTIVITY_TYPE_HOME }
        val appTargetSizeOfNewTransition = if (hasLauncherInNewTransition) {
            info.changes.count { !it.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER) } - 1
        } else {
            info.changes.count { !it.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER) }
        }
        LogUtils.i(TAG,
            "openAppTargetSize=$openAppTargetSize, appTargetSizeOfNewTransition=$appTargetSizeOfNewTransition, hasLauncherInOpenSet=$hasLauncherInOpenSet, hasLauncherInNewTransition=$hasLauncherInNewTransition"
        )

        val openTargets = if (openAppTargetSize != appTargetSizeOfNewTransition) {
            // 数量不一致时重建参数，尽量复用已有的 Target
            reCreateTargets(info, mAppOpenTargets, optimized, t, clientProxy, rootLeash)
        } else {
            // With matching counts every previous target counts as reused, so all of them keep
            // their surfaces on release and all get their mode reversed.
            optimized.addAll(mAppOpenTargets?.allApps.orEmpty().map { it.taskId })
            // The launcher leash from the new transition is brought under the root, and the app
            // targets are layered above it. The !! relies on hasLauncherInNewTransition having
            // found a home change.
            if (hasLauncherInNewTransition && !hasLauncherInOpenSet) {
                // 新的 Transition 中有 Launcher，而打开的目标中没有
                val launcherChange =
                    info.changes.find { it != null && it.taskInfo?.activityType == ACTIVITY_TYPE_HOME }
                t.reparent(launcherChange!!.leash, rootLeash)
                mAppOpenTargets?.allApps?.forEachIndexed { index, target ->
                    t.setLayer(target.appLeashForClientOpt ?: target.leash, layer - index)
                }
            }

            mAppOpenTargets?.allApps
        }
        // 释放多余的参数
        val previousOpenTargets = mAppOpenTargets
        // Release runs on the main executor and keeps the reused taskIds. The field is cleared
        // only if no other call replaced it in the meantime.
        Executors.MAIN_EXECUTOR.execute {
            previousOpenTargets?.release(optimized)
            if (mAppOpenTargets === previousOpenTargets) {
                mAppOpenTargets = null
            }
        }

        // A null list from missing open targets and an empty rebuild both end here with false,
        // after the release above was already queued.
        if (openTargets.isNullOrEmpty()) {
            LogUtils.e(TAG, "Invalid transition as no app targets")
            return false
        }
        val appTargets = arrayOfNulls<RemoteAnimationTargetCompat>(openTargets.size)
        if (openAppTargetSize == appTargetSizeOfNewTransition) {
            info.changes.filter {
                !it.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)
            }.forEach {
                // 确保页面可见
                t.setAlpha(it.leash, 1f)
                t.show(it.leash)
            }
            // Same-count path: targets are reparented under the root, and the change leashes are
            // made visible above. No break param or layering is applied.
            openTargets.forEachIndexed { i, target ->
                t.reparent((target.appLeashForClientOpt ?: target.leash), rootLeash)
                appTargets[i] = reverseTargetMode(target, optimized)
            }
        } else {
            // Rebuilt path: a standard, non-flexible target with a valid leash gets the break
            // param applied to its leash and sets remoteFinish. Every target except home gets its
            // layer set.
            openTargets.forEachIndexed { i, target ->
                if (!target.isFlexibleWindow && target.leash != null && target.leash.isValid && target.activityType == ACTIVITY_TYPE_STANDARD) {
                    // 对标准应用的 Task Leash 应用中断参数
                    finalBreakParam?.applyToTaskLeashForBreak(target.leash, t)
                    finalBreakParam?.remoteFinish = true
                }
                if (ACTIVITY_TYPE_HOME != target.activityType) {
                    t.setLayer((target.appLeashForClientOpt ?: target.leash), layer - i)
                }
                appTargets[i] = reverseTargetMode(target, optimized)
            }
        }

        t.show(rootLeash)

        val controllerCompat = RecentsAnimationControllerCompat(recentsController, info, true)
        // Wallpapers come from the stored open targets, and both rects are empty.
        mRecentsCallback?.onAnimationStart(
            controllerCompat,
            appTargets,
            mAppOpenTargets?.wallpapers ?: emptyArray(),
            Rect(),
            Rect(),
            info
        )

        // True means the recents animation was started with these targets.
        return true
    }


}
