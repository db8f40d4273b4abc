/*
 * Declares the hooks the recents view calls into the dynamic task feature, nearly all taking that
 * recents view first, plus three queries about the dynamic task view. Two hooks, the animated task
 * launch and the content-protect change, return a Boolean to their caller. Several hooks take a
 * caller string alongside their event. Two extension properties at the end let callers read two of
 * the queries as properties.
 */
package com.oplus.quickstep.dynamictask

import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.util.PackageUserKey
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.zoomwindow.OplusZoomWindowInfo

/**
 * What the overview panel tells the dynamic task feature: its life cycle, page changes, task
 * launches and removals, and the system states that stop a dynamic task.
 */
interface DynamicTaskCallback {

    /**
     * May return null; the dynamicTaskView property below reads through this.
     */
    fun getDynamicTaskView(): OplusTaskViewImpl?

    fun isDynamicTaskShowing(): Boolean

    fun isDynamicTaskView(taskView: OplusTaskViewImpl?): Boolean

    fun onAnimLaunchTask(recentsView: OplusRecentsViewImpl<*, *>, task: Task?, caller: String): Boolean

    fun onAppLimitedStateChanged(recentsView: OplusRecentsViewImpl<*, *>, changedPackages: MutableMap<PackageUserKey, out AppInfo>)

    /**
     * Paired with onDetachedFromWindow for the same recents view.
     */
    fun onAttachedToWindow(recentsView: OplusRecentsViewImpl<*, *>)

    fun onClickClearAll(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl?)

    fun onContentProtectStateChanged(recentsView: OplusRecentsViewImpl<*, *>, enterProtectState: Boolean): Boolean

    /**
     * Gets both the previous and the current page index, with a caller string.
     */
    fun onCurrentPageChanged(recentsView: OplusRecentsViewImpl<*, *>, prevPage: Int, currentPage: Int, caller: String)

    fun onDetachedFromWindow(recentsView: OplusRecentsViewImpl<*, *>)

    fun onDynamicStatusChanged(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?, isDynamic: Boolean)

    /**
     * Enter and exit each carry a caller string, as do the two launch hooks.
     */
    fun onEnterRecentsView(recentsView: OplusRecentsViewImpl<*, *>, caller: String)

    fun onExitRecentsView(recentsView: OplusRecentsViewImpl<*, *>, caller: String)

    fun onLaunchTask(recentsView: OplusRecentsViewImpl<*, *>, task: Task?, caller: String)

    fun onOrientedStateChanged(recentsView: OplusRecentsViewImpl<*, *>, mOrientationState: RecentsOrientedState)

    fun onPageEndTransition(recentsView: OplusRecentsViewImpl<*, *>)

    /**
     * Takes the base TaskView rather than the Oplus subtype, as do onDynamicStatusChanged and
     * onTaskWindowModeChanged.
     */
    fun onPullLaunchTask(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?)

    fun onTaskViewDimColorChanged(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl?)

    fun onTaskViewRemoved(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl?)

    fun onTaskWindowModeChanged(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?)

    /**
     * The zoom window info may be null.
     */
    fun onZoomWindowHide(recentsView: OplusRecentsViewImpl<*, *>, zoomInfo: OplusZoomWindowInfo?)
}

/** The dynamic task view, for callers that read it as a property. */
val DynamicTaskCallback.dynamicTaskView: OplusTaskViewImpl?
    get() = getDynamicTaskView()

/** Whether the dynamic task shows, for callers that read it as a property. */
val DynamicTaskCallback.isDynamicTaskShowing: Boolean
    get() = isDynamicTaskShowing()
