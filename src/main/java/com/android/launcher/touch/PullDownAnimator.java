/*
 * Drives the home screen's pull-down effect: as a drag reports progress, springs shrink and fade
 * the drag layer, slide it down, and blur the background through the blur scrim controller.
 * initAnimator must run first; it attaches the scrim and builds four springs, and onDrag and
 * dragStart act only once it has run. At drag end the activity-started flag chooses between
 * settling toward the launched app (scale 0.92, alpha 0, full blur) or back to the launcher
 * (progress 0). On the way back, the progress spring's end listener may call resetScreenStatus,
 * which detaches the scrim and drops every spring so a later initAnimator starts fresh. It can
 * also start an activity on a pool thread or open the system search.
 */
package com.android.launcher.touch;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.FloatProperty;
import android.util.Log;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.PlatformLevelUtils;
import com.android.launcher.Launcher;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.Utilities;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.taskbar.OplusTaskbarLauncherStateController;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.quickstep.ViewUtils;
import com.android.quickstep.util.animation.AbsAnimation;
import com.android.quickstep.util.animation.AnimInfo;
import com.android.quickstep.util.animation.AnimationImpl;
import com.android.quickstep.util.animation.DynamicAnimation;
import com.android.quickstep.util.animation.HandFollowSpringAnimProxy;
import com.android.quickstep.util.animation.SpringAnimation;
import com.android.quickstep.util.animation.SpringForce;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;
import com.oplus.quickstep.multiwindow.MultiWindowManager;

public class PullDownAnimator {
    /**
     * Smallest progress step the progress and translation springs treat as a visible change; the
     * scale spring uses the finer value below.
     */
    private static final float ANIMATION_MINI_CHANGE_PROGRESS = 0.001f;
    private static final float ANIMATION_MINI_CHANGE_SCALE = 5.0E-4f;
    private static final float BLUR_ANIMATE_THRESHOLD = 0.1f;
    /**
     * Stack depth passed to Debug.getCallers in the teardown logs; animateToTarget and dragEnd
     * pass the literal 6 instead.
     */
    private static final int CALLER_DEPTH = 6;
    private static final float DISTANCE_THRESHOLD_PX = 350.0f;
    private static final float DRAG_LAYER_ANIMATION_ALPHA = 0.0f;
    private static final float DRAG_LAYER_ANIMATION_SCALE = 0.92f;
    private static final float DRAG_LAYER_TRANSLATION_Y_PX = 300.0f;
    /**
     * Blur radius at full progress; updateBlurRadius maps progress 0..1 onto 0..240, so progress
     * 0.25 gives radius 60.
     */
    public static final float LAUNCHER_BLUR_RADIUS_MAX = 240.0f;
    private static final float PULL_DOWN_ANIMATION_FRACTION = 1.5f;
    private static final float SPRING_DAMPING = 1.0f;
    private static final float SPRING_STIFFNESS = 200.0f;
    private static final float SPRING_STIFFNESS_DRAG_END_TO_LAUNCHER = 150.0f;
    private static final String TAG = "PullDownAnimator";
    private static final float VELOCITY_THRESHOLD_DP_PER_SECOND = 1000.0f;
    /**
     * Read at drag end to choose between animating to the app and animating back to the launcher.
     */
    private boolean mActivityStarted;
    private DynamicAnimation.OnAnimationEndListener mAnimEndListener;
    private BlurScrimWindowController mBlurScrimWindowController;
    protected OplusDragLayer mDragLayer;
    private HandFollowSpringAnimProxy mAlphaAnim;
    /**
     * Set by initAnimator and cleared by resetScreenStatus; it guards onDrag, dragStart and the
     * teardown methods.
     */
    private boolean mInit;
    private boolean mIsRepeatStartSupport;
    protected Launcher mLauncher;
    /**
     * Current pull progress, normally written through the PROGRESS spring; any value above 0
     * counts as showing.
     */
    public float mProgress;
    private SpringAnimation mProgressAnim;
    private HandFollowSpringAnimProxy mScaleAnim;
    private boolean mStartDragging;
    private SpringAnimation mTranslationAnim;
    /**
     * Translation progress 0..1, turned into a downward offset of up to 300 px on the drag layer.
     */
    private float mTranslationProgress;
    /**
     * Lets the progress spring read and write mProgress; every write goes through updateProgress,
     * so the blur follows each spring frame.
     */
    private static final FloatProperty<PullDownAnimator> PROGRESS = new FloatProperty<PullDownAnimator>("PULL_PROGRESS") {
        @Override
        public Float get(PullDownAnimator animator) {
            return animator.mProgress;
        }

        @Override
        public void setValue(PullDownAnimator animator, float progress) {
            animator.updateProgress(progress);
        }
    };
    /**
     * Lets the translation spring drive the drag layer's vertical offset through
     * updateTranslationY.
     */
    private static final FloatProperty<PullDownAnimator> TRANSLATION_Y = new FloatProperty<PullDownAnimator>("PULL_TRANSLATION_Y") {
        @Override
        public Float get(PullDownAnimator animator) {
            return animator.mTranslationProgress;
        }

        @Override
        public void setValue(PullDownAnimator animator, float progress) {
            animator.updateTranslationY(progress);
        }
    };

