/*
 * Shared constants for zoom window animations: scale endpoints, durations in milliseconds,
 * TRANSIT_* transition codes and a default interpolator. It also holds a cubic interpolator class
 * and helpers that classify and name transition codes. The static sAnimating flag is written by
 * ZoomWindowAnimator when an animation starts, ends or is cancelled, so it can be read without a
 * reference to the animator.
 */
package com.oplus.zoom.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher.batchdrag.AngleInterpolationUtils;

public class ZoomAnimationUtils {
    public static final float ANIM_ZOOM_CLOSE_SCALE_END = 0.0f;
    public static final float ANIM_ZOOM_CLOSE_SCALE_START = 1.0f;
    public static final float ANIM_ZOOM_FLOAT_CLOSE_SCALE_END = 0.093f;
    public static final float ANIM_ZOOM_FLOAT_CLOSE_SCALE_START = 1.0f;
    public static final float ANIM_ZOOM_FLOAT_OPEN_SCALE_END = 1.0f;
    public static final float ANIM_ZOOM_FLOAT_OPEN_SCALE_START = 0.5f;
    public static final float ANIM_ZOOM_OPEN_SCALE_END = 1.0f;
    public static final float ANIM_ZOOM_OPEN_SCALE_START = 0.0f;
    private static final String TAG = "ZoomAnimation";
    public static final long ZOOM_TRANSITION_DURATION = 300;
    public static final long ZOOM_ANIM_DURATION = 330;
    public static final long STATE_CHANGE_DURATION = 300;
    public static final long FULL_ANIM_DURATION = 400;
    public static final int TRANSIT_ZOOM_UNSET = -1;
    public static final int TRANSIT_REMOTE = 100;
    public static final int TRANSIT_ZOOM_OPEN = 101;
    public static final int TRANSIT_ZOOM_CLOSE = 102;
    public static final int TRANSIT_FLOAT_OPEN_TO_ZOOM = 103;
    public static final int TRANSIT_ZOOM_CLOSE_TO_FLOAT = 104;
    public static final int TRANSIT_PEN_OPEN_TO_ZOOM = 105;
    public static final int TRANSIT_POCKET_STUDIO_OPEN_TO_ZOOM = 106;
    public static final int TRANSIT_SCALE_AND_POSITION = 200;
    public static final int TRANSIT_STATE_SWITCH = 201;
    public static final int TRANSIT_FULL = 202;
    /**
     * Cubic Bezier from (0,0) to (1,1) with control points (0.3,0) and (0.1,1): it leaves rest
     * gradually, then rises steeply and eases into the end.
     */
    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    /**
     * Marked volatile so a write made on the animation executor is visible to reads on other
     * threads without locking.
     */
    public static volatile boolean sAnimating = false;

    public static class CubicEaseOutInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float shifted = input - 1.0f;
            return AngleInterpolationUtils.multiplyAdd(shifted, shifted, shifted, 1.0f);
        }
    }

    /**
     * TRANSIT_FULL (202) counts as closing alongside the two close codes. The codes -1, 100, 200
     * and 201 are neither opening nor closing.
     */
    public static boolean isClosingTransition(int transit) {
        return transit == 102 || transit == 104 || transit == 202;
    }

    /**
     * Covers the four open codes 101, 103, 105 and 106. No code is both opening and closing,
     * because the two sets do not overlap.
     */
    public static boolean isOpeningTransition(int transit) {
        return transit == 101 || transit == 103 || transit == 105 || transit == 106;
    }

    /**
     * -1 maps to UNSET before the switch is reached. Any code without a case, including
     * TRANSIT_REMOTE (100), maps to ERROR. Some returned names differ from the constant names, for
     * example 201 gives SWITCH_STATE and 106 gives POCKET_STUDIO, so search logs by these strings.
     */
    public static String transitToString(int transit) {
        if (transit != -1) {
            switch (transit) {
                case 101:
                    return "ZOOM_OPEN";
                case 102:
                    return "ZOOM_CLOSE";
                case 103:
                    return "FLOAT_OPEN_TO_ZOOM";
                case 104:
                    return "ZOOM_CLOSE_TO_FLOAT";
                case 105:
                    return "PEN_OPEN_TO_ZOOM";
                case 106:
                    return "POCKET_STUDIO";
                case 200:
                    return "SCALE_AND_POSITION";
                case 201:
                    return "SWITCH_STATE";
                case 202:
                    return "FULL_SCREEN";
                default:
                    return "ERROR";
            }
        }
        return "UNSET";
    }
}
