/*
 * Runs a SpringAnimation that moves one float property of a target from a start value toward a
 * final value, with stiffness and damping chosen by initSpringForce from an animation type and the
 * global speed settings in AppLaunchAnimSpeedHandler. The constructors configure the spring,
 * attach the end listener and call animateToFinalPosition; the second constructor skips that call
 * when isSystemUIFling is set, leaving start to the caller. start, cancel, end and updatePosition
 * forward to the same spring, while mTargetPosition tracks the latest target for
 * getTargetPosition. initSpringForce picks a parameter row by speed level, divides stiffness by a
 * duration scale, and for Y and scale types also consults the parameter numbers from
 * SwipeUpAnimHelper.
 */
package com.oplus.quickstep.utils;

import android.util.FloatProperty;

import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.quickstep.util.animation.DynamicAnimation;
import com.android.quickstep.util.animation.SpringAnimation;
import com.android.quickstep.util.animation.SpringForce;
import com.oplus.basecommon.log.LogUtils;

public class SwipeUpSpringAnim {
    private static final String TAG = "SwipeUpSpringAnim";
    public static final int ANIM_TYPE_TRANS_X = 0;
    public static final int ANIM_TYPE_TRANS_Y = 1;
    public static final int ANIM_TYPE_SCALE = 2;
    public static final int ANIM_TYPE_BLUR = 3;
    public static final int ANIM_TYPE_DRAG_SCALE = 4;
    public static final int ANIM_TYPE_SCREEN_BLUR = 5;
    public static final float EVALUATION_DURATION_SCALE = 0.6f;
    private final SpringAnimation mSpringAnim;
    /**
     * Last final value handed to the spring, updated by updatePosition.
     */
    private float mTargetPosition;

    private static final float CAPSULE_SCREEN_BLUR_STIFFNESS = 213.51f;
    private static final float CAPSULE_SCREEN_BLUR_DAMPING_RATIO = 1.0f;
    private static final float MIN_VISIBLE_CHANGE = 0.1f;
    /**
     * Each row is {stiffness, dampingRatio}; initSpringForce indexes rows by the speed level
     * clamped to 0 or 1.
     */
    private static final float[][] SPRING_TRANS_PARAMS_X = {
            {400.0f, 1.0f}, {220.0f, 1.0f}, {500.0f, 1.3f}};
    private static final float[][] SPRING_TRANS_PARAMS_Y_0 = {
            {450.0f, 1.0f}, {220.0f, 1.0f}, {500.0f, 1.3f}};
    private static final float[][] SPRING_TRANS_PARAMS_Y_1 = {
            {450.0f, 1.0f}, {220.0f, 1.0f}, {500.0f, 1.3f}};
    private static final float[][] SPRING_TRANS_PARAMS_Y_2 = {
            {450.0f, 1.0f}, {220.0f,1.0f}, {500.0f,1.3f}};
    private static final float[][] SPRING_TRANS_PARAMS_Y_DOCK = {
            {450.0f, 1.0f}, {220.0f, 1.0f}, {500.0f, 1.3f}};
    private static final float[][] SPRING_SCALE_PARAMS_0 = {
            {450.00f, 1.0f}, {190.00f, 1.0f}, {500.22f, 1.235f}};
    private static final float[][] SPRING_SCALE_PARAMS_1 = {
            {450.00f, 1.0f}, {190.00f, 1.0f}, {500.22f, 1.235f}};
    private static final float[][] SPRING_SCALE_PARAMS_DOCK = {
            {450.00f, 1.0f}, {180.00f, 1.0f}, {500.22f, 1.235f}};
    /**
     * Unlike the speed tables, these rows are read by position: row 0 for X, row 1 for Y and row 2
     * for scale, whenever the fling flag of initSpringForce is set.
     */
    private static final float[][] SPRING_CAPSULE_PARAMS = {
            {550.00f, 1.0f}, {541.54f, 1.0f}, {541.54f, 1.0f}};
    /**
     * Has only two rows, which the 0..1 clamp on the speed level keeps in range.
     */
    private static final float[][] SPRING_BLUR_PARAMS = {
            {508.98f, 0.969f}, {110.0f, 1.0f}};
    private static final float[][] SPRING_DRAG_SCALE_PARAMS = {
            {508.98f, 0.969f}, {80.0f, 1.0f}};

    public @interface SwipeUpSpringAnimType {
    }

    public <K> SwipeUpSpringAnim(K target, FloatProperty<K> property, float startPos, float finalPos,
                                 float startVelocity, float speed, DynamicAnimation.OnAnimationEndListener endListener,
                                 @SwipeUpSpringAnimType int animType, boolean isCapsule) {
        this.mTargetPosition = finalPos;
        // The start velocity is multiplied by speed before it reaches the spring.
        this.mSpringAnim = new SpringAnimation(target, property).setStartValue(startPos)
                .setStartVelocity(startVelocity * speed)
                .setSpring(initSpringForce(this.mTargetPosition, animType, false, false));
        this.mSpringAnim.addEndListener(endListener);
        this.mSpringAnim.animateToFinalPosition(finalPos);
    }

