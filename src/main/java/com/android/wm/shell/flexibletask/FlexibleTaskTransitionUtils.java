/*
 * Reads flexible-task state attached to transitions and uses it to classify transitions and
 * requests for flexible-window animation. Per-change state sits in a Bundle taken from a
 * TransitionInfo.Change by reflection. The static getters read single keys from that Bundle, each
 * with its own fallback for a null Bundle. The classifiers combine these reads with the change
 * mode, display flags, task info and transition flags. Nothing is stored between calls, and every
 * method answers null input with false, null or a fallback value.
 */
package com.android.wm.shell.flexibletask;

import static android.view.WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
import static android.view.WindowManager.TRANSIT_CHANGE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.window.TransitionInfo.FLAG_IS_DISPLAY;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceControl;
import android.window.TransitionInfo;
import android.window.TransitionRequestInfo;

import com.android.common.util.LogUtils;
import com.android.systemui.shared.system.ChangeIndexHelper;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.transition.FlexibleTransitionUtils;

import java.lang.reflect.Field;

public class FlexibleTaskTransitionUtils {

    private static final String TAG = "FlexibleTaskTransitionUtils";

    /**
     * Transition-level flag bits that flexibleFullScreenChange tests against
     * TransitionInfo.getFlags(); either bit alone is enough.
     */
    public static final int FLAG_TRANSITION_FLEXIBLE_LAND_APP_ROTATION = 1 << 30;
    public static final int FLAG_TRANSITION_FLEXIBLE_FULL_SCREEN_CHANGE = 1 << 29;

    public static final String KEY_FLEXIBLE_ACTIVITY_TRANSITION = "flexible_activity_transition";

    /**
     * Values of the exit-reason key. getFlexibleTaskExitReason returns -1 for a null bundle and 0
     * for a missing key, so neither case matches these.
     */
    public static final int FLEXIBLE_TASK_EXIT_FULLSCREEN = 2;
    public static final int FLEXIBLE_TASK_EXIT_CLOSE = 3;

    public static final String FLEXIBLE_ACTIVITY_ADJUST_ANIMATION = "flexible_activity_adjust_animation";
    public static final String FLEXIBLE_ACTIVITY_PARENT_ID = "flexible_activity_parent_id";

    /**
     * Keys in the per-change flexible-task bundle. When a key is absent, the Bundle type's default
     * (0, 0f or false) comes back, so each getter's null-bundle fallback only applies when there
     * is no bundle at all.
     */
    public static final String FLEXIBLE_TASK_SCENARIO = "flexible_task_scenario";// 0:not flexible
    public static final String FLEXIBLE_TASK_TRANSITION_START_SCALE = "flexible_task_transition_start_rotation_scale";
    public static final String FLEXIBLE_TASK_TRANSITION_START_PARAMS = "flexible_task_transition_start_rotation_params";
    public static final String FLEXIBLE_TASK_AFTER_ROTATE_SCALE = "flexible_task_after_rotate_scale";
    public static final String FLEXIBLE_TASK_TRANSITION_START_BOUNDS = "flexible_task_transition_start_rotation_bounds";
    public static final String FLEXIBLE_TASK_TRANSITION_START_CORNERRADIUS = "flexible_task_transition_start_rotation_cornerRadius";
    private static final String FLEXIBLE_TASK_CORNER_RADIUS = "flexible_task_corner_radius";
    public static final String FLEXIBLE_TASK_CORNER_TO_DEFAULT = "flexible_task_corner_to_default";
    public static final String FLEXIBLE_TASK_SCALE = "flexible_task_scale";
    public static final String FLEXIBLE_TASK_BEEN_EXCHANGE = "flexible_task_been_exchanging";
    public static final String FLEXIBLE_TASK_CHANGED = "flexible_task_changed";
    public static final String FLEXIBLE_TASK_MAXIMIAED = "flexible_task_maximized";
    public static final String FLEXIBLE_TASK_SCALE_ICON_SIZE = "flexible_task_scale_icon_size";
    public static final String FLEXIBLE_TASK_SCALE_ICON_SURFACE = "flexible_task_scale_icon_surface";
    public static final String FLEXIBLE_TASK_DEFAULTANIMATION = "flexible_task_animation";
    public static final String FLEXIBLE_TASK_SCALE_2_FULLSCREEN_SCALEX = "flexible_task_scale_2_fullscreen_scaleX";
    /**
     * The exact value FLEXIBLE_TASK_SUPPORT_MAX_WIN_NUM must hold for
     * isSupportFlexibleSeamlessTransition to pass.
     */
    public static final int SINGLE_FLEXIBLE_FREEFORM = 1;

