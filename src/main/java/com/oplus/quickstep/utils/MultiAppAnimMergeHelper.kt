/*
 * Tracks how a recents animation and multi-app open animations overlap, and merges newly appearing
 * tasks into the recents transition. A counter of prepared but not yet started open animations
 * decides whether the recents animation may be marked finished. prepareMultiAppOpenAnim only
 * counts while recents is unfinished, and multiAppOpenAnimStart decrements the count. A stored
 * task-appeared target serves as the reparent parent in mergeTaskChange and is inserted once into
 * the recents targets by updateRecentTargetsIfNeed. That method can instead drop a closed
 * full-screen app when panoramic apps exist, and it calls release on targets it drops.
 */
package com.oplus.quickstep.utils

import android.app.ActivityManager
import android.view.SurfaceControl
import com.android.quickstep.RecentsAnimationTargets
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

class MultiAppAnimMergeHelper: DefaultMultiAppAnimMergeHelper() {
    companion object {
        private const val TAG = "MultiAppAnimMergeHelper"
    }

    /**
     * Count of open animations prepared but not yet started. While it is above zero,
     * setRecentsAnimEndState refuses to set finished; for example, two prepares and one start
     * leave it at 1.
     */
    private var preparingMultiAppOpenAnimCount = 0
    /**
     * Starts true, so prepareMultiAppOpenAnim returns false until setRecentsAnimEndState(false,
     * ...) has run.
     */
    private var recentsAnimFinished = true
    private var appearedTarget: RemoteAnimationTargetCompat? = null
    // Whether the appeared task target has already been added to the recents targets
    private var targetAdded :Boolean = false

    override fun getOnTaskAppearedTarget(): RemoteAnimationTargetCompat? {
        return appearedTarget
    }

    override fun isRecentsAnimFinished(): Boolean {
        return recentsAnimFinished
    }

    override fun mergeTaskChange(
        t: SurfaceControl.Transaction,
        taskId: Int,
        newTask: SurfaceControl?,
        apps: Array<out RemoteAnimationTargetCompat>
    ) {
        // Without a valid surface there is nothing to reparent.
        if (newTask == null || !newTask.isValid) {
            return
        }
        // Prefers the stored appeared target while its leash is valid, and otherwise takes the
        // target that LauncherRemoteAnimUtil picks from apps.
        val target =
            if (appearedTarget != null && appearedTarget?.leash != null && appearedTarget!!.leash.isValid) appearedTarget else LauncherRemoteAnimUtil.getRemoteAppTargets(
                apps
            )
        LogUtils.d(TAG, "mergeTaskChange, parent=$" + target?.leash)
        target?.run {
            // The fallback target's leash is not checked above, so it is checked here.
            if (!leash.isValid) {
                return
            }
            mergedTaskId = taskId
            t.reparent(newTask, leash)
            // The maximum layer puts the new task above every sibling under the parent leash, and
            // alpha 1 makes it fully visible.
            t.setLayer(newTask, Int.MAX_VALUE)
            t.setAlpha(newTask, 1f)
        }
    }

    @Synchronized
    override fun multiAppOpenAnimStart() {
        // The guard keeps the count from going negative when start is called without a matching
        // prepare.
        if (preparingMultiAppOpenAnimCount > 0) {
            LogUtils.i(TAG, "multiAppOpenAnimStart, $preparingMultiAppOpenAnimCount")
            --preparingMultiAppOpenAnimCount
        }
    }

    override fun prepareMultiAppOpenAnim(): Boolean {
        synchronized(this) {
            LogUtils.i(
                TAG,
                "prepareMultiAppOpenAnim, " + preparingMultiAppOpenAnimCount + ", mRecentsAnimFinished = " + recentsAnimFinished
            )
            // Counting happens only while recents is running; true tells the caller that the open
            // animation was registered against it.
            if (!recentsAnimFinished) {
                ++preparingMultiAppOpenAnimCount
                return true
            }
            return false
        }
    }

    override fun reset() {
        LogUtils.i(TAG, "Reset.")
        // Not synchronized, unlike the other state changes; it also clears targetAdded through
        // setOnTaskAppearedTarget.
        preparingMultiAppOpenAnimCount = 0
        recentsAnimFinished = true
        setOnTaskAppearedTarget(null)
    }

