/*
 * Bundles a surface transaction with one task's leash and id.
 */
package com.oplus.systemui.shared.system

import android.view.SurfaceControl

data class MergeTaskInfo(
    val t: SurfaceControl.Transaction,
    val taskLeash: SurfaceControl,
    val taskId: Int,
)
