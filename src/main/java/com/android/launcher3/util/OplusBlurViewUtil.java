/*
 * Applies gradient blur effects to view backgrounds by calling a platform render-effect factory
 * through reflection and passing the result to OplusViewBackgroundRenderEffect. The methods differ
 * only in the arguments they pass to that factory. blurWithAlpha takes its first two values from
 * the caller; the other three methods use fixed values, with blurWithBtn also reading two colors
 * from resources. Any exception from lookup, invocation or applying the effect is caught and
 * logged, so on failure the method returns without an effect being applied.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.graphics.RenderEffect;
import android.view.View;

import com.android.common.util.LogHelper;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.view.OplusViewBackgroundRenderEffect;

public class OplusBlurViewUtil {
    // Each method looks up OplusRenderEffect.createGradientBlurEffect reflectively.
    public static void blurWithAlpha(View view, Context context, float startValue, float endValue) {
        try {
            RenderEffect blurEffect = (RenderEffect) Class.forName("com.oplus.graphics.OplusRenderEffect").getMethod("createGradientBlurEffect", Float.TYPE, Float.TYPE, Boolean.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(null, Float.valueOf(startValue), Float.valueOf(endValue), false, Float.valueOf(10.0f), 0, 0, 0);
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(blurEffect, view);
        } catch (Exception e) {
            LogUtils.d("OplusBlurViewUtil", "setGradientBlurRadius fail. e = " + e.getMessage());
        }
    }

    /**
     * Passes 150 for both leading floats, the integer 5, and two colors resolved from the
     * application's resources, which need a valid context.
     */
    public static void blurWithBtn(View view, Context context) {
        try {
            RenderEffect blurEffect = (RenderEffect) Class.forName("com.oplus.graphics.OplusRenderEffect").getMethod("createGradientBlurEffect", Float.TYPE, Float.TYPE, Boolean.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(null, Float.valueOf(150.0f), Float.valueOf(150.0f), false, Float.valueOf(10.0f), 5, Integer.valueOf(context.getResources().getColor(R.color.local_blur_blend_color_btn)), Integer.valueOf(context.getResources().getColor(R.color.local_blur_mix_color_btn)));
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(blurEffect, view);
        } catch (Exception e) {
            LogUtils.d("OplusBlurViewUtil", "setGradientBlurRadius fail. e = " + e.getMessage());
        }
    }

    /**
     * Uses the same leading arguments as blurWithBtn, but passes zeros for the last three
     * integers.
     */
    public static void blurWithTab(View view, Context context) {
        try {
            RenderEffect blurEffect = (RenderEffect) Class.forName("com.oplus.graphics.OplusRenderEffect").getMethod("createGradientBlurEffect", Float.TYPE, Float.TYPE, Boolean.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(null, Float.valueOf(150.0f), Float.valueOf(150.0f), false, Float.valueOf(10.0f), 0, 0, 0);
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(blurEffect, view);
        } catch (Exception e) {
            LogUtils.d("OplusBlurViewUtil", "setGradientBlurRadius fail. e = " + e.getMessage());
        }
    }

    /**
     * Runs from 0 to 40 by default, and from 40 to 0 when reverse is set. It is the only method
     * that passes true for the boolean argument and 6 for the fourth one.
     */
    public static void createGradientBlurEffect(View view, boolean reverse) {
        float startValue = 0.0f;
        float endValue = 40.0f;
        if (reverse) {
            startValue = 40.0f;
            endValue = 0.0f;
        }
        try {
            RenderEffect blurEffect = (RenderEffect) Class.forName("com.oplus.graphics.OplusRenderEffect").getMethod("createGradientBlurEffect", Float.TYPE, Float.TYPE, Boolean.TYPE, Float.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE).invoke(null, Float.valueOf(startValue), Float.valueOf(endValue), true, Float.valueOf(6.0f), 0, 0, 0);
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(blurEffect, view);
        } catch (Exception e) {
            // Unlike the other methods, this one reports the failure through LogHelper.logFailure
            // rather than a debug log.
            LogHelper.logFailure(e, new StringBuilder("setGradientBlurRadius fail. e = "), "OplusBlurViewUtil");
        }
    }
}
