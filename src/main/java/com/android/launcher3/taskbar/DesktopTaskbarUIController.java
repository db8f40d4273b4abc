/*
 * Taskbar UI controller for desktop mode that hides the launcher's hotseat icons while it is
 * active and turns off visual stashing.
 */
package com.android.launcher3.taskbar;

import com.android.launcher3.BaseQuickstepLauncher;

/** Stub UI controller for desktop mode. */
public class DesktopTaskbarUIController extends TaskbarUIController {

    private final BaseQuickstepLauncher mLauncher;

    public DesktopTaskbarUIController(BaseQuickstepLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void init(TaskbarControllers controllers) {
        // Do not show hotseat icons.
        mLauncher.getHotseat().setIconsContainerAlpha(0f);
    }

    @Override
    public boolean supportsVisualStashing() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Undoes the zero alpha set in init so the hotseat icons show again once this controller
        // is torn down.
        mLauncher.getHotseat().setIconsContainerAlpha(1f);
    }
}
