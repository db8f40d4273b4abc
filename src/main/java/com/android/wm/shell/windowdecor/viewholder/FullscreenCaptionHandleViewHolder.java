/*
 * Shows and drives the caption handle at the top of a fullscreen task. It tints the handle, its
 * background pill and an optional indicator from the task's status bar appearance, and it fades
 * the pill in and out while the handle is pressed. It also plays drawable animations on the
 * handle: an enter animation for the first few showings, and a split hint when the top activity
 * changes to one that supports inner split. bindData is the main entry point. It stores the task
 * info that later tinting and pill animation read, and it compares the old and new task to start
 * or stop the hint and the one-time tooltip kept by InnerSplitTips. Only one HandleViewAnimator
 * runs at a time through mRunningHandleViewAnimator, and each animator's end callback frees that
 * slot. Both show counters are static and persisted in default shared preferences, so every holder
 * in the process shares them.
 */
package com.android.wm.shell.windowdecor.viewholder;

import static android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.preference.PreferenceManager;

import com.android.internal.view.OneShotPreDrawListener;
import com.android.wm.shell.R;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.android.wm.shell.splitscreen.tips.SplitTipsContainerView;
import com.android.wm.shell.windowdecor.FullscreenTaskImageView;
import com.android.wm.shell.windowdecor.FullscreenTaskIndicatorManager;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.tooltips.COUIToolTips;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.observer.CloseSystemDialogObserver;

import resources.StatusBarBitmapLogRunnable;

import java.util.function.Supplier;

public class FullscreenCaptionHandleViewHolder {
    private static final String PREFERENCE_WINDOW_DECOR_SHOW_CNT = "fullscreen_window_decor_show_cnt";
    private static final int WINDOW_DECOR_SHOW_CNT_MAX = 3;
    /**
     * A value of -1 means the count has not been read from preferences yet; the first
     * showEnterAnimIfNeed call loads it once per process.
     */
    private static int sWindowDecorShowCnt = -1;

    private final Context mContext;
    /**
     * Its dismiss callback stops the running split hint, so closing the tooltip also ends the
     * hint.
     */
    private final InnerSplitTips mInnerSplitTips;
    private final ViewGroup mCaptionHandleContainer;
    private final ImageView mCaptionHandleBg;
    private final ImageButton mCaptionHandle;
    private final View mRootView;
    private final FullscreenTaskImageView mIndicatorView;
    private FullscreenTaskIndicatorManager mTaskIndicatorManager;
    /**
     * Stays null until the first bindData. Each bindData keeps the previous value long enough to
     * compare top activities in toggleSplitHintAnimIfNeed.
     */
    private RunningTaskInfo mTaskInfo = null;
    private StatusBarInputLayer mStatusBarInputLayer = null;
    private AnimatorSet mCaptionHandleBgAnimator = null;
    /**
     * Single slot: startHandleViewAnimator refuses a new animator while this is set, and only the
     * animation-end callbacks clear it.
     */
    private HandleViewAnimator mRunningHandleViewAnimator = null;

    /**
     * The defaults are no-ops, so HandleViewEnterAnimator only overrides start, and stop or tint
     * updates on it do nothing.
     */
    public interface HandleViewAnimator {
        default void start() {};
        default void stop() {};
        default void updateDrawableTintList() {};
    }

