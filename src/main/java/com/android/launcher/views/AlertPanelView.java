/*
 * Builds a slide-up alert panel on top of the launcher's drag layer and drives its show and close
 * animations. A caller configures a Builder. Builder.create inflates the panel and adds it to the
 * drag layer, then sets the button texts, the custom content and the ActionCallBack. The caller
 * must then call animateShow, which marks the panel open. Closing goes through handleClose, which
 * either animates the panel off screen and removes it from the drag layer when the animation ends,
 * or removes it at once. The ActionCallBack is told about button clicks, outside touches and
 * detaching.
 */
package com.android.launcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ScreenInfo;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.UninstallRemoveAppPanel;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.Utilities;
import com.android.launcher3.graphics.Scrim;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.BaseDragLayer;
import com.oplus.basecommon.log.LogUtils;

/**
 * A View (slide up panel) that appears over the Workspace in Launcher.
 */
public class AlertPanelView extends AbstractFloatingView implements SystemWindowInsettable {
    protected Launcher mLauncher;
    private static final String TAG = "AlertPanelView";

    protected LinearLayout mContentArea;
    protected TextView mNegativeBtn;
    protected TextView mPositiveBtn;
    /**
     * Set by a positive click so that closeComplete can move the launcher from PAGE_PREVIEW to
     * TOGGLE_BAR once the panel is gone.
     */
    private boolean mClickPositiveBtn = false;

    /**
     * Holds whichever show or close animation was started last, so a new animation or a final
     * removal can cancel it first.
     */
    private AnimatorSet mPanelAnimator;
    private ActionCallBack mActionCallBack;
    private static final int HALF_VALUE = 2;
    /**
     * Captured in animateShow and reused by handleClose on large displays, so the close animation
     * travels back over the same distance the show animation used.
     */
    private int mScreenHeight;

    public AlertPanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    /**
     * Used as the delayed runnable after a positive click, so a late close still goes through
     * handleClose.
     */
    public static void closeAnimated(AlertPanelView panel) {
        panel.close(true);
    }

    /**
     * Cancels any running animation, then detaches the panel from the drag layer. The state change
     * runs only after a positive click while the launcher is in PAGE_PREVIEW.
     */
    private void closeComplete() {
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        BaseDragLayer dragLayer = mLauncher.getDragLayer();
        dragLayer.removeView(this);
        if (mClickPositiveBtn && mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            mLauncher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
            mClickPositiveBtn = false;
        }
    }

    /**
     * create a new alert panel.
     * Next @see#bindActionCallBack, @see#bindCustomContent
     */
    private static AlertPanelView createPanel(Context context, BaseDragLayer.LayoutParams params) {
        Launcher launcher = (Launcher) BaseActivity.fromContext(context);
        ViewGroup dragLayer = launcher.getDragLayer();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertPanelView alertPanelView =
                (AlertPanelView) inflater.inflate(R.layout.alert_panel_root_view, dragLayer, false);
        dragLayer.addView(alertPanelView, params);
        return alertPanelView;
    }

    public static void finishClose(AlertPanelView panel) {
        panel.closeComplete();
    }

    public static void bindActionCallBack(AlertPanelView panel, ActionCallBack actionCallBack) {
        panel.setActionCallBack(actionCallBack);
    }

    public static void bindCustomContent(AlertPanelView panel, View contentView) {
        panel.setCustomContent(contentView);
    }

    /**
     * obtain a alert panelView.
     */
    public static AlertPanelView obtainPanel(Context context, BaseDragLayer.LayoutParams params) {
        return createPanel(context, params);
    }

    /**
     * Some behaviour differs only for this callback type: back presses report an outside click,
     * and touches are swallowed while the panel animates in select state.
     */
    private boolean isUninstallType() {
        return mActionCallBack instanceof UninstallRemoveAppPanel;
    }

    /**
     * Matches any type mask that has this bit set, and animateShow uses the same bit to find an
     * already open panel.
     */
    @Override
    public boolean isOfType(int type) {
        return (type & 0x100000) != 0;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focus on the panel stack and bring it to front of the launcher
        bringToFront();
        requestFocus();
        // Sets the elevation to one unit below the drag_elevation dimension.
        setElevation(getResources().getDimension(R.dimen.drag_elevation) - 1);
    }

