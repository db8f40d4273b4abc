/*
 * Interface for turning plugin components on and off by ComponentName and for recording why one
 * was disabled, using the integer codes declared below.
 */
package com.android.systemui.shared.plugins;

import android.content.ComponentName;

public interface PluginEnabler {
    static final int DISABLED_FROM_EXPLICIT_CRASH = 3;
    static final int DISABLED_FROM_SYSTEM_CRASH = 4;
    static final int DISABLED_INVALID_VERSION = 2;
    static final int DISABLED_MANUALLY = 1;
    static final int ENABLED = 0;

    /**
     * The result carries the same DisableReason annotation as the reason argument of setDisabled.
     */
    @DisableReason
    int getDisableReason(ComponentName componentName);

    boolean isEnabled(ComponentName componentName);

    void setDisabled(ComponentName componentName, @DisableReason int reason);

    void setEnabled(ComponentName componentName);

    public @interface DisableReason {
    }
}
