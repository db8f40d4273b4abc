/*
 * Reads flexible-window extras from shell transitions and decides when two device-specific
 * animations should be dropped. The Bundle getters all go through getSubScenarioBundleFromChange,
 * which reads a private Bundle field off a TransitionInfo.Change by reflection, so each getter
 * returns null or a negative default when the field is absent or unreadable. The two boolean
 * checks look at a whole TransitionInfo: one scans its changes for a gallery-over-camera task
 * moving from display 1 to the default display on a flip device, and the other asks the
 * transition's extension object for an unfold flag. No state is shared beyond the stored Context.
 */
package com.oplus.transition;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Slog;
import android.view.Display;
import android.view.WindowManager;
import android.window.TransitionInfo;

import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.transition.TransitionAnimationUtil;

import java.lang.reflect.Field;

public class FlexibleSubDisplayTransition {
    private static final String TAG = "FlexibleSubDisplayTransition";
    private static final String GET_IS_SECONDARY_HOME_TO_FRONT_WHEN_UNFOLDING = "isSecondaryHomeToFrontWhenUnFolding";
    private Context mContext;

    /**
     * Display id compared against a change's start display; a change counts as coming from the sub
     * display only when its start id equals this value.
     */
    private static final int SECOND_DEFAULT_DISPLAY = 1;

    // Camera & Gallery Scenario
    private static final String CLASSNAME_GALLERY = "com.oppo.gallery3d.app.ViewGallery";
    private static final String CLASSNAME_CAMERA = "com.oplus.camera.Camera";

    public FlexibleSubDisplayTransition(Context context) {
        mContext = context;
    }

    /**
     * True only when the task's top activity is the gallery class and its base activity is the
     * camera class, that is, a gallery screen opened on top of a camera task; a null task or a
     * null top or base activity yields false.
     */
    private boolean containGalleryAndCamera(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo == null || taskInfo.topActivity == null || taskInfo.baseActivity == null) {
            return false;
        }
        return CLASSNAME_GALLERY.equals(taskInfo.topActivity.getClassName())
                && CLASSNAME_CAMERA.equals(taskInfo.baseActivity.getClassName());
    }

    public static Bundle getSubScenarioBundleFromChange(TransitionInfo.Change change) {
        if (change == null) {
            return null;
        }
        try {
            // getDeclaredField looks only at the runtime class itself and not its superclasses, so
            // a Change subclass without this field lands in the catch and the method returns null.
            final Field mSubScenarioBundle = change.getClass().getDeclaredField("mSubScenarioBundle");
            mSubScenarioBundle.setAccessible(true);
            return (Bundle) mSubScenarioBundle.get(change);
        } catch (Exception e) {
            Slog.e(TAG, "getSubScenarioBundleFromChange e:", e);
        }
        return null;
    }

    /**
     * Cancel open animation when a Gallery task started from Camera moves from the sub display
     * to the default display.
     *
     * @param info Transition Info.
     * @return Is should cancel secondary Gallery task open animation.
     */
    public boolean cancelAnimationForGalleryMovedFromSubDisplay(TransitionInfo info) {
        // Only plain open transitions on flip devices are considered; a null info also returns
        // false.
        if (info == null || info.getType() != WindowManager.TRANSIT_OPEN || !TransitionAnimationUtil.isFlipDevice()) {
            return false;
        }
        // Returns on the first match, so one change that opens, starts on display 1, ends on the
        // default display and holds a gallery-over-camera task is enough to cancel the open
        // animation.
        for (TransitionInfo.Change change : info.getChanges()) {
            final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
            if (TransitionUtil.isOpeningType(change.getMode()) && taskInfo != null
                    && containGalleryAndCamera(taskInfo)
                    && change.getStartDisplayId() == SECOND_DEFAULT_DISPLAY
                    && change.getEndDisplayId() == Display.DEFAULT_DISPLAY) {
                Slog.e(TAG, "Cancel open animation due to Galley task moved from SubDisplay!");
                return true;
            }
        }
        return false;
    }

    public Bundle getAnimExtraBundle(TransitionInfo.Change change) {
        return getSubScenarioBundleFromChange(change);
    }

    public float getFlexibleScale(TransitionInfo.Change change) {
        final Bundle bundle = getSubScenarioBundleFromChange(change);
        if (bundle != null) {
            // Bundle.getFloat yields 0 for a missing key, so -1 means there was no bundle at all
            // while 0 means a bundle without a scale.
            return bundle.getFloat(FlexibleTransitionUtils.KEY_FLEXIBLE_TASK_SCALE);
        }
        return -1.0f;
    }

    public int getFlexibleScenario(TransitionInfo.Change change) {
        final Bundle bundle = getSubScenarioBundleFromChange(change);
        if (bundle != null) {
            return bundle.getInt(FlexibleTransitionUtils.KEY_FLEXIBLE_TASK_SCENARIO);
        }
        return -1;
    }

    public Bundle getTaskAnimExtraBundle(TransitionInfo info) {
        if (info == null) {
            return null;
        }
        TransitionInfo.Change taskChange = null;
        // There is no break: when several changes carry task info, the last one in list order
        // wins, and with none the null change makes getAnimExtraBundle return null.
        for (TransitionInfo.Change change : info.getChanges()) {
            if (change.getTaskInfo() != null) {
                Slog.w(TAG, "found task change:" + change);
                taskChange = change;
            }
        }
        return getAnimExtraBundle(taskChange);
    }

    /**
     * Skip secondary home ToFront animation during unfolding.
     *
     * @param info Transition Info.
     * @return Is should skip secondary home ToFront animation.
     */
    public boolean shouldSkipSecondaryHomeToFrontAnimation(TransitionInfo info) {
        // A null result from the extension call is treated as false rather than unboxed, so the
        // method returns false instead of throwing.
        final Boolean isSecondaryHomeToFrontWhenUnfolding = (Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(
                info, GET_IS_SECONDARY_HOME_TO_FRONT_WHEN_UNFOLDING, null);
        final boolean res = isSecondaryHomeToFrontWhenUnfolding != null && isSecondaryHomeToFrontWhenUnfolding;
        if (res) {
            Slog.e(TAG, "Skip secondary home ToFront animation when device unfolding!");
        }
        return res;
    }
}
