/*
 * Groups the transition, animation and task surfaces of one animated task.
 */
package com.oplus.systemui.shared.system

import android.view.SurfaceControl

data class Leash(
    val transitionLeash: SurfaceControl,
    var animationLeash: SurfaceControl,
    var taskLeash: SurfaceControl
) {
    /**
     * Stays null until setupClientIconLeash in LeashManager sets it.
     */
    var clientIconLeash: SurfaceControl? = null
}
