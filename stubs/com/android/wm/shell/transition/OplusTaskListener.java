// Stand-in for the window manager shell's OplusTaskListener: an IOplusTaskListener whose events
// all default to doing nothing, so a listener overrides only what it needs.
package com.android.wm.shell.transition;

import android.app.ActivityManager;
import android.view.SurfaceControl;

import com.android.wm.shell.shared.IOplusTaskListener;

public abstract class OplusTaskListener extends IOplusTaskListener.Stub {
    @Override
    public void onTaskAppeared(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash) { }

    @Override
    public void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) { }

    @Override
    public void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo) { }

    @Override
    public void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo) { }

    @Override
    public void onLandScapeSceneExit(boolean isRecent) { }

    @Override
    public void onTransitionFinish(boolean isRecent) { }
}
