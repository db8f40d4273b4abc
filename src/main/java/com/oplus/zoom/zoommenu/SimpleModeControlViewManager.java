/*
 * Shows the simple-mode button as a separate window over a zoom window, hides it on a timer, and
 * on a tap can end zoom mode. showSimpleModeControlView inflates and adds the view, starts the
 * show animation and queues a delayed hide message. Touches, that message and outside callers all
 * go through removeSimpleModeControlView, which checks mIsShow so its exit and hide steps run once
 * per show. mView is cleared only when the window is actually removed, which lets a later show
 * build a fresh view. mHandler is bound to the looper of the thread that constructs the manager.
 */
package com.oplus.zoom.zoommenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;

import com.android.wm.shell.R;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.ui.common.UiLogUtils;
import com.oplus.zoom.zoomstate.ZoomStateManager;

/**
 * simple button zoom mode control manager
 */
public class SimpleModeControlViewManager {
    private static final String TAG = "SimpleModeControlViewManager";
    private ZoomStateManager mStateManager;
    private SimpleModeControlView mView;
    private WindowManager mWm;

    /**
     * Message code that makes the handler fade the button out while leaving zoom mode on.
     */
    private static final int HIDE_BUTTON_MSG = 100;
    /**
     * Default auto-hide delay in milliseconds, used when persist.sys.zoom_tip_delaytime is unset.
     */
    private static final int HIDE_BUTTON_DELAY = 1500;

    /**
     * Set once the view is added and cleared by the first remove call, so later remove calls do
     * nothing until the next show.
     */
    private boolean mIsShow;
    /**
     * Both sets are created once and reused for every show and hide of this manager.
     */
    private AnimatorSet mShowAnimSet = new AnimatorSet();
    private AnimatorSet mHideAnimSet = new AnimatorSet();
    private int mDelayTime = 0;
    private final SimpleModeButtonHandler mHandler = new SimpleModeButtonHandler();

    public SimpleModeControlViewManager(ZoomStateManager stateManager) {
        this.mStateManager = stateManager;
    }

    /**
     * A click on the button content removes the button at once and ends zoom mode.
     */
    private void handleButtonContentClick(View view) {
        removeSimpleModeControlView(false,true);
    }

    private void exitZoomState() {
        this.mStateManager.exitZoom();
    }

    /**
     * Returns early while a view still exists. That includes the fade-out, since mView is cleared
     * only after the window is removed.
     */
    public void showSimpleModeControlView(ZoomPositionInfo zoomPositionInfo, Context context) {
        if (this.mView != null) {
            UiLogUtils.d(TAG, "simpleModeControlView already exist");
            return;
        }
        this.mWm = (WindowManager) context.getSystemService("window");
        this.mView = (SimpleModeControlView) LayoutInflater.from(context).inflate(R.layout.simple_mode_button, null);
        this.mView.initWindowParams(zoomPositionInfo, context);
        // A touch anywhere on the root only fades the button out and leaves zoom on. Returning
        // true consumes the event.
        this.mView.setOnTouchListener((view, motionevent) -> {
            removeSimpleModeControlView(true,false);
            return true;
        });
        this.mView.getButtonContent().setOnClickListener(this::handleButtonContentClick);
        // A touch on the scroll-view button removes it without animation and exits zoom, the same
        // as a content click.
        this.mView.getButton().setOnTouchListener((view, motionevent) -> {
            removeSimpleModeControlView(false,true);
            return true;
        });
        // The window is added fully transparent so it does not appear at full opacity before the
        // show animation begins.
        this.mView.setAlpha(0.0f);
        if (this.mWm != null && !this.mView.isAttachedToWindow()) {
            UiLogUtils.d(TAG, "showSimpleModeControlView");
            this.mWm.addView(this.mView, this.mView.getWindowParams());
            showSimpleButtonWithAnim();
            this.mIsShow = true;
        }
    }

