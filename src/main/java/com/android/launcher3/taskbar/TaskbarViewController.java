/*
 * Turns several independent inputs into the icon row's alpha, scale and vertical position. Each
 * reason for fading has its own channel in a MultiValueAlpha. Each reason for moving has its own
 * AnimatedFloat, whose update method sums the related floats and writes the result to the view, or
 * to the nav buttons through the shared controllers. init wires the view callbacks and registers
 * the model callbacks that fill the row, and onDestroy must unregister them. Alignment controllers
 * are created one at a time: each new one first cancels the previous one through a stored
 * callback.
 */
package com.android.launcher3.taskbar;

import android.view.View;

import androidx.annotation.Nullable;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LauncherBindableItemsContainer;
import com.android.launcher3.util.MultiValueAlpha;
import com.android.quickstep.AnimatedFloat;

import java.io.PrintWriter;

/**
 * Drives the taskbar icons view: its alpha channels, scale and the translations that stashing,
 * the handle, the enable animation and the line-up with the hotseat ask for, and the model
 * callbacks that fill it.
 */
public class TaskbarViewController implements TaskbarControllers.LoggableTaskbarController {
    protected static final String TAG = "TaskbarViewController";

    /**
     * Each index names one alpha channel, and NUM_ALPHA_CHANNELS must stay one more than the
     * largest index (9 + 1 = 10).
     */
    public static final int ALPHA_INDEX_HOME = 0;
    public static final int ALPHA_INDEX_KEYGUARD = 1;
    public static final int ALPHA_INDEX_STASH = 2;
    public static final int ALPHA_INDEX_RECENTS_DISABLED = 3;
    public static final int ALPHA_INDEX_NOTIFICATION_EXPANDED = 4;
    public static final int ALPHA_INDEX_ASSISTANT_INVOKED = 5;
    public static final int ALPHA_INDEX_SMALL_SCREEN = 6;
    public static final int ALPHA_INDEX_ZEN_MODE = 7;
    public static final int ALPHA_INDEX_ENABLE_CHANGE = 8;
    public static final int ALPHA_INDEX_LAYOUT_INITIALIZER = 9;
    private static final int NUM_ALPHA_CHANNELS = 10;

    /** The pre-create callback when no earlier controller needs ending. */
    protected static final Runnable NO_OP = () -> { };

    /**
     * Length of every alignment animation, in milliseconds, as PendingAnimation takes it.
     */
    private static final long ALIGNMENT_DURATION = 300;

    protected final TaskbarActivityContext mActivity;
    protected final TaskbarView mTaskbarView;
    protected final MultiValueAlpha mTaskbarIconAlpha;
    protected final OplusTaskbarModelCallbacks mModelCallbacks;

    /**
     * Each AnimatedFloat calls its update method on every value change. The four icon Y floats
     * share updateTranslationY, which adds them together, so none of them overwrites the others.
     */
    protected final AnimatedFloat mTaskbarIconScaleForStash = new AnimatedFloat(this::updateScale);
    protected final AnimatedFloat mTaskbarIconTranslationYForHome =
            new AnimatedFloat(this::updateTranslationY);
    protected final AnimatedFloat mTaskbarIconTranslationYForStash =
            new AnimatedFloat(this::updateTranslationY);
    protected final AnimatedFloat mTaskbarIconTranslationYForStashHandle =
            new AnimatedFloat(this::updateTranslationY);
    protected final AnimatedFloat mTaskbarIconTranslationYForEnableChange =
            new AnimatedFloat(this::updateTranslationY);
    /**
     * The two nav-button floats are summed by updateNavButtonTranslationY and are not part of the
     * icon row's translation.
     */
    protected final AnimatedFloat mTaskbarNavButtonTranslationY =
            new AnimatedFloat(this::updateNavButtonTranslationY);
    protected final AnimatedFloat mTaskbarNavButtonTranslationYForInAppDisplay =
            new AnimatedFloat(this::updateNavButtonTranslationY);

    protected TaskbarControllers mControllers;
    protected Launcher mLauncher;
    /** Ends whatever controller an earlier create*Controller call left running. */
    protected Runnable mOnControllerPreCreateCallback = NO_OP;

