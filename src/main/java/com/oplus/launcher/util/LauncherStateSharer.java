/*
 * Static checks on launcher views; the private constructor keeps the class from being
 * instantiated.
 */
package com.oplus.launcher.util;

import android.view.View;

/** Launcher states other parts of the launcher check after an animation. */
public final class LauncherStateSharer {
    private LauncherStateSharer() {
    }

    /** Whether the workspace is scaled away from its resting size (zoomed in or out). */
    public static boolean isWorkspaceInZoom(View workspace) {
        // A null view counts as not zoomed; scales are compared exactly, so 0.999 counts as
        // zoomed.
        return workspace != null
                && (workspace.getScaleX() != 1f || workspace.getScaleY() != 1f);
    }
}
