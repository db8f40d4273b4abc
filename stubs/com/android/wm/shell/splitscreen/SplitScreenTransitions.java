// Stand-in for the window manager shell's com.android.wm.shell.splitscreen.SplitScreenTransitions
// (system UI): only its dismiss session type.
package com.android.wm.shell.splitscreen;

/**
 * Holds only the dismiss session type.
 */
public class SplitScreenTransitions {
    /** A transition that is leaving split screen. */
    public static class DismissSession {
    }
}
