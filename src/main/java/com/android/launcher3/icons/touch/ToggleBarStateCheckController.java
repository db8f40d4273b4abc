/*
 * Blocks icon touches while the toggle bar shows one of its sub-states. In TOGGLE_BAR with a top
 * state that is not ToggleBarMainState, it returns an intercepting result for any event action;
 * otherwise it forwards the event.
 */
package com.android.launcher3.icons.touch;

import android.view.MotionEvent;

import com.android.launcher.Launcher;
import com.android.launcher.togglebar.state.ToggleBarMainState;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherState;

public class ToggleBarStateCheckController extends AbstractIconTouchController {

    @Override
    public TouchEventResult handleOnTouchEvent(BubbleTextView btv, MotionEvent ev) {
        // btv must be non-null, since its extension is read before any other check.
        Launcher launcher = btv.mOPlusBtvExtV2.getLauncher();
        if (launcher != null && launcher.isInState(LauncherState.TOGGLE_BAR)
                && !(launcher.getToggleBarManager().getTopState() instanceof ToggleBarMainState)) {
            // Toggle bar sub-states intercept the touch.
            return TouchEventResult.get(false).interceptBubbleTextViewSuperMethod();
        }

        return next(btv, ev);
    }
}
