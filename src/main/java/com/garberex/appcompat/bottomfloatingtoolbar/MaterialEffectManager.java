/*
 * Builds the paints for a material-style edge effect around a toolbar shape: a wide glow stroke
 * and a thin border stroke, both drawn transparent with colored shadow layers, plus a stroke paint
 * filled by the gradient shader of gradientStroke. The constructor reads resource colors and the
 * night-mode flag through a weakly held Context, so it must run while that Context is alive. path
 * is shared with cornerHelper, whose corner type picks the corner style of gradientStroke. Each
 * shader setting is written only when it differs from the stored value.
 */
package com.garberex.appcompat.bottomfloatingtoolbar;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.support.bottomnavigation.R;

import java.lang.ref.WeakReference;

class MaterialEffectManager {
    public final RectF rect = new RectF();
    public final WeakReference<Context> contextRef;
    public MaterialEffectConfig.InnerShadowConfig shadowConfig;
    public final MaterialEffectConfig.BlurConfig blurConfig;
    public final Path path = new Path();
    public final COUIBottomFloatingToolbar.SmoothRoundCornerHelper cornerHelper = new COUIBottomFloatingToolbar.SmoothRoundCornerHelper(this.path);
    public final Paint shaderPaint = new Paint();
    public final Paint glowPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final GradientStroke gradientStroke = new GradientStroke();

    public MaterialEffectManager(Context context) {
        new MaterialEffectConfig.StrokeConfig.Builder();
        MaterialEffectConfig.InnerShadowConfig.Builder innerShadowBuilder = new MaterialEffectConfig.InnerShadowConfig.Builder();
        new MaterialEffectConfig.BlurConfig.Builder();
        this.contextRef = new WeakReference<>(context);
        this.shadowConfig = new MaterialEffectConfig.InnerShadowConfig(innerShadowBuilder);
        this.blurConfig = new MaterialEffectConfig.BlurConfig();

        // Resource colors are written into the builder and shadowConfig is rebuilt from it,
        // replacing the config built from defaults just above; the glow shadow below reads color
        // from this rebuilt config.
        innerShadowBuilder.color = getContext().getColor(R.color.coui_floating_toolbar_menu_inner_shadow_color0);
        innerShadowBuilder.edgeColor = getContext().getColor(R.color.coui_floating_toolbar_menu_inner_shadow_color1);
        this.shadowConfig = new MaterialEffectConfig.InnerShadowConfig(innerShadowBuilder);

        glowPaint.setColor(Color.TRANSPARENT);
        glowPaint.setStyle(Paint.Style.STROKE);
        this.shadowConfig.getClass();
        glowPaint.setStrokeWidth(54.0f);
        MaterialEffectConfig.InnerShadowConfig shadowConfig1 = this.shadowConfig;
        shadowConfig1.getClass();
        int shadowColor = shadowConfig1.color;
        // Shadow blurred by 93 and shifted 22 up; alpha (int) 127.5f truncates to 127 of 255,
        // about half opacity, with RGB taken from the inner-shadow color.
        glowPaint.setShadowLayer(93.0f, 0.0f, -22.0f, Color.argb((int) 127.5f, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)));

        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        this.shadowConfig.getClass();
        borderPaint.setStrokeWidth(2.0f);
        MaterialEffectConfig.InnerShadowConfig shadowConfig2 = this.shadowConfig;
        shadowConfig2.getClass();
        int shadowRadius = shadowConfig2.radius;
        // Shadow of radius 1 with no offset, at alpha 204 of 255, about 80 percent.
        borderPaint.setShadowLayer(1.0f, 0.0f, 0.0f, Color.argb((int) 204.0f, Color.red(shadowRadius), Color.green(shadowRadius), Color.blue(shadowRadius)));

        // Night mode uses COLOR_DODGE for both glow and border; otherwise both use OVERLAY.
        if (COUIDarkModeUtil.isNightMode(getContext())) {
            glowPaint.setBlendMode(BlendMode.COLOR_DODGE);
            borderPaint.setBlendMode(BlendMode.COLOR_DODGE);
        } else {
            glowPaint.setBlendMode(BlendMode.OVERLAY);
            borderPaint.setBlendMode(BlendMode.OVERLAY);
        }

