/*
 * Watches a touch on the home screen and, once it moves clearly downward with one finger, forwards
 * it to the system UI through SystemUiProxy. It also marks the launcher window slippery so the
 * rest of the gesture can slide out of it. onControllerInterceptTouchEvent records each pointer's
 * down position, then on moves compares the travel against a doubled touch slop; a clear sideways
 * move gives up the gesture. onControllerTouchEvent forwards the final up or cancel and clears the
 * slippery flag again. mCanIntercept, set on each ACTION_DOWN, gates every later event of that
 * gesture.
 */
package com.android.launcher3.uioverrides.touchcontrollers;

import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.SystemUiProxy;

/**
 * Pulls the notification shade down when the user swipes down on the workspace: the touch is
 * handed over to the system UI once it clearly goes down.
 */
public class StatusBarTouchController implements TouchController {

    private static final String TAG = "StatusBarController";

    /** The shade is closed. */
    public static final int STATE_COLLAPSED = 0;

    protected final Launcher mLauncher;
    /**
     * Twice the platform slop: with a scaled slop of 8 px, a drag must pass 16 px before it
     * counts.
     */
    protected final float mTouchSlop;
    /* If {@code false}, this controller should not handle the input {@link MotionEvent}.*/
    protected boolean mCanIntercept;
    /**
     * Down positions by pointer id; cleared on every ACTION_DOWN so only the current gesture's
     * pointers are kept.
     */
    protected final SparseArray<PointF> mDownEvents = new SparseArray<>();
    private int mLastAction;

    public StatusBarTouchController(Launcher l) {
        mLauncher = l;
        // Guard against TAPs by increasing the touch slop.
        mTouchSlop = 2 * ViewConfiguration.get(l).getScaledTouchSlop();
    }

    /** Builds the pull-down dialog content again (search entry or shelf) after a setting changed. */
    public void initPullDownDialog() {
        if (mLauncher.getPullDownDetectController() != null) {
            mLauncher.getPullDownDetectController().initPullDownDialog();
        }
    }

    /** Hands the event over to the system UI (the status bar panel). */
    protected void dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        mLastAction = ev.getActionMasked();
        SystemUiProxy.INSTANCE.get(mLauncher).onStatusBarMotionEvent(ev);
    }

    @Override
    public final boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return onControllerInterceptTouchEvent(ev, STATE_COLLAPSED);
    }

    /** Like {@link #onControllerInterceptTouchEvent(MotionEvent)}, for a shade state. */
    public boolean onControllerInterceptTouchEvent(MotionEvent ev, int expandedState) {
        int action = ev.getActionMasked();
        int idx = ev.getActionIndex();
        int pid = ev.getPointerId(idx);
        if (action == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture; a rejected down makes every later event of the gesture
            // return false at the check below.
            mCanIntercept = canInterceptTouch(ev, expandedState);
            if (!mCanIntercept) {
                return false;
            }
            mDownEvents.clear();
            mDownEvents.put(pid, new PointF(ev.getX(), ev.getY()));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // Check!! should only set it only when threshold is not entered.
            mDownEvents.put(pid, new PointF(ev.getX(idx), ev.getY(idx)));
        }
        if (!mCanIntercept) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && mDownEvents.get(pid) != null) {
            // Positive dy means the finger moved down from where that pointer went down.
            float dy = ev.getY(idx) - mDownEvents.get(pid).y;
            float dx = ev.getX(idx) - mDownEvents.get(pid).x;
            // Currently input dispatcher will not do touch transfer if there are more than
            // one touch pointer. Hence, even if slope passed, only set the slippery flag
            // when there is single touch event. (context: InputDispatcher.cpp line 1445)
            if (dy > mTouchSlop && dy > Math.abs(dx) && ev.getPointerCount() == 1) {
                // The event is rewritten as a down so the system UI sees a gesture starting at the
                // current position; returning true claims the gesture for this controller.
                ev.setAction(MotionEvent.ACTION_DOWN);
                dispatchTouchEvent(ev);
                setWindowSlippery(true);
                return true;
            }
            // A sideways move past the slop ends interception for the rest of the gesture.
            // Example: with slop 16, dx 20 and dy 10 the touch is not handed over, and later
            // downward movement is ignored.
            if (Math.abs(dx) > mTouchSlop) {
                mCanIntercept = false;
            }
        }
        return false;
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent ev) {
        // Uses the raw action, so only the primary pointer's up or cancel matches; other events
        // are consumed without being forwarded here.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dispatchTouchEvent(ev);
            // Clearing the flag at the end keeps later gestures inside the launcher window.
            setWindowSlippery(false);
            return true;
        }
        return true;
    }

    /**
     * FLAG_SLIPPERY enables touches to slide out of a window into neighboring
     * windows in mid-gesture instead of being captured for the duration of
     * the gesture.
     */
    protected void setWindowSlippery(boolean enable) {
        Window w = mLauncher.getWindow();
        WindowManager.LayoutParams wlp = w.getAttributes();
        if (enable) {
            wlp.flags |= WindowManager.LayoutParams.FLAG_SLIPPERY;
        } else {
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_SLIPPERY;
        }
        // Changed attributes only take effect once written back to the window.
        w.setAttributes(wlp);
    }

    /** Whether a swipe starting with {@code ev} may pull the shade down. */
    public boolean canInterceptTouch(MotionEvent ev) {
        return canInterceptTouch(ev, STATE_COLLAPSED);
    }

    public boolean canInterceptTouch(MotionEvent ev, int expandedState) {
        // Allowed only in the NORMAL state with no floating view open over the workspace.
        if (!mLauncher.isInState(LauncherState.NORMAL)
                || AbstractFloatingView.getTopOpenView(mLauncher) != null) {
            return false;
        }
        return true;
    }
}
