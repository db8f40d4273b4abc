/*
 * Runs spring animations on a menu view for several transitions, chosen by a type code in
 * startSpringAnimation. startAnimation takes the first child of the full-screen menu container,
 * stops tracking any set still running, installs the caller's adapter and dispatches by type. Each
 * start method adds alpha, scale and translation springs to the shared FlexibleSpringAnimationSet
 * and posts its start on the main handler. setMenuInfo supplies the menu bounds and float point
 * that the translation targets are computed from, so it should run before a mini, close or full
 * animation.
 */
package com.oplus.flexibletask.animation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.android.wm.shell.startingsurface.OplusShellStartingWindowUtils;
import com.oplus.animation.DynamicAnimation;
import com.oplus.animation.FloatPropertyCompat;
import com.oplus.animation.SpringAnimation;
import com.oplus.animation.SpringForce;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexibletask.utils.LogUtils;
import com.oplus.zoom.common.ZoomDisplayController;

public class FlexibleAnimationManager {

    public static final String TAG = "FlexibleAnimationManager";

    /**
     * Response values are turned into stiffness by FlexibleUtils. Every spring here uses bounce 0,
     * so all of them share the damping ratio that getDampingRatioFromBounce(0) returns.
     */
    private static final float RESPONSE_0_1 = 0.1f;
    private static final float RESPONSE_0_2 = 0.2f;
    private static final float RESPONSE_0_28 = 0.28f;
    private static final float RESPONSE_0_3 = 0.3f;
    private static final float RESPONSE_0_4 = 0.4f;
    /**
     * Scale targets: 0.2 for the mini animation, 0.3 for close and 1.3 for full.
     */
    private static final float FINAL_POSITION_0_2 = 0.2f;
    private static final float FINAL_POSITION_0_3 = 0.3f;
    private static final float FINAL_POSITION_1_3 = 1.3f;
    /**
     * Start delays for the full animation: 150 ms when LIGHT_OS_ANIM_LEVEL is set, otherwise 100
     * ms.
     */
    private static final long DELAY_100 = 100L;
    private static final long DELAY_150 = 150L;

    private Handler mMainHandler;
    /**
     * A single set reused for every animation. Each start method adds to it, and it is emptied
     * when all of its springs end or when startAnimation finds one still running.
     */
    private FlexibleSpringAnimationSet mAnimationSet;
    /**
     * Starts as an empty Rect, so centerX, centerY and top read 0 until setMenuInfo replaces it.
     */
    private Rect mCurrentBounds=new Rect();
    /**
     * May be null or zero; getFloatPoint then falls back to a screen edge.
     */
    private Point mFloatPoint;
    private Point mMenuCenter=new Point();
    /**
     * Checked once at construction; it decides whether the full animation can drop its scale and
     * translation springs.
     */
    private boolean mIsTabletDevice;
    private final Context mContext;

    public FlexibleAnimationManager(Context context, Handler mainHandler) {
        mContext = context;
        mMainHandler = mainHandler;
        mAnimationSet = new FlexibleSpringAnimationSet();
        mIsTabletDevice = FlexibleUtils.isTabletDevice();
    }

    /**
     * Returns the stored point only when both of its coordinates are non-zero, so a stored point
     * with x = 0 still triggers the fallback. Example of the fallback: on a 1080-wide screen with
     * bounds centerX 700 > 540, the result is (1080, centerY); with centerX 500 it is (0,
     * centerY).
     */
    private Point getFloatPoint() {
        Point point = mFloatPoint;
        if (point != null && point.x != 0 && point.y != 0) {
            return point;
        }

        int width = ZoomDisplayController.getInstance().getScreenWidth();
        if (mCurrentBounds.centerX() > width / 2) {
            return new Point(width, mCurrentBounds.centerY());
        } else {
            return new Point(0, mCurrentBounds.centerY());
        }
    }

    /**
     * finalPosition is the target in the animated property's own units: alpha, scale factor or
     * translation in pixels.
     */
    private SpringForce getSpringForce(float response, float bounce, float finalPosition) {
        return new SpringForce().setStiffness(FlexibleUtils.getStiffnessFromResponse(response))
                .setDampingRatio(FlexibleUtils.getDampingRatioFromBounce(bounce))
                .setFinalPosition(finalPosition);
    }

    /**
     * Each spring starts from rest, with no carried-over velocity.
     */
    public SpringAnimation getSpringAnimation(View object, FloatPropertyCompat property,
            SpringForce spring) {
        return (SpringAnimation) new SpringAnimation(object, property).setSpring(spring)
                .setStartVelocity(0f);
    }

