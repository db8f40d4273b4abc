// Stand-in for the system UI's KeyButtonRipple: the press highlight of a navigation-style button,
// an oval or rounded rect drawn while the button is pressed.
package com.android.systemui.navigationbar.buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.RenderNodeAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class KeyButtonRipple extends Drawable {

    /** The shape of the highlight. */
    public enum Type {
        OVAL,
        ROUNDED_RECT
    }

    private static final float GLOW_MAX_ALPHA = 0.2f;

    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final View mTargetView;
    private final int mMaxWidth;
    private Type mType = Type.ROUNDED_RECT;
    private boolean mPressed;

    public KeyButtonRipple(Context ctx, View targetView, int maxWidthResource) {
        mMaxWidth = ctx.getResources().getDimensionPixelSize(maxWidthResource);
        mTargetView = targetView;
        // The highlight stays white here; the system UI ripple shifts toward a dark color as the
        // button's dark intensity changes.
        mRipplePaint.setColor(0xffffffff);
    }

    public void setType(Type type) {
        mType = type;
        invalidateSelf();
    }

    /** The animator that grows the highlight when the button is pressed. */
    protected RenderNodeAnimator createRenderNodeAnimator(Interpolator interpolator) {
        RenderNodeAnimator animator = new RenderNodeAnimator(getBounds().width() / 2,
                getBounds().height() / 2, 0f, Math.min(getBounds().width(), mMaxWidth) / 2f);
        animator.setInterpolator(interpolator);
        return animator;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws a fixed highlight at GLOW_MAX_ALPHA while pressed and nothing once released; the
        // system UI ripple fades its glow in and out with animations.
        if (!mPressed) {
            return;
        }
        Rect b = getBounds();
        mRipplePaint.setAlpha((int) (255 * GLOW_MAX_ALPHA));
        if (mType == Type.OVAL) {
            float r = Math.min(Math.min(b.width(), b.height()), mMaxWidth) / 2f;
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, mRipplePaint);
        } else {
            float corner = Math.min(b.width(), b.height()) / 2f;
            canvas.drawRoundRect(new RectF(b), corner, corner, mRipplePaint);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
                break;
            }
        }
        if (pressed == mPressed) {
            return false;
        }
        mPressed = pressed;
        if (pressed && mTargetView != null && mTargetView.isHardwareAccelerated()
                && mTargetView.isAttachedToWindow()) {
            RenderNodeAnimator animator = createRenderNodeAnimator(new LinearInterpolator());
            animator.setTarget(mTargetView);
            animator.start();
        }
        invalidateSelf();
        return true;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mRipplePaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRipplePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
