/*
 * Decides when a drag on the launcher home screen is taken over to open the app drawer under
 * two-button navigation, and which state that drag leads to. canInterceptTouch requires five
 * conditions to hold at once, and getTargetState then maps only a drag toward the positive
 * direction from NORMAL to ALL_APPS.
 */
package com.oplus.quickstep.gesture.touchcontroller;

import android.view.MotionEvent;

import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.uioverrides.touchcontrollers.PortraitStatesTouchController;
import com.android.launcher3.util.DisplayController;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.log.LogUtils;

public class TwoButtonPortraitStatesTouchController extends PortraitStatesTouchController {

    public TwoButtonPortraitStatesTouchController(Launcher launcher) {
        super(launcher);
    }

    @Override
    public boolean canInterceptTouch(MotionEvent ev) {
        boolean isTwoButtonNavMode = DisplayController.getNavigationMode(mLauncher)
                == DisplayController.NavigationMode.TWO_BUTTONS;
        boolean isOverHotseat = isTouchOverHotseat(mLauncher, ev);
        boolean isLauncherState = mLauncher.isInState(LauncherState.NORMAL);
        boolean isInDrawerMode = LauncherModeManager.getInstance().isInDrawerMode();
        // True when the workspace is not itself handling the touch, so the drag is left to this
        // controller.
        boolean isRecyclerViewHandlingTouch = !mLauncher.getWorkspace().isHandlingTouch();

        boolean result = isTwoButtonNavMode
                && !isOverHotseat
                && isLauncherState
                && isInDrawerMode
                && isRecyclerViewHandlingTouch;
        // Only intercepted touches are logged, and only when info-level logging is on.
        if (result && LogUtils.isLoggableInfo()) {
            TouchLogger.Companion.getINSTANCE().debug(ev.getAction(), "TouchIntercept::" + this.getClass().getSimpleName(),
                    "canInterceptTouch had intercepted" + " and scroll state is " + mDetector.getScrollState());
        }
        return result;
    }

    @Override
    public LauncherState getTargetState(LauncherState fromState, boolean isDragTowardPositive) {
        // Any other case, such as NORMAL with a negative drag or any state other than NORMAL,
        // returns fromState and so causes no state change.
        if (fromState == LauncherState.NORMAL && isDragTowardPositive) {
            return LauncherState.ALL_APPS;
        }
        return fromState;
    }

}
