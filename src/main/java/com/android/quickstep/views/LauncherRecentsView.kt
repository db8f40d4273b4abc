/*
 * Recents panel for the launcher activity. It subscribes to the launcher's state manager when it
 * is constructed. When a state transition starts, it turns its overview state on or off according
 * to whether the target state shows the overview UI.
 */
package com.android.quickstep.views

import android.content.Context
import android.util.AttributeSet
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.android.quickstep.LauncherActivityInterface
import com.oplus.quickstep.layout.OplusStackRecentsView

/**
 * The overview panel inside the launcher activity (the overview_panel view), driven by the
 * launcher's states: a state with overview shows its cards.
 */
open class LauncherRecentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : OplusStackRecentsView<Launcher, LauncherState>(context, attrs, defStyleAttr, LauncherActivityInterface.INSTANCE),
    StateManager.StateListener<LauncherState> {

    init {
        // Registered during construction, so the very first transition already reaches this view.
        mActivity.stateManager.addStateListener(this)
    }

    override fun onStateTransitionStart(toState: LauncherState) {
        // Runs at the start of the transition, so the cards are enabled before the state's
        // animation plays.
        setOverviewStateEnabled(toState.overviewUi)
    }
}
