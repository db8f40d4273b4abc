// Stand-in for the window manager shell's binder interface IOplusTaskListener: the phone maker's
// task events from the shell (tasks appearing and vanishing, scene and transition ends).
package com.android.wm.shell.shared;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.view.SurfaceControl;

public interface IOplusTaskListener extends IInterface {
    void onTaskAppeared(ActivityManager.RunningTaskInfo taskInfo, SurfaceControl leash);

    void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskInfoChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo);

    /** The landscape scene ended; [isRecent] when it ended into recents. */
    void onLandScapeSceneExit(boolean isRecent);

    void onTransitionFinish(boolean isRecent);

    /**
     * Only asBinder here; a generated binder stub also unpacks incoming calls in onTransact and
     * offers asInterface.
     */
    abstract class Stub extends Binder implements IOplusTaskListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
