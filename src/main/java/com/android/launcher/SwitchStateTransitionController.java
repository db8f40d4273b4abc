/*
 * Keeps the icon selection switch in step with launcher state changes, acting as a state handler
 * for the given launcher. Both entry points work out a selected flag, mostly from whether the
 * target state supports icon selection. They pass it with the launcher to
 * StateSwitchUtils.applyStateChange. setState asks for animation, while setStateWithAnimation
 * passes false.
 */
package com.android.launcher;

import com.android.common.util.StateSwitchUtils;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.oplus.basecommon.log.LogUtils;

/**
 * Updates the icon selection switch state when the launcher state changes.
 */
public class SwitchStateTransitionController implements StateManager.StateHandler<LauncherState> {

    private static final String TAG = "SwitchStateTransitionController";
    private static final int ANIM_DELAY_250 = 250;
    private static final int ANIM_DELAY_0 = 0;
    private final Launcher mLauncher;

    public SwitchStateTransitionController(Launcher launcher) {
        mLauncher = launcher;
    }

    /**
     * Every call in this class passes a delay of zero.
     */
    private void applyStateChange(boolean selected, int delay, boolean isAnimate) {
        StateSwitchUtils.applyStateChange(selected, delay, isAnimate, mLauncher);
    }


    @Override
    public void setState(LauncherState state) {
        if (state == LauncherState.OVERVIEW) {
            // The switch state is not updated when entering overview.
            return;
        }

        // A null state counts as unsupported, so the switch is turned off.
        boolean support = state!= null && state.supportIconSelected(mLauncher);
        applyStateChange(support, ANIM_DELAY_0, true);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState,
            StateAnimationConfig config, PendingAnimation animation) {
        // Page preview selects the switch without animation before any other check, whatever the
        // drag layer or drag state.
        if (toState == LauncherState.PAGE_PREVIEW) {
            StateSwitchUtils.applyStateChange(true,ANIM_DELAY_0, false, mLauncher);
            return;
        }

        // If the state manager disallows drag-layer internal animation for the target, the switch
        // keeps its current value.
        if (!mLauncher.getStateManager().isDragLayerInternalAnimateAllowed(toState)) {
            return;
        }

        boolean support = toState!= null && toState.supportIconSelected(mLauncher);
        if (support) {
            // drag a pending widget into PAGE_PREVIEW: hide the page indicator.
            if (toState == LauncherState.PAGE_PREVIEW && mLauncher.getDragController().isDragging()) {
                                       DropTarget.DragObject dragObject = mLauncher.getDragController().getDragObject();
                if (dragObject != null &&  dragObject.dragInfo instanceof PendingAddWidgetInfo) {
                    LogUtils.d(TAG, "drag a pending widget to PAGE_PREVIEW, hide dot.");
                    return;
                }
            }

            // Other supported states leave the switch unchanged here; only the toggle bar turns it
            // on.
            if(toState == LauncherState.TOGGLE_BAR){
                applyStateChange(true, ANIM_DELAY_0, false);
            }
        } else {
            applyStateChange(false, ANIM_DELAY_0, false);
        }
    }

}
