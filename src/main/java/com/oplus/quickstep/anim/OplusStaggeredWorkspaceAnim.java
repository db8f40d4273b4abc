/*
 * Builds the home-screen entry animation that plays after a swipe up, collecting every piece into
 * one AnimatorSet that callers then start, end, cancel or reverse. The constructor stops the
 * recents scroller and picks a duration from the speed level. It then adds a scale-and-fade
 * animator for either the drag layer (when a folder is open) or the workspace, page indicator and
 * hotseat, plus a depth animation from the launcher's depth controller. mSpeed indexes the
 * duration and interpolator tables, and mAnimType and mIsToAssistantScreen choose the branches.
 * For the dock-search type, a separate search-entry spring animation is started and ended together
 * with the set.
 */
package com.oplus.quickstep.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.launcher.AnimationLogger;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.search.SwipeUpSearchAppSpringAnim;
import com.android.launcher3.states.OplusSpringLoadedState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.android.quickstep.views.RecentsView;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.painteranimation.OplusAnimatorSet;

/**
 * Animates the workspace after a swipe up to home.
 */
public class OplusStaggeredWorkspaceAnim {

    private static final String TAG = "OplusStaggeredWorkspaceAnim" ;

    private static final int DEFAULT_ANIMATION_DURATION_MS = 320;

    /**
     * Indexed by mSpeed, which is bounded to 0 or 1, so this class reads only the first two
     * entries; e.g. speed 1 gives 500 ms.
     */
    public static final int[] ANIMATION_DURATION_MS = new int[]{360, 500, 600};
    /**
     * Indexed by mSpeed like the duration table; every entry is the same curve.
     */
    public static final Interpolator[] ANIMATION_INTERPOLATORS = new Interpolator[]{
            new PathInterpolator(0.1f, 0.2f, 0.09f, 1.0f),
            new PathInterpolator(0.1f, 0.2f, 0.09f, 1.0f),
            new PathInterpolator(0.1f, 0.2f, 0.09f, 1.0f)
    };

    public static final float SCALE_STARTED = 0.9f;
    public static final float ALPHA_STARTED = 0.0f;

