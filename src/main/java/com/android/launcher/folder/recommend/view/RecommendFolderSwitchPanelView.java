/*
 * Shows a bottom panel in the launcher's drag layer that holds the folder recommendation switch
 * and can be dragged down to dismiss. The Builder inflates the panel, attaches it to the drag
 * layer, and sets its background, drag height and dismiss callback. animateShow then marks it open
 * and slides it up into place. onControllerInterceptTouchEvent and onControllerTouchEvent turn
 * vertical drags into a 0..1 progress, which is kept in mCurProgress and mapped to translationY.
 * On release the panel either springs back or runs on to 1 and closes; handleClose runs the
 * dismiss callback, slides the panel out and removes it from the drag layer.
 */
package com.android.launcher.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ScreenInfo;
import com.android.launcher.folder.recommend.DialogDismissCallback;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.BaseDragLayer;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.basecommon.log.LogUtils;

public class RecommendFolderSwitchPanelView extends AbstractFloatingView implements SystemWindowInsettable {
    /**
     * Angle from the horizontal, in radians (about 60 degrees), that a downward drag must exceed
     * before dragAngleDetect takes it.
     */
    private static final float MAX_SWIPE_ANGLE = 1.0471976f;
    private static final int MIN_FLING_AUTO_ANIM_DURATION = 250;
    protected Launcher mLauncher;
    private static final int VELOCITY_UNIT = 1000;
    /**
     * Release progress above which the panel finishes closing instead of springing back.
     */
    private static final float AUTO_CLOSE_PROGRESS = 0.5f;
    private static final int MAX_FLING_AUTO_ANIM_DURATION = 500;
    private static final int MAX_AUTO_ANIM_DURATION = 400;
    /**
     * Velocity cap passed to computeCurrentVelocity, in pixels per second: 24000.
     */
    private static final int mMaxVelocity = VELOCITY_UNIT * 24;
    private static final String TAG = "RecommendFolderSwitchPanelView";
    private static final float FLOAT_0 = 0.0f;
    private static final float FLOAT_1 = 1.0f;

    /**
     * One animator slot shared by show and close; each cancels a running animator first so two
     * animations never drive translationY at once.
     */
    private ObjectAnimator mPanelAnimator;
    /**
     * Drag distance that maps to progress 1; set from the Builder's value through setMaxHeight,
     * then replaced by the measured height in onSizeChanged.
     */
    private int mViewHeight = 0;
    private int mTouchDownX;
    private int mTouchDownY;
    /**
     * Target of the release animation, 0 to spring back or 1 to close; read again when that
     * animation ends.
     */
    private float mAutoAnimEndValue;

    private VelocityTracker mVelocityTracker;
    /**
     * Drag progress from 0 (fully shown) to 1 (moved down by mViewHeight); reset on ACTION_DOWN
     * and on close.
     */
    private float mCurProgress;
    private DialogDismissCallback mDialogDismissCallback;

    public RecommendFolderSwitchPanelView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecommendFolderSwitchPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast requires the view to be inflated inside a Launcher activity, which supplies the
        // drag layer and device profile used below.
        mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    /**
     * Collects the dismiss callback and drag height for create; create already inflates and
     * attaches the panel, so animateShow must still be called to open it.
     */
    public static class Builder {
        private DialogDismissCallback mDialogDismissCallback;
        private int mMaxDragHeight;
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public RecommendFolderSwitchPanelView create(BaseDragLayer.LayoutParams layoutParams) {
            RecommendFolderSwitchPanelView t = obtainPanel(mContext, layoutParams);
            int panelBg = R.drawable.coui_panel_bg_with_shadow;
            t.setBackgroundResource(panelBg);
            t.setMaxHeight(mMaxDragHeight);
            t.setDialogDismissCallback(mDialogDismissCallback);
            return t;
        }

        public Builder setDialogDismissCallback(DialogDismissCallback dialogDismissCallback) {
            mDialogDismissCallback = dialogDismissCallback;
            return this;
        }

        /**
         * The value becomes the panel's drag height through setMaxHeight until the first layout
         * pass measures the real height.
         */
        public Builder setMaxHeightDiff(int maxDragHeight) {
            mMaxDragHeight = maxDragHeight;
            return this;
        }
    }

