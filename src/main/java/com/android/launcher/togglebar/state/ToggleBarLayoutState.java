/*
 * Toggle bar state named "layout" whose ToggleBarLayoutUIController is created by the base
 * constructor; unlike the base default, it keeps the workspace from snapping pages while this
 * state is current.
 */
package com.android.launcher.togglebar.state;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController;
import com.android.launcher3.R;

public class ToggleBarLayoutState extends ToggleBarBaseState {
    public static final String LAYOUT_STATE = "layout";
    /**
     * Assigned during the base constructor; adding an initializer here would reset it to null
     * after super() returns.
     */
    private ToggleBarLayoutUIController mUiController;

    public ToggleBarLayoutState(Launcher launcher) {
        super(launcher, LAYOUT_STATE);
    }

    @Override
    public boolean canSnapWorkspacePage() {
        return false;
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        mUiController = new ToggleBarLayoutUIController(mLauncher);
        return mUiController;
    }

    @Override
    public String getToolbarTitle() {
        return mLauncher.getString(R.string.toggle_bar_title_layout);
    }

    public ToggleBarBaseUIController getUiController() {
        return mUiController;
    }
}
