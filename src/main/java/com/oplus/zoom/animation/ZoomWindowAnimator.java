/*
 * Animates a zoom window's surface leash from a ZoomAnimationInfo. startAnimation attaches
 * lifecycle listeners to the ValueAnimator built by loadAnimator, cancels any earlier animator,
 * and posts the start to the animation executor. Each update runs applyAnimationFrame, which
 * derives position, scale and alpha from the animated fraction and applies them through the
 * caller's transaction. Every frame and callback shares that one transaction. mIsAnimRunning gates
 * frame updates and, with ZoomAnimationUtils.sAnimating, is raised in onAnimationStart and lowered
 * on end or by cancelAnimation.
 */
package com.oplus.zoom.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceControl;

import com.android.launcher.ViewLogHelper;
import com.android.wm.shell.common.ShellExecutor;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.transition.ZoomTransitionManager;

public class ZoomWindowAnimator {
    private static final float ALPHA_SHOW = 1.0f;
    private static final float DOUBLE_FLOAT = 2.0f;
    public static final String DRAG_ZOOM_PANEL_COLOR = "#FFFFFFFF";
    public static final String DRAG_ZOOM_PANEL_COLOR_NIGHT = "#FF4D4D4D";
    private static final float START_BLUR = 80.0f;
    private static final String TAG = "ZoomAnimation";
    private final ShellExecutor mAnimExecutor;
    /**
     * The most recently started animator; cancelAnimation acts only on this one.
     */
    private Animator mAnimator;
    private Context mContext;
    /**
     * While false, applyAnimationFrame drops frames without touching the leash.
     */
    private boolean mIsAnimRunning;
    private ZoomTransitionManager mTransitionManager;

    /**
     * Each callback receives the leash and the shared transaction, and the listener calls
     * t.apply() right after it. Implementations can therefore queue surface changes on the
     * transaction without applying it.
     */
    public interface ZoomAnimationCallback {
        void notifyReleaseDragBg();

        void onAnimationCancel(SurfaceControl surfaceControl, SurfaceControl.Transaction transaction);

        void onAnimationEnd(SurfaceControl surfaceControl, SurfaceControl.Transaction transaction);

        void onAnimationStart(SurfaceControl surfaceControl, SurfaceControl.Transaction transaction);
    }

    public ZoomWindowAnimator(Context context, ZoomTransitionManager zoomTransitionManager, ShellExecutor shellExecutor) {
        this.mTransitionManager = zoomTransitionManager;
        this.mAnimExecutor = shellExecutor;
        this.mContext = context;
    }

    public void cancelAnimation() {
        // Copying into a local lets the posted lambda cancel this exact animator, even if
        // mAnimator is replaced before the executor runs it.
        Animator animator = this.mAnimator;
        if (animator != null && animator.isRunning()) {
            // The flags drop immediately, before the posted cancel runs, so any frame update
            // arriving in between returns early.
            this.mIsAnimRunning = false;
            ZoomAnimationUtils.sAnimating = false;
            this.mAnimExecutor.execute(() -> animator.cancel());
        }
    }

    public ValueAnimator loadAnimator(SurfaceControl leash, ZoomAnimationInfo info, SurfaceControl.Transaction t, Rect taskBound) {
        LogD.v(TAG, "getAnimator, info : " + info);
        new ValueAnimator();
        // The animated value runs from 0 to 1 after the interpolator is applied, so
        // applyAnimationFrame uses it directly as the progress fraction for every property.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(info.interpolator);
        animator.setDuration(info.duration);
        animator.addUpdateListener(animation -> applyAnimationFrame(leash, info, t, taskBound, animation));
        return animator;
    }