    public PullDownAnimator(Launcher launcher) {
        this.mIsRepeatStartSupport = false;
        this.mStartDragging = false;
        this.mActivityStarted = false;
        // With repeat-start support, a progress spring that settles while a new drag is already
        // under way leaves the state alone; otherwise it always resets the screen.
        this.mAnimEndListener = (animation, canceled, value, velocity) -> {
            LogUtils.d(TAG, "Progress spring anim end, RepeatStartSupport = " + this.mIsRepeatStartSupport + ",isInDragging = " + this.mStartDragging);
            if (this.mIsRepeatStartSupport) {
                if (!isInDragging()) {
                    resetScreenStatus(false);
                }
            } else {
                resetScreenStatus(false);
            }
        };
        this.mLauncher = launcher;
    }

    public float getDistanceThreshold() {
        return 350.0f;
    }

    public float getVelocityThreshold() {
        return 1000.0f;
    }

    public float getPullDownAnimFraction() {
        return 1.5f;
    }

    public float getBlurAnimThreshold() {
        return 0.1f;
    }

    private void detachBlurScrimDelayed() {
        LogUtils.d(TAG, "Delay detach running");
        this.mBlurScrimWindowController.detach();
    }

    /**
     * Any end listener left from an earlier return to the launcher is removed first, even when
     * setup is then skipped. Setup is skipped if already set up, with no launcher, after the
     * launcher has stopped, or in multi-window mode.
     */
    public void initAnimator() {
        if (this.mProgressAnim != null) {
            removeProgressListener();
        }
        if (this.mInit) {
            LogUtils.w(TAG, "Animator has inited");
        } else if (this.mLauncher == null) {
            LogUtils.w(TAG, " initAnimator: mLauncher instance Error");
        } else if (this.mLauncher.isStoped()) {
            LogUtils.w(TAG, " initAnimator: launcher stoped。");
        } else if (this.mLauncher.getDeviceProfile().config().isMultiWindowMode()) {
            LogUtils.w(TAG, "devices is in MultiWindowMode");
        } else {
            LogUtils.i(TAG, "initAnimator: ");
            this.mBlurScrimWindowController = this.mLauncher.getBlurScrimWindowController();
            this.mDragLayer = this.mLauncher.getDragLayer();
            // Pivot at the centre, so scaling toward 0.92 shrinks the layer toward its middle.
            float pivotX = ((float) this.mDragLayer.getWidth()) * 0.5f;
            float pivotY = ((float) this.mDragLayer.getHeight()) * 0.5f;
            this.mDragLayer.setPivotX(pivotX);
            this.mDragLayer.setPivotY(pivotY);
            if (!AppFeatureUtils.isSupportSearchBoxIntegration()) {
                this.mBlurScrimWindowController.attach(null);
            }
            this.mInit = true;
            this.mIsRepeatStartSupport = FeatureOption.getSIsSearchRepeatStartSupport();
            setActivityStarted(false);
            // All four springs share this scaled stiffness and damping 1.0; animateToTarget later
            // lowers it to 150 when heading back to the launcher.
            float stiffness = AbsAnimation.getScaledStiffness(SPRING_STIFFNESS);
            this.mProgressAnim = new SpringAnimation(this, PROGRESS).setSpring(new SpringForce(1.0f).setStiffness(stiffness).setDampingRatio(SPRING_DAMPING)).setMinimumVisibleChange(ANIMATION_MINI_CHANGE_PROGRESS);
            this.mTranslationAnim = new SpringAnimation(this, TRANSLATION_Y).setSpring(new SpringForce(1.0f).setStiffness(stiffness).setDampingRatio(SPRING_DAMPING)).setMinimumVisibleChange(ANIMATION_MINI_CHANGE_PROGRESS);
            AnimationImpl animation = this.mDragLayer.getAnimationImpl();
            // Scale spring starts at the layer's current scale with 0.92 as its end value, and the
            // alpha spring below starts at the current alpha with 0 as its end value, both tagged
            // with the pull-down search hand-follow scene.
            this.mScaleAnim = animation.createScaleHandFollowAnim(new AnimInfo(this.mDragLayer.getScaleX(), 0.92f).setSceneFlag(8).setHandFollowScene(AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH));
            this.mScaleAnim.getSpringAnimation().getSpring().setStiffness(stiffness).setDampingRatio(SPRING_DAMPING);
            this.mScaleAnim.getSpringAnimation().setMinimumVisibleChange(ANIMATION_MINI_CHANGE_SCALE);
            this.mAlphaAnim = animation.createAlphaHandFollowAnim(new AnimInfo(this.mDragLayer.getAlpha(), 0.0f).setSceneFlag(8).setHandFollowScene(AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH));
            this.mAlphaAnim.getSpringAnimation().getSpring().setStiffness(stiffness).setDampingRatio(SPRING_DAMPING);
        }
    }

