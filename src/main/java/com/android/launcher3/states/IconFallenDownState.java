/*
 * A workspace state that is flagged not to be restored and that still allows icon drags. Only the
 * hotseat icons are reported visible, and leaving it through history always goes back to the
 * normal state.
 */
package com.android.launcher3.states;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;

/**
 * The state in which the workspace icons fall to the bottom of the screen (one-hand reach).
 */
public class IconFallenDownState extends OplusBaseLauncherState {

    private static final int STATE_FLAGS = FLAG_DISABLE_RESTORE | FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED;

    public IconFallenDownState(int id) {
        super(id, ContainerTypes.WORKSPACE, STATE_FLAGS);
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
