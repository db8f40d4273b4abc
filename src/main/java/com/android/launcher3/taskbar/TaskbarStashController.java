/*
 * Tracks why the taskbar should be stashed as bits in mState, decides from them whether it should
 * be stashed, and animates the icons' translation, scale and alpha to match. Callers first change
 * flags with updateStateForFlag and then call applyState, which compares shouldStash with
 * mIsStashed and builds and starts an AnimatorSet. When that animation ends, the handle and insets
 * controllers are told, and any registered listeners are called. The transient taskbar also has
 * its own path: updateAndAnimateTransientTaskbar shows or hides it, and a delayed timeout on the
 * drag layer stashes it again. Heights reported to apps, the input method and touch handling come
 * from mState or mIsStashed.
 */
package com.android.launcher3.taskbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.android.launcher3.util.MultiValueAlpha;
import com.android.quickstep.AnimatedFloat;
import com.android.quickstep.util.animation.SpringAnimation;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * Decides, from its state flags, whether the taskbar is stashed (shrunk into its handle) or shown,
 * animates the icons between the two, and reports the heights that follow from it.
 */
public class TaskbarStashController implements TaskbarControllers.LoggableTaskbarController {
    protected static final String TAG = "TaskbarStashController";

    /**
     * The flags take bits 0 to 7 in the same order as FLAG_NAMES. getStateString relies on bit i
     * matching FLAG_NAMES[i], so a new flag needs a name at the same index.
     */
    public static final long FLAG_IN_APP = 1L;
    public static final long FLAG_STASHED_IN_APP_MANUAL = 1L << 1;
    public static final long FLAG_STASHED_IN_SYSUI_STATE = 1L << 2;
    public static final long FLAG_STASHED_IN_APP_SETUP = 1L << 3;
    public static final long FLAG_STASHED_IN_APP_IME = 1L << 4;
    public static final long FLAG_IN_STASHED_LAUNCHER_STATE = 1L << 5;
    public static final long FLAG_STASHED_IN_TASKBAR_ALL_APPS = 1L << 6;
    public static final long FLAG_STASHED_IN_APP_AUTO = 1L << 7;
    /**
     * Covers every in-app stash reason and leaves out FLAG_IN_APP and
     * FLAG_IN_STASHED_LAUNCHER_STATE, so isStashedInApp can be true while the launcher is showing.
     */
    private static final long FLAGS_STASHED_IN_APP = FLAG_STASHED_IN_APP_MANUAL
            | FLAG_STASHED_IN_SYSUI_STATE | FLAG_STASHED_IN_APP_SETUP | FLAG_STASHED_IN_APP_IME
            | FLAG_STASHED_IN_TASKBAR_ALL_APPS | FLAG_STASHED_IN_APP_AUTO;
    private static final String[] FLAG_NAMES = {"IN_APP", "STASHED_IN_APP_MANUAL",
            "STASHED_IN_SYSUI_STATE", "STASHED_IN_APP_SETUP", "STASHED_IN_APP_IME",
            "IN_STASHED_LAUNCHER_STATE", "STASHED_IN_TASKBAR_ALL_APPS", "STASHED_IN_APP_AUTO"};

    /** System UI flag: the input method is showing. */
    private static final long SYSUI_STATE_IME_SHOWING = 1L << 18;
    /**
     * Read by isManuallyStashedInSP, with false as the default when the key is absent.
     */
    private static final String SHARED_PREFS_STASHED_KEY = "taskbar_is_stashed";
    private static final long DEFAULT_STASH_DURATION = 300;
    /**
     * Delay in milliseconds before the shown transient taskbar stashes again.
     */
    private static final long TASKBAR_TIMEOUT_MS = 5000;
    private static final float STASHED_ICON_SCALE = 0.5f;
    protected static final float TASKBAR_HINT_SCALE = 0.95f;

    protected final TaskbarActivityContext mActivity;
    protected final SharedPreferences mPrefs;
    protected TaskbarControllers mControllers;

    /**
     * The wanted state as a bitmask. mIsStashed is the state the last started animation moved to,
     * and the two can differ until applyState runs.
     */
    protected long mState;
    public boolean mIsStashed;
    public boolean mIsImeShowing;
    protected AnimatorSet mAnimator;

