/*
 * Returns the workspace to its natural size by setting both scale axes to 1.
 */
package com.android.launcher.wallpaper

import com.android.launcher3.OplusWorkspace

private fun resetWorkspaceScale(workspace: OplusWorkspace) {
    workspace.apply {
        scaleX = 1.0f
        scaleY = 1.0f
    }
}
