/*
 * Moves the all apps panel on launcher state changes through one float, mProgress. setProgress
 * translates the panel by progress times the shift range and reports the same pixel offset to the
 * single UX listener. setState applies a state at once, while setStateWithAnimation adds a
 * progress animation to the state's pending animation and settles the panel's visibility when that
 * animation ends. Alpha follows the target state on its own: 1 only for ALL_APPS and 0 for any
 * other. Until setupViews runs, progress changes only update the stored value and the listener.
 */
package com.android.launcher3.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.util.FloatProperty;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.PropertySetter;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.views.ScrimView;

/**
 * Moves the all apps panel between its states as the launcher state changes. The progress is 0
 * when all apps is fully shown and 1 when it is fully hidden below the screen; the panel is
 * translated by progress times the shift range.
 */
public class AllAppsTransitionController implements StateManager.StateHandler<LauncherState> {

    /** Told how opaque all apps is while it moves. */
    public interface AllAppUXUpdateListener {
        void onAlphaUpdate(float progress);

        /** The panel moved: its translation in pixels. */
        void onTransltionUpdate(float progress);
    }

    /** The progress property of the controller, for animations. */
    public static final FloatProperty<AllAppsTransitionController> ALL_APPS_PROGRESS =
            new FloatProperty<AllAppsTransitionController>("allAppsProgress") {
                @Override
                public Float get(AllAppsTransitionController controller) {
                    // Reads the field directly; setValue goes through setProgress, so an animated
                    // value also moves the panel.
                    return controller.mProgress;
                }

                @Override
                public void setValue(AllAppsTransitionController controller, float progress) {
                    controller.setProgress(progress);
                }
            };

    protected final Launcher mLauncher;
    public ActivityAllAppsContainerView<Launcher> mAppsView;
    protected ScrimView mScrimView;
    /**
     * Starts at 1, so the panel counts as hidden until a state sets it.
     */
    protected float mProgress = 1f;
    protected float mShiftRange;
    protected AllAppUXUpdateListener mAllAppUXUpdateListener;
    protected View mLastClickedView;

    /**
     * Flags that other classes set and read; this class only stores them.
     */
    private boolean mInterceptToNormal;
    private boolean mMayInterceptToNormal;
    private boolean mHomeKeyToNormalFromAllApp;
    private boolean mHasPreAnimRunning;

    public AllAppsTransitionController(Launcher l) {
        mLauncher = l;
        // The shift range starts as the device's height, so progress 1 puts the panel just below
        // the screen.
        setShiftRange(l.getDeviceProfile().config().getHeightPx());
    }

    /** Takes the panel and the scrim under it. */
    public void setupViews(ScrimView scrimView, ActivityAllAppsContainerView<Launcher> appsView) {
        mScrimView = scrimView;
        mAppsView = appsView;
    }

    public float getShiftRange() {
        return mShiftRange;
    }

    public void setShiftRange(float shiftRange) {
        mShiftRange = shiftRange;
    }

    public float getProgress() {
        return mProgress;
    }

    /** Moves the panel to {@code progress}: 0 shown, 1 hidden. */
    public void setProgress(float progress) {
        mProgress = progress;
        if (mAppsView != null) {
            // E.g. progress 0.25 with a 2400 px range moves the panel 600 px down.
            mAppsView.setTranslationY(mProgress * mShiftRange);
        }
        if (mAllAppUXUpdateListener != null) {
            // The listener gets the pixel offset, the same value the panel was moved by, not the
            // progress.
            mAllAppUXUpdateListener.onTransltionUpdate(mProgress * mShiftRange);
        }
    }

    public void setAllAppUXUpdateListener(AllAppUXUpdateListener listener) {
        mAllAppUXUpdateListener = listener;
    }

    /** Same as {@link #setAllAppUXUpdateListener}: the one listener told of the alpha. */
    public void addUXUpdateListener(AllAppUXUpdateListener listener) {
        setAllAppUXUpdateListener(listener);
    }

