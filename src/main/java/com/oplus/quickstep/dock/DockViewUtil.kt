package com.oplus.quickstep.dock

import com.android.launcher3.LauncherState
import com.android.launcher3.states.OPlusBaseState
import com.android.quickstep.fallback.RecentsState

/**
 * @param toState the target state
 * @return null when [toState] is null, otherwise whether it is the overview or the recents default state
 */
fun isEnter(toState: OPlusBaseState?): Boolean? {
    // Null means no target state, which callers can tell apart from a known non-overview state.
    if (toState == null) {
        return null
    }
    val isShowState = (toState == LauncherState.OVERVIEW || toState == RecentsState.DEFAULT)
    return isShowState
}
