// Stand-in for the window manager shell's com.android.wm.shell.splitscreen.SplitScreenController
// (system UI): the shell's context, its main-thread executor, its stage coordinator, which knows
// whether split screen shows, and the display areas' root surfaces.
package com.android.wm.shell.splitscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.SurfaceControl;

import com.android.wm.shell.common.HandlerExecutor;
import com.android.wm.shell.common.ShellExecutor;

import java.util.HashMap;

public class SplitScreenController {
    private final Context mContext;
    private final ShellExecutor mMainExecutor;
    private final StageCoordinator mStageCoordinator = new StageCoordinator();
    private final Ext mExt = new Ext();
    private final SparseArray<SurfaceControl> mDisplayAreaLeashes = new SparseArray<>();

    public SplitScreenController(Context context) {
        mContext = context;
        // Posts to the context's main looper, while the shell's main executor may run on a thread
        // of its own.
        Handler handler = new Handler(context.getMainLooper());
        mMainExecutor = new HandlerExecutor(handler);
    }

    public Context getContext() {
        return mContext;
    }

    public ShellExecutor getRemoteCallExecutor() {
        return mMainExecutor;
    }

    public StageCoordinator getTransitionHandler() {
        return mStageCoordinator;
    }

    public boolean isSplitScreenVisible() {
        return mStageCoordinator.isSplitScreenVisible();
    }

    /** The root surface of a display's task display area, as the display area organizer reports it. */
    public void onDisplayAreaAppeared(int displayId, SurfaceControl leash) {
        mDisplayAreaLeashes.put(displayId, leash);
    }

    /** Moves the surface under the display's task display area, once that is known. */
    public void attachToDisplayArea(int displayId, SurfaceControl surface, SurfaceControl.Transaction t) {
        SurfaceControl root = mDisplayAreaLeashes.get(displayId);
        if (root != null) {
            t.reparent(surface, root);
        }
    }

    public Ext getExtImpl() {
        return mExt;
    }

    /** The phone maker's additions to the controller, answered from the stages. */
    public class Ext {
        public ActivityManager.RunningTaskInfo getTargetPosTask(boolean toPrimary) {
            return mStageCoordinator.getStageTask(toPrimary);
        }

        public boolean hasChildTask(boolean mainStage) {
            return mStageCoordinator.getStageTask(mainStage) != null;
        }

        /** The package of each stage's task, keyed by whether it is the main stage. */
        public HashMap getSplitAppName() {
            HashMap<Boolean, String> names = new HashMap<>();
            for (boolean main : new boolean[]{true, false}) {
                ActivityManager.RunningTaskInfo task = mStageCoordinator.getStageTask(main);
                if (task != null && task.topActivity != null) {
                    names.put(main, task.topActivity.getPackageName());
                }
            }
            return names;
        }

        /** No divider surfaces here: the decor managers are always idle. */
        public boolean isSplitDecorManagerIdle(boolean mainStage) {
            return true;
        }

        public void hideImeDimLayerWhenRemoveImeSurface() {
        }

        public void onDividerStartDrag() {
        }

        public boolean prepareEnterNormal(boolean toTopStage) {
            return false;
        }

        public void updateMinimizedVisibleSize() {
        }
    }
}
