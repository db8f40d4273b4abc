/*
 * Base for bottom-anchored panels that float on the launcher's drag layer. createPanel inflates a
 * root layout, puts the subclass's content view into its content area at a fixed height, and
 * attaches the panel to the drag layer. That height is the caller's height plus a bottom spacing
 * chosen by navigation-bar mode. animateShow slides the panel up from below its resting place
 * through translationY, and animateClose slides it back down. Both store their animator in one
 * shared field, so later calls cancel or replace earlier ones. Subclasses supply the content
 * layout and follow the show animation through animStart, animUpdate and animEnd; handleClose and
 * closeComplete detach the panel.
 */
package com.android.launcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.common.config.AnimationConstant;
import com.android.common.config.ScreenInfo;
import com.android.launcher.Launcher;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.R;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.util.SplitScreenBounds;
import com.oplus.basecommon.log.LogUtils;

public abstract class CommonAlertView extends AbstractFloatingView {
    private static final String TAG = "CommonAlertView";
    protected Launcher mLauncher;

    private LinearLayout mTipsContainer;
    private ObjectAnimator mPanelAnimator;
    /**
     * Set true when a show starts and false as soon as any close begins, while mIsOpen is only
     * cleared by handleClose; handleClose reads both flags to decide whether to detach at once.
     */
    private boolean mIsViewShow;