    public static final String FLEXIBLE_TASK_SUPPORT_MAX_WIN_NUM = "flexible_task_support_max_win_num";
    public static final String FLEXIBLE_TASK_EXIT_REASON = "flexible_task_exit_reason";
    public static final String FLEXIBLE_TASK_EXIT_SPEED = "flexible_task_exit_speed";

    public static final String FLEXIBLE_TASK_EMBEDDED_BOUNDS = "flexible_task_embedded_bounds";

    public static final String FLEXIBLE_CLONETASK_NOT_MATCH_REMOTE = "flexible_cloneTask_not_match_remote";

    public static final String FLEXIBLE_TASK_CORNER_TO_DEFAULT_START_SCALE = "flexible_task_full_to_default_startScale";
    public static final String FLEXIBLE_TASK_FULL_TO_DEFAULT_ANIM = "flexible_task_full_to_default_anim";
    /**
     * Debug name of the remote transition that makes isFlexibleTaskNotNeedRemoteAnim return false.
     */
    public static final String SYSUI_PLUGIN_DEBUG_NAME = "SysUIPluginLaunch";

    /**
     * Scenario 0 means not flexible. A null bundle and a missing key both yield 0, so both report
     * false.
     */
    public static boolean isFlexibleTask(Bundle bundle) {
        int scenario = bundle != null ? bundle.getInt(FLEXIBLE_TASK_SCENARIO) : 0;
        return scenario != 0;
    }

    /**
     * A null bundle gives 1.0, meaning no scaling, but a bundle without the key gives 0.0.
     */
    public static float getFlexibleTaskStartScale(Bundle bundle) {
        return bundle != null ? bundle.getFloat(FLEXIBLE_TASK_CORNER_TO_DEFAULT_START_SCALE) : 1.0f;
    }

    public static boolean isFlexibleTaskFullToDefaultAnim(Bundle bundle) {
        return bundle != null && bundle.getBoolean(FLEXIBLE_TASK_FULL_TO_DEFAULT_ANIM);
    }

    public static boolean isFlexibleTaskBeenExChanging(Bundle bundle) {
        return bundle != null && bundle.getBoolean(FLEXIBLE_TASK_BEEN_EXCHANGE);
    }

    public static boolean isFlexibleTaskChanging(Bundle bundle) {
        return bundle != null && bundle.getBoolean(FLEXIBLE_TASK_CHANGED);
    }

    public static boolean isFlexibleTaskMaximized(Bundle bundle) {
        return bundle != null && bundle.getBoolean(FLEXIBLE_TASK_MAXIMIAED);
    }

    public static boolean isFlexibleTaskHasDefaultAnimation(Bundle bundle) {
        return bundle != null && bundle.getBoolean(FLEXIBLE_TASK_DEFAULTANIMATION);
    }

    /**
     * -1 signals that there is no bundle; a bundle that lacks the key returns 0 instead.
     */
    public static float getFlexibleTaskScale2FullscreenScaleX(Bundle bundle) {
        return bundle != null ? bundle.getFloat(FLEXIBLE_TASK_SCALE_2_FULLSCREEN_SCALEX) : -1f;
    }

    public static float  getFlexibleTaskExitSpeed(Bundle bundle) {
        return bundle != null ? bundle.getFloat(FLEXIBLE_TASK_EXIT_SPEED) : 0f;
    }

    public static int  getFlexibleTaskExitReason(Bundle bundle) {
        return bundle != null ? bundle.getInt(FLEXIBLE_TASK_EXIT_REASON) : -1;
    }

    public static float getFlexibleTaskScale(Bundle bundle) {
        return bundle != null ? bundle.getFloat(FLEXIBLE_TASK_SCALE) : 1.0f;
    }

    public static float getFlexibleTaskAfterRotatedScale(Bundle bundle) {
        return bundle != null ? bundle.getFloat(FLEXIBLE_TASK_AFTER_ROTATE_SCALE) : 1.0f;
    }

