/*
 * Decides how flexible (floating) task windows behave during shell transitions when the panorama
 * work mode is on, and applies the matching surface changes. Static checks combine build features
 * and system properties to tell the tablet variant from the fold variant, and most public hooks
 * return early unless the tablet variant is active. When a transition finishes, updateFlexibleTask
 * reads a finish type and a task-id-to-rect map from the WindowContainerTransaction by reflection.
 * It then shows a minimized window, scales, hides and repositions the flexible task leashes in one
 * SurfaceControl.Transaction. A per-track set of already-positioned tasks is shared between those
 * steps and is cleared by finalizeFlexibleTaskState.
 */
package com.android.wm.shell.transition;

import android.app.ActivityManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Pair;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.window.RemoteTransition;
import android.window.TransitionFilter;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.common.util.StringBuilderHelper;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionUtils;
import com.android.wm.shell.recents.RecentsTransitionHandler;
import com.android.wm.shell.shared.TransitionUtil;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexiblewindow.FlexibleTransitionInfo;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.transition.OplusTransitionReflectionHelper;
import com.oplus.transition.SharedReflectionHelper;
import com.oplus.zoom.common.ZoomDisplayController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton reached through getInstance; setTransitions must run before
 * adjustScaleForChange, skipSetPosition or skipMergeIntoRemote, because they dereference
 * mTransitions without a null check.
 */
