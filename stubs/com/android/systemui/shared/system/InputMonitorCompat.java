// Stand-in for the system UI shared library's InputMonitorCompat: the launcher's monitor of all
// touch input on a display, able to take the pointers away from the windows below.
package com.android.systemui.shared.system;

import android.os.Looper;
import android.view.Choreographer;
import android.view.InputMonitor;

/**
 * Wraps a platform InputMonitor; with a null monitor every call does nothing and getInputReceiver
 * returns null.
 */
public class InputMonitorCompat {
    /** Whether the monitor's active listener runs. */
    public static boolean sEnableActiveListener = true;

    private final InputMonitor mInputMonitor;

    /** Wraps [monitor]; null gives a monitor that receives nothing. */
    public InputMonitorCompat(InputMonitor monitor) {
        mInputMonitor = monitor;
    }

    /** Takes the current touch away from the windows it was going to. */
    public void pilferPointers() {
        if (mInputMonitor != null) {
            mInputMonitor.pilferPointers();
        }
    }

    public void forcePilferPointers() {
        pilferPointers();
    }

    public void dispose() {
        if (mInputMonitor != null) {
            mInputMonitor.dispose();
        }
    }

    /** A receiver of the monitored events on [looper], or null without a monitor. */
    public InputChannelCompat.InputEventReceiver getInputReceiver(Looper looper,
            Choreographer choreographer, InputChannelCompat.InputEventListener listener) {
        if (mInputMonitor == null) {
            return null;
        }
        return new InputChannelCompat.InputEventReceiver("input-monitor",
                mInputMonitor.getInputChannel(), looper, choreographer, listener);
    }
}
