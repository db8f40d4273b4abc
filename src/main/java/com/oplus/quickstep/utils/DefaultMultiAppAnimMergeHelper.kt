/*
 * Supplies pass-through defaults for merging multi-app animations with recents: targets come back
 * unchanged, no appeared target is kept, and the recents animation reports finished.
 */
package com.oplus.quickstep.utils

import android.view.SurfaceControl
import com.android.quickstep.RecentsAnimationTargets
import com.android.systemui.shared.system.RemoteAnimationTargetCompat

open class DefaultMultiAppAnimMergeHelper {
    /**
     * Returns its argument as is, including null.
     */
    open fun updateRecentTargetsIfNeed(recentsAnimationTargets: RecentsAnimationTargets?): RecentsAnimationTargets? {
        return recentsAnimationTargets
    }

    /**
     * Returns false, so no multi-app open animation is prepared by default.
     */
    open fun prepareMultiAppOpenAnim(): Boolean {
        return false
    }

    open fun multiAppOpenAnimStart() {

    }

    open fun mergeTaskChange(
        t: SurfaceControl.Transaction,
        taskId: Int,
        newTask: SurfaceControl?,
        apps: Array<out RemoteAnimationTargetCompat>
    ) {

    }

    open fun getOnTaskAppearedTarget(): RemoteAnimationTargetCompat? {
        return null
    }

    /**
     * Stores nothing, so getOnTaskAppearedTarget and onTaskAppearedTarget stay null here.
     */
    open fun setOnTaskAppearedTarget(target: RemoteAnimationTargetCompat?) {

    }

    /** [getOnTaskAppearedTarget] for callers that read it as a property. */
    val onTaskAppearedTarget: RemoteAnimationTargetCompat?
        @JvmName("onTaskAppearedTargetValue") get() = getOnTaskAppearedTarget()

    open fun isRecentsAnimFinished(): Boolean {
        return true
    }

    /**
     * Ignores both arguments and returns true.
     */
    open fun setRecentsAnimEndState(finished:Boolean, reason: String): Boolean {
        return true
    }

    open fun reset() {

    }
}
