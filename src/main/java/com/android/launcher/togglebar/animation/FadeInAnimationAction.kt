/*
 * Update callback that, once the animated value reaches 1 while the launcher is in TOGGLE_BAR
 * state, shows the bottom sheet and reveals extra workspace content. Two shared Ref flags make
 * each of these happen at most once, however many frames arrive at 1.
 */
package com.android.launcher.togglebar.animation

import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.Workspace
import com.android.launcher3.stack.view.edit.StackEditAnimationWrapper
import kotlin.jvm.internal.Ref

internal class FadeInAnimationAction(
    val launcher: Launcher?,
    val isHasShowBottomSheet: Ref.BooleanRef,
    val helper: ArrangeLayoutSpringAnimationHelper,
    val isHasShowExtraItem: Ref.BooleanRef,
    val workspace: Workspace<*>,
    val viewsAlphaCellLayouts: List<View>
) :
    (StackEditAnimationWrapper, Float, Float) -> Unit {
    override fun invoke(animation: StackEditAnimationWrapper, value: Float, velocity: Float) {
        // Values below 1, a null launcher or any other state do nothing, so a later frame can
        // still trigger the work.
        if (value >= 1f && launcher != null && launcher.isInState(LauncherState.TOGGLE_BAR)) {
            if (!isHasShowBottomSheet.element) {
                isHasShowBottomSheet.element = true
                helper.showBottomSheet(launcher)
            }
            // Plays the cell layout background animation with false, invalidates the listed views
            // so they redraw, and fades the top view to full alpha.
            if (!isHasShowExtraItem.element) {
                helper.playCellLayoutBackgroundAnim(workspace, false)
                viewsAlphaCellLayouts.forEach { it.invalidate() }
                isHasShowExtraItem.element = true
                val toggleBarManager = launcher.toggleBarManager
                toggleBarManager?.animateTopViewAlpha(1f)
            }
        }
    }
}
