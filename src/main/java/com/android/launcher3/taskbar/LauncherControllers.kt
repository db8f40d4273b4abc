/*
 * Taskbar controllers for launcher use, filling only the autohide suspend and all-apps slots of
 * the parent constructor and leaving the rest null. init stores the shared state and starts the
 * all-apps controller with its allAppsVisible value, and onDestroy clears the state and tears down
 * both controllers.
 */
package com.android.launcher3.taskbar

import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController

class LauncherControllers(
    taskbarAutoHideSuspendController: TaskbarAutohideSuspendController,
    taskbarAllAppsController: OplusTaskbarAllAppsController<*>
) : TaskbarControllers(
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    taskbarAutoHideSuspendController,
    null,
    null,
    taskbarAllAppsController,
    null,
    null,
    null,
    null
) {

    override fun init(sharedState: TaskbarSharedState) {
        this.mSharedState = sharedState
        taskbarAllAppsController
            .init(this, sharedState.allAppsVisible)
    }

    override fun onDestroy() {
        mSharedState = null
        taskbarAutohideSuspendController.onDestroy()
        taskbarAllAppsController.onDestroy(true)
    }
}