    /**
     * Inflates with the drag layer as parent only for layout params, then attaches with the
     * caller's params; the panel stays closed until animateShow.
     */
    private static RecommendFolderSwitchPanelView createPanel(Context context, BaseDragLayer.LayoutParams layoutParams) {
        BaseActivity activity = BaseActivity.fromContext(context);
        BaseDragLayer dragLayer = ((Launcher) activity).getDragLayer();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecommendFolderSwitchPanelView panelView = (RecommendFolderSwitchPanelView) inflater.inflate(R.layout.oplus_folder_recommend_panel, dragLayer, false);
        dragLayer.addView(panelView, layoutParams);
        return panelView;
    }

    /**
     * Returns true only for a drag below the down point that is steeper than MAX_SWIPE_ANGLE,
     * using atan(|dy| / |dx|). For example, dx 10 and dy 30 give atan(3) ≈ 1.25, which is taken,
     * while dx 30 and dy 30 give ≈ 0.79, which is not. Upward moves are never taken.
     */
    private boolean dragAngleDetect(MotionEvent event) {
        float eY = event.getY();
        if (eY < this.mTouchDownY) {
            return false;
        } else {
            float disX = Math.abs(event.getX() - this.mTouchDownX);
            // A purely vertical move would divide by zero, so a horizontal distance of 1 pixel is
            // used instead.
            if (Float.compare(disX, 0.0f) == 0) {
                disX = 1.0f;
            }
            float tanValue = (float) Math.atan(Math.abs(event.getY() - this.mTouchDownY) / disX);
            LogUtils.d(TAG, "theta:" + tanValue + ",MAX_SWIPE_ANGLE:" + MAX_SWIPE_ANGLE);
            return tanValue > MAX_SWIPE_ANGLE;
        }
    }

    public static RecommendFolderSwitchPanelView obtainPanel(Context context, BaseDragLayer.LayoutParams layoutParams) {
        return createPanel(context, layoutParams);
    }

    private void handleMove(MotionEvent event) {
        if (!isOpen()) {
            return;
        }
        // Progress is the downward distance from the down point divided by mViewHeight, clamped to
        // 0..1. For example, 150 pixels on a 600-pixel panel gives 0.25 and a 150-pixel
        // translation; moving above the down point keeps it at 0.
        mCurProgress = (event.getY() - mTouchDownY) / mViewHeight;
        if (mCurProgress < FLOAT_0) {
            mCurProgress = FLOAT_0;
        } else if (mCurProgress > FLOAT_1) {
            mCurProgress = FLOAT_1;
        }
        playDragDownAnimWithProgress(mCurProgress);
    }

