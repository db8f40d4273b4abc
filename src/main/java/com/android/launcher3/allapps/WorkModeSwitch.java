/*
 * A button that remembers whether the work profile is on, and hides itself on devices without a
 * managed profile. updateCurrentState keeps the stored flag and the selected look in step.
 * updateVisibility asks UserManager on every call rather than caching the answer.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The button on the work tab that pauses the work profile's apps or turns them on again. */
public class WorkModeSwitch extends Button {

    private boolean mWorkEnabled;

    public WorkModeSwitch(Context context) {
        this(context, null);
    }

    public WorkModeSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkModeSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the work profile's apps are on (the switch offers to pause them). */
    public boolean isWorkEnable() {
        return mWorkEnabled;
    }

    /** Shows the switch (fully opaque) while a work profile exists, hides it otherwise. */
    public void updateVisibility() {
        android.os.UserManager userManager =
                getContext().getSystemService(android.os.UserManager.class);
        boolean hasWorkProfile = false;
        // Without a UserManager service, the device counts as having no work profile and the
        // switch is hidden.
        if (userManager != null) {
            for (android.os.UserHandle user : userManager.getUserProfiles()) {
                if (userManager.isManagedProfile(user.getIdentifier())) {
                    hasWorkProfile = true;
                    break;
                }
            }
        }
        // Alpha is reset to fully opaque on every call, so any earlier fade is undone when the
        // switch shows.
        setAlpha(1f);
        setVisibility(hasWorkProfile ? VISIBLE : GONE);
    }

    /** Shows the state of the work profile. */
    public void updateCurrentState(boolean workEnabled) {
        mWorkEnabled = workEnabled;
        setSelected(workEnabled);
    }
}
