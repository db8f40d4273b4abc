/*
 * Wraps a TransitionInfo together with its remote transition id and mutable per-transition state:
 * reused task ids, scene and a parallel-start flag.
 */
package com.oplus.systemui.shared.system

import android.window.TransitionInfo
import com.oplus.systemui.shared.system.RemoteAnimationUtil.getRemoteTransitionId

class TransitionInfoCompat internal constructor(val info: TransitionInfo) {
    /**
     * Read once at construction.
     */
    val transitionId: Int = getRemoteTransitionId(info)
    val reusedTaskIds: MutableSet<Int> = mutableSetOf<Int>()
    var remoteScene: RemoteScene? = null
    var isParallelStart = false
}
