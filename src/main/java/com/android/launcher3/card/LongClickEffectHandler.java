/*
 * Gives a launcher view press feedback: a touch down shrinks it, and lifting, cancelling or, for
 * big folders, dragging past a threshold scales it back. onTouchEvent drives the flow. It builds
 * scale animations through createZoomAnim or createRestoreAnim and keeps the current one in
 * mPressedAnim, which cancelAnim and the update listeners share. Big folders wait
 * WAIT_SCROLL_DELAY on an Alarm before zooming, so a scroll can stop the zoom. Widgets also record
 * click and launch data on a short tap. Views implementing IAreaWidget scale relative to their fit
 * scale instead of 1.0.
 */
package com.android.launcher3.card;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import com.android.common.config.AnimationConstant;
import com.android.common.util.StartActivityCookieHelper;
import com.android.keyguardservice.KeyGuardDismissedUtils;
import com.android.launcher.predictedapps.PredictedAppManager;
import com.android.launcher3.Alarm;
import com.android.launcher3.R;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.viewcontainer.IconSize;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.statistics.WidgetCardStatisticsManager;
import com.oplus.basecommon.log.LogUtils;


public class LongClickEffectHandler {
    /**
     * The three durations equal the literal 250 ms that createRestoreAnim and createZoomAnim pass
     * to setDuration.
     */
    public static final int CARD_RESTORE_DURATION = 250;
    public static final int CARD_ZOOM_IN_DURATION = 250;
    public static final int CARD_ZOOM_OUT_DURATION = 250;
    private static final float DEFAULT_SCALE_VALUE = 1.0f;
    /**
     * A big folder undoes the press effect only when a move goes farther than this many raw
     * pixels; the widget tap check uses the same value as the literal 15.0.
     */
    private static final float SCROLL_THRESHOLD = 15.0f;
    private static final String TAG = "LongClickEffectHandler";
    private static final long WAIT_SCROLL_DELAY = 70;
    public static final float ZOOM_IN_SCALE_VALUE = 1.0f;
    private static final float ZOOM_OUT_SCALE_VALUE = 0.95f;
    /**
     * Created only for big folders, so every use below is guarded by mIsBigFolder.
     */
    private Alarm mAlarm;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the move and tap
     * distance checks.
     */
    private float mDownX;
    private float mDownY;
    private boolean mIsBigFolder;
    private boolean mIsCard;
    private boolean mIsWidget;
    /**
     * The most recently built scale animator; each create call replaces it, and it stays null
     * until the first one is built.
     */
    private ValueAnimator mPressedAnim;
    /**
     * While true, onTouchEvent ignores every event; setting it does not cancel a running
     * animation.
     */
    private boolean mTouchEventDisabled;
    private View mView;

    public LongClickEffectHandler(View host) {
        this.mView = host;
        // The host's kind is checked once here, and these flags do not change afterwards.
        this.mIsBigFolder = host instanceof FlexibleFolderIcon;
        this.mIsWidget = host instanceof CustomLauncherAppWidgetHostView;
        this.mIsCard = host instanceof TitleCardView;
        if (this.mIsBigFolder) {
            this.mAlarm = new Alarm();
        }
        this.mTouchEventDisabled = false;
    }

    /**
     * Static forwarders that the animator update lambdas call to apply each frame to this
     * handler's view.
     */
    public static void onRestoreAnimUpdate(LongClickEffectHandler handler, ValueAnimator animation) {
        handler.applyRestoreAnimValue(animation);
    }

    public static void onZoomAnimUpdate(LongClickEffectHandler handler, ValueAnimator animation) {
        handler.applyZoomAnimValue(animation);
    }

    private void createRestoreAnim() {
        // Any running animation is stopped first so the previous press animation stops writing the
        // scale.
        cancelAnim();
        // A view that is not visible is snapped straight to its resting scale, with no animator
        // built.
        if (this.mView.getVisibility() != View.VISIBLE) {
            View view = this.mView;
            if (view instanceof IAreaWidget) {
                view.setScaleX(((IAreaWidget) view).getScaleToFit());
                View widgetView = this.mView;
                widgetView.setScaleY(((IAreaWidget) widgetView).getScaleToFit());
            } else {
                view.setScaleX(DEFAULT_SCALE_VALUE);
                this.mView.setScaleY(DEFAULT_SCALE_VALUE);
            }
            return;
        }
        // Only scaleX is read as the start; the update listener keeps both axes equal, so it
        // stands for both.
        float startValue = this.mView.getScaleX();
        float endValue = DEFAULT_SCALE_VALUE;
        View view = this.mView;
        if (view instanceof IAreaWidget) {
            // For an area widget the resting scale is its fit scale; e.g. a fit scale of 0.8 gives
            // an end value of 0.8 rather than 1.0.
            endValue = DEFAULT_SCALE_VALUE * ((IAreaWidget) view).getScaleToFit();
        }
        // When the view is already at the resting scale, no animator is built and mPressedAnim
        // keeps its previous value.
        if (Float.compare(startValue, endValue) == 0) {
            return;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(startValue, endValue);
        this.mPressedAnim = ofFloat;
        ofFloat.setDuration(250);
        this.mPressedAnim.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_11);
        this.mPressedAnim.addUpdateListener(animation -> onRestoreAnimUpdate(this, animation));
        // Unlike createZoomAnim, this method starts its animator itself.
        this.mPressedAnim.start();
    }