    @Override
    public boolean onBackPressed() {
        // Only uninstall-type callbacks hear about a back press; the close itself is left to the
        // superclass.
        if (isUninstallType() && null != mActionCallBack) {
            mActionCallBack.onDialogOutsideClick();
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        // Only ACTION_DOWN is examined, so moves and releases are never intercepted here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final BaseDragLayer dl = mLauncher.getDragLayer();
            // While an uninstall panel is still animating and all-apps is in select state, the
            // touch is consumed without closing, so it neither dismisses the panel nor reaches the
            // views beneath.
            if (isUninstallType() && AnimationConstant.isAnimatorRunning(mPanelAnimator) && mLauncher.isAllAppsViewInSelectState()) {
                return true;
            } else if (!dl.isEventOverView(this, ev)) {
                close(true);
                if (mActionCallBack != null) {
                    mActionCallBack.onDialogOutsideClick();
                }
                return true; //消费处理此事件
            }
        }
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mActionCallBack) {
            mActionCallBack.onDetached();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mPositiveBtn = findViewById(R.id.btn_positive);
        mNegativeBtn = findViewById(R.id.btn_negative);
        mContentArea = findViewById(R.id.alert_panel_content_area);
        // Only the content area is checked; the two buttons are dereferenced right below, so the
        // layout must provide them too.
        if (null == mContentArea) {
            throw new IllegalArgumentException("content area can not be null!");
        }
        // The negative button starts the close before the callback runs.
        mNegativeBtn.setOnClickListener(v -> {
            close(true);
            if (null != mActionCallBack) {
                mActionCallBack.onNegativeButtonClick();
            }
        });
        mPositiveBtn.setOnClickListener(v -> {
            mClickPositiveBtn = true;
            // dialogDelayCloseTime is read twice: once to choose between delaying and closing now,
            // and once as the delay in milliseconds. Either way onPositiveButtonClick runs
            // immediately, before a delayed close takes place.
            if (null != mActionCallBack && mActionCallBack.dialogDelayCloseTime() > 0) {
                mLauncher.mHandler.postDelayed(() -> closeAnimated(this), mActionCallBack.dialogDelayCloseTime());
            } else {
                close(true);
            }
            if (null != mActionCallBack) {
                mActionCallBack.onPositiveButtonClick();
            }
        });

        // If the device uses RTL, reverse the order of the buttons.
        if (Utilities.isRtl(this.mContext.getResources())) {
            mPositiveBtn.setBackgroundResource(R.drawable.uninstall_dialog_left_btn_background);
            mNegativeBtn.setBackgroundResource(R.drawable.uninstall_dialog_right_btn_background);
        } else {
            mPositiveBtn.setBackgroundResource(R.drawable.uninstall_dialog_right_btn_background);
            mNegativeBtn.setBackgroundResource(R.drawable.uninstall_dialog_left_btn_background);
        }
    }

    /**
     * Greys the text and blocks clicks when disabled; it does not change the view's enabled state.
     */
    public void setPositiveBtnClickAble(boolean enabled) {
        if (enabled) {
            mPositiveBtn.setTextColor(getResources().getColor(R.color.launcher_delete_app_panel_positive_btn_text_color));
        } else {
            mPositiveBtn.setTextColor(getResources().getColor(R.color.launcher_delete_app_panel_positive_btn_notclickable_text_color));
        }
        mPositiveBtn.setClickable(enabled);
    }

    @Override
    public void setWindowInsets(Rect insets) {
        updateNavigationViewHeight();
    }

    private void updateNavigationViewHeight() {
        final boolean hasNav = DisplayController.hasNavigationBar();
        if (!hasNav) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The bottom margin comes only from the callback. With no callback bound, the margin stays
        // as the layout params set it.
        if (lp instanceof MarginLayoutParams && null != mActionCallBack) {
            ((MarginLayoutParams)lp).bottomMargin = mActionCallBack.getDialogMarginBottomHeight();
        }
    }

    private void setActionCallBack(ActionCallBack actionCallBack) {
        this.mActionCallBack = actionCallBack;
    }

    private void setCustomContent(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A null view or a missing content area adds nothing. The view fills the whole content
        // area.
        if (mContentArea != null && view != null) {
            mContentArea.addView(view, lp);
        }
    }

