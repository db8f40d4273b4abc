// Stand-in for the window manager shell's com.android.wm.shell.shared.TransitionUtil (system UI):
// how a shell transition and its changes are read.
package com.android.wm.shell.shared;

import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_KEYGUARD_GOING_AWAY;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;
import static android.window.TransitionInfo.FLAG_MOVED_TO_TOP;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.util.SparseBooleanArray;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

import java.util.function.Predicate;

public class TransitionUtil {
    private static boolean sIsFlexibleWindow;
    private static boolean sInterrupt;

    public static boolean isOpeningType(int type) {
        return type == TRANSIT_OPEN || type == TRANSIT_TO_FRONT || type == TRANSIT_KEYGUARD_GOING_AWAY;
    }

    public static boolean isClosingType(int type) {
        return type == TRANSIT_CLOSE || type == TRANSIT_TO_BACK;
    }

    public static boolean isOpeningMode(int mode) {
        return mode == TRANSIT_OPEN || mode == TRANSIT_TO_FRONT;
    }

    public static boolean isClosingMode(int mode) {
        return mode == TRANSIT_CLOSE || mode == TRANSIT_TO_BACK;
    }

    public static boolean isOpenOrCloseMode(int mode) {
        return isOpeningMode(mode) || isClosingMode(mode);
    }

    public static boolean isWallpaper(TransitionInfo.Change change) {
        return (change.getFlags() & FLAG_IS_WALLPAPER) != 0;
    }

    /** A window that is neither a task nor the wallpaper, like a bar or an overlay. */
    public static boolean isNonApp(TransitionInfo.Change change) {
        return change.getTaskInfo() == null && !isWallpaper(change);
    }

    /** Only moved to the top: same bounds and the same parent. */
    public static boolean isOrderOnly(TransitionInfo.Change change) {
        return change.getMode() == TRANSIT_CHANGE
                && (change.getFlags() & FLAG_MOVED_TO_TOP) != 0
                && change.getStartAbsBounds().equals(change.getEndAbsBounds())
                && (change.getLastParent() == null
                        || change.getLastParent().equals(change.getParent()));
    }

    /** The root of the display the change ends on, else the first root. */
    public static int rootIndexFor(TransitionInfo.Change change, TransitionInfo info) {
        int rootIdx = info.findRootIndex(change.getEndDisplayId());
        // Falls straight back to root 0. The shell's version first tries the root of the change's
        // start display.
        return rootIdx >= 0 ? rootIdx : 0;
    }

    /**
     * Wraps the change as a remote animation target on a leash of its own, made once per change
     * and kept in leashMap, at the given layer under the change's root.
     */
    public static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order,
            TransitionInfo info, SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        // The new leash takes order as its layer and keeps its parent's position. The shell's
        // version sets the layer from the change's mode and places the leash from the change's
        // start bounds.
        SurfaceControl leash = leashMap.get(change.getLeash());
        if (leash == null) {
            leash = new SurfaceControl.Builder().setName(change.getLeash() + "_transition-leash")
                    .setContainerLayer().setHidden(false)
                    .setParent(info.getRoot(rootIndexFor(change, info)).getLeash()).build();
            t.reparent(change.getLeash(), leash);
            t.setLayer(leash, order);
            leashMap.put(change.getLeash(), leash);
        }
        final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        final int mode = isOpeningMode(change.getMode()) ? RemoteAnimationTarget.MODE_OPENING
                : isClosingMode(change.getMode()) ? RemoteAnimationTarget.MODE_CLOSING
                : RemoteAnimationTarget.MODE_CHANGING;
        final Rect bounds = new Rect(change.getEndAbsBounds());
        return new RemoteAnimationTarget(taskInfo != null ? taskInfo.taskId : -1, mode, leash,
                (change.getFlags() & TransitionInfo.FLAG_TRANSLUCENT) != 0, null, new Rect(), order,
                new Point(change.getEndRelOffset()), new Rect(0, 0, bounds.width(), bounds.height()),
                bounds, taskInfo != null ? taskInfo.configuration.windowConfiguration
                : new WindowConfiguration(), false, null, new Rect(change.getStartAbsBounds()),
                taskInfo, false);
    }

    public static void setIsFlexibleWindow(boolean isFlexibleWindow) {
        sIsFlexibleWindow = isFlexibleWindow;
    }

    public static void setInterrupt(boolean interrupt) {
        sInterrupt = interrupt;
    }

    /**
     * Keeps the leaf tasks: changes come top-down, so a task whose child task was already kept is
     * left out.
     */
    public static class LeafTaskFilter implements Predicate<TransitionInfo.Change> {
        private final SparseBooleanArray mChildTaskTargets = new SparseBooleanArray();

        @Override
        public boolean test(TransitionInfo.Change change) {
            final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            if (taskInfo == null || mChildTaskTargets.get(taskInfo.taskId)) {
                return false;
            }
            if (taskInfo.parentTaskId != ActivityTaskManager.INVALID_TASK_ID) {
                mChildTaskTargets.put(taskInfo.parentTaskId, true);
            }
            return true;
        }
    }
}
