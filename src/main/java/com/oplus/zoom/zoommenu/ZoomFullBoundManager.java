/*
 * Draws a colored rectangle that animates between the zoom window's bounds and a full-screen
 * rectangle slightly larger than the screen. It lives in a screen-sized windowless host over a
 * color-layer surface. showFullBound creates the host on first use and expands the rectangle;
 * hideFullBound shrinks it and fades it out. removeFullBound tears everything down, or defers that
 * until a running animation ends by setting mPendingRemove. Each animation frame computes new
 * bounds, moves the inner view through layout margins, and relays out the host.
 */
package com.oplus.zoom.zoommenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.view.IWindow;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowlessWindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.android.wm.shell.R;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;

public class ZoomFullBoundManager extends WindowlessWindowManager {
    private View mFullBound;
    private SurfaceControlViewHost mViewHost;
    private SurfaceControl mLeash;
    private WindowManager.LayoutParams mLayoutParams;
    private Context mContext;
    /**
     * This holds the target of the most recently started animation; it is set when the animation
     * starts, not when it ends, and is false after creation.
     */
    private boolean mIsExpand;
    /**
     * This is captured only at creation, so later showFullBound calls on a live host keep
     * animating to and from the first rectangle.
     */
    private Rect mZoomPos;
    private View mFull;
    /**
     * When true, the expand or shrink animator's end listener tears everything down.
     */
    private boolean mPendingRemove;
    private AnimatorSet mFullBoundAnimator;
    /**
     * The screen size is read at creation and sizes both the surface buffer and the window.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    public ZoomFullBoundManager(Context context) {
        super(context.getResources().getConfiguration(), null, null);
        mContext = context;
        // One transaction is reused to show and to remove the surface, and it is applied right
        // after each change.
        mTransaction = new SurfaceControl.Transaction();
    }
    private static final String TAG = "ZoomDecor";

    // Animation running time in ms.
    private static final int EXPAND_ANIM_DURATION = 600;
    private static final int SHRINK_ANIM_DURATION = 250;
    private static final int FADE_OUT_ANIM_DURATION = 150;
    /**
     * On hide, the 250 ms shrink runs while the fade-out starts at 150 ms and lasts 150 ms, so the
     * whole hide ends at 300 ms.
     */
    private static final int OFFSET_TIME_FADE_OUT = 150;