    public static float getFlexibleTaskCornerRadius(Bundle bundle) {
        return bundle != null ? bundle.getFloat(FLEXIBLE_TASK_CORNER_RADIUS) : 1.0f;
    }

    /**
     * Reads the same key as getFlexibleTaskCornerRadius but through getInt; Bundle.getInt returns
     * 0 when the key is missing or holds a value that is not an int.
     */
    public static int getFlexibleTaskShadowRadius(Bundle bundle) {
        return bundle != null ? bundle.getInt(FLEXIBLE_TASK_CORNER_RADIUS) : 0;
    }

    public static boolean isFlexibleTaskCornerToDefaultAnim(Bundle bundle) {
        return bundle != null && bundle.getBoolean(FLEXIBLE_TASK_CORNER_TO_DEFAULT);
    }

    public static int getFlexibleTaskScaleIconSize(Bundle bundle) {
        return bundle != null ? bundle.getInt(FLEXIBLE_TASK_SCALE_ICON_SIZE) : 0;
    }

    public static SurfaceControl getFlexibleTaskScaleIconSurface(Bundle bundle) {
        return bundle != null ? bundle.getParcelable(FLEXIBLE_TASK_SCALE_ICON_SURFACE, SurfaceControl.class) : null;
    }

    /**
     * Returns null for a null change, a missing field or any reflective failure. Failures are
     * logged and never thrown to the caller.
     */
    public static Bundle getChangeTaskInfoExtraBundle(TransitionInfo.Change change) {
        if (change == null) return null;

        // The extra bundle is a hidden field of the change, read by reflection
        try {
            // getDeclaredField only searches the runtime class itself, so a field declared in a
            // superclass is not found and the call falls into the catch.
            Field bundle = change.getClass().getDeclaredField("mOplusExtraBundle");
            bundle.setAccessible(true);
            return (Bundle) bundle.get(change);
        } catch (Exception e) {
            LogUtils.logError("getChangeTaskInfoExtraBundle e:", TAG, e);
        }
        return null;
    }

    /**
     * Uses the same reflective pattern for the flexible-task bundle. isFlexibleTaskChange and
     * hasFlexibleInSeamlessDisplayChangeTransition both rely on its result.
     */
    public static Bundle getFlexibleTaskBundleFromChange(TransitionInfo.Change change) {
        if (change == null) return null;

        try {
            Field flexibleTaskField = change.getClass().getDeclaredField("mFlexibleTaskBundle");
            flexibleTaskField.setAccessible(true);
            return (Bundle) flexibleTaskField.get(change);
        } catch (Exception e) {
            LogUtils.logError("getFlexibleTaskBundleFromChange e:", TAG, e);
        }
        return null;
    }

    public static boolean adjustLeashForCloneActivity(Bundle flexibleBundle) {
        return flexibleBundle != null && flexibleBundle.getBoolean(FLEXIBLE_ACTIVITY_ADJUST_ANIMATION);
    }

    public static Rect getFlexibleTaskEmbeddedBounds(Bundle bundle) {
        if (bundle == null) return null;
        return bundle.getParcelable(FLEXIBLE_TASK_EMBEDDED_BOUNDS, Rect.class);
    }

    public static int getCloneTaskNotMatchRemote(Bundle bundle) {
        return bundle != null ? bundle.getInt(FLEXIBLE_CLONETASK_NOT_MATCH_REMOTE) : -1;
    }

    /**
     * When a change has task info, only that task info decides. Changes without task info fall
     * back to the reflectively read flexible bundle.
     */
    public static boolean isFlexibleTaskChange(TransitionInfo.Change change) {
        if (change == null) return false;

        final ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        if (taskInfo != null) {
            return FlexibleUtils.isFlexibleTaskAndHasCaption(taskInfo);
        } else {
            final Bundle bundle = getFlexibleTaskBundleFromChange(change);
            return FlexibleTransitionUtils.isFlexibleActivity(bundle);
        }
    }

