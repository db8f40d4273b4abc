/*
 * Passes animation frame-rate hints to DynamicFrameRateManager, choosing a mode from its dynamic
 * frame rate type. In type 1, one rate is set on a shared transaction at transition start and
 * another at transition end. In type 2, a velocity calculator is attached whose listener pushes a
 * suggested rate on each velocity change. The animation type id comes from the bundle under
 * KEY_ANIMATION_TYPE and is gated by isTypeEnable. Callers start with setRateLowPrecisionIfNeed or
 * getAnimationVelocityCalculator, feed frames through animationVelocityCalculatorIfNeed, and
 * finish with setFrameRateEnd, which also detaches the listener.
 */
package com.oplus.refreshrate;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.recyclerview.widget.BooleanDebugLog;

import com.oplus.dynamicframerate.AnimationVelocityCalculator;
import com.oplus.dynamicframerate.DynamicFrameRateManager;

public class AdfrV32FrameRateUtils {
    public static final String KEY_ANIMATION_TYPE = "animation_type";
    public static final String REFRESH_RATE_RECT = "refresh_rate_rect";
    private static final String TAG = "AdfrV32FrameRateUtils";
    public static final int TYPE_FOLD_CHANGE_ANIMATION = 20111;
    public static final int TYPE_ROTATION_ANIMATION = 20104;
    public static final int TYPE_TRANSITION_ANIMATION = 20101;
    /**
     * One static transaction is shared by the start and end calls, and each use applies it right
     * after setFrameRate.
     */
    private static final SurfaceControl.Transaction FRAME_RATE_TRANSACTION = new SurfaceControl.Transaction();
    /**
     * Gates the per-frame and per-velocity logs, which would otherwise fire on every animation
     * step.
     */
    public static boolean DEBUG = false;

    /**
     * Detaches the listener by setting it to null; a null calculator is ignored.
     */
    private static void removeAnimationVelocityChangeListener(AnimationVelocityCalculator calculator) {
        if (calculator != null) {
            Log.d(TAG, "removeAnimationVelocityChangeListener");
            calculator.setOnVelocityChangeListener(null);
        }
    }

    /**
     * Runs only in type 2. The bounds arrive as a flattened Rect string, for example "0 0 1080
     * 2400", and are parsed before each calculation.
     */
    public static void animationVelocityCalculatorIfNeed(Bundle bundle, Transformation tmpTransformation, AnimationVelocityCalculator calculator) {
        if (bundle != null && DynamicFrameRateManager.getDynamicFrameRateType() == 2) {
            String name = bundle.getString(REFRESH_RATE_RECT);
            // Without bounds or a calculator, it logs and returns without calculating.
            if (name == null || calculator == null) {
                Log.d(TAG, "animationVelocityCalculator: " + calculator + "bounds: " + name);
                return;
            }
            Rect rect = Rect.unflattenFromString(name);
            calculator.calculator(rect, tmpTransformation);
            if (DEBUG) {
                Log.d(TAG, "animationVelocityCalculator calculator rect: " + rect + "tmpTransformation: " + tmpTransformation);
            }
        }
    }

    public static void setRateLowPrecisionIfNeed(SurfaceControl leash, Bundle bundle) {
        // Only type 1 with a bundle holding an animation type sets a start rate.
        if (DynamicFrameRateManager.getDynamicFrameRateType() == 1 && bundle != null && bundle.containsKey(KEY_ANIMATION_TYPE)) {
            int typeId = bundle.getInt(KEY_ANIMATION_TYPE);
            boolean typeEnable = DynamicFrameRateManager.isTypeEnable(typeId);
            StringBuilder sb = new StringBuilder();
            sb.append("set frameRate in trantion start, leash=");
            sb.append(leash);
            sb.append(", transaction=");
            SurfaceControl.Transaction transaction = FRAME_RATE_TRANSACTION;
            sb.append(transaction);
            sb.append(", typeId=");
            sb.append(typeId);
            sb.append(", typeEnable=");
            BooleanDebugLog.log(TAG, sb, typeEnable);
            if (typeEnable) {
                // Passes the type id with -1 here; setFrameRateEnd passes -2 for the end of the
                // transition.
                DynamicFrameRateManager.setFrameRate(leash, transaction, typeId, -1, null);
                // Applying at once makes the rate change take effect at transition start.
                transaction.apply();
            }
        }
    }

