// Stand-in for the system UI shared library's RemoteAnimationTargetCompat: a window that a remote
// animation moves, with the parameters of a broken-off reverse animation.
package com.android.systemui.shared.system;

public class RemoteAnimationTargetCompat {
    /** Where an interrupted animation stopped, handed to the animation that takes over. */
    public static class BreakParam {
    }
}
