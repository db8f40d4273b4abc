/*
 * Static predicates that classify window transitions and their animations, mainly to decide
 * whether a running transition and a ready one form a reversible pair. matchReverseContinuous is
 * the entry point for that. It runs the activity-, task- and task-fragment-level pair checks, each
 * built from a per-transition classifier plus an opening/closing type test, and then requires both
 * transitions to involve the same components. The classifiers look at change counts, types, flags,
 * animation options and the built animation, reading extension data and private animation fields
 * by reflection. Shared state is limited to feature switches read once from system properties and
 * per-thread scratch buffers for the matrix check.
 */
package com.oplus.transition;

import android.content.ComponentName;
import android.content.res.ResourceId;
import android.graphics.Matrix;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.ExtendAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.window.TransitionInfo;

import com.android.systemui.shared.system.ChangeIndexHelper;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionUtils;
import com.android.wm.shell.shared.TransitionUtil;
import com.android.wm.shell.startingsurface.OplusShellStartingWindowUtils;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.android.wm.shell.transition.DefaultTransitionHandler;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.android.wm.shell.transition.TransitionLog;
import com.android.wm.shell.util.ReflectionUtils;
import com.oplus.content.OplusFeatureConfigManager;

import java.util.Arrays;
import java.util.List;

public class ShellContinuousTransitionUtils {
    private static final float ALPHA_0 = 0.0f;
    private static final float ALPHA_1 = 1.0f;
    /**
     * Bit values tested against the mask returned by getFlags; the split-mode value 32 is the bit
     * isInNotSupportMode checks, written there as a literal.
     */
    public static final int FLAG_SECONDARY_CONTINUOUS_FUN_CLOSE = 2;
    public static final int FLAG_SECONDARY_CONTINUOUS_IN_BLACK_LIST = 4;
    public static final int FLAG_SECONDARY_CONTINUOUS_IN_SPLIT_MODE = 32;
    private static final String GET_EXT_FLAGS = "getFlags";
    private static final String GET_LAUNCH_UNITY_START = "getLaunchUnityStart";
    private static final String IS_START_FROM_SHORTCUT = "isStartFromShortcut";
    public static final String LAUNCHER_CMP = "com.android.launcher/.Launcher";
    private static final int MATRIX_VALUES_LENGTH = 9;
    public static final String OPLUS_FEATURE_ADAPTIVE_SMOOTH_ANIM = "oplus.software.adaptive_smooth_animation";
    private static final String SET_LAUNCH_UNITY_START = "setLaunchUnityStart";
    private static final int TRANSITION_CHANGE_MODE_COUNT = 2;
    private static final int WINDOWING_MODE_COMPACTWINDOW = 120;
    /**
     * These switches are read from system properties once, when the class is initialized, so a
     * changed property only takes effect in a new process.
     */
    public static final boolean DEBUG_ADAPTIVE_SMOOTH_ANIM_PROP = SystemProperties.getBoolean("persist.wm.debug.light_os_smooth_anim", false);
    public static final boolean DEBUG_LITE_OS_NAV_BLOCKABLE_ANIM = SystemProperties.getBoolean("persist.wm.debug.nav_blockable_animation_lite_os", true);
    public static final boolean DEBUG_NAV_BLOCKABLE_ANIM = SystemProperties.getBoolean("persist.wm.debug.nav_blockable_animation", true);
    public static final boolean ENABLE_ACTIVITY_OR_TASK_SECONDARY_CONTINUOUS = SystemProperties.getBoolean("persist.transition.activity_or_task_secondary.enable", true);
    /**
     * On when either the debug property is set or the feature is reported by the feature config
     * manager.
     */
    public static final boolean ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION = DEBUG_ADAPTIVE_SMOOTH_ANIM_PROP || OplusFeatureConfigManager.getInstance().hasFeature(OPLUS_FEATURE_ADAPTIVE_SMOOTH_ANIM);
    public static final boolean ENABLE_CONTINUOUS_REMOTE = SystemProperties.getBoolean("interrupt_remote_animation", true);
    public static final boolean ENABLE_FULL_SCENE_CONTINUOUS = SystemProperties.getBoolean("transition.full_scene_continuous.enable", false);
    /**
     * Needs its own property plus either the high-performance animation level or the lite-OS
     * property; when on, isLaunchUnityStart always reports false.
     */
    public static final boolean ENABLE_NAV_INTEGRATION = SystemProperties.getBoolean("persist.wm.debug.nav_integration", true) && (OplusShellStartingWindowUtils.HIGH_PERFORMANCE_ANIM_LEVEL || DEBUG_LITE_OS_NAV_BLOCKABLE_ANIM);
    public static final boolean ENABLE_PREDICTIVE_CONTINUOUS_REMOTE = SystemProperties.getBoolean("persist.wm.enable.predictive.continuous", true);
    /**
     * Requires adaptive smooth animation, the nav-blockable property and the same performance
     * condition that ENABLE_NAV_INTEGRATION uses.
     */
    public static final boolean ENABLE_REMOTE_TO_REMOTE = ENABLE_ADAPTIVE_SMOOTH_ANIM_TRANSITION && DEBUG_NAV_BLOCKABLE_ANIM && (OplusShellStartingWindowUtils.HIGH_PERFORMANCE_ANIM_LEVEL || DEBUG_LITE_OS_NAV_BLOCKABLE_ANIM);
    /**
     * Per-thread scratch objects reused by matchAnimationMatrix, so repeated calls allocate
     * nothing and concurrent threads do not overwrite each other's values.
     */
    private static final ThreadLocal<Matrix> IDENTITY_MATRIX_CACHE = ThreadLocal.withInitial(Matrix::new);
    /**
     * Animation types that rule out an x-only translation in checkHasXTranslateOnly, both at top
     * level and as a set child.
     */
    private static final List<Class<?>> INVALID_ANIMATION_CLASSES = Arrays.asList(ScaleAnimation.class, RotateAnimation.class, ClipRectAnimation.class, ExtendAnimation.class);
    private static final ThreadLocal<float[]> MATRIX_VALUES_CACHE = ThreadLocal.withInitial(() -> new float[MATRIX_VALUES_LENGTH]);