    /**
     * Keeps the given objects as they are. The start methods read bounds directly, so bounds must
     * be non-null.
     */
    public void setMenuInfo(Rect bounds,Point menuCenter,Point floatPoint) {
        mCurrentBounds=bounds;
        mMenuCenter = menuCenter;
        mFloatPoint = floatPoint;
    }

    public void startAnimation(View fullScreenMenuView, int animationType,
            FlexibleSpringAnimationSet.FlexibleAnimationAdapter adapter,
            ActivityManager.RunningTaskInfo runningTaskInfo) {
        // A detached or null view only produces a log entry, and the adapter is left unset.
        if (fullScreenMenuView != null && fullScreenMenuView.isAttachedToWindow()) {
            // A view that is not a ViewGroup is ignored without a log entry.
            if (fullScreenMenuView instanceof ViewGroup) {
                View menuView = ((ViewGroup) fullScreenMenuView).getChildAt(0);
                // clear only empties the tracked list so the new springs form their own group; it
                // does not cancel the old springs.
                if (mAnimationSet.isAnimationRunning()) {
                    mAnimationSet.clear();
                }
                LogUtils.d(TAG,"startAnimation menuView=" + menuView);
                mAnimationSet.setAnimationAdapter(adapter);
                // The same child is passed as both background and content, so the alpha, scale and
                // translation springs all act on it.
                startSpringAnimation(menuView, menuView, animationType,
                        runningTaskInfo);
            }
        } else {
            LogUtils.d(TAG,"startAnimation view null or is not attachedToWindow.");
        }
    }

    /**
     * Fades to alpha 0, shrinks to 0.3 and moves translationX back to 0. Example: with bounds top
     * 200 and bottom 1000, centerY is 600, so the translationY target is 400, half the menu
     * height.
     */
    public void startCloseAnimation(View menuBgView, View menuContentView) {
        SpringForce bgSpring = getSpringForce(RESPONSE_0_28, 0, 0);
        mAnimationSet.addSpringAnimation(
                getSpringAnimation(menuBgView, DynamicAnimation.ALPHA, bgSpring));

        SpringForce scaleSpring = getSpringForce(RESPONSE_0_2, 0, FINAL_POSITION_0_3);
        SpringAnimation animationX = getSpringAnimation(menuContentView, DynamicAnimation.SCALE_X,
                scaleSpring);
        SpringAnimation animationY = getSpringAnimation(menuContentView, DynamicAnimation.SCALE_Y,
                scaleSpring);
        mAnimationSet.addSpringAnimation(animationX);
        mAnimationSet.addSpringAnimation(animationY);

        SpringForce translateXSpring = getSpringForce(RESPONSE_0_4, 0, 0);
        mAnimationSet.addSpringAnimation(getSpringAnimation(menuContentView,
                DynamicAnimation.TRANSLATION_X, translateXSpring));

        SpringForce translateYSpring = getSpringForce(RESPONSE_0_4, 0,
                mCurrentBounds.centerY() - mCurrentBounds.top);
        mAnimationSet.addSpringAnimation(getSpringAnimation(menuContentView,
                DynamicAnimation.TRANSLATION_Y, translateYSpring));

        // postAtFrontOfQueue makes the start run ahead of other pending messages on the handler.
        mMainHandler.postAtFrontOfQueue(mAnimationSet::start);
    }

    /**
     * Fades out, shrinks to 0.2 and moves toward the float point. Example: with point (1080, 600)
     * and bounds left 200, right 800, top 200, centerX is 500, so translationX targets 580 and
     * translationY targets 400.
     */
    public void startMiniAnimation(View menuBgView, View menuContentView) {

        SpringForce bgSpring = getSpringForce(RESPONSE_0_2, 0, 0);
        mAnimationSet.addSpringAnimation(
                getSpringAnimation(menuBgView, DynamicAnimation.ALPHA, bgSpring));

        SpringForce scaleSpring = getSpringForce(RESPONSE_0_28, 0, FINAL_POSITION_0_2);
        SpringAnimation animationX = getSpringAnimation(menuContentView, DynamicAnimation.SCALE_X,
                scaleSpring);
        SpringAnimation animationY = getSpringAnimation(menuContentView, DynamicAnimation.SCALE_Y,
                scaleSpring);
        mAnimationSet.addSpringAnimation(animationX);
        mAnimationSet.addSpringAnimation(animationY);

        Point point = getFloatPoint();
        SpringForce translateXSpring = getSpringForce(RESPONSE_0_4, 0,
                point.x - mCurrentBounds.centerX());
        mAnimationSet.addSpringAnimation(getSpringAnimation(menuContentView,
                DynamicAnimation.TRANSLATION_X, translateXSpring));

        SpringForce translateYSpring = getSpringForce(RESPONSE_0_4, 0,
                point.y - mCurrentBounds.top);
        mAnimationSet.addSpringAnimation(getSpringAnimation(menuContentView,
                DynamicAnimation.TRANSLATION_Y, translateYSpring));

        mMainHandler.postAtFrontOfQueue(mAnimationSet::start);
    }

