/*
 * Thin controller that forwards show and close to the panel, and keeps the panel's apps view and
 * the taskbar stash controller for subclasses.
 */
package com.android.launcher3.taskbar.allapps;

import com.android.launcher3.taskbar.TaskbarStashController;

/** Opens and closes the panel of the taskbar's all-apps window. */
public class TaskbarAllAppsViewController {

    protected final TaskbarAllAppsContext mContext;
    protected final TaskbarAllAppsSlideInView mSlideInView;
    protected final TaskbarAllAppsContainerView mAppsView;
    protected final TaskbarStashController mTaskbarStashController;

    public TaskbarAllAppsViewController(TaskbarAllAppsContext context,
            TaskbarAllAppsSlideInView slideInView, TaskbarAllAppsController<?> windowController,
            TaskbarStashController taskbarStashController) {
        mContext = context;
        mSlideInView = slideInView;
        // Read only once, here, so the panel must have finished inflating before this constructor
        // runs; otherwise mAppsView stays null.
        mAppsView = slideInView.getAppsView();
        mTaskbarStashController = taskbarStashController;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialised.
        setUpAppDivider();
    }

    /** Sets up the divider between the predicted apps and the list; this base shows none. */
    protected void setUpAppDivider() {
    }

    public void show(boolean animate, boolean isTaskBar) {
        mSlideInView.show(animate, isTaskBar);
    }

    public void close(boolean animate) {
        mSlideInView.close(animate);
    }
}