    /**
     * Returns true only when one CHANGE-type transition contains both a seamless display rotation
     * and a visible-requested flexible task that supports exactly one window. The order in which
     * the two appear does not matter.
     */
    public static boolean hasFlexibleInSeamlessDisplayChangeTransition(TransitionInfo info) {
        if (info == null || info.getType() != TRANSIT_CHANGE) {
            return false;
        }

        boolean hasRotationChange = false;
        boolean hasFlexibleVisible = false;

        // Walks downward from the index returned by ChangeIndexHelper to 0. Both flags accumulate
        // across the loop, so it never exits early.
        for (int i = ChangeIndexHelper.getChangeIndex(info, 1); i >= 0; --i) {
            final TransitionInfo.Change change = info.getChanges().get(i);

            if (change == null || change.getMode() != TRANSIT_CHANGE) {
                continue;
            }

            // The else-if keeps a display change from also counting as the flexible task.
            if (change.hasFlags(FLAG_IS_DISPLAY) && change.getRotationAnimation() == ROTATION_ANIMATION_SEAMLESS) {
                hasRotationChange = true;
            } else if (change.getTaskInfo() != null && change.getTaskInfo().isVisibleRequested) {
                final Bundle flexibleBundle = getFlexibleTaskBundleFromChange(change);
                // Both checks read the same bundle: the max window count must equal
                // SINGLE_FLEXIBLE_FREEFORM, and the scenario must be non-zero.
                if (isSupportFlexibleSeamlessTransition(flexibleBundle) && isFlexibleTask(flexibleBundle)) {
                    hasFlexibleVisible = true;
                }
            }
        }

        return hasRotationChange && hasFlexibleVisible;
    }

    /**
     * A missing key reads as 0 and fails. Only an exact 1 passes, so a value of 2 fails as well.
     */
    public static boolean isSupportFlexibleSeamlessTransition(Bundle flexibleBundle) {
        if (flexibleBundle == null) {
            return false;
        }

        int supportCount = flexibleBundle.getInt(FLEXIBLE_TASK_SUPPORT_MAX_WIN_NUM);
        return supportCount == SINGLE_FLEXIBLE_FREEFORM;
    }

    /**
     * Example: flags 0x20000000 (bit 29) or 0x40000000 (bit 30) on a CHANGE transition give true,
     * while the same flags on an OPEN transition give false.
     */
    public static boolean flexibleFullScreenChange(TransitionInfo info) {
        return info != null && info.getType() == TRANSIT_CHANGE &&
                ((info.getFlags() & FLAG_TRANSITION_FLEXIBLE_FULL_SCREEN_CHANGE) != 0
                        || (info.getFlags() & FLAG_TRANSITION_FLEXIBLE_LAND_APP_ROTATION) != 0);
    }

    /**
     * The mode check runs first, so the reflective lookup inside isFlexibleTaskChange only happens
     * for CHANGE-mode changes.
     */
    public static boolean isChangeModeFlexibleTaskChange(TransitionInfo.Change change) {
        return change != null && change.getMode() == TRANSIT_CHANGE &&
                FlexibleTaskTransitionUtils.isFlexibleTaskChange(change);
    }

    /**
     * Returns true only for an OPEN request whose trigger task has scenario 1 in its configuration
     * and is visible, and whose remote transition is absent or not the plugin launch. A null
     * request or a null trigger task gives false.
     */
    public static boolean isFlexibleTaskNotNeedRemoteAnim(TransitionRequestInfo requestInfo) {
        if (requestInfo != null && requestInfo.getTriggerTask() != null) {

            // A missing remote transition counts as not a plugin launch, so it does not block a
            // true result.
            final boolean isSysUIPluginLaunch = requestInfo.getRemoteTransition() != null &&
                    SYSUI_PLUGIN_DEBUG_NAME.equals(requestInfo.getRemoteTransition().getDebugName());

            final ActivityManager.RunningTaskInfo task = requestInfo.getTriggerTask();
            final boolean isFreeForm = TransitionAnimationUtil.getScenario(task.getConfiguration()) == 1;
            final boolean isOpen = task.isVisible();
            final boolean isTo = requestInfo.getType() == TRANSIT_OPEN;
            final boolean isAskNow = !isSysUIPluginLaunch;
            boolean result = isFreeForm && isOpen && isTo && isAskNow;
            if (result) {
                Log.d(TAG, "isFlexibleTaskNotNeedRemoteAnim true requestInfo=" + requestInfo);
                return true;
            }
        }
        return false;
    }

}