    public void removeUXUpdateListener() {
        mAllAppUXUpdateListener = null;
    }

    @Override
    public void setState(LauncherState state) {
        // No animator runs here, so onProgressAnimationEnd is called by hand to settle the
        // visibility.
        setProgress(state.getVerticalProgress(mLauncher));
        setAlphas(state, new StateAnimationConfig(), PropertySetter.NO_ANIM_PROPERTY_SETTER);
        onProgressAnimationEnd();
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation builder) {
        float targetProgress = toState.getVerticalProgress(mLauncher);
        // Already at the target: only the alphas are set, and no animator or end listener is
        // added, so the visibility stays as it is.
        if (Float.compare(mProgress, targetProgress) == 0) {
            setAlphas(toState, config, builder);
            return;
        }
        // Animates through ALL_APPS_PROGRESS so every frame goes through setProgress.
        Animator anim = android.animation.ObjectAnimator.ofFloat(this, ALL_APPS_PROGRESS,
                mProgress, targetProgress);
        anim.setDuration(config.duration);
        // Visibility is settled only when this animator ends.
        anim.addListener(getProgressAnimatorListener());
        builder.add(anim);
        setAlphas(toState, config, builder);
    }

    /** Shows or hides the panel's content for {@code toState}. */
    public void setAlphas(LauncherState toState, StateAnimationConfig config, PropertySetter setter) {
        if (mAppsView == null) {
            return;
        }
        // Only ALL_APPS shows the content; every other state gives it alpha 0.
        float alpha = toState == LauncherState.ALL_APPS ? 1f : 0f;
        // With NO_ANIM_PROPERTY_SETTER the alpha is set at once; with a pending animation it is
        // animated with the state change.
        setter.setViewAlpha(mAppsView, alpha, null);
        if (mAllAppUXUpdateListener != null) {
            mAllAppUXUpdateListener.onAlphaUpdate(alpha);
        }
    }

    /** Listens to the progress animation and settles the panel when it ends. */
    public AnimatorListenerAdapter getProgressAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onProgressAnimationEnd();
            }
        };
    }

    /** The panel reached its final position. */
    public void onProgressAnimationEnd() {
        if (mAppsView != null) {
            // Hidden only when fully below the screen (progress 1 or more); a panel stopped part
            // way, at any progress below 1, stays visible.
            mAppsView.setVisibility(mProgress >= 1f ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** The animation of the panel's content when an app opens over it or closes back to it. */
    public AnimatorSet getAllAppsContentAnimator(boolean isAppOpening, long duration) {
        AnimatorSet set = new AnimatorSet();
        if (mAppsView != null) {
            // Opening an app fades the panel from 1 to 0; closing back to it fades it from 0 to 1.
            set.play(android.animation.ObjectAnimator.ofFloat(mAppsView, View.ALPHA,
                    isAppOpening ? 1f : 0f, isAppOpening ? 0f : 1f).setDuration(duration));
        }
        return set;
    }

    public void setLastClickedView(View lastClickedView) {
        mLastClickedView = lastClickedView;
    }

    public boolean needInterceptToNormal() {
        return mInterceptToNormal;
    }

    public void setInterceptToNormal(boolean intercepted) {
        mInterceptToNormal = intercepted;
    }

    public boolean getMayInterceptToNormal() {
        return mMayInterceptToNormal;
    }

    public void setMayInterceptToNormal(boolean intercepted) {
        mMayInterceptToNormal = intercepted;
    }

    public boolean isHomeKeyToNormalFromAllApps() {
        return mHomeKeyToNormalFromAllApp;
    }

    public void setHomeKeyToNormalFromAllApp(boolean homeKeyToNormalFromAllApp) {
        mHomeKeyToNormalFromAllApp = homeKeyToNormalFromAllApp;
    }

    public boolean ismHasPreAnimrunning() {
        return mHasPreAnimRunning;
    }

    public void setmHasPreAnimrunning(boolean running) {
        mHasPreAnimRunning = running;
    }
}