    /**
     * Returns null unless the type is 2, the bundle holds an animation type, and that type is
     * enabled. Otherwise it returns a new calculator bound to the given leash and transaction.
     */
    public static AnimationVelocityCalculator getAnimationVelocityCalculator(Animation animation, SurfaceControl leash, SurfaceControl.Transaction transaction, Bundle bundle) {
        if (DynamicFrameRateManager.getDynamicFrameRateType() != 2 || bundle == null || !bundle.containsKey(KEY_ANIMATION_TYPE)) {
            return null;
        }
        int typeId = bundle.getInt(KEY_ANIMATION_TYPE);
        boolean typeEnable = DynamicFrameRateManager.isTypeEnable(typeId);
        StringBuilder sb = new StringBuilder();
        sb.append("getAnimationVelocityCalculator, leash=");
        sb.append(leash);
        sb.append(", transaction=");
        sb.append(FRAME_RATE_TRANSACTION);
        sb.append(", typeId=");
        sb.append(typeId);
        sb.append(", typeEnable=");
        BooleanDebugLog.log(TAG, sb, typeEnable);
        if (!typeEnable) {
            return null;
        }
        AnimationVelocityCalculator velocityCalculator = new AnimationVelocityCalculator(animation);
        setAnimationVelocityChangeListener(leash, transaction, velocityCalculator);
        return velocityCalculator;
    }

    /**
     * Runs for types 1 and 2 and sets the end rate with -2, mirroring the start call.
     */
    public static void setFrameRateEnd(SurfaceControl leash, AnimationVelocityCalculator calculator, Bundle bundle) {
        int precisionType = DynamicFrameRateManager.getDynamicFrameRateType();
        if ((precisionType == 1 || precisionType == 2) && bundle != null && bundle.containsKey(KEY_ANIMATION_TYPE)) {
            int typeId = bundle.getInt(KEY_ANIMATION_TYPE);
            boolean typeEnable = DynamicFrameRateManager.isTypeEnable(typeId);
            StringBuilder sb = new StringBuilder();
            sb.append("set frameRate in trantion end, leash=");
            sb.append(leash);
            sb.append(", transaction=");
            SurfaceControl.Transaction transaction = FRAME_RATE_TRANSACTION;
            sb.append(transaction);
            sb.append(", precisionType=");
            sb.append(precisionType);
            sb.append(", typeId=");
            sb.append(typeId);
            sb.append(", typeEnable=");
            sb.append(typeEnable);
            Log.d(TAG, sb.toString());
            if (typeEnable) {
                DynamicFrameRateManager.setFrameRate(leash, transaction, typeId, -2, null);
                transaction.apply();
            }
        }
        // Runs regardless of the checks above, so any calculator passed in is detached at the end.
        removeAnimationVelocityChangeListener(calculator);
    }

    /**
     * The listener captures the leash and the caller's transaction. It maps each velocity to a
     * suggested rate (mode 2) and sets it there, without calling apply, so the rate takes effect
     * when that transaction is applied.
     */
    private static void setAnimationVelocityChangeListener(SurfaceControl leash, SurfaceControl.Transaction transaction, AnimationVelocityCalculator calculator) {
        Log.d(TAG, "setAnimationVelocityChangeListener dynamic frame rate type high precision.");
        calculator.setOnVelocityChangeListener(new AnimationVelocityCalculator.OnVelocityChangeListener() {
            @Override
            public void onVelocityChange(float velocity) {
                int suggestFrameRate = DynamicFrameRateManager.getSuggestFrameRate(velocity, 2);
                if (AdfrV32FrameRateUtils.DEBUG) {
                    Log.d(AdfrV32FrameRateUtils.TAG, "onVelocityChange suggestFrameRate:" + suggestFrameRate + "Velocity" + velocity);
                }
                DynamicFrameRateManager.setFrameRate(leash, transaction, suggestFrameRate, null);
            }
        });
    }
}
