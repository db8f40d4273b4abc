/*
 * Releases booster CPU resources, passing 2002, by posting the work to the UX task executor rather
 * than running it on the invoking thread.
 */
package com.android.launcher3.anim

import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster

internal object ReleaseCpuCallback: () -> Unit {
    override fun invoke() {
        OplusExecutors.UX_TASK_EXECUTOR.execute { releaseCpuResourcesNow() }
    }

    private fun releaseCpuResourcesNow() {
        LauncherBooster.cpu.releaseCpuResources(2002)
    }
}
