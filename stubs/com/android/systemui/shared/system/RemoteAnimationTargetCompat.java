// Stand-in for the system UI shared library's RemoteAnimationTargetCompat: a window that a remote
// animation moves, with the parameters of a broken-off reverse animation.
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.view.SurfaceControl;

import com.oplus.systemui.shared.panoramic.PanoramicAppInfo;

public class RemoteAnimationTargetCompat {
    public int mode;
    public int taskId;
    public SurfaceControl leash;
    public ActivityManager.RunningTaskInfo taskInfo;
    /** The framework's extension of the target, read by reflection. */
    public Object mExt;
    public final PanoramicAppInfo panoramicAppInfo = new PanoramicAppInfo();
    public Rect flexibleTargetBounds;
    public boolean launchToFlexibleState;

    /** Where an interrupted animation stopped, handed to the animation that takes over. */
    public static class BreakParam {
    }
}