    public <K> SwipeUpSpringAnim(K target, FloatProperty<K> property, float startPos, float finalPos,
        float startVelocity, float speed, DynamicAnimation.OnAnimationEndListener endListener,
        @SwipeUpSpringAnimType int animType, boolean isCapsule, boolean immediateApp70, boolean isSystemUIFling) {
        // With immediateApp70 a non-capsule animation starts at zero velocity and keeps a 0.1
        // minimum visible change, while a capsule keeps its velocity and uses 0.3; otherwise the
        // default 0.1 applies.
        float endVelocity = startVelocity;
        float minVisibleChange = MIN_VISIBLE_CHANGE;
        if (immediateApp70) {
            minVisibleChange = isCapsule ? 0.3f : 0.1f;
            if (!isCapsule) {
                endVelocity = 0.0f;
            }
        }
        this.mTargetPosition = finalPos;
        this.mSpringAnim = new SpringAnimation(target, property);
        // The start value is clamped to the spring's maximum value, so a start beyond that bound
        // begins at the bound instead; there is no lower clamp.
        this.mSpringAnim.setStartValue(startPos > this.mSpringAnim.getMaxValue() ? this.mSpringAnim.getMaxValue() : startPos)
                    .setStartVelocity(endVelocity * speed)
                    .setMinimumVisibleChange(minVisibleChange)
                    .setSpring(initSpringForce(this.mTargetPosition, animType, immediateApp70, false));
        this.mSpringAnim.addEndListener(endListener);
        // When the caller marks a SystemUI fling, the spring is configured but not launched here.
        if (!isSystemUIFling) {
             this.mSpringAnim.animateToFinalPosition(this.mTargetPosition);
        }
    }

    public void start() {
        this.mSpringAnim.start();
    }

    public void cancel() {
        this.mSpringAnim.cancel();
    }

    public void end() {
        // skipToEnd is only called when the spring reports it can skip, otherwise end does
        // nothing.
        if (this.mSpringAnim.canSkipToEnd()) {
            this.mSpringAnim.skipToEnd();
        }
    }

    /**
     * animateToFinalPosition retargets the existing spring, so a running animation continues
     * toward the new value.
     */
    public void updatePosition(float startVelocity, float finalPos) {
        this.mTargetPosition = finalPos;
        if (this.mSpringAnim != null) {
             this.mSpringAnim.animateToFinalPosition(finalPos);
        }
    }

    public float getTargetPosition() {
        return this.mTargetPosition;
    }