    private void createZoomAnim(boolean zoomOut) {
        cancelAnim();
        float startScale = this.mView.getScaleX();
        float endScale = DEFAULT_SCALE_VALUE;
        // True targets the pressed scale; false targets the resting scale, which is what
        // playRestoreAnim uses.
        if (zoomOut) {
            endScale = getZoomOutScaleValue();
        }
        View view = this.mView;
        if (view instanceof IAreaWidget) {
            // Example: a long-press scale of 0.95 on an area widget with fit scale 0.8 gives 0.95
            // × 0.8 = 0.76.
            endScale *= ((IAreaWidget) view).getScaleToFit();
        }
        // While the unlock animation runs, the view is registered with KeyGuardDismissedUtils and
        // the animation is forced to start from 1.0. scaleX is set to 1.0 and the pivot is reset,
        // and the first frame overwrites scaleY.
        if (KeyGuardDismissedUtils.getUnlockAnimRunning()) {
            KeyGuardDismissedUtils.setDisableAnimView(this.mView);
            startScale = DEFAULT_SCALE_VALUE;
            this.mView.setScaleX(DEFAULT_SCALE_VALUE);
            this.mView.resetPivot();
        }
        if (this.mIsBigFolder || this.mIsCard) {
            this.mView.resetPivot();
        }
        // The animator is only built and stored here; callers must call start on mPressedAnim.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(startScale, endScale);
        this.mPressedAnim = ofFloat;
        ofFloat.setDuration(250);
        this.mPressedAnim.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_2);
        this.mPressedAnim.addUpdateListener(animation -> onZoomAnimUpdate(this, animation));
    }

    private float getZoomOutScaleValue() {
        IconSize iconSize;
        View view = this.mView;
        // A shortcut container whose host info maps to an IconSize uses that size's long-press
        // scale. Any other view, or a null IconSize, falls back to 0.95, the value of
        // ZOOM_OUT_SCALE_VALUE.
        if ((view instanceof ShortcutContainer) && (iconSize = IconSize.of(((ShortcutContainer) view).getHostViewInfo())) != null) {
            return iconSize.getLongPressScale();
        }
        return 0.95f;
    }

    private void applyRestoreAnimValue(ValueAnimator animation) {
        // Both apply methods skip frames with no animated value and set X and Y to the same float,
        // keeping the scale uniform.
        if (animation.getAnimatedValue() == null) {
            return;
        }
        float temp = ((Float) animation.getAnimatedValue()).floatValue();
        this.mView.setScaleX(temp);
        this.mView.setScaleY(temp);
    }

    private void applyZoomAnimValue(ValueAnimator animation) {
        if (animation.getAnimatedValue() == null) {
            return;
        }
        float temp = ((Float) animation.getAnimatedValue()).floatValue();
        this.mView.setScaleX(temp);
        this.mView.setScaleY(temp);
    }

    private void reportAppWidgetLaunch(Object tag) {
        // Only ItemInfo tags are reported; any other tag, including null, is ignored.
        if (tag instanceof ItemInfo) {
            PredictedAppManager.getInstance().reportAppLaunch((ItemInfo) tag);
        }
    }

    public void cancelAnim() {
        // Cancels and clears the animator only when AnimationConstant.isAnimatorRunning reports it
        // running; otherwise the reference stays in mPressedAnim.
        if (AnimationConstant.isAnimatorRunning(this.mPressedAnim)) {
            ValueAnimator valueAnimator = this.mPressedAnim;
            if (valueAnimator != null) {
                valueAnimator.cancel();
                this.mPressedAnim = null;
            }
        }
    }

    public void disableEffect() {
        // Calling it again while already disabled has no further effect; enableEffect clears the
        // flag the same way.
        if (!this.mTouchEventDisabled) {
            this.mTouchEventDisabled = true;
        }
    }

    public void enableEffect() {
        if (this.mTouchEventDisabled) {
            this.mTouchEventDisabled = false;
        }
    }

    /**
     * Returns false when no animator has been built yet, otherwise whatever
     * ValueAnimator.isRunning reports.
     */
    public boolean isRunningPressedAnim() {
        ValueAnimator valueAnimator = this.mPressedAnim;
        if (valueAnimator == null) {
            LogUtils.d(TAG, "mPressedAnim == null, isRunningPressedAnim return false");
            return false;
        }
        return valueAnimator.isRunning();
    }

    public void onTouchEvent(MotionEvent ev) {
        if (this.mTouchEventDisabled) {
            LogUtils.d(TAG, "handler is disabled to handle onTouchEvent()");
        } else if ((this.mView.getTag(R.id.transforming_state) instanceof Boolean) && ((Boolean) this.mView.getTag(R.id.transforming_state)).booleanValue()) {
            LogUtils.d(TAG, "onTouchEvent is skipped for area widget is transforming");
        } else if (ev == null) {
            LogUtils.d(TAG, "onTouchEvent, event == null, return");
        } else {
            switch (ev.getAction()) {
                // Action 0 is ACTION_DOWN: the origin is recorded, and except for big folders the
                // zoom-out animation is built and started at once.
                case 0:
                    this.mDownX = ev.getRawX();
                    this.mDownY = ev.getRawY();
                    if (this.mIsBigFolder) {
                        // Big folders delay the zoom so a scroll can cancel it first.
                        this.mAlarm.setAlarm(WAIT_SCROLL_DELAY);
                        this.mAlarm.setOnAlarmListener(alarm -> zoomOnAlarm(alarm));
                        return;
                    }
                    createZoomAnim(true);
                    ValueAnimator valueAnimator = this.mPressedAnim;
                    if (valueAnimator != null) {
                        valueAnimator.start();
                        return;
                    }
                    return;
                // Actions 1 (ACTION_UP) and 3 (ACTION_CANCEL) both end the press: a pending
                // big-folder zoom is dropped and the scale is restored.
                case 1:
                case 3:
                    if (this.mIsBigFolder) {
                        this.mAlarm.cancelAlarm();
                    }
                    // A widget counts as tapped when the finger ends less than 15 pixels from the
                    // down point. E.g. down at (100, 100) and up at (109, 112) gives exactly 15,
                    // which is not under 15, so nothing is recorded.
                    if (this.mIsWidget && Math.hypot(ev.getRawX() - this.mDownX, ev.getRawY() - this.mDownY) < 15.0d) {
                        // Launch info is recorded only on ACTION_UP with an ItemInfo tag. The
                        // click statistic below is sent for cancel events within the distance too.
                        if (1 == ev.getAction() && (this.mView.getTag() instanceof ItemInfo)) {
                            LogUtils.d(TAG, "onTouchEvent mWeightStartItemInfo:" + this.mView.getTag());
                            StartActivityCookieHelper.INSTANCE.setMWeightStartItemInfo((ItemInfo) this.mView.getTag());
                            reportAppWidgetLaunch(this.mView.getTag());
                        }
                        WidgetCardStatisticsManager.getInstance().statWidgetClickEvent((CustomLauncherAppWidgetHostView) this.mView, "1");
                    }
                    createRestoreAnim();
                    return;
                // Action 2 is ACTION_MOVE; only big folders react to it.
                case 2:
                    if (this.mIsBigFolder && Math.hypot(ev.getRawX() - this.mDownX, ev.getRawY() - this.mDownY) > ((double) SCROLL_THRESHOLD)) {
                        // If the alarm has not fired yet, the zoom never started, so cancelling
                        // the alarm is enough. Otherwise the zoom has already run and is undone
                        // with a restore animation.
                        if (this.mAlarm.alarmPending()) {
                            this.mAlarm.cancelAlarm();
                            return;
                        } else {
                            createRestoreAnim();
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Runs when the big-folder alarm fires and does the same zoom-out and start that ACTION_DOWN
     * does at once for other views.
     */
    private void zoomOnAlarm(Alarm alarm) {
        createZoomAnim(true);
        ValueAnimator valueAnimator = this.mPressedAnim;
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    /**
     * Animates back to the resting scale through createZoomAnim. Unlike createRestoreAnim, it does
     * not snap invisible views or skip a scale already reached, and it uses the zoom interpolator
     * and the keyguard handling.
     */
    public void playRestoreAnim() {
        createZoomAnim(false);
        ValueAnimator valueAnimator = this.mPressedAnim;
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    public void removeCompletedAction() {
        // Acts only while the animator runs. removeAllListeners clears listeners added with
        // addListener; the scale update listener was added with addUpdateListener and belongs to a
        // separate list.
        if (AnimationConstant.isAnimatorRunning(this.mPressedAnim)) {
            ValueAnimator valueAnimator = this.mPressedAnim;
            if (valueAnimator != null) {
                valueAnimator.removeAllListeners();
            }
        }
    }
}
