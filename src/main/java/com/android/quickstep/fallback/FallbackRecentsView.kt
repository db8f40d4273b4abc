/*
 * Links the stacked recents panel to the fallback activity's state manager. An instant state
 * change sets alpha to 1 or 0 from the state's visibility flag. An animated change adds an alpha
 * tween to the pending animation instead. Both paths switch overview mode by the state's overview
 * flag.
 */
package com.android.quickstep.fallback

import android.content.Context
import android.util.AttributeSet
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig
import com.android.quickstep.OplusRecentsActivityInterface
import com.android.quickstep.RecentsActivity
import com.oplus.quickstep.layout.OplusStackRecentsView

/**
 * The overview panel of the fallback recents activity, driven by its states.
 */
open class FallbackRecentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : OplusStackRecentsView<RecentsActivity, RecentsState>(
    context, attrs, defStyleAttr, OplusRecentsActivityInterface.INSTANCE
), StateManager.StateHandler<RecentsState> {

    override fun setState(state: RecentsState) {
        alpha = if (state.isRecentsViewVisible) 1f else 0f
        setOverviewStateEnabled(state.overviewUi)
    }

    override fun setStateWithAnimation(
        toState: RecentsState,
        config: StateAnimationConfig,
        animation: PendingAnimation
    ) {
        // The alpha change waits in the pending animation, but overview mode is switched at once,
        // before that animation plays.
        animation.setFloat(this, ALPHA, if (toState.isRecentsViewVisible) 1f else 0f, null)
        setOverviewStateEnabled(toState.overviewUi)
    }
}