    public static SpringForce initSpringForce(float finalState, int animType, boolean isSystemUIFling, boolean immediateApp70) {
        // Clamping the speed level to 0..1 picks a table row and keeps the two-row tables in
        // range.
        int animState = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1);
        float durationScale = 1.0f;
        float tempDurationScale = 1.0f;
        // The scale is squared because a spring's period varies with the inverse square root of
        // stiffness, so dividing stiffness by s squared stretches time by s. For example,
        // sDurationScale 0.5 gives 0.25, and X stiffness 400 becomes 1600, about twice as fast; a
        // zero scale leaves 1.0.
        if (Float.compare(AppLaunchAnimSpeedHandler.sDurationScale, 0.0f) != 0) {
            tempDurationScale = AppLaunchAnimSpeedHandler.sDurationScale;
            durationScale = tempDurationScale * tempDurationScale;
        } else {
            durationScale = 1.0f;
        }
        if (AppLaunchAnimSpeedHandler.isEvaluationDurationValid()) {
            LogUtils.d(TAG, "Evaluation scene scale the duration");
            // Multiplies by 0.36, which shortens the spring's timing to 0.6 of its length.
            durationScale = 0.6f * durationScale * 0.6f;
        }
        float stiffness = SPRING_TRANS_PARAMS_X[animState][0];
        float dampingRatio = SPRING_TRANS_PARAMS_X[animState][1];
        float stiffnessY = SPRING_TRANS_PARAMS_Y_0[animState][0];
        float dampingRatioY = SPRING_TRANS_PARAMS_Y_0[animState][1];
        float scaleStiffness = SPRING_SCALE_PARAMS_0[animState][0];
        float scaleDampingRatio = SPRING_SCALE_PARAMS_0[animState][1];
        if (isSystemUIFling) {
            stiffness = SPRING_CAPSULE_PARAMS[0][0];
            dampingRatio = SPRING_CAPSULE_PARAMS[0][1];
            stiffnessY = SPRING_CAPSULE_PARAMS[1][0];
            dampingRatioY = SPRING_CAPSULE_PARAMS[1][1];
            scaleStiffness = SPRING_CAPSULE_PARAMS[2][0];
            scaleDampingRatio = SPRING_CAPSULE_PARAMS[2][1];
        }
        if (immediateApp70) {
            // Multiplying by 0.7225 shortens the timing to 0.85 of its length.
            durationScale = durationScale * 0.85f * 0.85f;
        }
        StringBuilder sb = new StringBuilder(256);
        sb.append("initSpringForce: speed = ").append(animState)
                .append(", animType = ").append(animType)
                .append(", springDurationScale:").append(durationScale)
                .append(",YNumber = ").append(SwipeUpAnimHelper.getYAxisParamsNumber())
                .append(", scaleNumber = ").append(SwipeUpAnimHelper.getScaleParamsNumber());
        LogUtils.d(TAG, sb.toString());
        SpringForce springForce = null;
        // Every branch except screen blur and the default divides stiffness by durationScale;
        // those two use fixed values regardless of speed settings.
        switch (animType) {
            case ANIM_TYPE_TRANS_X:
                springForce = new SpringForce(finalState)
                        .setStiffness(stiffness / durationScale)
                        .setDampingRatio(dampingRatio);
                break;
            case ANIM_TYPE_TRANS_Y:
                // A nonzero Y parameter number picks table Y_1 when it is 1, otherwise the dock
                // table when the scale number is 10 and Y_2 if not; a zero number or the fling
                // flag falls back to Y_0 or the capsule Y row.
                if (SwipeUpAnimHelper.getYAxisParamsNumber() != 0 && !isSystemUIFling) {
                    if (SwipeUpAnimHelper.getYAxisParamsNumber() == 1) {
                        springForce = new SpringForce(finalState)
                        .setStiffness(SPRING_TRANS_PARAMS_Y_1[animState][0] / durationScale)
                        .setDampingRatio(SPRING_TRANS_PARAMS_Y_1[animState][1]);
                    } else {
                        if (SwipeUpAnimHelper.getScaleParamsNumber() == 10) {
                            springForce = new SpringForce(finalState)
                            .setStiffness(SPRING_TRANS_PARAMS_Y_DOCK[animState][0] / durationScale)
                            .setDampingRatio(SPRING_TRANS_PARAMS_Y_DOCK[animState][1]);
                        } else {
                            springForce = new SpringForce(finalState)
                            .setStiffness(SPRING_TRANS_PARAMS_Y_2[animState][0] / durationScale)
                            .setDampingRatio(SPRING_TRANS_PARAMS_Y_2[animState][1]);
                        }
                    }
                } else {
                    springForce = new SpringForce(finalState)
                            .setStiffness(stiffnessY / durationScale)
                            .setDampingRatio(dampingRatioY);
                }
                break;
            case ANIM_TYPE_SCALE:
                // A nonzero scale parameter number picks the dock table when it equals 10 and
                // table 1 otherwise; a zero number or the fling flag uses the base or capsule
                // scale values.
                if (SwipeUpAnimHelper.getScaleParamsNumber() != 0 && !isSystemUIFling) {
                    if (SwipeUpAnimHelper.getScaleParamsNumber() == 10) {
                        springForce = new SpringForce(finalState)
                                .setStiffness(SPRING_SCALE_PARAMS_DOCK[animState][0] / durationScale)
                                .setDampingRatio(SPRING_SCALE_PARAMS_DOCK[animState][1]);
                    } else {
                        springForce = new SpringForce(finalState)
                                .setStiffness(SPRING_SCALE_PARAMS_1[animState][0] / durationScale)
                                .setDampingRatio(SPRING_SCALE_PARAMS_1[animState][1]);
                    }
                } else {
                    springForce = new SpringForce(finalState)
                            .setStiffness(scaleStiffness / durationScale)
                            .setDampingRatio(scaleDampingRatio);
                }
                break;
            case ANIM_TYPE_BLUR:
                springForce = new SpringForce(finalState)
                        .setStiffness(SPRING_BLUR_PARAMS[animState][0] / durationScale)
                        .setDampingRatio(SPRING_BLUR_PARAMS[animState][1]);
                break;
            case ANIM_TYPE_DRAG_SCALE:
                springForce = new SpringForce(finalState)
                        .setStiffness(SPRING_DRAG_SCALE_PARAMS[animState][0] / durationScale)
                        .setDampingRatio(SPRING_DRAG_SCALE_PARAMS[animState][1]);
                break;
            case ANIM_TYPE_SCREEN_BLUR:
                springForce = new SpringForce(finalState)
                        .setStiffness(CAPSULE_SCREEN_BLUR_STIFFNESS)
                        .setDampingRatio(CAPSULE_SCREEN_BLUR_DAMPING_RATIO);
                break;
            default:
                // Any unlisted type gets stiffness 200 and damping 1.0, unaffected by
                // durationScale.
                springForce = new SpringForce(finalState)
                        .setStiffness(200.0f)
                        .setDampingRatio(1.0f);
                break;
        }
        return springForce;
    }
}
