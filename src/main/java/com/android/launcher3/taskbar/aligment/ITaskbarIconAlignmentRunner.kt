/*
 * Defines what a taskbar icon alignment runner offers. Callers poll isAnimating and report a
 * finished transition to onAppCloseAnimEnd with one of the companion source tags. The hotseat,
 * reset and recents clean-up hooks do nothing by default.
 */
package com.android.launcher3.taskbar.aligment

import com.android.launcher3.model.data.ItemInfo

interface ITaskbarIconAlignmentRunner {

    /** Whether the alignment runner is not idle. */
    fun isAnimating(): Boolean

    /** Called upon transition's end. */
    fun onAppCloseAnimEnd(source: String)

    fun setHotseatAnimatingApp(indexAtHotseat: Int, itemInfo: ItemInfo) {}

    fun resetAnimatingApp() {}

    fun onCleanUpRecentsAnimation() {}

    fun onReset() {}

    companion object {
        /**
         * Tags naming which event ended the animation, passed as the source argument of
         * onAppCloseAnimEnd.
         */
        const val ANIM_END_SOURCE_APP_CLOSE_ANIMATOR_SET_END = "app_close_animator_set_end"
        const val ANIM_END_SOURCE_ANIMATE_TO_HOME_END = "animate_to_home_end"
        const val ANIM_END_SOURCE_TASKBAR_STASH_STATE_CHANGED =
            "taskbar_stash_state_changed"
        const val ANIM_END_SOURCE_MOTION_PAUSE = "motion_pause"
    }
}