    private boolean isArea() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect.contains(this.mTouchDownX, this.mTouchDownY);
    }

    public static void applyAnimatedProgress(RecommendFolderSwitchPanelView view, ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        view.playDragDownAnimWithProgress(progress);
    }

    private void playDragDownAnimWithProgress(float progress) {
        setTranslationY(mViewHeight * progress);
    }

    @Override
    public boolean isOfType(int type) {
        // Matches any type mask that contains the same flag animateShow passes to getOpenView.
        return (type & 1048576) != 0;
    }

    @Override
    public void handleClose(boolean animate) {
        LogUtils.d(TAG, "handleClose: animate = " + animate);
        // A second close is ignored, so the dismiss callback runs once per open.
        if (!isOpen()) {
            LogUtils.w(TAG, "handleClose, the panel not open yet!");
            return;
        }
        if (mDialogDismissCallback != null) {
            mDialogDismissCallback.dismiss();
        }
        mCurProgress = FLOAT_0;
        // Cleared before the slide starts, so touch handling, which checks isOpen, stops moving
        // the panel while it leaves.
        mIsOpen = false;
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }

        if (animate) {
            Rect insets = this.mLauncher.getDragLayer().getInsets();
            float startTrans = getTranslationY();
            BaseDragLayer.LayoutParams layoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
            // Slides from the current drag offset to just past the bottom edge: height plus bottom
            // margin plus bottom inset, e.g. 600 + 24 + 48 = 672 pixels.
            mPanelAnimator = ObjectAnimator.ofFloat(this, "translationY", startTrans,
                    ((float) mViewHeight) + ((float) layoutParams.bottomMargin) + insets.bottom);
            mPanelAnimator.setDuration(240);
            mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
            mPanelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removal waits for the slide to finish; Android also calls onAnimationEnd
                    // after a cancel, so the view is removed in either case.
                    closeComplete();
                }
            });
            mPanelAnimator.start();
        } else {
            this.closeComplete();
        }
    }

    private void closeComplete() {
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        this.mLauncher.getDragLayer().removeView(this);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    public void animateShow() {
        // Refuses to show while another open panel of the same type is found.
        RecommendFolderSwitchPanelView findView = (RecommendFolderSwitchPanelView) getOpenView(mLauncher, 1048576);
        if (findView != null) {
            LogUtils.w(TAG, "the panel is showing!");
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mIsOpen = true;
        Rect rect = mLauncher.getDeviceProfile().config().getWorkspaceInsets();
        BaseDragLayer.LayoutParams params = (BaseDragLayer.LayoutParams) getLayoutParams();
        // The start offset puts the panel fully out of view: the configured hidden distance plus
        // the bottom margin and the bottom workspace inset.
        int hiddenHeight = (getResources().getDimensionPixelOffset(R.dimen.folder_recommend_panel_height_trans_y)) + params.bottomMargin + rect.bottom;
        mPanelAnimator = ObjectAnimator.ofFloat(this, "translationY", hiddenHeight, 0);
        mPanelAnimator.setDuration(420);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mPanelAnimator.start();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The switch starts from the stored setting, and each click writes its new checked state
        // back as a user choice.
        SwitchManageHelper instance = SwitchManageHelper.getInstance(getContext());
        COUISwitch switchView = (COUISwitch) findViewById(R.id.recommend_switch);
        switchView.setChecked(instance.isSwitchEnable());
        switchView.setOnClickListener(view -> {
            instance.setSwitchByUser(switchView.isChecked());
        });
        View view = findViewById(R.id.place_holder);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int h = layoutParams.height;
        // When a navigation bar is present, the placeholder grows by the bar's height so the
        // content sits above the bar.
        if (DisplayController.hasNavigationBar()) {
            h += ScreenInfo.getNavigationBarHeight(getContext(), true);
        }
        layoutParams.height = h;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The measured height replaces the Builder's value as the distance for progress 1.
        mViewHeight = h;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void setWindowInsets(Rect insets) {

    }

    public void setDialogDismissCallback(DialogDismissCallback dialogDismissCallback) {
        mDialogDismissCallback = dialogDismissCallback;
    }

    public void setMaxHeight(int maxDragHeight) {
        mViewHeight = maxDragHeight;
    }

    /**
     * On ACTION_DOWN, records the down point and resets progress; a tap outside the panel closes
     * it with animation and is consumed. Otherwise the event is taken only when dragAngleDetect
     * sees a steep downward drag from the recorded point.
     */
    public boolean onControllerInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.mTouchDownX = (int) event.getX();
            this.mTouchDownY = (int) event.getY();
            this.mCurProgress = FLOAT_0;
            boolean eventOverView = mLauncher.getDragLayer().isEventOverView(this, event);
            if (!eventOverView) {
                close(true);
                return true;
            }
        }
        return dragAngleDetect(event);
    }

    /**
     * Feeds every event into one VelocityTracker kept for the whole gesture and moves the panel on
     * ACTION_MOVE. On release it hands the velocity to the release animation. It always returns
     * true.
     */
    public boolean onControllerTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        int action = event.getAction();

        int rawAction = event.getActionMasked();
        // A new gesture clears samples left over from an earlier gesture that never reached UP or
        // CANCEL.
        if (rawAction == MotionEvent.ACTION_DOWN) {
            if (this.mVelocityTracker != null) {
                this.mVelocityTracker.clear();
            }
        }

        if (this.mVelocityTracker == null) {
            this.mVelocityTracker = VelocityTracker.obtain();
        }
        this.mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                /* fall-through */
            case MotionEvent.ACTION_CANCEL:
                // Velocity is computed in pixels per second, capped at 24000, then divided by 1000
                // to give pixels per millisecond; e.g. 1500 px/s becomes 1.5, which counts as a
                // fling.
                this.mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT, (float) mMaxVelocity);
                playAutoTouchUpAnimIfNecessary(this.mVelocityTracker.getYVelocity() / VELOCITY_UNIT);
                // The tracker is recycled at the end of each gesture and obtained again lazily on
                // the next event.
                this.mVelocityTracker.recycle();
                this.mVelocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Settles the panel after release, using mCurProgress and the downward velocity in pixels per
     * millisecond, either back to 0 or on to 1 and closed.
     */
    private void playAutoTouchUpAnimIfNecessary(float velocityY) {
        if (!isOpen()) {
            return;
        }
        float progress = this.mCurProgress;
        // Already dragged the full height, so it closes at once without a second slide.
        if (progress >= FLOAT_1) {
            close(false);
            return;
        }
        // No downward drag happened, so there is nothing to settle.
        if (progress == FLOAT_0) {
            return;
        }
        mAutoAnimEndValue = FLOAT_0;
        // A downward speed above 1 pixel per millisecond is a fling, and a fling always runs to 1
        // whatever the progress.
        boolean fling = velocityY > FLOAT_1;
        if (progress > AUTO_CLOSE_PROGRESS || fling) {
            mAutoAnimEndValue = FLOAT_1;
        }

        int duration;
        if (fling) {
            // Fling time is twice the height times the remaining fraction, divided by the release
            // speed, then clamped to 250..500 ms. For example, height 600, progress 0.2 and speed
            // 2 give 1200 × 0.8 / 2 = 480 ms; speed 6 gives 160, which is raised to 250.
            duration = (int) ((mViewHeight * 2) * (FLOAT_1 - progress) / velocityY);
            if (duration < MIN_FLING_AUTO_ANIM_DURATION) {
                duration = MIN_FLING_AUTO_ANIM_DURATION;
            } else if (duration > MAX_FLING_AUTO_ANIM_DURATION) {
                duration = MAX_FLING_AUTO_ANIM_DURATION;
            }
        } else if (progress < AUTO_CLOSE_PROGRESS) {
            duration = (int) ((MAX_AUTO_ANIM_DURATION) * progress);
        } else {
            // At or above half, time scales with the distance to 1, e.g. 0.7 gives 120 ms. Exactly
            // 0.5 lands here with 200 ms, but its end value stays 0, so it springs back.
            duration = (int) ((MAX_AUTO_ANIM_DURATION) * (FLOAT_1 - progress));
        }
        if (LogUtils.isLoggableDebug()) {
            StringBuilder stringBuilder = new StringBuilder("playAutoTouchUpAnimationIfNecessary progress:");
            stringBuilder.append(mCurProgress);
            stringBuilder.append(",velocityY:");
            stringBuilder.append(velocityY);
            stringBuilder.append(",mMaxHeightDiff:");
            stringBuilder.append(mViewHeight);
            stringBuilder.append(",duration:");
            stringBuilder.append(duration);
            stringBuilder.append(",fling = ");
            stringBuilder.append(fling);
            stringBuilder.append(",mAutoEndValue = ");
            stringBuilder.append(mAutoAnimEndValue);
            LogUtils.d(TAG, stringBuilder.toString());
        }

        // Animates progress rather than translationY, so the same mapping as dragging applies.
        ValueAnimator autoAnimator = ValueAnimator.ofFloat(mCurProgress, mAutoAnimEndValue);
        autoAnimator.setDuration(duration);
        autoAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_4);
        autoAnimator.addUpdateListener(animation -> applyAnimatedProgress(this, animation));
        autoAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.d(TAG, "onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "onAnimationEnd mAutoAnimEndValue:" + mAutoAnimEndValue);
                // Only a run to 1 closes; the panel has already moved its full height, so the
                // close skips its own slide.
                if (mAutoAnimEndValue == FLOAT_1) {
                    close(false);
                }
            }
        });
        autoAnimator.start();
    }
}