    protected Launcher mLauncher;
    /**
     * Holds the staggered view animator and the depth animator, so both play together when start
     * is called.
     */
    protected final AnimatorSet mAnimators = new AnimatorSet();
    private long mDuration;
    /**
     * Read once when the instance is created and clamped to [0, 1]; a speed level of 2 becomes 1
     * and a negative level becomes 0.
     */
    private int mSpeed = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1);
    private boolean mIsToAssistantScreen = false;
    private int mAnimType;
    /**
     * Stays null unless the type is dock search and the page indicator has its entry enabled; the
     * lifecycle methods check for null.
     */
    private SwipeUpSearchAppSpringAnim mSearchEntryAnim;

    public static final int ANIM_TYPE_NORMAL = 0;
    public static final int ANIM_TYPE_TO_ASSISTANT = 1;
    public static final int ANIM_TYPE_DOCK_SEARCH = 2;
    public static final int ANIM_TYPE_TO_EXTERNAL_SCREEN = 3;
    public static final int ANIM_TYPE_TO_FLOAT_OR_MINI_WINDOW = 4;
    public static final int ANIM_TYPE_TO_BRACKET_SPACE = 5;
    public static final int ANIM_TYPE_TO_CAPSULE = 6;
    public static final int ANIM_TYPE_TO_SPLIT_MINI = 7;

    public OplusStaggeredWorkspaceAnim(Launcher launcher, float startProgress,
            boolean animateActivity, int animType) {
        mLauncher = launcher;
        mAnimType = animType;
        mIsToAssistantScreen = mAnimType == ANIM_TYPE_TO_ASSISTANT;
        // Runs before the destroyed check, so the recents scroll is stopped even when nothing is
        // built; a destroyed launcher leaves mAnimators empty and mDuration at 0.
        prepareToAnimate(launcher, animateActivity);
        // Do not animate here if it is destroyed.
        if (launcher.isDestroyed()) {
            return;
        }

        // When the evaluation duration is valid, the time is cut to 60 percent; e.g. speed 1 gives
        // 500 * 0.6 = 300 ms.
        if (AppLaunchAnimSpeedHandler.isEvaluationDurationValid()) {
            mDuration = (long) (ANIMATION_DURATION_MS[mSpeed] * 0.6f);
        } else {
            mDuration = ANIMATION_DURATION_MS[mSpeed];
        }

        LogUtils.d(TAG, "Anim type = "+animType);

        final float currentAlpha = launcher.getDragLayer().getAlpha();
        AnimationLogger.logValue("currentAlpha = ", currentAlpha, TAG);
        // A scale of 0.92 is used only when going to the assistant screen with overlay blur
        // available; otherwise the drag layer is set to 1.
        boolean shouldApplyMacStyleOverlayBlur = mAnimType == ANIM_TYPE_TO_ASSISTANT
            && launcher.getWorkspace().isSupportOverlayBlurAvailable();
        launcher.getDragLayer().getAnimationImpl().setScaleWithoutAnim(
                shouldApplyMacStyleOverlayBlur ? 0.92f : 1f, 128);
        // With a folder open the whole drag layer fades from its current alpha; otherwise the drag
        // layer is forced opaque and its three children animate on their own instead.
        if (Folder.getOpen(mLauncher) != null) {
            addStaggeredAnimationForView(currentAlpha, launcher.getDragLayer());
        } else {
            launcher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1f, 128);

            addStaggeredAnimationForView(currentAlpha,
                    launcher.getWorkspace(), launcher.getWorkspace().getPageIndicator(),
                    launcher.getHotseat());
        }
        // Uses the same mDuration as the staggered animator so depth and views finish together.
        addDepthAnimationForState(launcher, LauncherState.NORMAL, mDuration);

        final OplusPageIndicator pageIndicator = launcher.getWorkspace().getPageIndicator();
        if (pageIndicator.isIndicatorEntryEnable() && mAnimType == ANIM_TYPE_DOCK_SEARCH) {
            mSearchEntryAnim = new SwipeUpSearchAppSpringAnim(pageIndicator);
        }
    }

    /**
     * Launchers that are not BaseQuickstepLauncher get no depth animation. The assistant case
     * clears the wallpaper blur at once and adds nothing. The spring-loaded path interpolator is
     * used if the launcher is in SPRING_LOADED or that is the target state. The built set is added
     * to mAnimators.
     */
    private void addDepthAnimationForState(Launcher launcher, LauncherState state, long duration) {
        if (!(launcher instanceof BaseQuickstepLauncher)) {
            return;
        }
        if (isToAssistantScreen(this)) {
            LogUtils.d(TAG, "Ignore depth animation as we are swiping up to assistant screen ");
            launcher.getDepthController().getDepthAnimImpl().setWallpaperBlurWithoutAnim(0,
                    128);
            return;
        }
        PendingAnimation pendingAnimation = new PendingAnimation(duration);
        StateAnimationConfig config = new StateAnimationConfig();
        // The config, with the speed interpolator, is passed only on the non-capsule branch.
        config.setInterpolator(13, ANIMATION_INTERPOLATORS[mSpeed]);
        OplusDepthController controller = ((BaseQuickstepLauncher) launcher).getDepthController();
        Interpolator depthInterpolator =
                mLauncher.isInState(LauncherState.SPRING_LOADED) || state == LauncherState.SPRING_LOADED
                        ? OplusSpringLoadedState.LOAD_TRANSLATE_PATH
                        : ANIMATION_INTERPOLATORS[mSpeed];
        if (mAnimType == ANIM_TYPE_TO_CAPSULE) {
            controller.addDepthAnimationForToCapsule(controller, pendingAnimation,
                    depthInterpolator);
        } else {
            controller.addDepthAnimation(state, config, pendingAnimation, depthInterpolator);
        }
        AnimatorSet animatorSet = pendingAnimation.buildAnim();
        mAnimators.play(animatorSet);
    }

    /**
     * These static helpers take the instance explicitly and are used by the listeners in
     * addStaggeredAnimationForView.
     */
    public static boolean isToAssistantScreen(OplusStaggeredWorkspaceAnim o) {
        return o.mIsToAssistantScreen;
    }

    public static void restoreViewAlpha(OplusStaggeredWorkspaceAnim o, View[] views) {
        o.setViewAlpha(1f, true, views);
    }

    public static void resetViewScale(OplusStaggeredWorkspaceAnim o, View[] views) {
        o.setViewScale(1f, views);
    }

    private void prepareToAnimate(Launcher launcher, boolean animateActivity) {
        RecentsView recents = launcher.getOverviewPanel();
        // Finishes any scroll in progress right away so it does not keep moving during the home
        // animation.
        recents.getScroller().forceFinished(true);
    }

    /**
     * Updates the alpha for each of the views.
     */
    private void setViewAlpha(float alpha, View ... views) {
        // checkAnim false only suppresses the hotseat info log; the skip rules are unchanged.
        setViewAlpha(alpha, false, views);
    }

    private void setViewScale(float scale, View ... views) {
        for (View view : views) {
            // The hotseat keeps its scale while the taskbar icon alignment animation runs.
            if (!TaskbarUtils.isIconAlignmentAnimRunning() || !(view instanceof Hotseat)) {
                LauncherAnimUtils.SCALE_PROPERTY.setValue(view, scale);
            }
        }
    }

    /**
     * Uses the table duration rather than mDuration, so the 60 percent evaluation cut does not
     * apply here. The end listeners pin scale and alpha to 1, and Android also calls
     * onAnimationEnd after a cancel.
     */
    public void addStaggeredAnimationForView(View v, OplusAnimatorSet appAnimatorSet) {
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(v, LauncherAnimUtils.SCALE_PROPERTY,
                SCALE_STARTED, 1f);
        scaleAnim.setInterpolator(ANIMATION_INTERPOLATORS[mSpeed]);
        scaleAnim.setDuration(ANIMATION_DURATION_MS[mSpeed]);
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LauncherAnimUtils.SCALE_PROPERTY.setValue(v, 1f);
            }
        });
        appAnimatorSet.play(scaleAnim);


        // Set before the animator starts so the view is hidden in the gap before the caller's set
        // begins.
        v.setAlpha(ALPHA_STARTED);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, ALPHA_STARTED, 1f);
        alphaAnim.setInterpolator(ANIMATION_INTERPOLATORS[mSpeed]);
        alphaAnim.setDuration(ANIMATION_DURATION_MS[mSpeed]);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setAlpha(1f);
            }
        });
        appAnimatorSet.play(alphaAnim);
    }

    /**
     * The set is cancelled, which leaves values where they are, but the search-entry animation is
     * ended and so jumps to its final state.
     */
    public void cancel() {
        mAnimators.cancel();
        if (mSearchEntryAnim != null) {
            mSearchEntryAnim.end();
        }
    }

    public void end() {
        mAnimators.end();
        if (mSearchEntryAnim != null) {
            mSearchEntryAnim.end();
        }
    }

    public AnimatorSet getAnimators() {
        return mAnimators;
    }

    /**
     * Cancels first, which also ends the search-entry animation, so only mAnimators runs backward.
     */
    public void reverse() {
        cancel();
        mAnimators.reverse();
    }

    public void start() {
        mAnimators.start();
        if (mSearchEntryAnim != null) {
            mSearchEntryAnim.start();
        }
    }

    /**
     * Skips the hotseat during icon alignment, the page indicator while the drawer guide shows,
     * and the hotseat in TOGGLE_BAR or PAGE_PREVIEW; checkAnim only gates the log for the last
     * case.
     */
    private void setViewAlpha(float alpha, boolean checkAnim, View ... views) {
        for (View view : views) {
            // Skip the hotseat while the icon alignment animation runs.
            if (TaskbarUtils.isIconAlignmentAnimRunning() && view instanceof Hotseat) {
                continue;
            }
            if (view instanceof OplusPageIndicator && DrawerGuideManager.INSTANCE.isShowGuide()) {
                LogUtils.i(TAG, "setViewAlpha: isShowGuide");
                continue;
            }
            if (mLauncher != null &&
                    (mLauncher.isInState(LauncherState.TOGGLE_BAR)
                            || mLauncher.isInState(LauncherState.PAGE_PREVIEW))
                    && view instanceof Hotseat) {
                if (LogUtils.isLoggableInfo() && checkAnim) {
                    LogUtils.i(TAG, "setViewAlpha avoid setAlpha when Hotseat inToggleBarState");
                }
                continue;
            }
            view.setAlpha(alpha);
        }
    }

    public void addStaggeredAnimationForView(float startAlpha, View ... views) {
        // Set the initial alpha of all views.
        setViewAlpha(startAlpha, views);

        // Drives a single 0 to 1 progress that each frame maps onto scale and alpha for every
        // view.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setInterpolator(ANIMATION_INTERPOLATORS[mSpeed]);
        anim.setDuration(mDuration);
        anim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();

            // Linear mapping; at progress 0.5 the scale is 0.95, and with startAlpha 0.2 the alpha
            // is 0.6.
            float scale = Utilities.mapRange(progress, SCALE_STARTED, 1f);
            float alpha = Utilities.mapRange(progress, startAlpha, 1f);

            // Scale is skipped for the assistant screen and on RLM devices without high-OS
            // animation; those devices have scale reset to 1 at start instead.
            if ((!FeatureOption.isRLMDevice ||
                    !AppFeatureUtils.INSTANCE.isNotHighOSAnimation()) && !mIsToAssistantScreen) {
                setViewScale(scale, views);
            }

            // Keep the views fully visible when going to the capsule with icon blur support.
            boolean shouldWorkspaceBeFullyVisibleDuringAnimation =
                    mLauncher instanceof com.android.launcher.Launcher
                            && ((com.android.launcher.Launcher) mLauncher).getWorkspaceScrim()
                            .isSupportIconBlur();
            // Capsule with icon blur keeps alpha at 1 on every frame, so the views never fade.
            float extraAlpha = (mAnimType == ANIM_TYPE_TO_CAPSULE
                    && shouldWorkspaceBeFullyVisibleDuringAnimation) ? 1 : alpha;
            setViewAlpha(extraAlpha, views);
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Enable a hardware layer on the first non-null view.
                boolean needToEnableLayer = true;
                // Only the first non-null view gets a hardware layer; in the folder case that is
                // the drag layer.
                for (View view : views) {
                    if (view != null && needToEnableLayer) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        needToEnableLayer = false;
                    }
                }
                if (FeatureOption.isRLMDevice &&
                        AppFeatureUtils.INSTANCE.isNotHighOSAnimation()) {
                    resetViewScale(OplusStaggeredWorkspaceAnim.this, views);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Disable hardware layers and reset the scale and alpha values.
                for (View view : views) {
                    // Only views still on a hardware layer are switched back, so layers set
                    // elsewhere to other types are left alone.
                    if (view != null && view.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
                // The assistant case keeps its current scale; every other type returns to 1.
                if (!isToAssistantScreen(OplusStaggeredWorkspaceAnim.this)) {
                    resetViewScale(OplusStaggeredWorkspaceAnim.this,views);
                }
                // Alpha goes back to 1 through the same skip rules, so a hotseat in the toggle bar
                // state keeps its alpha.
                restoreViewAlpha(OplusStaggeredWorkspaceAnim.this,views);
            }
        });

        // Added with play rather than in sequence, so it runs at the same time as the depth
        // animation.
        mAnimators.play(anim);
    }

}
