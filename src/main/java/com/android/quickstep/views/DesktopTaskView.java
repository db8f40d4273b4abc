/*
 * Reads two debug system properties once, when the class loads, and reports desktop mode as
 * supported when either property is true.
 */
package com.android.quickstep.views;

import android.os.SystemProperties;

public class DesktopTaskView {
    private static final boolean DESKTOP_IS_PROTO1_ENABLED = SystemProperties.getBoolean("persist.wm.debug.desktop_mode", false);
    public static final boolean DESKTOP_IS_PROTO2_ENABLED = SystemProperties.getBoolean("persist.wm.debug.desktop_mode_2", false);
    public static final boolean DESKTOP_MODE_SUPPORTED = DESKTOP_IS_PROTO1_ENABLED || DESKTOP_IS_PROTO2_ENABLED;
}