    public boolean isInit() {
        return this.mInit;
    }

    public boolean isRepeatStartSupport() {
        return this.mIsRepeatStartSupport;
    }

    /**
     * A running taskbar icon-alignment animation is jumped to its end before the new progress and
     * blur radius are applied.
     */
    private void updateProgress(float progress) {
        OplusTaskbarLauncherStateController controller = TaskbarUtils.getTaskbarLauncherStateController();
        if (controller != null && controller.isIconAlignmentAnimating()) {
            controller.finishIconAlignmentAnimation();
        }
        this.mProgress = progress;
        updateBlurRadius(progress);
    }

    /**
     * Example: displacement 0.5 moves the drag layer down 150 px. The offset is skipped once
     * resetScreenStatus has dropped the layer reference.
     */
    private void updateTranslationY(float displacement) {
        this.mTranslationProgress = displacement;
        if (this.mDragLayer != null) {
            this.mDragLayer.setTranslationY(Utilities.mapRange(this.mTranslationProgress, 0.0f, DRAG_LAYER_TRANSLATION_Y_PX));
        }
    }

    /**
     * The radius is cast to int, so fractions are truncated: progress 0.3 gives 72.
     */
    public void updateBlurRadius(float progress) {
        this.mBlurScrimWindowController.blurPullDownBackground(this.mDragLayer, (int) Utilities.mapRange(progress, 0.0f, LAUNCHER_BLUR_RADIUS_MAX));
    }

    public boolean isPullDownAnimatorShowing() {
        return this.mProgress > 0.0f;
    }

