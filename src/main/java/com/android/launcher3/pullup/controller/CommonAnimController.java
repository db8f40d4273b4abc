/*
 * Drives the pull-up gesture's visuals from one progress value between 0 and 1. That value comes
 * either from direct setProgress calls while dragging or from an ObjectAnimator acting through
 * PULL_UP_PROGRESS. doPullUpViewAnim maps it onto depth and blur, the scale and alpha of the
 * workspace, page indicator and hotseat, and the pull-up view's vertical translation.
 * getCurrentAnimation builds and stores a new playback controller, and getScaleSet,
 * resetGSearchView and the end listener all act on that stored controller. Separately, a repeating
 * ValueAnimator redraws a shimmer layout each frame, using two scan bitmaps that are decoded on a
 * helper handler.
 */
package com.android.launcher3.pullup.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.FloatProperty;

import com.android.common.config.AnimationConstant;
import com.android.launcher.Launcher;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.pullup.PullUpInfo;
import com.android.launcher3.pullup.PullUpOperatorManager;
import com.android.launcher3.pullup.anim.AnimManager;
import com.android.launcher3.pullup.anim.PullUpLauncherManager;
import com.android.launcher3.pullup.itf.IAnimItf;
import com.android.launcher3.pullup.itf.IDoOperatorItf;
import com.android.launcher3.pullup.shimmer.ShimmerManager;
import com.android.launcher3.pullup.view.CommonPullUpView;
import com.android.launcher3.uioverrides.states.OplusDepthController;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.BitmapUtils;

public class CommonAnimController implements IAnimItf {
    private static final String TAG = "CommonAnimController";

    public static final float PROGRESS_START = 0f;
    public static final float PROGRESS_FINISH = 1.0f;

    /**
     * Lets ObjectAnimator drive mProgress; setValue goes through setProgress, so every animated
     * frame also repaints the launcher views via doPullUpViewAnim.
     */
    public static final FloatProperty<CommonAnimController> PULL_UP_PROGRESS =
            new FloatProperty<CommonAnimController>("pull_up_gsearch") {
                @Override
                public Float get(CommonAnimController animController) {
                    return animController.mProgress;
                }

                @Override
                public void setValue(CommonAnimController animController, float fl) {
                    animController.setProgress(fl);
                }
            };

    /**
     * doPullUpViewAnim sets this on every call, whether the progress comes from a finger drag or
     * from the animator's setValue.
     */
    private static final int DRAGGING = 101;

    /**
     * startLauncherActivity and the animation-start callback set this; isAnimating compares
     * against it alone.
     */
    private static final int ANIMATING = 102;

    /**
     * Length of one shimmer sweep in milliseconds.
     */
    private static final long SHIMMER_DURATION = 1500;

    private static final long DEFAULT_DURATION = 800;

    /**
     * Twelve repeats after the first play gives 13 sweeps, so an uncancelled shimmer lasts 13 ×
     * 1500 = 19500 ms.
     */
    private static final int MAX_SHIMMER_REPEAT_COUNT = 12;

    private Bitmap mScanBitmap;
    private Bitmap mScanBitmap2;

    /**
     * The same Runnable instance is kept so it can be removed before reposting and again in
     * onDestroy.
     */
    private Runnable mGetScanBitmapRl;

    private boolean mStartShimmer = false;

    /**
     * Built lazily by makeShimmerAnim and set back to null by destroyShimmer, so the next
     * startShimmer builds a fresh one.
     */
    private ValueAnimator mValueAnimator = null;

    /**
     * Holds 800 ms as a float and is cast back to long when the PendingAnimation is created.
     */
    private final float mDefaultDuration;

    private CommonPullUpView mCommonPullUpView;

    private PullUpLauncherManager mLauncherManager;

    private float mProgress;

    private AnimatorPlaybackController mCurrentAnimation;

    private Launcher mLauncher;
    private OplusDepthController mDepthController;
    private OplusWorkspace mWorkspace;
    private OplusHotseat mHotSeat;

    /**
     * Both values hold the real screen height. The view's translationY is mScreenHeightPx -
     * progress × mShiftRange, so at progress 0 the view sits one full screen below and at progress
     * 1 it reaches 0.
     */
    private float mShiftRange;
    private float mScreenHeightPx;