    public CommonAlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsViewShow = false;
        mLauncher = (Launcher) BaseActivity.fromContext(context);
    }

    public static CommonAlertView createPanel(Context context, int panelOtherHeight) {
        return createPanel(context, panelOtherHeight, R.layout.common_alert_layout);
    }

    /**
     * The panel layout's height is panelOtherHeight plus the bottom spacing, for example 400 + 48
     * = 448 px. Non-positive totals leave the drag-layer height as WRAP_CONTENT. The returned view
     * is already attached but still sits at translationY 0, so callers are expected to run
     * animateShow to slide it in.
     */
    public static CommonAlertView createPanel(Context context, int panelOtherHeight, int rootInflateId) {
        Launcher launcher = (Launcher) BaseActivity.fromContext(context);
        OplusDragLayer dragLayer = launcher.getDragLayer();
        dragLayer.getInsets();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final CommonAlertView alertView = (CommonAlertView) inflater
                .inflate(rootInflateId, dragLayer, false);
        // The root layout must contain a LinearLayout with the content_area id; the subclass
        // content is added into it below.
        alertView.mTipsContainer = alertView.findViewById(R.id.content_area);
        int btnBottomSpace = context.getResources().getDimensionPixelSize(R.dimen.drawer_button_bottom_no_navi);
        // The navigation-bar spacing replaces the default one only when the bar is showing in
        // navigation mode.
        if (ScreenInfo.isNarBarShowingInNavMode(launcher)) {
            btnBottomSpace = context.getResources().getDimensionPixelSize(R.dimen.drawer_button_bottom_navi);
        }
        final int panelHeight = panelOtherHeight + btnBottomSpace;

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        params.gravity = Gravity.BOTTOM;
        // The subclass layout is inflated without a parent, so initView can bind its children
        // before it gets LinearLayout params and is added to the container.
        final View view = inflater.inflate(alertView.getLayoutInflateId(), null, false);
        alertView.initView(view);
        alertView.mTipsContainer.addView(view, params);
        BaseDragLayer.LayoutParams lopLayout = new BaseDragLayer.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ignoreInsets keeps the drag layer from padding the panel by system insets; the slide
        // offsets below add the bottom inset themselves instead.
        lopLayout.ignoreInsets = true;
        lopLayout.gravity = Gravity.BOTTOM;
        if (panelHeight > 0) {
            lopLayout.height = panelHeight;
        }
        dragLayer.addView(alertView, lopLayout);
        return alertView;
    }

    public void animateShow() {
        // Cancelling first keeps a running close animation from fighting the new show; the close
        // listener's cancel flag then stops it from detaching the panel.
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        mIsOpen = true;
        mIsViewShow = true;
        Rect insets = mLauncher.getDeviceProfile().config().getWorkspaceInsets();

        BaseDragLayer.LayoutParams lopLayout = (BaseDragLayer.LayoutParams) getLayoutParams();
        // Start offset is the panel's full height plus margin plus bottom inset, for example 448 +
        // 0 + 120 = 568 px down, which puts the top edge below the screen bottom.
        final int startY = lopLayout.height + lopLayout.bottomMargin + insets.bottom;

        // The lift applies only in multi-window mode with the navigation bar shown in navigation
        // mode, no bottom workspace inset, no vertical bar layout, and the launcher not on the
        // first split screen.
        boolean isNeedMoveUp = ScreenInfo.isNarBarShowingInNavMode(mContext)
                && mLauncher.isInMultiWindowMode()
                && insets.bottom == 0
                && !mLauncher.getDeviceProfile().config().isVerticalBarLayout()
                && !SplitScreenBounds.INSTANCE.isLauncherOnFirstScreen(mContext, mLauncher.isInMultiWindowMode());
        int endY = 0;
        if (isNeedMoveUp) {
            // Lift the panel above the navigation bar
            endY = endY - ScreenInfo.getNavigationBarHeight(mLauncher, true);
        }
        // Animates from startY to endY, which is 0 or minus the navigation-bar height, over 420
        // ms.
        mPanelAnimator = ObjectAnimator.ofFloat(this, "translationY", startY, endY);
        mPanelAnimator.setDuration(420);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_EASE);
        mPanelAnimator.start();

        mPanelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animUpdate(animation);
            }
        });
        mPanelAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Passes the captured start offset so the subclass can map later translationY
                // updates to progress.
                animStart(startY);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
                //no-op
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                animEnd();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                //no-op
            }
        });
        mPanelAnimator.start();
    }

    public abstract int getLayoutInflateId();

    public abstract void initView(View view);
    public abstract void animUpdate(ValueAnimator animation);

    public abstract void animEnd();
    public abstract void animStart(int startY);

    /**
     * Slides down to the same off-screen offset used by animateShow, but takes the bottom inset
     * from the drag layer rather than the workspace. It starts from the current translationY, so
     * an interrupted show closes smoothly from wherever it stopped. The panel is detached only if
     * isRemoveView is true.
     */
    public void animateClose(boolean isRemoveView) {
        Rect insets = mLauncher.getDragLayer().getInsets();
        mIsViewShow = false;
        float startY = getTranslationY();
        BaseDragLayer.LayoutParams lopLayout = (BaseDragLayer.LayoutParams) getLayoutParams();
        mPanelAnimator = ObjectAnimator.ofFloat(this, "translationY", startY,
                lopLayout.height + lopLayout.bottomMargin + insets.bottom);
        mPanelAnimator.setDuration(240);
        mPanelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT);
        mPanelAnimator.addListener(new AnimatorListenerAdapter() {
            // Set when this close is cancelled, for example by animateShow reopening the panel;
            // onAnimationEnd still fires after a cancel, so this flag prevents removing a panel
            // that is being shown again.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isRemoveView && !mCancelled) {
                    closeComplete();
                }
            }
        });
        mPanelAnimator.start();
    }

    /**
     * Stops any running slide before detaching so no listener keeps moving a removed view. The
     * parent check makes repeated calls do nothing once the panel is gone.
     */
    public void closeComplete() {
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        OplusDragLayer dragLayer = mLauncher.getDragLayer();
        if (getParent() != null) {
            dragLayer.removeView(this);
        }
    }

    @Override
    public void handleClose(boolean animate) {
        LogUtils.d(TAG, "handleClose: animate = " + animate);
        // A panel that is not open is detached immediately unless mIsViewShow is still set; either
        // way the method returns without animating.
        if (!isOpen()) {
            if(!mIsViewShow) {
                closeComplete();
            }
            LogUtils.w(TAG, "handleClose, the panel not open yet!");
            return;
        }
        // Both flags are cleared before the close starts, so isOpen and isViewShow already report
        // closed while the slide-out runs.
        mIsOpen = false;
        mIsViewShow = false;
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator.cancel();
        }
        if (animate) {
            animateClose(true);
        } else {
            closeComplete();
        }
    }

    @Override
    public boolean isOfType(int type) {
        // Matches no floating-view type, so type-based lookups of open floating views never return
        // this panel.
        return false;
    }

    public boolean isViewShow(){
        return mIsViewShow;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts touches at controller level, so gestures reach the panel's children.
        return false;
    }
}