    override fun setRecentsAnimEndState(finished: Boolean, reason: String): Boolean {
        synchronized(this) {
            // Returns true on a change and when nothing changes. It returns false only when
            // finishing is blocked: with count 1, a request for true returns false and the state
            // stays unfinished.
            if (this.recentsAnimFinished != finished) {
                if (finished && this.preparingMultiAppOpenAnimCount > 0) {
                    LogUtils.i(TAG, "setHasFinishRecent fail: mPreparingMultiAppOpenAnimCount")
                    return false
                }
                LogUtils.i(TAG, "setHasFinishRecent: $finished: $reason")
                this.recentsAnimFinished = finished
                return true
            }
            return true
        }
    }

    override fun setOnTaskAppearedTarget(target: RemoteAnimationTargetCompat?) {
        LogUtils.i(TAG, "setOnTaskAppearedTarget = ${target?.leash}")
        // A new target has not yet been inserted, so the next updateRecentTargetsIfNeed adds it.
        targetAdded = false
        appearedTarget = target
    }

    override fun updateRecentTargetsIfNeed(targets: RecentsAnimationTargets?): RecentsAnimationTargets? {

        // Once the target is added, later calls return the same instance until a new target is set
        // or reset runs.
        if(targets == null || targetAdded) return targets

        val onTaskAppearedTarget = onTaskAppearedTarget
        if(onTaskAppearedTarget != null) {
            targetAdded = true
            val compatArrayList = ArrayList<RemoteAnimationTargetCompat>()
            // The appeared target goes first, wrapped with mode 2 if it launches to a flexible
            // state and 1 otherwise.
            compatArrayList.add(
                RemoteAnimationTargetCompat(
                    onTaskAppearedTarget,
                    if(onTaskAppearedTarget.launchToFlexibleState) 2 else 1
                )
            )
            for(app in targets.allApps) {
                // Keeps apps without taskInfo or with an activityType other than 1. The rest are
                // left out and released below.
                if(app.taskInfo == null || app.taskInfo.activityType != 1) {
                    compatArrayList.add(app)
                }
            }
            for(panoramicApp in targets.panoramicApps) {
                if(!panoramicApp.panoramicAppInfo.isExceedLimitPanoramicApp()) {
                    compatArrayList.add(panoramicApp)
                }
            }
            // The original appeared target is passed as retained, because the list holds a new
            // wrapper built from it rather than the target itself.
            releaseUnusedAllApps(targets, compatArrayList, onTaskAppearedTarget)
            return RecentsAnimationTargets(
                compatArrayList.toTypedArray(),
                targets.wallpapers,
                targets.nonApps,
                targets.homeContentInsets,
                targets.minimizedHomeBounds,
                targets.transitionInfo
            )
        } else {
            var compat: RemoteAnimationTargetCompat? = null
            for(app in targets.unfilteredApps) {
                // Only when panoramic apps exist, picks the first unfiltered app that is not
                // flexible, has mode 1 and is a disappeared full-screen window.
                if(targets.panoramicApps.size > 0 &&
                    !PanoramicReflectUtil.isFlexibleApp(app.taskInfo) &&
                    app.mode == 1 && app.isDisappearedFullScreenWindow) {
                    compat = app
                    break
                }
            }
            return if(compat != null) {
                LogUtils.i(TAG, " closedFullScreenApp taskId=" + compat.taskId)
                val compatArrayList = ArrayList<RemoteAnimationTargetCompat>()
                for(app in targets.apps) {
                    if(app.taskId != compat.taskId) {
                        compatArrayList.add(app)
                    }
                }
                for(panoramicApp in targets.panoramicApps) {
                    if(!panoramicApp.panoramicAppInfo.isExceedLimitPanoramicApp()) {
                        compatArrayList.add(panoramicApp)
                    }
                }
                releaseUnusedAllApps(targets, compatArrayList)
                RecentsAnimationTargets(
                    compatArrayList.toTypedArray(),
                    targets.wallpapers,
                    targets.nonApps,
                    targets.homeContentInsets,
                    targets.minimizedHomeBounds,
                    targets.transitionInfo
                )
            } else {
                // With no such app, the input is returned untouched.
                targets
            }
        }
    }

    // 回收未使用的 SurfaceControl
    private fun releaseUnusedAllApps(
        targets: RecentsAnimationTargets,
        compatArrayList: Collection<RemoteAnimationTargetCompat>,
        additionalRetainedTargets: RemoteAnimationTargetCompat? = null
    ) {
        // Calls release on each of allApps that is neither in the new list nor the retained
        // target. A null allApps does nothing, and contains relies on equals.
        targets.allApps?.forEach {
            if(!compatArrayList.contains(it)) {
                if(additionalRetainedTargets != it) {
                    LogUtils.i(TAG, "releaseUnusedAllApps: taskId=${it.taskId}")
                    it.release()
                }
            }
        }
    }
}
