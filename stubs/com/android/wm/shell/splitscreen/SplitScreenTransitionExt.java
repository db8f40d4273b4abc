// Stand-in for the phone maker's split screen transition additions
// (com.android.wm.shell.splitscreen.SplitScreenTransitionExt, system UI). No dismiss transition
// runs beside this stand-in.
package com.android.wm.shell.splitscreen;

public class SplitScreenTransitionExt {
    public SplitScreenTransitions.DismissSession getPendingDismiss() {
        return null;
    }

    public DismissSessionWrapper getDismissTransitionWrapper(SplitScreenTransitions.DismissSession session) {
        return session == null ? null : new DismissSessionWrapper();
    }

    /** What the phone maker adds to a dismiss session: whether it went dirty. */
    public static class DismissSessionWrapper {
        public boolean isDirtySession() {
            return false;
        }
    }
}
