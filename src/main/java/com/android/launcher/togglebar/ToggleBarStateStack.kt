/*
 * Keeps a stack of toggle-bar panel states and, as states are pushed or popped, updates the
 * toolbar title and runs launcher state-change animations. Both directions check whether the top
 * entry is a ToggleBarMainState, so only moves between the main state and a secondary state cause
 * side effects.
 */
package com.android.launcher.togglebar

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.common.util.StateSwitchUtils
import com.android.launcher.Launcher
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher.togglebar.state.ToggleBarWidgetState
import com.android.launcher.togglebar.views.ToggleStateToolbar
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import java.util.Stack

class ToggleBarStateStack<E>(var mLauncher: Launcher): Stack<E>() {
    companion object {
        private const val TAG = "ToggleBarStateStack"
    }

    /**
     * Nullable: if the view is absent, the safe call below just skips the title update.
     */
    private val mToggleStateToolbar = mLauncher.findViewById(R.id.toggle_state_toolbar) as ToggleStateToolbar?

    private fun isTopMainState(): Boolean {
        // An empty stack reports false, so the first push runs no transition.
        if (size != 0) {
            return peek() is ToggleBarMainState
        }
        return false
    }

    override val size: Int
        get() = super.size

    /**
     * The plain pop behaves like pop(false).
     */
    override fun pop(): E {
        return pop(false)
    }

    override fun push(item: E): E {
        // Read before super.push, so it describes the state being left.
        val fromMainStateToSecondState = isTopMainState()
        val isAppWidgetStatePanel = item is ToggleBarWidgetState
        if ((fromMainStateToSecondState) && !isAppWidgetStatePanel) {
            LogUtils.d(TAG, "From main state to second state")
            if (item is ToggleBarBaseState) {
                mToggleStateToolbar?.setSecondaryTitle((item).getToolbarTitle(), true)
            }
        }
        // The widget panel keeps the current state on large displays and on the lightweight OS
        if ((fromMainStateToSecondState) &&
            (!isAppWidgetStatePanel || (!ScreenUtils.hasLargeDisplayFeatures() && !AppFeatureUtils.isLightWeightOS()))) {
            // Example: a widget item on an ordinary phone still fades out, but on a large display
            // it keeps the current state.
            StateSwitchUtils.applyStateChange(isFadeIn = false, animatorDelay = 0,
                forceNoAnimate = false, launcher = mLauncher)
        }
        return super.push(item)
    }

    override fun removeAt(index: Int): E {
        return super.removeAt(index)
    }

    fun pop(clear: Boolean): E {
        // Stack.pop throws EmptyStackException when nothing is stacked.
        var item: E = super.pop()
        // Checked after removal, so it describes the state being returned to.
        val fromSecondStateToMainState = isTopMainState()
        val isAppWidgetStatePanel = item is ToggleBarWidgetState
        if ((!clear) && fromSecondStateToMainState && !isAppWidgetStatePanel) {
            LogUtils.d(TAG, "From second state to main state")
        }
        val mIsShowingExpandCardStore = mLauncher.getToggleBarManager().isCardStorePanelExpand()
        // Also fades in when the launcher has just left TOGGLE_BAR for OVERVIEW.
        val fromToggleBarToOverview =
            mLauncher.getStateManager().getState() == LauncherState.OVERVIEW &&
            mLauncher.getStateManager().getLastState() == LauncherState.TOGGLE_BAR
        if (fromSecondStateToMainState && !mIsShowingExpandCardStore) {
            if (ToggleBarUtils.isToggleBarState(mLauncher.getStateManager().getState()) ||
                fromToggleBarToOverview) {
                StateSwitchUtils.applyStateChange(isFadeIn = true, animatorDelay = 0,
                forceNoAnimate = false, launcher = mLauncher)
            }
        }
        return item
    }
}
