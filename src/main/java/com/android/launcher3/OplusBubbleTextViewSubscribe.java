/*
 * Adds press feedback and touch filtering to a launcher icon view. onTouchEvent rejects some down
 * events: touches outside the icon and label, a tap within 450 ms of the last accepted one, and
 * taps made while taskbar, transition, hotseat or drag animations are running. An accepted press
 * shrinks the view and darkens the icon through one ValueAnimator held in mPressAnimationRecoder;
 * release animates back, while cancel or moving outside resets at once.
 * mPressAnimationCurrentValue carries the scale reached by the down animation into the up
 * animation. When high temperature protection is on, neither animation starts, and a press shows a
 * toast instead.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.state.ToggleBarMainState;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.taskbar.TaskbarActivityContext;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.oplus.basecommon.log.LogUtils;

/**
 * 负责BubbleTextView的交互, 并尽量在此对外提供原子接口
 */
public class OplusBubbleTextViewSubscribe extends OplusBubbleTextView {

    private static final String TAG = "OplusBubbleTextViewSubscribe";

    private static final boolean DEBUG = false;

    private static final int MIN_ALPHA = 0;
    private static final int MAX_ALPHA = 255;

    /**
     * The pressed scale is 0.85 and the rest scale is 1.0; each direction runs for
     * PRESS_ANIMATION_DURATION.
     */
    private static final float PRESS_ANIMATION_SCALE_MIN = 0.85f;
    private static final float PRESS_ANIMATION_SCALE_MAX = 1.0f;
    private static final long PRESS_ANIMATION_DURATION = 200L;
    private static final Interpolator PRESS_FEEDBACK_INTERPOLATOR =
            new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /**
     * Holds whichever press animator is current, down or up; every path that cancels it also sets
     * it to null, except pressAnimationUp, which replaces it right away.
     */
    private ValueAnimator mPressAnimationRecoder;
    /**
     * Last scale written by either animator's update listener; pressAnimationUp starts from this
     * value, so a release halfway through the press grows back from about 0.925 rather than from
     * 0.85.
     */
    private float mPressAnimationCurrentValue;
    // BubbleText暗部蒙版转变范围
    private final float[] mFilterScope = new float[] {0f, 0.4f};

    // 快速点击的时间阈值
    private static final long FAST_CLICK_THRESHOLD = 450L;
    private long mFastClickTimestamp = 0L;

    /**
     * The setter records the value and applies the forward shadow filter to the target's icon; the
     * getter returns the last recorded value, starting at 0.
     */
    private final Property<BubbleTextView, Float> mShadowAlphaProperty = new Property<>(Float.class, "shadow_alpha") {
        float mCurrentAlpha = 0.0f;

        @Override
        public Float get(BubbleTextView object) {
            return mCurrentAlpha;
        }

        @Override
        public void set(BubbleTextView object, Float value) {
            // A null target is ignored, and mCurrentAlpha keeps its previous value.
            if (object == null) {
                return;
            }
            mCurrentAlpha = value;
            PorterDuffColorFilter filter = createShadowColorFilter(true, value);
            object.mIcon.setColorFilter(filter);
        }
    };

    public OplusBubbleTextViewSubscribe(Context context) {
        super(context);
    }

