// Stand-in for the phone maker's UI library: the animation monitor, with its trace switch read
// from the debug.coui.animator.trace system property.
package com.garberex.appcompat.animation;

import android.os.SystemProperties;

public class COUIAnimatorMonitor {
    public static final boolean traceEnabled = SystemProperties.getBoolean("debug.coui.animator.trace", false);
}