    private void applyAnimationFrame(SurfaceControl surfaceControl, ZoomAnimationInfo zoomAnimationInfo, SurfaceControl.Transaction transaction, Rect rect, ValueAnimator animation) {
        if (surfaceControl == null || !surfaceControl.isValid()) {
            LogD.d(TAG, "leash state error");
            return;
        }
        if (!this.mIsAnimRunning) {
            LogD.d(TAG, "current animator has been stopped");
            return;
        }
        animation.getDuration();
        animation.getCurrentPlayTime();
        // Example: start centerX 100, finish centerX 500 and fraction 0.5 give 100 + (int)(400 *
        // 0.5) = 300. The int cast truncates toward zero.
        float fraction = (Float) animation.getAnimatedValue();
        int centerX = zoomAnimationInfo.startRect.centerX() + ((int) ((zoomAnimationInfo.finishRect.centerX() - zoomAnimationInfo.startRect.centerX()) * fraction));
        int centerY = zoomAnimationInfo.startRect.centerY() + ((int) ((zoomAnimationInfo.finishRect.centerY() - zoomAnimationInfo.startRect.centerY()) * fraction));
        float startScale = zoomAnimationInfo.startScale;
        float scale = ViewLogHelper.interpolate(zoomAnimationInfo.finishScale, startScale, fraction, startScale);
        float startAlpha = zoomAnimationInfo.startAlpha;
        float alpha = ViewLogHelper.interpolate(zoomAnimationInfo.finishAlpha, startAlpha, fraction, startAlpha);
        // Scale acts about the leash's top-left, so the corner sits half the scaled task size
        // before the center. For example, centerX 300, task width 1000 and scale 0.4 give
        // positionX 300 - 200 = 100.
        int positionX = centerX - (int) (rect.width() * scale / DOUBLE_FLOAT);
        int positionY = centerY - (int) (rect.height() * scale / DOUBLE_FLOAT);
        // TRANSIT_FULL discards the center-based position computed above.
        if (zoomAnimationInfo.type == 202) {
            // Full screen: move by the top-left corner and grow the crop height towards the screen height
            int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
            int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
            Rect startRect = zoomAnimationInfo.startRect;
            int left = startRect.left;
            Rect finishRect = zoomAnimationInfo.finishRect;
            positionX = left + (int) ((finishRect.left - left) * fraction);
            int top = startRect.top;
            positionY = top + (int) ((finishRect.top - top) * fraction);
            rect.width();
            // Crop height runs from the task height at fraction 0 to the screen height at fraction
            // 1. For example, screen 2400, task height 1600 and fraction 0.5 give 2400 - (int)(800
            // * 0.5) = 2000. Crop width is the full screen width on every frame.
            transaction.setWindowCrop(surfaceControl, screenWidth, screenHeight - (int) ((screenHeight - rect.height()) * (1.0f - fraction)));
        }
        int type = zoomAnimationInfo.type;
        // TRANSIT_ZOOM_CLOSE_TO_FLOAT also moves between the two rects' top-left corners, but sets
        // no crop.
        if (type == 104) {
            Rect startRect = zoomAnimationInfo.startRect;
            int left = startRect.left;
            Rect finishRect = zoomAnimationInfo.finishRect;
            positionX = left + (int) ((finishRect.left - left) * fraction);
            int top = startRect.top;
            positionY = (int) (fraction * (finishRect.top - top)) + top;
        }
        // A frame whose scale is exactly 0 writes neither position nor scale, so the leash keeps
        // the previous frame's values; alpha is still written below.
        if (scale != 0.0f) {
            if (!(type == 202 || type == 102)) {
                // Except for full screen and plain zoom close, the top edge is clamped to at least
                // the zoom top limit, keeping the window from moving above it.
                positionY = Math.max(positionY, ZoomParameterHelper.getInstance().getTopLimitInZoom());
            }
            transaction.setPosition(surfaceControl, (float) positionX, (float) positionY).setScale(surfaceControl, scale, scale);
        }
        // While the transition manager force-hides the zoom window, alpha is not written, so
        // frames do not undo that hiding.
        if (!this.mTransitionManager.isForceHideZoomWindow()) {
            transaction.setAlpha(surfaceControl, alpha);
        }
        // Each frame applies the shared transaction itself.
        transaction.apply();
        LogD.d(TAG, "zoom animation update, scale = " + scale + ", position = " + new Point(positionX, positionY)
                + ", time = " + animation.getCurrentPlayTime() + ",taskBound:" + rect);
    }

    public void startAnimation(ZoomAnimationInfo info, Rect rect, SurfaceControl leash, SurfaceControl.Transaction t, ZoomAnimationCallback callback) {
        // With any of these null, the method returns before touching the transaction, attaches no
        // listener and changes no flags.
        if (info == null || leash == null || callback == null) {
            LogD.w(TAG, "startAnimation, something is null");
            return;
        }
        t.setLayer(leash, 30002);
        ValueAnimator animator = loadAnimator(leash, info, t, rect);
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (!ZoomWindowAnimator.this.mTransitionManager.isForceHideZoomWindow()) {
                        t.setAlpha(leash, info.getFinishAlpha());
                    }
                    callback.onAnimationCancel(leash, t);
                    t.apply();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogD.d(ZoomWindowAnimator.TAG, "onAnimationEnd " + leash + "--" + info);
                    ZoomWindowAnimator.this.mIsAnimRunning = false;
                    ZoomAnimationUtils.sAnimating = false;
                    super.onAnimationEnd(animation);
                    callback.onAnimationEnd(leash, t);
                    t.apply();
                    // Pairs with setAnimationThreadUx(true) in the start runnable posted below.
                    ZoomUtil.setAnimationThreadUx(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    ZoomWindowAnimator.this.mIsAnimRunning = true;
                    ZoomAnimationUtils.sAnimating = true;
                    // Seeds the leash at startRect's top-left and startScale before the first
                    // update frame.
                    t.setPosition(leash, (float) info.getStartRect().left, (float) info.getStartRect().top).setScale(leash, info.getStartScale(), info.getStartScale());
                    if (!ZoomWindowAnimator.this.mTransitionManager.isForceHideZoomWindow()) {
                        t.setAlpha(leash, info.getStartAlpha());
                    }
                    callback.onAnimationStart(leash, t);
                    t.apply();
                }
            });
            // Runs before mAnimator is reassigned, so it cancels the previous animation, and that
            // cancel is queued on the executor ahead of this start.
            ZoomWindowAnimator.this.cancelAnimation();
            this.mAnimExecutor.execute(() -> {
                ZoomUtil.setAnimationThreadUx(true);
                animator.start();
            });
            this.mAnimator = animator;
        }
    }
}