    public OplusBubbleTextViewSubscribe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusBubbleTextViewSubscribe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps the animation fraction onto the mFilterScope range, forward from 0 to 0.4 or backward
     * from 0.4 to 0, and turns the result into a black colour whose alpha is that share of 255.
     * For example, forward fraction 1 gives 0.4, and (int)(0.4 * 255) = 102, so the colour is
     * 0x66000000. SRC_ATOP draws it only over the icon's opaque pixels, which darkens the icon
     * without tinting transparent areas.
     */
    private PorterDuffColorFilter createShadowColorFilter(Boolean forwardAnimation, Float fraction) {
        float alphaFraction;
        if (forwardAnimation) {
            alphaFraction = Utilities.mapRange(fraction, mFilterScope[0], mFilterScope[1]);
        } else {
            alphaFraction = Utilities.mapRange(fraction, mFilterScope[1], mFilterScope[0]);
        }
        return new PorterDuffColorFilter((int) (alphaFraction * MAX_ALPHA) << 24, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Hit-tests against the icon bounds, stretched downward by one text line plus the
     * icon-to-label padding. For example, a line height of 40 and padding of 8 add 48 px to the
     * bottom.
     */
    private boolean isValidTouchArea(MotionEvent event) {
        Rect iconBound = new Rect();
        getIconBounds(iconBound);
        // 可触摸区域也要包含下方文本区域
        int lineHeight = getLineHeight();
        int iconLabelPadding = getCompoundDrawablePadding();
        iconBound.bottom += (lineHeight + iconLabelPadding);

        // On a taskbar that is not transient, the whole view accepts touches; a transient taskbar
        // uses the same icon-plus-label rectangle as everywhere else.
        if (mActivity instanceof TaskbarActivityContext
                && mDisplay == DISPLAY_TASKBAR) {
            if (((TaskbarActivityContext) mActivity).isTransientTaskbar()) {
                return iconBound.contains((int) event.getX(), (int) event.getY());
            }
            return true;
        }
        return iconBound.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * The timestamp is updated only when a click is accepted, so rejected taps do not extend the
     * window. For example, clicks at 1000, 1300 and 1500 ms: 1000 is accepted, 1300 is rejected
     * (300 ≤ 450), and 1500 is accepted because it is measured from 1000. The first call after
     * construction is accepted, because the stamp starts at 0. Math.abs also accepts a click if
     * the clock moved backwards by more than the threshold.
     */
    public boolean isFastClick() {
        if (Math.abs(System.currentTimeMillis() - mFastClickTimestamp) > FAST_CLICK_THRESHOLD) {
            mFastClickTimestamp = System.currentTimeMillis();
            return false;
        }
        LogUtils.d(TAG, "Click too fast, ignore...");
        return true;
    }

    public float getPressAnimationCurrentValue() {
        return mPressAnimationCurrentValue;
    }

    public boolean isPressAnimRunning() {
        return mPressAnimationRecoder != null && mPressAnimationRecoder.isRunning();
    }

    /**
     * Restores the rest scale even when there is no icon. The colour filter is cleared only when
     * high temperature protection is off; otherwise the filter is left as it is.
     */
    public void resetPressAnimatorStateForTouch() {
        setScaleX(PRESS_ANIMATION_SCALE_MAX);
        setScaleY(PRESS_ANIMATION_SCALE_MAX);

        if (mIcon == null) {
            return;
        }
        HighTemperatureProtectionManager hightmgr = HighTemperatureProtectionManager.getInstance(mContext);
        if (!hightmgr.isHighTempProtectedEnable()) {
            mIcon.setColorFilter(null);
        }
        mIcon.invalidateSelf();
        invalidate();
    }

    /**
     * Same as resetPressAnimatorStateForTouch, except that the caller also decides whether the
     * colour filter is cleared.
     */
    public void resetPressAnimatorWhenCancelUp(boolean invalidate) {
        setScaleX(PRESS_ANIMATION_SCALE_MAX);
        setScaleY(PRESS_ANIMATION_SCALE_MAX);

        if (mIcon == null) {
            return;
        }
        HighTemperatureProtectionManager hightmgr = HighTemperatureProtectionManager.getInstance(mContext);
        if (!hightmgr.isHighTempProtectedEnable() && invalidate) {
            mIcon.setColorFilter(null);
        }
        mIcon.invalidateSelf();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            LogUtils.d(TAG, "onTouchEvent, event == null, return false");
            return false;
        }

        // While the toggle bar is showing anything other than its main state, icons ignore touches
        // completely, and the event does not reach the superclass.
        com.android.launcher.Launcher launcher = mOPlusBtvExtV2.getLauncher();
        ItemInfo info = (ItemInfo) getTag();
        if (launcher != null && launcher.isInState(LauncherState.TOGGLE_BAR)
                && !(launcher.getToggleBarManager().getTopState() instanceof ToggleBarMainState)) {
            return false;
        }
        final boolean isTaskBar = getIconDisplay() == DISPLAY_TASKBAR;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event from a pointer other than the first is consumed here and never
                // reaches the superclass.
                if (event.getPointerId(event.getActionIndex()) > 0) {
                    // Ignore multi-touch
                    LogUtils.d(TAG, "do not reapply event when fingers more than one");
                    return true;
                }

                // The checks below each return false before any animation starts, so a rejected
                // press leaves the scale and shadow untouched. isFastClick runs after the area
                // check, so taps outside the icon do not reset the fast-click timer.
                if (!isValidTouchArea(event)) {
                    LogUtils.d(TAG, "!isEventInValidTouchArea, event:" + event);
                    return false;
                }

                if (isFastClick()) {
                    LogUtils.d(TAG, "isFastClick or isTaskbarWindowAnimating");
                    return false;
                }
                if (isTaskBar && TaskbarUtils.isPinnedIconAlignmentAnimRunning()) {
                    LogUtils.d(TAG, "isIconAlignmentAnimRunning return false");
                    return false;
                }
                // 判断不同动画是否完成
                if (launcher != null) {
                    if (isTaskBar && !launcher.getAppTransitionManager().checkAllTransitionEnded(null)) {
                        LogUtils.i(TAG, "Transition Anim running return false!");
                        return false;
                    }

                    if (launcher.getHotseat() != null
                            && launcher.getHotseat().isHotseatExpandAnimating()) {
                        LogUtils.i(TAG, "Hot-seat Expand Anim running return false!");
                        return false;
                    }

                    OplusDragLayer dragLayer = launcher.getDragLayer();
                    if (dragLayer != null) {
                        if (dragLayer.getDragAnim() != null && dragLayer.getDragAnim().isRunning()) {
                            LogUtils.i(TAG, "DragAnim is running  return false!");
                            return false;
                        }

                        if (dragLayer.getShortcutSmoothAnimationManager() != null
                                && dragLayer.getShortcutSmoothAnimationManager().isAnimating()) {
                            LogUtils.i(TAG, "ShortcutSmoothAnimationManager is running  return false!");
                            return false;
                        }
                    }
                }

                // Stops a release animation that is still running before a new press starts, so
                // the two animators never drive the scale at the same time.
                cancelAnimation();

                pressAnimationDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving out of the icon drops the press feedback immediately, but the event still
                // goes to the superclass, so click handling stays intact.
                if (!isValidTouchArea(event)) {
                    LogUtils.i(TAG, "fix check state when Move event outside TouchArea ");
                    if (mPressAnimationRecoder != null) {
                        mPressAnimationRecoder.cancel();
                        mPressAnimationRecoder = null;
                    }
                    resetPressAnimatorStateForTouch();
                }
                // 仍然让点击事件生效，正常回调到super.onTouchEvent()
                break;
            case MotionEvent.ACTION_UP:
                // As on down, an up from a secondary pointer is consumed without reaching the
                // superclass.
                if (event.getPointerId(event.getActionIndex()) > 0) {
                    // Ignore multi-touch
                    LogUtils.d(TAG, "do not reapply event when fingers more than one");
                    return true;
                }
                // Stops a down animation that is still running; its last value stays in
                // mPressAnimationCurrentValue as the starting point for the release.
                cancelAnimation();
                // With several pointers, a horizontal layout, or accessibility effects disabled,
                // the view snaps back instead of animating.
                if (event.getPointerCount() > 1
                        || mLayoutHorizontal
                        || LauncherSettingsUtils.isAccessibilityDynamicEffectDisabled(mContext)) {
                    if (mPressAnimationRecoder != null) {
                        mPressAnimationRecoder.cancel();
                        mPressAnimationRecoder = null;
                    }
                    resetPressAnimatorStateForTouch();
                    break;
                }
                pressAnimationUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Discards the current animator before resetting, so no later update can re-apply
                // scale or shadow.
                if (mPressAnimationRecoder != null) {
                    mPressAnimationRecoder.cancel();
                    mPressAnimationRecoder = null;
                }
                resetPressAnimatorStateForTouch();
                break;
            default:
                break;
        }

        // Every event that passes the filters above is also handled by BubbleTextView, which keeps
        // normal click and long-press handling.
        return super.onTouchEvent(event);
    }

    /**
     * Under high temperature protection, a running animator is left to finish instead of being
     * cancelled.
     */
    private void cancelAnimation() {
        if (mPressAnimationRecoder != null && mPressAnimationRecoder.isRunning()
                && !HighTemperatureProtectionManager.getInstance(mContext).isHighTempProtectedEnable()) {
            mPressAnimationRecoder.cancel();
            mPressAnimationRecoder = null;
        }
    }

    /**
     * With high temperature protection on, the press only shows a toast; no animator is created,
     * so mPressAnimationRecoder keeps its previous value.
     */
    private void pressAnimationDown() {
        HighTemperatureProtectionManager hightmgr = HighTemperatureProtectionManager.getInstance(mContext);
        if (hightmgr.isHighTempProtectedEnable()) {
            Toast.makeText(
                    mContext,
                    mContext.getString(R.string.temperature_protection_only_contact_and_message),
                    Toast.LENGTH_LONG)
                    .show();
            LogUtils.d(TAG, "The device turns on the high temperature protection " +
                    "to stop the animation of clicking the icon down.");
            return;
        }

        // Scale and shadow both follow the same animated fraction. For example, halfway through,
        // the scale is 1 + (0.85 − 1) × 0.5 = 0.925 and the shadow alpha is 0.2, which gives 51
        // out of 255.
        mPressAnimationRecoder = ValueAnimator.ofFloat(PRESS_ANIMATION_SCALE_MAX, PRESS_ANIMATION_SCALE_MIN);
        mPressAnimationRecoder.setDuration(PRESS_ANIMATION_DURATION);
        mPressAnimationRecoder.setInterpolator(PRESS_FEEDBACK_INTERPOLATOR);
        mPressAnimationRecoder.addUpdateListener(
                animation -> {
                    if (animation.getAnimatedValue() == null) {
                        return;
                    }
                    // With no icon, the update is skipped entirely, so neither the scale nor
                    // mPressAnimationCurrentValue changes.
                    if (mIcon == null) {
                        return;
                    }
                    mPressAnimationCurrentValue = (float) animation.getAnimatedValue();
                    setScaleX(mPressAnimationCurrentValue);
                    setScaleY(mPressAnimationCurrentValue);
                    // Set icon shadow
                    PorterDuffColorFilter filter =
                            createShadowColorFilter(
                                    true, animation.getAnimatedFraction());
                    mIcon.setColorFilter(filter);
                    mIcon.invalidateSelf();
                });

        mPressAnimationRecoder.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        LogUtils.d(TAG, "pressAnimationDown start");
                    }

                    // When the down animation ends, the view stays at 0.85 with full shadow until
                    // the release, cancel or move-out path changes it.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        LogUtils.d(TAG, "pressAnimationDown cancel");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        LogUtils.d(TAG, "pressAnimationDown Repeat");
                    }
                });
        mPressAnimationRecoder.start();
    }

    /**
     * High temperature protection also skips the release animation, so any scale or filter already
     * applied stays until one of the reset methods runs.
     */
    private void pressAnimationUp() {
        HighTemperatureProtectionManager hightmgr = HighTemperatureProtectionManager.getInstance(mContext);
        if (hightmgr.isHighTempProtectedEnable()) {
            LogUtils.d(TAG, "The device turns on the high temperature protection " +
                    "to stop the animation of clicking the icon up.");
            return;
        }
        // Cancelling here fires that animator's own cancel listener. For a previous up animator,
        // that resets the scale to 1 before the new animator starts from
        // mPressAnimationCurrentValue.
        if (mPressAnimationRecoder != null) {
            mPressAnimationRecoder.cancel();
        }

        // scale animation
        mPressAnimationRecoder = ValueAnimator.ofFloat(mPressAnimationCurrentValue, PRESS_ANIMATION_SCALE_MAX);
        mPressAnimationRecoder.setDuration(PRESS_ANIMATION_DURATION);
        mPressAnimationRecoder.setInterpolator(PRESS_FEEDBACK_INTERPOLATOR);
        mPressAnimationRecoder.addUpdateListener(
                animation -> {
                    if (animation.getAnimatedValue() == null) {
                        return;
                    }
                    // As in the down animation, a missing icon skips the whole update.
                    if (mIcon == null) {
                        return;
                    }
                    mPressAnimationCurrentValue = (float) animation.getAnimatedValue();
                    setScaleX(mPressAnimationCurrentValue);
                    setScaleY(mPressAnimationCurrentValue);
                    // Set icon shadow
                    PorterDuffColorFilter filter =
                            createShadowColorFilter(
                                    false, animation.getAnimatedFraction());
                    mIcon.setColorFilter(filter);
                    mIcon.invalidateSelf();
                });

        mPressAnimationRecoder.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        LogUtils.d(
                                TAG,
                                "pressAnimationUp start: scale value is : "
                                        + mPressAnimationCurrentValue);
                    }

                    // No reset is needed at the end, because the backward filter at fraction 1 has
                    // alpha 0 and the scale has reached 1.0.
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        LogUtils.d(
                                TAG,
                                "pressAnimationUp end: scale value is : "
                                        + mPressAnimationCurrentValue);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        LogUtils.d(TAG, "pressAnimationUp cancel");
                        resetPressAnimatorWhenCancelUp(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

        mPressAnimationRecoder.start();
    }

}