    /** Line-up with the hotseat: 0 the taskbar's own place, 1 the hotseat. */
    public float mCurrentAlignmentRatio;
    public float mLastAlignmentRatio;
    /** 0 none, 1 full line-up with the hotseat, 2 translation Y only. */
    public int currentIconAlignmentAnimationType;

    public TaskbarViewController(TaskbarActivityContext activity, TaskbarView taskbarView) {
        mActivity = activity;
        mTaskbarView = taskbarView;
        // One channel per index constant, combined into the view's alpha. Setting
        // update-visibility lets that combined value also drive the view's visibility.
        mTaskbarIconAlpha = new MultiValueAlpha(mTaskbarView, NUM_ALPHA_CHANNELS);
        mTaskbarIconAlpha.setUpdateVisibility(true);
        // The cast requires the given view to be an OplusTaskbarView, otherwise construction
        // throws ClassCastException.
        mModelCallbacks = new OplusTaskbarModelCallbacks(activity, (OplusTaskbarView) taskbarView);
        // Scale starts at full size, so the row is not shrunk before any stash animation runs.
        mTaskbarIconScaleForStash.updateValue(1f);
    }

    public void init(TaskbarControllers controllers) {
        mControllers = controllers;
        mTaskbarView.init(new TaskbarViewCallbacks());
        mModelCallbacks.init(controllers);
        // Registers the callbacks and starts the model load. onDestroy removes the same object, so
        // mModelCallbacks must not be replaced.
        LauncherAppState.getInstance(mActivity).getModel().addCallbacksAndLoad(mModelCallbacks);
    }

    public void onConfigurationChanged(int configChanges) {
        // Reapplies the summed translation after a configuration change.
        updateTranslationY();
    }

    public void onDestroy() {
        LauncherAppState.getInstance(mActivity).getModel().removeCallbacks(mModelCallbacks);
        mModelCallbacks.onDestroy();
    }

    public TaskbarView getTaskbarView() {
        return mTaskbarView;
    }

    public MultiValueAlpha getTaskbarIconAlpha() {
        return mTaskbarIconAlpha;
    }

    public AnimatedFloat getTaskbarIconScaleForStash() {
        return mTaskbarIconScaleForStash;
    }

    public AnimatedFloat getTaskbarIconTranslationYForStash() {
        return mTaskbarIconTranslationYForStash;
    }

    public AnimatedFloat getTaskbarIconTranslationYForStashHandle() {
        return mTaskbarIconTranslationYForStashHandle;
    }

    public boolean areIconsVisible() {
        return mTaskbarView.getVisibility() == View.VISIBLE && mTaskbarView.getAlpha() > 0;
    }

    /** Whether the icons stand where the hotseat icons are. */
    public boolean isTransIconAligned() {
        // Exact float comparison: a ratio of 0.999 still counts as not aligned.
        return mCurrentAlignmentRatio == 1f;
    }

    /** Sum of the icon translations the taskbar view is moved by. */
    public float getTaskbarViewTranslationY() {
        // Example: home -10, stash 5, handle 0 and enable change 0 give a translation of -5. The
        // nav-button floats are not included.
        return mTaskbarIconTranslationYForHome.value + mTaskbarIconTranslationYForStash.value
                + mTaskbarIconTranslationYForStashHandle.value
                + mTaskbarIconTranslationYForEnableChange.value;
    }

    protected void updateTranslationY() {
        mTaskbarView.setTranslationY(getTaskbarViewTranslationY());
    }

    private void updateScale() {
        float scale = mTaskbarIconScaleForStash.value;
        mTaskbarView.setScaleX(scale);
        mTaskbarView.setScaleY(scale);
    }

    private void updateNavButtonTranslationY() {
        // Before init, nav-button float changes are kept but not applied. They are applied at the
        // next change after init.
        if (mControllers != null) {
            mControllers.navbarButtonsViewController.setNavButtonTranslationY(
                    mTaskbarNavButtonTranslationY.value
                            + mTaskbarNavButtonTranslationYForInAppDisplay.value);
        }
    }

