/*
 * Abstract base that makes each state answer three questions: icon selection, overview display and
 * the position of all apps. It also keeps one static target state shared by every instance.
 */
package com.android.launcher3.states;

import com.android.launcher3.Launcher;

/**
 * Common base of the launcher states; also keeps the state the launcher is heading to (set when
 * a transition or gesture starts, read while it runs).
 */
public abstract class OPlusBaseState {

    /**
     * One value for the whole process, not one per launcher. It is null until first set and keeps
     * the last state set until it is replaced.
     */
    private static OPlusBaseState sTargetLauncherState;

    public static OPlusBaseState getTargetLauncherState() {
        return sTargetLauncherState;
    }

    public static void setTargetLauncherState(OPlusBaseState state) {
        sTargetLauncherState = state;
    }

    /** Whether icons can be selected (for batch operations) in this state. */
    public abstract boolean supportIconSelected(Launcher launcher);

    /** Whether this state shows the overview (recents) UI. */
    public abstract boolean getOverviewUi();

    /** Where the all apps panel sits in this state: 0 fully shown, 1 fully hidden. */
    public abstract float getVerticalProgress(Launcher launcher);
}
