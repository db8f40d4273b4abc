// Stand-in for the window manager shell's com.android.wm.shell.splitscreen.StageCoordinator
// (system UI): keeps the top task of the main and the side stage as the task organizer reports
// them; split screen shows while both stages hold a task.
package com.android.wm.shell.splitscreen;

import android.app.ActivityManager;

public class StageCoordinator {
    private ActivityManager.RunningTaskInfo mMainTask;
    private ActivityManager.RunningTaskInfo mSideTask;
    private final Ext mExt = new Ext();

    /** A stage's top task changed; null when the stage emptied. */
    public void onStageTaskChanged(boolean mainStage, ActivityManager.RunningTaskInfo task) {
        if (mainStage) {
            mMainTask = task;
        } else {
            mSideTask = task;
        }
    }

    ActivityManager.RunningTaskInfo getStageTask(boolean mainStage) {
        return mainStage ? mMainTask : mSideTask;
    }

    public boolean isSplitScreenVisible() {
        // Counts a stage as showing once it holds a task, while the shell checks whether both
        // stages are visible.
        return mMainTask != null && mSideTask != null;
    }

    public Ext getExtImpl() {
        return mExt;
    }

    /** The phone maker's additions: no starting window, minimized stage or transition here. */
    public class Ext {
        private final SplitScreenTransitionExt mSplitTransitionExt = new SplitScreenTransitionExt();

        public boolean isTargetStartingWindowOnTop() {
            return false;
        }

        public int getTargetStartingWindowTaskId() {
            return -1;
        }

        public String getPkgInMinimized() {
            return "";
        }

        public SplitScreenTransitionExt getSplitTransitionExt() {
            return mSplitTransitionExt;
        }
    }
}
