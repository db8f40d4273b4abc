/*
 * Workspace state for dragging items. The workspace is scaled to 0.9 with no translation, several
 * pages show, and the workspace is inaccessible and not restored, while icons can still be
 * dragged. Transitions take 150 in both directions, and history always returns to the normal
 * state.
 */
package com.android.launcher3.states;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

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
    /**
     * Scale of the workspace in this state; with translation 0 the pages shrink in place.
     */
    private static final float SPRING_LOADED_SCALE = 0.9f;

    /**
     * The curve of the workspace (and its depth) moving into or out of this state; the same curve
     * as the staggered workspace animation it stands in for.
     */
    public static final Interpolator LOAD_TRANSLATE_PATH =
            new PathInterpolator(0.1f, 0.2f, 0.09f, 1.0f);

    public OplusSpringLoadedState(int id) {
        super(id, ContainerTypes.WORKSPACE, STATE_FLAGS);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        // The same duration whether entering or leaving, since isToState is not read.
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
