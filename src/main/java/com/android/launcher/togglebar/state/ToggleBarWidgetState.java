/*
 * Toggle bar state named "widget" that builds a ToggleBarWidgetUIController and titles the bar
 * from the widget string resource.
 */
package com.android.launcher.togglebar.state;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarWidgetUIController;
import com.android.launcher3.R;

public class ToggleBarWidgetState extends ToggleBarBaseState {
    private static final String TAG = "ToggleBarWidgetState";
    public static final String WIDGET_STATE = "widget";
    /**
     * Filled in by createUIController during the base constructor; it must stay without an
     * initializer or it would be reset to null.
     */
    private ToggleBarWidgetUIController mUiController;

    public ToggleBarWidgetState(Launcher launcher) {
        super(launcher, WIDGET_STATE);
    }

    @Override
    public void create(int layoutId) {
        // Builds the controller's view through the base first, then sets the launcher's
        // waiting-for-result value to null each time this state is created.
        super.create(layoutId);
        mLauncher.setWaitingForResult(null);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        mUiController = new ToggleBarWidgetUIController(mLauncher);
        return mUiController;
    }

    @Override
    public String getToolbarTitle() {
        return mLauncher.getString(R.string.toggle_bar_title_widget);
    }

    public ToggleBarBaseUIController getUiController() {
        return mUiController;
    }
}
