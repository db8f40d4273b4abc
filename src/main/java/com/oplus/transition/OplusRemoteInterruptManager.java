/*
 * Decides whether a running remote transition can be taken over by a newly ready one, and shapes
 * the finish transaction to match. fixFinishTransaction asks ReflectionHelper whether the ready
 * WindowContainerTransaction carries a remote-interrupt flag, then matchInterrupt compares the two
 * TransitionInfo objects by their sorted task ids or by a translucent task that opens in the first
 * and closes in the second. On a match, the first transition's task leashes are reparented under
 * the second transition's roots and the shared interrupt flag is set. That flag gates
 * fixAlphaInRecentStart and is cleared by reset. ReflectionHelper reads and writes extension data
 * reached through an mExt field, logging any reflection failure and returning a default.
 */
package com.oplus.transition;

import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.Log;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import androidx.core.graphics.BuilderErrorLog;

import com.android.wm.shell.shared.TransitionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class OplusRemoteInterruptManager {

    private static final String TAG = "OplusRemoteInterruptManager";
    /**
     * Read once when the class loads. When false, isRemoteInterrupt reports false and the merge
     * branch of fixFinishTransaction is skipped. matchInterrupt still runs inside that method's
     * condition, so reset operations can still be added to the finish transaction.
     */
    private static final boolean ENABLE_INTERRUPT_REMOTE = SystemProperties.getBoolean("interrupt_remote_animation", true);


    /**
     * Set by fixFinishTransaction after a successful merge and cleared by reset. Other code reads
     * it only through isRemoteInterrupt, so the system property can override it.
     */
    private boolean mRemoteInterrupt = false;


    /**
     * Matches when the same translucent task opens in the first transition and closes in the
     * second. Both transitions must themselves be of type TRANSIT_OPEN, because
     * isTranslucentOpenTask checks the whole transition's type.
     */
    private boolean compareInfo(TransitionInfo first, TransitionInfo second) {
        if (first == null || second == null) {
            return false;
        }
        // A value of 0 means no task was found, so a task whose id is 0 can never produce a match
        // through this path.
        int opacityTaskId1 = 0;
        int opacityTaskId2 = 0;

        // Only the first qualifying change is taken. Example: if the first transition opens
        // translucent task 7 and the second closes task 7, both ids become 7 and the method
        // returns true.
        for (TransitionInfo.Change change : first.getChanges()) {
            ActivityManager.RunningTaskInfo task = change.getTaskInfo();
            if (isTranslucentOpenTask(first.getType(), task, change.getFlags())
                    && TransitionUtil.isOpeningType(change.getMode())) {
                opacityTaskId1 = task.taskId;
                break;
            }
        }
        for (TransitionInfo.Change change : second.getChanges()) {
            ActivityManager.RunningTaskInfo task = change.getTaskInfo();
            if (isTranslucentOpenTask(second.getType(), task, change.getFlags())
                    && TransitionUtil.isClosingType(change.getMode())) {
                opacityTaskId2 = task.taskId;
                break;
            }
        }

        return opacityTaskId1 != 0 && opacityTaskId1 == opacityTaskId2;
    }

    /**
     * Collects the task id of every change that has task info and ignores non-task changes such as
     * wallpaper or display-level containers. Duplicate ids are kept.
     */
    private ArrayList<Integer> getChangeTaskIds(TransitionInfo info) {
        ArrayList<Integer> taskIds = new ArrayList<>();
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.getTaskInfo() != null) {
                taskIds.add(change.getTaskInfo().taskId);
            }
        }
        // Sorting makes the later equals comparison independent of change order. For example,
        // changes for tasks 12, 5 and a non-task container give [5, 12].
        if (taskIds.isEmpty()) return new ArrayList<>(); //no task changes
        Collections.sort(taskIds);
        return taskIds;
    }

    /**
     * Requires a non-home task, a transition of type TRANSIT_OPEN and FLAG_TRANSLUCENT set in the
     * change flags. Callers add the open-or-close mode check themselves.
     */
    private boolean isTranslucentOpenTask(int type, ActivityManager.RunningTaskInfo taskInfo, int flags) {
        return taskInfo != null
                && type == TRANSIT_OPEN
                && taskInfo.getActivityType() != WindowConfiguration.ACTIVITY_TYPE_HOME
                && ((flags & TransitionInfo.FLAG_TRANSLUCENT) != 0);
    }

    /**
     * Decides whether the active transition and the ready one concern the same tasks. When they do
     * not, it resets the active transition's non-home task leashes through tmpT, so the surfaces
     * are not left with a partial animation state.
     */
    private boolean matchInterrupt(TransitionInfo activeInfo, TransitionInfo secondInfo, SurfaceControl.Transaction tmpT){
        if (activeInfo == null || secondInfo == null) {
            Log.w(TAG, "no merge remote");
            return false;
        }
        ArrayList<Integer> activeTaskIds = getChangeTaskIds(activeInfo);
        ArrayList<Integer> readyTaskIds = getChangeTaskIds(secondInfo);
        // If either transition has no task change at all, the two are never merged, even when both
        // lists are empty.
        if (activeTaskIds.isEmpty() || readyTaskIds.isEmpty()) {
            return false; //some task null, dont merge
        }
        // Exact list equality comes first. For example, [5, 12] against [5, 12] merges, while [5,
        // 12] against [5] falls through to the translucent open/close check in compareInfo.
        boolean merge = activeTaskIds.equals(readyTaskIds)
                || compareInfo(activeInfo, secondInfo); //taskIds not match, compare opacity

        Log.d(TAG, "matchInterrupt " + merge + " activeTaskIds:" + activeTaskIds +
                " readyTaskIds:" + readyTaskIds);
        // Each valid non-home task leash is returned to an identity matrix, zero corner radius,
        // origin position and full alpha, and given an empty crop Rect. Home leashes and changes
        // without task info are left untouched.
        if (!merge) {
            for (TransitionInfo.Change change : activeInfo.getChanges()) {
                if ((change.getTaskInfo() != null) && change.getTaskInfo().getActivityType() !=  WindowConfiguration.ACTIVITY_TYPE_HOME &&
                        (change.getLeash() != null) && change.getLeash().isValid()) {
                    Log.d(TAG, "not matchInterrupt, reset");
                    tmpT.setCrop(change.getLeash(), new Rect());
                    tmpT.setMatrix(change.getLeash(), 1, 0, 0, 1);
                    tmpT.setCornerRadius(change.getLeash(), 0);
                    tmpT.setPosition(change.getLeash(), 0, 0);
                    tmpT.setAlpha(change.getLeash(), 1);
                }
            }
        }
        return merge;
    }

    /**
     * Only acts while an interrupt merge is active. It forces the temporary leash mapped from a
     * home task's leash to full alpha when that task is opening or coming to front, so home stays
     * visible when a recents-style animation starts mid-interrupt.
     */
    public void fixAlphaInRecentStart(TransitionInfo.Change change, ArrayMap<SurfaceControl, SurfaceControl> mTmpLeashMap, SurfaceControl.Transaction tmpT) {
        if (!ENABLE_INTERRUPT_REMOTE) {
            return;
        }
        if (!isRemoteInterrupt()) {
            return;
        }
        if (change.getTaskInfo() != null && change.getTaskInfo().getActivityType() == WindowConfiguration.ACTIVITY_TYPE_HOME){
            if (change.getMode() == TRANSIT_OPEN || change.getMode() == TRANSIT_TO_FRONT) {
                // The leash used is the one mTmpLeashMap maps to the change's leash, not the
                // change's own leash.
                tmpT.setAlpha(mTmpLeashMap.get(change.getLeash()), 1);
                Log.d(TAG, mTmpLeashMap.get(change.getLeash()) + " setAlpha 1");
            }
        }
    }

    /**
     * Produces the transaction to apply when the first transition finishes. On a matched interrupt
     * it reparents the first transition's task leashes into the second transition's roots and
     * returns outFinishT. Otherwise it folds outFinishT into the first transition's stored
     * temporary finish transaction, when one exists.
     */
    public SurfaceControl.Transaction fixFinishTransaction(TransitionInfo firstInfo, SurfaceControl.Transaction outFinishT, TransitionInfo secondInfo, WindowContainerTransaction readyWct) {
        // The interrupt flag is read first, so matchInterrupt, and any reset operations it writes
        // into outFinishT, runs only when the ready transaction asked for an interrupt.
        if (ReflectionHelper.getRemoteInterrupt(readyWct) && matchInterrupt(firstInfo, secondInfo, outFinishT)) {
            if (ENABLE_INTERRUPT_REMOTE) {
                setInterrupt(true);
                Log.d(TAG, "merge remote, reparent leashs to Transition Root B, secondInfo: " + secondInfo);
                for (TransitionInfo.Change change : firstInfo.getChanges()) {
                    // Non-task changes stay under their current parent, so only task surfaces move
                    // to the second transition.
                    if (change.getTaskInfo() == null) {
                        Log.w(TAG,"no need to reparent non-task to Transition Root B, target: " + change.getLeash());
                        continue;
                    }

                    // The root is chosen by rootIndexFor against secondInfo, so each task leash
                    // lands under the second transition's root that corresponds to that change.
                    TransitionInfo.Root root = secondInfo.getRoot(TransitionUtil.rootIndexFor(change, secondInfo));

                    outFinishT.show(root.getLeash());
                    outFinishT.reparent(change.getLeash(), root.getLeash());
                    // Closing and to-back task leashes are shown explicitly after reparenting, so
                    // they remain visible for the second transition to animate away.
                    if (change.getMode() == TRANSIT_CLOSE || change.getMode() == TRANSIT_TO_BACK) {
                        outFinishT.show(change.getLeash());
                    }
                }
                // On the merge path the stored temporary finish transaction is not consulted.
                return outFinishT;
            }
        }

        // A null result, whether the extension data is missing or reflection fails, means
        // outFinishT is returned unchanged.
        SurfaceControl.Transaction info1T = ReflectionHelper.getTmpFinishT(firstInfo);
        if (info1T == null) {
            return outFinishT;
        }
        // merge moves outFinishT's operations into info1T. The caller must then apply the returned
        // object rather than outFinishT.
        info1T.merge(outFinishT);
        return info1T;
    }

    /**
     * Returns false whenever the system property disables the feature, whatever mRemoteInterrupt
     * holds.
     */
    public boolean isRemoteInterrupt() {
        if (!ENABLE_INTERRUPT_REMOTE) {
            return false;
        }
        return mRemoteInterrupt;
    }

    /**
     * Clearing happens only when the flag currently reads as set, so TransitionUtil is not touched
     * when nothing is active or the feature is disabled.
     */
    public void reset() {
        if (isRemoteInterrupt()) {
            setInterrupt(false);
        }
    }

    /**
     * Keeps the local flag and TransitionUtil's copy in step. Any change to the flag should go
     * through here, not through a direct field write.
     */
    public void setInterrupt(boolean interrupt) {
        mRemoteInterrupt = interrupt;
        TransitionUtil.setInterrupt(interrupt);
    }

    /**
     * Each getter follows the same chain: read the declared mExt field of the framework object,
     * call an extended-info getter on it, then call the named getter on the returned object. A
     * missing field or method, or any thrown exception, is logged and turned into false, 0 or
     * null.
     */
    public static class ReflectionHelper {
        /**
         * The field name looked up by getDeclaredField on WindowContainerTransaction,
         * TransitionInfo and RemoteAnimationTarget alike.
         */
        static final String EXT = "mExt";
        private static final String GET_RECENT_FINISH_SEQ = "getRecentFinishSeq";
        private static final String GET_REMOTE_INTERRUPT = "getRemoteInterrupt";
        private static final String GET_IS_FROM_OVERLAY = "getIsFromOverlay";
        private static final String GET_IS_FROM_HOME = "getIsFromHome";
        private static final String GET_IS_BAL_ALLOW = "getIsBalAllow";
        private static final String GET_TMP_FINISH_T = "getTmpFinishT";
        static final String GET_EXTENDED_INFO = "getExtendedInfo";
        private static final String IS_RECENT_FINISH_TO_HOME = "isRecentFinishToHome";

        static final String SET_RECENTS_CONTROLLER = "setRecentsController";
        private static final String SET_WCT_EXTENDED_INFO = "setWCTExtendInfo";
        private static final String GET_WCT_EXTENDED_INFO = "getWCTExtendInfo";
        private static final String SET_RECENT_FINISH_TO_HOME = "setRecentFinishToHome";
        private static final String SET_RECENT_FINISH_SEQ = "setRecentFinishSeq";
        private static final String SET_TASK_LEASH = "setTaskLeash";
        private static final String SET_RECENT_INTERRUPT = "setInterruptTransition";
        private static final String SET_RECENT_TRANSITION = "setRecentTransition";
        /**
         * Loaded with Class.forName and built with its no-argument constructor whenever a setter
         * needs a fresh extended-info object.
         */
        private static final String CLASS_WCT_EXTENDED = "android.window.OplusWCTExtendInfo";


        /**
         * Returns 0 for a null transaction, a null extension or extended-info object, or any
         * reflection error. Callers therefore cannot tell a real 0 sequence from missing data.
         */
        public static long getRecentFinishSeq(WindowContainerTransaction wct) {
            if (wct == null) {
                return 0;
            }
            try {
                Field extendedInfo = wct.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object wctExt = extendedInfo.get(wct);
                long recentFinishSeq = 0;
                if (wctExt != null) {
                    Method method = wctExt.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object wctExtendedInfo = method.invoke(wctExt);
                    if (wctExtendedInfo != null) {
                        method = wctExtendedInfo.getClass().getDeclaredMethod(GET_RECENT_FINISH_SEQ);
                        // The reflective result is cast and unboxed, so a null return would throw
                        // and be caught, giving 0.
                        recentFinishSeq = (long) method.invoke(wctExtendedInfo);
                    }
                }
                return recentFinishSeq;
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("getRecentFinishSeq error : "), TAG);
            }
            return 0;
        }
        /**
         * fixFinishTransaction uses this to decide whether to attempt a merge. Any missing piece
         * of the chain yields false, so no merge is tried.
         */
        public static boolean getRemoteInterrupt(WindowContainerTransaction wct) {
            if (wct == null) {
                return false;
            }
            try {
                Field extendedInfo = wct.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object wctExt = extendedInfo.get(wct);
                boolean isRecentFinishToHome = false;
                if (wctExt != null) {
                    Method method = wctExt.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object wctExtendedInfo = method.invoke(wctExt);
                    if (wctExtendedInfo != null) {
                        method = wctExtendedInfo.getClass().getDeclaredMethod(GET_REMOTE_INTERRUPT);
                        isRecentFinishToHome = (boolean) method.invoke(wctExtendedInfo);
                    }
                }
                return isRecentFinishToHome;
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("getRemoteInterrupt error : "), TAG);
            }
            return false;
        }

        /**
         * Reads through TransitionInfo's extension, calling the extended-info getter and then the
         * flag getter. As with the other getters, result stays false unless every step succeeds.
         */
        public static boolean getIsFromOverlay(TransitionInfo info) {
            if (info == null) {
                return false;
            }
            boolean result = false;
            try {
                Field extendedInfo = info.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object transitionExt = extendedInfo.get(info);
                if (transitionExt != null) {
                    Method method = transitionExt.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object transitionExtInfo = method.invoke(transitionExt);
                    if (transitionExtInfo != null) {
                        method = transitionExtInfo.getClass().getDeclaredMethod(GET_IS_FROM_OVERLAY);
                        result = (boolean) method.invoke(transitionExtInfo);
                    }
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("getIsFromOverlay error : "), TAG);
            }
            return result;
        }
        /**
         * Same chain as getIsFromOverlay, reading the from-home flag.
         */
        public static boolean getIsFromHome(TransitionInfo info) {
            if (info == null) {
                return false;
            }
            boolean result = false;
            try {
                Field extendedInfo = info.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object transitionExt = extendedInfo.get(info);
                if (transitionExt != null) {
                    Method method = transitionExt.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object transitionExtInfo = method.invoke(transitionExt);
                    if (transitionExtInfo != null) {
                        method = transitionExtInfo.getClass().getDeclaredMethod(GET_IS_FROM_HOME);
                        result = (boolean) method.invoke(transitionExtInfo);
                    }
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("getIsFromHome error : "), TAG);
            }
            return result;
        }
        /**
         * Same chain as getIsFromOverlay, reading the background-launch flag.
         */
        public static boolean getIsBalAllow(TransitionInfo info) {
            if (info == null) {
                return false;
            }
            boolean result = false;
            try {
                Field extendedInfo = info.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object transitionExt = extendedInfo.get(info);
                if (transitionExt != null) {
                    Method method = transitionExt.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object transitionExtInfo = method.invoke(transitionExt);
                    if (transitionExtInfo != null) {
                        method = transitionExtInfo.getClass().getDeclaredMethod(GET_IS_BAL_ALLOW);
                        result = (boolean) method.invoke(transitionExtInfo);
                    }
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("getIsBalAllow error : "), TAG);
            }
            return result;
        }

        /**
         * Returns the temporary finish transaction stored in the TransitionInfo extension, or null
         * when the info, extension or extended-info object is missing or reflection fails.
         */
        public static SurfaceControl.Transaction getTmpFinishT(TransitionInfo info) {
            if (info == null) {
                return null;
            }
            SurfaceControl.Transaction result = null;
            try {
                Field extendedInfo = info.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object transitionExt = extendedInfo.get(info);
                if (transitionExt != null) {
                    Method method = transitionExt.getClass().getDeclaredMethod(GET_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object transitionExtInfo = method.invoke(transitionExt);
                    if (transitionExtInfo != null) {
                        method = transitionExtInfo.getClass().getDeclaredMethod(GET_TMP_FINISH_T);
                        result = (SurfaceControl.Transaction) method.invoke(transitionExtInfo);
                    }
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("getTmpFinishT error : "), TAG);
            }
            return result;
        }

        /**
         * Reads the finish-to-home flag from the transaction's extended info and returns false on
         * any missing piece.
         */
        public static boolean isRecentFinishToHome(WindowContainerTransaction wct) {
            if (wct == null) {
                return false;
            }
            boolean result = false;
            try {
                Field extendedInfo = wct.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object wctExt = extendedInfo.get(wct);
                if (wctExt != null) {
                    Method method = wctExt.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                    method.setAccessible(true);
                    Object wctExtendedInfo = method.invoke(wctExt);
                    if (wctExtendedInfo != null) {
                        method = wctExtendedInfo.getClass().getDeclaredMethod(IS_RECENT_FINISH_TO_HOME);
                        result = (boolean) method.invoke(wctExtendedInfo);
                    }
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("isRecentFinishToHome error : "), TAG);
            }
            return result;
        }

        /**
         * Writes the finish-to-home flag and finish sequence onto a newly built extended-info
         * object and installs it on the transaction's extension. Nothing is written when the
         * transaction or its mExt value is null.
         */
        public static void recordRecentFinishState(WindowContainerTransaction wct,
                boolean isHome, long mFinishSeq) {
            if (wct == null) {
                return;
            }
            try {
                Field extendedInfo = wct.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object wctExt = extendedInfo.get(wct);
                if (wctExt != null) {
                    // A fresh instance is built here instead of reading the current one, so the
                    // installed object holds only the two values set below.
                    Object wctExtendedInfo = Class.forName(CLASS_WCT_EXTENDED)
                            .getDeclaredConstructor()
                            .newInstance();

                    Method method = wctExtendedInfo.getClass()
                            .getDeclaredMethod(SET_RECENT_FINISH_TO_HOME, boolean.class);
                    method.setAccessible(true);
                    method.invoke(wctExtendedInfo, isHome);

                    method = wctExtendedInfo.getClass()
                            .getDeclaredMethod(SET_RECENT_FINISH_SEQ, long.class);
                    method.setAccessible(true);
                    method.invoke(wctExtendedInfo, mFinishSeq);

                    // setWCTExtendInfo is looked up with an Object parameter, so the extended-info
                    // object is passed without a compile-time type.
                    method = wctExt.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                    method.setAccessible(true);
                    method.invoke(wctExt, wctExtendedInfo);
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("recordRecentFinishState error : "), TAG);
            }
        }

        /**
         * Passes taskLeash to the target extension's setTaskLeash. Nothing happens when the target
         * or its mExt value is null.
         */
        public static void setRemoteTaskLeash(RemoteAnimationTarget remoteAnimationTarget, SurfaceControl taskLeash) {
            if (remoteAnimationTarget == null) {
                return;
            }
            try {
                Field extendedInfo = remoteAnimationTarget.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object remoteAnimationTargetExt = extendedInfo.get(remoteAnimationTarget);
                if (remoteAnimationTargetExt != null) {
                    Method method = remoteAnimationTargetExt.getClass()
                            .getDeclaredMethod(SET_TASK_LEASH, SurfaceControl.class);
                    method.setAccessible(true);
                    method.invoke(remoteAnimationTargetExt, taskLeash);
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("setRemoteTaskLeash error : "), TAG);
            }
        }

        /**
         * Sets the interrupt flag that getRemoteInterrupt later reads.
         */
        public static void setInterruptTransition(WindowContainerTransaction wct, boolean isInterruptTransition) {
            if (wct == null) {
                return;
            }
            try {
                Field extendedInfo = wct.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object wctExt = extendedInfo.get(wct);
                if (wctExt != null) {
                    Object wctExtendedInfo = null;
                    Method method = wctExt.getClass().getDeclaredMethod(GET_WCT_EXTENDED_INFO);
                    method.setAccessible(true);
                    wctExtendedInfo = method.invoke(wctExt);
                    // Unlike the other setters, this one keeps the existing extended-info object
                    // when there is one and builds a new instance only when none exists.
                    if (wctExtendedInfo == null) {
                        wctExtendedInfo = Class.forName(CLASS_WCT_EXTENDED)
                                .getDeclaredConstructor()
                                .newInstance();
                    }

                    method = wctExtendedInfo.getClass()
                            .getDeclaredMethod(SET_RECENT_INTERRUPT, boolean.class);
                    method.setAccessible(true);
                    method.invoke(wctExtendedInfo, isInterruptTransition);

                    method = wctExt.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                    method.setAccessible(true);
                    method.invoke(wctExt, wctExtendedInfo);
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("setRecentInterrupt error : "), TAG);
            }
        }

        /**
         * Like recordRecentFinishState, this installs a newly built extended-info object holding
         * only the recent-transition flag.
         */
        public static void setRecentTransition(WindowContainerTransaction wct, boolean isRecentTransition) {
            if (wct == null) {
                return;
            }
            try {
                Field extendedInfo = wct.getClass().getDeclaredField(EXT);
                extendedInfo.setAccessible(true);
                Object wctExt = extendedInfo.get(wct);
                if (wctExt != null) {
                    // Class.forName and the constructor can throw if the class is absent. The
                    // catch below logs that and leaves the transaction unchanged.
                    Object wctExtendedInfo = Class.forName(CLASS_WCT_EXTENDED)
                            .getDeclaredConstructor()
                            .newInstance();

                    Method method = wctExtendedInfo.getClass()
                            .getDeclaredMethod(SET_RECENT_TRANSITION, boolean.class);
                    method.setAccessible(true);
                    method.invoke(wctExtendedInfo, isRecentTransition);

                    method = wctExt.getClass().getDeclaredMethod(SET_WCT_EXTENDED_INFO, Object.class);
                    method.setAccessible(true);
                    method.invoke(wctExt, wctExtendedInfo);
                }
            } catch (Exception e) {
                BuilderErrorLog.logError(e, new StringBuilder("setRecentTransition error : "), TAG);
            }
        }
    }
}
