/*
 * A custom View that paints a LingguangEffect over its whole area and keeps the effect in step
 * with the view size. SetEffect supplies the effect, onSizeChanged pushes each new width and
 * height into it, and onDraw fills the canvas from it on every frame; release drops the reference
 * so that later draws and resizes do nothing.
 */
package com.oplus.flexibletask.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.common.debug.StatusBarBitmapLogRunnable;
import com.effects.lingguang.LingguangEffect;

import effect.BaseEffect;
import effect.BreenoEntryRunnable;

public class FlexibleTaskEffectView extends View
        implements BreenoEntryRunnable {

    /**
     * SetEffect stores only LingguangEffect instances here; the field is null until an effect is
     * set and again after release.
     */
    BaseEffect mEffect;

    public FlexibleTaskEffectView(Context context) {
        this(context, null, 0);
    }

    public FlexibleTaskEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleTaskEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void SetEffect(BaseEffect effectBase) {
        // The cast throws ClassCastException for any other BaseEffect subtype, so callers must
        // pass a LingguangEffect.
        mEffect = (LingguangEffect) effectBase;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (mEffect == null || canvas == null) {
                return;
            }
            // With a software canvas the view draws nothing.
            if (!canvas.isHardwareAccelerated()) {
                return;
            }
            LingguangEffect effect = (LingguangEffect) mEffect;
            // d() runs first, then c is set as the shader of b, and b fills the entire canvas.
            effect.d();
            effect.b.setShader(effect.c);
            canvas.drawPaint(effect.b);
        } catch (Exception e) {
            // Any exception while drawing is logged instead of propagating out of the draw pass.
            StatusBarBitmapLogRunnable.logError(e, new StringBuilder("onDraw error: "),
                    "FlexibleTaskEffectView");
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("FlexibleTaskEffectView", "Size change registered to " + w + ", " + h);

        if (mEffect == null) {
            return;
        }

        // Only rebuild the effect when the size actually changed
        boolean tag = false;
        // h and i hold the last width and height handed to the effect, so a resize from 100x200 to
        // 100x300 sets tag, while a repeat call with the same size does not.
        if (((LingguangEffect)mEffect).h != w || ((LingguangEffect)mEffect).i != h) {
            tag = true;
        }
        ((LingguangEffect)mEffect).h = w;
        ((LingguangEffect)mEffect).i = h;
        ((LingguangEffect)mEffect).c.setFloatUniform("viewport", w, h);
        ((LingguangEffect)mEffect).e.setFloatUniform("viewport", w, h);

        ((LingguangEffect)mEffect).d();
        // a() runs only on a real size change and after d(), while the viewport uniforms and d()
        // are applied on every call.
        if (tag) {
            ((LingguangEffect)mEffect).a();
        }
    }

    public void release() {
        mEffect = null;
    }
}
