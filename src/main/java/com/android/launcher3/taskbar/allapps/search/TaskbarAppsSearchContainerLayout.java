/*
 * Search box of the taskbar all-apps window; it adds nothing to its parent class beyond binding it
 * to the taskbar all-apps context type. The three constructors match the standard View ones, so
 * the layout can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.android.launcher3.taskbar.allapps.search;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.allapps.search.LauncherTaskbarAppsSearchContainerLayout;
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContext;

/**
 * The search box of the taskbar's all apps, run by the taskbar all apps context.
 */
public class TaskbarAppsSearchContainerLayout
        extends LauncherTaskbarAppsSearchContainerLayout<TaskbarAllAppsContext> {

    public TaskbarAppsSearchContainerLayout(Context context) {
        super(context);
    }

    public TaskbarAppsSearchContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskbarAppsSearchContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
