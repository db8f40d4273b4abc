/*
 * Turns the workspace to a page after a drag has hovered over it for a fixed delay. Each setAlarm
 * call restarts the countdown and records the target page. When the alarm fires, onAlarm snaps the
 * workspace there, records the from and to pages, and calls the onSnapToPage hook.
 */
package com.android.launcher3.dragndrop;

import com.android.launcher3.Alarm;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.OnAlarmListener;
import com.android.launcher3.Workspace;

/**
 * While an item is dragged, turns the workspace to the page the drag rests over once the alarm
 * set for that page fires.
 */
public class SpringLoadedDragController implements OnAlarmListener {
    /**
     * Hover delay handed to the alarm each time setAlarm runs.
     */
    private static final long ENTER_SPRING_LOAD_HOVER_TIME = 500;

    protected final Alarm mAlarm = new Alarm();
    protected final Launcher mLauncher;
    protected CellLayout mScreen;
    /** The pages the last spring-load turn went from and to (-1: none yet). */
    protected int mSnapFromPage = -1;
    protected int mSnapToPage = -1;

    public SpringLoadedDragController(Launcher launcher) {
        mLauncher = launcher;
        mAlarm.setOnAlarmListener(this);
    }

    public void cancel() {
        mAlarm.cancelAlarm();
    }

    /** Arms the alarm for the page targetScreen (null: none). */
    public void setAlarm(CellLayout targetScreen) {
        // Cancelling first makes every call restart the full delay, so moving to another page
        // resets the countdown.
        mAlarm.cancelAlarm();
        mAlarm.setAlarm(ENTER_SPRING_LOAD_HOVER_TIME);
        mScreen = targetScreen;
    }

    public boolean isAlarmPending() {
        return mAlarm.alarmPending();
    }

    @Override
    public void onAlarm(Alarm alarm) {
        // A null target makes the fired alarm do nothing.
        if (mScreen == null) {
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        // indexOfChild gives -1 when the screen is no longer a child of the workspace, and the
        // check below then skips the turn.
        int page = workspace.indexOfChild(mScreen);
        // Hovering over the page already shown does not turn the workspace or call the hook.
        if (page >= 0 && page != workspace.getCurrentPage()) {
            mSnapFromPage = workspace.getCurrentPage();
            mSnapToPage = page;
            workspace.snapToPage(page);
            onSnapToPage(page);
        }
    }

    /** Called after the alarm turned the workspace to newScreen. */
    public void onSnapToPage(int newScreen) {
    }
}
