/*
 * A variant of the overview state used while an app is pulled away. It keeps OverviewState's
 * container but has its own flags and a shorter transition. It shows no scrim and no elements,
 * holds the fullscreen progress and the depth at 1, and lets QuickSwitchState pass other flags
 * through the protected constructor.
 */
package com.android.launcher3.uioverrides.states;

import android.content.Context;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;

/**
 * The launcher behind an app that a gesture is pulling away (the app becomes a task card).
 */
public class BackgroundAppState extends OverviewState {

    /**
     * Unlike OverviewState's flags, these leave out FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED.
     */
    private static final int STATE_FLAGS = FLAG_DISABLE_RESTORE | FLAG_OVERVIEW_UI
            | FLAG_WORKSPACE_INACCESSIBLE | FLAG_CLOSE_POPUPS;

    public BackgroundAppState(int id) {
        this(id, STATE_FLAGS);
    }

    protected BackgroundAppState(int id, int flags) {
        super(id, flags);
    }

    @Override
    public <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState) {
        return 200;
    }

    @Override
    public float getOverviewScrimAlpha(Launcher launcher) {
        return 0f;
    }

    @Override
    public float getOverviewFullscreenProgress() {
        return 1f;
    }

    @Override
    public int getVisibleElements(Launcher launcher) {
        // No visibility bits are set, so neither the overview actions nor the clear-all button
        // shows.
        return 0;
    }

    @Override
    public float getDepthUnchecked(Context context) {
        return 1f;
    }
}