    public void animateShow() {
        // Any open floating view of the same type bit, this panel included, blocks a second show.
        if (getOpenView(mLauncher, 0x100000) != null) {
            LogUtils.w(TAG, "the panel is showing!");
            return;
        }
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        // Marked open before the animation starts, so a close during the show animation is
        // accepted and cancels it.
        mIsOpen = true;

        Rect insets = mLauncher.getDeviceProfile().config().getWorkspaceInsets();
        int startTransY;
        BaseDragLayer.LayoutParams params = (BaseDragLayer.LayoutParams) getLayoutParams();
        mScreenHeight = ScreenInfo.getWindowBounds().height();
        // On large displays the panel starts half of (own height + window height) below its
        // resting place; for example, (600 + 2400) / 2 = 1500 px. Integer division drops any
        // fraction.
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            startTransY = (getMeasuredHeight() + mScreenHeight) / HALF_VALUE;
            LogUtils.d(TAG, "Calculate startTransY of large-screen mobile phones");
        } else {
            // Otherwise the panel starts exactly one panel height plus margin and bottom inset
            // below its rest position. With WRAP_CONTENT, a measured height of 600, a margin of 40
            // and an inset of 100, it slides from 740 up to 0. WRAP_CONTENT relies on a prior
            // measure pass, since the measured height is 0 before one.
            startTransY = params.height == ViewGroup.LayoutParams.WRAP_CONTENT ?
                    (getMeasuredHeight() + params.bottomMargin + insets.bottom) : (params.height + params.bottomMargin + insets.bottom);
        }
        mPanelAnimator = new AnimatorSet();
        ObjectAnimator alertAnim = ObjectAnimator.ofFloat(this, "translationY", startTransY, 0);
        // The workspace scrim fades from its current progress to 0.5 alongside the slide.
        ObjectAnimator shadeAnim = ObjectAnimator.ofFloat(mLauncher.getDragLayer().getWorkspaceDragScrim(), Scrim.SCRIM_PROGRESS, 0.5f);
        mPanelAnimator.setDuration(420L);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mPanelAnimator.playTogether(alertAnim, shadeAnim);
        mPanelAnimator.start();
    }

    @Override
    public void handleClose(boolean animate) {
        LogUtils.d(TAG, "handleClose: animate = " + animate);
        // A panel that was never shown, or is already closing, is ignored, so repeated close calls
        // do nothing.
        if (!isOpen()) {
            LogUtils.i(TAG, "handleClose, the panel not open yet!");
            return;
        }
        mIsOpen = false;

        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }

        // Animate the close if the callback always wants a close-animation,
        // otherwise the caller parameter decides.
        if ((null != mActionCallBack && mActionCallBack.getInterceptCloseAnimate()) || animate) {
            // Unlike animateShow, the distance here uses the drag layer's insets, not the
            // workspace insets.
            Rect insets = mLauncher.getDragLayer().getInsets();

            // Starting from the current translation lets a close that interrupts the show
            // animation continue smoothly from where the panel is.
            float startTransY = getTranslationY();
            float endTransY;
            int height;
            BaseDragLayer.LayoutParams params = (BaseDragLayer.LayoutParams) getLayoutParams();
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                endTransY = (getMeasuredHeight() + mScreenHeight) / HALF_VALUE;
                LogUtils.d(TAG, "Calculate endTransY of large-screen mobile phones");
            } else {
                height = params.height;
                endTransY = height == ViewGroup.LayoutParams.WRAP_CONTENT
                        ? (getMeasuredHeight() + params.bottomMargin + insets.bottom)
                        : (params.height + params.bottomMargin + insets.bottom);
            }
            mPanelAnimator = new AnimatorSet();
            ObjectAnimator alertAnim = ObjectAnimator.ofFloat(this,
                    "translationY", startTransY, endTransY);
            ObjectAnimator shadeAnim = ObjectAnimator.ofFloat(mLauncher.getDragLayer().getWorkspaceDragScrim(), Scrim.SCRIM_PROGRESS, 0f);
            // Removal waits for this listener, so the panel stays in the drag layer until the
            // slide-out ends.
            mPanelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    AlertPanelView.finishClose(AlertPanelView.this);
                }
            });
            mPanelAnimator.setDuration(240L);
            mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
            mPanelAnimator.playTogether(alertAnim, shadeAnim);
            mPanelAnimator.start();
        } else {
            // The immediate path clears the scrim by hand, because no animator runs to reset it.
            Scrim.SCRIM_PROGRESS.set(mLauncher.getDragLayer().getWorkspaceDragScrim(), 0f);
            closeComplete();
        }
    }

    /**
     * Implemented by whoever opens the panel; its methods are called on the main thread from the
     * panel's listeners and lifecycle.
     */
    public interface ActionCallBack {
        /**
         * return the custom close-animate-delay of the panel, If return > 0, it will delay execute the close animate.
         */
        int dialogDelayCloseTime();

        /**
         * the dialog will intercept the close animate of the alert-panel if return true.
         */
        boolean getInterceptCloseAnimate();

        default void onDetached(){
            return;
        }

        /**
         * Applied as the panel's bottom margin, only on devices with a navigation bar.
         */
        int getDialogMarginBottomHeight();

        void onDialogOutsideClick();

        void onNegativeButtonClick();

        void onPositiveButtonClick();
    }

    /**
     * here is builder model to create AlertPanelView.
     */
    public static class Builder {
        private ActionCallBack mActionCallBack;
        private Context mContext;
        private View mCustomContentView;
        private CharSequence mNegativeButtonText;
        private CharSequence mPositiveButtonText;

        public Builder(Context context) {
            this.mContext = context;
        }

        // build an alert panelView.
        public AlertPanelView create(BaseDragLayer.LayoutParams params) {
            // The panel is already attached to the drag layer when this returns; texts, content
            // and callback are applied afterwards.
            AlertPanelView panel = AlertPanelView.obtainPanel(mContext, params);
            // A null text keeps whatever text the layout defines.
            if (null != mPositiveButtonText) {
                panel.mPositiveBtn.setText(mPositiveButtonText);
            }
            if (null != mNegativeButtonText) {
                panel.mNegativeBtn.setText(mNegativeButtonText);
            }
            AlertPanelView.bindCustomContent(panel, mCustomContentView);
            // Binding after inflation works because the click listeners read mActionCallBack when
            // the click happens, not when they are created.
            AlertPanelView.bindActionCallBack(panel, mActionCallBack);
            return panel;
        }

        public Builder setActionCallBack(ActionCallBack callBack) {
            this.mActionCallBack = callBack;
            return this;
        }

        public Builder setCustomContentView(View view) {
            this.mCustomContentView = view;
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }
    }
}