    /**
     * Every change of value calls onIconTranslationYForStashChanged, which moves the taskbar view.
     */
    protected final AnimatedFloat mIconTranslationYForStash =
            new AnimatedFloat(this::onIconTranslationYForStashChanged);
    /** A spring that moves the icons instead of {@link #mIconTranslationYForStash}, when set. */
    protected SpringAnimation mIconTranslationYForSpringStash;
    /**
     * Both the scale and the alpha stay null until init runs, and the animation code skips them
     * while they are null.
     */
    protected AnimatedFloat mIconScaleForStash;
    protected MultiValueAlpha.AlphaProperty mIconAlphaForStash;

    protected int mStashedHeight;
    protected int mUnstashedHeight;
    /** Extra distance the pinned taskbar travels when it stashes. */
    protected int mAdditionTranslateYForStash;

    /**
     * Called with the target stash state each time a stash animation ends, including a cancelled
     * one.
     */
    private final List<Consumer<Boolean>> mOnStashAnimEndListeners = new ArrayList<>();
    private final Runnable mTimeoutRunnable = this::onTaskbarTimeout;

    /**
     * The preferences file name is the package name plus "_taskbar". Both heights are read here,
     * but only the stashed height is read again on configuration change.
     */
    public TaskbarStashController(TaskbarActivityContext activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(activity.getPackageName() + "_taskbar",
                android.content.Context.MODE_PRIVATE);
        mStashedHeight = TaskbarUtils.getTaskbarStashedHeight(activity);
        mUnstashedHeight = mActivity.getDefaultTaskbarWindowHeight();
    }

    /**
     * The controllers must be set first, because the icon scale and alpha come from the view
     * controller. applyState(0) then moves to the starting state with no visible animation, and
     * injectAfterInit runs last.
     */
    public void init(TaskbarControllers controllers, boolean setupUIVisible,
            TaskbarSharedState sharedState) {
        mControllers = controllers;
        OplusTaskbarViewController viewController = controllers.taskbarViewController;
        mIconScaleForStash = viewController.getTaskbarIconScaleForStash();
        mIconAlphaForStash = viewController.getTaskbarIconAlpha()
                .getProperty(TaskbarViewController.ALPHA_INDEX_STASH);

        boolean manuallyStashed = isManuallyStashedInSP();
        // A remembered manual stash is dropped when manual stashing is not supported, such as on
        // the transient taskbar or with three-button navigation.
        updateStateForFlag(FLAG_STASHED_IN_APP_MANUAL, manuallyStashed && supportsManualStashing());
        updateStateForFlag(FLAG_STASHED_IN_APP_AUTO, mActivity.isTransientTaskbar());
        updateStateForFlag(FLAG_STASHED_IN_APP_SETUP, setupUIVisible);
        updateStateForFlag(FLAG_IN_APP, true);
        applyState(0);
        injectAfterInit();
    }

    /** Work that needs the other controllers initialised first. */
    public void injectAfterInit() {
    }

    /**
     * Only the stashed height is refreshed. The unstashed height changes only through
     * setUnstashedHeight.
     */
    public void onConfigurationChanged(int configChanges) {
        mStashedHeight = TaskbarUtils.getTaskbarStashedHeight(mActivity);
    }

    public void onDestroy() {
        // The timeout is removed first so it cannot stash the taskbar later. Cancelling a running
        // set still ends it, so its end listeners run before the list is cleared.
        cancelTimeoutIfExists();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mOnStashAnimEndListeners.clear();
    }

    /**
     * Only mState changes here. Nothing moves until applyState or another method that animates is
     * called.
     */
    public void updateStateForFlag(long flag, boolean enabled) {
        if (enabled) {
            mState |= flag;
        } else {
            mState &= ~flag;
        }
    }

    public boolean hasAnyFlag(long flagMask) {
        return hasAnyFlag(mState, flagMask);
    }

