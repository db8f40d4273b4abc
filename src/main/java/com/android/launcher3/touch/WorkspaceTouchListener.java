/*
 * Watches touches on the workspace view through a GestureDetector that calls back into this same
 * object for single and double taps. onTouch clears the sleep flag on each new down event, feeds
 * every event to the detector and returns false, so the workspace still handles the touch itself.
 * The detector then calls onLongPress or onDoubleTap, and both act only in the NORMAL state.
 * getGoToSleep lets other code ask whether the current gesture put the device to sleep.
 */
package com.android.launcher3.touch;

import android.os.PowerManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;

/**
 * Touches on the empty workspace: a long press opens the edit (toggle bar) state, a double tap
 * turns the screen off ("go to sleep") when the launcher is in its normal state.
 */
public class WorkspaceTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    private final Launcher mLauncher;
    private final View mWorkspace;
    private final GestureDetector mGestureDetector;
    /**
     * Set by onDoubleTap and cleared on each ACTION_DOWN, so it only describes the gesture in
     * progress.
     */
    private boolean mGoToSleep;

    public WorkspaceTouchListener(Launcher launcher, View workspace) {
        mLauncher = launcher;
        mWorkspace = workspace;
        mGestureDetector = new GestureDetector(workspace.getContext(), this);
        // Double taps are reported through a separate listener, so without this call onDoubleTap
        // would never run.
        mGestureDetector.setOnDoubleTapListener(this);
    }

    /** Whether the current gesture turned the screen off. */
    public boolean getGoToSleep() {
        return mGoToSleep;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGoToSleep = false;
        }
        mGestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Any state other than NORMAL, or a locked workspace, ignores the long press and gives no
        // haptic feedback.
        if (mLauncher.isInState(LauncherState.NORMAL) && !mLauncher.isWorkspaceLocked()) {
            mWorkspace.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
            mLauncher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!mLauncher.isInState(LauncherState.NORMAL)) {
            return false;
        }
        PowerManager pm = mLauncher.getSystemService(PowerManager.class);
        // Without a PowerManager the tap is not consumed and the sleep flag stays false.
        if (pm == null) {
            return false;
        }
        mGoToSleep = true;
        // goToSleep takes a time on the uptime clock, so the current uptime means sleep now.
        pm.goToSleep(SystemClock.uptimeMillis());
        return true;
    }
}
