/*
 * Static helpers that build the animators for a float handle panning between its none, full and
 * half-hidden states and for swapping its icon. computeAnimationTimeToPan picks a duration from
 * the state pair and computeMaxDistanceToScreen picks an offset from FloatHandleStatus;
 * getPanAnimation and getReboundAnimation combine both into a ValueAnimator of x positions whose
 * end point depends on the side. The two icon methods return ready AnimatorSets that fade and
 * scale a view together. Nothing here starts an animator; callers must start it and read the
 * animated value.
 */
package com.oplus.zoom.ui.floathandle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.android.launcher.download.InterpolatorHelper;

public class FloatHandleAnimationUtil {
    private static final String TAG = "FloatHandle";

    protected static final int TIME_PAN_FULL_TO_HALF_HIDDEN = 450;
    protected static final int TIME_PAN_HALF_HIDDEN_TO_FULL = 550;
    protected static final int TIME_PAN_FULL_TO_NONE = 450;
    protected static final int TIME_PAN_NONE_TO_FULL = 550;
    protected static final int TIME_PAN_HALF_HIDDEN_TO_NONE = 120;
    protected static final int TIME_PAN_NONE_TO_HIDE_HIDDEN = 120;
    protected static final int TIME_PAN_DEFAULT = 100;

    protected static final int TIME_FORM_ARROW_TO_LINE = 450;
    protected static final int TIME_FORM_LINE_TO_ARROW = 550;

    /**
     * The arrow-to-line range 0 to 27 and the line-to-arrow range 27 to 59 share frame 27, so
     * played back to back they cover the whole FRAME_START to FRAME_END span.
     */
    protected static final int FRAME_FROM_ARROW_TO_LINE_START = 0;
    protected static final int FRAME_FROM_ARROW_TO_LINE_END = 27;
    protected static final int FRAME_FROM_LINE_TO_ARROW_START = 27;
    protected static final int FRAME_FROM_LINE_TO_ARROW_END = 59;

    protected static final int FRAME_START = 0;
    protected static final int FRAME_END = 59;

    protected static final float SCALE_START = 0.5f;
    protected static final float SCALE_END = 1.0f;

    protected static final float ALPHA_START = 0f;
    protected static final float ALPHA_END = 1.0f;

    private static final int TIME_DURATION_ICON_ENTER = 250;
    private static final float SCALE_ICON_ENTER_START = 0.5f;
    private static final float SCALE_ICON_ENTER_END = 1.0f;
    private static final float ALPHA_ICON_ENTER_START = 0f;
    private static final float ALPHA_ICON_ENTER_END = 1.0f;


    private static final int TIME_DURATION_ICON_DISAPPEAR = 250;
    private static final float SCALE_ICON_DISAPPEAR_START = 1.0f;
    private static final float SCALE_ICON_DISAPPEAR_END = 0.5f;
    private static final float ALPHA_ICON_DISAPPEAR_START = 1.0f;
    private static final float ALPHA_ICON_DISAPPEAR_END = 0f;
    protected static final int OFFSET_TIME_ENTER = 167;


    // Pan states: 1 = none, 2 = full, 4 = half hidden
    public static int computeAnimationTimeToPan(int fromState, int toState){
        // A same-state pair or any state outside 1, 2 and 4 keeps the 100 ms default; for example
        // full (2) to half hidden (4) gives 450 ms, while half hidden to half hidden gives 100 ms.
        int duration = TIME_PAN_DEFAULT;
        switch (fromState) {
            case 1:
                if (toState == 2) {
                    duration = TIME_PAN_NONE_TO_FULL;
                }else if(toState == 4) {
                    duration = TIME_PAN_NONE_TO_HIDE_HIDDEN;

                }
                break;
            case 2:
                if (toState == 1) {
                    duration = TIME_PAN_FULL_TO_NONE;
                }else if(toState == 4) {
                    duration = TIME_PAN_FULL_TO_HALF_HIDDEN;
                }
                break;
            case 4:
                if (toState == 1) {
                    duration = TIME_PAN_HALF_HIDDEN_TO_NONE;
                }else if(toState == 2) {
                    duration = TIME_PAN_HALF_HIDDEN_TO_FULL;
                }
                break;
       }
       return duration;
    }

    /**
     * Only toState selects the offset; fromState takes no part. With a rebound distance of 20 and
     * a half-hidden maximum of 60, toState 4 gives 80 with rebound and 60 without, toState 2 gives
     * 20 without rebound and 0 with it, and an unknown toState gives 0.
     */
    public static int computeMaxDistanceToScreen(FloatHandleStatus floatHandleStatus, int fromState, int toState, boolean rebound){
        int distanceToScreen = 0;

        switch (toState) {
            case 1:
                distanceToScreen = floatHandleStatus.getMaxDistanceToScreenInNone();
                break;
            case 2:
                distanceToScreen = floatHandleStatus.getDistanceToRebound();
                if (rebound) {
                    distanceToScreen -= floatHandleStatus.getDistanceToRebound();
                }
                break;
            case 4:
                distanceToScreen = floatHandleStatus.getMaxDistanceToScreenInHalfHidden();
                if (rebound) {
                    distanceToScreen += floatHandleStatus.getDistanceToRebound();
                }
                break;
        }
        return distanceToScreen;
    }


