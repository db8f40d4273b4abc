/*
 * Decides whether an input event that lands in recents, while a to-recents window animation record
 * exists, should reverse-open a task view. onInit must run first, because it stores the controller
 * that later finds the task view. The interface override forwards to a public overload that also
 * takes a task view to target. That overload rejects touches on the clear-all button, the relay
 * container or a shown dock, and any touch made when an overview consumer was created or when the
 * rect spring animation is not running. Other touches go to the stored controller. Events that are
 * not MotionEvents, or that have no reachable record, fall through to the interface's default
 * handling.
 */
package com.android.quickstep.touch

import android.graphics.Rect
import android.view.InputEvent
import android.view.MotionEvent

import com.android.quickstep.InputConsumer
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.TaskView
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler

class NormalTaskViewInterruptTouchController(val recentsView: LauncherRecentsView) :
    TaskViewInterruptAnimTouchController.IDelegateInterruptTouchController {

    /**
     * Set only in onInit; while it is null, the lookup in the final branch yields null and no task
     * view is reverse-opened.
     */
    private var taskViewInterruptTouchController: TaskViewInterruptAnimTouchController? = null

    /**
     * The super call keeps the interface's own initialisation before the controller is cached here
     * for later lookups.
     */
    override fun onInit(taskViewInterruptTouchController: TaskViewInterruptAnimTouchController) {
        super.onInit(taskViewInterruptTouchController)
        this.taskViewInterruptTouchController = taskViewInterruptTouchController
    }

    override fun tryReverseOpenOnActionDownInRecentEndTarget(
        ev: InputEvent?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        lastConsumer: InputConsumer?,
        isCreatedOverviewConsumer: Boolean,
        slideUpToEar: Boolean,
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        // The interface entry point picks no specific task view, so null is passed and the choice
        // is left to findTaskViewToReverseOpen.
        return tryReverseOpenOnActionDownInRecentEndTarget(
            ev,
            swipeUpHandler,
            lastConsumer,
            isCreatedOverviewConsumer,
            slideUpToEar,
            null
        )
    }

    fun tryReverseOpenOnActionDownInRecentEndTarget(
        ev: InputEvent?,
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        lastConsumer: InputConsumer?,
        isCreatedOverviewConsumer: Boolean,
        slideUpToEar: Boolean,
        specifiedReverseTaskView: TaskView?,
    ): TaskViewInterruptAnimTouchController.TaskViewPendingAnimStartRunnable? {
        // The hit tests below use rawX/rawY, which only a MotionEvent provides; other events skip
        // straight to the default handling.
        if (ev is MotionEvent) {
            val baseActivityInterface = swipeUpHandler.activityInterface
            val toRecentsAnimRecord =
                baseActivityInterface
                    ?.getAppTransitionManager()
                    ?.appTransitionHelper
                    ?.toRecentsAnimRecord
            val activityInterface = swipeUpHandler.activityInterface
            // The return inside this let exits the whole method, so once a record exists the super
            // call at the end is never reached, even when the result is null.
            toRecentsAnimRecord?.let { record ->
                // Touches on the clear-all button, the relay container or a shown dock are left to those views
                return if (recentsView.getClearAllButton()?.let { clearAll ->
                        val rect = Rect()
                        clearAll.getClearAllBtnBoundsOnScreen(rect)
                        rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                    } == true) {
                    null
                } else if (recentsView.relayInteraction?.mRelayContainer?.let { relayView ->
                        val rect = Rect().also { rect -> relayView.getGlobalVisibleRect(rect) }
                        rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                    } == true) {
                    null
                } else if (!recentsView.isDockViewHide() &&
                        recentsView.getDockView()?.let { dockView ->
                            val rect = Rect().also { rect -> dockView.getGlobalVisibleRect(rect) }
                            rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
                        } == true) {
                    null
                } else if (isCreatedOverviewConsumer ||
                        !record.isRectFSpringAnimRunning) {
                    null
                } else {
                    // A null activity interface or a null stored controller makes this branch
                    // yield null rather than fall back to the default handling.
                    activityInterface?.let { activityInterface ->
                        taskViewInterruptTouchController
                            ?.findTaskViewToReverseOpen(
                                ev,
                                record,
                                swipeUpHandler,
                                activityInterface,
                                specifiedReverseTaskView
                            )
                    }
                }
            }
        }
        // Reached only for non-motion events or when the app transition chain yields no to-recents
        // record.
        return super.tryReverseOpenOnActionDownInRecentEndTarget(
            ev,
            swipeUpHandler,
            lastConsumer,
            isCreatedOverviewConsumer,
            slideUpToEar
        )
    }
}
