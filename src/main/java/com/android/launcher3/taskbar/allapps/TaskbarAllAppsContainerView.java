/*
 * Extends the launcher's taskbar all-apps container for the taskbar all-apps context and adds an
 * emptiness check; all constructors chain to the three-argument one.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.allapps.LauncherTaskbarAllAppsContainerView;

/** The all-apps list view shown in the taskbar's all-apps window. */
public class TaskbarAllAppsContainerView extends LauncherTaskbarAllAppsContainerView<TaskbarAllAppsContext> {

    public TaskbarAllAppsContainerView(Context context) {
        this(context, null);
    }

    public TaskbarAllAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskbarAllAppsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the personal list shows no items (nothing bound yet). */
    public boolean isContentEmpty() {
        // A missing apps list counts as empty, so the check gives true before any list exists
        // instead of failing on null.
        return getApps() == null || getApps().getAdapterItems().isEmpty();
    }
}