    /**
     * Both type helpers are a plain Class.isInstance test, so subclasses match too and a null
     * animation never matches.
     */
    public static boolean isAnimationInstanceOf(Animation animation, Class clazz) {
        return clazz.isInstance(animation);
    }

    public static boolean isAnimationTypeMatch(Animation animation, Class clazz) {
        return clazz.isInstance(animation);
    }

    // True when the matrix is nothing but a horizontal translation.
    public static boolean matchAnimationMatrix(Matrix animMatrix) {
        if (animMatrix == null) {
            return false;
        }
        // Index 2 of the row-major 3x3 value array is the x translation. A reference matrix
        // holding only that translation is compared with exact equality, so translate(120, 0)
        // matches while translate(120, 4) or any scale does not.
        float[] animMatrixValues = MATRIX_VALUES_CACHE.get();
        animMatrix.getValues(animMatrixValues);
        Matrix identityMatrix = IDENTITY_MATRIX_CACHE.get();
        identityMatrix.reset();
        identityMatrix.setTranslate(animMatrixValues[2], 0.0f);
        TransitionLog.debug("animMatrix = " + animMatrix + " identityMatrix = " + identityMatrix);
        return animMatrix.equals(identityMatrix);
    }

    public static boolean checkHasAlphaChange(AlphaAnimation alphaAnimation) {
        if (alphaAnimation == null) {
            return false;
        }
        // Reads the private start and end alpha fields. A field that cannot be read counts as 1.0,
        // so an unreadable animation reports no change, while 0.0 to 1.0 gives a difference of
        // -1.0 and reports true.
        Object mFromAlpha = ReflectionUtils.getValue(AlphaAnimation.class, alphaAnimation, "mFromAlpha");
        float toAlpha = 1.0f;
        float fromAlpha;
        if (mFromAlpha != null) {
            fromAlpha = ((Float) mFromAlpha).floatValue();
        } else {
            fromAlpha = 1.0f;
        }
        Object mToAlpha = ReflectionUtils.getValue(AlphaAnimation.class, alphaAnimation, "mToAlpha");
        if (mToAlpha != null) {
            toAlpha = ((Float) mToAlpha).floatValue();
        }
        return fromAlpha - toAlpha != 0.0f;
    }

