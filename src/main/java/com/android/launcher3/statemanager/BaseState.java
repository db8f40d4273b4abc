/*
 * Describes a launcher state as a set of bit flags plus hooks. The state manager reads its
 * transition duration and back history and calls its transition-end hook. The enable, disable and
 * end hooks do nothing by default.
 */
package com.android.launcher3.statemanager;

import android.content.Context;

import com.android.launcher3.DeviceProfile;

/**
 * A state of a {@link StatefulActivity}: its flags, how long a transition into it lasts and
 * what back goes to.
 */
public interface BaseState<T extends BaseState> {

    int FLAG_NON_INTERACTIVE = 1 << 0;
    int FLAG_DISABLE_RESTORE = 1 << 1;

    /**
     * Custom flags start at bit 2, so they never collide with the two fixed bits: getFlag(0) is 4
     * and getFlag(1) is 8.
     */
    static int getFlag(int index) {
        // reserve 0 and 1 for the flags above
        return 1 << (index + 2);
    }

    <DEVICE_PROFILE_CONTEXT extends Context & DeviceProfile.DeviceProfileListenable>
    int getTransitionDuration(DEVICE_PROFILE_CONTEXT context, boolean isToState);

    T getHistoryForState(T previousState);

    boolean hasFlag(int mask);

    /** Whether overview shows its tasks as a grid in this state; states without one do not. */
    default boolean displayOverviewTasksAsGrid(DeviceProfile deviceProfile) {
        return false;
    }

    default boolean shouldDisableRestore() {
        return hasFlag(FLAG_DISABLE_RESTORE);
    }

    default void onStateEnabled(StatefulActivity activity) {
    }

    default void onStateDisabled(StatefulActivity activity) {
    }

    default void onStateTransitionEnd(StatefulActivity activity) {
    }
}
