/*
 * Names the launcher content an animation targets: the drag layer or the workspace.
 */
package com.oplus.quickstep.anim

enum class LauncherContentAnimType {
    DRAGLAYER,
    WORKSPACE
}
