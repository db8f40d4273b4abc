package com.oplus.quickstep.gesture

import android.os.IBinder
import android.view.View
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView

/**
 * Base for swipe-up handlers that also receives load-plan callbacks from the recents view;
 * subclasses must supply the workspace lookup.
 */
@Suppress("DEPRECATION")
abstract class OplusBaseSwipeUpHandler<
    T : StatefulActivity<S>,
    Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>,
    S : BaseState<S>
>(
) : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    /**
     * The flag sits in the companion object, so every handler instance reads and writes one shared
     * value, and it stays set until some code clears it.
     */
    companion object {
        /**
         * Whether the split-window animation to home is being created.
         */
        var mIsCreatingSplitWindowAnimationToHome: Boolean = false

    }
    /**
     * Finds the workspace view for the given launch cookies and running task view.
     */
    abstract fun findWorkspaceView(
            launchCookies: ArrayList<IBinder>,
            runningTaskView: TaskView
    ): View?

}
