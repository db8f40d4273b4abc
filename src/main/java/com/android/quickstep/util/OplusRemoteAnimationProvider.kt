/*
 * Builds ActivityOptions that carry a remote animation, and subclasses supply its window animation
 * through createWindowAnimation. When the runner calls the factory, it first calls
 * setBeingPreparedGotoRecentFromButton(false). This happens at once if no recents panel is
 * reachable, or otherwise once the panel's load plan applies. The factory then gives the
 * subclass's AnimatorSet to the animation result. The same runner backs both the
 * RemoteAnimationAdapter and the RemoteTransition, so whichever path the system uses reaches the
 * same factory.
 */
package com.android.quickstep.util

import android.animation.AnimatorSet
import android.app.ActivityOptions
import android.content.Context
import android.os.Handler
import android.view.RemoteAnimationAdapter
import android.window.RemoteTransition
import com.android.launcher3.BaseActivity
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.util.DisplayController
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import com.oplus.systemui.shared.system.RemoteScene
import java.lang.ref.SoftReference

abstract class OplusRemoteAnimationProvider {

    /**
     * Creates the window animation for the activity being started.
     *
     * @param targets The remote animation targets of the activity being animated in.
     */
    abstract fun createWindowAnimation(targets: RemoteAnimationTargets): AnimatorSet

    fun <T : BaseActivity> toActivityOptions(
        handler: Handler?,
        duration: Long,
        context: Context,
        listener: ActivityInitListener<T>,
    ): ActivityOptions {
        // The leading Int argument is ignored; only the targets and the result are used.
        val factory: LauncherAnimationRunner.RemoteAnimationFactory =
            LauncherAnimationRunner.RemoteAnimationFactory { _: Int, remoteAnimationTargets: RemoteAnimationTargets, result: LauncherAnimationRunner.AnimationResult? ->
                val activity = listener.activity as BaseDraggingActivity?
                val panel = if (activity != null) {
                    activity.getOverviewPanel<RecentsView<*, *>>()
                } else {
                    null
                }
                if (panel == null) {
                    RemoteAnimationUtil.setBeingPreparedGotoRecentFromButton(false)
                } else {
                    panel.runOnceOnApplyLoadPlanSuccess {
                        RemoteAnimationUtil.setBeingPreparedGotoRecentFromButton(false)
                    }
                }

                // With a null result, no window animation is created at all.
                if (result != null) {
                    result.setAnimation(createWindowAnimation(remoteAnimationTargets), context)
                }
            }
        val runner = if (OplusGridRecentsConfig.isEnable()) {
            LauncherAnimationRunner(
                handler,
                SoftReference(factory),
                false,
                RemoteScene.MENU_KEY_TO_RECENT
            )
        } else {
            LauncherAnimationRunner(
                handler,
                SoftReference(factory),
                false,
                RemoteScene.MENU_KEY_TO_RECENT
            )
        }

        runner.setActivityInitListener(listener)

        // Only three-button navigation marks the runner as an app-to-recents launch from a virtual
        // button; other navigation modes leave the field unchanged.
        if (DisplayController.getNavigationMode(context) == DisplayController.NavigationMode.THREE_BUTTONS) {
            runner.isAppToRecentFromVirtualBtn = true
        }
        // The adapter receives the caller's duration and a zero delay; both wrappers use this
        // process's application thread.
        val options: ActivityOptions = ActivityOptions.makeRemoteAnimation(
            RemoteAnimationAdapter(runner, duration, 0, context.getIApplicationThread()),
            RemoteTransition(
                runner.toRemoteTransition(),
                context.getIApplicationThread(),
                "AnimationProvider"
            )
        )
        return options
    }
}
