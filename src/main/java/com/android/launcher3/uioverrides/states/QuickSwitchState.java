/*
 * Quick switch builds on the background-app state but sets the fullscreen progress to 0 and keeps
 * the task view alpha at 1. Its flags leave out FLAG_CLOSE_POPUPS, so popups are not closed when
 * it is entered.
 */
package com.android.launcher3.uioverrides.states;

import com.android.launcher3.Launcher;

/**
 * Quick switch between the recent apps, from the bottom edge.
 */
public class QuickSwitchState extends BackgroundAppState {

    public QuickSwitchState(int id) {
        super(id, FLAG_DISABLE_RESTORE | FLAG_OVERVIEW_UI | FLAG_WORKSPACE_INACCESSIBLE);
    }

    @Override
    public float getOverviewFullscreenProgress() {
        return 0f;
    }

    @Override
    public float getLauncherTaskViewAlpha(Launcher launcher) {
        return 1f;
    }
}
