/*
 * Owns one WorkModeSwitch and keeps it in step with the system's managed profiles. The constructor
 * reads the current state into the switch, and a click requests the opposite of the state the
 * switch holds. Every read and write goes through UserManager and walks all profiles each time. If
 * that service is missing, the profile reads as off and writes do nothing.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

/** Turns the work profile of the all apps panel on and off, through its switch. */
public class WorkProfileManager {

    private final UserManager mUserManager;
    private final WorkModeSwitch mWorkModeSwitch;

    public WorkProfileManager(Context context) {
        mUserManager = context.getSystemService(UserManager.class);
        mWorkModeSwitch = new WorkModeSwitch(context);
        // Seeds the switch's flag from the system. Clicks toggle that stored flag without querying
        // the system again, so the flag has to start out correct.
        mWorkModeSwitch.updateCurrentState(isWorkProfileEnabled());
        mWorkModeSwitch.setOnClickListener(
                v -> setWorkProfileEnabled(!mWorkModeSwitch.isWorkEnable()));
    }

    public WorkModeSwitch getWorkModeSwitch() {
        return mWorkModeSwitch;
    }

    /**
     * Whether the fast scroller hides: on the second tab (the work apps) while the work profile is
     * paused, that list has nothing to scroll.
     */
    public boolean shouldHideFastScroller(boolean atSecondTab) {
        return atSecondTab && !isWorkProfileEnabled();
    }

    /** Shows the work switch when asked and a work profile exists, hides it otherwise. */
    public void updateCurrentVisibility(boolean visible) {
        if (visible) {
            mWorkModeSwitch.updateVisibility();
        } else {
            mWorkModeSwitch.setVisibility(android.view.View.GONE);
        }
    }

    /** Whether a work profile runs (is not in quiet mode). */
    public boolean isWorkProfileEnabled() {
        if (mUserManager == null) {
            return false;
        }
        for (UserHandle user : mUserManager.getUserProfiles()) {
            // One managed profile that is not in quiet mode is enough: if there are several, the
            // work profile counts as enabled when any of them runs.
            if (mUserManager.isManagedProfile(user.getIdentifier())
                    && !mUserManager.isQuietModeEnabled(user)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the system to run (or pause) every work profile, and shows the new state. */
    public void setWorkProfileEnabled(boolean enabled) {
        if (mUserManager == null) {
            return;
        }
        for (UserHandle user : mUserManager.getUserProfiles()) {
            if (mUserManager.isManagedProfile(user.getIdentifier())) {
                // Quiet mode is the inverse of enabled, so enabling asks for quiet mode off on
                // each managed profile.
                mUserManager.requestQuietModeEnabled(!enabled, user);
            }
        }
        mWorkModeSwitch.updateCurrentState(enabled);
    }
}
