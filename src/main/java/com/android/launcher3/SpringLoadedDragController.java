package com.android.launcher3;

/**
 * While an item is dragged, switches the workspace to the page the drag hovers over once the
 * drag rested there for a while.
 */
public class SpringLoadedDragController implements OnAlarmListener {

    private static final long ENTER_SPRING_LOAD_HOVER_TIME = 500;

    private final Alarm mAlarm = new Alarm();
    private final Workspace mWorkspace;
    private CellLayout mScreen;

    public SpringLoadedDragController(Workspace workspace) {
        mWorkspace = workspace;
        mAlarm.setOnAlarmListener(this);
    }

    public void cancel() {
        mAlarm.cancelAlarm();
    }

    /** Sets the alarm for the page cl (null: no page). */
    public void setAlarm(CellLayout cl) {
        mAlarm.cancelAlarm();
        mAlarm.setAlarm(ENTER_SPRING_LOAD_HOVER_TIME);
        mScreen = cl;
    }

    public boolean isAlarmPending() {
        return mAlarm.alarmPending();
    }

    @Override
    public void onAlarm(Alarm alarm) {
        if (mScreen == null) {
            return;
        }
        int page = mWorkspace.indexOfChild(mScreen);
        if (page >= 0 && page != mWorkspace.getCurrentPage()) {
            mWorkspace.snapToPage(page);
        }
    }
}