    /**
     * Returns true if any bit of the mask is set. For example, flags 0b101 with mask 0b100 gives
     * true, and an empty mask always gives false.
     */
    public static boolean hasAnyFlag(long flags, long flagMask) {
        return (flags & flagMask) != 0;
    }

    public boolean isInApp() {
        return hasAnyFlag(FLAG_IN_APP);
    }

    public boolean isStashed() {
        return mIsStashed;
    }

    /** Whether the taskbar is, or would be, stashed while an app is on top. */
    public boolean isStashedInApp() {
        return hasAnyFlag(FLAGS_STASHED_IN_APP);
    }

    public boolean isInStashedLauncherState() {
        return hasAnyFlag(FLAG_IN_STASHED_LAUNCHER_STATE);
    }

    /** The user stashed the pinned taskbar (long press) and it is remembered. */
    public boolean isManuallyStashedInSP() {
        return mPrefs.getBoolean(SHARED_PREFS_STASHED_KEY, false);
    }

    public boolean isSmallScreenMode() {
        return OplusTaskbarManager.isSmallScreenMode(mActivity.getTaskbarProfile());
    }

    /** Only the pinned taskbar is stashed and unstashed by hand. */
    public boolean supportsManualStashing() {
        return !mActivity.isTransientTaskbar() && !mActivity.isThreeButtonNav();
    }

    /**
     * Returns true while the controllers or the UI controller are missing, so visual stashing is
     * allowed before init.
     */
    public boolean supportsVisualStashing() {
        return mControllers == null || mControllers.uiController == null
                || mControllers.uiController.supportsVisualStashing();
    }

    public int getStashedHeight() {
        return mStashedHeight;
    }

    public int getUnstashedHeight() {
        return mUnstashedHeight;
    }

    public void setUnstashedHeight(int unstashedHeight) {
        mUnstashedHeight = unstashedHeight;
    }

    /** Height of the taskbar as apps see it (their bottom inset). */
    public int getContentHeightToReportToApps() {
        // A stash caused only by the input method or the taskbar's all apps still reports the full
        // height. For example, IN_APP|STASHED_IN_APP_IME reports mUnstashedHeight, while
        // STASHED_IN_APP_MANUAL reports mStashedHeight even if FLAG_IN_APP is clear.
        if (supportsVisualStashing() && hasAnyFlag(FLAGS_STASHED_IN_APP
                & ~(FLAG_STASHED_IN_APP_IME | FLAG_STASHED_IN_TASKBAR_ALL_APPS))) {
            return mStashedHeight;
        }
        return mUnstashedHeight;
    }

    /** Height above which the input method is placed. */
    public int getContentHeightForIme() {
        // Follows mIsStashed, which switches when the animation starts, so the value changes
        // before the icons finish moving.
        return mIsStashed ? mStashedHeight : mUnstashedHeight;
    }

    /** Height of the window part that takes touches. */
    public int getTouchableHeight() {
        return mIsStashed ? mStashedHeight : mUnstashedHeight;
    }

    public long getTaskbarStashStartDelayForIme() {
        return 0;
    }

    public void updateStateForSysuiFlags(long changeFlags, long systemUiStateFlags,
            boolean skipAnim) {
        // Only the IME-showing bit of the system UI flags is read. It becomes the IME stash flag,
        // and the state is then applied, animated unless skipAnim is set.
        mIsImeShowing = hasAnyFlag(systemUiStateFlags, SYSUI_STATE_IME_SHOWING);
        updateStateForFlag(FLAG_STASHED_IN_APP_IME, mIsImeShowing);
        applyState(skipAnim ? 0 : DEFAULT_STASH_DURATION);
    }

    public void applyState() {
        applyState(DEFAULT_STASH_DURATION);
    }

    public void applyState(long duration) {
        applyState(duration, 0);
    }

    /** Stashes or shows the taskbar when its flags call for the other state. */
    public void applyState(long duration, long startDelay) {
        boolean shouldStash = shouldStash();
        // Does nothing when the target already matches and no animation is pending. If a set is
        // pending, it is rebuilt even for the same target so the new duration and delay apply.
        if (shouldStash == mIsStashed && mAnimator == null) {
            return;
        }
        createAnimToIsStashed(shouldStash, duration, startDelay, true, 0L, 0f);
        if (mAnimator != null) {
            mAnimator.start();
        }
    }

