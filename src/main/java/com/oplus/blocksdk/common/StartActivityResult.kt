/*
 * Shared constants: three string keys and eleven distinct integer codes from 1 to 11. The sender
 * and the receiver must use identical values for them to match.
 */
package com.oplus.blocksdk.common

object StartActivityResult {
    const val METHOD_START_ACTIVITY_RESULT = "getStartActivityResult"
    const val GET_RESULT_ID = "getResultId"
    const val GET_REASON = "getReason"

    const val FLEXIBLE_APP_RECOVER_OR_OPEN_ANIM_RUNNING = 1
    const val INVALIDATE_LAUNCHER = 2
    const val FLEXIBLE_TASK_VIEW_IN_EXITING = 3
    const val OVERVIEW_UI_STATE = 4
    const val CANNOT_START_AS_APP_STARTING = 5
    const val CANNOT_APP_START_AS_APP_OPENING = 6
    const val CAPSULE_ANIM_RUNNING = 7
    const val NULL_INTENT = 8
    const val QUICK_CLICK = 9
    const val DISABLE_UNIFY_ANIM = 10
    const val OTHER = 11
}
