/*
 * Turns animation start and end notifications into platform GC suppression calls, and acts only on
 * the types in OPEN_CLOSE_ANIM_TYPES. Each start of a listed type requests suppression. An end
 * lifts it only when TracePrintUtil reports none of the listed types as still animating, so
 * overlapping animations keep suppression in place until the last one is done.
 */
package com.oplus.quickstep.utils

import com.oplus.util.OplusGcSupressionExtImpl

/**
 * 在启动或关闭应用等界面切换动画过程中抑制GC, 这些动画全部结束后解除抑制
 */
object SetGcSupressionOrDesupressionUtil {

    @JvmField
    val OPEN_CLOSE_ANIM_TYPES = listOf(
        TracePrintUtil.Type.LAUNCH_APP,
        TracePrintUtil.Type.MENU_BACK_TO_HOME,
        TracePrintUtil.Type.GESTURE_TO_HOME,
        TracePrintUtil.Type.LIGHT_LAUNCH_APP,
        TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME,
        TracePrintUtil.Type.MENU_TO_RECENTS,
        TracePrintUtil.Type.HOME_TO_RECENTS,
        TracePrintUtil.Type.RECENTS_TO_HOME,
        TracePrintUtil.Type.RECENTS_SCROLL,
        TracePrintUtil.Type.RECENTS_TO_APP,
        TracePrintUtil.Type.GESTURE_TO_RECENTS,
        TracePrintUtil.Type.GESTURE_DRAG_WINDOW,
        TracePrintUtil.Type.DRAG_WORKSPACE,
        TracePrintUtil.Type.ANIMATOR_BETWEEN_DRAG_AND_SCROLL_WORKSPACE,
        TracePrintUtil.Type.WORKSPACE_SCROLL,
        TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.ALL_APPS_SCROLL,
        TracePrintUtil.Type.STACK_OPEN,
        TracePrintUtil.Type.STACK_CLOSE,
        TracePrintUtil.Type.GESTURE_DRAG_RECENTS_VIEW,
        TracePrintUtil.Type.GESTURE_TO_NEW_TASK
    )

    @JvmStatic
    fun notifyAnimationStart(type: TracePrintUtil.Type) {
        // Types outside the list never touch GC state. Repeated starts each call callGcSupression
        // again, with no counting.
        if (type in OPEN_CLOSE_ANIM_TYPES) {
            OplusGcSupressionExtImpl.getInstance().callGcSupression()
        }
    }

    @JvmStatic
    fun notifyAnimationEnd(type: TracePrintUtil.Type) {
        if (type in OPEN_CLOSE_ANIM_TYPES) {
            if (!inStartOrCloseAnimation()) {
                OplusGcSupressionExtImpl.getInstance().callGcDesupression()
            }
        }
    }

    @JvmStatic
    private fun inStartOrCloseAnimation(): Boolean {
        // Stops at the first listed type whose window animation is reported as active; a full scan
        // with no match means none is running.
        var resultType: TracePrintUtil.Type? = null
        for (value in OPEN_CLOSE_ANIM_TYPES) {
            if (TracePrintUtil.isWindowAnimating(value.id)) {
                resultType = value
                break
            }
        }
        return resultType != null
    }
}