public class OplusPanoramaWorkBranchAnimController {
    /**
     * Phase value that skipSetPosition compares against its phase argument; only this phase allows
     * the launcher-remote-or-recent branch there.
     */
    public static final int ANIM_PHASE_SETUP_ANIM_HIERARCHY = 2;
    public static final int ANIM_PHASE_SETUP_START_STATE = 1;
    private static final String FEATURE_FOLD = "oplus.hardware.type.fold";
    private static final String FEATURE_PANORAMA_WORKSTATION = "oplus.software.wms.panorama_work_station";
    private static final String FEATURE_REMAP_DISPLAY_DISABLED = "oplus.software.fold_remap_display_disabled";
    private static final String FEATURE_TABLET = "oplus.hardware.type.tablet";
    private static final String FLEXIBLE_TASK_PANORAMA_ANIMATION = "flexible_task_panorama_animation";
    /**
     * Flexible task state that marks a tiled window; skipRotationChangeSetAlphaIfNeed compares
     * against the same value written as a literal 9.
     */
    private static final int FLEXIBLE_TILING_STATE = 9;
    private static final String GET_FLEXIBLE_TASKID = "getFlexibleTaskList";
    private static final String GET_FLEXIBLE_TASKINFO_LIST = "getFlexibleTaskInfoList";
    private static final String GET_FLEXIBLE_TASK_BUNDLE = "getFlexibleTaskBundle";
    private static final String GET_MINIMIZED_BUNDLE = "getBundle";
    private static final String GET_PANORAMA_TRANSIT_FINISH_TYPE = "getPanoramaTransitFinishType";
    private static final String KEY_MINIMIZED_CORNER_RADIUS = "androidx.flexible.minimized.corner.radius";
    private static final String KEY_MINIMIZED_CORNER_WEIGHT = "androidx.flexible.minimized.corner.weight";
    private static final String KEY_MINIMIZED_LAUNCH_FROM = "key_minimized_launch_from";
    private static final String KEY_MINIMIZED_LOCATION_RECT = "androidx.flexible.minimized.location.rect";
    private static final String KEY_MINIMIZED_WINDOW_TASK_ID = "key_minimized_window_task_id";
    private static final String KEY_NEW_FLEXIBLE_TASK = "key_new_flexible_task";
    private static final String KEY_PANORAMA_FLEXIBLE_MINI_SCALE = "key_flexible_mini_task_scale";
    private static final String LAUNCHER_DEBUG_NAME = "QuickstepLaunch";
    private static final int RECENT_TASK_ANIM_LAYER = 100;
    private static final String TAG = "OplusPanoramaWorkBranchAnimController";
    /**
     * Finish types read back from the WindowContainerTransaction by getFinishType; the update
     * helpers compare against these values, sometimes written as bare literals (2, 5, 6, 7).
     */
    private static final int TYPE_PANORAMA_ALL_FLEXIBLE_TASK_ENTER_MINI_CLOUD = 7;
    private static final int TYPE_PANORAMA_ALL_FLEXIBLE_TASK_ENTER_MINI_SPLIT = 5;
    private static final int TYPE_PANORAMA_ALL_FLEXIBLE_TASK_HIDE = 6;
    private static final int TYPE_PANORAMA_ENTER_ORIGINAL = 3;
    private static final int TYPE_PANORAMA_ENTER_READY = 1;
    private static final int TYPE_PANORAMA_ENTER_RECENT = 2;
    private static final int TYPE_PANORAMA_ONE_ENTER_MINI_BY_HOT_ZONE = 4;
    private static final String VALUE_MINIMIZED_LAUNCH_FROM_HOT_ZONE = "hot_zone";
    /**
     * Read once at class load, so changing these properties takes effect only after the process
     * restarts.
     */
    private static final boolean IS_PANORAMA_WORKBRANCH_SUPPORT = SystemProperties.getBoolean("persist.oplus.panorama.branch.enable", false);
    private static final boolean IS_PANORAMA_BRANCH_FOLDABLE_ENABLE = SystemProperties.getBoolean("persist.oplus.panorama.branch.foldable.enable", false);
    private static final float FLEXIBLE_SHADOW_OFFSET_X = SystemProperties.getInt("persist.flexible.shadows.offsetX", 0);
    private static final float FLEXIBLE_SHADOW_OFFSET_Y = SystemProperties.getInt("persist.flexible.shadows.offsetY", 0);
    /**
     * The property holds a percentage, so the default 22 becomes an alpha of 0.22.
     */
    private static final float FLEXIBLE_SHADOW_SPOT_ALPHA = (SystemProperties.getInt("persist.flexible.shadows.spotAlpha", 22) / 100.0f);
    private static final boolean SUPPORT_TABLET_FEATURE = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet");
    /**
     * A large fold needs the fold hardware feature and must not have the remap-display-disabled
     * feature.
     */
    private static final boolean SUPPORT_LARGE_FOLD_FEATURE = OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.fold") && !OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fold_remap_display_disabled");
    private static final boolean SUPPORT_PANORAMA_WORKSTATION = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.wms.panorama_work_station");
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile OplusPanoramaWorkBranchAnimController sInstance = null;
    private Transitions mTransitions;
    /**
     * Keyed by transition track; each set holds the task ids whose leash position was already set
     * for that track, so a task is positioned at most once until finalizeFlexibleTaskState drops
     * the track entry.
     */
    private ConcurrentHashMap<Integer, HashSet<Integer>> mFlexibleTaskValidationMap = new ConcurrentHashMap<>();

    /**
     * Ease curve given as a cubic Bezier with control points (0.33, 0) and (0.67, 1); the start
     * and end are fixed at (0, 0) and (1, 1) by PathInterpolator.
     */
    public static class COUIEaseInterpolator extends PathInterpolator {
        private static final float CONTROL_X1 = 0.33f;
        private static final float CONTROL_X2 = 0.67f;
        private static final float CONTROL_Y1 = 0.0f;
        private static final float CONTROL_Y2 = 1.0f;

        public COUIEaseInterpolator() {
            super(0.33f, 0.0f, 0.67f, 1.0f);
        }
    }

    private OplusPanoramaWorkBranchAnimController() {
    }

    /**
     * Factory for computeIfAbsent in setFlexibleTaskPosition; it returns a fresh empty set for
     * each new track key.
     */
    public static HashSet createTaskIdSet(Integer num) {
        return new HashSet();
    }

    // Moves the bounds horizontally off screen, towards the side its center is on.
    private Rect calculateOutScreenBounds(Rect rect) {
        Rect rect2 = new Rect(rect);
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        // Without a known screen size no offset can be computed, so the caller's own rect object
        // is returned instead of the copy.
        if (screenWidth == 0 || screenHeight == 0) {
            return rect;
        }
        int i = screenWidth / 2;
        int centerX = rect.centerX();
        // Example: screen 2000x1200 gives a margin of 800 + 100 = 900. A 600-wide rect centered at
        // x=400 (left of 1000) moves to left = -(900 + 600) = -1500, so its right edge lands at
        // -900; a rect centered right of 1000 moves to left = 2000 + 900 = 2900. The top is kept.
        int abs = Math.abs(screenWidth - screenHeight) + 100;
        rect2.offsetTo(centerX < i ? -(abs + rect2.width()) : screenWidth + abs, rect.top);
        return rect2;
    }

    /**
     * Matches by task id with a linear scan and returns the first target that has the change's
     * task id; a change without task info never matches.
     */
    private RemoteAnimationTarget getAnimationTargetByChange(TransitionInfo.Change change, RemoteAnimationTarget[] remoteAnimationTargetArr) {
        if (change == null || change.getTaskInfo() == null) {
            return null;
        }
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        for (RemoteAnimationTarget remoteAnimationTarget : remoteAnimationTargetArr) {
            if (remoteAnimationTarget.taskId == taskInfo.taskId) {
                return remoteAnimationTarget;
            }
        }
        return null;
    }

    /**
     * Reads the wrapper list stored under "oplus_zoom_anim_wrapper". A missing entry yields an
     * empty list, and so does a list that contains any element that is not a
     * FlexibleTransitionInfo, so callers can iterate the result without further checks.
     */
    private ArrayList<FlexibleTransitionInfo> getFlexibleWrappers(Bundle bundle) {
        ArrayList<FlexibleTransitionInfo> arrayList = new ArrayList<>();
        Serializable serializable = bundle.getSerializable("oplus_zoom_anim_wrapper");
        if (serializable == null) {
            return arrayList;
        }
        if (serializable instanceof ArrayList) {
            ArrayList list = (ArrayList) serializable;
            for (int i = 0; i < list.size(); i++) {
                if (!(list.get(i) instanceof FlexibleTransitionInfo)) {
                    return arrayList;
                }
            }
        }
        return (ArrayList) serializable;
    }

    /**
     * Lazily builds the singleton; the second null check inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static OplusPanoramaWorkBranchAnimController getInstance() {
        if (sInstance == null) {
            synchronized (OplusPanoramaWorkBranchAnimController.class) {
                if (sInstance == null) {
                    sInstance = new OplusPanoramaWorkBranchAnimController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hides the leash only when the finish type is 6 (all flexible tasks hide), the task's
     * flexible state is non-zero and the leash is present and valid.
     */
    private void hideFlexibleTaskIfNeeded(SurfaceControl.Transaction transaction, int i, TransitionInfo.Change change, int i2) {
        SurfaceControl leash = change.getLeash();
        boolean z = true;
        if (leash == null || !leash.isValid()) {
            z = false;
        }
        if (z && i == 6 && i2 != 0) {
            transaction.hide(leash);
        }
    }

    /**
     * True only when the tablet variant is active and every change in a non-empty transition is a
     * flexible task change; a single non-flexible change returns false.
     */
    public static boolean isAllFlexibleTasksTransition(TransitionInfo transitionInfo) {
        if (!isTabletPanoramaWorkEnable() || transitionInfo == null || transitionInfo.getChanges().isEmpty()) {
            return false;
        }
        Iterator<TransitionInfo.Change> it = transitionInfo.getChanges().iterator();
        while (it.hasNext()) {
            if (!FlexibleTaskTransitionUtils.isFlexibleTaskChange(it.next())) {
                return false;
            }
        }
        TransitionLog.always("isAllFlexibleTasksTransition true, transition: " + transitionInfo.getDebugId(), new Object[0]);
        return true;
    }

    /**
     * Requires the panorama function, a task info and a flexible task that has a caption; the true
     * case is logged.
     */
    private boolean isFlexibleAnimInRecent(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (!isFunctionEnable() || runningTaskInfo == null || !FlexibleUtils.isFlexibleTaskAndHasCaption(runningTaskInfo)) {
            return false;
        }
        TransitionLog.always("isFlexibleAnimInRecent  taskInfo:" + runningTaskInfo, new Object[0]);
        return true;
    }

    /**
     * Fold variant: the foldable property or the workstation feature turns it on, but only on a
     * large fold device.
     */
    public static boolean isFoldPanoramaWorkEnable() {
        return (IS_PANORAMA_BRANCH_FOLDABLE_ENABLE || SUPPORT_PANORAMA_WORKSTATION) && SUPPORT_LARGE_FOLD_FEATURE;
    }

    /**
     * Base switch for all panorama behavior: the device must be a large fold or a tablet, and the
     * branch property must be set.
     */
    public static boolean isFunctionEnable() {
        if (SUPPORT_LARGE_FOLD_FEATURE || SUPPORT_TABLET_FEATURE) {
            return IS_PANORAMA_WORKBRANCH_SUPPORT;
        }
        return false;
    }

    public static boolean isPanoramaFlexibleTaskChange(TransitionInfo.Change change) {
        if (isTabletPanoramaWorkEnable()) {
            return FlexibleTaskTransitionUtils.isFlexibleTaskChange(change);
        }
        return false;
    }

    /**
     * Only transitions of type 6 qualify. The answer comes from the first change in mode 6 that
     * carries flag 32, and any later change is ignored; with no such change the result is false.
     */
    private boolean isRotationChange(TransitionInfo transitionInfo) {
        if (transitionInfo == null || transitionInfo.getType() != 6) {
            return false;
        }
        Iterator<TransitionInfo.Change> it = transitionInfo.getChanges().iterator();
        while (it.hasNext()) {
            TransitionInfo.Change next = it.next();
            if (next.getMode() == 6 && next.hasFlags(32)) {
                return next.getStartRotation() != next.getEndRotation();
            }
        }
        return false;
    }

    /**
     * Tablet variant: the base function is on and the fold variant is off, so the two variants
     * never hold at the same time.
     */
    public static boolean isTabletPanoramaWorkEnable() {
        return isFunctionEnable() && !isFoldPanoramaWorkEnable();
    }

    /**
     * True only when both surfaces are non-null and valid and both rects and the bundle are
     * non-null.
     */
    private static boolean isValidEnterMiniFlexibleArgs(SurfaceControl surfaceControl, SurfaceControl surfaceControl2, Rect rect, Rect rect2, Bundle bundle) {
        return surfaceControl2 != null && surfaceControl2.isValid() && surfaceControl != null && surfaceControl.isValid() && rect2 != null && rect != null && bundle != null;
    }

    /**
     * Looks up the flag constant by reflection on each call. If the field is missing or unreadable
     * it returns 0, so every bitwise test against it yields false.
     */
    private int reflectPanoramaRemoteFlag() {
        try {
            return WindowManager.class.getField("TRANSIT_FLAG_PANORAMA_REMOTE").getInt(null);
        } catch (Exception e) {
            TransitionLog.always("reflectPanoramaRemoteFlag error: " + e.getMessage(), new Object[0]);
            return 0;
        }
    }

    /**
     * Moves one flexible task leash to its final place at most once per track. Changes without
     * task info, without a valid leash, already recorded for this track, or absent from the rect
     * map are left alone.
     */
    private void setFlexibleTaskPosition(TransitionInfo transitionInfo, SurfaceControl.Transaction transaction, int i, HashMap<Integer, Rect> hashMap, TransitionInfo.Change change) {
        if (change.getTaskInfo() == null) {
            return;
        }
        SurfaceControl leash = change.getLeash();
        if (leash == null || !leash.isValid()) {
            return;
        }
        int track = transitionInfo.getTrack();
        int i2 = change.getTaskInfo().taskId;
        HashSet<Integer> computeIfAbsent = this.mFlexibleTaskValidationMap.computeIfAbsent(Integer.valueOf(track), trackId -> createTaskIdSet(trackId));
        if (computeIfAbsent.contains(change.getTaskInfo().taskId)) {
            return;
        }
        Rect rect = hashMap.get(Integer.valueOf(i2));
        if (rect == null) {
            return;
        }
        // For finish type 2 (enter recent) the task is parked off screen. The off-screen rect is
        // built from the task's configured bounds when they exist, and from the rect in the map
        // otherwise.
        if (i == 2) {
            Rect bounds = (change.getTaskInfo().getConfiguration() == null || change.getTaskInfo().getConfiguration().windowConfiguration == null || change.getTaskInfo().getConfiguration().windowConfiguration.getBounds() == null) ? null : change.getTaskInfo().getConfiguration().windowConfiguration.getBounds();
            if (bounds != null) {
                TransitionLog.always("Finish panorama enter rect taskBounds:" + bounds + " rect:" + rect, new Object[0]);
                rect = calculateOutScreenBounds(bounds);
            } else {
                rect = calculateOutScreenBounds(rect);
            }
        }
        transaction.setPosition(leash, (float) rect.left, (float) rect.top);
        // Recorded only after the position is set, so an early return above leaves the task free
        // to be positioned by a later call on the same track.
        computeIfAbsent.add(Integer.valueOf(i2));
        TransitionLog.always("Finish panorama transition type: " + i + " set position for flexible task: " + i2 + " rect: " + rect, new Object[0]);
    }

    /**
     * Runs only for finish types 5 and 7. Each change that has a valid leash and a flexible
     * bundle, whose task state is non-zero and whose activity type is not 2, gets a
     * scale-then-translate matrix built from the map's rect.
     */
    private void setFlexibleTaskScaleIfNeed(SurfaceControl.Transaction transaction, int i, TransitionInfo transitionInfo, HashMap<Integer, Rect> hashMap) {
        if (hashMap == null || transitionInfo == null || transitionInfo.getChanges() == null) {
            return;
        }
        if (i == 5 || i == 7) {
            for (TransitionInfo.Change change : transitionInfo.getChanges()) {
                SurfaceControl leash = change.getLeash();
                if (leash == null || !leash.isValid()) {
                    continue;
                }
                Bundle flexibleTaskBundleFromChange = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
                if (flexibleTaskBundleFromChange != null) {
                    TransitionLog.always("OplusPanoramaWorkBranchAnimController: setFlexibleTaskScaleIfNeed change = " + change + ", flexibleBundle = " + flexibleTaskBundleFromChange, new Object[0]);
                    ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                    if (!(taskInfo == null || FlexibleUtils.getFlexibleTaskState(taskInfo) == 0 || taskInfo.getActivityType() == 2)) {
                        // A bundle without the mini-scale key leaves the task at scale 1.
                        float f = flexibleTaskBundleFromChange.getFloat(KEY_PANORAMA_FLEXIBLE_MINI_SCALE, 1.0f);
                        int i2 = change.getTaskInfo().taskId;
                        Rect rect = hashMap.get(Integer.valueOf(i2));
                        if (rect != null && rect.isValid()) {
                            Matrix matrix = new Matrix();
                            // Scaling about the origin and then translating puts the scaled
                            // top-left at the rect's corner. Example: scale 0.5 with rect left
                            // 100, top 200 maps a point (x, y) to (0.5x + 100, 0.5y + 200).
                            matrix.setScale(f, f, 0.0f, 0.0f);
                            matrix.postTranslate((float) rect.left, (float) rect.top);
                            transaction.setMatrix(leash, matrix, new float[9]);
                            TransitionLog.always("OplusPanoramaWorkBranchAnimController: setFlexibleTaskScaleIfNeed taskId = " + i2 + ", scale = " + f, new Object[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places and shows the task named in the minimized bundle at the bundle's location rect, with
     * a crop and rounded corners. This happens only when the window was launched from the hot zone
     * and the rect is valid and non-empty; other changes in the transition are skipped.
     */
    private void showMinimizedWindow(TransitionInfo transitionInfo, SurfaceControl.Transaction transaction, WindowContainerTransaction windowContainerTransaction, int i) {
        Bundle minimizedBundle = getMinimizedBundle(windowContainerTransaction);
        if (minimizedBundle != null) {
            // Only finish types 4 and 5 show a minimized window; any other type returns with
            // nothing applied.
            if (i != TYPE_PANORAMA_ONE_ENTER_MINI_BY_HOT_ZONE && i != 5) {
                return;
            }
            if (VALUE_MINIMIZED_LAUNCH_FROM_HOT_ZONE.equals(minimizedBundle.getString(KEY_MINIMIZED_LAUNCH_FROM))) {
                int i2 = minimizedBundle.getInt(KEY_MINIMIZED_WINDOW_TASK_ID);
                Rect rect = (Rect) minimizedBundle.getParcelable(KEY_MINIMIZED_LOCATION_RECT, Rect.class);
                for (TransitionInfo.Change change : transitionInfo.getChanges()) {
                    ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                    if (taskInfo == null) {
                        continue;
                    }
                    SurfaceControl leash = change.getLeash();
                    if (leash == null || !leash.isValid()) {
                        continue;
                    }
                    if (i2 != taskInfo.taskId || rect == null || !rect.isValid() || rect.isEmpty()) {
                        continue;
                    }
                    float f = minimizedBundle.getFloat(KEY_MINIMIZED_CORNER_WEIGHT);
                    int i3 = minimizedBundle.getInt(KEY_MINIMIZED_CORNER_RADIUS);
                    TransitionLog.always("OplusPanoramaWorkBranchAnimController: showMinimizedWindow taskId = " + i2 + ", bounds = " + rect + ", cornerWeight = " + f + ", cornerRadius = " + i3, new Object[0]);
                    ReflectionHelper.setCornerRadiusExt(transaction, leash, i3, f);
                    // The crop is in the leash's own coordinates, from (0, 0) to the rect's width
                    // and height, and the position moves that cropped area to the rect's top-left
                    // on screen.
                    transaction.setPosition(leash, (float) rect.left, (float) rect.top).setCrop(leash, 0.0f, 0.0f, (float) rect.width(), (float) (rect.bottom - rect.top)).show(leash);
                }
            }
        }
    }

    /**
     * Applies the seek bar manager's alpha for the task to the leash of a flexible task change; it
     * does nothing when the tablet variant is off or when the leash is missing or invalid.
     */
    public void adjustChangeInfo(TransitionInfo.Change change, SurfaceControl.Transaction transaction) {
        if (!isTabletPanoramaWorkEnable() || change == null || transaction == null) {
            return;
        }
        SurfaceControl leash = change.getLeash();
        if (leash == null || !leash.isValid() || !FlexibleTaskTransitionUtils.isFlexibleTask(FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change))) {
            return;
        }
        float alpha = FlexibleSeekBarManager.getInstance().getAlpha(change.getTaskInfo());
        StringBuilder builder = StringBuilderHelper.create("OplusPanoramaWorkBranchAnimController change alpha to ", alpha, " for task: ");
        builder.append(change.getTaskInfo().taskId);
        TransitionLog.debug(builder.toString(), new Object[0]);
        transaction.setAlpha(leash, alpha);
    }

    /**
     * Returns 1 unless the tablet variant is on, the change is a flexible task, and the transition
     * was requested by the launcher remote or carries the panorama remote flag. In that case it
     * returns the "flexible_task_scale" value from the change's flexible bundle, or 1 if there is
     * no bundle.
     */
    public float adjustScaleForChange(TransitionInfo transitionInfo, TransitionInfo.Change change, IBinder iBinder) {
        if (!isTabletPanoramaWorkEnable()) {
            return 1.0f;
        }
        if (!FlexibleTaskTransitionUtils.isFlexibleTaskChange(change)) {
            return 1.0f;
        }
        if (!this.mTransitions.isRemoteOpenRequestedFrom(iBinder, LAUNCHER_DEBUG_NAME) && !isPanoramaRemoteTransition(transitionInfo)) {
            return 1.0f;
        }
        Bundle flexibleTaskBundleFromChange = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        return flexibleTaskBundleFromChange != null ? flexibleTaskBundleFromChange.getFloat("flexible_task_scale", 0.0f) : 1.0f;
    }

    /**
     * Marks each non-null target as panorama remote, but only for transitions that carry the
     * panorama remote flag, so the remote side can tell these targets apart.
     */
    public void fillExtraInfoForRemoteAnimationTargets(RemoteAnimationTarget[] remoteAnimationTargetArr, TransitionInfo transitionInfo) {
        if (!isTabletPanoramaWorkEnable() || transitionInfo == null || remoteAnimationTargetArr == null || remoteAnimationTargetArr.length == 0 || !isPanoramaRemoteTransition(transitionInfo)) {
            return;
        }
        for (RemoteAnimationTarget remoteAnimationTarget : remoteAnimationTargetArr) {
            if (remoteAnimationTarget != null) {
                TransitionLog.always("fillExtraInfoForRemoteAnimationTargets for RemoteAnimationTarget: " + remoteAnimationTarget, new Object[0]);
                SharedReflectionHelper.setIsPanoramaRemote(remoteAnimationTarget, true);
            }
        }
    }

    /**
     * Applies the finish-time surface updates and then drops the track's positioned-task set, so a
     * later transition on the same track can position the same tasks again.
     */
    public void finalizeFlexibleTaskState(TransitionInfo transitionInfo, SurfaceControl.Transaction transaction, WindowContainerTransaction windowContainerTransaction) {
        if (isTabletPanoramaWorkEnable() && transitionInfo != null) {
            updateFlexibleTask(transitionInfo, transaction, windowContainerTransaction);
            this.mFlexibleTaskValidationMap.remove(Integer.valueOf(transitionInfo.getTrack()));
        }
    }

    /**
     * Moves each wrapped task leash to the top-left of its end rect; a wrapper with an invalid
     * rect or leash is only logged and skipped.
     */
    public void finishTransitionFromRecent(Bundle bundle, SurfaceControl.Transaction transaction) {
        if (bundle != null && transaction != null && isTabletPanoramaWorkEnable()) {
            for (FlexibleTransitionInfo flexibleTransitionInfo : getFlexibleWrappers(bundle)) {
                SurfaceControl surfaceControl = flexibleTransitionInfo.taskLeash;
                Rect rect = flexibleTransitionInfo.endRect;
                if (rect == null || !rect.isValid()) {
                    TransitionLog.always("finishTransitionFromRecent endRect is null or invalid, " + rect, new Object[0]);
                } else if (surfaceControl == null || !surfaceControl.isValid()) {
                    TransitionLog.always("finishTransitionFromRecent taskLeash is null or invalid, " + surfaceControl, new Object[0]);
                } else {
                    TransitionLog.always("finishTransitionFromRecent taskLeash " + surfaceControl + ", setPosition to [left=" + rect.left + ",top=" + rect.top + "]", new Object[0]);
                    transaction.setPosition(surfaceControl, (float) rect.left, (float) rect.top);
                }
            }
        }
    }

    /**
     * Returns -1 when there is no transaction or the reflected call returns null;
     * updateFlexibleTask treats -1 as having nothing to apply.
     */
    public int getFinishType(WindowContainerTransaction windowContainerTransaction) {
        int i = -1;
        if (windowContainerTransaction == null) {
            return -1;
        }
        Object methodInvokeOnExt = OplusTransitionReflectionHelper.methodInvokeOnExt(windowContainerTransaction, GET_PANORAMA_TRANSIT_FINISH_TYPE, null);
        if (methodInvokeOnExt != null) {
            i = ((Integer) methodInvokeOnExt).intValue();
        }
        return i;
    }

    /**
     * Returns null when the panorama function is off; otherwise it passes on whatever the
     * reflected call returns, which may also be null.
     */
    public ArrayList<Integer> getFlexibleTaskId(TransitionInfo transitionInfo) {
        if (!isFunctionEnable() || transitionInfo == null) {
            return null;
        }
        return (ArrayList) OplusTransitionReflectionHelper.methodInvokeOnExt(transitionInfo, GET_FLEXIBLE_TASKID, null);
    }

    /**
     * Any result of the reflected call that is not a Bundle is reported as null.
     */
    public Bundle getMinimizedBundle(WindowContainerTransaction windowContainerTransaction) {
        if (windowContainerTransaction == null) {
            return null;
        }
        Object methodInvokeOnExt = OplusTransitionReflectionHelper.methodInvokeOnExt(windowContainerTransaction, GET_MINIMIZED_BUNDLE, null);
        if (methodInvokeOnExt instanceof Bundle) {
            return (Bundle) methodInvokeOnExt;
        }
        return null;
    }

    /**
     * Map from task id to its target rect for the finish-time updates, or null when no transaction
     * is given or the reflected call returns nothing.
     */
    public HashMap<Integer, Rect> getTaskInfoList(WindowContainerTransaction windowContainerTransaction) {
        if (windowContainerTransaction == null) {
            return null;
        }
        Object methodInvokeOnExt = OplusTransitionReflectionHelper.methodInvokeOnExt(windowContainerTransaction, GET_FLEXIBLE_TASKINFO_LIST, null);
        return methodInvokeOnExt != null ? (HashMap) methodInvokeOnExt : null;
    }

    /**
     * For each flexible change that has a matching remote target by task id, copies the change's
     * flexible bundle into the target's own bundle. putAll overwrites keys that are already there;
     * the second TransitionInfo is only null-checked.
     */
    public void hookRecentsMerge(TransitionInfo transitionInfo, TransitionInfo transitionInfo2, RemoteAnimationTarget[] remoteAnimationTargetArr) {
        if (!isTabletPanoramaWorkEnable() || transitionInfo == null || transitionInfo2 == null || remoteAnimationTargetArr == null || remoteAnimationTargetArr.length == 0) {
            return;
        }
        for (TransitionInfo.Change change : transitionInfo.getChanges()) {
            Bundle flexibleTaskBundleFromChange = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
            if (flexibleTaskBundleFromChange != null) {
                RemoteAnimationTarget animationTargetByChange = getAnimationTargetByChange(change, remoteAnimationTargetArr);
                if (animationTargetByChange != null) {
                    Bundle bundle = (Bundle) OplusTransitionReflectionHelper.methodInvokeOnExt(animationTargetByChange, GET_FLEXIBLE_TASK_BUNDLE, null);
                    if (bundle != null) {
                        bundle.putAll(flexibleTaskBundleFromChange);
                    }
                }
            }
        }
    }

    /**
     * Sets the shared TransitionUtil flag to true only for a captioned flexible task when needSet
     * is true, and to false otherwise. When the tablet variant is off or the change is null, the
     * flag keeps its previous value.
     */
    public void hookSetFlexibleWindowIfNeed(TransitionInfo.Change change, boolean z) {
        if (isTabletPanoramaWorkEnable() && change != null) {
            TransitionLog.always("isFlexibleAnimInRecent change:" + change + " needSet:" + z, new Object[0]);
            if (isFlexibleAnimInRecent(change.getTaskInfo()) && z) {
                TransitionUtil.setIsFlexibleWindow(true);
            } else {
                TransitionUtil.setIsFlexibleWindow(false);
            }
        }
    }

    /**
     * Same check as FlexibleUtils.isFlexibleTaskAndHasCaption, limited to the tablet variant and
     * logged when it is true.
     */
    public boolean isFlexibleTaskAndHasCaption(ActivityManager.RunningTaskInfo runningTaskInfo) {
        if (!isTabletPanoramaWorkEnable() || !FlexibleUtils.isFlexibleTaskAndHasCaption(runningTaskInfo)) {
            return false;
        }
        TransitionLog.always("OplusPanoramaWorkBranchAnimController: interceptAbortTransition readyTask is flexibleTask", new Object[0]);
        return true;
    }

    /**
     * True when any one holds: the transition was requested remotely by the launcher, it carries
     * the panorama remote flag, or its handler is the recents handler.
     */
    public boolean isLauncherRemoteOrRecent(TransitionInfo transitionInfo, Transitions.ActiveTransition activeTransition) {
        if (transitionInfo == null || activeTransition == null) {
            return false;
        }
        boolean isRemoteFrom = AdaptiveSmoothShellAnimManager.getInstance().isRemoteFrom(activeTransition.mToken, transitionInfo, LAUNCHER_DEBUG_NAME);
        boolean isPanoramaRemoteTransition = isPanoramaRemoteTransition(transitionInfo);
        boolean z = activeTransition.mHandler instanceof RecentsTransitionHandler;
        if (isRemoteFrom || isPanoramaRemoteTransition || z) {
            return true;
        }
        return false;
    }

    /**
     * An old flexible task is a captioned flexible task whose bundle does not mark it as new; a
     * change with no flexible bundle counts as not new.
     */
    public boolean isOldFlexibleTask(TransitionInfo.Change change) {
        boolean z = false;
        if (!isTabletPanoramaWorkEnable()) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = change != null ? change.getTaskInfo() : null;
        if (taskInfo == null) {
            return false;
        }
        boolean isFlexibleTaskAndHasCaption = FlexibleUtils.isFlexibleTaskAndHasCaption(taskInfo);
        BaseBundle flexibleTaskBundleFromChange = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        boolean z2 = flexibleTaskBundleFromChange != null ? flexibleTaskBundleFromChange.getBoolean(KEY_NEW_FLEXIBLE_TASK, false) : false;
        if (isFlexibleTaskAndHasCaption && !z2) {
            z = true;
        }
        return z;
    }

    /**
     * True only for a closing transition with exactly one change, where that change is a flexible
     * task in a closing mode.
     */
    public boolean isOnlyFlexibleCloseAnim(TransitionInfo transitionInfo) {
        if (transitionInfo == null || !isTabletPanoramaWorkEnable() || !TransitionUtil.isClosingType(transitionInfo.getType()) || transitionInfo.getChanges().size() != 1) {
            return false;
        }
        TransitionInfo.Change change = (TransitionInfo.Change) transitionInfo.getChanges().get(0);
        if (!FlexibleTaskTransitionUtils.isFlexibleTaskChange(change) || !TransitionUtil.isClosingMode(change.getMode())) {
            return false;
        }
        return true;
    }

    /**
     * Fold variant only; a null bundle or a missing animation key gives false.
     */
    public boolean isPanoramaFlexibleTaskHasDefaultAnimation(Bundle bundle) {
        if (!isFoldPanoramaWorkEnable()) {
            return false;
        }
        if (bundle == null || !bundle.getBoolean(FLEXIBLE_TASK_PANORAMA_ANIMATION)) {
            return false;
        }
        return true;
    }

    /**
     * Expects a non-null TransitionInfo; the result depends on the reflected flag, which is 0 when
     * the lookup fails.
     */
    public boolean isPanoramaRemoteTransition(TransitionInfo transitionInfo) {
        return (transitionInfo.getFlags() & reflectPanoramaRemoteFlag()) != 0;
    }

    /**
     * A pair whose filter flags include the panorama remote bit; a null pair or a null filter
     * gives false.
     */
    public boolean isPanoramaResidentRemoteFilter(Pair<TransitionFilter, RemoteTransition> pair) {
        TransitionFilter transitionFilter;
        if (pair == null || (transitionFilter = (TransitionFilter) pair.first) == null || (transitionFilter.mFlags & reflectPanoramaRemoteFlag()) == 0) {
            return false;
        }
        return true;
    }

    public void putFlexibleWindowChangeToTopIfNeeded(TransitionInfo.Change change, SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, int i, int i2) {
        if (!isTabletPanoramaWorkEnable() || !FlexibleTaskTransitionUtils.isChangeModeFlexibleTaskChange(change)) {
            return;
        }
        // Example: arguments 100 and 3 put the leash at layer 97.
        int i3 = i - i2;
        transaction.setLayer(surfaceControl, i3);
        TransitionLog.always("putFlexibleWindowChangeToTop for " + surfaceControl + " layer " + i3, new Object[0]);
    }

    public void setTransitions(Transitions transitions) {
        this.mTransitions = transitions;
    }

    /**
     * Matrix setup is skipped for flexible task changes in panorama-remote transitions, so the
     * remote side can set the transform itself.
     */
    public boolean shouldSkipSetMatrix(TransitionInfo transitionInfo, TransitionInfo.Change change) {
        if (!isTabletPanoramaWorkEnable() || transitionInfo == null || change == null) {
            return false;
        }
        return FlexibleTaskTransitionUtils.isFlexibleTask(FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change)) && isPanoramaRemoteTransition(transitionInfo);
    }

    /**
     * Delegates the decision to AdaptiveSmoothShellAnimManager, but only on the fold variant;
     * otherwise the default transition runs.
     */
    public boolean skipDefaultTransitionForFlexibleTask(TransitionInfo transitionInfo, TransitionInfo.Change change, SurfaceControl.Transaction transaction, ArrayList<Object> arrayList, Runnable runnable) {
        if (!isFoldPanoramaWorkEnable()) {
            return false;
        }
        return AdaptiveSmoothShellAnimManager.getInstance().skipDefaultTransitionForFlexibleTask(transitionInfo, change, transaction, arrayList, runnable);
    }

    /**
     * The first flexible change in a closing mode decides the result: true only if the whole
     * transition type is closing. Later changes are not examined.
     */
    public boolean skipMergeIntoRecent(TransitionInfo transitionInfo) {
        if (!isTabletPanoramaWorkEnable() || transitionInfo == null) {
            return false;
        }
        Iterator<TransitionInfo.Change> it = transitionInfo.getChanges().iterator();
        while (it.hasNext()) {
            TransitionInfo.Change next = it.next();
            if (FlexibleTaskTransitionUtils.isFlexibleTaskChange(next) && TransitionUtil.isClosingMode(next.getMode())) {
                return TransitionUtil.isClosingType(transitionInfo.getType());
            }
        }
        return false;
    }

    /**
     * Fold variant only: skips setting alpha for a captioned flexible task in the tiling state
     * during a transition that isRotationChange reports as a rotation.
     */
    public boolean skipRotationChangeSetAlphaIfNeed(TransitionInfo transitionInfo, TransitionInfo.Change change) {
        if (!isFoldPanoramaWorkEnable()) {
            return false;
        }
        if (change == null || !isRotationChange(transitionInfo) || !FlexibleUtils.isFlexibleTaskAndHasCaption(change.getTaskInfo()) || FlexibleUtils.getFlexibleTaskState(change.getTaskInfo()) != 9) {
            return false;
        }
        TransitionLog.always("skipSetAlphaIfNeed for tiling change: " + change, new Object[0]);
        return true;
    }

    /**
     * Skips position setup in two cases. The first is a flexible task in a launcher-requested
     * remote transition. The second is, in the hierarchy setup phase, a change-mode flexible
     * change in a launcher-remote, panorama-remote or recents transition.
     */
    public boolean skipSetPosition(TransitionInfo.Change change, TransitionInfo transitionInfo, Transitions.ActiveTransition activeTransition, int i) {
        if (!isTabletPanoramaWorkEnable() || transitionInfo == null || change == null || activeTransition == null) {
            return false;
        }
        boolean isLauncherRemoteOrRecent = isLauncherRemoteOrRecent(transitionInfo, activeTransition);
        boolean z = false;
        // Because && binds tighter than ||, this reads as (flexible task && launcher request) ||
        // (phase 2 && change-mode flexible && launcher-remote-or-recent).
        if (FlexibleTaskTransitionUtils.isFlexibleTask(FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change)) && this.mTransitions.isRemoteOpenRequestedFrom(activeTransition.mToken, LAUNCHER_DEBUG_NAME) || (i == 2 && FlexibleTaskTransitionUtils.isChangeModeFlexibleTaskChange(change) && isLauncherRemoteOrRecent)) {
            z = true;
        }
        if (z) {
            TransitionLog.debug("OplusPanoramaWorkBranchAnimController skipSetPosition for change: " + change + " phase: " + i + " isLauncherRemoteOrRecent: " + isLauncherRemoteOrRecent, new Object[0]);
        }
        return z;
    }

    /**
     * Order matters: the minimized window is shown first, then scaling for finish types 5 and 7,
     * then a hide check and a one-time positioning for each change with a flexible bundle. Nothing
     * runs when the finish type is -1 or the rect map is missing.
     */
    public void updateFlexibleTask(TransitionInfo transitionInfo, SurfaceControl.Transaction transaction, WindowContainerTransaction windowContainerTransaction) {
        if (isTabletPanoramaWorkEnable() && transaction != null && windowContainerTransaction != null && transitionInfo != null) {
            int finishType = getFinishType(windowContainerTransaction);
            HashMap<Integer, Rect> taskInfoList = getTaskInfoList(windowContainerTransaction);
            if (finishType != -1 && taskInfoList != null) {
                showMinimizedWindow(transitionInfo, transaction, windowContainerTransaction, finishType);
                setFlexibleTaskScaleIfNeed(transaction, finishType, transitionInfo, taskInfoList);
                for (TransitionInfo.Change change : transitionInfo.getChanges()) {
                    if (FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change) != null) {
                        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                        if (taskInfo != null) {
                            hideFlexibleTaskIfNeeded(transaction, finishType, change, FlexibleUtils.getFlexibleTaskState(taskInfo));
                            setFlexibleTaskPosition(transitionInfo, transaction, finishType, taskInfoList, change);
                        }
                    }
                }
            }
        }
    }

    /**
     * Refuses the merge when the active transition on the same track was requested by the launcher
     * with one change, and the incoming transition is a closing one whose single change has the
     * same task id, with both changes being flexible tasks.
     */
    public boolean skipMergeIntoRemote(TransitionInfo transitionInfo) {
        if (transitionInfo == null || !isTabletPanoramaWorkEnable()) {
            return false;
        }
        Transitions.ActiveTransition activeTransition = this.mTransitions.getActiveTransition(transitionInfo.getTrack());
        if (activeTransition == null || activeTransition.mInfo == null) {
            return false;
        }
        if (this.mTransitions.isRemoteOpenRequestedFrom(activeTransition.mToken, LAUNCHER_DEBUG_NAME) && activeTransition.mInfo.getChanges().size() == 1 && TransitionUtil.isClosingType(transitionInfo.getType()) && transitionInfo.getChanges().size() == 1) {
            TransitionInfo.Change change = (TransitionInfo.Change) activeTransition.mInfo.getChanges().get(0);
            TransitionInfo.Change change2 = transitionInfo.getChanges().get(0);
            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            ActivityManager.RunningTaskInfo taskInfo2 = change2.getTaskInfo();
            boolean z = false;
            if (taskInfo != null && taskInfo2 != null && taskInfo.taskId == taskInfo2.taskId) {
                z = true;
            }
            if (FlexibleTaskTransitionUtils.isFlexibleTaskChange(change) && FlexibleTaskTransitionUtils.isFlexibleTaskChange(change2) && z) {
                TransitionLog.always("skip merge into flexible launcher remote", new Object[0]);
                return true;
            }
        }
        return false;
    }
}