    public void startFullAnimation(View menuBgView,
            View menuContentView, ActivityManager.RunningTaskInfo runningTaskInfo) {
        // Rotation case: the task is landscape while this context is portrait. Only a quick alpha
        // spring (response 0.1) runs, and it starts immediately.
        if (runningTaskInfo != null && mContext.getResources() != null
                && runningTaskInfo.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && mContext.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            //旋转场景
            SpringForce bgSpring = getSpringForce(RESPONSE_0_1, 0, 0);
            mAnimationSet.addSpringAnimation(
                    getSpringAnimation(menuBgView, DynamicAnimation.ALPHA, bgSpring));
            mMainHandler.postAtFrontOfQueue(mAnimationSet::start);
            LogUtils.d(TAG,"startFullAnimation rotate scene");
            return;
        }
        SpringForce bgSpring = getSpringForce(RESPONSE_0_2, 0, 0);
        mAnimationSet.addSpringAnimation(
                getSpringAnimation(menuBgView, DynamicAnimation.ALPHA, bgSpring));

        // Scale and translation are skipped only when the light animation level and a tablet
        // device are both true; alpha alone then runs.
        if (!OplusShellStartingWindowUtils.LIGHT_OS_ANIM_LEVEL || !mIsTabletDevice) {
            SpringForce scaleSpring = getSpringForce(RESPONSE_0_3, 0, FINAL_POSITION_1_3);
            SpringAnimation animationX = getSpringAnimation(menuContentView,
                    DynamicAnimation.SCALE_X, scaleSpring);
            SpringAnimation animationY = getSpringAnimation(menuContentView,
                    DynamicAnimation.SCALE_Y, scaleSpring);
            mAnimationSet.addSpringAnimation(animationX);
            mAnimationSet.addSpringAnimation(animationY);

            // Example: on a 1080-wide screen with centerX 500, the target is 40, which centres the
            // content horizontally. The translationY target of -top moves the content's top edge
            // to 0.
            SpringForce translateXSpring = getSpringForce(RESPONSE_0_3, 0,
                    ZoomDisplayController.getInstance().getScreenWidth() / 2
                            - mCurrentBounds.centerX());
            mAnimationSet.addSpringAnimation(getSpringAnimation(menuContentView,
                    DynamicAnimation.TRANSLATION_X, translateXSpring));

            SpringForce translateYSpring = getSpringForce(RESPONSE_0_3, 0, -mCurrentBounds.top);
            mAnimationSet.addSpringAnimation(getSpringAnimation(menuContentView,
                    DynamicAnimation.TRANSLATION_Y, translateYSpring));
        }
        // Unlike the other animations, the full animation starts after a delay rather than at the
        // front of the queue.
        mMainHandler.postDelayed(mAnimationSet::start,
                OplusShellStartingWindowUtils.LIGHT_OS_ANIM_LEVEL ? DELAY_150 : DELAY_100);
    }

    /**
     * Only the background alpha changes for this type.
     */
    private void startChangeAnimation(View menuBgView, View menuContentView) {

        SpringForce bgSpring = getSpringForce(RESPONSE_0_2, 0, 0);
        mAnimationSet.addSpringAnimation(
                getSpringAnimation(menuBgView, DynamicAnimation.ALPHA, bgSpring));
        mMainHandler.postAtFrontOfQueue(mAnimationSet::start);
    }

    /**
     * Types 2003 and 2100 share the close animation. Unknown types add no springs and start
     * nothing.
     */
    public void startSpringAnimation(View menuBgView, View menuContentView, int animationType,
            ActivityManager.RunningTaskInfo runningTaskInfo) {
        switch (animationType) {
            case 2001:
                startFullAnimation(menuBgView, menuContentView, runningTaskInfo);
                break;

            case 2002:
                startMiniAnimation(menuBgView, menuContentView);
                break;

            case 2003:
            case 2100:
                startCloseAnimation(menuBgView, menuContentView);
                break;

            case 2004:
                startChangeAnimation(menuBgView, menuContentView);
                break;

            default:
                break;
        }
    }
}
