/*
 * Defines the overview (recents) state over the launcher, with the TASKSWITCHER container type.
 * Every query gets a fixed answer: full scale and no offset for recents, a full scrim, full task
 * view alpha and depth, tasks in a list rather than a grid, and the actions row plus the clear-all
 * button as the visible elements. Subclasses pass their own flags through the protected
 * constructor.
 */
package com.android.launcher3.uioverrides.states;

import android.content.Context;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.states.OplusBaseLauncherState;

/**
 * Recents (overview) shown above the launcher.
 */
public class OverviewState extends OplusBaseLauncherState {

    /**
     * Protected so subclasses can reuse it. BackgroundAppState defines its own set instead.
     */
    protected static final int STATE_FLAGS = FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED
            | FLAG_DISABLE_RESTORE | FLAG_OVERVIEW_UI | FLAG_WORKSPACE_INACCESSIBLE
            | FLAG_CLOSE_POPUPS;

    public OverviewState(int id) {
        this(id, STATE_FLAGS);
    }

    protected OverviewState(int id, int stateFlags) {
        super(id, ContainerTypes.TASKSWITCHER, stateFlags);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        return 250;
    }

    @Override
    public float[] getOverviewScaleAndOffset(Launcher launcher) {
        return new float[] {1f, 0f};
    }

    @Override
    public float getOverviewScrimAlpha(Launcher launcher) {
        return 1f;
    }

    @Override
    public float getLauncherTaskViewAlpha(Launcher launcher) {
        return 1f;
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        // Both bits are ORed, so the actions row and the clear-all button show together.
        return OVERVIEW_ACTIONS | CLEAR_ALL_BUTTON;
    }

    @Override
    public float getDepthUnchecked(Context context) {
        return 1f;
    }

    @Override
    public boolean displayOverviewTasksAsGrid(DeviceProfile deviceProfile) {
        return false;
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        // Leaving overview always leads to NORMAL, whatever the previous state was.
        return NORMAL;
    }
}