    /**
     * Repeated values and calls before initAnimator are ignored, and nothing moves in split-screen
     * mode on exp builds. Example: progress 0.5 sends scale toward 0.96, alpha toward 0.5, and
     * progress and translation toward 0.5.
     */
    public void onDrag(float progress) {
        if (progress != this.mProgress && this.mInit) {
            if (!MultiWindowManager.isInSplitScreenMode(this.mLauncher.getDisplayId()) || !FeatureOption.isExp) {
                this.mScaleAnim.animateToFinalPosition(Utilities.mapRange(progress, 1.0f, DRAG_LAYER_ANIMATION_SCALE));
                this.mAlphaAnim.animateToFinalPosition(Utilities.mapRange(progress, 1.0f, 0.0f));
                this.mProgressAnim.animateToFinalPosition(progress);
                this.mTranslationAnim.animateToFinalPosition(progress);
            }
        }
    }

    /**
     * Popups above the home screen are closed immediately once the springs head toward the app
     * state.
     */
    public void toApp(float velocity) {
        animateToTarget(true, velocity);
        OplusPopupContainerWithArrow.closeOpenContainerImmediately(this.mLauncher);
    }

    /**
     * The activity flag is cleared first so a later drag end also returns to the launcher; the
     * pull-down special scene is then cleared.
     */
    public void toLauncher() {
        if (!this.mInit) {
            LogUtils.w(TAG, "toLauncher, not init");
            return;
        }
        setActivityStarted(false);
        animateToTarget(false, 0.0f);
        SpecialSceneHelper.INSTANCE.get().clearPullDownScene();
    }

    /**
     * With clearGlobalVisibility true the scrim is detached only after the next drawn frame;
     * otherwise at once. The translation is reset to 0 before the drag layer reference is dropped,
     * because updateTranslationY does nothing once it is null. Afterwards mInit is false, so
     * onDrag and dragStart do nothing until initAnimator runs again.
     */
    public void resetScreenStatus(boolean clearGlobalVisibility) {
        LogUtils.d(TAG, "resetScreenStatus, homeGestureReason=" + clearGlobalVisibility);
        if (this.mBlurScrimWindowController != null) {
            if (clearGlobalVisibility) {
                // Detach the blur scrim once the drag layer has drawn its next frame.
                ViewUtils.postFrameDrawn(this.mLauncher.getDragLayer(), () -> detachBlurScrimDelayed());
            } else {
                this.mBlurScrimWindowController.detach();
            }
        }
        setActivityStarted(false);
        this.mInit = false;
        this.mStartDragging = false;
        updateTranslationY(0.0f);
        this.mDragLayer = null;
        this.mAlphaAnim = null;
        this.mScaleAnim = null;
        this.mProgressAnim = null;
        this.mProgress = 0.0f;
        this.mTranslationProgress = 0.0f;
    }

    public void animateToTarget(boolean toApp, float velocity) {
        animateToTarget(toApp, velocity, true);
    }