    protected boolean shouldStash() {
        if (!supportsVisualStashing()) {
            return false;
        }
        // Inside an app, any in-app reason stashes the taskbar. Otherwise only the launcher-state
        // flag does, so IN_APP|STASHED_IN_APP_IME stashes while STASHED_IN_APP_IME alone does not.
        return isInApp() ? hasAnyFlag(FLAGS_STASHED_IN_APP)
                : hasAnyFlag(FLAG_IN_STASHED_LAUNCHER_STATE);
    }

    /** Builds {@link #mAnimator} moving the icons to the stashed or the shown state. */
    protected void createAnimToIsStashed(boolean isStashed, long duration, long startDelay,
            boolean animateBg, long changedFlags, float startVelocity) {
        // Cancelling the old set runs its end listener while mAnimator still points to it, so that
        // listener clears the field before the new set replaces it.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        // The icons drop by the height difference. For example, heights of 100 and 20 give a
        // translation of 80 when stashing and 0 when shown.
        float translation = isStashed ? mUnstashedHeight - mStashedHeight : 0f;
        List<Animator> anims = new ArrayList<>();
        anims.add(mIconTranslationYForStash.animateToValue(translation));
        if (mIconScaleForStash != null) {
            anims.add(mIconScaleForStash.animateToValue(isStashed ? STASHED_ICON_SCALE : 1f));
        }
        if (mIconAlphaForStash != null) {
            anims.add(mIconAlphaForStash.animateToValue(isStashed ? 0f : 1f));
        }
        set.playTogether(anims);
        // A negative duration falls back to the 300 ms default.
        set.setDuration(duration < 0 ? DEFAULT_STASH_DURATION : duration);
        set.setStartDelay(startDelay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag switches at start rather than at end, so the height getters and
                // applyState see the new target at once.
                mIsStashed = isStashed;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared only if it still holds this set, so a replaced set that
                // ends late cannot clear its successor. The listeners are iterated over a copy so
                // they can remove themselves during the call.
                if (mAnimator == animation) {
                    mAnimator = null;
                }
                onIsStashedChanged(isStashed);
                for (Consumer<Boolean> listener : new ArrayList<>(mOnStashAnimEndListeners)) {
                    listener.accept(isStashed);
                }
            }
        });
        // The set is stored but not started, and each caller decides whether to start it.
        mAnimator = set;
    }

    /** The stash state settled: the handle and the reported heights follow it. */
    protected void onIsStashedChanged(boolean isStashed) {
        // Before init there are no controllers to tell.
        if (mControllers == null) {
            return;
        }
        mControllers.stashedHandleViewController.onIsStashedChanged(isStashed);
        mControllers.taskbarInsetsController.onTaskbarWindowHeightOrInsetsChanged();
    }

    private void onIconTranslationYForStashChanged() {
        if (mControllers != null) {
            mControllers.taskbarViewController.getTaskbarView()
                    .setTranslationY(mIconTranslationYForStash.value);
        }
    }

    /**
     * A set that is built but not started, or has a pending start delay, does not count as
     * running.
     */
    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void finishCurrentStashAnimation() {
        if (mAnimator != null) {
            // end() jumps to the final values, so the end listener runs and the stash state
            // settles immediately.
            mAnimator.end();
        }
    }

    public void addOnStashAnimEndListener(Consumer<Boolean> listener) {
        mOnStashAnimEndListeners.add(listener);
    }

    public void removeOnStashAnimEndListener(Consumer<Boolean> listener) {
        mOnStashAnimEndListeners.remove(listener);
    }

    /** Stashes (true) or shows (false) the transient taskbar. */
    @Nullable
    public Animator updateAndAnimateTransientTaskbar(boolean stash) {
        return updateAndAnimateTransientTaskbar(stash, true, true, 0f);
    }

    /**
     * @param shouldBounce unused by this base, kept for the callers' order
     * @param applyNow start the change at once rather than leaving it built in mAnimator
     * @return the started (or built) animation, null when nothing changes
     */
    @Nullable
    public Animator updateAndAnimateTransientTaskbar(boolean stash, boolean shouldBounce,
            boolean applyNow, float startVelocity) {
        // Only the transient taskbar takes this path, and the pinned taskbar gets null.
        if (!mActivity.isTransientTaskbar()) {
            return null;
        }
        updateStateForFlag(FLAG_STASHED_IN_APP_AUTO, stash);
        boolean shouldStash = shouldStash();
        if (shouldStash == mIsStashed && mAnimator == null) {
            return null;
        }
        createAnimToIsStashed(shouldStash, DEFAULT_STASH_DURATION, 0, true,
                FLAG_STASHED_IN_APP_AUTO, startVelocity);
        // With applyNow false, the set stays in mAnimator unstarted. A later applyState then sees
        // it pending and rebuilds it.
        if (applyNow && mAnimator != null) {
            mAnimator.start();
        }
        if (!stash) {
            // Showing the taskbar starts the countdown that stashes it again.
            tryStartTaskbarTimeout();
        }
        return mAnimator;
    }

    /** The shown transient taskbar stashes again after a while without touches. */
    public void tryStartTaskbarTimeout() {
        // Any pending timeout is removed before posting, so at most one is queued. Nothing is
        // posted for the pinned taskbar or while the taskbar is stashed.
        cancelTimeoutIfExists();
        if (mActivity.isTransientTaskbar() && !mIsStashed) {
            mActivity.getDragLayer().postDelayed(mTimeoutRunnable, TASKBAR_TIMEOUT_MS);
        }
    }

    public void cancelTimeoutIfExists() {
        mActivity.getDragLayer().removeCallbacks(mTimeoutRunnable);
    }

    private void onTaskbarTimeout() {
        // While auto-hide is suspended, the timeout does nothing and is not posted again. Another
        // tryStartTaskbarTimeout call is needed to restart it.
        if (mControllers != null && mControllers.taskbarAutohideSuspendController.isSuspended()) {
            return;
        }
        updateAndAnimateTransientTaskbar(true);
    }

    /** Leaving the taskbar's all apps lets the taskbar stash again. */
    public void maybeResetStashedInAppAllApps() {
        // The flag is checked first, so an unchanged state causes no applyState call.
        if (hasAnyFlag(FLAG_STASHED_IN_TASKBAR_ALL_APPS)) {
            updateStateForFlag(FLAG_STASHED_IN_TASKBAR_ALL_APPS, false);
            applyState();
        }
    }

    /** The icons shrink a little while the user presses to stash (and grow back). */
    public void startStashHint(boolean animateForward) {
        if (mIconScaleForStash != null) {
            // This animation starts on its own, outside mAnimator, so a later stash animation sets
            // the scale again.
            mIconScaleForStash.animateToValue(animateForward ? TASKBAR_HINT_SCALE : 1f).start();
        }
    }

    /** The handle hints towards showing the taskbar (and settles back). */
    public void startUnstashHint(boolean animateForward) {
        if (mControllers != null) {
            mControllers.stashedHandleViewController.startUnstashHint(animateForward);
        }
    }

    /**
     * For example, flags 0b101 give "[IN_APP|STASHED_IN_SYSUI_STATE]" and 0 gives "[]". Bits above
     * 7 are not printed.
     */
    public static String getStateString(long flags) {
        StringJoiner joiner = new StringJoiner("|", "[", "]");
        for (int i = 0; i < FLAG_NAMES.length; i++) {
            if ((flags & (1L << i)) != 0) {
                joiner.add(FLAG_NAMES[i]);
            }
        }
        return joiner.toString();
    }

    @Override
    public void dumpLogs(String prefix, PrintWriter pw) {
        pw.println(prefix + "TaskbarStashController:");
        pw.println(prefix + "\tmState=" + getStateString(mState));
        pw.println(prefix + "\tmIsStashed=" + mIsStashed);
        pw.println(prefix + "\tmStashedHeight=" + mStashedHeight);
        pw.println(prefix + "\tmUnstashedHeight=" + mUnstashedHeight);
    }
}