    public FullscreenCaptionHandleViewHolder(
            View rootView,
            OnTouchListener onCaptionTouchListener,
            OnClickListener onCaptionButtonClickListener,
            FullscreenTaskIndicatorManager taskIndicatorManager) {
        mContext = rootView.getContext();
        mInnerSplitTips = new InnerSplitTips(mContext, mContext.getMainLooper());
        // endSplitHintAnim is marked for the shell main thread, so the dismiss is re-posted to
        // that executor instead of running on the tooltip handler's thread.
        mInnerSplitTips.setOnDismissCallback(
                () -> com.android.wm.shell.ShellMainThread.getExecutor().execute(this::endSplitHintAnim));
        mCaptionHandleContainer = rootView.findViewById(R.id.caption_handle_container);
        mCaptionHandleBg = rootView.findViewById(R.id.caption_handle_bg);
        mCaptionHandle = rootView.requireViewById(R.id.caption_handle);

        mRootView = rootView.requireViewById(R.id.fullscreen_caption);
        mTaskIndicatorManager = taskIndicatorManager;
        mIndicatorView = rootView.requireViewById(mTaskIndicatorManager.getIndicatorId());
        // When enabled, the indicator is visible but fully transparent, so it can already receive
        // touches that go to the manager; updateFullscreenTaskIndicatorVisibility raises its alpha
        // later.
        if (FullscreenTaskIndicatorManager.isPanoramaWorkBranchEnable()) {
            mIndicatorView.setVisibility(View.VISIBLE);
            mIndicatorView.setAlpha(0.0f);
            mIndicatorView.setOnTouchListener(mTaskIndicatorManager);
            mIndicatorView.setClickable(true);
        } else {
            mIndicatorView.setVisibility(View.GONE);
        }

        // ACTION_DOWN passes false, which fades the pill in; up, cancel and a second pointer pass
        // true, which fades it out. The supplied listener still sees every event, and its return
        // value decides whether the event is consumed.
        mCaptionHandle.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateControlBarBgWithAnim(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_DOWN:
                    updateControlBarBgWithAnim(true);
                    break;
            }
            return onCaptionTouchListener.onTouch(v, event);
        });
        mCaptionHandle.setOnClickListener(onCaptionButtonClickListener);

        // Once laid out, let the parent's whole area forward touches to the handle.
        OneShotPreDrawListener.add(mCaptionHandle, this::setTouchDelegateOnParent);
        // The animator only starts on the next pre-draw, so the first frame of the handle is drawn
        // by the animation.
        showEnterAnimIfNeed();
    }

    private void clearRunningHandleViewAnimator() {
        if (mRunningHandleViewAnimator != null) {
            mRunningHandleViewAnimator = null;
        }
    }

    /**
     * Opens a separate window at the caption's position and size. It returns true for every touch
     * after replaying it through the handle's dispatchTouchEvent, so the handle's touch and click
     * listeners react as if the handle itself were touched. Reads mTaskInfo.taskId, so bindData
     * must store the task first.
     */
    private void createStatusBarInputLayer(Point positionInParent, int width, int height) {
        mStatusBarInputLayer = new StatusBarInputLayer(
                mContext, mTaskInfo.taskId, positionInParent.x, positionInParent.y, width, height);
        final View inputLayer = mStatusBarInputLayer.getView();
        inputLayer.setScreenReaderFocusable(true);
        // Screen readers reach the layer instead of the handle, so the layer carries the handle's
        // description.
        inputLayer.setContentDescription(mCaptionHandle.getContentDescription());
        inputLayer.setOnTouchListener((view, event) -> {
            mCaptionHandle.dispatchTouchEvent(event);
            return true;
        });
    }

    @ShellMainThread
    private void endSplitHintAnim() {
        if (mRunningHandleViewAnimator != null) {
            mRunningHandleViewAnimator.stop();
        }
    }

    private ColorStateList getCaptionHandleBarColor(RunningTaskInfo taskInfo) {
        return shouldUseLightCaptionColors(taskInfo)
                ? mContext.getColorStateList(R.color.fullscreen_caption_handle_bar_light)
                : mContext.getColorStateList(R.color.fullscreen_caption_handle_bar_dark);
    }

    /**
     * The fill is opaque white or black; how strong it looks comes only from the 0.2 or 0.1 alpha
     * set in updateControlBarBgWithAnim.
     */
    private ColorStateList getCaptionHandleBgColor(RunningTaskInfo taskInfo) {
        return ColorStateList.valueOf(shouldUseLightCaptionColors(taskInfo)
                ? 0xffffffff
                : 0xff000000);
    }

    private ColorStateList getFullScreenIndicatorColor(RunningTaskInfo info) {
        return ColorStateList.valueOf(shouldUseLightIndicatorColors(info)
                ? 0xff808080
                : 0xff666666);
    }

    /**
     * When light caption colors apply, the icon is black, the opposite of the white pill fill in
     * getCaptionHandleBgColor.
     */
    private ColorStateList getInnerSplitIconColor(RunningTaskInfo taskInfo) {
        return ColorStateList.valueOf(shouldUseLightCaptionColors(taskInfo)
                ? 0xe6000000 /* black90 */
                : 0xe6ffffff /* white90 */);
    }

    private boolean hasStatusBarInputLayer() {
        return mStatusBarInputLayer != null;
    }

    /**
     * Runs once after the first layout so the parent has real bounds. A touch anywhere inside that
     * rect is then handed to the handle, which gives the small handle a larger touch target.
     */
    private void setTouchDelegateOnParent() {
        final ViewParent parent = mCaptionHandle.getParent();
        final View parentView = (View) parent;
        if (parent != null) {
            final Rect bounds = new Rect();
            parentView.getHitRect(bounds);
            parentView.setTouchDelegate(new TouchDelegate(bounds, mCaptionHandle));
        }
    }

    /**
     * Passed to SplitStrongHintAnimator as its reset task, so the static selector returns once the
     * hint has replaced the image drawable.
     */
    private void setHandleDrawableSelector() {
        mCaptionHandle.setImageResource(R.drawable.fullscreen_caption_handle_drawable_selector);
    }

    /**
     * Used as a supplier so the strong hint re-reads the tint from whatever mTaskInfo holds at
     * each update.
     */
    private ColorStateList getInnerSplitIconTint() {
        return getInnerSplitIconColor(mTaskInfo);
    }

    /**
     * Resolves the appearance from the helper first. A negative value means none is known, so it
     * falls back to the task description, and then to 0. Light colors apply when the
     * APPEARANCE_LIGHT_STATUS_BARS bit is clear. For example, appearance 0 gives true (light bar,
     * white pill), while an appearance with that bit set gives false.
     */
    private boolean shouldUseLightCaptionColors(RunningTaskInfo taskInfo) {
        int appearance = FlexibleUtils.getTaskTopOpaqueSystemBarsAppearance(taskInfo);
        if (appearance < 0) {
            appearance = taskInfo.taskDescription != null
                    ? taskInfo.taskDescription.getTopOpaqueSystemBarsAppearance() : 0;
        }
        return (appearance & APPEARANCE_LIGHT_STATUS_BARS) == 0;
    }

    private boolean shouldUseLightIndicatorColors(RunningTaskInfo taskInfo) {
        // For windowing mode 120 the dark indicator gray is always used; otherwise the same bit
        // test as shouldUseLightCaptionColors applies.
        if ((taskInfo.getWindowingMode() == 120)) {
            return false;
        }
        int appearance = FlexibleUtils.getTaskTopOpaqueSystemBarsAppearance(taskInfo);
        if (appearance < 0) {
            appearance = taskInfo.taskDescription != null
                    ? taskInfo.taskDescription.getTopOpaqueSystemBarsAppearance() : 0;
        }
        return (appearance & APPEARANCE_LIGHT_STATUS_BARS) == 0;
    }

    /**
     * With a count of 0 to 2 the enter animation plays. At exactly 3 the count is bumped in memory
     * only, to 4, and every later call returns early. For example, on a fresh install the count is
     * 0, the animation plays, and onAnimationStart stores 1.
     */
    private void showEnterAnimIfNeed() {

        if (sWindowDecorShowCnt < 0) {
            sWindowDecorShowCnt = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
                    PREFERENCE_WINDOW_DECOR_SHOW_CNT, 0);
        }

        if (sWindowDecorShowCnt >= WINDOW_DECOR_SHOW_CNT_MAX) {
            if (sWindowDecorShowCnt == WINDOW_DECOR_SHOW_CNT_MAX) {
                // Increase count to prevent show enter-anim later
                sWindowDecorShowCnt++;
            }
            return;
        }

        // If another animator is already running, startHandleViewAnimator drops this one, so the
        // enter animation is skipped and not counted.
        startHandleViewAnimator(new HandleViewEnterAnimator(
                mCaptionHandle, R.drawable.fullscreen_caption_handle_animator_enter,
                new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        clearRunningHandleViewAnimator();
                    }

                    @Override
                    public void onAnimationStart(Drawable drawable) {
                        // The count and its saved value only grow when the caption is visible as
                        // the animation starts, so a hidden start does not use up one of the
                        // showings.
                        if (mRootView.getVisibility() == View.VISIBLE) {
                            sWindowDecorShowCnt++;
                            final SharedPreferences.Editor editor = PreferenceManager
                                    .getDefaultSharedPreferences(mContext).edit();
                            editor.putInt(PREFERENCE_WINDOW_DECOR_SHOW_CNT, sWindowDecorShowCnt);
                            editor.apply();
                        }
                    }
                }));
    }

    /**
     * tryShowTips becomes the animator's auto-finish flag. The caller passes the inverse of
     * whether a tooltip was requested, so the hint exits on its own after 2400 ms only without a
     * tooltip. With a tooltip it stays until endSplitHintAnim runs: tooltip dismiss, menu open,
     * recents, or a change of top activity.
     */
    @ShellMainThread
    private void showSplitHintAnim(boolean tryShowTips) {
        if (mRootView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Frees the animator slot; the animator's own wrapper also clears the foreground icon and
        // restores the selector.
        final Animatable2.AnimationCallback clearAnimCallback = new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                clearRunningHandleViewAnimator();
            }
        };
        final Runnable clearDrawableTask = this::setHandleDrawableSelector;
        startHandleViewAnimator(new SplitStrongHintAnimator(
                mCaptionHandle,
                R.drawable.fullscreen_caption_handle_split_strong_hint_enter,
                R.drawable.fullscreen_caption_handle_split_strong_hint_exit,
                R.drawable.fullscreen_caption_handle_split_strong_hint_icon_enter,
                R.drawable.fullscreen_caption_handle_split_strong_hint_icon_exit,
                this::getInnerSplitIconTint,
                tryShowTips, clearAnimCallback, clearDrawableTask
        ));
    }

    /**
     * Returns false and discards the new animator if one is already running. start is deferred to
     * the next pre-draw, and postInvalidate forces a redraw so that pre-draw happens even when
     * nothing else changes.
     */
    private boolean startHandleViewAnimator(HandleViewAnimator animator) {
        if (mRunningHandleViewAnimator != null) {
            return false;
        }
        mRunningHandleViewAnimator = animator;
        OneShotPreDrawListener.add(mCaptionHandle, mRunningHandleViewAnimator::start);
        mCaptionHandle.postInvalidate();
        return true;
    }

    @ShellMainThread
    private void toggleSplitHintAnimIfNeed(RunningTaskInfo old, RunningTaskInfo code,
                                           Point positionInParent, int width, int height) {
        // Same top activity: the tooltip is only moved to the new caption bounds, which does
        // nothing if no tooltip is showing.
        if (FlexibleUtils.getTopRunningActivityHash(old)
        == FlexibleUtils.getTopRunningActivityHash(code)) {
            mInnerSplitTips.updateTipsIfNeed(positionInParent.x, positionInParent.y,
                    positionInParent.x + width, positionInParent.y + height);
            return;
        }
        // The top activity changed to one that supports inner split: a tooltip is tried only while
        // the caption is visible, then the hint plays. For any other new top activity, the hint
        // and tooltip are stopped.
        if (FlexibleUtils.isTopSupportAppInnerSplit(code)) {
            boolean tipsShowing = false;
            if (mRootView.getVisibility() == View.VISIBLE) {
                tipsShowing = mInnerSplitTips.showTipsIfNeed(positionInParent.x, positionInParent.y,
                        positionInParent.x + width, positionInParent.y + height);
            }
            showSplitHintAnim(!tipsShowing);
        } else {
            endSplitHintAnim();
            mInnerSplitTips.hideTips(false);
        }
    }

    /**
     * true fades the pill out and false fades it in. A running animation is cancelled first, and a
     * fade-out is skipped when the pill is already at alpha 0. Both animators start from fixed
     * endpoints, not the current values. For example, with light colors a press runs alpha 0 to
     * 0.2 and scaleX 0.625 to 1 over 217 ms, and a release runs the reverse.
     */
    private void updateControlBarBgWithAnim(boolean isInnerSplit) {
        if (mCaptionHandleBg == null) {
            return;
        }

        if ((mCaptionHandleBgAnimator != null) && mCaptionHandleBgAnimator.isRunning()) {
            mCaptionHandleBgAnimator.cancel();
        }

        if ((mCaptionHandleBg.getAlpha() == 0.0f) && isInnerSplit) {
            return;
        }

        mCaptionHandleBgAnimator = new AnimatorSet();

        // Reads mTaskInfo, so it uses the task stored by the last bindData.
        final float targetAlpha = shouldUseLightCaptionColors(mTaskInfo) ? 0.2f : 0.1f;
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mCaptionHandleBg,
                View.ALPHA, (isInnerSplit ? targetAlpha : 0.0f),
                (isInnerSplit ? 0.0f : targetAlpha));
        final ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(mCaptionHandleBg,
                View.SCALE_X, (isInnerSplit ? 1.0f : 0.625f),
                (isInnerSplit ? 0.625f : 1.0f));
        mCaptionHandleBgAnimator.playTogether(alphaAnimator, scaleAnimator);
        mCaptionHandleBgAnimator.setDuration(217);
        mCaptionHandleBgAnimator
                .setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
        mCaptionHandleBgAnimator.start();
    }

    /**
     * Only moves the layer; its width and height stay as they were when it was created.
     */
    private void updateStatusBarInputLayer(Point positionInParent) {
        if (mStatusBarInputLayer != null) {
            mStatusBarInputLayer.setPosition(positionInParent.x, positionInParent.y);
        }
    }

    /**
     * Also refreshes the foreground tint of any running animator, which reads its color through
     * the supplier from mTaskInfo, not from this argument.
     */
    private void updateViewTintList(RunningTaskInfo taskInfo) {
        mCaptionHandle.setImageTintList(getCaptionHandleBarColor(taskInfo));
        mCaptionHandleBg.setImageTintList(getCaptionHandleBgColor(taskInfo));
        if (FullscreenTaskIndicatorManager.isPanoramaWorkBranchEnable()) {
            mIndicatorView.setImageTintList(getFullScreenIndicatorColor(taskInfo));
            mIndicatorView.invalidate();
        }
        if (mRunningHandleViewAnimator != null) {
            mRunningHandleViewAnimator.updateDrawableTintList();
        }
    }

    /**
     * Steps run in order: tint, store the task, create, move or remove the input layer, update the
     * indicator, then compare the old and new task for the split hint. The task must be stored
     * before the layer is created and before the comparison.
     */
    public void bindData(
            RunningTaskInfo taskInfo,
            Point positionInParent,
            int captionWidth,
            int captionHeight,
            boolean needInputLayer,
            boolean isVisibleOnInsetsState,
            boolean needShowAnim) {
        updateViewTintList(taskInfo);

        final RunningTaskInfo oldInfo = mTaskInfo;
        mTaskInfo = taskInfo;

        // Three cases: no layer is needed, so an existing one is removed; a layer exists, so it is
        // moved; otherwise one is created with the caption size.
        if (!needInputLayer) {
            if (hasStatusBarInputLayer()) {
                disposeStatusBarInputLayer();
            }
        } else if (hasStatusBarInputLayer()) {
            updateStatusBarInputLayer(positionInParent);
        } else {
            createStatusBarInputLayer(positionInParent, captionWidth, captionHeight);
        }

        updateFullscreenTaskIndicatorVisibility(isVisibleOnInsetsState, needShowAnim);

        toggleSplitHintAnimIfNeed(oldInfo, mTaskInfo, positionInParent, captionWidth, captionHeight);

    }

    /**
     * Removing the layer also hides the tooltip, even when no layer existed.
     */
    public void disposeStatusBarInputLayer() {
        if (mStatusBarInputLayer != null) {
            mStatusBarInputLayer.releaseView();
            mStatusBarInputLayer = null;
        }
        mInnerSplitTips.hideTips(false);
    }

    /**
     * When the input layer exists, touches arrive through its window, so that window's token is
     * returned instead of the handle's.
     */
    public IBinder getInputToken() {
        if (mStatusBarInputLayer != null) {
            return mStatusBarInputLayer.getView().getViewRootImpl().getInputToken();
        } else {
            return mCaptionHandle.getViewRootImpl().getInputToken();
        }
    }

    public void onHandleMenuClosed() {}

    /**
     * Opening the menu ends the hint and hides the tooltip so neither stays over the menu.
     */
    public void onHandleMenuOpened() {
        endSplitHintAnim();
        mInnerSplitTips.hideTips(true);
    }

    public void onRecentAnimationStart() {
        endSplitHintAnim();
        mInnerSplitTips.hideTips(true);
    }

    public void onTaskDescriptionChanged(RunningTaskInfo taskInfo) {
        updateViewTintList(taskInfo);
    }

    /**
     * Keeps the other three paddings and replaces only the bottom one.
     */
    public void setHandleViewBottomPadding(int padBottom) {
        mCaptionHandleContainer.setPadding(
                mCaptionHandleContainer.getPaddingLeft(),
                mCaptionHandleContainer.getPaddingTop(),
                mCaptionHandleContainer.getPaddingRight(),
                padBottom);
    }

    /**
     * 更新全面屏指示器的显隐和透明度
     * @param isVisibleOnInsetsState 根据insets state判断是否可见
     * @param needShowAnim 是否展示动效
     */
    public void updateFullscreenTaskIndicatorVisibility(boolean isVisibleOnInsetsState,
                                                        boolean needShowAnim) {
        if (FullscreenTaskIndicatorManager.isPanoramaWorkBranchEnable()) {
            // When hidden, both the plain alpha and the view's animated alpha are zeroed before
            // the view is set to GONE.
            if (!isVisibleOnInsetsState) {
                mIndicatorView.setAlpha(0);
                mIndicatorView.setAlphaByAnimation(0);
                mIndicatorView.setVisibility(View.GONE);
            } else {
                mIndicatorView.setVisibility(View.VISIBLE);
                // When visible, the plain alpha is always 1. The animated alpha starts at 1 only
                // if flexible tasks are supported and no animation is requested; otherwise it
                // starts at 0.
                if (mTaskIndicatorManager.isSupportFlexibleTask() && !needShowAnim) {
                    mIndicatorView.setAlpha(1);
                    mIndicatorView.setAlphaByAnimation(1);
                } else {
                    mIndicatorView.setAlpha(1);
                    mIndicatorView.setAlphaByAnimation(0);
                }
            }
        }
    }

    /**
     * Plays an enter drawable, then an exit drawable after MAX_SHOW_TIME milliseconds. The end
     * callback is registered only on the exit drawable or on the reversed enter, so the owner
     * hears about the end from whichever finishes the hint.
     */
    public static class SplitWeakHintAnimator implements HandleViewAnimator {
        private static final int MAX_SHOW_TIME = 1200;

        private final ImageView mHostView;
        private final AnimatedVectorDrawable mImageDrawableEnter;
        private final AnimatedVectorDrawable mImageDrawableExit;
        private final Animatable2.AnimationCallback mAnimCallback;
        /**
         * Posted on the host view, so removeCallbacks on the same view can cancel it.
         */
        private final Runnable mTimeout = () -> stopInner();

        private long mStartTime;

        public SplitWeakHintAnimator(
                ImageView view,
                int drawableIdEnter,
                int drawableIdExit,
                Animatable2.AnimationCallback animatorCallback) {
            mHostView = view;

            final Context context = view.getContext();
            mImageDrawableEnter = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(drawableIdEnter, context);
            mImageDrawableExit = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(drawableIdExit, context);

            mAnimCallback = animatorCallback;
        }

        private void stopInner() {
            // A drawable that failed to load makes start and the exit step do nothing.
            if (mImageDrawableExit == null) {
                return;
            }
            mHostView.setImageDrawable(mImageDrawableExit);
            mImageDrawableExit.forceAnimationOnUI();
            mImageDrawableExit.registerAnimationCallback(mAnimCallback);
            mImageDrawableExit.start();
        }

        @Override
        public void start() {
            if (mImageDrawableEnter == null) {
                return;
            }
            mHostView.setImageDrawable(mImageDrawableEnter);
            mImageDrawableEnter.forceAnimationOnUI();
            mImageDrawableEnter.start();
            mStartTime = SystemClock.elapsedRealtime();
            mHostView.postDelayed(mTimeout, MAX_SHOW_TIME);
        }

        @Override
        public void stop() {
            if (mImageDrawableEnter == null
                    || !mImageDrawableEnter.isRunning()) {
                return;
            }
            final long costTime = SystemClock.elapsedRealtime() - mStartTime;
            // A stop only reverses the enter animation during its first two thirds. For example,
            // with a 600 ms enter, a stop at 300 ms reverses it, while a stop at 500 ms is ignored
            // and the timeout still plays the exit.
            if (costTime > (int) (mImageDrawableEnter.getTotalDuration() * 0.6666667F)) {
                return;
            }
            mHostView.removeCallbacks(mTimeout);
            mImageDrawableEnter.registerAnimationCallback(mAnimCallback);
            mImageDrawableEnter.reverse();
        }
    }

    /**
     * Plays a single animated drawable on the host view. The callback is registered before start,
     * so the caller's onAnimationStart runs and can count the showing.
     */
    public static class HandleViewEnterAnimator implements HandleViewAnimator {
        private final ImageView mHostView;
        private final AnimatedVectorDrawable mImageDrawable;
        private final Animatable2.AnimationCallback mAnimCallback;

        public HandleViewEnterAnimator(
                ImageView view,
                int drawableId,
                Animatable2.AnimationCallback animatorCallback) {
            mHostView = view;
            mImageDrawable = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(drawableId, view.getContext());
            mAnimCallback = animatorCallback;
        }

        @Override
        public void start() {
            if (mImageDrawable == null) {
                return;
            }
            mHostView.setImageDrawable(mImageDrawable);
            mImageDrawable.forceAnimationOnUI();
            mImageDrawable.registerAnimationCallback(mAnimCallback);
            mImageDrawable.start();
        }
    }

    /**
     * Plays a background drawable and a foreground icon together, then their exit pair. The exit
     * comes after MAX_SHOW_TIME milliseconds only when auto-finish is set, or else when stop is
     * called. mStopping makes repeated stop calls no-ops until the next start or the end callback.
     */
    public static class SplitStrongHintAnimator implements HandleViewAnimator {
        private static final int MAX_SHOW_TIME = 2400;

        private final ImageView mHostView;
        private final AnimatedVectorDrawable mImageDrawableEnter;
        private final AnimatedVectorDrawable mImageDrawableExit;
        private final AnimatedVectorDrawable mForegroundDrawableEnter;
        private final AnimatedVectorDrawable mForegroundDrawableExit;
        private final Supplier<ColorStateList> mForegroundColorSupplier;
        private final Animatable2.AnimationCallback mAnimCallback;
        private final boolean mAutoFinish;
        private final Runnable mTimeout = () -> stopInner();

        private boolean mStopping;
        private long mStartTime;

        public SplitStrongHintAnimator(
                ImageView view,
                int drawableIdEnter,
                int drawableIdExit,
                int iconEnter,
                int iconExit,
                Supplier<ColorStateList> colorSupplier,
                boolean needShowTips,
                Animatable2.AnimationCallback animationCallback,
                Runnable resetDrawableTask) {
            mHostView = view;

            final Context context = view.getContext();
            mImageDrawableEnter = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(drawableIdEnter, context);
            mImageDrawableExit = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(drawableIdExit, context);
            mForegroundDrawableEnter = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(iconEnter, context);
            mForegroundDrawableExit = (AnimatedVectorDrawable) StatusBarBitmapLogRunnable
                    .loadDrawable(iconExit, context);

            mForegroundColorSupplier = colorSupplier;
            mAutoFinish = needShowTips;
            // Wraps the caller's callback. At the end it clears the stopping flag, removes the
            // foreground icon, forwards the end and restores the handle image, so the next
            // animator starts from the plain selector.
            mAnimCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    mStopping = false;
                    view.setForeground(null);
                    if (animationCallback != null) {
                        animationCallback.onAnimationEnd(drawable);
                    }
                    resetDrawableTask.run();
                }

                @Override
                public void onAnimationStart(Drawable drawable) {
                    if (animationCallback != null) {
                        animationCallback.onAnimationStart(drawable);
                    }
                }
            };
            // The icons are tinted at construction, so the first frame already has the current
            // colors.
            updateDrawableTintListInner();
        }

        private void stopInner() {
            if (mImageDrawableExit == null || mForegroundDrawableExit == null) {
                return;
            }
            mHostView.setImageDrawable(mImageDrawableExit);
            mHostView.setForeground(mForegroundDrawableExit);

            mImageDrawableExit.forceAnimationOnUI();
            mForegroundDrawableExit.forceAnimationOnUI();
            // Only the background exit drawable carries the callback, so the end is reported once,
            // not once per drawable.
            mImageDrawableExit.registerAnimationCallback(mAnimCallback);

            mImageDrawableExit.start();
            mForegroundDrawableExit.start();
        }

        private void updateDrawableTintListInner() {
            final ColorStateList colorStateList = mForegroundColorSupplier.get();
            if (mForegroundDrawableEnter != null) {
                mForegroundDrawableEnter.setTintList(colorStateList);
            }
            if (mForegroundDrawableExit != null) {
                mForegroundDrawableExit.setTintList(colorStateList);
            }
        }

        @Override
        public void start() {
            if (mImageDrawableEnter == null || mForegroundDrawableEnter == null) {
                return;
            }
            mStopping = false;
            mHostView.setImageDrawable(mImageDrawableEnter);
            mHostView.setForeground(mForegroundDrawableEnter);

            mImageDrawableEnter.forceAnimationOnUI();
            mForegroundDrawableEnter.forceAnimationOnUI();

            mImageDrawableEnter.start();
            mForegroundDrawableEnter.start();
            mStartTime = SystemClock.elapsedRealtime();
            if (mAutoFinish) {
                mHostView.postDelayed(mTimeout, MAX_SHOW_TIME);
            }
        }

        @Override
        public void stop() {
            if (mImageDrawableEnter == null || mForegroundDrawableEnter == null) {
                return;
            }
            if (mStopping) {
                return;
            }
            mStopping = true;
            // Cancels the pending timeout so the exit pair cannot play twice.
            mHostView.removeCallbacks(mTimeout);
            // For example, with an 800 ms enter, a stop at 300 ms reverses both enter drawables
            // and ends through mAnimCallback. A stop at 500 ms lets the enter finish and then
            // posts the exit. If the enter is no longer running, the exit is posted at once.
            if (mImageDrawableEnter.isRunning()) {
                final long costTime = SystemClock.elapsedRealtime() - mStartTime;
                if (costTime > (int) (mImageDrawableEnter.getTotalDuration() * 0.5F)) {
                    mImageDrawableEnter.registerAnimationCallback(
                            new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            mHostView.post(mTimeout);
                        }
                    });
                } else {
                    mImageDrawableEnter.registerAnimationCallback(mAnimCallback);
                    mImageDrawableEnter.reverse();
                    mForegroundDrawableEnter.reverse();
                }
            } else {
                mHostView.post(mTimeout);
            }
        }

        @Override
        public void updateDrawableTintList() {
            updateDrawableTintListInner();
        }
    }

    /**
     * A plain View used as the input layer's content; it draws nothing of its own.
     */
    public static class NoDisplayView extends View {
        public NoDisplayView(Context context) {
            super(context);
        }

        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            super.setLayoutParams(params);
        }
    }

    /**
     * Adds a window at status bar level with the caption's size and position, anchored top-start
     * so x and y are offsets from the screen's top-left. FLAG_NOT_FOCUSABLE keeps key focus away
     * from it, and it is marked as a trusted overlay. The window exists from construction until
     * releaseView.
     */
    public static class StatusBarInputLayer {
        private final WindowManager mWindowManager;
        private final View mView;

        public StatusBarInputLayer(
                Context context, int taskId, int positionLeft, int positionTop,
                int width, int height) {
            mWindowManager = context.getSystemService(WindowManager.class);
            mView = new NoDisplayView(context);
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    width, height, positionLeft, positionTop,
                    WindowManager.LayoutParams.TYPE_STATUS_BAR_ADDITIONAL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // The task id in the title tells the windows of different tasks apart.
            layoutParams.setTitle("StatusBar InputLayer of Task=" + taskId);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            layoutParams.setTrustedOverlay();
            mWindowManager.addView(mView, layoutParams);
        }

        public View getView() {
            return mView;
        }

        public void releaseView() {
            try {
                // removeViewImmediate throws when the view is no longer attached; that exception
                // is ignored here.
                mWindowManager.removeViewImmediate(mView);
            } catch (Exception ignore) {
            }
        }

        public void setPosition(int x, int y) {
            final WindowManager.LayoutParams layoutParams =
                    (WindowManager.LayoutParams) mView.getLayoutParams();
            // updateViewLayout is sent on every call, even when x and y are unchanged.
            if (layoutParams.x != x || layoutParams.y != y) {
                layoutParams.x = x;
                layoutParams.y = y;
            }
            mWindowManager.updateViewLayout(mView, layoutParams);
        }
    }

    /**
     * Shows an inner-split tooltip until it has been fully dismissed TIPS_SHOW_CNT_MAX times, a
     * count kept across restarts in preferences. Public calls only post messages to a handler on
     * the given looper; the handler does all view work. While a tooltip is shown, a
     * close-system-dialog listener is registered so system dialogs hide it. The static count is
     * guarded by mCntSyncObject and mIsShowing is volatile, because callers and the handler can
     * run on different threads.
     */
    public static class InnerSplitTips implements CloseSystemDialogObserver.OnCloseSystemDialogListener {
        private static final Object mCntSyncObject = new Object();

        private static final String PREFERENCE_INNER_SPLIT_TIPS_SHOW_CNT = "inner_split_tip_show_cnt";
        private static final int TIPS_SHOW_CNT_MAX = 1;
        private static int sInnerSplitTipsShowCnt = -1;

        private static final String TAG = "InnerSplitTips";

        private static final int MSG_SHOW_SPLIT_TIPS = 1;
        private static final int MSG_HIDE_SPLIT_TIPS = 2;
        private static final int MSG_UPDATE_SPLIT_TIPS = 3;

        private final WindowManager mWM;
        private final Handler mMainHandler;
        private final Context mContext;
        /**
         * The last requested bounds, used to skip updates that would not move the tooltip.
         */
        private final Rect mLastCaptionBounds = new Rect();

        private SplitTipsContainerView mTipsContainerView;
        private COUIToolTips mTips;
        private volatile boolean mIsShowing = false;
        private PopupWindow.OnDismissListener mOnDismissCallback;

        public InnerSplitTips(Context context, Looper looper) {
            mContext = context;
            mWM = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            mMainHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == MSG_SHOW_SPLIT_TIPS) {
                        showTipsInner((Rect) msg.obj);
                    } else
                    if (msg.what == MSG_HIDE_SPLIT_TIPS) {
                        // A positive arg1 means a full hide, which adds to the show count.
                        hideTipsInner(msg.arg1 > 0);
                    } else
                    if (msg.what == MSG_UPDATE_SPLIT_TIPS) {
                        updateTipsInner((Rect) msg.obj);
                    }
                }
            };
        }

        /**
         * Does nothing unless a tooltip is showing. It unregisters from the dialog observer,
         * removes the views, and on a full hide increments and saves the count. It then notifies
         * the owner, which stops the split hint.
         */
        private void hideTipsInner(boolean isFull) {
            if (!mIsShowing) {
                return;
            }
            try {
                // Failures from the observer are ignored so the views are still removed.
                CloseSystemDialogObserver.getInstance().removeListener(this);
            } catch (Exception e) {
            }
            removeTipsView();
            mIsShowing = false;
            if (isFull) {
                synchronized (mCntSyncObject) {
                    sInnerSplitTipsShowCnt += 1;
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    editor.putInt(PREFERENCE_INNER_SPLIT_TIPS_SHOW_CNT, sInnerSplitTipsShowCnt);
                    editor.apply();
                }
            }
            if (mOnDismissCallback != null) {
                mOnDismissCallback.onDismiss();
            }
        }

        /**
         * Removes the container window, then dismisses the popup; both fields are nulled so a
         * repeat call does nothing.
         */
        private void removeTipsView() {
            if (mTipsContainerView != null) {
                mWM.removeView(mTipsContainerView);
                mTipsContainerView = null;
            }
            if (mTips != null) {
                mTips.dismiss();
                mTips = null;
            }
        }

        private void showTipsInner(Rect windowBounds) {
            if (mIsShowing) {
                return;
            }
            showTipsView(windowBounds);
            try {
                CloseSystemDialogObserver.getInstance().addListener(this);
            } catch (Exception e) {
            }
            mIsShowing = true;
        }

        /**
         * The anchor sits at the caption's horizontal center, 8 dp below its bottom. The popup is
         * shown from the anchor's first pre-draw so the anchor has its layout; adding the
         * container window afterwards is what triggers that pre-draw. Tapping the close icon
         * counts as a full hide.
         */
        private void showTipsView(Rect windowBounds) {
            mTips = new COUIToolTips(COUIContextUtil.f(mContext));
            mTips.setOnCloseIconClickListener(() -> hideTipsInner(true));
            mTips.setContent(mContext.getString(R.string.caption_tips_text_inner_split));
            mTipsContainerView = new SplitTipsContainerView(mContext);
            final View targetView = mTipsContainerView.getTipsView();
            targetView.setX(windowBounds.centerX());
            targetView.setY(windowBounds.bottom + DividerUtils.dpToPx(8.0f, mContext.getResources()));
            OneShotPreDrawListener.add(targetView, () -> {
                mTips.showWithDirection(targetView, 128);
            });
            mWM.addView(mTipsContainerView, mTipsContainerView.getWindowParams());
        }

        /**
         * Moves the anchor to the new caption bounds and refreshes the popup only while it is on
         * screen.
         */
        private void updateTipsInner(Rect windowBounds) {
            if (!mIsShowing) {
                return;
            }
            if (mTipsContainerView == null || mTips == null) {
                return;
            }
            final View targetView = mTipsContainerView.getTipsView();
            targetView.setX(windowBounds.centerX());
            targetView.setY(windowBounds.bottom + DividerUtils.dpToPx(8.0f, mContext.getResources()));
            if (mTips.isShowing()) {
                mTips.refreshWhileLayoutChange();
            }
        }

        /**
         * Drops any pending show or hide and posts a hide with arg1 set to 1.
         */
        public void hideTips(boolean isCancel) {
            if (!mIsShowing) {
                return;
            }
            mMainHandler.removeMessages(MSG_SHOW_SPLIT_TIPS);
            mMainHandler.removeMessages(MSG_HIDE_SPLIT_TIPS);
            mMainHandler.sendMessage(Message.obtain(mMainHandler,
                    MSG_HIDE_SPLIT_TIPS, 1, 0));
        }

        @Override
        public void onCloseSystemDialog() {
            hideTips(false);
        }

        public void setOnDismissCallback(PopupWindow.OnDismissListener callback) {
            mOnDismissCallback = callback;
        }

        /**
         * Loads the count once under the lock and returns false once it has reached the maximum.
         * Otherwise it cancels pending show and hide messages, records the bounds and posts a
         * show. true means only that a show was requested. For example, on a fresh install the
         * count is 0, which is below 1, so it returns true.
         */
        public boolean showTipsIfNeed(int left, int top, int right, int bottom) {
            synchronized (mCntSyncObject) {
                if (sInnerSplitTipsShowCnt < 0) {
                    sInnerSplitTipsShowCnt = PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getInt(PREFERENCE_INNER_SPLIT_TIPS_SHOW_CNT, 0);
                }
                if (sInnerSplitTipsShowCnt >= TIPS_SHOW_CNT_MAX) {
                    return false;
                }
            }
            mMainHandler.removeMessages(MSG_HIDE_SPLIT_TIPS);
            mMainHandler.removeMessages(MSG_SHOW_SPLIT_TIPS);
            final Rect windowBounds = new Rect(left, top, right, bottom);
            mLastCaptionBounds.set(windowBounds);
            mMainHandler.sendMessage(Message.obtain(mMainHandler,
                    MSG_SHOW_SPLIT_TIPS, windowBounds));
            return true;
        }

        /**
         * Skips when nothing is showing or the bounds are unchanged. A newer update replaces any
         * still pending one.
         */
        public void updateTipsIfNeed(int left, int top, int right, int bottom) {
            if (!mIsShowing) {
                return;
            }
            final Rect windowBounds = new Rect(left, top, right, bottom);
            if (mLastCaptionBounds.equals(windowBounds)) {
                return;
            }
            mLastCaptionBounds.set(windowBounds);
            mMainHandler.removeMessages(MSG_UPDATE_SPLIT_TIPS);
            mMainHandler.sendMessage(Message.obtain(mMainHandler,
                    MSG_UPDATE_SPLIT_TIPS, windowBounds));
        }
    }
}