    private IDoOperatorItf mIDoOperatorItf;

    /**
     * Holds DRAGGING, ANIMATING, or 103 after a reset, and starts at 0.
     */
    private int mAnimState;

    /**
     * Reads the pull-up view from viewController, so that controller must already have built it,
     * or every view branch here is skipped. In simple mode or super power mode no scan bitmaps are
     * loaded, so the shimmer layouts never get one.
     */
    public CommonAnimController(Launcher launcher, CommonViewController viewController) {
        mLauncher = launcher;
        mDepthController = mLauncher.getDepthController();
        mWorkspace = mLauncher.getWorkspace();
        mHotSeat = mLauncher.getHotseat();
        mDefaultDuration = DEFAULT_DURATION;
        mShiftRange = mScreenHeightPx = PullUpInfo.INSTANCE.getRealScreenHeight();
        mCommonPullUpView = viewController.getSearchView();
        mLauncherManager = new PullUpLauncherManager(mLauncher, mCommonPullUpView, this);
        if (LauncherModeManager.getInstance().isInSimpleMode() || SuperPowerModeManager.getInstance(mLauncher).isInSuperPowerMode()) {
            LogUtils.d(TAG, "special mode no need get scan bitmap");
            return;
        }
        getScanBitmap();
    }

    /**
     * Re-reads the height because the device profile can change it, then resets so the view is
     * placed again at progress 0 using the new height.
     */
    public void onDeviceProfileChanged() {
        mShiftRange = PullUpInfo.INSTANCE.getRealScreenHeight();
        mScreenHeightPx = PullUpInfo.INSTANCE.getRealScreenHeight();
        resetGSearchView();
    }

    /**
     * Removing the callback before posting keeps at most one copy of this runnable queued on the
     * helper handler, even when called repeatedly.
     */
    private void getScanBitmap() {
        LogUtils.d(TAG, "start get scan bitmap");
        if (mGetScanBitmapRl == null) {
            mGetScanBitmapRl = this::loadScanBitmaps;
        }
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().removeCallbacks(mGetScanBitmapRl);
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().post(mGetScanBitmapRl);
    }