    // side 1 is the left handle, any other value the right one
    public static ValueAnimator getPanAnimation(FloatHandleStatus floatHandleStatus, int fromX, int side, int fromState, int toState, boolean rebound){
        ValueAnimator valueAnimator = null;

        int duration = computeAnimationTimeToPan(fromState, toState);

        if (side == 1) {
            int distanceToScreen = computeMaxDistanceToScreen(floatHandleStatus, fromState, toState, rebound);
            // The end value simplifies to -distanceToScreen, so the left handle always lands the
            // same distance past the left edge whatever fromX is; fromX 30 with a distance of 80
            // animates from 30 to -80.
            valueAnimator = ValueAnimator.ofInt(fromX, fromX - (distanceToScreen + fromX));
        } else {
            int distanceToScreen = computeMaxDistanceToScreen(floatHandleStatus, fromState, toState, rebound);

            // The end value simplifies to screenWidth - (maxDistanceInNone - distanceToScreen);
            // with width 1080, a none maximum of 100 and a distance of 80 the right handle ends at
            // 1060, again independent of fromX.
            valueAnimator = ValueAnimator.ofInt(fromX, distanceToScreen - (floatHandleStatus.getMaxDistanceToScreenInNone() - (floatHandleStatus.getScreenWidth() - fromX)) + fromX);
        }

        valueAnimator.setDuration(duration);
        // Same control points (0.3, 0, 0.1, 1) as getReboundAnimation, so pan and rebound share
        // one easing.
        InterpolatorHelper.applyInterpolator(0.3f, 0f, 0.1f, 1f, valueAnimator);


        return valueAnimator;
    }

    /**
     * Unlike getPanAnimation this yields float values and always asks computeMaxDistanceToScreen
     * for the rebound offset, then moves by one rebound distance: toward the screen when rebound
     * is true and away from it when false, taking 550 ms or 450 ms. With a half-hidden maximum of
     * 60 and a rebound distance of 20, toState 4 on the left side runs from -80 to -60 with
     * rebound and from -80 to -100 without.
     */
    public static ValueAnimator getReboundAnimation(FloatHandleStatus floatHandleStatus, int fromX, int side, int fromState, int toState, boolean rebound){
        ValueAnimator valueAnimator = null;

        int duration = rebound ? TIME_PAN_HALF_HIDDEN_TO_FULL : TIME_PAN_FULL_TO_HALF_HIDDEN;
        int distance;

        if (rebound) {
            distance = floatHandleStatus.getDistanceToRebound();
        } else {
            distance = -floatHandleStatus.getDistanceToRebound();
        }

        if (side == 1) {
            int distanceToScreen = -computeMaxDistanceToScreen(floatHandleStatus, fromState, toState, true);
            valueAnimator = ValueAnimator.ofFloat(distanceToScreen, distanceToScreen + distance);
        } else {
            int distanceToScreen = computeMaxDistanceToScreen(floatHandleStatus, fromState, toState, true);
            // The start mirrors the left side's -distanceToScreen from the right edge; subtracting
            // distance moves leftward for a rebound, since on this side a smaller x is further on
            // screen.
            valueAnimator = ValueAnimator.ofFloat(floatHandleStatus.getScreenWidth() - (floatHandleStatus.getMaxDistanceToScreenInNone() - distanceToScreen), floatHandleStatus.getScreenWidth() - (floatHandleStatus.getMaxDistanceToScreenInNone() - distanceToScreen) - distance);
        }

        valueAnimator.setDuration(duration);
        InterpolatorHelper.applyInterpolator(0.3f, 0f, 0.1f, 1f, valueAnimator);

        return valueAnimator;
    }

    /**
     * Alpha 0 to 1 and scale 0.5 to 1 on both axes run together; the set's duration and
     * interpolator apply to each of the three child animators.
     */
    public static Animator getNewIconEnterAnimation(View iconView){
        AnimatorSet  animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(iconView, View.ALPHA, ALPHA_ICON_ENTER_START, ALPHA_ICON_ENTER_END)).with(
                ObjectAnimator.ofFloat(iconView, View.SCALE_X, SCALE_ICON_ENTER_START, SCALE_ICON_ENTER_END)).with(
                ObjectAnimator.ofFloat(iconView, View.SCALE_Y, SCALE_ICON_ENTER_START, SCALE_ICON_ENTER_END));
        animatorSet.setDuration(TIME_DURATION_ICON_ENTER);
        animatorSet.setInterpolator(new PathInterpolator(0f, 0f, 0.1f, 1f));
        return animatorSet;
    }

    /**
     * Mirror of the enter animation, alpha 1 to 0 and scale 1 to 0.5, but with an ease-in curve
     * (0.3, 0, 1, 1) instead of the enter's ease-out.
     */
    public static Animator getOriginIconDisappearAnimation(View iconView){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(iconView, View.ALPHA, ALPHA_ICON_DISAPPEAR_START, ALPHA_ICON_DISAPPEAR_END)).with(
                ObjectAnimator.ofFloat(iconView, View.SCALE_X, SCALE_ICON_DISAPPEAR_START, SCALE_ICON_DISAPPEAR_END)).with(
                ObjectAnimator.ofFloat(iconView, View.SCALE_Y, SCALE_ICON_DISAPPEAR_START, SCALE_ICON_DISAPPEAR_END));

        animatorSet.setDuration(TIME_DURATION_ICON_DISAPPEAR);
        animatorSet.setInterpolator(new PathInterpolator(0.3f, 0f, 1f, 1f));
        return animatorSet;
    }

}
