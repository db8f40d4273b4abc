/*
 * An activity on a secondary display that acts as a launcher ActivityContext. It computes its
 * device profile lazily from the invariant profile for its own context, and it offers no drag
 * layer.
 */
package com.android.launcher3.secondarydisplay;

import android.app.Activity;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.views.BaseDragLayer;

/** Launcher activity of secondary displays. */
public class SecondaryDisplayLauncher extends Activity implements ActivityContext {

    private DeviceProfile mDeviceProfile;

    /** The profile of this activity's display, worked out on first use. */
    @Override
    public DeviceProfile getDeviceProfile() {
        // The profile is computed once and cached, so later calls return it unchanged even if the
        // display's configuration changes.
        if (mDeviceProfile == null) {
            mDeviceProfile = InvariantDeviceProfile.INSTANCE.get(this).getDeviceProfile(this);
        }
        return mDeviceProfile;
    }

    /** This activity sets up no drag layer of its own (no content layout in the sources). */
    @Override
    public <T extends BaseDragLayer<?>> T getDragLayer() {
        return null;
    }
}