    /**
     * Runs on the helper handler and takes the launcher from the activity tracker rather than from
     * mLauncher. Each bitmap is decoded only while its field is still null, then handed to its
     * layout: ic_scan goes to the shimmer layout and ic_scan_2 goes to the news layout.
     */
    private void loadScanBitmaps() {
        Launcher launcher = (Launcher) com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.d(TAG, "launcher is null");
            return;
        }
        if (mScanBitmap == null) {
            mScanBitmap = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.ic_scan);
            LogUtils.d(TAG, "finish get scan bitmap");
        }
        if (mScanBitmap2 == null) {
            mScanBitmap2 = BitmapFactory.decodeResource(launcher.getResources(), R.drawable.ic_scan_2);
            LogUtils.d(TAG, "finish get scan bitmap2");
        }
        if (mCommonPullUpView != null) {
            if (mScanBitmap != null) {
                mCommonPullUpView.updateShimmerBitmap(mCommonPullUpView.getShimmerLayout(), mScanBitmap);
            }
            if (mScanBitmap2 != null) {
                mCommonPullUpView.updateShimmerBitmap(mCommonPullUpView.getNewsLayout(), mScanBitmap2);
            }
        }
    }

    /** The set that the current pull-up animation plays (it scales workspace and hotseat), or null. */
    public android.animation.AnimatorSet getScaleSet() {
        return mCurrentAnimation != null ? mCurrentAnimation.getTarget() : null;
    }

    /**
     * Pauses the stored controller first so it stops writing progress. It then stops the shimmer,
     * clears fast scroll and sets progress 0, which restores the workspace's scale and alpha and
     * moves the view back one screen down.
     */
    @Override
    public void resetGSearchView() {
        AnimatorPlaybackController animatorPlaybackController =
                mCurrentAnimation;
        if (animatorPlaybackController != null) {
            animatorPlaybackController.pause();
        }
        stopShimmer();
        PullUpOperatorManager.getInstance().setFastScroll(false);
        setProgress(0.0f);
        // 103 matches neither DRAGGING nor ANIMATING, so isAnimating returns false after a reset.
        mAnimState = 103;
    }

    /**
     * Runs on each shimmer frame. It redraws the news layout when the news page is showing and the
     * shimmer layout otherwise. The frame value is read through getShimmerValue rather than passed
     * on.
     */
    private void invalidateShimmerChild(ValueAnimator valueAnimator) {
        if (mCommonPullUpView != null) {
            if (PullUpInfo.INSTANCE.isNewsPage()) {
                if (mCommonPullUpView.getNewsLayout() != null) {
                    ShimmerManager.INSTANCE.invalidateChild(mCommonPullUpView.getNewsLayout());
                }
            } else if (mCommonPullUpView.getShimmerLayout() != null) {
                ShimmerManager.INSTANCE.invalidateChild(mCommonPullUpView.getShimmerLayout());
            }
        }
    }

    /**
     * The animator is configured only once; later calls reuse it until destroyShimmer clears it.
     */
    private void makeShimmerAnim() {
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
            mValueAnimator.setInterpolator(AnimManager.COMMON_PATH_INTERPOLATOR);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.setRepeatCount(MAX_SHIMMER_REPEAT_COUNT);
            mValueAnimator.setDuration(SHIMMER_DURATION);
            mValueAnimator.addUpdateListener(this::invalidateShimmerChild);
        }
    }

    @Override
    public void startShimmer() {
        makeShimmerAnim();
        // The isStarted check keeps a running shimmer from restarting its sweep from the
        // beginning.
        if (mValueAnimator != null && !mValueAnimator.isStarted()) {
            mValueAnimator.start();
        }
    }

    @Override
    public void stopShimmer() {
        // cancel keeps the animator for reuse, whereas destroyShimmer also drops it and releases
        // the layouts' shimmer state.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    @Override
    public void destroyShimmer() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        mValueAnimator = null;
        if (mCommonPullUpView != null) {
            if (mCommonPullUpView.getShimmerLayout() != null) {
                ShimmerManager.INSTANCE.destroy(mCommonPullUpView.getShimmerLayout());
            }
            if (mCommonPullUpView.getNewsLayout() != null) {
                ShimmerManager.INSTANCE.destroy(mCommonPullUpView.getNewsLayout());
            }
        }
    }

    @Override
    public void doPullUpViewAnim(float progress) {
        mAnimState = DRAGGING;
        // The scale interpolation feeds depth, blur and workspace size, and the fade interpolation
        // feeds alpha. mapRange turns the value into a size between 1 and 0.92, so 0.5 gives 0.96.
        float scale = AnimationConstant.INTERPOLATOR_ALL_APPS_SCALE.getInterpolation(progress);
        float alpha = 1 - AnimationConstant.INTERPOLATOR_ALL_APPS_FADE.getInterpolation(progress);
        float workspaceScale = Utilities.mapRange(scale, 1,
                0.92f);
        if (mDepthController != null) {
            mDepthController.setDepthWithoutAnim(scale);
            mDepthController.setBlurWithoutAnim(scale);
        }
        if (mWorkspace != null) {
            LauncherAnimUtils.SCALE_PROPERTY.set(mWorkspace, workspaceScale);
            LauncherAnimUtils.SCALE_PROPERTY.set(
                    mWorkspace.getPageIndicator(), workspaceScale);
            LauncherAnimUtils.VIEW_ALPHA.set(mWorkspace, alpha);
            LauncherAnimUtils.VIEW_ALPHA.set(mWorkspace.getPageIndicator(), alpha);
        }
        if (mHotSeat != null) {
            LauncherAnimUtils.SCALE_PROPERTY.set(mHotSeat, workspaceScale);
            LauncherAnimUtils.VIEW_ALPHA.set(mHotSeat, alpha);
        }
        if (mCommonPullUpView != null) {
            if (mCommonPullUpView.getBaseView() != null) {
                // Example: with a height of 2400 and progress 0.25, translationY = 2400 - 600 =
                // 1800.
                float translationY = progress * mShiftRange;
                mCommonPullUpView.getBaseView().setTranslationY(mScreenHeightPx - translationY);
            }
            // The container is forced fully opaque whenever progress moves it.
            if (mCommonPullUpView.getAlpha() != 1f) {
                mCommonPullUpView.setAlpha(1f);
            }
        }
    }

    @Override
    public boolean isAnimating() {
        return mAnimState == ANIMATING;
    }

    @Override
    public void startLauncherActivity() {
        // A second call while animating is dropped. If no manager exists, the view is reset so it
        // is not left half-pulled.
        if (isAnimating()) {
            LogUtils.d(TAG, "launcher page error, is animating");
            return;
        }
        mAnimState = ANIMATING;
        if (mLauncherManager != null) {
            mLauncherManager.startLauncherPage();
        } else {
            resetGSearchView();
            LogUtils.e(TAG,
                    "start Launcher Page error because LauncherManager is null");
        }
    }

    @Override
    public boolean startProcess() {
        // Always returns false.
        return false;
    }

    public void initAnimationBuilder(PendingAnimation pendingAnimation) {
        // Progress restarts at 0. The animator runs linearly from 0 to 1, so the controller's
        // playback fraction equals the progress value.
        mProgress = PROGRESS_START;
        Animator animator = createSpringAnimation(PROGRESS_START, PROGRESS_FINISH);
        animator.setInterpolator(Interpolators.LINEAR);
        pendingAnimation.add(animator);
    }

    public PendingAnimation createPendingAnimation() {
        PendingAnimation pendingAnimation =
                new PendingAnimation((long) mDefaultDuration);
        initAnimationBuilder(pendingAnimation);
        pendingAnimation.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mAnimState = ANIMATING;
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                // Counts as success only when the controller's fraction is exactly 1.0; any other
                // end just stops the shimmer.
                if (mCurrentAnimation != null && mCurrentAnimation.getProgressFraction() == PROGRESS_FINISH) {
                    if (mIDoOperatorItf != null) {
                        mIDoOperatorItf.onAnimEnd(true, mCurrentAnimation.getProgressFraction());
                    }
                    if (mCurrentAnimation != null) {
                        // mProgress is zeroed directly rather than through setProgress, so the
                        // views keep their fully pulled look until something resets them.
                        mProgress = PROGRESS_START;
                        mCurrentAnimation.pause();
                    }
                } else {
                    stopShimmer();
                }
            }
        });

        return pendingAnimation;
    }

    public Animator createSpringAnimation(float... progress) {
        // A plain ObjectAnimator over the given values, applied to this controller through
        // PULL_UP_PROGRESS.
        return ObjectAnimator.ofFloat(this, PULL_UP_PROGRESS, progress);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        doPullUpViewAnim(mProgress);
    }

    public float getShimmerValue() {
        // Returns the fraction within the current shimmer sweep, or 0 when no shimmer animator
        // exists.
        return mValueAnimator != null ? mValueAnimator.getAnimatedFraction() : 0;
    }

    public float getProgress() {
        return mProgress;
    }

    public AnimatorPlaybackController getCurrentAnimation() {
        // Each call builds a new controller and replaces the stored one without pausing the
        // previous controller.
        mCurrentAnimation = this.createPendingAnimation().createPlaybackController();
        return mCurrentAnimation;
    }

    public void onDestroy() {
        // The pending load is removed before the bitmaps are recycled. Afterwards the view and
        // launcher fields are null, so later doPullUpViewAnim calls skip those views.
        OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().removeCallbacks(mGetScanBitmapRl);
        mGetScanBitmapRl = null;
        BitmapUtils.recycleBitmap(mScanBitmap);
        BitmapUtils.recycleBitmap(mScanBitmap2);
        destroyShimmer();
        mLauncher = null;
        mLauncherManager = null;
        mCommonPullUpView = null;
        mIDoOperatorItf = null;
        mDepthController = null;
        mWorkspace = null;
        mHotSeat = null;
    }

    /**
     * The listener is told through onAnimEnd when the pull-up animation plays through to a
     * fraction of 1.
     */
    public void setDoOperatorListener(IDoOperatorItf iDoOperatorItf) {
        mIDoOperatorItf = iDoOperatorItf;
    }
}