    /**
     * withAnim chooses between fading out and removing at once. isExitZoom additionally posts
     * exitZoom to the state manager's main executor and reports the close, with type
     * "simple_button", for the current zoom task.
     */
    public void removeSimpleModeControlView(boolean withAnim, boolean isExitZoom) {
        if (this.mIsShow) {
            UiLogUtils.d(TAG, "removeSimpleModeControlView");
            if (isExitZoom) {
                this.mStateManager.getMainExecutor().execute(this::exitZoomState);
                ZoomDCSManager.getInstance().onZoomCloseWithType(this.mStateManager.getZoomTaskInfo().taskId, "simple_button");
            }
            hideSimpleButtonWithAnim(withAnim);
            this.mIsShow = false;
        }
    }

    public class SimpleModeButtonHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == HIDE_BUTTON_MSG) {
                removeSimpleModeControlView(true,false);
            }
        }
    }

    /**
     * Cancels the show animation and any pending auto-hide first, so an early hide is not followed
     * by a second hide from the timer. If a hide animation is already running, this call only
     * cancels it. Cancel still delivers onAnimationEnd, and that listener removes the view.
     */
    private void hideSimpleButtonWithAnim(boolean withAnim) {
        this.mShowAnimSet.cancel();
        this.mHandler.removeMessages(HIDE_BUTTON_MSG);
        if (this.mView == null) {
            UiLogUtils.w(TAG, "mView == null");
        } else if (this.mHideAnimSet.isRunning()) {
            UiLogUtils.w(TAG, "hide anim running");
            this.mHideAnimSet.cancel();
        } else if (!withAnim) {
            UiLogUtils.d(TAG, "hideSimpleButton no anim");
            this.mView.setVisibility(View.GONE);
            // The view is removed from the window manager at once, and mView is cleared so the
            // next show can build a new one.
            this.mWm.removeView(this.mView);
            this.mView = null;
        } else {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.mView, View.ALPHA, 1.0f, 0.0f);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.mView, View.SCALE_X, 1.0f, 0.8f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.mView, View.SCALE_Y, 1.0f, 0.8f);

            this.mHideAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // These checks skip removal when the view has already been removed and cleared
                    // before the animation ends.
                    if (mWm != null && mView != null && mView.isAttachedToWindow()) {
                        UiLogUtils.d(TAG, "hideSimpleButton animationEnd, remove view");
                        mView.setVisibility(View.GONE);
                        mWm.removeView(mView);
                        mView = null;
                    }
                }
            });
            // Fades to transparent while shrinking to 80% in both axes over 150 ms.
            this.mHideAnimSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
            this.mHideAnimSet.setDuration(150L);
            this.mHideAnimSet.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            this.mHideAnimSet.start();
        }
    }

    /**
     * Queues the auto-hide before animating in. With the default, the fade-out starts 1500 ms
     * after show, which is 1350 ms after the 150 ms entrance ends. If a show animation is already
     * running, it is only cancelled and no timer is queued.
     */
    private void showSimpleButtonWithAnim() {
        if (this.mView == null) {
            UiLogUtils.w(TAG, "mView == null");
        } else if (this.mShowAnimSet.isRunning()) {
            UiLogUtils.w(TAG, "show anim running");
            this.mShowAnimSet.cancel();
        } else {
            // Read on every show, so a changed property applies from the next show.
            this.mDelayTime = SystemProperties.getInt("persist.sys.zoom_tip_delaytime", HIDE_BUTTON_DELAY);
            Handler handler = this.mHandler;
            SimpleModeButtonHandler simpleModeButtonHandler = this.mHandler;
            handler.sendMessageDelayed(simpleModeButtonHandler.obtainMessage(HIDE_BUTTON_MSG), (long) this.mDelayTime);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.mView, View.ALPHA, 0.0f, 1.0f);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.mView, View.SCALE_X, 0.8f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.mView, View.SCALE_Y, 0.8f, 1.0f);

            this.mShowAnimSet.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
            this.mShowAnimSet.setDuration(150L);
            this.mShowAnimSet.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f));
            this.mShowAnimSet.start();
        }
    }
}