    public static boolean checkHasXTranslateOnly(Animation anim) {
        // A null, a bare alpha animation or any disallowed type fails at once; a top-level
        // translation must move along x only.
        if (anim == null || (anim instanceof AlphaAnimation) || INVALID_ANIMATION_CLASSES.stream().anyMatch(clazz -> isAnimationInstanceOf(anim, clazz))) {
            return false;
        }
        if ((anim instanceof TranslateAnimation) && !hasXTranslateOnly((TranslateAnimation) anim)) {
            return false;
        }
        // Only an AnimationSet has children to inspect; any other animation that passed the checks
        // above returns true, as does a set with no children.
        List animList = anim instanceof AnimationSet ? ((AnimationSet) anim).getAnimations() : null;
        TransitionLog.always("checkHasXTranslateOnly, animList = " + animList);
        for (int i = 0; animList != null && i < animList.size(); i++) {
            Animation childAnim = (Animation) animList.get(i);
            // An alpha child fails only when it is alone in the set. For example, a set of an x
            // translation 0→200 plus an alpha passes, while a set holding only an alpha, or one
            // with any scale child, fails.
            if (((childAnim instanceof AlphaAnimation) && animList.size() == 1) || INVALID_ANIMATION_CLASSES.stream().anyMatch(clazz -> isAnimationTypeMatch(childAnim, clazz))) {
                return false;
            }
            if ((childAnim instanceof TranslateAnimation) && !hasXTranslateOnly((TranslateAnimation) childAnim)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the component of the first non-null change whose mode equals the given one, or null
     * when none does; info must be non-null.
     */
    public static ComponentName getComponentNameByMode(int mode, TransitionInfo info) {
        for (int i = 0; i < info.getChanges().size(); i++) {
            TransitionInfo.Change change = (TransitionInfo.Change) info.getChanges().get(i);
            if (change != null && change.getMode() == mode) {
                return TransitionAnimationUtil.getComponentNameFromChange(change);
            }
        }
        return null;
    }

    public static int getFlags(TransitionInfo info) {
        // Calls getFlags on the transition's extension object by reflection; a null result becomes
        // 0, meaning no bits are set.
        Integer flags = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(info, GET_EXT_FLAGS, null);
        if (flags != null) {
            return flags.intValue();
        }
        return 0;
    }

    /**
     * Returns the mode of the first change whose component equals original. A null name or no
     * match gives 0, which callers cannot tell apart from a matching change whose mode is 0.
     */
    public static int getModeByComponentName(TransitionInfo info, ComponentName original) {
        if (original == null) {
            return 0;
        }
        for (int i = 0; i < info.getChanges().size(); i++) {
            TransitionInfo.Change change = (TransitionInfo.Change) info.getChanges().get(i);
            if (change != null) {
                ComponentName changeComponentName = TransitionAnimationUtil.getComponentNameFromChange(change);
                if (changeComponentName != null && changeComponentName.equals(original)) {
                    return change.getMode();
                }
            }
        }
        return 0;
    }

    /**
     * Matches by component name: the first change in readyEntry with the same component as
     * activeChange is returned. If activeChange has no component, nothing matches and the result
     * is null.
     */
    public static TransitionInfo.Change getReadyChangeBasedOnActiveChange(TransitionInfo readyEntry, TransitionInfo.Change activeChange) {
        if (readyEntry == null || activeChange == null) {
            return null;
        }
        ComponentName activeOriginName = TransitionAnimationUtil.getComponentNameFromChange(activeChange);
        for (int i = 0; i < readyEntry.getChanges().size(); i++) {
            TransitionInfo.Change readyChange = (TransitionInfo.Change) readyEntry.getChanges().get(i);
            ComponentName readyChangeName = TransitionAnimationUtil.getComponentNameFromChange(readyChange);
            if (activeOriginName != null && activeOriginName.equals(readyChangeName)) {
                return readyChange;
            }
        }
        return null;
    }

    /**
     * Only an AlphaAnimation itself or the direct children of an AnimationSet are examined; sets
     * nested inside a set are not searched, and any other type reports false.
     */
    public static boolean hasAlphaChange(Animation anim) {
        if (anim == null) {
            return false;
        }
        if (anim instanceof AlphaAnimation) {
            return checkHasAlphaChange((AlphaAnimation) anim);
        }
        if (anim instanceof AnimationSet) {
            List<Animation> animList = ((AnimationSet) anim).getAnimations();
            for (int i = 0; animList != null && i < animList.size(); i++) {
                Animation childAnim = animList.get(i);
                if (childAnim instanceof AlphaAnimation && checkHasAlphaChange((AlphaAnimation) childAnim)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean hasRotationLeash(TransitionInfo.Change change) {
        if (change == null) {
            return false;
        }
        // Reads a boolean from the change's window-info bundle; a missing bundle or missing key
        // counts as no rotation leash.
        BaseBundle windowInfoExt = OplusTransitionReflectionHelper.getWindowInfoBundleFromChange(change);
        if (windowInfoExt != null && windowInfoExt.getBoolean("has-fix-rotation-leash", false)) {
            return true;
        }
        return false;
    }

    public static boolean hasXTranslateOnly(TranslateAnimation anim) {
        if (anim == null) {
            return false;
        }
        // Reads the stored from/to values of both axes by reflection, treating any unreadable
        // field as 0. The result is true only when x changes and y does not: x 0→200 with y 0→0 is
        // true, x 0→0 is false, and any y movement is false.
        Object mFromXValue = ReflectionUtils.getValue(TranslateAnimation.class, anim, "mFromXValue");
        Object mToXValue = ReflectionUtils.getValue(TranslateAnimation.class, anim, "mToXValue");
        Object mFromYValue = ReflectionUtils.getValue(TranslateAnimation.class, anim, "mFromYValue");
        Object mToYValue = ReflectionUtils.getValue(TranslateAnimation.class, anim, "mToYValue");
        float toY = 0.0f;
        float fromX = mFromXValue != null ? ((Float) mFromXValue).floatValue() : 0.0f;
        float fromY = mFromYValue != null ? ((Float) mFromYValue).floatValue() : 0.0f;
        float toX = mToXValue != null ? ((Float) mToXValue).floatValue() : 0.0f;
        if (mToYValue != null) {
            toY = ((Float) mToYValue).floatValue();
        }
        boolean isYUnchange = fromY - toY == 0.0f;
        return fromX - toX != 0.0f && isYUnchange;
    }

    public static boolean isActivitySecondaryTransition(TransitionInfo info) {
        // Requires type 1 or 2 and exactly two changes; the later checks look only at the first
        // change or at the whole info.
        boolean isMatchType = info != null && (info.getType() == 1 || info.getType() == 2) && info.getChanges().size() == 2;
        if (!isMatchType) {
            return false;
        }
        // The checks run in order and any one rejects: an invalid enter/exit resource pair, a
        // transition that is not activity-level only, a customized animation that turns out to be
        // alpha, or a first change carrying a fixed-rotation leash.
        TransitionInfo.AnimationOptions animationOptions = ((TransitionInfo.Change) info.getChanges().get(0)).getAnimationOptions();
        if (isInValidTransitResourcePair(animationOptions)) {
            return false;
        }
        boolean isActivitySecondaryTransition = DefaultTransitionHandler.isActivityLevelOnly(info);
        if (!isActivitySecondaryTransition) {
            return false;
        }
        if (isNotTranslateAnimation(info)) {
            return false;
        }
        if (hasRotationLeash((TransitionInfo.Change) info.getChanges().get(0))) {
            return false;
        }
        return true;
    }

    public static boolean isActivitySecondaryTransitionPair(TransitionInfo info, TransitionInfo readyInfo) {
        // Both transitions must qualify on their own, and one must be opening while the other is
        // closing. Since qualifying needs type 1 or 2, the pair is effectively type 1 with type 2,
        // in either order.
        return isActivitySecondaryTransition(info) && isActivitySecondaryTransition(readyInfo) && ((isSecondaryOpeningType(info) && isSecondaryClosingTypeType(readyInfo)) || (isSecondaryClosingTypeType(info) && isSecondaryOpeningType(readyInfo)));
    }

    /**
     * Unlike the other classifiers, true here means unsupported. A wrong type or change count
     * counts as unsupported, as do the split-mode bit, a null first change, a flexible task or
     * activity, and compat mode.
     */
    public static boolean isInNotSupportMode(TransitionInfo info) {
        boolean isMatchType = info != null && (info.getType() == 1 || info.getType() == 2) && info.getChanges().size() == 2;
        if (!isMatchType) {
            return true;
        }
        int flags = getFlags(info);
        if ((32 & flags) != 0) {
            return true;
        }
        TransitionInfo.Change change = (TransitionInfo.Change) info.getChanges().get(0);
        if (change == null) {
            return true;
        }
        Bundle ftExt = FlexibleTaskTransitionUtils.getFlexibleTaskBundleFromChange(change);
        boolean isFt = FlexibleTaskTransitionUtils.isFlexibleTask(ftExt) || FlexibleTransitionUtils.isFlexibleActivityTransition(ftExt);
        if (isFt) {
            return true;
        }
        if (OplusCompatModeAnimationController.inOplusCompatMode(info)) {
            return true;
        }
        return false;
    }

    private static boolean isInValidTransitResourcePair(TransitionInfo.AnimationOptions animationOptions) {
        // True only for options of type 1 whose enter or exit resource id is not valid; null
        // options or other types are never treated as invalid.
        return animationOptions != null && animationOptions.getType() == 1 && (!ResourceId.isValid(animationOptions.getEnterResId()) || !ResourceId.isValid(animationOptions.getExitResId()));
    }

    public static boolean isKeyguardAppearTransition(TransitionInfo transitionInfo) {
        if (transitionInfo == null) {
            return false;
        }
        // Needs type 3 or 1 together with either flag bit 64 or 2048 on the transition.
        boolean transitionMode = transitionInfo.getType() == 3 || transitionInfo.getType() == 1;
        boolean transitionFlag = (transitionInfo.getFlags() & 64) != 0 || (transitionInfo.getFlags() & 2048) != 0;
        return transitionMode && transitionFlag;
    }

    public static boolean isLaunchUnityStart(TransitionInfo info, TransitionInfo readyInfo) {
        // With nav integration enabled, the unity-start check is skipped entirely and this always
        // returns false.
        if (ENABLE_NAV_INTEGRATION) {
            return false;
        }
        return isLaunchUnityStartOnly(info, readyInfo);
    }

    public static boolean isLaunchUnityStartOnly(TransitionInfo info, TransitionInfo readyInfo) {
        boolean isActiveStartWithCompactWindow = false;
        boolean isPendingStartWithCompactWindow = false;
        // Each non-null transition is asked by reflection for its launch-unity-start value; a null
        // transition counts as false, and either true value makes the result true.
        if (info != null) {
            isActiveStartWithCompactWindow = ((Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(info, GET_LAUNCH_UNITY_START, null)).booleanValue();
        }
        if (readyInfo != null) {
            isPendingStartWithCompactWindow = ((Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(readyInfo, GET_LAUNCH_UNITY_START, null)).booleanValue();
        }
        return isActiveStartWithCompactWindow || isPendingStartWithCompactWindow;
    }

    public static boolean isNotTranslateAnimation(TransitionInfo info) {
        // Only a two-change transition with a non-null first change is examined; anything else
        // reports false, so it is treated as a translation.
        if (info == null || info.getChanges().size() != 2 || info.getChanges().get(0) == null) {
            return false;
        }
        int type = info.getType();
        TransitionInfo.Change activeChange = (TransitionInfo.Change) info.getChanges().get(0);
        TransitionInfo.AnimationOptions animOptions = activeChange.getAnimationOptions();
        // Only options of type 1 that the adaptive smooth manager can customize are tested. The
        // manager then builds the hooked animation, as opening or closing according to the first
        // change's mode, and an AlphaAnimation result means the transition is not a translation.
        if (animOptions != null && animOptions.getType() == 1) {
            AdaptiveSmoothShellAnimManager animManager = AdaptiveSmoothShellAnimManager.getInstance();
            boolean matchAdaptiveSmooth = animManager.canCustomizeAppTransition(info, animOptions, type, activeChange);
            if (!matchAdaptiveSmooth) {
                return false;
            }
            Animation animation = animManager.hookCustomAnimation(animOptions, type, TransitionUtil.isOpeningType(activeChange.getMode()));
            return animation instanceof AlphaAnimation;
        }
        return false;
    }

    public static boolean isPredictiveBackAnimation(TransitionInfo readyInfo) {
        // Once the feature is on and this is not a unity start, readyInfo's type is read, so
        // callers must pass a non-null transition. The result is true for type 13 or for any
        // gesture-back transition.
        if (!ENABLE_PREDICTIVE_CONTINUOUS_REMOTE) {
            return false;
        }
        if (isLaunchUnityStartOnly(null, readyInfo)) {
            return false;
        }
        return readyInfo.getType() == 13 || !TransitionUtil.isNotGestureBackTransition(readyInfo);
    }

    public static boolean isPredictiveToBackAnimation(TransitionInfo readyInfo) {
        boolean hasGestureBackToTarget = false;
        boolean hasBackToFront = false;
        boolean isGestureBackTransition = false;
        if (!ENABLE_PREDICTIVE_CONTINUOUS_REMOTE) {
            return false;
        }
        if (isLaunchUnityStartOnly(null, readyInfo)) {
            return false;
        }
        // Only a type-13 transition with exactly two changes is considered. The loop walks the
        // changes backward from ChangeIndexHelper.indexFromEnd(readyInfo, 1) to 0.
        if (readyInfo != null && readyInfo.getType() == 13) {
            isGestureBackTransition = readyInfo.getChanges().size() == 2;
        }
        if (isGestureBackTransition) {
            for (int i = ChangeIndexHelper.indexFromEnd(readyInfo, 1); i >= 0; i--) {
                TransitionInfo.Change change = (TransitionInfo.Change) readyInfo.getChanges().get(i);
                // Every visited change must carry flag 131072 and a task with a top activity, or
                // the whole check fails. A mode-3 change whose top activity flattens to
                // LAUNCHER_CMP marks the target, and a mode-6 or mode-4 change marks the other
                // side. Both must be seen: changes in modes 4 and 3, with the launcher in the
                // mode-3 task, give true.
                if (!change.hasFlags(131072) || change.getTaskInfo() == null || change.getTaskInfo().topActivity == null) {
                    return false;
                }
                if (change.getMode() == 3 && LAUNCHER_CMP.equals(change.getTaskInfo().topActivity.flattenToShortString())) {
                    hasGestureBackToTarget = true;
                } else if (change.getMode() == 6 || change.getMode() == 4) {
                    hasBackToFront = true;
                }
            }
        }
        return isGestureBackTransition && hasGestureBackToTarget && hasBackToFront;
    }

    /**
     * Both transitions need at least two changes, since indexes 0 and 1 are read directly. With
     * active [A, B], a ready [A, B] matches any kind, while a ready [B, A] matches only when
     * isTaskSecondary is true. Any missing component name gives false.
     */
    public static boolean isSameComponent(TransitionInfo info, TransitionInfo readyInfo, boolean isTaskSecondary) {
        ComponentName activeFirst = TransitionAnimationUtil.getComponentNameFromChange((TransitionInfo.Change) info.getChanges().get(0));
        ComponentName activeSecond = TransitionAnimationUtil.getComponentNameFromChange((TransitionInfo.Change) info.getChanges().get(1));
        ComponentName readyFirst = TransitionAnimationUtil.getComponentNameFromChange((TransitionInfo.Change) readyInfo.getChanges().get(0));
        ComponentName readySecond = TransitionAnimationUtil.getComponentNameFromChange((TransitionInfo.Change) readyInfo.getChanges().get(1));
        TransitionLog.debug("isSameComponent readyInfo.type = " + readyInfo.getType() + " isTaskLevel = " + isTaskSecondary + " first_mode = " + ((TransitionInfo.Change) readyInfo.getChanges().get(0)).getMode() + " first_cmp = " + readyFirst + " second_mode = " + ((TransitionInfo.Change) readyInfo.getChanges().get(1)).getMode() + " second_cmp = " + readySecond);
        if (activeFirst != null && activeSecond != null && readyFirst != null && readySecond != null) {
            if (isTaskSecondary && activeFirst.equals(readySecond) && activeSecond.equals(readyFirst)) {
                return true;
            }
            if (activeFirst.equals(readyFirst) && activeSecond.equals(readySecond)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Types 2 and 4 count as closing, and 1 and 3 as opening; the secondary classifiers narrow
     * which of these can actually appear in a pair.
     */
    public static boolean isSecondaryClosingTypeType(TransitionInfo transitionInfo) {
        if (transitionInfo == null) {
            return false;
        }
        return transitionInfo.getType() == 2 || transitionInfo.getType() == 4;
    }

    public static boolean isSecondaryOpeningType(TransitionInfo transitionInfo) {
        if (transitionInfo == null) {
            return false;
        }
        return transitionInfo.getType() == 1 || transitionInfo.getType() == 3;
    }

    public static boolean isStartFromRecentsSlide(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        // Reads the launch source by reflection and compares it with 9; a null result compares
        // unequal and gives false.
        Integer startFrom = (Integer) OplusTransitionReflectionHelper.methodInvokeOnExt(info, "getTransitionLaunchFrom", null);
        TransitionLog.always(" is start from recents slide, startFrom: " + startFrom);
        return Integer.valueOf(9).equals(startFrom);
    }

    public static boolean isStartFromShorcut(TransitionInfo info) {
        if (info == null) {
            return false;
        }
        // Unboxes the reflected shortcut value directly; a null transition returns false without
        // the call.
        return ((Boolean) OplusTransitionReflectionHelper.methodInvokeOnExt(info, IS_START_FROM_SHORTCUT, null)).booleanValue();
    }

    public static boolean isTaskFragmentSecondaryTransition(TransitionInfo info) {
        // Requires type 1 or 2 with exactly two changes, and then every change must pass
        // isTaskFragmentTransition.
        boolean isMatchType = info != null && (info.getType() == 1 || info.getType() == 2) && info.getChanges().size() == 2;
        if (!isMatchType) {
            return false;
        }
        return isTaskFragmentTransition(info);
    }

    public static boolean isTaskFragmentSecondaryTransitionPair(TransitionInfo info, TransitionInfo readyInfo) {
        return isTaskFragmentSecondaryTransition(info) && isTaskFragmentSecondaryTransition(readyInfo) && ((isSecondaryOpeningType(info) && isSecondaryClosingTypeType(readyInfo)) || (isSecondaryClosingTypeType(info) && isSecondaryOpeningType(readyInfo)));
    }

    private static boolean isTaskFragmentTransition(TransitionInfo info) {
        // Walks the changes from ChangeIndexHelper.indexFromEnd(info, 1) down to 0; each one needs
        // a task-fragment token and must pass hasFlags(1536), otherwise the result is false.
        for (int j = ChangeIndexHelper.indexFromEnd(info, 1); j >= 0; j--) {
            TransitionInfo.Change change = (TransitionInfo.Change) info.getChanges().get(j);
            if (change.getTaskFragmentToken() == null || !change.hasFlags(1536)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTaskSecondaryTransition(TransitionInfo info) {
        // Allows type 4 as well as 1 and 2, so a task pair can be type 1 opening against type 2 or
        // 4 closing; the task-level test itself is delegated to DefaultTransitionHandler.
        boolean isMatchType = info != null && (info.getType() == 1 || info.getType() == 4 || info.getType() == 2) && info.getChanges().size() == 2;
        if (isMatchType) {
            return DefaultTransitionHandler.isTaskTransition(info);
        }
        return false;
    }

    public static boolean isTaskSecondaryTransitionPair(TransitionInfo info, TransitionInfo readyInfo) {
        return isTaskSecondaryTransition(info) && isTaskSecondaryTransition(readyInfo) && ((isSecondaryOpeningType(info) && isSecondaryClosingTypeType(readyInfo)) || (isSecondaryClosingTypeType(info) && isSecondaryOpeningType(readyInfo)));
    }

    public static boolean matchReverseContinuous(TransitionInfo info, TransitionInfo readyInfo) {
        // All three pair checks are evaluated even after one matches, so the log line shows each
        // result. The task result is also passed to isSameComponent, where it allows the swapped
        // component order.
        boolean isMatchActivitySecondary = isActivitySecondaryTransitionPair(info, readyInfo);
        boolean isMatchTaskSecondary = isTaskSecondaryTransitionPair(info, readyInfo);
        boolean isMatchTaskFragmentSecondary = isTaskFragmentSecondaryTransitionPair(info, readyInfo);
        TransitionLog.always("matchReverseContinuous isMatchActivitySecondary = " + isMatchActivitySecondary + " isMatchTaskSecondary = " + isMatchTaskSecondary + " isMatchTaskFragmentSecondary = " + isMatchTaskFragmentSecondary);
        return (isMatchActivitySecondary || isMatchTaskSecondary || isMatchTaskFragmentSecondary) && isSameComponent(info, readyInfo, isMatchTaskSecondary);
    }
}