    /**
     * The local named scale is the progress target: 1 toward the app, 0 toward the launcher. Only
     * the launcher direction adds the end listener, so reaching full progress toward the app never
     * resets the screen. Translation returns to 0 in both directions. The lowered stiffness stays
     * on these spring objects until initAnimator builds new ones.
     */
    public void animateToTarget(boolean toApp, float velocity, boolean clearFollowScene) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "animateToTarget, toApp = " + toApp + ", mProgress = " + this.mProgress + ", velocity = " + velocity + ", clearHandFollowFlag=" + clearFollowScene + ", caller=" + Debug.getCallers(6));
        }
        // Hand-follow flags are cleared on the launcher's current drag layer, so this needs a
        // launcher even when the springs are null.
        if (clearFollowScene) {
            this.mLauncher.getDragLayer().getAnimationImpl().clearAlphaHandFollowFlag(AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH);
            this.mLauncher.getDragLayer().getAnimationImpl().clearScaleHandFollowFlag(AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH);
        }
        float scale = 1.0f;
        float targetScale = toApp ? DRAG_LAYER_ANIMATION_SCALE : 1.0f;
        float targetAlpha = toApp ? 0.0f : 1.0f;
        if (!toApp) {
            scale = 0.0f;
        }
        if (this.mProgressAnim != null) {
            this.mProgressAnim.animateToFinalPosition(scale);
            if (!toApp) {
                this.mProgressAnim.getSpring().setStiffness(SPRING_STIFFNESS_DRAG_END_TO_LAUNCHER);
                this.mProgressAnim.addEndListener(this.mAnimEndListener);
            } else {
                this.mProgressAnim.removeEndListener(this.mAnimEndListener);
            }
        }
        if (this.mTranslationAnim != null) {
            this.mTranslationAnim.getSpring().setStiffness(SPRING_STIFFNESS_DRAG_END_TO_LAUNCHER);
            this.mTranslationAnim.animateToFinalPosition(0.0f);
        }
        if (this.mScaleAnim != null) {
            if (!toApp) {
                this.mScaleAnim.getSpringAnimation().getSpring().setStiffness(SPRING_STIFFNESS_DRAG_END_TO_LAUNCHER);
            }
            this.mScaleAnim.animateToFinalPosition(targetScale);
        }
        if (this.mAlphaAnim != null) {
            if (!toApp) {
                this.mAlphaAnim.getSpringAnimation().getSpring().setStiffness(SPRING_STIFFNESS_DRAG_END_TO_LAUNCHER);
            }
            this.mAlphaAnim.animateToFinalPosition(targetAlpha);
        }
    }

    /**
     * Sets progress and blur directly, bypassing the spring, and only while set up.
     */
    public void forceResetBlurProgress(float progress) {
        if (this.mInit) {
            this.mProgress = progress;
            updateBlurRadius(progress);
        }
    }

    /**
     * Marks a drag in progress so dragEnd will act and the end listener can hold off the reset.
     */
    public void dragStart() {
        LogUtils.d(TAG, "dragStart, mInit:" + this.mInit);
        if (this.mInit) {
            this.mStartDragging = true;
        }
    }

    /**
     * Cancels any pull-down detection in progress when the launcher resumes.
     */
    public void onLauncherResume() {
        if (this.mLauncher.getPullDownDetectController() != null) {
            this.mLauncher.getPullDownDetectController().pullCancel();
        }
    }

    /**
     * Acts once per drag, because the flag is cleared before the target is chosen.
     */
    public void dragEnd(float velocity) {
        if (isInDragging()) {
            this.mStartDragging = false;
            LogUtils.i(TAG, "dragEnd: velocity=" + velocity + ", caller=" + Debug.getCallers(6));
            calculateTargetWhenDragEnd(velocity);
        }
    }

    public void calculateTargetWhenDragEnd(float velocity) {
        LogUtils.d(TAG, "calculateTargetWhenDragEnd: isActivityStarted=" + isActivityStarted() + ", velocity=" + velocity);
        if (!isActivityStarted()) {
            toLauncher();
        } else {
            toApp(velocity);
        }
    }

    public boolean isActivityStarted() {
        return this.mActivityStarted;
    }

    public void setActivityStarted(boolean activityStarted) {
        Log.i(TAG, "setActivityStarted: started=" + activityStarted);
        this.mActivityStarted = activityStarted;
    }

    public boolean isInDragging() {
        return this.mStartDragging;
    }

    /**
     * With repeat-start support during a drag, only the activity flag is cleared, so the coming
     * drag end returns to the launcher; otherwise it animates back now.
     */
    public void onActionQuite() {
        LogUtils.d(TAG, "onActionQuite: mIsRepeatStartSupport=" + this.mIsRepeatStartSupport + ", isInDragging=" + isInDragging());
        if (this.mIsRepeatStartSupport && isInDragging()) {
            setActivityStarted(false);
        } else {
            toLauncher();
        }
    }

    /**
     * Stops only the progress spring, leaving the blur at its last value.
     */
    public void cancelBlurAnima() {
        if (this.mProgressAnim != null && this.mProgressAnim.isRunning()) {
            this.mProgressAnim.cancel();
        }
    }

    public void cancelAllAnimator() {
        cancelAllAnimator(false);
    }

    /**
     * Scale and alpha springs are cancelled whenever they exist, while progress and translation
     * are cancelled only if running.
     */
    public void cancelAllAnimator(boolean keepTranslation) {
        if (this.mScaleAnim != null && this.mScaleAnim.getSpringAnimation() != null) {
            this.mScaleAnim.getSpringAnimation().cancel();
        }
        if (this.mAlphaAnim != null && this.mAlphaAnim.getSpringAnimation() != null) {
            this.mAlphaAnim.getSpringAnimation().cancel();
        }
        if (this.mProgressAnim != null && this.mProgressAnim.isRunning()) {
            this.mProgressAnim.cancel();
        }
        if (this.mTranslationAnim != null && this.mTranslationAnim.isRunning()) {
            this.mTranslationAnim.cancel();
        }
    }

    /**
     * Tears down at once without a return animation: hand-follow flags cleared, springs stopped,
     * then reset with the frame-delayed scrim detach.
     */
    public void destroyAnimAsHomeGesture() {
        if (this.mInit) {
            this.mLauncher.getDragLayer().getAnimationImpl().clearAlphaHandFollowFlag(AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH);
            this.mLauncher.getDragLayer().getAnimationImpl().clearScaleHandFollowFlag(AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "destroyAnimatorForBlur: " + Debug.getCallers(CALLER_DEPTH));
            }
            cancelAllAnimator();
            resetScreenStatus(true);
        }
    }

    /**
     * Clears the dragging flag before animating back so the end listener resets the screen even
     * with repeat-start support.
     */
    public void destroyAnimatorIfNeeded() {
        if (this.mInit) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "destroyAnimatorIfNeeded: mProgress = " + this.mProgress + Debug.getCallers(CALLER_DEPTH));
            }
            this.mStartDragging = false;
            toLauncher();
        }
    }

    /**
     * Keeps a settling return from resetting state that initAnimator is about to rebuild.
     */
    public void removeProgressListener() {
        if (this.mProgressAnim != null) {
            this.mProgressAnim.removeEndListener(this.mAnimEndListener);
        }
    }

    /**
     * When the platform animation level is valid the launcher's configured level decides;
     * otherwise a Gaussian level of 1 means light.
     */
    public static boolean isLightAnimation(Context context) {
        if (PlatformLevelUtils.isAnimationLevelValid()) {
            return LauncherAnimConfig.isLevelBOrBPlus();
        }
        return PlatformLevelUtils.getGaussianLevel(context) == 1;
    }

    /**
     * Runs the start on a pool thread; if the activity is missing, the home screen is animated
     * back on the main thread.
     */
    public void startShelf(Launcher launcher, Intent intent) {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> launchShelfActivity(launcher, intent));
    }

    /**
     * If no activity matches the intent, the launcher is animated back on the UI thread, since
     * this runs on a pool thread.
     */
    private void launchShelfActivity(Launcher launcher, Intent intent) {
        try {
            launcher.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "start activity failed, ShelfMainActivity not found!");
            launcher.runOnUiThread(() -> toLauncher());
        }
    }

    /**
     * Fetches the system search service by name and passes every argument through unchanged.
     */
    public void startSearchApp(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
        ((SearchManager) this.mLauncher.getSystemService("search")).startSearch(initialQuery, selectInitialQuery, launchActivity, appSearchData, globalSearch);
    }
}