    protected static final PathInterpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.3f, 0f,
            0.1f, 1f);
    protected static final PathInterpolator SHRINK_INTERPOLATOR = new PathInterpolator(0.17f, 0f,
             0.83f, 1f);

    public void showFullBound(Rect zoomPos) {
        if (mLeash == null || mViewHost == null) {
            createFullBound(zoomPos);
        }
        // Showing again cancels any removal that was deferred.
        mPendingRemove = false;
        startFullBoundAnim(true);
    }

    public void hideFullBound(){
        // Before creation there is nothing to hide.
        if (mLeash == null || mViewHost == null) {
            return;
        }
        startFullBoundAnim(false);
    }

    public void removeFullBound() {
        // While an animation runs, removal is only flagged; the end listener of the expand or
        // shrink animator carries it out.
        if (mFullBoundAnimator != null && mFullBoundAnimator.isRunning()) {
            mPendingRemove = true;
            return;
        }
        removeFullBoundInner();
    }

    @Override
    public SurfaceControl getParentSurface(IWindow window, WindowManager.LayoutParams attrs) {
        // Built while setView runs. No parent or hidden flag is set here, so createFullBound shows
        // the surface explicitly.
        mLeash = new SurfaceControl.Builder(new SurfaceSession())
                .setColorLayer()
                .setBufferSize(mScreenWidth, mScreenHeight)
                .setFormat(PixelFormat.RGB_888)
                .setName("ZoomFullBound")
                .setCallsite("ZoomFullBoundManager#attachToParentSurface")
                .build();
        return mLeash;
    }

    private void startFullBoundAnim(boolean isExpand) {
        if (mIsExpand == isExpand) {
            //样式没有变换则其不执行任何动画
            return;
        }
        LogD.d(TAG,"startFullBoundAnim isExpand = " + isExpand);
        // The new target is recorded before any animator runs, so the listeners and repeat calls
        // see it.
        mIsExpand = isExpand;
        AnimatorSet animSet = new AnimatorSet();
        if (isExpand) {
            animSet.play(buildExpandAnimation(true));
        } else {
            ValueAnimator shrinkAnim = buildExpandAnimation(false);
            ValueAnimator fadeOutAnim = buildFadeOutAnimation();
            fadeOutAnim.setStartDelay(OFFSET_TIME_FADE_OUT);
            // The shrink and the fade-out start together, but the fade-out waits its own delay
            // first.
            animSet.play(shrinkAnim).with(fadeOutAnim);
        }

        // The old set is cancelled only after the new one is built, and then it is replaced.
        cancelFullBoundAnim();
        mFullBoundAnimator = animSet;
        mFullBoundAnimator.start();
    }

    private void cancelFullBoundAnim() {
        if (mFullBoundAnimator != null && mFullBoundAnimator.isRunning()) {
            mFullBoundAnimator.cancel();
            LogD.d(TAG,"startFullBoundAnim, cancel");
        }
    }

    SurfaceControl.Transaction mTransaction;

    private ValueAnimator buildFadeOutAnimation() {
        ValueAnimator fadeOutAnim = ObjectAnimator.ofFloat(mFull, View.ALPHA,
                1f, 0f);
        fadeOutAnim.setDuration(FADE_OUT_ANIM_DURATION);
        fadeOutAnim.setInterpolator(FAST_OUT_SLOW_IN);
        fadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is left alone if an expand started after this fade began; the expand's
                // start listener restores it to 1.
                if (mFullBound != null && mFull != null && !mIsExpand) {
                    mFull.setAlpha(0.0f);
                    mFull.postInvalidate();
                }
            }
        });
        return fadeOutAnim;
    }

    private ValueAnimator buildExpandAnimation(boolean isExpand) {
        // The full-screen target extends past each screen edge by the zoom corner radius.
        final int offset = ZoomParameterHelper.getInstance().getZoomCornerRadius();

        final ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);

        anim.addUpdateListener(animation -> {

            float progress = (float) animation.getAnimatedValue();

            int startWidth;
            int startHeight;
            int finalWidth;
            int finalHeight;
            int startPaddingLeft;
            int startPaddingTop;
            int finalPaddingLeft;
            int finalPaddingTop;

            if (isExpand) {
                startWidth = mZoomPos.width();
                startHeight = mZoomPos.height();
                finalWidth = mScreenWidth + offset * 2;
                finalHeight = mScreenHeight + offset * 2;
                startPaddingLeft = mZoomPos.left;
                startPaddingTop = mZoomPos.top;
                finalPaddingLeft = -offset;
                finalPaddingTop = -offset;
            } else {
                startWidth = mScreenWidth + offset * 2;
                startHeight = mScreenHeight + offset * 2;
                finalWidth = mZoomPos.width();
                finalHeight = mZoomPos.height();
                startPaddingLeft = -offset;
                startPaddingTop = -offset;
                finalPaddingLeft = mZoomPos.left;
                finalPaddingTop = mZoomPos.top;
            }
            // Left, top, width and height each interpolate linearly. Example: expand from
            // (100,200,500,900) on a 1080x2400 screen with offset 20, at progress 0.5:
            // left=100+(-20-100)*0.5=40, top=90, width=400+(1120-400)*0.5=760,
            // height=700+(2440-700)*0.5=1570, giving (40,90,800,1660).
            int paddingLeft = (int) (startPaddingLeft +
                    (finalPaddingLeft - startPaddingLeft) * progress);
            int paddingTop = (int) (startPaddingTop +
                    (finalPaddingTop - startPaddingTop) * progress);
            int finalLeft = paddingLeft;
            int finalTop = paddingTop;
            int finalRight = finalLeft +
                    (int) (startWidth + (finalWidth - startWidth) * progress);
            int finalBottom = finalTop +
                    (int) (startHeight + (finalHeight - startHeight) * progress);
            Rect newBounds = new Rect(finalLeft, finalTop, finalRight, finalBottom);

            moveFullBound(newBounds);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This guards against the animation starting after removal has cleared the views.
                if (mFullBound == null || mFull == null) {
                    return;
                }
                mFullBound.setVisibility(View.VISIBLE);
                mFull.setAlpha(1.0f);
                mFull.postInvalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This carries out a removal deferred by removeFullBound. During a hide, it fires
                // when the 250 ms shrink ends, before the fade-out finishes.
                if (mPendingRemove) {
                    removeFullBoundInner();
                }
            }
        });
        if (isExpand) {
            anim.setDuration(EXPAND_ANIM_DURATION);
            anim.setInterpolator(FAST_OUT_SLOW_IN);
        } else {
            anim.setDuration(SHRINK_ANIM_DURATION);
            anim.setInterpolator(SHRINK_INTERPOLATOR);
        }
        return anim;
    }

    private void moveFullBound(Rect rect) {
        // Frames arriving after removal are ignored.
        if (mViewHost == null || mFull == null) return;
        // Position comes from the margins, and size from the rect's width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.width = rect.width();
        lp.height = rect.height();
        lp.leftMargin = rect.left;
        lp.topMargin = rect.top;
        mFull.setLayoutParams(lp);
        // The window params are unchanged; relayout only pushes the moved child to the host.
        mViewHost.relayout(mLayoutParams);
    }

    private void removeFullBoundInner() {
        // Stops any running animation before the host is released and the fields are cleared.
        cancelFullBoundAnim();
        if (mViewHost != null) mViewHost.release();
        if (mLeash != null) {
            mTransaction.remove(mLeash);
            mTransaction.apply();
        }
        mViewHost = null;
        mLeash = null;
        mFullBound = null;
        mFull = null;
        mPendingRemove = false;
        LogD.d(TAG, "removeFullBoundInner");
    }

    private void createFullBound(Rect zoomPosition) {
        // A second call while the host is live keeps the existing host, screen size and zoom
        // rectangle.
        if (mLeash != null && mViewHost != null) {
            return;
        }
        // The screen size must be read before setView, because both getParentSurface and
        // buildLayoutParams use it.
        mScreenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        mScreenWidth= ZoomDisplayController.getInstance().getScreenWidth();
        mZoomPos = zoomPosition;
        // The rectangle starts collapsed so that the expand requested by showFullBound is not
        // skipped as a no-change.
        mIsExpand = false;

        mViewHost = new SurfaceControlViewHost(mContext, mContext.getDisplay(), this,
                "ZoomFullBoundManager");
        mFullBound = LayoutInflater.from(mContext).inflate(R.layout.zoom_full_bound, null);
        mFull = mFullBound.findViewById(R.id.full_bound);
        mFull.setBackgroundColor(Color.parseColor("#262660F5"));
        mLayoutParams = buildLayoutParams();
        mViewHost.setView(mFullBound, mLayoutParams);
        // The rectangle is placed at the zoom bounds before the surface is shown, so the first
        // visible frame matches the start of the expand.
        moveFullBound(zoomPosition);
        // mLeash was assigned by getParentSurface during setView.
        mTransaction.show(mLeash);
        mTransaction.apply();
        LogD.d(TAG, "createFullBound");
    }

    private WindowManager.LayoutParams buildLayoutParams() {
        // The window covers the whole screen and cannot receive touches, so input reaches the
        // windows below it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(0, 0, 2319,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        lp.width = mScreenWidth;
        lp.height = mScreenHeight;
        lp.token = new Binder();
        lp.setTitle("ZoomFullScreenView");
        lp.privateFlags |= 0x20000040;
        return lp;
    }

    /**
     * These static accessors read or drive private state from outside the instance;
     * forceRemoveFullBound skips the deferral that removeFullBound applies while an animation
     * runs.
     */
    public static View getFull(ZoomFullBoundManager object) {
        return object.mFull;
    }

    public static boolean isExpand(ZoomFullBoundManager object) {
        return object.mIsExpand;
    }

    public static boolean isPendingRemove(ZoomFullBoundManager object) {
        return object.mPendingRemove;
    }

    public static void forceRemoveFullBound(ZoomFullBoundManager object) {
        object.removeFullBoundInner();
    }

    public static View getFullBound(ZoomFullBoundManager object) {
        return object.mFullBound;
    }
}