        // cornerType 1 selects SMOOTH and any other value FULL, so the gradient stroke follows the
        // helper built on the shared path.
        if (this.cornerHelper.cornerType == 1) {
            this.gradientStroke.setCornerType(GradientStroke.CornerType.SMOOTH);
        } else {
            this.gradientStroke.setCornerType(GradientStroke.CornerType.FULL);
        }
        this.gradientStroke.getClass();
        GradientStroke gradientStroke1 = this.gradientStroke;
        // Each shader setting follows one pattern: compare with the stored field, then update both
        // the field and the uniform only on change.
        if (gradientStroke1.ratio != 0.68f) {
            gradientStroke1.ratio = 0.68f;
            gradientStroke1.getShader().setFloatUniform("u_ratio", 0.68f);
        }
        GradientStroke gradientStroke2 = this.gradientStroke;
        float f = 3.0f;
        // Both arguments are 3, so the width is max(3, 3) * 2 = 6; u_width gets half of it, 3, and
        // shaderPaint below uses the same 6.
        float max = Math.max(3.0f, f) * 2.0f;
        if (Math.abs(gradientStroke2.strokeWidth - max) != 0.0f) {
            gradientStroke2.strokeWidth = max;
            gradientStroke2.getShader().setFloatUniform("u_width", gradientStroke2.strokeWidth * 0.5f);
        }
        this.gradientStroke.getClass();
        this.gradientStroke.getClass();
        this.gradientStroke.getClass();
        this.gradientStroke.getClass();
        GradientStroke gradientStroke3 = this.gradientStroke;
        gradientStroke3.getClass();
        // Clamped into [0, 1]: max(0, min(0.3, 1)) = 0.3. The fade must be set before its range,
        // because the range's upper bound depends on it.
        float max2 = Math.max(0.0f, Math.min(0.3f, 1.0f));
        if (gradientStroke3.nearLineFade != max2) {
            gradientStroke3.nearLineFade = max2;
            gradientStroke3.getShader().setFloatUniform("u_nearLineFadeTowardsCenter", max2, gradientStroke3.nearLineFadeRange);
        }
        GradientStroke gradientStroke4 = this.gradientStroke;
        // The range is capped at 1 - fade so fade + range stays within 1: min(0.02, 1 - 0.3 = 0.7)
        // = 0.02.
        float max3 = Math.max(0.0f, Math.min(0.02f, 1.0f - gradientStroke4.nearLineFade));
        if (gradientStroke4.nearLineFadeRange != max3) {
            gradientStroke4.nearLineFadeRange = max3;
            gradientStroke4.getShader().setFloatUniform("u_nearLineFadeTowardsCenter", gradientStroke4.nearLineFade, 0.02f);
        }
        this.gradientStroke.getClass();
        this.gradientStroke.getClass();
        this.gradientStroke.getClass();
        this.gradientStroke.getClass();
        GradientStroke gradientStroke5 = this.gradientStroke;
        gradientStroke5.getClass();
        // Same clamping for the far line: fade 0.08, then range min(0.12, 1 - 0.08 = 0.92) = 0.12.
        float max4 = Math.max(0.0f, Math.min(0.08f, 1.0f));
        if (gradientStroke5.farLineFade != max4) {
            gradientStroke5.farLineFade = max4;
            gradientStroke5.getShader().setFloatUniform("u_farLineFadeTowardsCenter", max4, gradientStroke5.farLineFadeRange);
        }
        GradientStroke gradientStroke6 = this.gradientStroke;
        float max5 = Math.max(0.0f, Math.min(0.12f, 1.0f - gradientStroke6.farLineFade));
        if (gradientStroke6.farLineFadeRange != max5) {
            gradientStroke6.farLineFadeRange = max5;
            gradientStroke6.getShader().setFloatUniform("u_farLineFadeTowardsCenter", gradientStroke6.farLineFade, 0.12f);
        }

        this.shaderPaint.setShader(this.gradientStroke.getShader());
        this.shaderPaint.setAntiAlias(true);
        this.shaderPaint.setStyle(Paint.Style.STROKE);
        this.shaderPaint.setStrokeWidth(Math.max(3.0f, f) * 2.0f);
        this.shaderPaint.setAlpha(255);
        // Unlike glowPaint and borderPaint, this paint uses OVERLAY in both day and night mode.
        this.shaderPaint.setBlendMode(BlendMode.OVERLAY);
    }


    /**
     * Returns null once the weakly held Context has been garbage-collected; the constructor's
     * calls are covered because its context parameter keeps the Context reachable.
     */
    public final Context getContext() {
        return this.contextRef.get();
    }

}
