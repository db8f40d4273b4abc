/*
 * Calls singlePageAlign(true) on the launcher workspace only for the exact text 向下对齐, and
 * singlePageAlign(false) for any other value, including null. Nothing happens if no workspace is
 * reachable through the safe-call chain.
 */
package com.android.launcher.breeno

import com.android.launcher3.LauncherAppState

fun alignWorkspacePage(alignType: String?) {
    val workspace = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.workspace
    if ("向下对齐" == alignType) {
        workspace?.singlePageAlign(true)
    } else {
        workspace?.singlePageAlign(false)
    }
}
