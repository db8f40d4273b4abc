// Stand-in for the window manager shell's com.android.wm.shell.recents.RecentsTransitionHandler
// (system UI): plays the transition into recents.
package com.android.wm.shell.recents;

/**
 * Empty here, unlike the shell's handler.
 */
public class RecentsTransitionHandler {
    /** The controller of one recents transition. */
    public class RecentsController {
    }
}
