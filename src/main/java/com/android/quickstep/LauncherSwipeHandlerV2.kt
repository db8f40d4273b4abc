/*
 * Adapts the base swipe-up handler to the launcher without aiming the window at any launcher view:
 * findWorkspaceView always answers null, and the home animation factory plays an empty animation.
 * The open fields hold flags and an optional workspace animation for subclasses and the base
 * handler to read; nothing in this class writes them after they are initialized. Subclasses supply
 * the rest of the handler, including the concrete home animation factory type.
 */
package com.android.quickstep

import android.content.Context
import android.os.IBinder
import android.view.View
import com.android.launcher3.LauncherState
import com.android.launcher.Launcher
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.InputConsumerController
import com.oplus.quickstep.anim.OplusStaggeredWorkspaceAnim
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

/**
 * The swipe-up handler when the launcher is the home: the window flies back to the launcher's
 * workspace view of the app.
 */
abstract class LauncherSwipeHandlerV2(
    context: Context,
    deviceState: RecentsAnimationDeviceState,
    taskAnimationManager: TaskAnimationManager,
    gestureState: GestureState,
    touchTimeMs: Long,
    continuingLastGesture: Boolean,
    inputConsumer: InputConsumerController
) : OplusBaseSwipeUpHandler<Launcher, RecentsView<*, *>, LauncherState>(
    context,
    deviceState,
    taskAnimationManager,
    gestureState,
    touchTimeMs,
    continuingLastGesture,
    inputConsumer
) {

    /** Whether the window may not return to the position of its view. */
    open var mDisableReturnToViewPosition = false

    /** Whether the window animates into a client (the home of another surface). */
    open var toClientAnim = false

    /** Whether the home animation may not be reversed. */
    open var mReverseDisable = false

    /** The workspace animation that plays as the window lands. */
    open var workspaceAnim: OplusStaggeredWorkspaceAnim? = null

    /**
     * The launcher has no view tied to the launch cookies of the running task, so the window
     * lands at the default home position.
     */
    override fun findWorkspaceView(launchCookies: ArrayList<IBinder>, runningTaskView: TaskView): View? =
        null

    /**
     * Without a launcher view to aim at, the window lands at the default home rect and the
     * launcher plays no animation of its own.
     */
    override fun createHomeAnimationFactory(
        launchCookies: ArrayList<IBinder>,
        duration: Long,
        isTargetTranslucent: Boolean,
        appCanEnterPip: Boolean,
        runningTaskTarget: com.android.systemui.shared.system.RemoteAnimationTargetCompat?,
        lastRunningTaskId: Int
    ): SwipeUpAnimationLogic.HomeAnimationFactory = object : LauncherHomeAnimationFactory() {
        // Wraps an empty AnimatorSet with the swipe's duration. The controller can be played or
        // set to any fraction over that length while no launcher property changes; for example, a
        // 300 ms duration gives a 300 ms controller that animates nothing.
        override fun createActivityAnimationToHome(): com.android.launcher3.anim.AnimatorPlaybackController =
            com.android.launcher3.anim.AnimatorPlaybackController.wrap(android.animation.AnimatorSet(), duration)
    }

    /** The home animation factory of the launcher; subclasses say where the window lands. */
    abstract class LauncherHomeAnimationFactory : SwipeUpAnimationLogic.HomeAnimationFactory()
}
