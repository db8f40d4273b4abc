package com.android.launcher.togglebar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.os.Bundle
import android.view.View
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewAnimationUtil

/**
 * App transitions of apps started from the toggle bar: the launch options that open an app out of
 * the toggle bar, the window animation when such an app closes back to it, and the fade of the
 * toggle bar itself.
 */
class ToggleBarAppTransitionManager(private val launcher: Launcher) {

    /** Options that scale the app up out of [view]; null without a laid-out view. */
    fun getActivityLaunchOptionsAsBundle(view: View?): Bundle? {
        if (view == null || view.width == 0 || view.height == 0) {
            return null
        }
        return ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height).toBundle()
    }

    fun destroy() {
    }

    companion object {
        private const val CONTENT_ANIM_DURATION = 300L

        /** Fades the toggle bar out as an app opens over it, or back in as the app closes. */
        @JvmStatic
        fun createLauncherContentAnim(isOpening: Boolean, launcher: Launcher): Animator {
            val root: View = launcher.toggleBarManager.toggleBarContainer
            val anim = if (isOpening) {
                ObjectAnimator.ofFloat(root, View.ALPHA, root.alpha, 0f)
            } else {
                ObjectAnimator.ofFloat(root, View.ALPHA, 0f, 1f)
            }
            anim.duration = CONTENT_ANIM_DURATION
            return anim
        }

        /**
         * True when the launcher shows the toggle bar and the closing app is the task that was
         * started from it.
         */
        @JvmStatic
        fun isToggleBarAppCloseAnim(
            launcher: com.android.launcher3.Launcher?,
            toggleBarStartTaskId: Int,
            apps: Array<RemoteAnimationTargetCompat>?
        ): Boolean {
            if (launcher == null || toggleBarStartTaskId == -1 || apps == null) {
                return false
            }
            if (!launcher.isInState(LauncherState.TOGGLE_BAR)) {
                return false
            }
            return apps.any {
                it.mode == RemoteAnimationTargetCompat.MODE_CLOSING && it.taskId == toggleBarStartTaskId
            }
        }

        /** The window of the closing app scales and fades back into the launcher. */
        @JvmStatic
        fun getClosingWindowAnimators(
            apps: Array<RemoteAnimationTargetCompat>,
            launcher: Launcher,
            windowCorner: Float
        ): Animator {
            return TaskViewAnimationUtil.LightAnimation.getLightWindowAnimation(launcher, apps, false)
        }
    }
}
