package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;

/**
 * The state while an item is dragged over the workspace: pages shrink a little so that the
 * neighbours show.
 */
public class OplusSpringLoadedState extends OplusBaseLauncherState {

    private static final int STATE_FLAGS = FLAG_MULTI_PAGE | FLAG_WORKSPACE_INACCESSIBLE
            | FLAG_DISABLE_RESTORE | FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED;
    private static final float SPRING_LOADED_SCALE = 0.9f;

    public OplusSpringLoadedState(int id) {
        super(id, ContainerTypes.WORKSPACE, STATE_FLAGS);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        return 150;
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(SPRING_LOADED_SCALE, 0, 0);
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        return HOTSEAT_ICONS;
    }

    @Override
    public LauncherState getHistoryForState(LauncherState previousState) {
        return NORMAL;
    }
}
