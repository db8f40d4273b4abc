/*
 * Defines the launcher state in which all apps covers the workspace. Its flags make the workspace
 * and hotseat inaccessible and close popups. Every query gets a fixed answer: the duration, only
 * the all-apps content as visible, a slightly shrunk workspace, and a vertical progress of 0.
 */
package com.android.launcher3.uioverrides.states;

import android.content.Context;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.states.OplusBaseLauncherState;

/**
 * All apps (the app drawer) fully open above the workspace.
 */
public class AllAppsState extends OplusBaseLauncherState {

    private static final int STATE_FLAGS =
            FLAG_WORKSPACE_INACCESSIBLE | FLAG_CLOSE_POPUPS | FLAG_HOTSEAT_INACCESSIBLE;

    public AllAppsState(int id) {
        super(id, ContainerTypes.ALLAPPS, STATE_FLAGS);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        return 320;
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        return ALL_APPS_CONTENT;
    }

    @Override
    public float getVerticalProgress(Launcher launcher) {
        // 0 means fully open. PortraitStatesTouchController multiplies this by the shift range to
        // get the all-apps end of a swipe.
        return 0f;
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(0.97f, 0, 0);
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        // Leaving all apps returns to OVERVIEW only when it was opened from OVERVIEW. Any other
        // previous state, including null, maps to NORMAL.
        return previousState == OVERVIEW ? OVERVIEW : NORMAL;
    }
}