    /** Moves the icons part of the way (ratio 0 to 1) to the hotseat. */
    public void setLauncherIconAlignment(float alignmentRatio) {
        // The previous ratio is kept so later code can compare the two.
        mLastAlignmentRatio = mCurrentAlignmentRatio;
        mCurrentAlignmentRatio = alignmentRatio;
        // The home channel fades as the icons move over the hotseat; for example, ratio 0.25
        // leaves that channel at 0.75.
        mTaskbarIconAlpha.getProperty(ALPHA_INDEX_HOME).setValue(1f - alignmentRatio);
    }

    public void mapOverItems(LauncherBindableItemsContainer.ItemOperator op) {
        mModelCallbacks.mapOverItems(op);
    }

    /** The pinned-taskbar line-up runner; the base has none. */
    @Nullable
    public TaskbarIconAlignmentRunner getIconAlignmentRunner() {
        return null;
    }

    /** The transient-taskbar line-up runner; the base has none. */
    @Nullable
    public TransientTaskbarIconAlignmentRunner getTransientIconAlignmentRunner() {
        return null;
    }

    /** A line-up runner changed the value it runs to. */
    public void onAlignmentRunnerEndValueChange(float old, float newEndValue) {
        // Only the previous ratio is rewritten; the current ratio stays as set by
        // setLauncherIconAlignment.
        mLastAlignmentRatio = old;
    }

    /** Lines the icons up with the hotseat of the given launcher profile (or back). */
    public AnimatorPlaybackController createIconAlignmentController(DeviceProfile launcherDp,
            @Nullable Float endValue) {
        // Animates the home Y float to endValue, and a null endValue means 0, back to the
        // taskbar's own place.
        return createTranslationController(mTaskbarIconTranslationYForHome,
                endValue == null ? 0f : endValue);
    }

    /** Moves only the icons' Y towards the hotseat. */
    public AnimatorPlaybackController createIconTranslationYController(@Nullable Float endValue) {
        // Same target and default as createIconAlignmentController, so the two share the single
        // live controller slot.
        return createTranslationController(mTaskbarIconTranslationYForHome,
                endValue == null ? 0f : endValue);
    }

    /** Lines the transient taskbar's icons up from the given start value. */
    public AnimatorPlaybackController createTransientTaskbarIconAlignmentController(
            float startValue, @Nullable Float endValue) {
        // Jumps the home float to startValue before building the animation, so the animation runs
        // from there rather than from the current value.
        mTaskbarIconTranslationYForHome.updateValue(startValue);
        return createTranslationController(mTaskbarIconTranslationYForHome,
                endValue == null ? 0f : endValue);
    }

    private AnimatorPlaybackController createTranslationController(AnimatedFloat target,
            float endValue) {
        // Cancels whatever controller was created last, so two alignment animations never drive
        // the home float at once.
        mOnControllerPreCreateCallback.run();
        PendingAnimation animation = new PendingAnimation(ALIGNMENT_DURATION);
        animation.add(target.animateToValue(endValue));
        AnimatorPlaybackController controller = animation.createPlaybackController();
        // Stores this controller's cancel dispatch, so the next create call ends it.
        mOnControllerPreCreateCallback = controller::dispatchOnCancel;
        return controller;
    }

    @Override
    public void dumpLogs(String prefix, PrintWriter pw) {
        // Prints the summed icon translation and the current ratio, then the model callbacks' own
        // state one tab deeper.
        pw.println(prefix + "TaskbarViewController:");
        pw.println(prefix + "\ttranslationY=" + getTaskbarViewTranslationY());
        pw.println(prefix + "\tmCurrentAlignmentRatio=" + mCurrentAlignmentRatio);
        mModelCallbacks.dumpLogs(prefix + "\t", pw);
    }

    /** What the taskbar view asks its controller. */
    public class TaskbarViewCallbacks {
        public View.OnClickListener getIconOnClickListener() {
            // Icon clicks go to the taskbar window context's item listener, not to this
            // controller.
            return mActivity.getItemOnClickListener();
        }

        public boolean areIconsVisible() {
            return TaskbarViewController.this.areIconsVisible();
        }

        /** Hover handling for the whole taskbar view; none here (subclass callbacks may add one). */
        public View.OnHoverListener getTaskViewOnHoverListener() {
            return null;
        }
    }
}
